/*
 * Creates and shows the floating overlay, then records every piece on the service so later tasks
 * and the draw listener can find them. The steps run in order: pick the size and position, build
 * the view tree, publish the views and flags, then add the layout to the WindowManager. Any
 * exception along the way tears the overlay down and stops the service.
 */
package app.floating2

import android.graphics.PixelFormat
import android.util.Log
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager
import app.floating.NotificationHelper
import com.example.qingcheng.FloatingWindowServiceV8
import io.flutter.embedding.android.FlutterTextureView
import io.flutter.embedding.android.FlutterView

/**
 * Builds the overlay on the service's main looper: a FloatingTouchLayout holding a FlutterView on
 * the shared engine and a DanmakuView above it, added to the WindowManager as an application
 * overlay. A positive target size wins; otherwise the saved window_* bounds, and then a 16:9
 * default, are used, all clamped by clampBounds. kind is 2, the only kind the service posts.
 */
class FloatingWindowTask(
    private val svc: FloatingWindowServiceV8,
    private val targetWidth: Int,
    private val targetHeight: Int,
    private val kind: Int
) : Runnable {
    override fun run() {
        val engine = FloatingWindowServiceV8.flutterEngine
        // Without the shared engine there is nothing to show. The task logs and returns before
        // stopOverlay, so any existing overlay is left in place.
        if (engine == null) {
            Log.e("FloatingWindowServiceV8", "FloatingWindowTask: no shared engine")
            return
        }
        // A second start while an overlay exists rebuilds it with the new size.
        if (svc.floatingView != null) {
            svc.stopOverlay()
        }
        val prefs = svc.prefs
        val savedWidth = prefs.getInt("window_width", 0)
        val savedHeight = prefs.getInt("window_height", 0)
        val width = if (targetWidth > 0) targetWidth else if (savedWidth > 0) savedWidth else svc.dpToPx(320)
        // For example, with no target and no saved size, if dpToPx(320) gives 640px, the height is
        // 640*9/16 = 360px.
        val height = if (targetHeight > 0) targetHeight else if (savedHeight > 0) savedHeight else width * 9 / 16
        // The default x centres the window horizontally. A saved window_x or window_y still wins,
        // even when the size came from the target.
        val x = prefs.getInt("window_x", (svc.screenWidth - width) / 2)
        val y = prefs.getInt("window_y", svc.dpToPx(80))
        // Every source of size and position passes through clampBounds, so the params below only
        // see clamped values.
        val bounds = svc.clampBounds(FloatingRect(x, y, width, height))
        try {
            val layout = FloatingTouchLayout(svc, svc)
            NotificationHelper.excludeFromAutofill(layout)
            val textureView = FlutterTextureView(svc)
            NotificationHelper.disableAutofill(textureView)
            val flutterView = FlutterView(svc, textureView)
            AndroidCompat.disableAutofill(flutterView)
            flutterView.attachToFlutterEngine(engine)
            layout.addView(flutterView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            val danmakuView = DanmakuView(svc)
            // Child order sets the z-order: added after the FlutterView, the danmaku layer draws
            // on top of it.
            layout.addView(danmakuView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            layout.outlineProvider = RoundOutlineProvider(svc)
            // clipToOutline clips every child, including the texture-backed Flutter view, to the
            // shape the outline provider gives.
            layout.clipToOutline = true

            val params = WindowManager.LayoutParams(
                bounds.width,
                bounds.height,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                PixelFormat.TRANSLUCENT
            )
            // TOP or START makes params.x and params.y offsets from the screen's top-left corner,
            // matching FloatingRect's x and y.
            params.gravity = Gravity.TOP or Gravity.START
            params.x = bounds.x
            params.y = bounds.y

            // The service fields are filled before addView, so the draw listener and other tasks
            // find a complete overlay from the first frame.
            svc.layoutParams = params
            svc.floatingView = layout
            svc.flutterView = flutterView
            svc.danmakuView = danmakuView
            svc.readyEventSent = false
            FloatingWindowServiceV8.readyNotified = false
            // Set before the view is added, so the first draw already finds the overlay enabled.
            FloatingWindowServiceV8.overlayEnabled = true
            val listener = FloatingWindowDrawListener(svc)
            svc.drawListener = listener
            flutterView.viewTreeObserver.addOnDrawListener(listener)

            // windowManager is nullable. When it is null, the views are recorded but nothing is
            // shown, and no exception is raised.
            svc.windowManager?.addView(layout, params)
            svc.foregroundNotifier.showForegroundNotification()
            svc.acquireScreenWakeLock()
            engine.lifecycleChannel.appIsResumed()
            // lastVisible is reset so the danmaku layer takes the current visibility and mask.
            svc.lastVisible = null
            svc.updateDanmakuVisibility(true)
            Log.d("FloatingWindowServiceV8", "overlay shown $bounds kind=$kind")
        } catch (e: Exception) {
            Log.e("FloatingWindowServiceV8", "FloatingWindowTask failed: ${e.message}", e)
            svc.stopOverlay()
            svc.stopSelf()
        }
    }
}
