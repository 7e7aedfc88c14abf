/*
 * Sends one export progress update to Flutter: run calls exportProgress with a map of the request
 * id and the progress value. The id lets the Dart side match each update to the export it belongs
 * to.
 */
package app.floating2;

import kotlin.Pair;
import kotlin.collections.MapsKt;

import io.flutter.plugin.common.MethodChannel;

public final class ProgressReporter implements Runnable {
    public final MethodChannel channel;
    public final String requestId;
    public final double progress;

    public ProgressReporter(MethodChannel channel, String requestId, double progress) {
        this.channel = channel;
        this.requestId = requestId;
        this.progress = progress;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.channel.invokeMethod("exportProgress", MapsKt.mapOf(new Pair[]{new Pair("requestId", this.requestId), new Pair("progress", Double.valueOf(this.progress))}));
    }
}
