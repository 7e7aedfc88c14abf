/*
 * Adapts one object to many single-method callback interfaces from Flutter, CameraX, media3,
 * window embedding and two ad SDK packages, forwarding each callback to a handler together with
 * the captured values first and second. Each override casts first and second to the types its
 * handler needs, so whoever builds the adapter must pair them with the interface it registers it
 * under; a wrong pairing throws ClassCastException only when the callback fires. onMethodCall,
 * invoke and onAddExtra branch on kind. The largest path is the kind 1 method channel, which
 * drives FloatingWindowServiceV8 by posting tasks to its handler and keeps the activity's
 * isStartingFloating, isFloatingStarted and isEngineDetached flags in step with the service start.
 */
package app.floating2

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.View
import androidx.camera.camera2.interop.CaptureRequestOptions
import androidx.camera.core.CameraX
import androidx.camera.core.impl.Config
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.media3.common.AudioAttributes
import androidx.media3.common.DeviceInfo
import androidx.media3.common.FlagSet
import androidx.media3.common.Metadata
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import androidx.media3.common.TrackSelectionParameters
import androidx.media3.common.Tracks
import androidx.media3.common.VideoSize
import androidx.media3.common.text.Cue
import androidx.media3.common.text.CueGroup
import androidx.media3.common.util.ListenerSet
import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.window.embedding.EmbeddingCompat
import androidx.window.embedding.EmbeddingInterfaceCompat
import androidx.window.extensions.core.util.function.Consumer
import com.example.qingcheng.FloatingWindowServiceV8
import com.example.qingcheng.MainActivity
import com.meishu.sdk.activity.MeishuWebviewActivity
import com.meishu.sdk.core.utils.p0
import com.meishu.sdk.core.view.FeedAdOverlayManager
import com.meishu.sdk.core.view.FeedAdOverlayView
import com.meishu.sdk.core.view.TouchPoint
import com.meishu.sdk.core.webview.jsbridge.bean.InvokeDeepLinkParam
import com.sigmob.sdk.base.common.ad
import com.sigmob.sdk.base.models.BaseAdUnit
import com.sigmob.windad.rewardVideo.WindRewardInfo
import com.sigmob.windad.rewardVideo.WindRewardVideoAd
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.videoplayer.VideoPlayer
import io.flutter.plugins.videoplayer.VideoPlayerPlugin
import org.json.JSONObject

