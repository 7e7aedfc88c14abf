/*
 * The app's Flutter activity. It wires five method channels and several plugins to the engine, and
 * moves the engine between its own FlutterView and the floating window. detachEngine and
 * reattachEngine move the engine off and back onto the activity's view. stopFloatingWindow stops
 * the service and posts a ResumeFunction to finish the return. The flags isStartingFloating,
 * isFloatingStarted, resumePending and resuming coordinate onResume with that hand-off. This way a
 * return to the app during a start is remembered, and a second stop is not begun while one is
 * under way.
 */
package com.example.qingcheng

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.PowerManager
import android.util.Log
import app.floating2.AdActivityWatcher
import app.floating2.DecorPostFunction
import app.floating2.DispatchAdapter
import app.floating2.ExportThreadFactory
import app.floating2.LazyFactory
import app.floating2.OverlayPermissionRequester
import app.floating2.PlatformMethodHandler
import app.floating2.ResumeFunction
import app.floating2.ResumeRunnable
import com.github.rmtmckenzie.native_device_orientation.NativeDeviceOrientationPlugin
import com.velrilio.windmill_ad_plugin.interstitial.InterstitialAd
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.android.FlutterView
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.videoplayer.VideoPlayerPlugin
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import org.opentraa.pip.PipPlugin

class MainActivity : FlutterActivity() {
    companion object {
        /**
         * Each channel name must match the name the Dart side uses, or calls on that channel are
         * never delivered.
         */
        const val FLOATING_CHANNEL = "com.app/floating_window"
        const val EXPORT_CHANNEL = "com.app/download_export"
        const val VIDEO_CACHE_CHANNEL = "com.app/video_cache"
        const val BACKGROUND_CHANNEL = "com.app/background"
        const val SPLASH_THEME_CHANNEL = "com.app/splash_theme"

        @JvmStatic
        fun log(message: String) {
            Log.d("MainActivity", message)
        }
    }

    var wakeLock: PowerManager.WakeLock? = null
    var isStartingFloating = false
    var isFloatingStarted = false
    /**
     * Set by detachEngine and cleared by reattachEngine.
     */
    var isEngineDetached = false

    @JvmField
    var resumePending = false

    @JvmField
    var resuming = false

    @JvmField
    var methodChannel: MethodChannel? = null

    // Gallery exports run here, one at a time, off the UI thread.
    val executor: ExecutorService = Executors.newSingleThreadExecutor(ExportThreadFactory())

    @Suppress("UNCHECKED_CAST")
    private val overlayRequester = lazy(LazyFactory(this, 0) as () -> OverlayPermissionRequester)

    fun overlayHelper(): OverlayPermissionRequester = overlayRequester.value

