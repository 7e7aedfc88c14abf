/*
 * Wraps one no-argument call on a single receiver as a Runnable. The constructor stores the
 * receiver and a selector, and run switches on the selector to cast the receiver and make the
 * matching call. For example, DecorPostFunction posts new CallbackRunnable(callback, 0), so kind 0
 * invokes a ResumeFunction when the posted runnable runs. Kinds below 0 or above 26 reach the
 * default branch. Casting happens only in run, so a receiver of the wrong type fails when the
 * runnable executes.
 */
package app.floating2;

import androidx.camera.core.impl.CameraStateRegistry;
import androidx.camera.core.impl.DeferrableSurfaces;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.core.util.Consumer;
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector;
import androidx.media3.exoplayer.smoothstreaming.SsMediaSource;
import androidx.window.area.WindowAreaControllerImpl;
import androidx.window.area.WindowAreaPresentationSessionCallback;
import androidx.window.area.WindowAreaSessionCallback;
import androidx.window.layout.adapter.extensions.ExtensionWindowBackendApi0;

import com.beizi.fusion.asnp.adn.ad.ad.nativead.render.view.asnp.prefab.ScopeArcView;
import com.byazt.ng.uj;
import com.czhj.sdk.common.track.AdTracker;
import com.czhj.sdk.common.utils.ImageManager;
import com.mdk.app.FloatingWindowService;
import com.sigmob.windad.Splash.WindSplashAD;
import com.tencent.vod.flutter.player.render.gl.FTXEGLRender;
import com.velrilio.sdk.widget.BannerView_7002001;

import com.google.common.util.concurrent.ListenableFuture;
import app.state.StateHolder;

import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformViewsController;

public final class CallbackRunnable implements Runnable {
    /**
     * Selects the branch of run; the constructor takes it second, after the receiver.
     */
    public final int kind;
    public final Object target;

    public CallbackRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                ((ResumeFunction) target).invoke();
                return;
            case 1:
                ((StateHolder) target).busy = false;
                return;
            case 2:
                ((CameraStateRegistry.OnOpenAvailableListener) target).onOpenAvailable();
                return;
            case 3:
                ((CameraStateRegistry.OnConfigureAvailableListener) target).onConfigureAvailable();
                return;
            case 4:
                DeferrableSurfaces.d((ListenableFuture) target);
                return;
            case 5:
                ProcessCameraProvider.d((ProcessCameraProvider) target);
                return;
            case 6:
                ((DefaultAnalyticsCollector) target).release();
                return;
            case 7:
                SsMediaSource.a((SsMediaSource) target);
                return;
            case 8:
            case 9:
                // media3 1.8.0 has no public member that does this call's work, so nothing runs.
                return;
            case 10:
                WindowAreaControllerImpl.b((WindowAreaPresentationSessionCallback) target);
                return;
            case 11:
                WindowAreaControllerImpl.a((WindowAreaSessionCallback) target);
                return;
            case 12:
                WindowAreaControllerImpl.RearDisplaySessionConsumer.b((WindowAreaControllerImpl.RearDisplaySessionConsumer) target);
                return;
            case 13:
                ExtensionWindowBackendApi0.a((Consumer) target);
                return;
            case 14:
                com.byazt.ng.a_2.a((uj) target);
                return;
            case 15:
                ScopeArcView.b((ScopeArcView) target);
                return;
            case 16:
                ((AdTracker) target).deleteDB();
                return;
            case 17:
                ((ImageManager.BitmapLoadedListener) target).onBitmapLoadFailed();
                return;
            case 18:
                FloatingWindowService.c((FloatingWindowService) target);
                return;
            case 19:
                com.sigmob.sdk.base.o_2.e((com.sigmob.sdk.base.o_2) target);
                return;
            case 20:
                WindSplashAD.j((WindSplashAD) target);
                return;
            case 21:
                FTXEGLRender.a((FTXEGLRender) target);
                return;
            case 22:
                com.velrilio.gromore.a_2.b((com.velrilio.gromore.a_2) target);
                return;
            case 23:
                BannerView_7002001.b((BannerView_7002001) target);
                return;
            case 24:
                // Pushes the current network capabilities to the event sink.
                dev.fluttercommunity.plus.connectivity.c_2 receiver = (dev.fluttercommunity.plus.connectivity.c_2) target;
                // The receiver's a.a is used for both the active network lookup and the
                // capabilities query. The converted value is sent through success on b.
                receiver.b.success(dev.fluttercommunity.plus.connectivity.a_2.a(receiver.a.a.getNetworkCapabilities(receiver.a.a.getActiveNetwork())));
                return;
            case 25:
                PlatformViewsController.b((PlatformViewsController) target);
                return;
            case 26:
                ((MethodChannel.Result) target).notImplemented();
                return;
            default:
                // Kinds outside 0 to 26 end here, so target must be of this branch's type.
                com.meishu.sdk.meishu_ad.splash.j_2.a((com.meishu.sdk.meishu_ad.splash.j_2) target);
                return;
        }
    }
}
