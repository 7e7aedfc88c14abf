package app.floating2;

import com.example.qingcheng.FloatingWindowServiceV8;

import kotlin.jvm.functions.Function0;

/**
 * Kind 0 opens the "floating_window_v8_store" preferences with mode 0 (private). Any other kind
 * returns 1dp in pixels.
 */
public final class PrefsSupplier implements Function0 {
    public final /* synthetic */ int kind;
    public final /* synthetic */ FloatingWindowServiceV8 service;

    public /* synthetic */ PrefsSupplier(FloatingWindowServiceV8 floatingWindowServiceV8, int i) {
        this.kind = i;
        this.service = floatingWindowServiceV8;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        FloatingWindowServiceV8 floatingWindowServiceV8 = this.service;
        switch (this.kind) {
            case 0:
                boolean z = FloatingWindowServiceV8.running;
                return floatingWindowServiceV8.getSharedPreferences("floating_window_v8_store", 0);
            default:
                boolean z2 = FloatingWindowServiceV8.running;
                // The result is at least 1, so a density that rounds 1dp down to 0 still yields 1
                // pixel.
                return Integer.valueOf(Math.max(1, floatingWindowServiceV8.dpToPx(1)));
        }
    }
}
