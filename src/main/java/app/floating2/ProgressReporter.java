package app.floating2;

import com.example.qingcheng.MainActivity;

import kotlin.Pair;
import kotlin.collections.MapsKt;

import io.flutter.plugin.common.MethodChannel;

/**
 * Sends "exportProgress" to Flutter with the request id and the progress value. Like any channel
 * call, it must run on the platform main thread.
 */
public final class ProgressReporter implements Runnable {
    public final /* synthetic */ MethodChannel channel;
    public final /* synthetic */ String requestId;
    public final /* synthetic */ double progress;

    public /* synthetic */ ProgressReporter(MethodChannel methodChannel, String str, double d) {
        this.channel = methodChannel;
        this.requestId = str;
        this.progress = d;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = MainActivity.classMarker;
        // progress is boxed as a Double, so the map's value is a number, not a string.
        this.channel.invokeMethod("exportProgress", MapsKt.mapOf(new Pair[]{new Pair("requestId", this.requestId), new Pair("progress", Double.valueOf(this.progress))}));
    }
}
