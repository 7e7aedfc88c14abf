package app.floating2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.media.AudioTrack;
import android.os.Handler;

import androidx.camera.core.ImageProcessor;
import androidx.camera.core.processing.DefaultSurfaceProcessor;
import androidx.camera.core.processing.InternalImageProcessor;
import androidx.camera.core.processing.SurfaceEdge;
import androidx.camera.core.processing.SurfaceProcessorNode;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.media3.common.Format;
import androidx.media3.common.util.ListenerSet;
import androidx.media3.exoplayer.DecoderReuseEvaluation;
import androidx.media3.exoplayer.audio.AudioRendererEventListener;
import androidx.media3.exoplayer.audio.AudioTrackAudioOutput;
import androidx.media3.exoplayer.drm.DrmSessionEventListener;

import com.beizi.fusion.asnp.adn.ad.ad.nativead.render.view.asnp.render.ScopeTextView;
import com.czhj.sdk.common.Database.SQLiteBuider;
import com.example.qingcheng.FloatingWindowServiceV8;
import com.sigmob.sdk.base.models.rtb.BidResponse;

import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.util.Map;

/**
 * One Runnable shared by many call sites. kind picks the call, and target, arg1 and arg2 are cast
 * to its types. A mismatch throws ClassCastException in run(), not at construction.
 */
public final class ActionRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object arg1;
    public final Object arg2;

    /**
     * General constructor, with kind first and then target, arg1 and arg2.
     */
    public ActionRunnable(int kind, Object target, Object arg1, Object arg2) {
        this.kind = kind;
        this.target = target;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Object obj = this.arg1;
        Object obj2 = this.target;
        Object obj3 = this.arg2;
        switch (this.kind) {
            // Kind 0 makes a Flutter channel call. target is the MethodChannel, arg1 the method
            // name and arg2 the argument map. Flutter requires channel calls on the platform main
            // thread.
            case 0:
                ((MethodChannel) obj2).invokeMethod((String) obj, (Map) obj3);
                return;
            case 1:
                DefaultSurfaceProcessor.l((DefaultSurfaceProcessor) obj2, (Runnable) obj, (Runnable) obj3);
                return;
            case 2:
                InternalImageProcessor.b((InternalImageProcessor) obj2, (ImageProcessor.Request) obj, (CallbackToFutureAdapter.Completer) obj3);
                return;
            case 3:
                SurfaceProcessorNode.a((SurfaceProcessorNode) obj2, (SurfaceEdge) obj, (Map.Entry) obj3);
                return;
            case 4:
            case 5:
                // media3 1.8.0 has no public member that does this call's work, so nothing runs.
                return;
            case 6:
                ((AudioRendererEventListener.EventDispatcher) obj2).inputFormatChanged((Format) obj, (DecoderReuseEvaluation) obj3);
                return;
            case 7:
                AudioTrackAudioOutput.a((AudioTrack) obj2, (Handler) obj, (ListenerSet) obj3);
                return;
            case 8:
                DrmSessionEventListener.EventDispatcher drmDispatcher = (DrmSessionEventListener.EventDispatcher) obj2;
                ((DrmSessionEventListener) obj).onDrmSessionManagerError(drmDispatcher.windowIndex, drmDispatcher.mediaPeriodId, (Exception) obj3);
                return;
            case 9:
                // media3 1.8.0 has no public member that does this call's work, so nothing runs.
                return;
            case 10:
                ScopeTextView.a((ScopeTextView) obj2, (String) obj, (String) obj3);
                return;
            case 11:
                com.sigmob.sdk.base.network.e.i((com.sigmob.sdk.base.network.e.a_2) obj2, (Exception) obj, (File) obj3);
                return;
            case 12:
                com.sigmob.sdk.base.network.e.f((com.sigmob.sdk.base.network.e) obj2, (String) obj, (com.sigmob.sdk.base.network.e.b) obj3);
                return;
            case 13:
                // The bitmap is read from arg2 and the string from arg1, matching the fixed
                // kind-13 constructor.
                com.sigmob.sdk.base.views.b.c((com.sigmob.sdk.base.views.b) obj2, (Bitmap) obj3, (String) obj);
                return;
            case 14:
                com.sigmob.sdk.mraid.a_2.c((com.sigmob.sdk.mraid.a_2) obj2, (String) obj, (com.sigmob.sdk.mraid.c_2) obj3);
                return;
            case 15:
                com.sigmob.sdk.nativead.b.b((com.sigmob.sdk.nativead.b) obj2, (BidResponse) obj, (Context) obj3);
                return;
            case 16:
                com.velrilio.sdk.utils.h_2.b(obj2, (String) obj, (com.velrilio.sdk.strategy.a_2) obj3);
                return;
            // Every kind above 16 falls through to this database insert.
            default:
                com.sigmob.sdk.base.db.a_2.c((SQLiteDatabase) obj2, (SQLiteBuider.Insert) obj, (com.sigmob.sdk.base.db.a_2.a_3) obj3);
                return;
        }
    }

    /**
     * Always kind 13. The bitmap is stored in arg2 and the string in arg1, which is the order case
     * 13 reads them back.
     */
    public ActionRunnable(com.sigmob.sdk.base.views.b target, Bitmap bitmap, String url) {
        this.kind = 13;
        this.target = target;
        this.arg2 = bitmap;
        this.arg1 = url;
    }
}
