package app.floating2;

import android.content.IntentSender;

import androidx.activity.ComponentActivity$activityResultRegistry$1;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.media3.exoplayer.drm.DrmSessionEventListener;
import androidx.profileinstaller.DeviceProfileWriter;

import com.example.qingcheng.FloatingWindowServiceV8;

import kotlin.text.StringsKt;

/**
 * One Runnable shared by several call sites. kind picks the call run() makes, and target, arg and
 * payload are cast to that call's types.
 */
public final /* synthetic */ class TaskRunnable implements Runnable {
    public final /* synthetic */ int kind;
    public final /* synthetic */ Object target;
    public final /* synthetic */ int arg;
    public final /* synthetic */ Object payload;

    /**
     * Argument order is target, arg, payload, kind. The constructor at the end takes payload
     * before arg but fills the same fields.
     */
    public /* synthetic */ TaskRunnable(Object obj, int i, Object obj2, int i2) {
        this.kind = i2;
        this.target = obj;
        this.arg = i;
        this.payload = obj2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                FloatingWindowServiceV8 floatingWindowServiceV8 = (FloatingWindowServiceV8) this.target;
                String str = (String) this.payload;
                int i = this.arg;
                // With no danmaku view, the text is dropped rather than queued.
                DanmakuView danmakuView = floatingWindowServiceV8.danmakuView;
                if (danmakuView != null) {
                    // Text is normalized first. An empty result is discarded and nothing is
                    // queued.
                    String obj = StringsKt.trim((CharSequence) str).toString();
                    if (obj.length() != 0) {
                        // The cap check and the add share one lock, so concurrent posts cannot
                        // push the queue past the cap.
                        synchronized (danmakuView.pendingItems) {
                            // Drop the oldest pending item once 1600 are queued.
                            if (danmakuView.pendingItems.size() >= 1600) {
                                danmakuView.pendingItems.removeFirst();
                            }
                            // New items go to the tail. A full queue of 1600 drops to 1599 and
                            // returns to 1600 here.
                            danmakuView.pendingItems.addLast(new DanmakuData(obj, i, 0L, 0));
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
                DrmSessionEventListener.EventDispatcher drmDispatcher = (DrmSessionEventListener.EventDispatcher) this.target;
                ((DrmSessionEventListener) this.payload).onDrmSessionAcquired(drmDispatcher.windowIndex, drmDispatcher.mediaPeriodId, this.arg);
                return;
            // Any kind above 4 takes this branch.
            default:
                DeviceProfileWriter.a((DeviceProfileWriter) this.target, this.arg, this.payload);
                return;
        }
    }

    public /* synthetic */ TaskRunnable(Object obj, Object obj2, int i, int i2) {
        this.kind = i2;
        this.target = obj;
        this.payload = obj2;
        this.arg = i;
    }
}
