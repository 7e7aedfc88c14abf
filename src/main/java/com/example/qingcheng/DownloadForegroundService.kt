/*
 * Runs a foreground service that holds a partial CPU wake lock and shows a silent, ongoing,
 * low-priority notification on "playback_channel". onCreate creates the channel on Android O and
 * later and acquires the lock. onStartCommand builds the notification and moves the service to the
 * foreground. onDestroy releases the lock if it is still held and removes the notification.
 */
package com.example.qingcheng

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.os.PowerManager
import androidx.core.app.NotificationCompat
import app.floating.NotificationHelper

class DownloadForegroundService : Service() {
    var wakeLock: PowerManager.WakeLock? = null

    override fun onCreate() {
        super.onCreate()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel: NotificationChannel = NotificationHelper.createPlaybackChannel()
            NotificationHelper.setPlaybackChannelDescription(channel)
            NotificationHelper.disableChannelVibration(channel)
            val nm = getSystemService(NotificationManager::class.java) as NotificationManager
            nm.createNotificationChannel(channel)
        }
        val pm = getSystemService(POWER_SERVICE) as PowerManager
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "app:playback")
        // 4 * 60 * 60 * 1000 ms is four hours, so the lock frees itself after that even if
        // onDestroy never runs.
        wakeLock?.acquire(4 * 60 * 60 * 1000L)
    }

    override fun onDestroy() {
        // The timeout may already have released the lock, and releasing a lock that is not held
        // throws, so the check is needed.
        if (wakeLock?.isHeld == true) {
            wakeLock?.release()
        }
        // The notification goes away with the service.
        stopForeground(STOP_FOREGROUND_REMOVE)
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val notification = NotificationCompat.Builder(this, "playback_channel")
            .setContentTitle("正在播放")
            .setContentText("视频缓冲中")
            .setSmallIcon(android.R.drawable.ic_media_play)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setOngoing(true)
            .setSilent(true)
            .build()
        startForeground(9999, notification)
        // START_STICKY asks the system to recreate the service after killing it, and this method
        // runs again to restore the notification.
        return START_STICKY
    }
}
