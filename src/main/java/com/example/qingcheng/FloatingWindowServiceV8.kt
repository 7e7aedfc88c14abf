/*
 * Hosts a floating overlay window that embeds a Flutter view and a danmaku layer, and exposes its
 * state to other classes through companion fields. onStartCommand posts a FloatingWindowTask with
 * the requested size to the main handler. Bounds changes go through requestBounds, which keeps
 * only the newest rectangle and posts updateRunnable at most once per frame interval. applyBounds
 * writes the layout params, refreshes the mask rects, saves the bounds and can notify Flutter. UI
 * state from Flutter arrives in applyFlutterState, events go back through sendEvent, and
 * stopOverlay resets all of this state in order.
 */
package com.example.qingcheng

import android.app.Service
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.graphics.RectF
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.PowerManager
import android.os.SystemClock
import android.util.Log
import android.view.Choreographer
import android.view.View
import android.view.WindowManager
import app.floating.NotificationHelper
import app.floating2.ActionRunnable
import app.floating2.DanmakuView
import app.floating2.DispatchTask
import app.floating2.FloatingRect
import app.floating2.FloatingTask
import app.floating2.FloatingTouchLayout
import app.floating2.FloatingWindowDrawListener
import app.floating2.FloatingWindowTask
import app.floating2.ForegroundNotifier
import app.floating2.PerfStats
import app.floating2.PrefsSupplier
import androidx.core.math.MathUtils
import app.receivers.ActionReceiver
import io.flutter.embedding.android.FlutterView
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel

class FloatingWindowServiceV8 : Service() {
    /**
     * onCreate sets running and instance, and onDestroy clears them, so instance is null whenever
     * no service is alive.
     */
    companion object {
        @JvmField
        var running: Boolean = false
        var instance: FloatingWindowServiceV8? = null
        @JvmField
        var flutterEngine: FlutterEngine? = null
        @JvmField var overlayEnabled: Boolean = false
        var readyNotified: Boolean = false

        /**
         * 取消排队中的布局更新，并立即应用给定的位置与尺寸。
         */
        @JvmStatic
        fun flushPendingBounds(service: FloatingWindowServiceV8, bounds: FloatingRect, notifyFlutter: Boolean) {
            // Removing the queued runnable and clearing all three flags means no older queued
            // update runs after this direct apply, and the next requestBounds schedules a fresh
            // update.
            service.handler.removeCallbacks(service.updateRunnable)
            service.pendingBounds = null
            service.boundsDirty = false
            service.updateScheduled = false
            service.applyBounds(bounds, notifyFlutter)
        }
    }
    
    var windowManager: WindowManager? = null
    @JvmField var floatingView: FloatingTouchLayout? = null
    @JvmField var flutterView: FlutterView? = null
    @JvmField var danmakuView: DanmakuView? = null
    var layoutParams: WindowManager.LayoutParams? = null
    val handler = Handler(Looper.getMainLooper())
    var drawListener: FloatingWindowDrawListener? = null
    /**
     * This is the minimum gap between two bounds applies. onCreate recomputes it from the display
     * refresh rate into the range 6..12 ms.
     */
    var frameIntervalMs = 16L
    @JvmField var minMoveDeltaPx = 2
    @JvmField var minResizeDeltaPx = 3
    var lastBoundsApplyTime = 0L
    /**
     * pendingBounds holds the newest requested rectangle, and updateScheduled stays true while
     * updateRunnable is queued.
     */
    @JvmField var pendingBounds: FloatingRect? = null
    /**
     * boundsDirty stays true once any coalesced request has asked to notify Flutter.
     */
    @JvmField var boundsDirty = false
    @JvmField var updateScheduled = false
    @JvmField var readyEventSent = false
    val updateRunnable = FloatingTask(this, 4)
    /**
     * The preferences are created on the first read of prefs, by casting the result of
     * PrefsSupplier to SharedPreferences.
     */
    val preferencesLazy: Lazy<SharedPreferences> = lazy { PrefsSupplier(this, 0).invoke() as SharedPreferences }
    val prefs: SharedPreferences
        get() = preferencesLazy.value
    /**
     * This is assigned in onCreate, and requestBounds and applyBounds use it, so those methods
     * must not run before onCreate.
     */
    lateinit var perfStats: PerfStats

    // 记录最近一次设置给 DanmakuView 的 visible，未变化时跳过设置
    var lastVisible: Boolean? = null
    /**
     * This is the wanted danmaku visibility. updateDanmakuVisibility pushes it to the view and
     * records it in lastVisible.
     */
    @JvmField var visible: Boolean = true

