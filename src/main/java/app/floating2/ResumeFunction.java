/*
 * Clears the service's shared engine reference before restoring the activity, and sends the
 * Flutter notification only when the channel exists.
 */
package app.floating2;

import com.example.qingcheng.FloatingWindowServiceV8;
import com.example.qingcheng.MainActivity;

import kotlin.Unit;

import io.flutter.plugin.common.MethodChannel;

import kotlin.jvm.functions.Function0;

/**
 * Restores the app from the floating window for reason. When notifyFlutter is set, it also tells Flutter the
 * app resumed from floating.
 */
public final class ResumeFunction implements Function0 {
    public final MainActivity activity;
    public final String reason;
    public final boolean notifyFlutter;

    public ResumeFunction(MainActivity activity, String reason, boolean notifyFlutter) {
        this.activity = activity;
        this.reason = reason;
        this.notifyFlutter = notifyFlutter;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        MainActivity mainActivity = this.activity;
        try {
            // Cleared before the restore, so the service no longer refers to the engine while the
            // activity takes it back.
            FloatingWindowServiceV8.flutterEngine = null;
            mainActivity.restoreFromFloating(this.reason);
            if (this.notifyFlutter) {
                MethodChannel methodChannel = mainActivity.methodChannel;
                if (methodChannel != null) {
                    methodChannel.invokeMethod("onAppResumedFromFloating", null);
                }
            }
            return Unit.INSTANCE;
        } finally {
            // Runs even if the restore or the channel call throws, so a failed attempt does not
            // leave resuming set.
            mainActivity.resuming = false;
        }
    }
}
