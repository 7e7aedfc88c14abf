/*
 * A deferred task that, when run, forwards up to four stored objects to a call chosen by kind. The
 * slots are untyped and cast per branch, so their meaning changes with kind: target is the
 * DefaultSurfaceProcessor in 0 but the reward ad in 5, and arg3 is a completer in 0 but an error
 * in 1 and 2. Nothing is caught, so any exception reaches whatever executes the Runnable.
 */
package androidx.camera.core.processing;

import androidx.camera.core.DynamicRange;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.media3.exoplayer.source.preload.PreloadManagerListener;
import androidx.media3.exoplayer.source.preload.PreloadException;

import bridge.ResultWrapper;
import com.sigmob.sdk.videoAd.l_2;
import com.sigmob.windad.rewardVideo.WindRewardInfo;
import com.sigmob.windad.rewardVideo.WindRewardVideoAd;

public final class f
    implements Runnable
{
    public final int kind;
    public final Object target;
    public final Object arg1;
    public final Object arg2;
    public final Object arg3;
    
    public f(int kind, Object target, Object arg1, Object arg2, Object arg3) {
        this.kind = kind;
        this.target = target;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
    }
    
    @Override // java.lang.Runnable
    public final void run() {
        
        switch (this.kind) {
            
            case 0:
                DefaultSurfaceProcessor.i((DefaultSurfaceProcessor) this.target,
                    (DynamicRange) this.arg1, (ShaderProvider) this.arg2,
                    (CallbackToFutureAdapter.Completer) this.arg3);
                break;
            // Kinds 1 and 2 make the same listener error call and leave target and arg1 unused.
            case 1:
                ((PreloadManagerListener) this.arg2).onError((PreloadException) this.arg3);
                break;
            case 2:
                ((PreloadManagerListener) this.arg2).onError((PreloadException) this.arg3);
                break;
            case 3:
                com.sigmob.sdk.base.network.e.h((com.sigmob.sdk.base.network.e) this.target, (String) this.arg1,
                    (String) this.arg2, (com.sigmob.sdk.base.network.e.a_2) this.arg3);
                break;
            case 4:
                com.sigmob.sdk.base.network.e.e((com.sigmob.sdk.base.network.e) this.target, (String) this.arg1,
                    (String) this.arg2, (com.sigmob.sdk.base.network.e.b) this.arg3);
                break;
            case 5:
                // The arguments go out in a different order from the fields: arg2, arg1, target,
                // then arg3.
                WindRewardVideoAd.j((l_2) this.arg2, (WindRewardInfo) this.arg1,
                    (WindRewardVideoAd) this.target, (String) this.arg3);
                break;
            // Negative kinds and kinds above 5 land here, passing arg1, arg2 and arg3 to the
            // wrapped result's error method.
            default:
                ((ResultWrapper) this.target).result.error((String) this.arg1, (String) this.arg2, this.arg3);
        }
    }
}
