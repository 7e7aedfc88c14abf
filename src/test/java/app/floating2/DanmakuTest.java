/*
 * Tests the danmaku overlay by sending calls through the floating channel the way Dart does,
 * starting the floating service, and then running vsync frames by moving a paused Choreographer's
 * clock. The FrameSurface shadow gives each frame a fresh Canvas and records it in a static list,
 * so a test can read what a given frame drew. showWindow must run first: it clears that list,
 * grants the overlay permission, starts the service and lays the view out at 320x180 px. The lane
 * counts and speeds the tests assert follow from that size. frames() brings the surface up on its
 * first call, and texts() and textsDrawnSince() read the queue, the active items and the drawn
 * text.
 */
package app.floating2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.TextureView;

import com.example.qingcheng.Answer;
import com.example.qingcheng.FloatingWindowServiceV8;
import com.example.qingcheng.MainActivity;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowView;

/** the danmaku layer of the floating window, fed through the floating channel as Dart feeds it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DanmakuTest.FrameSurface.class)
public class DanmakuTest {
    /** Robolectric's TextureView has no surface to lock; this hands each frame a fresh canvas. */
    @Implements(TextureView.class)
    public static class FrameSurface extends ShadowView {
        /**
         * Static, so it is shared by every TextureView shadow and outlives a test; showWindow
         * clears it so that index 0 is always the current test's first frame.
         */
        static final List<Canvas> frames = new ArrayList<>();

        @Implementation
        protected Canvas lockCanvas() {
            // A new canvas per frame keeps each frame's text history separate, which lets
            // textsDrawnSince count only the frames after a given index.
            Canvas canvas = new Canvas();
            frames.add(canvas);
            return canvas;
        }

        /**
         * Does nothing, so posting a frame needs no real surface; the recorded canvas stays
         * available for inspection.
         */
        @Implementation
        protected void unlockCanvasAndPost(Canvas canvas) {}
    }

    private DartExecutor dart;
    private DanmakuView dv;

    @Before
    public void showWindow() {
        // Without this, frames from an earlier test would shift every index these tests read.
        FrameSurface.frames.clear();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = activity.getFlutterEngine().getDartExecutor();
        // Must come before showFloatingWindow, which answers NO_PERMISSION without it, and call()
        // would then fail on the non-true value.
        ShadowSettings.setCanDrawOverlays(true);
        call("showFloatingWindow", map("windowWidth", 320, "windowHeight", 180));
        // The service is built from the intent the activity queued when it handled
        // showFloatingWindow, so it gets the same extras as on a device; startCommand(0, 1) passes
        // no flags and start id 1.
        Robolectric.buildService(FloatingWindowServiceV8.class, shadowOf(activity).getNextStartedService())
                .create().startCommand(0, 1);
        dv = FloatingWindowServiceV8.Companion.getInstance().danmakuView;
        // Robolectric runs no measure pass here, so the view gets its 320x180 bounds by hand; the
        // lane count and the start x of 326 depend on them.
        dv.layout(0, 0, 320, 180);
        // Paused, the Choreographer runs a frame each time the clock moves; free-running, its
        // self-posting frames never let idleFor return.
        ShadowChoreographer.setPaused(true);
    }

    /**
     * Takes alternating keys and values; an odd count throws ArrayIndexOutOfBoundsException on the
     * missing value.
     */
    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private void call(String method, Object args) {
        Answer answer = new Answer();
        dart.callMethod(MainActivity.FLOATING_CHANNEL, method, args, answer);
        // Any answer but success(true) fails the test, with the method name as the message.
        assertEquals(method, true, answer.value);
    }

    private static void idle(long ms) {
        // Moves the main looper's clock and runs everything that falls due; with the Choreographer
        // paused, each move also runs one frame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs n vsync frames 16 ms apart once the surface is up, as Android starts the loop. */
    private void frames(int n) {
        // The first call stands in for Android making the surface available, which starts the
        // frame loop; later calls skip this step.
        if (!dv.getSurfaceReady()) dv.onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 180);
        for (int i = 0; i < n; i++) idle(16);
    }

    private List<String> texts(Iterable<?> items) {
        List<String> out = new ArrayList<>();
        // Pending entries are DanmakuData and active ones are DanmakuItem; any other type throws
        // ClassCastException.
        for (Object o : items) out.add(o instanceof DanmakuData ? ((DanmakuData) o).getText() : ((DanmakuItem) o).text);
        return out;
    }

    private int textsDrawnSince(int frame) {
        int n = 0;
        // Sums the drawText calls of every frame from index frame to the end; when frame equals
        // the list size, the result is 0.
        for (Canvas c : FrameSurface.frames.subList(frame, FrameSurface.frames.size())) n += shadowOf(c).getTextHistoryCount();
        return n;
    }

    @Test
    public void queuedDanmakuReachesLanesAndScrollsLeft() {
        // The padded text comes back trimmed as "hi". The blank and empty texts, the batch entry
        // "x" that is not a map and the map with no text are all dropped, which leaves three
        // items.
        call("addDanmaku", map("text", "  hi ", "color", 0xFFFF0000));
        call("addDanmaku", map("text", "   ", "color", 1));
        call("addDanmaku", map("text", ""));
        call("addDanmakuBatch", Arrays.asList(map("text", "a", "color", 0xFF0000FF), map("text", "b"), "x", map("color", 2)));
        // The channel handlers post their work, so this runs it before the queue is read.
        idle(0);
        assertEquals(Arrays.asList("hi", "a", "b"), texts(dv.pendingItems));
        // "b" was sent without a color and is queued with -1.
        assertEquals(-1, dv.pendingItems.get(2).getColor());

        // 180 px at the default 20% lane portion leaves room for two lanes.
        frames(1);
        // Two lanes at the default 20% of 180px: the third item goes back to the queue.
        assertEquals(Arrays.asList("hi", "a"), texts(dv.getActiveItems()));
        DanmakuItem hi = dv.getActiveItems().get(0);
        assertEquals(0, hi.lane);
        assertEquals(1, dv.getActiveItems().get(1).lane);
        assertEquals(0xFFFF0000, hi.color);
        assertEquals(Arrays.asList("b"), texts(dv.pendingItems));
        // Starts at 320 + 6, moves 44 px/s ((320 + 120) / baseSpeed 10) for the first frame's 16 ms.
        assertEquals(326f - 0.704f, hi.x, 0.01f);
        ShadowCanvas frame = shadowOf(FrameSurface.frames.get(0));
        // Event 3 is the fill pass of "hi". Its x equals the item's x after the move, so each
        // frame moves an item before drawing it.
        assertEquals(4, frame.getTextHistoryCount()); // stroke then fill per item
        assertEquals("hi", frame.getDrawnTextEvent(3).text);
        assertEquals(hi.x, frame.getDrawnTextEvent(3).x, 0f);

        // With 62 more frames, 63 frames have run, so x = 326 − 63 × 0.704 ≈ 281.65.
        frames(62);
        assertEquals(326f - 63 * 0.704f, hi.x, 0.01f);
        // "b" found no lane within its three retries and was dropped.
        assertEquals(Arrays.asList("hi", "a"), texts(dv.getActiveItems()));
        assertTrue(dv.pendingItems.isEmpty());

        // An open panel masks its centred rect (82% x 74% of the window, clamped to 210..360 x
        // 180..400 dp); closing it clears the mask.
        call("updateFloatingState", map("panelOpen", true));
        // Width is 82% of 320 = 262.4, which lies inside 210..360 and is centred, giving (320 −
        // 262.4) / 2 = 28.8 on the left and 291.2 on the right. Height is 74% of 180 = 133.2,
        // which the 180 minimum raises to 180 at this density.
        RectF mask = dv.getMaskRects().get(0);
        assertEquals(28.8f, mask.left, 0.01f);
        assertEquals(291.2f, mask.right, 0.01f);
        assertEquals(180f, mask.height(), 0.01f);
        call("updateFloatingState", map("panelOpen", false));
        assertTrue(dv.getMaskRects().isEmpty());
    }

    @Test
    public void queueKeepsTheNewest1600() {
        // Sends 1605 items one by one; the queue keeps 1600, so the five oldest (d0 to d4) are
        // dropped and d5 becomes the head.
        for (int i = 0; i < 1605; i++) call("addDanmaku", map("text", "d" + i));
        idle(0);
        assertEquals(1600, dv.pendingItems.size());
        assertEquals("d5", dv.pendingItems.first().getText());
        assertEquals("d1604", dv.pendingItems.last().getText());
    }

    @Test
    public void pauseResumeHideAndClear() {
        call("addDanmaku", map("text", "one"));
        frames(1);
        DanmakuItem item = dv.getActiveItems().get(0);
        float x = item.x;
        // While paused, no frame is drawn and the item's x stays where it was.
        call("pauseDanmaku", null);
        int drawn = FrameSurface.frames.size();
        frames(10);
        assertEquals(x, item.x, 0f);
        assertEquals(drawn, FrameSurface.frames.size());

        call("resumeDanmaku", null);
        frames(10);
        // Resuming moves the item on from where it stopped, 0.704 px per frame, with no jump for
        // the time spent paused.
        assertEquals(x - 10 * 0.704f, item.x, 0.01f);

        // Hiding the layer empties the active items. Items sent while hidden stay queued and no
        // frames are drawn until it is visible again.
        call("setDanmakuVisible", false);
        idle(0);
        assertTrue(dv.getActiveItems().isEmpty());
        call("addDanmaku", map("text", "two"));
        drawn = FrameSurface.frames.size();
        frames(5);
        assertEquals(drawn, FrameSurface.frames.size());
        assertEquals(Arrays.asList("two"), texts(dv.pendingItems));
        call("setDanmakuVisible", true);
        frames(1);
        assertEquals(Arrays.asList("two"), texts(dv.getActiveItems()));

        call("addDanmaku", map("text", "three"));
        // Clearing empties both the queue and the lanes, including the item just added. Frames
        // still run afterwards but draw no text.
        call("clearDanmaku", null);
        idle(0);
        assertTrue(dv.getActiveItems().isEmpty());
        assertTrue(dv.pendingItems.isEmpty());
        drawn = FrameSurface.frames.size();
        frames(2);
        assertEquals(drawn + 2, FrameSurface.frames.size());
        assertEquals(0, textsDrawnSince(drawn));
    }

    @Test
    public void optionsChangeTheLayout() {
        // The options are 20 px text, lanes over the full height, speed factor 2, half alpha and
        // no stroke.
        call("updateDanmakuOption", map("textSize", 20, "lanePortion", 1.0, "speed", 2, "alpha", 0.5, "strokeWidth", 0));
        List<Object> batch = new ArrayList<>();
        for (int i = 0; i < 10; i++) batch.add(map("text", "t" + i));
        call("addDanmakuBatch", batch);
        idle(0);
        // Called directly rather than through a frame, so no canvas is recorded and x has not
        // moved yet.
        dv.layoutItems(10);
        // 180px / (20 * 1.2) gives 7 lanes; the eighth item finds none clear.
        assertEquals(7, dv.getActiveItems().size());
        DanmakuItem lane6 = dv.getActiveItems().get(6);
        assertEquals(6, lane6.lane);
        // Lane 6 sits at 7 × 24 − 4 × 0.28 = 166.88 px.
        assertEquals(7 * 24f - 4 * 0.28f, lane6.y, 0.01f);
        // Twice the 44 px/s of speed 1.
        assertEquals(88f, lane6.speed, 0.01f);

        // With stacking allowed, the three items that found no clear lane are also placed, so all
        // ten are active and the queue is empty.
        call("updateDanmakuOption", map("allowStacking", true));
        idle(0);
        dv.layoutItems(10);
        assertEquals(10, dv.getActiveItems().size());
        assertTrue(dv.pendingItems.isEmpty());

        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888));
        float x = lane6.x;
        // A 0.1 s step at 88 px/s moves each item 8.8 px.
        dv.drawItems(canvas, 0.1f);
        assertEquals(x - 8.8f, lane6.x, 0.01f);
        // No stroke pass at width 0; text at half alpha and 20px.
        assertEquals(10, shadowOf(canvas).getTextHistoryCount());
        ShadowCanvas.TextHistoryEvent e = shadowOf(canvas).getDrawnTextEvent(0);
        // Half alpha of 255 is 127.5, which the paint stores as 127.
        assertEquals(127, e.paint.getAlpha());
        assertEquals(20f, e.paint.getTextSize(), 0f);

        // A layer lower than one 24px line still gets its one lane.
        dv.layout(0, 0, 320, 20);
        // 20 / 24 rounds down to 0, but the count never drops below one lane.
        assertEquals(1, dv.computeLanes());
    }
}
