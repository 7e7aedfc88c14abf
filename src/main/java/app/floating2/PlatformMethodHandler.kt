/*
 * Answers Flutter method-channel calls, with the constructor's kind choosing one of three method
 * tables: 0 clears the video disk cache, 1 handles download-related system work (CPU wake lock,
 * battery-optimization screens, the download foreground service, the received-bytes counter,
 * pausing video loading, a notification sound), and any other value handles the splash theme and
 * theme-pack assets. It shares state with MainActivity through its wakeLock field and its
 * isIgnoringBatteryOptimizations and applySplashTheme methods. Each recognised method replies
 * through result, mostly with success even when the platform step failed, and unknown names get
 * notImplemented.
 */
package app.floating2

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.net.TrafficStats
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import com.example.qingcheng.DownloadForegroundService
import com.example.qingcheng.MainActivity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.videoplayer.VideoDiskCache
import java.io.ByteArrayOutputStream
import java.util.regex.Pattern

/**
 * kind is fixed at construction; any value other than 0 or 1 falls to the theme table.
 */
class PlatformMethodHandler(
    val activity: MainActivity,
    val kind: Int,
) : MethodChannel.MethodCallHandler {
    override fun onMethodCall(
        call: MethodCall,
        result: MethodChannel.Result,
    ) {
        when (kind) {
            // Video cache channel
            0 -> {
                when (call.method) {
                    "clearExoCache" -> {
                        try {
                            // Any exception from clearing becomes an EXO_CACHE_CLEAR_ERROR reply
                            // carrying its message.
                            VideoDiskCache.clearAll(activity.applicationContext)
                            result.success(true)
                        } catch (e: Exception) {
                            result.error("EXO_CACHE_CLEAR_ERROR", e.message, null)
                        }
                    }
                    else -> result.notImplemented()
                }
            }
            // Download / background work channel
            1 -> {
                when (call.method) {
                    "acquireCpuWakeLock" -> {
                        // The lock is created once and stored on the activity, so release and
                        // later acquires all act on the same instance.
                        if (activity.wakeLock == null) {
                            val powerManager = activity.getSystemService(Context.POWER_SERVICE) as PowerManager
                            activity.wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "app:download")
                        }
                        // Acquiring only when not held avoids stacking counts on the
                        // reference-counted lock, which would then need several releases; the 4 h
                        // timeout (14,400,000 ms) lets it expire on its own.
                        if (activity.wakeLock?.isHeld != true) {
                            activity.wakeLock?.acquire(4 * 60 * 60 * 1000L)
                        }
                        result.success(true)
                    }
                    "releaseCpuWakeLock" -> {
                        // Releasing only when held avoids the exception a wake lock throws when
                        // released more times than acquired.
                        if (activity.wakeLock?.isHeld == true) {
                            activity.wakeLock?.release()
                        }
                        result.success(true)
                    }
                    "isIgnoringBatteryOptimizations" -> result.success(activity.isIgnoringBatteryOptimizations())
                    "requestIgnoreBatteryOptimizations" -> {
                        // Already exempt replies true at once; otherwise the system request dialog
                        // is opened and the reply is false, because the user's choice is not known
                        // when replying, and a failed launch is also false.
                        if (activity.isIgnoringBatteryOptimizations()) {
                            result.success(true)
                        } else {
                            try {
                                val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
                                // The package: URI names this app as the one asking for the
                                // exemption.
                                intent.data = Uri.parse("package:${activity.packageName}")
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                activity.startActivity(intent)
                                result.success(false)
                            } catch (_: Exception) {
                                result.success(false)
                            }
                        }
                    }
                    "openBatteryOptimizationSettings" -> {
                        try {
                            // Opens the general battery-optimization list; true only means
                            // startActivity did not throw.
                            val intent = Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS)
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            activity.startActivity(intent)
                            result.success(true)
                        } catch (_: Exception) {
                            result.success(false)
                        }
                    }
                    "openVendorBatterySettings" -> {
                        // Candidate screens are tried in order and the first that resolves to an
                        // installed activity is launched; opened stays false if none does.
                        var opened = false
                        val intents = ArrayList<Intent>()

                        // Vendor-specific component intents for power, autostart and
                        // background-start managers; several exist only on certain device builds.
                        val vendorIntents = ArrayList<Intent>()
                        vendorIntents.add(Intent().apply {
                            component = ComponentName(
                                "com.miui.powerkeeper",
                                "com.miui.powerkeeper.ui.HiddenAppsContainerManagementActivity",
                            )
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        })
                        vendorIntents.add(Intent().apply {
                            component = ComponentName(
                                "com.miui.securitycenter",
                                "com.miui.permcenter.autostart.AutoStartManagementActivity",
                            )
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        })
                        vendorIntents.add(Intent().apply {
                            component = ComponentName(
                                "com.coloros.safecenter",
                                "com.coloros.safecenter.permission.startup.StartupAppListActivity",
                            )
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        })
                        vendorIntents.add(Intent().apply {
                            component = ComponentName(
                                "com.oplus.battery",
                                "com.oplus.powermanager.fuelgaue.PowerUsageModelActivity",
                            )
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        })
                        vendorIntents.add(Intent().apply {
                            component = ComponentName(
                                "com.iqoo.secure",
                                "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity",
                            )
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        })
                        vendorIntents.add(Intent().apply {
                            component = ComponentName(
                                "com.vivo.permissionmanager",
                                "com.vivo.permissionmanager.activity.BgStartUpManagerActivity",
                            )
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        })
                        vendorIntents.add(Intent().apply {
                            component = ComponentName(
                                "com.huawei.systemmanager",
                                "com.huawei.systemmanager.optimize.process.ProtectActivity",
                            )
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        })
                        vendorIntents.add(Intent().apply {
                            component = ComponentName(
                                "com.huawei.systemmanager",
                                "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity",
                            )
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        })
                        vendorIntents.add(Intent().apply {
                            component = ComponentName(
                                "com.samsung.android.lool",
                                "com.samsung.android.sm.ui.battery.BatteryActivity",
                            )
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        })

                        // Vendor screens go first, then the app-details page, then the generic
                        // battery-optimization list as the last fallback.
                        intents.addAll(vendorIntents)

                        intents.add(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                            data = Uri.parse("package:${activity.packageName}")
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        })
                        intents.add(Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS).apply {
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        })

                        for (i in intents) {
                            try {
                                // resolveActivity returning null skips a candidate; an exception
                                // from launching, such as one for an activity other apps may not
                                // start, is swallowed and the next candidate is tried.
                                if (i.resolveActivity(activity.packageManager) != null) {
                                    activity.startActivity(i)
                                    opened = true
                                    break
                                }
                            } catch (_: Exception) {
                            }
                        }

                        result.success(opened)
                    }
                    "getUidRxBytes" -> {
                        // Replies with the bytes received by this app's uid since boot, or
                        // TrafficStats.UNSUPPORTED (-1) where per-uid stats are unavailable.
                        val uid = android.os.Process.myUid()
                        result.success(TrafficStats.getUidRxBytes(uid))
                    }
                    "startForegroundService" -> {
                        try {
                            // API 26+ needs startForegroundService to start a service from
                            // possible background state, and the service must then call
                            // startForeground promptly; the reply is true even if starting failed,
                            // the error only being printed.
                            val intent = Intent(activity, DownloadForegroundService::class.java)
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                activity.startForegroundService(intent)
                            } else {
                                activity.startService(intent)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        result.success(true)
                    }
                    "stopForegroundService" -> {
                        try {
                            // stopService needs no version branch; the reply is true even if it
                            // throws.
                            val intent = Intent(activity, DownloadForegroundService::class.java)
                            activity.stopService(intent)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        result.success(true)
                    }
                    "pauseExoLoading" -> {
                        try {
                            // The class and its static setGlobalPaused(boolean) are looked up
                            // reflectively at call time, so a null receiver is passed; if either
                            // is absent the failure is ignored and the reply is still true.
                            val cls = Class.forName("io.flutter.plugins.videoplayer.AlwaysLoadControl")
                            cls.getMethod("setGlobalPaused", java.lang.Boolean.TYPE).invoke(null, true)
                        } catch (_: Exception) {
                        }
                        result.success(true)
                    }
                    "resumeExoLoading" -> {
                        try {
                            val cls = Class.forName("io.flutter.plugins.videoplayer.AlwaysLoadControl")
                            // Same reflective call as pauseExoLoading, passing false to lift the
                            // global pause.
                            cls.getMethod("setGlobalPaused", java.lang.Boolean.TYPE).invoke(null, false)
                        } catch (_: Exception) {
                        }
                        result.success(true)
                    }
                    "playMessageNotificationSound" -> {
                        var ok = false
                        try {
                            // ok becomes true only when a default notification URI exists and a
                            // ringtone was obtained and played; a missing URI or any exception
                            // replies false.
                            val uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                            if (uri != null) {
                                val ringtone = RingtoneManager.getRingtone(activity.applicationContext, uri)
                                ringtone?.play()
                                ok = ringtone != null
                            }
                        } catch (_: Exception) {
                        }
                        result.success(ok)
                    }
                    else -> result.notImplemented()
                }
            }
            else -> {
                when (call.method) {
                    "setSplashTheme" -> {
                        // The argument may be a bare Boolean or a map with an isDark key; anything
                        // else means false.
                        val isDark =
                            when (val a = call.arguments) {
                                is Boolean -> {
                                    a
                                }
                                is Map<*, *> -> {
                                    (a["isDark"] as? Boolean) ?: false
                                }
                                else -> {
                                    false
                                }
                            }
                        // followSystem is read only from a map, so a bare Boolean argument always
                        // stores followSystem as false.
                        val followSystem =
                            when (val a = call.arguments) {
                                is Map<*, *> -> {
                                    (a["followSystem"] as? Boolean) ?: false
                                }
                                else -> {
                                    false
                                }
                            }
                        // The file name and flutter. key prefix match what Flutter's
                        // shared_preferences plugin uses on Android, so the Dart side can read
                        // these values; apply writes asynchronously, before the theme is applied
                        // to the activity.
                        activity.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
                            .edit()
                            .putBoolean("flutter.splash_is_dark", isDark)
                            .putBoolean("flutter.splash_follow_system", followSystem)
                            .apply()
                        activity.applySplashTheme(isDark, followSystem)
                        result.success(true)
                    }
                    "loadThemePack" -> {
                        try {
                            val args =
                                when (val a = call.arguments) {
                                    is Map<*, *> -> a
                                    else -> null
                                }
                            // A missing or non-map argument yields an empty name, which fails the
                            // pattern below.
                            val name = args?.get("packName")?.toString() ?: ""
                            // Only exactly 32 lowercase hex characters pass, so the asset path can
                            // hold no slashes, dots or other paths; "../x" or an uppercase name
                            // gets INVALID_THEME_PACK.
                            if (!Pattern.compile("^[0-9a-f]{32}$").matcher(name).matches()) {
                                result.error("INVALID_THEME_PACK", "Invalid theme pack name", null)
                                // Returning here keeps the error as the only reply for this call.
                                return
                            }
                            // The whole asset is read into memory with a starting buffer of at
                            // least 8192 bytes or the stream's available() size, whichever is
                            // larger, and sent as a byte array.
                            val bytes = activity.assets.open(name).use { stream ->
                                val buffer = ByteArrayOutputStream(maxOf(8192, stream.available()))
                                stream.copyTo(buffer)
                                buffer.toByteArray()
                            }
                            result.success(bytes)
                        } catch (e: Exception) {
                            // A missing asset or read error replies THEME_PACK_READ_FAILED with
                            // the exception message.
                            result.error("THEME_PACK_READ_FAILED", e.message, null)
                        }
                    }
                    else -> result.notImplemented()
                }
            }
        }
    }
}
