/*
 * Lifecycle callback object that acts only when one specific ad activity class resumes, clearing
 * its full-screen state so the status bar shows again. Every other callback does nothing. It has
 * an effect only after it is registered with an Application.
 */
package app.floating2

import android.app.Activity
import android.app.Application
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowInsets
import android.view.WindowManager

object AdActivityWatcher : Application.ActivityLifecycleCallbacks {

    /**
     * Volatile, so a write from one thread is seen by readers on other threads.
     */
    @Volatile
    var statusBarFixed = false

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit

    override fun onActivityDestroyed(activity: Activity) = Unit

    override fun onActivityPaused(activity: Activity) = Unit

    override fun onActivityResumed(activity: Activity) {
        // Sigmob 竖屏透明广告页恢复后重新显示状态栏。
        if (activity.javaClass.name != "com.sigmob.sdk.base.common.PortraitTransparentAdActivity") return

        val window = activity.window
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        // API 30 and above use the insets controller; when insetsController is null, only the
        // cleared window flag applies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.insetsController?.show(WindowInsets.Type.statusBars())
        } else {
            // Clears just these four visibility bits by AND-ing with the inverted mask; all other
            // bits keep their values.
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility = window.decorView.systemUiVisibility and (
                View.SYSTEM_UI_FLAG_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_IMMERSIVE
                    or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                ).inv()
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit

    override fun onActivityStarted(activity: Activity) = Unit

    override fun onActivityStopped(activity: Activity) = Unit
}
