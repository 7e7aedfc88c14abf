/*
 * A Runnable that either invalidates the floating window's views or delivers a method-channel
 * reply. The kind given at construction chooses which, and the task is then posted to whichever
 * thread must run it.
 */
package app.floating2;

import android.util.Log;
import android.view.View;

import com.example.qingcheng.FloatingWindowServiceV8;

import io.flutter.plugin.common.MethodChannel;

/**
 * One Runnable for two call sites. Kind 3 asks the floating window for a new frame: target is the
 * service and value the reason. (result, value) gives kind 0, which answers result with value on
 * the thread that runs it.
 */
public final class DispatchTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object value;

    public DispatchTask(int kind, Object target, Object value) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    public DispatchTask(MethodChannel.Result result, Object value) {
        this.kind = 0;
        this.target = result;
        this.value = value;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Any kind other than 3 goes to the default branch and treats target as a
        // MethodChannel.Result. That includes the 0 set by the two-argument constructor.
        switch (this.kind) {
            case 3:
                // With kind 3, target must be the service, because the cast here takes it for one.
                FloatingWindowServiceV8 service = (FloatingWindowServiceV8) this.target;
                Log.d("FloatingWindowServiceV8", "frame request: " + this.value);
                // Without an overlay both views are null and the request does nothing.
                View flutterView = service.flutterView;
                if (flutterView != null) {
                    // invalidate only marks the view for a redraw on its next frame; nothing is
                    // drawn inside this task.
                    flutterView.invalidate();
                }
                View floatingView = service.floatingView;
                if (floatingView != null) {
                    floatingView.invalidate();
                }
                return;
            default:
                ((MethodChannel.Result) this.target).success(this.value);
                return;
        }
    }
}