    var screenReceiver: ActionReceiver? = null
    var screenWakeLock: PowerManager.WakeLock? = null
    /**
     * This is assigned in onCreate. stopOverlay reads it, and onDestroy calls stopOverlay.
     */
    lateinit var foregroundNotifier: ForegroundNotifier
    var controlsVisible: Boolean = false
    var panelOpen: Boolean = false
    var locked: Boolean = false
    var pausedMode: Boolean = false
    var uiPriorityMode: Boolean = false
    var settingsOpen: Boolean = false
    var longPressBoost: Boolean = false
    /**
     * applyFlutterState keeps this as the inverse of longPressBoost. The initial values already
     * agree.
     */
    var notLongPress: Boolean = true
    var dragSlopPx: Float = 0f
    @JvmField var cornerRadiusPx: Float = 0f
    @JvmField var screenWidth = 0
    @JvmField var screenHeight = 0
    @JvmField var minWidth = 0
    @JvmField var minHeight = 0
    
    /**
     * onCreate resets the static flags, records the screen size and a minimum window size of
     * 120x68 dp, derives the frame interval and registers the screen-off receiver.
     */
    override fun onCreate() {
        super.onCreate()
        running = true
        overlayEnabled = false
        readyNotified = false
        readyEventSent = false
        instance = this
        windowManager = getSystemService(WINDOW_SERVICE) as WindowManager
        
        val metrics = resources.displayMetrics
        screenWidth = metrics.widthPixels
        screenHeight = metrics.heightPixels
        minWidth = dpToPx(120)
        minHeight = dpToPx(68)
        
        // If the refresh rate is missing or reading it throws, the code assumes 60 Hz.
        val fps = try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                display?.refreshRate ?: 60f
            } else {
                windowManager?.defaultDisplay?.refreshRate ?: 60f
            }
        } catch (e: Exception) {
            60f
        }
        // The rate is limited to 60..144 Hz before it is converted. For example, 90 Hz gives
        // 1000/90 = 11.1, truncated to 11 ms. 60 Hz gives 16 ms, clamped down to 12. 144 Hz gives
        // 6.9, truncated to 6.
        val clampedFps = MathUtils.clamp(fps, 60f, 144f)
        frameIntervalMs = MathUtils.clamp((1000f / clampedFps).toLong(), 6L, 12L)
        // 节流系数固定为 1
        minMoveDeltaPx = 1
        minResizeDeltaPx = 1

        perfStats = PerfStats()
        foregroundNotifier = ForegroundNotifier(this)
        registerScreenStateReceiver()
        Log.d("FloatingWindowServiceV8", "onCreate screen=${screenWidth}x${screenHeight} refreshRate=${clampedFps}Hz frameMs=$frameIntervalMs")
    }
    
    override fun onBind(intent: Intent?): IBinder? = null
    
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent or missing extras give 0 for both sizes.
        val targetWidth = intent?.getIntExtra("windowWidth", 0) ?: 0
        val targetHeight = intent?.getIntExtra("windowHeight", 0) ?: 0
        // The window work is posted to the main looper instead of running inside onStartCommand.
        handler.post(
            FloatingWindowTask(
                svc = this,
                targetWidth = targetWidth,
                targetHeight = targetHeight,
                2
            )
        )
        // START_NOT_STICKY means the system does not recreate the service after killing it.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        Log.d("FloatingWindowServiceV8", "onDestroy")
        // Every queued bounds update, frame request and pending event is dropped first, so none of
        // them runs against the overlay being torn down.
        handler.removeCallbacksAndMessages(null)
        stopOverlay()
        val receiver = screenReceiver
        if (receiver != null) {
            try {
                // Unregister failures are ignored, and the field is cleared either way so a later
                // registration starts fresh.
                unregisterReceiver(receiver)
            } catch (_: Exception) {
            } finally {
                screenReceiver = null
            }
        }
        running = false
        overlayEnabled = false
        readyNotified = false
        readyEventSent = false
        instance = null
        super.onDestroy()
    }
    
    fun notifyWindowReady() {
        // This is one-shot per overlay: setting readyEventSent makes later calls return until stopOverlay
        // or onDestroy resets it. All numbers are sent as Double.
        if (!overlayEnabled || readyEventSent) {
            return
        }
        // A null layoutParams returns before the flags are set, so a later call can still send the
        // event.
        val params = layoutParams ?: return
        removeDrawListener()
        readyEventSent = true
        readyNotified = true
        val data: MutableMap<String, Any> = mutableMapOf()
        data["width"] = params.width.toDouble()
        data["height"] = params.height.toDouble()
        data["x"] = params.x.toDouble()
        data["y"] = params.y.toDouble()
        data["screenWidth"] = screenWidth.toDouble()
        data["screenHeight"] = screenHeight.toDouble()
        sendEvent("onFloatingWindowReady", data)
    }
    
    /**
     * stopOverlay saves the current bounds so the next overlay can reuse them. It clears the
     * throttle state so a later overlay's first request applies at once, and pauses the engine
     * before it detaches the view and removes the window. Each step catches its own exceptions, so
     * one failure does not skip the rest.
     */
    fun stopOverlay() {
        removeDrawListener()
        currentBounds()?.let { saveBounds(it) }
        overlayEnabled = false
        readyNotified = false
        readyEventSent = false
        handler.removeCallbacks(updateRunnable)
        pendingBounds = null
        boundsDirty = false
        updateScheduled = false
        lastBoundsApplyTime = 0L
        cornerRadiusPx = 0f
        // 让 Flutter 引擎进入 paused 状态
        try {
            flutterEngine?.lifecycleChannel?.appIsPaused()
        } catch (_: Exception) {
        }
        try {
            flutterView?.detachFromFlutterEngine()
        } catch (_: Exception) {
        }
        
        try {
            danmakuView?.let {
                // A pending frame callback is removed before reset, so Choreographer does not call
                // into the reset view.
                if (it.frameCallbackPosted) {
                    it.frameCallbackPosted = false
                    Choreographer.getInstance().removeFrameCallback(it.frameCallback)
                }
                it.reset()
            }
        } catch (_: Exception) {
        }
        danmakuView = null
        try {
            // removeViewImmediate takes the window off screen synchronously, before the view
            // references below are dropped.
            floatingView?.let { windowManager?.removeViewImmediate(it) }
        } catch (_: Exception) {
        }
        flutterView = null
        floatingView = null
        // The service leaves the foreground only if the notifier started it. Clearing started
        // makes a second stopOverlay skip this step.
        if (foregroundNotifier.started) {
            foregroundNotifier.service.stopForeground(STOP_FOREGROUND_REMOVE)
            foregroundNotifier.started = false
        }
        try {
            // The held check avoids releasing a lock that is not held, and the field is cleared
            // even if release throws.
            if (screenWakeLock?.isHeld == true) {
                screenWakeLock?.release()
            }
        } catch (_: Exception) {
        } finally {
            screenWakeLock = null
        }
    }
    
    /**
     * This returns early when a receiver is already registered. On Android 13 and later,
     * registration goes through NotificationHelper. On failure the field stays null, so a later
     * call can retry.
     */
    fun registerScreenStateReceiver() {
        if (screenReceiver != null) {
            return
        }
        val receiver = ActionReceiver(this, 1)
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_SCREEN_OFF)
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                NotificationHelper.registerFloatingReceiver(this, receiver, filter)
            } else {
                registerReceiver(receiver, filter)
            }
            screenReceiver = receiver
        } catch (e: Exception) {
            screenReceiver = null
            Log.e("FloatingWindowServiceV8", "registerScreenStateReceiver failed: ${e.message}", e)
        }
    }
    
    /**
     * The lock keeps the screen on at full brightness, and no timeout is given, so in this code
     * only stopOverlay releases it. ON_AFTER_RELEASE resets the user-activity timer on release, so
     * the screen stays lit a little longer.
     */
    fun acquireScreenWakeLock() {
        if (screenWakeLock?.isHeld == true) {
            return
        }
        try {
            val pm = getSystemService(POWER_SERVICE) as PowerManager
            val flags = PowerManager.SCREEN_BRIGHT_WAKE_LOCK or
                PowerManager.ON_AFTER_RELEASE
            screenWakeLock = pm.newWakeLock(flags, "sunshime:floating_screen")
            screenWakeLock?.acquire()
        } catch (e: Exception) {
            screenWakeLock = null
            Log.e("FloatingWindowServiceV8", "acquireScreenWakeLock failed: ${e.message}", e)
        }
    }
    
    fun postFrameRequest(reason: String) {
        // The request is posted rather than run, so it runs after the current main-thread work,
        // such as the rest of applyFlutterState.
        handler.post(DispatchTask(3, this, reason))
    }

    fun currentBounds(): FloatingRect? {
        // This returns null until layoutParams exists.
        val params = layoutParams ?: return null
        return FloatingRect(
            params.x,
            params.y,
            params.width,
            params.height
        )
    }

    /**
     * The size is clamped to the range from the minimum to the screen size, or to the minimum when
     * the screen is smaller. Then the position is clamped so the window stays on screen. For
     * example, on a 1080 px wide screen, width 2000 becomes 1080 with x 0, and width 400 at x 900
     * gives maxLeft 680, so x becomes 680.
     */
    fun clampBounds(bounds: FloatingRect): FloatingRect {
        val width = MathUtils.clamp(bounds.width, minWidth, maxOf(minWidth, screenWidth))
        val height = MathUtils.clamp(bounds.height, minHeight, maxOf(minHeight, screenHeight))
        val maxLeft = (screenWidth - width).coerceAtLeast(0)
        val maxTop = (screenHeight - height).coerceAtLeast(0)
        val x = MathUtils.clamp(bounds.x, 0, maxLeft)
        val y = MathUtils.clamp(bounds.y, 0, maxTop)
        return FloatingRect(
            x,
            y,
            width,
            height
        )
    }

    fun requestBounds(bounds: FloatingRect, notifyFlutter: Boolean) {
        perfStats.layoutReqCount++
        perfStats.report()
        // The newest request always replaces the older one, so a burst of calls applies only the
        // last rectangle.
        pendingBounds = bounds
        // This is a sticky OR, so a request that asked to notify Flutter is not lost when a later
        // request without notify overwrites the bounds.
        boundsDirty = boundsDirty || notifyFlutter
        if (updateScheduled) {
            perfStats.layoutSkipCount++
            perfStats.report()
            return
        }
        val now = SystemClock.uptimeMillis()
        val elapsed = now - lastBoundsApplyTime
        // Example: with an 8 ms interval and the last apply 3 ms ago, the update waits 5 ms.
        // lastBoundsApplyTime starts at 0, so the first request posts at once.
        var delay = frameIntervalMs - elapsed
        // When more than one interval has passed, elapsed is larger than frameIntervalMs and the
        // negative delay becomes an immediate post.
        if (delay < 0) {
            delay = 0
        }
        // The flag is set before posting, so calls that arrive before updateRunnable runs are
        // counted as skipped.
        updateScheduled = true
        if (delay == 0L) {
            handler.post(updateRunnable)
        } else {
            handler.postDelayed(updateRunnable, delay)
        }
    }

    /**
     * 将遮罩区域同步到 DanmakuView：面板或设置打开时为居中的面板矩形，否则清空。
     */
    fun updateMaskRects() {
        val view = danmakuView ?: return
        // The measured view size is preferred, and layoutParams is the fallback when the view is
        // absent or not yet laid out.
        val w = (floatingView?.width ?: 0).takeIf { it > 0 } ?: (layoutParams?.width ?: 0)
        val h = (floatingView?.height ?: 0).takeIf { it > 0 } ?: (layoutParams?.height ?: 0)
        // With no usable size, any old mask is cleared.
        if (w <= 0 || h <= 0) {
            view.maskRects.clear()
            return
        }
        val out = arrayListOf<RectF>()
        val anyPanel = panelOpen || settingsOpen
        if (anyPanel) {
            // The panel takes 82% of the width and 74% of the height, capped by dp limits and by
            // the window itself. For example, at density 2 a 1000x800 window gives panelW =
            // clamp(820, 420, 720) = 720 and panelH = clamp(592, 360, 800) = 592, so the rect runs
            // from (140,104) to (860,696).
            val ratio = 0.82f
            val minPanelW = minOf(dpToPx(210).toFloat(), w.toFloat())
            // coerceAtLeast keeps the upper bound at or above the lower one when the window is
            // narrower than the dp limits.
            val maxPanelW = minOf(w.toFloat(), dpToPx(360).toFloat()).coerceAtLeast(minPanelW)
            val panelW = MathUtils.clamp(w * ratio, minPanelW, maxPanelW)

            val minPanelH = minOf(dpToPx(180).toFloat(), h.toFloat())
            val maxPanelH = minOf(h.toFloat(), dpToPx(400).toFloat()).coerceAtLeast(minPanelH)
            val panelH = MathUtils.clamp(h * 0.74f, minPanelH, maxPanelH)

            val left = ((w - panelW) / 2f).coerceAtLeast(0f)
            val top = ((h - panelH) / 2f).coerceAtLeast(0f)
            out.add(RectF(left, top, left + panelW, top + panelH))
        }
        // The list is empty only when no panel or settings screen is open.
        if (out.isEmpty()) {
            view.maskRects.clear()
            return
        }
        view.setMaskRects(out)
    }

    /**
     * 应用 Flutter 端同步过来的 UI 状态。
     */
    fun applyFlutterState(map: Map<String, Any?>) {
        // A key that is missing or not a Boolean keeps the current value, so Flutter may send
        // partial maps.
        controlsVisible = (map["controlsVisible"] as? Boolean) ?: controlsVisible
        panelOpen = (map["panelOpen"] as? Boolean) ?: panelOpen
        locked = (map["locked"] as? Boolean) ?: locked
        pausedMode = (map["pausedMode"] as? Boolean) ?: pausedMode
        uiPriorityMode = (map["uiPriorityMode"] as? Boolean) ?: uiPriorityMode
        settingsOpen = (map["settingsOpen"] as? Boolean) ?: settingsOpen
        longPressBoost = (map["longPressBoost"] as? Boolean) ?: longPressBoost
        notLongPress = !longPressBoost

        // 同步弹幕层可见性与遮罩区域
        updateDanmakuVisibility(force = false)

        // 暂停模式或交互状态下立即请求出帧
        if (pausedMode || panelOpen || settingsOpen || locked) {
            postFrameRequest("interactiveFrame")
        }
    }

    fun saveBounds(bounds: FloatingRect) {
        // apply() writes asynchronously. This runs on every applyBounds and once in stopOverlay.
        prefs.edit()
            .putInt("window_x", bounds.x)
            .putInt("window_y", bounds.y)
            .putInt("window_width", bounds.width)
            .putInt("window_height", bounds.height)
            .apply()
    }

    /**
     * Input of 0 or below gives 0. Any positive input gives at least 1 px after truncation. For
     * example, 120 dp at density 2.75 gives 330 px, and 1 dp at 0.75 gives 0.75, which truncates
     * to 0 and is raised to 1.
     */
    fun dpToPx(value: Int): Int {
        if (value <= 0) {
            return 0
        }
        val scale = resources.displayMetrics.density
        val px = (value * scale).toInt()
        return if (px < 1) 1 else px
    }


    /**
     * 隐藏/显示弹幕层（不销毁 View），并通知 DanmakuView 暂停/恢复绘制。
     */
    fun updateDanmakuVisibility(force: Boolean) {
        // The local copy shadows the field. When the value is unchanged and the call is not
        // forced, only the masks are refreshed.
        val visible = visible
        if (!force && lastVisible == visible) {
            updateMaskRects()
            return
        }
        lastVisible = visible
        val view = danmakuView
        if (view != null) {
            view.danmakuVisible = visible
            // INVISIBLE hides the layer but keeps its layout space and the view itself.
            view.visibility = if (visible) View.VISIBLE else View.INVISIBLE
        }
        updateMaskRects()
    }

    fun applyBounds(bounds: FloatingRect, notifyFlutter: Boolean) {
        // Nothing happens until layoutParams exists. The bounds are applied as given, with no
        // clamping here.
        val params = layoutParams ?: return
        params.width = bounds.width
        params.height = bounds.height
        val height = params.height
        params.x = bounds.x
        params.y = bounds.y
        try {
            // Update failures are swallowed, and the timestamp, mask and save steps below still
            // run.
            floatingView?.let { windowManager?.updateViewLayout(it, params) }
        } catch (_: Exception) {
        }
        // The outline is recomputed for the new size.
        floatingView?.invalidateOutline()
        perfStats.layoutApplyCount++
        perfStats.report()
        // requestBounds measures its throttle delay from this timestamp.
        lastBoundsApplyTime = SystemClock.uptimeMillis()
        updateMaskRects()
        saveBounds(bounds)
        if (notifyFlutter) {
            sendEvent("onWindowSizeChanged", mapOf("width" to bounds.width.toDouble(), "height" to height.toDouble()))
        }
    }

    fun removeDrawListener() {
        // The observer is used only if it is still alive. drawListener is cleared in every case,
        // so the listener is never removed twice.
        val listener = drawListener
        val view = flutterView
        if (listener != null && view != null) {
            val observer = view.viewTreeObserver
            if (observer.isAlive) {
                try {
                    observer.removeOnDrawListener(listener)
                } catch (_: Exception) {
                }
            }
        }
        drawListener = null
    }

    fun sendEvent(method: String, data: Map<String, Any?>) {
        try {
            // A new MethodChannel is made for each event, and the call is posted to the main
            // handler. Nothing is sent when no engine is set.
            flutterEngine?.dartExecutor?.binaryMessenger?.let {
                handler.post(ActionRunnable(0, MethodChannel(it, "com.app/floating_window_callback"), method, data))
            }
        } catch (_: Exception) {
        }
    }
}
