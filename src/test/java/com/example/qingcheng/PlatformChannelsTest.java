/*
 * Starts the app's main activity under Robolectric and sends method calls to its engine's Dart
 * executor the way Dart code would, so each call reaches the activity's channel handlers. Each
 * test checks two things: the reply collected in an Answer (value, error code or not-implemented),
 * and what the shadows observed afterwards, such as wake locks, started activities and services,
 * notifications, cache contents and saved preferences. Every test gets a fresh activity from
 * launch, so no test depends on state another one left behind.
 */
package com.example.qingcheng;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.media3.datasource.cache.CacheSpan;
import androidx.media3.datasource.cache.SimpleCache;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugins.videoplayer.VideoDiskCache;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;

/** the background, video cache and splash/theme channels, called as Dart calls them. */
@RunWith(RobolectricTestRunner.class)
public class PlatformChannelsTest {
    /**
     * Set up again before every test, so each test starts with a new activity and its own engine.
     */
    private MainActivity activity;
    private DartExecutor dart;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Every call below goes through this executor rather than touching the activity's handlers
        // directly.
        dart = activity.getFlutterEngine().getDartExecutor();
    }

    /**
     * Sends one call and fails at once if the handler never replied, so later checks on value or
     * errorCode never read an empty Answer.
     */
    private Answer call(String channel, String method, Object args) {
        Answer answer = new Answer();
        dart.callMethod(channel, method, args, answer);
        assertTrue(method + " answered", answer.answered);
        return answer;
    }

    private Answer background(String method) {
        return call(MainActivity.BACKGROUND_CHANNEL, method, null);
    }

    @Test
    public void cpuWakeLockIsHeldOnceAndReleased() {
        // Releasing before any acquire still answers true rather than failing.
        assertEquals(true, background("releaseCpuWakeLock").value);
        background("acquireCpuWakeLock");
        // A second acquire does not stack: the single release below is enough to free the lock.
        background("acquireCpuWakeLock");
        // The shadow hands back the newest wake lock the platform created, which is the one the
        // channel's acquire calls took.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        background("releaseCpuWakeLock");
        assertFalse(lock.isHeld());
    }

    @Test
    public void batteryOptimizationIsAskedAndItsScreensOpen() {
        assertEquals(false, background("isIgnoringBatteryOptimizations").value);
        // When optimizations are not yet ignored, the request answers false and opens the system
        // request screen, whose action is checked next.
        assertEquals(false, background("requestIgnoreBatteryOptimizations").value);
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, shadowOf(activity).getNextStartedActivity().getAction());

        // The first vendor screen that resolves wins.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(
                new ComponentName("com.samsung.android.lool", "com.samsung.android.sm.ui.battery.BatteryActivity"));
        assertEquals(true, background("openVendorBatterySettings").value);
        assertEquals("com.miui.powerkeeper", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Once the shadow reports the package as ignored, both the query and the request answer
        // true.
        shadowOf((PowerManager) activity.getSystemService(Context.POWER_SERVICE))
                .setIgnoringBatteryOptimizations(activity.getPackageName(), true);
        assertEquals(true, background("isIgnoringBatteryOptimizations").value);
        assertEquals(true, background("requestIgnoreBatteryOptimizations").value);
    }

    @Test
    public void downloadServiceRunsInTheForegroundUntilStopped() {
        // Only starts the service through an intent; the service has not run yet, so the test
        // builds and starts it itself from the captured intent.
        assertEquals(true, background("startForegroundService").value);
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(DownloadForegroundService.class.getName(), started.getComponent().getClassName());

        // Passing the captured intent means the service runs with exactly what the channel sent;
        // startCommand uses flags 0 and start id 1.
        ServiceController<DownloadForegroundService> controller =
                Robolectric.buildService(DownloadForegroundService.class, started).create().startCommand(0, 1);
        DownloadForegroundService service = controller.get();
        NotificationManager nm = activity.getSystemService(NotificationManager.class);
        // Starting the service must have created this notification channel, since the foreground
        // notification is posted on it.
        assertNotNull(nm.getNotificationChannel("playback_channel"));
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // The foreground notification is ongoing, so the user cannot swipe it away while the
        // service runs.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertTrue(service.getWakeLock().isHeld());

        assertEquals(true, background("stopForegroundService").value);
        // Stopping goes through a stop request for the same component that was started.
        assertEquals(started.getComponent(), shadowOf(activity).getNextStoppedService().getComponent());
        // The lock is read before destroy, so the check after it looks at the same lock the
        // running service held.
        PowerManager.WakeLock lock = service.getWakeLock();
        controller.destroy();
        assertFalse(lock.isHeld());
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void otherBackgroundCallsAnswer() {
        // Only the reply types are checked here; the actual byte count and sound result depend on
        // the environment.
        assertTrue(background("getUidRxBytes").value instanceof Long);
        assertTrue(background("playMessageNotificationSound").value instanceof Boolean);
        assertTrue(background("noSuchMethod").notImplemented);
    }

    @Test
    public void clearExoCacheEmptiesTheDiskCache() throws Exception {
        SimpleCache cache = VideoDiskCache.getInstance(activity);
        // SimpleCache needs a locked span before it hands out a file, and needs the commit before
        // the lock is released; this order puts 4 bytes under "key" at offset 0.
        CacheSpan span = cache.startReadWrite("key", 0, 4);
        File file = cache.startFile("key", 0, 4);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[] {1, 2, 3, 4});
        }
        cache.commitFile(file, 4);
        cache.releaseHoleSpan(span);
        assertEquals(4, cache.getCachedBytes("key", 0, 4));

        // The same cache instance is checked before and after the call, so the drop from 4 to 0
        // bytes shows that the handler cleared this shared cache.
        assertEquals(true, call(MainActivity.VIDEO_CACHE_CHANNEL, "clearExoCache", null).value);
        assertEquals(0, cache.getCachedBytes("key", 0, 4));
        assertTrue(call(MainActivity.VIDEO_CACHE_CHANNEL, "other", null).notImplemented);
    }

    @Test
    public void splashThemeIsSavedAndThemePacksLoad() throws Exception {
        Map<String, Object> args = new HashMap<>();
        args.put("isDark", false);
        args.put("followSystem", true);
        assertEquals(true, call(MainActivity.SPLASH_THEME_CHANNEL, "setSplashTheme", args).value);
        // Each default passed to getBoolean is the opposite of the expected value, so a missing
        // key makes the assertion fail. The "flutter." prefix and the file name are where the
        // setting has to be written for Dart-side preferences to see it.
        assertFalse(activity.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).getBoolean("flutter.splash_is_dark", true));
        assertTrue(activity.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).getBoolean("flutter.splash_follow_system", false));

        String pack = "c21f969b5f03d33d43e04f8f136e7682";
        Map<String, Object> name = new HashMap<>();
        name.put("packName", pack);
        byte[] expected;
        // The expected bytes come straight from the asset of the same name, so the reply must be
        // the whole file, unchanged.
        try (java.io.InputStream in = activity.getAssets().open(pack)) {
            expected = in.readAllBytes();
        }
        assertArrayEquals(expected, (byte[]) call(MainActivity.SPLASH_THEME_CHANNEL, "loadThemePack", name).value);

        // A name with a parent-directory prefix is refused with INVALID_THEME_PACK rather than
        // being opened.
        name.put("packName", "../" + pack);
        assertEquals("INVALID_THEME_PACK", call(MainActivity.SPLASH_THEME_CHANNEL, "loadThemePack", name).errorCode);
        name.put("packName", "00000000000000000000000000000000");
        // A well-formed name whose asset cannot be read answers THEME_PACK_READ_FAILED and carries
        // no bytes.
        Answer missing = call(MainActivity.SPLASH_THEME_CHANNEL, "loadThemePack", name);
        assertEquals("THEME_PACK_READ_FAILED", missing.errorCode);
        assertNull(missing.value);
    }
}
