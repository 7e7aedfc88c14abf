/*
 * Packs one deferred call into a Runnable. The constructor stores a selector, a receiver and up to
 * two arguments. run picks the call by the selector and casts the stored objects to the types that
 * call needs. The fields are final and set once, so an instance can be posted to a handler or
 * executor and later run with the values captured when it was built. An object of the wrong type
 * for the selected kind fails with ClassCastException only when run executes, not when the
 * instance is built.
 */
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
import com.sigmob.sdk.base.models.rtb.BidResponse;

import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.util.Map;

public final class ActionRunnable implements Runnable {
    /**
     * Chooses the branch of run. Values 0 to 16 each pick a case, and any other value, negatives
     * included, reaches the default branch that takes an SQLiteDatabase and an insert builder.
     */
    public final int kind;
    /**
     * Receiver or first argument of the selected call; its required type depends on kind.
     */
    public final Object target;
    public final Object arg1;
    public final Object arg2;

    /**
     * Stores the values without checking them, so a mismatch between kind and argument types is
     * found only in run.
     */
    public ActionRunnable(int kind, Object target, Object arg1, Object arg2) {
        this.kind = kind;
        this.target = target;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                ((MethodChannel) target).invokeMethod((String) arg1, (Map) arg2);
                return;
            case 1:
                DefaultSurfaceProcessor.l((DefaultSurfaceProcessor) target, (Runnable) arg1, (Runnable) arg2);
                return;
            case 2:
                InternalImageProcessor.b((InternalImageProcessor) target, (ImageProcessor.Request) arg1, (CallbackToFutureAdapter.Completer) arg2);
                return;
            case 3:
                SurfaceProcessorNode.a((SurfaceProcessorNode) target, (SurfaceEdge) arg1, (Map.Entry) arg2);
                return;
            case 4:
            case 5:
                // media3 1.8.0 has no public member that does this call's work, so nothing runs.
                return;
            case 6:
                ((AudioRendererEventListener.EventDispatcher) target).inputFormatChanged((Format) arg1, (DecoderReuseEvaluation) arg2);
                return;
            case 7:
                AudioTrackAudioOutput.a((AudioTrack) target, (Handler) arg1, (ListenerSet) arg2);
                return;
            case 8:
                // Here the dispatcher in target supplies only the window index and media period
                // id, while arg1 is the listener that gets called, so target and arg1 play
                // different roles than in the other cases.
                DrmSessionEventListener.EventDispatcher drmDispatcher = (DrmSessionEventListener.EventDispatcher) target;
                ((DrmSessionEventListener) arg1).onDrmSessionManagerError(drmDispatcher.windowIndex, drmDispatcher.mediaPeriodId, (Exception) arg2);
                return;
            case 9:
                // media3 1.8.0 has no public member that does this call's work, so nothing runs.
                return;
            case 10:
                ScopeTextView.a((ScopeTextView) target, (String) arg1, (String) arg2);
                return;
            case 11:
                com.sigmob.sdk.base.network.e.i((com.sigmob.sdk.base.network.e.a_2) target, (Exception) arg1, (File) arg2);
                return;
            case 12:
                com.sigmob.sdk.base.network.e.f((com.sigmob.sdk.base.network.e) target, (String) arg1, (com.sigmob.sdk.base.network.e.b) arg2);
                return;
            case 13:
                // The bitmap is read from arg2 and the string from arg1, the same fields the
                // second constructor fills, even though the call takes them in the other order.
                com.sigmob.sdk.base.views.b.c((com.sigmob.sdk.base.views.b) target, (Bitmap) arg2, (String) arg1);
                return;
            case 14:
                com.sigmob.sdk.mraid.a_2.c((com.sigmob.sdk.mraid.a_2) target, (String) arg1, (com.sigmob.sdk.mraid.c_2) arg2);
                return;
            case 15:
                com.sigmob.sdk.nativead.b.b((com.sigmob.sdk.nativead.b) target, (BidResponse) arg1, (Context) arg2);
                return;
            case 16:
                com.velrilio.sdk.utils.h_2.b(target, (String) arg1, (com.velrilio.sdk.strategy.a_2) arg2);
                return;
            // Any unlisted kind ends here, so target must then be an SQLiteDatabase or the cast
            // throws.
            default:
                com.sigmob.sdk.base.db.a_2.c((SQLiteDatabase) target, (SQLiteBuider.Insert) arg1, (com.sigmob.sdk.base.db.a_2.a_3) arg2);
                return;
        }
    }

    /**
     * Builds a kind 13 action. url goes into arg1 and bitmap into arg2, which is where case 13
     * reads them back.
     */
    public ActionRunnable(com.sigmob.sdk.base.views.b target, Bitmap bitmap, String url) {
        this.kind = 13;
        this.target = target;
        this.arg2 = bitmap;
        this.arg1 = url;
    }
}
