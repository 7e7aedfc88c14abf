/*
 * Starts MainActivity and then sends broadcasts limited to the app's own package, as Android
 * delivers them. Each test reads the method calls the DartExecutor recorded on one channel. On the
 * PiP side, the playback state set through setPlaybackState decides whether PLAY_PAUSE reaches
 * Dart as pause or play, and its seekSeconds is passed along with rewind and forward. On the
 * orientation side, events are sent only while Dart listens, and only when the orientation has
 * changed.
 */
package app.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.example.qingcheng.Answer;
import com.example.qingcheng.MainActivity;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** the PiP and orientation ActionReceiver kinds, registered by the app's start, with broadcasts as Android sends them. */
@RunWith(RobolectricTestRunner.class)
public class ActionReceiverTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private static final String PIP = "org.opentraa.pip.action.";
    private static final String PIP_CHANNEL = "org.opentraa/pip";
    private static final String ORIENTATION = "native_device_orientation/orientation";
    private DartExecutor dart;

    @Before
    public void launch() {
        dart = Robolectric.buildActivity(MainActivity.class).setup().get().getFlutterEngine().getDartExecutor();
    }

    private void send(String action) {
        // setPackage restricts delivery to this app's receivers; idling the main looper runs them
        // before send returns.
        context.sendBroadcast(new Intent(action).setPackage(context.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void setPlaybackState(boolean isPlaying) {
        Answer answer = new Answer();
        // seekSeconds 10 is the value that rewind and forward later carry to Dart.
        dart.callMethod(PIP_CHANNEL, "setPlaybackState", Map.of("isPlaying", isPlaying, "seekSeconds", 10), answer);
        assertTrue(answer.answered);
    }

    private List<Object> calls(String channel) {
        List<Object> got = new ArrayList<>();
        for (DartExecutor.Message m : dart.sent) {
            // Each entry is a [method, arguments] pair, kept in the order the messages were sent.
            if (m.channel.equals(channel)) got.add(Arrays.asList(m.method, m.arguments));
        }
        return got;
    }

    @Test
    public void pipButtonsReachDartAsPipAction() {
        setPlaybackState(true);
        send(PIP + "REWIND");
        send(PIP + "FORWARD");
        send(PIP + "PLAY_PAUSE");
        setPlaybackState(false);
        send(PIP + "PLAY_PAUSE");
        send(PIP + "OTHER");

        // REWIND and FORWARD carry seekSeconds. PLAY_PAUSE toggles against the last playback
        // state, so playing gives pause and stopped gives play. OTHER sends nothing.
        assertEquals(Arrays.asList(
                Arrays.asList("pipAction", Map.of("action", "rewind", "seekSeconds", 10)),
                Arrays.asList("pipAction", Map.of("action", "forward", "seekSeconds", 10)),
                Arrays.asList("pipAction", Map.of("action", "pause")),
                Arrays.asList("pipAction", Map.of("action", "play"))), calls(PIP_CHANNEL));
    }

    @Test
    public void orientationReachesDartOnlyOnChangeWhileListening() {
        // Nothing is sent before listen. The first broadcast while listening reports PortraitUp
        // and the repeat reports nothing. The switch to landscape reports LandscapeLeft, its
        // repeat reports nothing, and after cancel the change back to portrait goes unreported.
        send(Intent.ACTION_CONFIGURATION_CHANGED);
        dart.listen(ORIENTATION, null);
        send(Intent.ACTION_CONFIGURATION_CHANGED);
        send(Intent.ACTION_CONFIGURATION_CHANGED);
        RuntimeEnvironment.setQualifiers("+land");
        send(Intent.ACTION_CONFIGURATION_CHANGED);
        send(Intent.ACTION_CONFIGURATION_CHANGED);
        dart.cancel(ORIENTATION, null);
        RuntimeEnvironment.setQualifiers("+port");
        send(Intent.ACTION_CONFIGURATION_CHANGED);

        assertEquals(Arrays.asList(Arrays.asList("success", "PortraitUp"), Arrays.asList("success", "LandscapeLeft")),
                calls(ORIENTATION));
    }
}