    override fun onCreate(savedInstanceState: Bundle?) {
        val prefs = getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
        // The theme must be set before super.onCreate builds the window's content. The flutter.
        // prefix on the keys is the one Flutter's shared_preferences plugin adds.
        applySplashTheme(prefs.getBoolean("flutter.splash_is_dark", false), prefs.getBoolean("flutter.splash_follow_system", false))
        super.onCreate(savedInstanceState)
        // Registered on the application, so the watcher sees every activity's lifecycle, not only
        // this one's.
        application.registerActivityLifecycleCallbacks(AdActivityWatcher)
    }

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        val messenger = flutterEngine.dartExecutor.binaryMessenger
        val floating = MethodChannel(messenger, FLOATING_CHANNEL)
        floating.setMethodCallHandler(DispatchAdapter(1, this, flutterEngine))
        methodChannel = floating
        val export = MethodChannel(messenger, EXPORT_CHANNEL)
        // The export handler receives the channel it serves, in addition to the activity.
        export.setMethodCallHandler(DispatchAdapter(2, this, export))
        MethodChannel(messenger, VIDEO_CACHE_CHANNEL).setMethodCallHandler(PlatformMethodHandler(this, 0))
        MethodChannel(messenger, BACKGROUND_CHANNEL).setMethodCallHandler(PlatformMethodHandler(this, 1))
        MethodChannel(messenger, SPLASH_THEME_CHANNEL).setMethodCallHandler(PlatformMethodHandler(this, 2))
        // These plugins are added by hand, on top of whatever super.configureFlutterEngine
        // registers.
        flutterEngine.plugins.add(VideoPlayerPlugin())
        flutterEngine.plugins.add(PipPlugin())
        flutterEngine.plugins.add(NativeDeviceOrientationPlugin())
        // The ad plugin gets a binding built from the application context and this engine, and is
        // attached directly rather than through flutterEngine.plugins.
        InterstitialAd(this, FlutterPlugin.FlutterPluginBinding(applicationContext, flutterEngine)).onAttachedToEngine()
    }

    override fun onResume() {
        super.onResume()
        // Coming back to the app while the floating window runs (or is starting) brings the
        // engine back here; a start still in progress picks the flag up when it finishes.
        if (isFloatingStarted || isStartingFloating) {
            resumePending = true
            // While a start is still running, only the flag is set. Otherwise the post queues
            // ResumeRunnable on the UI thread to run after onResume returns.
            if (!isStartingFloating) {
                window.decorView.post(ResumeRunnable(this, 0))
            }
        }
    }

    override fun onDestroy() {
        // shutdown lets a running export finish but accepts no new ones, and it does not wait for
        // the export to end.
        executor.shutdown()
        super.onDestroy()
    }

    fun isIgnoringBatteryOptimizations(): Boolean {
        val pm = getSystemService(Context.POWER_SERVICE) as PowerManager
        // True when the app is exempt from the system's battery optimisations.
        return pm.isIgnoringBatteryOptimizations(packageName)
    }

    fun applySplashTheme(isDark: Boolean, followSystem: Boolean) {
        // With followSystem, the saved isDark is ignored and the night bit of the current
        // configuration decides.
        val dark = if (followSystem) {
            (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
        } else {
            isDark
        }
        setTheme(if (dark) android.R.style.Theme_Material_NoActionBar else android.R.style.Theme_Material_Light_NoActionBar)
    }

    /**
     * FLUTTER_VIEW_ID is the id FlutterActivity gives its FlutterView; the lookup returns null
     * before that view exists.
     */
    private fun flutterView(): FlutterView? = findViewById(FLUTTER_VIEW_ID)

    /** Takes the engine off the activity's view so the floating window's view can show it. */
    fun detachEngine(reason: String): Boolean {
        val view = flutterView()
        // Returns false without touching isEngineDetached, so callers can tell the engine was not
        // moved.
        if (view == null) {
            log("detachEngine $reason: no FlutterView")
            return false
        }
        view.detachFromFlutterEngine()
        isEngineDetached = true
        log("detachEngine $reason")
        return true
    }

    fun reattachEngine(reason: String) {
        // Does nothing without an engine. If the view is missing, the attach is skipped, but the
        // flag is still cleared and the engine is still told it is resumed.
        val engine = flutterEngine ?: return
        flutterView()?.attachToFlutterEngine(engine)
        isEngineDetached = false
        // appIsResumed reports the foreground lifecycle state to Dart, so the engine resumes
        // producing frames.
        engine.lifecycleChannel.appIsResumed()
        log("reattachEngine $reason")
    }

    fun resumeFloating() {
        // The pending flag is cleared even when resuming makes this call return early.
        resumePending = false
        if (resuming) {
            return
        }
        isFloatingStarted = false
        stopFloatingWindow("resumeFloating", true)
    }

    /** Closes the floating window; the engine comes back to this activity on the next frame. */
    fun stopFloatingWindow(reason: String, notifyFlutter: Boolean) {
        log("stopFloatingWindow $reason")
        // Cleared here as well, so a resume that was pending is not acted on again after this
        // stop.
        resumePending = false
        // stopService only asks the system to stop the service; the service's onDestroy runs later
        // on the main thread.
        stopService(Intent(this, FloatingWindowServiceV8::class.java))
        resuming = true
        DecorPostFunction(this, ResumeFunction(this, reason, notifyFlutter)).invoke()
    }

    fun restoreFromFloating(reason: String) {
        // Only reattaches the engine: resumePending, resuming and isFloatingStarted are left as
        // they are.
        reattachEngine(reason)
    }
}
