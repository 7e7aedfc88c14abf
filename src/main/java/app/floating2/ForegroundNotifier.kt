/*
 * Makes FloatingWindowServiceV8 a foreground service by posting an ongoing notification, and on
 * Android O and later first registers the high-importance channel that the notification uses. The
 * started flag turns repeated calls into no-ops once startForeground has run. The flag is a public
 * var, so other code can read or clear it.
 */
package app.floating2

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import app.floating.NotificationHelper
import com.example.qingcheng.FloatingWindowServiceV8
import com.muyue.tool.new1.R

class ForegroundNotifier(
    val service: FloatingWindowServiceV8,
    var started: Boolean = false
) {
    fun showForegroundNotification() {
        // Skips both channel setup and startForeground after a successful start, because started
        // is set only after startForeground returns.
        if (started) return
        // Notification channels exist only from API 26 (O), and there a channel must be registered
        // before a notification can be posted on it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val channel = NotificationChannel(
                NotificationHelper.CHANNEL_ID,
                NotificationHelper.CHANNEL_NAME,
                NotificationManager.IMPORTANCE_HIGH
            )
            channel.setShowBadge(true)
            channel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
            channel.description = NotificationHelper.CHANNEL_DESC
            channel.enableVibration(false)
            channel.vibrationPattern = longArrayOf(0)
            channel.enableLights(false)
            manager.createNotificationChannel(channel)
        }
        val notification = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationHelper.createFloatingNotificationBuilder(service)
                .setContentTitle("小窗口播放中")
                .setContentText("点击返回应用可关闭或恢复全屏")
                .setOngoing(true)
                .setSmallIcon(R.mipmap.ic_launcher)
                .build()
        } else {
            // Before O there is no channel API, so the plain context-only Builder is used.
            Notification.Builder(service)
                .setContentTitle("小窗口播放中")
                .setContentText("点击返回应用可关闭或恢复全屏")
                .setOngoing(true)
                .setSmallIcon(R.mipmap.ic_launcher)
                .build()
        }
        // If startForeground throws, started stays false and the next call retries the whole
        // setup, including channel creation.
        service.startForeground(782001, notification)
        started = true
    }
}
