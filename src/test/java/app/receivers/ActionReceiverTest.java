package app.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;


import com.example.qingcheng.FloatingWindowServiceV8;
import com.github.rmtmckenzie.native_device_orientation.NativeOrientation;
import com.github.rmtmckenzie.native_device_orientation.e;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J12: each ActionReceiver kind, with intents delivered as Android delivers broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class ActionReceiverTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private static final String PIP = "org.opentraa.pip.action.";

    private void register(ActionReceiver receiver, String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) filter.addAction(action);
        context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    private void send(String action) {
        context.sendBroadcast(new Intent(action).setPackage(context.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<Object> calls(DartExecutor dart, String channel) {
        List<Object> got = new ArrayList<>();
        for (DartExecutor.Message m : dart.sent) {
            if (m.channel.equals(channel)) got.add(Arrays.asList(m.method, m.arguments));
        }
        return got;
    }

    @Test
    public void pipButtonsReachDartAsPipAction() {
        DartExecutor dart = new DartExecutor();
        org.opentraa.pip.PipPlugin plugin = new org.opentraa.pip.PipPlugin();
        plugin.channel = new MethodChannel(dart, "pip");
        plugin.seekSeconds = 10;
        plugin.isPlaying = true;
        register(new ActionReceiver(plugin, 0), PIP + "REWIND", PIP + "FORWARD", PIP + "PLAY_PAUSE", PIP + "OTHER");

        send(PIP + "REWIND");
        send(PIP + "FORWARD");
        send(PIP + "PLAY_PAUSE");
        plugin.isPlaying = false;
        send(PIP + "PLAY_PAUSE");
        send(PIP + "OTHER");
        plugin.channel = null;
        send(PIP + "REWIND");

        assertEquals(Arrays.asList(
                Arrays.asList("pipAction", Map.of("action", "rewind", "seekSeconds", 10)),
                Arrays.asList("pipAction", Map.of("action", "forward", "seekSeconds", 10)),
                Arrays.asList("pipAction", Map.of("action", "pause")),
                Arrays.asList("pipAction", Map.of("action", "play"))), calls(dart, "pip"));
    }

    @Test
    public void screenOffReachesTheFloatingService() {
        FlutterEngine engine = new FlutterEngine(context);
        FloatingWindowServiceV8.flutterEngine = engine;
        try {
            Robolectric.buildService(FloatingWindowServiceV8.class).create();
            send(Intent.ACTION_SCREEN_ON);
            send(Intent.ACTION_SCREEN_OFF);
        } finally {
            FloatingWindowServiceV8.flutterEngine = null;
        }
        List<Object> got = calls(engine.getDartExecutor(), "com.app/floating_window_callback");
        got.removeIf(c -> !((List<?>) c).get(0).equals("onFloatingScreenOff"));
        assertEquals(Arrays.asList(Arrays.asList("onFloatingScreenOff", Map.of("reason", "screen_off"))), got);
    }

    @Test
    public void orientationListenerIsToldOnlyOnChange() {
        List<NativeOrientation> told = new ArrayList<>();
        register(new ActionReceiver(new e(context, told::add), 2), Intent.ACTION_CONFIGURATION_CHANGED);

        send(Intent.ACTION_CONFIGURATION_CHANGED);
        send(Intent.ACTION_CONFIGURATION_CHANGED);
        RuntimeEnvironment.setQualifiers("+land");
        send(Intent.ACTION_CONFIGURATION_CHANGED);
        send(Intent.ACTION_CONFIGURATION_CHANGED);

        assertEquals(Arrays.asList(NativeOrientation.PortraitUp, NativeOrientation.LandscapeLeft), told);
    }
}
