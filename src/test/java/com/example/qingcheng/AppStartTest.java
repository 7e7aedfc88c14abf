package com.example.qingcheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J1: Android launches MainActivity; every channel has its handler. Also the app's start command (README). */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    static final String[] CHANNELS = {
        MainActivity.FLOATING_CHANNEL, MainActivity.EXPORT_CHANNEL, MainActivity.VIDEO_CACHE_CHANNEL,
        MainActivity.BACKGROUND_CHANNEL, MainActivity.SPLASH_THEME_CHANNEL,
        "io.flutter.plugins.videoplayer/exo", "io.flutter.plugins.videoplayer/exo_plus", "com.velrilio/interstitial",
    };

    @Test
    public void launchRegistersEveryChannelAndAnswersSplashTheme() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DartExecutor dart = activity.getFlutterEngine().getDartExecutor();
        for (String channel : CHANNELS) {
            Object handler = dart.handlerOf(channel);
            System.out.println("channel " + channel + " -> " + (handler == null ? null : handler.getClass().getName()));
            assertNotNull(channel, handler);
        }

        Answer answer = new Answer();
        dart.callMethod(MainActivity.SPLASH_THEME_CHANNEL, "setSplashTheme", true, answer);
        assertEquals(true, answer.value);
        assertTrue(activity.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
                .getBoolean("flutter.splash_is_dark", false));
    }
}
