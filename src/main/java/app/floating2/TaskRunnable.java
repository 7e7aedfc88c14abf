/*
 * Runs a deferred call that needs a receiver, one int and one object, chosen by kind. The two
 * constructors differ only in parameter order and fill the same fields. Kind 0 queues a danmaku
 * line in the view's pending list. Kind 4 reports an acquired DRM session. Kinds 1, 2 and the
 * default pass the int and object on to helpers.
 */
package app.floating2;

import android.content.IntentSender;

import androidx.activity.ComponentActivity$activityResultRegistry$1;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.media3.exoplayer.drm.DrmSessionEventListener;
import androidx.profileinstaller.DeviceProfileWriter;

import com.example.qingcheng.FloatingWindowServiceV8;

import kotlin.text.StringsKt;

public final class TaskRunnable implements Runnable {
    public final int kind;
    public final Object target;
    /**
     * The color in kind 0, and the session state passed to onDrmSessionAcquired in kind 4.
     */
    public final int arg;
    public final Object payload;

    /**
     * Takes the int before the object; the other constructor takes them the other way round.
     */
    public TaskRunnable(Object target, int arg, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
        this.payload = payload;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                FloatingWindowServiceV8 service = (FloatingWindowServiceV8) this.target;
                String text = (String) this.payload;
                int color = this.arg;
                // If the service has no danmaku view yet, the text is dropped rather than held.
                DanmakuView danmakuView = service.danmakuView;
                if (danmakuView != null) {
                    // Empty or whitespace-only text is ignored; anything else is stored trimmed,
                    // so "  hi " becomes "hi".
                    String trimmed = StringsKt.trim(text).toString();
                    if (trimmed.length() != 0) {
                        // Locks on the list itself, so any code that reads or drains it must hold
                        // the same lock for the size check and the add to stay consistent.
                        synchronized (danmakuView.pendingItems) {
                            // Drop the oldest pending item once 1600 are queued.
                            if (danmakuView.pendingItems.size() >= 1600) {
                                danmakuView.pendingItems.removeFirst();
                            }
                            // The item is queued with the color from arg and zero in its other two
                            // fields.
                            danmakuView.pendingItems.addLast(new DanmakuData(trimmed, color, 0L, 0));
                        }
                        return;
                    }
                    return;
                }
                return;
            case 1:
                ComponentActivity$activityResultRegistry$1.d((ComponentActivity$activityResultRegistry$1) this.target, this.arg, (ActivityResultContract.SynchronousResult) this.payload);
                return;
            case 2:
                ComponentActivity$activityResultRegistry$1.c((ComponentActivity$activityResultRegistry$1) this.target, this.arg, (IntentSender.SendIntentException) this.payload);
                return;
            case 3:
                // media3 1.8.0 has no public member that does this call's work, so nothing runs.
                return;
            case 4:
                // The dispatcher in target supplies only the window index and media period id; the
                // listener in payload is the one called.
                DrmSessionEventListener.EventDispatcher drmDispatcher = (DrmSessionEventListener.EventDispatcher) this.target;
                ((DrmSessionEventListener) this.payload).onDrmSessionAcquired(drmDispatcher.windowIndex, drmDispatcher.mediaPeriodId, this.arg);
                return;
            default:
                DeviceProfileWriter.a((DeviceProfileWriter) this.target, this.arg, this.payload);
                return;
        }
    }

    public TaskRunnable(Object target, Object payload, int arg, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
        this.arg = arg;
    }
}