// Callback bridge: forwards each implemented listener to its handler.
// [kind] selects the handler where one interface serves several callers.
class DispatchAdapter(
    val kind: Int,
    val first: Any?,
    val second: Any?,
) : MethodChannel.MethodCallHandler, Config.OptionMatcher,
    CallbackToFutureAdapter.Resolver<Any?>, ListenerSet.Event<Any?>, ListenerSet.IterationFinishedEvent<Any?>,
    Consumer<Any?>, com.meishu.sdk.core.webview.d.a_2, FeedAdOverlayView.OnOverlayClickListener, ad.a_2,
    com.sigmob.sdk.mraid.m_2.a_2, com.sigmob.sdk.videoAd.l_2, VideoPlayer.DisposeHandler,
    com.meishu.sdk.core.webview.jsbridge.a_2.a_3, p0.a_2, com.meishu.sdk.core.webview.b.b_2 {

    /**
     * Serves kind 2 channels, the only caller being onMethodCall. Only exportToGallery is handled;
     * every other method name answers notImplemented. For exportToGallery the result is not
     * answered here but handed, with the channel, to ResolveUriTask on the activity's executor.
     */
    private fun handleExportToGallery(call: MethodCall, result: MethodChannel.Result) {
        if (call.method == "exportToGallery") {
            // Missing or non-map arguments make map null, so each string falls back to empty and
            // merge to false; for example {inputPath: " /a.mp4 "} gives inputPath "/a.mp4",
            // displayName "", merge false and requestId "".
            val map = call.arguments as? Map<*, *>
            val inputPath = map?.get("inputPath")?.toString()?.trim() ?: ""
            val displayName = map?.get("displayName")?.toString()?.trim() ?: ""
            // merge must arrive as a real Boolean; a string "true" or the number 1 fails the safe
            // cast and counts as false.
            val merge = map?.get("merge") as? Boolean ?: false
            val requestId = map?.get("requestId")?.toString()?.trim() ?: ""
            // first must be a MainActivity and second the MethodChannel; otherwise the cast throws
            // before any reply is sent on result.
            val activity = first as MainActivity
            val task = ResolveUriTask(activity, inputPath, displayName, merge, requestId, second as MethodChannel, result)
            // The return skips the notImplemented below, leaving the result open for the task.
            activity.executor.execute(task)
            return
        }
        result.notImplemented()
    }

    /**
     * Passes first as a_2, second as InvokeDeepLinkParam, then code and message unchanged, to the
     * static a on a_2.
     */
    override fun a(code: Int, message: String?) {
        com.meishu.sdk.core.webview.a_2.a(first as com.meishu.sdk.core.webview.a_2, second as InvokeDeepLinkParam, code, message)
    }

    /**
     * The callback interface in first and the EmbeddingCompat in second are passed ahead of the
     * incoming list, whose elements are not checked by the cast.
     */
    override fun accept(value: Any?) {
        val compat = second as EmbeddingCompat
        @Suppress("UNCHECKED_CAST")
        val list = value as List<Nothing>
        EmbeddingCompat.a(first as EmbeddingInterfaceCompat.EmbeddingCallbackInterface, compat, list)
    }

    /**
     * CallbackToFutureAdapter hands over the completer here; whatever ProcessCameraProvider.a
     * returns becomes the future's debug tag, and the CameraX in second goes with it.
     */
    override fun attachCompleter(completer: CallbackToFutureAdapter.Completer<Any?>): Any? {
        return ProcessCameraProvider.a(first as ProcessCameraProvider, completer, second as CameraX)
    }

    /**
     * kind picks the listener callback and the expected type of second. Any kind not listed,
     * including 8, treats second as a CueGroup.
     */
    override fun invoke(eventListener: Any) {
        // An event listener that is not an AnalyticsListener throws here, before kind is looked
        // at.
        val listener = eventListener as AnalyticsListener
        // For example kind 5 with second a PlaybackParameters calls onPlaybackParametersChanged,
        // while kind 5 with a CueGroup in second throws ClassCastException; first is an EventTime
        // for every kind except 12.
        when (kind) {
            5 -> listener.onPlaybackParametersChanged(first as AnalyticsListener.EventTime, second as PlaybackParameters)
            6 -> listener.onTrackSelectionParametersChanged(first as AnalyticsListener.EventTime, second as TrackSelectionParameters)
            7 -> listener.onAvailableCommandsChanged(first as AnalyticsListener.EventTime, second as Player.Commands)
            9 -> listener.onAudioAttributesChanged(first as AnalyticsListener.EventTime, second as AudioAttributes)
            10 -> listener.onMetadata(first as AnalyticsListener.EventTime, second as Metadata)
            11 -> listener.onTracksChanged(first as AnalyticsListener.EventTime, second as Tracks)
            // Kind 12 carried a KeyRequestInfo, which no media3 1.8.0 callback takes: nothing to tell.
            12 -> {}
            // Kind 13 uses the older List<Cue> overload of onCues; the cast does not check the
            // list's elements, and the else branch below uses the CueGroup overload instead.
            13 -> {
                @Suppress("UNCHECKED_CAST", "DEPRECATION")
                listener.onCues(first as AnalyticsListener.EventTime, second as List<Cue>)
            }
            14 -> listener.onDeviceInfoChanged(first as AnalyticsListener.EventTime, second as DeviceInfo)
            15 -> listener.onVideoSizeChanged(first as AnalyticsListener.EventTime, second as VideoSize)
            else -> listener.onCues(first as AnalyticsListener.EventTime, second as CueGroup)
        }
    }

    /**
     * Kinds 21 and 22 go to static methods on manager.b; every other kind takes the mraid a_2 path
     * with first as a JSONObject. second is a BaseAdUnit in all three branches and extra is passed
     * on unchanged.
     */
    override fun onAddExtra(extra: Any?) {
        when (kind) {
            21 -> com.sigmob.sdk.manager.b.f(first as com.sigmob.sdk.manager.b, second as BaseAdUnit, extra)
            // For kind 22, first is a String, not a b instance as in kind 21.
            22 -> com.sigmob.sdk.manager.b.d(first as String, second as BaseAdUnit, extra)
            else -> com.sigmob.sdk.mraid.a_2.b(first as JSONObject, second as BaseAdUnit, extra)
        }
    }

    /**
     * Called when the video player is disposed; the messenger in first and the string in second
     * were captured when the adapter was built.
     */
    override fun onDispose() {
        VideoPlayerPlugin.clearSubtitleEventHandler(first as BinaryMessenger, second as String)
    }

    /**
     * Forwards the download start to MeishuWebviewActivity.r with the activity in first and the
     * m_2 in second.
     */
    override fun onDownloadStart() {
        MeishuWebviewActivity.r(first as MeishuWebviewActivity, second as com.meishu.sdk.core.webview.m_2)
    }

    /**
     * Passes first as c_2, second as k_2 and the failure to the static a on c_2.
     */
    override fun onFailure(error: com.sigmob.sdk.mraid.f) {
        com.sigmob.sdk.mraid.c_2.a(first as com.sigmob.sdk.mraid.c_2, second as com.sigmob.sdk.mraid.k_2, error)
    }

    /**
     * Kind 1 serves the floating-window channel, kind 2 the gallery export, and any other kind
     * goes to handleFloatingCall on com.mdk.app.MainActivity, a different class from the imported
     * MainActivity.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (kind) {
            1 -> {
                // For kind 1, second must be the FlutterEngine; it is cast before the method is
                // read, even for methods that never use it, and showFloatingWindow hands it to the
                // service.
                val engine = second as FlutterEngine
                val method: String? = call.method
                // A null method name skips the inner when and reaches notImplemented; so does any
                // unlisted name, since only matched branches return.
                if (method != null) {
                    val activity = first as MainActivity
                    when (method) {
                        "setDanmakuVisible" -> {
                            try {
                                // Missing or non-Boolean arguments count as visible (true).
                                val visible = call.arguments as? Boolean ?: true
                                val service = FloatingWindowServiceV8.instance
                                if (service != null) {
                                    // Work for the service is posted to its handler rather than
                                    // run here, so it happens later on that handler's thread; the
                                    // reply does not wait for it, and with no service instance
                                    // nothing is posted yet the call still reports true, as in the
                                    // other posting branches below.
                                    service.handler.post(FlagRunnable(0, service, visible))
                                }
                                result.success(true)
                            } catch (e: Exception) {
                                result.error("DANMAKU_ERROR", e.message, null)
                            }
                            return
                        }
                        "openPermissionManagerSettings" -> {
                            // Reports true when permission is already granted or when
                            // requestOverlayPermission returned without throwing, and false only
                            // if it threw; it does not tell whether the user granted anything.
                            var permOk: Boolean
                            if (!Settings.canDrawOverlays(activity.overlayHelper().activity)) {
                                permOk = false
                                try {
                                    activity.overlayHelper().requestOverlayPermission()
                                    permOk = true
                                } catch (_: Exception) {
                                }
                            } else {
                                permOk = true
                            }
                            result.success(permOk)
                            return
                        }
                        "openAppDetailsSettings" -> {
                            var resolved = false
                            try {
                                // Opens the system app details screen for this package; NEW_TASK
                                // is added to the intent. resolved is true only if startActivity
                                // returned, so a thrown exception becomes success(false) rather
                                // than an error.
                                val intent = Intent(
                                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                                ).apply {
                                    data = Uri.parse("package:${activity.packageName}")
                                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                }
                                activity.startActivity(intent)
                                resolved = true
                            } catch (_: Exception) {
                            }
                            result.success(resolved)
                            return
                        }
                        "updateFloatingState" -> {
                            try {
                                // Non-map arguments become an empty map, which is still passed to
                                // applyFlutterState when a service exists.
                                val args: Map<*, *> = call.arguments as? Map<*, *> ?: emptyMap<Any?, Any?>()
                                val service = FloatingWindowServiceV8.instance
                                if (service != null) {
                                    service.applyFlutterState(args as Map<String, Any?>)
                                }
                                result.success(true)
                            } catch (e: Exception) {
                                result.error("UPDATE_ERROR", e.message, null)
                            }
                            return
                        }
                        "resumeDanmaku" -> {
                            try {
                                val service = FloatingWindowServiceV8.instance
                                if (service != null) {
                                    // resumeDanmaku, pauseDanmaku and clearDanmaku post the same
                                    // FloatingTask class and differ only in the integer: 1 here, 2
                                    // for pause, 3 for clear.
                                    service.handler.post(FloatingTask(service, 1))
                                }
                                result.success(true)
                            } catch (e: Exception) {
                                result.error("DANMAKU_ERROR", e.message, null)
                            }
                            return
                        }
                        "requestOverlayPermission" -> {
                            // Replies true whether permission was already granted or a request was
                            // started; unlike openPermissionManagerSettings, an exception from
                            // requestOverlayPermission is not caught in this branch.
                            if (!Settings.canDrawOverlays(activity.overlayHelper().activity)) {
                                activity.overlayHelper().requestOverlayPermission()
                                result.success(true)
                                return
                            }
                            result.success(true)
                            return
                        }
                        "refreshFloatingWindowFrame" -> {
                            try {
                                val args: Map<*, *> = call.arguments as? Map<*, *> ?: emptyMap<Any?, Any?>()
                                // reason defaults to dart_refresh when absent; any other value is
                                // stringified, so the number 3 becomes "3".
                                val reason = args["reason"]?.toString() ?: "dart_refresh"
                                val service = FloatingWindowServiceV8.instance
                                if (service != null) {
                                    service.postFrameRequest(reason)
                                }
                                result.success(true)
                            } catch (e: Exception) {
                                result.error("REFRESH_FRAME_ERROR", e.message, null)
                            }
                            return
                        }
                        "pauseDanmaku" -> {
                            try {
                                val service = FloatingWindowServiceV8.instance
                                if (service != null) {
                                    service.handler.post(FloatingTask(service, 2))
                                }
                                result.success(true)
                            } catch (e: Exception) {
                                result.error("DANMAKU_ERROR", e.message, null)
                            }
                            return
                        }
                        "addDanmaku" -> {
                            try {
                                val args: Map<*, *> = call.arguments as? Map<*, *> ?: emptyMap<Any?, Any?>()
                                // text must be a String and color a Number; for example {text:
                                // "hi"} posts text "hi" with color -1, and {color: 16711680.7}
                                // truncates to 16711680 via toInt.
                                val text = args["text"] as? String ?: ""
                                val color = (args["color"] as? Number)?.toInt() ?: -1
                                // Empty or non-string text posts nothing yet still replies true.
                                if (text.length > 0) {
                                    val service = FloatingWindowServiceV8.instance
                                    if (service != null) {
                                        service.handler.post(TaskRunnable(service, text, color, 0))
                                    }
                                }
                                result.success(true)
                            } catch (e: Exception) {
                                result.error("DANMAKU_ERROR", e.message, null)
                            }
                            return
                        }
                        "showFloatingWindow" -> {
                            try {
                                // Guards against a second start while one is in progress: replies
                                // BUSY and changes no flag.
                                if (activity.isStartingFloating) {
                                    MainActivity.log("showFloatingWindow \u5ffd\u7565\uff1a\u4e0a\u4e00\u6b21\u542f\u52a8\u4ecd\u5728\u8fdb\u884c\u4e2d")
                                    result.error(
                                        "BUSY",
                                        "\u60ac\u6d6e\u7a97\u542f\u52a8\u4e2d\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5",
                                        null
                                    )
                                    return
                                }
                                // Reuse needs both running and readyNotified. A service that is
                                // running but not ready takes the full start path below.
                                if (FloatingWindowServiceV8.running && FloatingWindowServiceV8.readyNotified) {
                                    MainActivity.log("showFloatingWindow \u547d\u4e2d\u5df2\u8fd0\u884c\u5b9e\u4f8b\uff0c\u76f4\u63a5\u8fd4\u56de\u6210\u529f")
                                    // Even on reuse the main engine is detached before success is
                                    // reported; if detaching fails, the flags are left as they
                                    // were and the caller gets ENGINE_DETACH_FAILED.
                                    if (!activity.detachEngine("showFloatingWindow_reuse")) {
                                        result.error(
                                            "ENGINE_DETACH_FAILED",
                                            "\u4e3b\u754c\u9762\u6e32\u67d3\u5206\u79bb\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5",
                                            null
                                        )
                                        return
                                    }
                                    // Flags are set only after a successful detach, marking the
                                    // engine as handed to the floating window.
                                    activity.isEngineDetached = true
                                    activity.isFloatingStarted = true
                                    activity.isStartingFloating = false
                                    result.success(true)
                                    // ResumeRunnable goes on the decor view's queue, so it runs
                                    // after the reply; reuse passes 0 and the full start passes 1.
                                    activity.window.decorView.post(ResumeRunnable(activity, 0))
                                    return
                                }
                                // From here the start counts as in progress; every failure exit
                                // below clears isStartingFloating, else later calls would keep
                                // getting BUSY.
                                activity.isStartingFloating = true
                                activity.isFloatingStarted = false
                                MainActivity.log("showFloatingWindow \u5f00\u59cb")
                                // The permission check comes after the flag is set, which is why
                                // its failure path resets the flag.
                                if (!Settings.canDrawOverlays(activity.overlayHelper().activity)) {
                                    activity.isStartingFloating = false
                                    MainActivity.log("showFloatingWindow \u5931\u8d25\uff1a\u65e0\u60ac\u6d6e\u7a97\u6743\u9650")
                                    result.error("NO_PERMISSION", "\u6ca1\u6709\u60ac\u6d6e\u7a97\u6743\u9650", null)
                                    return
                                }
                                // The engine is detached from the activity before it is handed to
                                // the service.
                                if (!activity.detachEngine("showFloatingWindow_start")) {
                                    activity.isStartingFloating = false
                                    result.error(
                                        "ENGINE_DETACH_FAILED",
                                        "\u4e3b\u754c\u9762\u6e32\u67d3\u5206\u79bb\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5",
                                        null
                                    )
                                    return
                                }
                                // The engine goes into the service's static flutterEngine before
                                // the start intent is sent; the catch block sets it back to null.
                                FloatingWindowServiceV8.flutterEngine = engine
                                val intent = Intent(activity, FloatingWindowServiceV8::class.java)
                                val args = call.arguments as? Map<*, *>
                                if (args != null) {
                                    // Sizes arrive in dp; missing, non-numeric or non-positive
                                    // values give 0 and that extra is left out. For example
                                    // windowWidth 200 at density 2.75 gives 550 px, while 0.3
                                    // truncates to 0 first and is dropped.
                                    val widthDp = (args["windowWidth"] as? Number)?.toInt() ?: 0
                                    val heightDp = (args["windowHeight"] as? Number)?.toInt() ?: 0
                                    // dp -> px; any positive size stays at least 1px
                                    val widthPx = if (widthDp <= 0) 0
                                    else (widthDp * activity.resources.displayMetrics.density).toInt().coerceAtLeast(1)
                                    // The floor of 1 px matters at low density: 1 dp at density
                                    // 0.75 gives 0.75, toInt makes 0, and coerceAtLeast lifts it
                                    // to 1.
                                    val heightPx = if (heightDp <= 0) 0
                                    else (heightDp * activity.resources.displayMetrics.density).toInt().coerceAtLeast(1)
                                    if (widthPx > 0) {
                                        intent.putExtra("windowWidth", widthPx)
                                    }
                                    if (heightPx > 0) {
                                        intent.putExtra("windowHeight", heightPx)
                                    }
                                    MainActivity.log("showFloatingWindow \u5c3a\u5bf8\u53c2\u6570 dp=($widthDp,$heightDp) px=($widthPx,$heightPx)")
                                }
                                // From API 26, Android limits starting services from the
                                // background, so the start goes through AndroidCompat.startForegroundService
                                // there.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    AndroidCompat.startForegroundService(activity, intent)
                                } else {
                                    activity.startService(intent)
                                }
                                MainActivity.log("showFloatingWindow service \u5df2\u542f\u52a8")
                                // Flags and success are set as soon as the start call returns, not
                                // when the service reports ready; readyNotified, checked by the
                                // reuse path, is separate from this.
                                activity.isFloatingStarted = true
                                activity.isStartingFloating = false
                                result.success(true)
                                activity.window.decorView.post(ResumeRunnable(activity, 1))
                            } catch (e: Exception) {
                                // Any exception in this branch rolls back: both flags cleared, the
                                // static engine reference removed and reattachEngine called,
                                // whichever step threw.
                                MainActivity.log("showFloatingWindow \u5f02\u5e38: " + e.message)
                                activity.isStartingFloating = false
                                activity.isFloatingStarted = false
                                FloatingWindowServiceV8.flutterEngine = null
                                activity.reattachEngine("showFloatingWindow_exception")
                                result.error("SERVICE_ERROR", e.message, null)
                            }
                            return
                        }
                        "updateFloatingWindowRect" -> {
                            try {
                                val args: Map<*, *> = call.arguments as? Map<*, *> ?: emptyMap<Any?, Any?>()
                                // x and y may be 0 or negative, but the rect is sent only when
                                // width and height are both positive; note WindowBoundsRunnable
                                // takes width and height before x and y.
                                val x = (args["x"] as? Number)?.toInt() ?: 0
                                val y = (args["y"] as? Number)?.toInt() ?: 0
                                val width = (args["width"] as? Number)?.toInt() ?: 0
                                val height = (args["height"] as? Number)?.toInt() ?: 0
                                if (width > 0 && height > 0) {
                                    val service = FloatingWindowServiceV8.instance
                                    if (service != null) {
                                        service.handler.post(WindowBoundsRunnable(service, width, height, x, y))
                                    }
                                }
                                result.success(true)
                            } catch (e: Exception) {
                                result.error("RECT_ERROR", e.message, null)
                            }
                            return
                        }
                        "updateFloatingWindowSize" -> {
                            try {
                                val args: Map<*, *> = call.arguments as? Map<*, *> ?: emptyMap<Any?, Any?>()
                                // Both sizes must be positive; FloatingPairTask receives 0 here
                                // and 1 in moveFloatingWindowBy, where the pair holds offsets
                                // instead.
                                val width = (args["width"] as? Number)?.toInt() ?: 0
                                val height = (args["height"] as? Number)?.toInt() ?: 0
                                if (width > 0 && height > 0) {
                                    val service = FloatingWindowServiceV8.instance
                                    if (service != null) {
                                        service.handler.post(FloatingPairTask(service, width, height, 0))
                                    }
                                }
                                result.success(true)
                            } catch (e: Exception) {
                                result.error("RESIZE_ERROR", e.message, null)
                            }
                            return
                        }
                        "updateFloatingWindowCornerRadius" -> {
                            try {
                                val args: Map<*, *> = call.arguments as? Map<*, *> ?: emptyMap<Any?, Any?>()
                                // Only a positive radius is posted, so a radius of 0 or below is
                                // ignored and still replies true.
                                val radius = (args["cornerRadiusDp"] as? Number)?.toFloat() ?: 0.0f
                                if (radius > 0.0f) {
                                    val service = FloatingWindowServiceV8.instance
                                    if (service != null) {
                                        service.handler.post(ValueTask(service, radius, 0))
                                    }
                                }
                                result.success(true)
                            } catch (e: Exception) {
                                result.error("CORNER_RADIUS_ERROR", e.message, null)
                            }
                            return
                        }
                        "moveFloatingWindowBy" -> {
                            try {
                                val args: Map<*, *> = call.arguments as? Map<*, *> ?: emptyMap<Any?, Any?>()
                                // Offsets truncate toward zero, so 2.9 becomes 2 and -0.5 becomes
                                // 0; when both end up 0 nothing is posted.
                                val dx = (args["dxPx"] as? Number)?.toInt() ?: 0
                                val dy = (args["dyPx"] as? Number)?.toInt() ?: 0
                                if (dx != 0 || dy != 0) {
                                    val service = FloatingWindowServiceV8.instance
                                    if (service != null) {
                                        service.handler.post(FloatingPairTask(service, dx, dy, 1))
                                    }
                                }
                                result.success(true)
                            } catch (e: Exception) {
                                result.error("MOVE_ERROR", e.message, null)
                            }
                            return
                        }
                        "isFloatingWindowRunning" -> {
                            // This checks running only; the reuse path in showFloatingWindow
                            // also requires readyNotified.
                            result.success(FloatingWindowServiceV8.running)
                            return
                        }
                        "addDanmakuBatch" -> {
                            try {
                                // Non-list arguments become an empty list, which is still posted;
                                // FloatingDataTask takes the list here and the (0, service, map)
                                // form in updateDanmakuOption.
                                val list: List<*> = call.arguments as? List<*> ?: emptyList<Any?>()
                                val service = FloatingWindowServiceV8.instance
                                if (service != null) {
                                    service.handler.post(FloatingDataTask(list, service))
                                }
                                result.success(true)
                            } catch (e: Exception) {
                                result.error("DANMAKU_ERROR", e.message, null)
                            }
                            return
                        }
                        "clearDanmaku" -> {
                            try {
                                val service = FloatingWindowServiceV8.instance
                                if (service != null) {
                                    service.handler.post(FloatingTask(service, 3))
                                }
                                result.success(true)
                            } catch (e: Exception) {
                                result.error("DANMAKU_ERROR", e.message, null)
                            }
                            return
                        }
                        "restoreAppFromFloatingWindow" -> {
                            try {
                                // Flags are cleared first; SINGLE_TOP with REORDER_TO_FRONT brings
                                // an existing MainActivity forward instead of stacking a new one,
                                // and only then is the window stopped, passing true where
                                // closeFloatingWindow passes false.
                                activity.isStartingFloating = false
                                activity.isFloatingStarted = false
                                val intent = Intent(activity, MainActivity::class.java)
                                intent.addFlags(
                                    Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP or
                                        Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                                )
                                activity.startActivity(intent)
                                activity.stopFloatingWindow("restoreAppFromFloatingWindow", true)
                                result.success(true)
                            } catch (e: Exception) {
                                result.error("RESTORE_ERROR", e.message, null)
                            }
                            return
                        }
                        "closeFloatingWindow" -> {
                            try {
                                // Clears both start flags before stopping, so a later
                                // showFloatingWindow is not answered BUSY.
                                activity.isStartingFloating = false
                                activity.isFloatingStarted = false
                                activity.stopFloatingWindow("closeFloatingWindow", false)
                                MainActivity.log("closeFloatingWindow \u6210\u529f")
                                result.success(true)
                            } catch (e: Exception) {
                                result.error("SERVICE_ERROR", e.message, null)
                            }
                            return
                        }
                        "updateDanmakuOption" -> {
                            try {
                                val args: Map<*, *> = call.arguments as? Map<*, *> ?: emptyMap<Any?, Any?>()
                                val service = FloatingWindowServiceV8.instance
                                if (service != null) {
                                    service.handler.post(FloatingDataTask(0, service, args))
                                }
                                result.success(true)
                            } catch (e: Exception) {
                                result.error("DANMAKU_ERROR", e.message, null)
                            }
                            return
                        }
                        "hasOverlayPermission" -> {
                            // Replies with the live overlay permission state and requests nothing.
                            result.success(Settings.canDrawOverlays(activity.overlayHelper().activity))
                            return
                        }
                    }
                }
                // Reached by kind 1 calls with a null or unlisted method name.
                result.notImplemented()
            }
            2 -> handleExportToGallery(call, result)
            else -> com.mdk.app.MainActivity.handleFloatingCall(first as com.mdk.app.MainActivity, second as FlutterEngine, call, result)
        }
    }

    /**
     * The Boolean from CaptureRequestOptions.Builder.a is returned unchanged to the matcher's
     * caller, with the builder in first and the Config in second.
     */
    override fun onOptionMatched(option: Config.Option<*>): Boolean {
        return CaptureRequestOptions.Builder.a(first as CaptureRequestOptions.Builder, second as Config, option)
    }

    /**
     * Passes the manager in first and the View in second, followed by every click argument in its
     * original order.
     */
    override fun onOverlayClick(isNotSkip: Boolean, clickOnly: Boolean, downPoint: TouchPoint, upPoint: TouchPoint, clickArea: Int, machine: String) {
        FeedAdOverlayManager.a(first as FeedAdOverlayManager, second as View, isNotSkip, clickOnly, downPoint, upPoint, clickArea, machine)
    }

    /**
     * The argument order differs from the callback: second as l_2 goes first, then info, then the
     * ad from first, then value.
     */
    override fun onVideoAdRewarded(info: WindRewardInfo, value: String) {
        val rewardVideoAd = first as WindRewardVideoAd
        WindRewardVideoAd.k(second as com.sigmob.sdk.videoAd.l_2, info, rewardVideoAd, value)
    }

    /**
     * Passes first as a_2, second as its nested a_3, and the ready flag to the static a on a_2.
     */
    override fun a(ready: Boolean) {
        com.meishu.sdk.core.webview.jsbridge.a_2.a(
            first as com.meishu.sdk.core.webview.jsbridge.a_2,
            second as com.meishu.sdk.core.webview.jsbridge.a_2.a_3, ready
        )
    }

    /**
     * This is the iteration-finished callback. Telling the listener needs the collector's own
     * event times, which media3 1.8.0 keeps private, so nothing is told.
     */
    override fun invoke(eventListener: Any, flags: FlagSet) {
    }

    /**
     * Passes first as l_2, second as its nested a_2, then flag and state unchanged, to the static
     * a on l_2.
     */
    override fun a(flag: Boolean, state: Int) {
        com.meishu.sdk.meishu_ad.splash.l_2.a(
            first as com.meishu.sdk.meishu_ad.splash.l_2,
            second as com.meishu.sdk.meishu_ad.splash.l_2.a_2, flag, state
        )
    }
}
