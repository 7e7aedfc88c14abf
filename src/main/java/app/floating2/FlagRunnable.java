/*
 * Carries one boolean to a chosen receiver: run switches on kind, casts target and passes flag to
 * the matching call. Kind 0 writes the floating window service's visible field before asking it to
 * refresh danmaku visibility, so the refresh sees the new value. Kinds above 4, and negative
 * kinds, fall to the default branch.
 */
package app.floating2;

import androidx.camera.camera2.interop.Camera2CameraControl;
import androidx.media3.exoplayer.audio.AudioRendererEventListener;
import androidx.media3.exoplayer.source.preload.PreCacheHelper;

import com.example.qingcheng.FloatingWindowServiceV8;

public final class FlagRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final boolean flag;

    public FlagRunnable(int kind, Object target, boolean flag) {
        this.kind = kind;
        this.target = target;
        this.flag = flag;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                FloatingWindowServiceV8 service = (FloatingWindowServiceV8) this.target;
                service.visible = this.flag;
                // The argument is false whatever flag holds; flag reaches the service only through
                // the visible field set just above.
                service.updateDanmakuVisibility(false);
                return;
            case 1:
                Camera2CameraControl.a((Camera2CameraControl) this.target, this.flag);
                return;
            case 2:
                ((AudioRendererEventListener.EventDispatcher) this.target).skipSilenceEnabledChanged(this.flag);
                return;
            case 3:
                // media3 1.8.0 has no public member that does this call's work, so nothing runs.
                return;
            case 4:
                ((PreCacheHelper) this.target).release(this.flag);
                return;
            default:
                com.beizi.fusion.g.a((com.beizi.fusion.g) this.target, this.flag);
                return;
        }
    }
}
