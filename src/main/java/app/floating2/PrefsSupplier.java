/*
 * Lazily supplies one of two values from the service. Kind 0 opens the floating window's
 * SharedPreferences in private mode. Any other kind returns one dp in pixels, raised to at least 1
 * so that rounding on low-density screens never gives 0.
 */
package app.floating2;

import com.example.qingcheng.FloatingWindowServiceV8;

import kotlin.jvm.functions.Function0;

public final class PrefsSupplier implements Function0 {
    public final int kind;
    public final FloatingWindowServiceV8 service;

    public PrefsSupplier(FloatingWindowServiceV8 service, int kind) {
        this.kind = kind;
        this.service = service;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return this.service.getSharedPreferences("floating_window_v8_store", 0);
            default:
                return Integer.valueOf(Math.max(1, this.service.dpToPx(1)));
        }
    }
}
