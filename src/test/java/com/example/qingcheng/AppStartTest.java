/*
 * Launches MainActivity under Robolectric and checks that the engine's DartExecutor holds a
 * handler for each listed channel. The list mixes MainActivity's own channel constants with
 * literal names used by plugins, and the PiP and orientation names are the same ones
 * ActionReceiverTest drives.
 */
package com.example.qingcheng;

import static org.junit.Assert.assertNotNull;

import io.flutter.embedding.engine.dart.DartExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Android launches MainActivity; every channel has its handler. Also the app's start command (README). */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    static final String[] CHANNELS = {
        MainActivity.FLOATING_CHANNEL, MainActivity.EXPORT_CHANNEL, MainActivity.VIDEO_CACHE_CHANNEL,
        MainActivity.BACKGROUND_CHANNEL, MainActivity.SPLASH_THEME_CHANNEL,
        "io.flutter.plugins.videoplayer/exo", "io.flutter.plugins.videoplayer/exo_plus", "com.velrilio/interstitial",
        "org.opentraa/pip", "native_device_orientation/orientation",
    };

    @Test
    public void launchRegistersEveryChannel() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DartExecutor dart = activity.getFlutterEngine().getDartExecutor();
        for (String channel : CHANNELS) {
            Object handler = dart.handlerOf(channel);
            // Prints each channel with its handler's class name, or null, before the assertion, so
            // the output still shows the whole mapping up to the channel that failed.
            System.out.println("channel " + channel + " -> " + (handler == null ? null : handler.getClass().getName()));
            assertNotNull(channel, handler);
        }
    }
}
