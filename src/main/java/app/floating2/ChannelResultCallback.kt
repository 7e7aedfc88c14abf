/*
 * Adapts the export's progress reporting to a Kotlin (Double) -> Unit function: each call wraps
 * the value in a ProgressReporter and hands it to the activity's runOnUiThread.
 */
package app.floating2

import com.example.qingcheng.MainActivity
import io.flutter.plugin.common.MethodChannel

/**
 * The export's progress callback: each value (0.0 to 1.0) goes to Flutter as "exportProgress" with
 * the request id, posted to the UI thread because the export runs on the activity's executor.
 */
class ChannelResultCallback(
    private val activity: MainActivity,
    private val channel: MethodChannel,
    private val requestId: String
) : (Double) -> Unit {
    /**
     * Returns at once when called off the UI thread; runOnUiThread runs the report immediately
     * only when the caller is already on that thread.
     */
    override fun invoke(progress: Double) {
        activity.runOnUiThread(ProgressReporter(channel, requestId, progress))
    }
}
