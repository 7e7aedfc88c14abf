/*
 * Converts the media at inputPath through DashExporter.convertMedia, passing a callback tied to
 * the channel and requestId. It then answers the Flutter result on the UI thread, through
 * DispatchTask on success or ErrorReplyRunnable when an exception is thrown.
 */
package app.floating2

import app.dash.DashExporter
import com.example.qingcheng.MainActivity
import io.flutter.plugin.common.MethodChannel

class ResolveUriTask(
    private val activity: MainActivity, private val inputPath: String, private val displayName: String,
    private val merge: Boolean, private val requestId: String,
    private val channel: MethodChannel, private val result: MethodChannel.Result
) : Runnable {
    override fun run() { try {
        val appContext = activity.applicationContext
        val callback = ChannelResultCallback(activity, channel, requestId)
        val uri = DashExporter.convertMedia(appContext, inputPath, displayName, merge, callback)
        activity.runOnUiThread(DispatchTask(result, uri))
    } catch (t: Exception) { activity.runOnUiThread(ErrorReplyRunnable(result, t)) } }
}
