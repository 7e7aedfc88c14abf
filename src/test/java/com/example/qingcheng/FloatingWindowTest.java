/*
 * Drives the floating window the way Dart does, through the floating channel, and by touch events
 * dispatched to the window. The xhdpi qualifiers give density 2 and an 800x1600 px screen, so dp
 * sizes double in the asserted pixel bounds. start() sends showFloatingWindow, builds the service
 * from the intent the activity queued and runs pending work; the service then holds the engine,
 * the overlay views and the bounds. The service's static fields are reset both before and after
 * each test. Callback messages are read from what the DartExecutor recorded, and the clock is
 * moved by idling the main looper, which also runs frames.
 */
package com.example.qingcheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Outline;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import app.floating2.DanmakuView;
import app.floating2.FloatingRect;
import app.floating2.RoundOutlineProvider;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.android.FlutterView;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** the floating window, driven through com.app/floating_window as Dart calls it and by touches on the window. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp-xhdpi") // density 2, screen 800x1600 px
public class FloatingWindowTest {
    static final String CALLBACK = "com.app/floating_window_callback";
    private ActivityController<MainActivity> ac;
    private MainActivity activity;
    private FlutterEngine engine;
    private DartExecutor dart;
    private FlutterView main;
    private ServiceController<FloatingWindowServiceV8> sc;
    private FloatingWindowServiceV8 s;

    /** The service's statics outlive a test: none leaks into the next one, here or in another class. */
    @Before
    @After
    public void resetStatics() {
        // Each of these would otherwise carry state such as running or the ready notice into the
        // next test and change how showFloatingWindow answers.
        FloatingWindowServiceV8.running = false;
        FloatingWindowServiceV8.Companion.setReadyNotified(false);
        FloatingWindowServiceV8.overlayEnabled = false;
        FloatingWindowServiceV8.flutterEngine = null;
        FloatingWindowServiceV8.Companion.setInstance(null);
    }

    @Before
    public void launch() {
        // Tests that turn the permission off set it back themselves.
        ShadowSettings.setCanDrawOverlays(true);
        ac = Robolectric.buildActivity(MainActivity.class).setup();
        activity = ac.get();
        engine = activity.getFlutterEngine();
        dart = engine.getDartExecutor();
        // The main FlutterView is found by its id; showFloatingWindowErrorAnswers clears that id
        // so that detaching the engine fails.
        main = activity.findViewById(FlutterActivity.FLUTTER_VIEW_ID);
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private Answer call(String method, Object args) {
        Answer answer = new Answer();
        dart.callMethod(MainActivity.FLOATING_CHANNEL, method, args, answer);
        // Only checks that some answer came back; callers read its value or error code.
        assertTrue(method + " answered", answer.answered);
        return answer;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private List<Object> sent(String channel, String method) {
        List<Object> out = new ArrayList<>();
        for (DartExecutor.Message m : dart.sent) if (m.channel.equals(channel) && m.method.equals(method)) out.add(m.arguments);
        return out;
    }

    /** showFloatingWindow as Dart calls it, then the service as Android starts it. */
    private void start(Object args) {
        assertEquals(true, call("showFloatingWindow", args).value);
        sc = Robolectric.buildService(FloatingWindowServiceV8.class, shadowOf(activity).getNextStartedService()).create().startCommand(0, 1);
        s = sc.get();
        // Runs the work posted during create and startCommand, such as adding the window.
        idle(0);
    }

    private List<View> windows() {
        // The views the service has added to its WindowManager.
        return ((ShadowWindowManagerImpl) Shadow.extract(s.getSystemService(WindowManager.class))).getViews();
    }

    private void assertBounds(int x, int y, int w, int h) {
        assertEquals(new FloatingRect(x, y, w, h), s.currentBounds());
    }

    @Test
    public void permissionCallsAnswerAndOpenTheirScreens() {
        ShadowSettings.setCanDrawOverlays(false);
        // Without permission, the request and the permission-manager call both answer true and
        // open the overlay-permission screen for this package.
        assertEquals(false, call("hasOverlayPermission", null).value);
        for (String method : new String[] {"requestOverlayPermission", "openPermissionManagerSettings"}) {
            assertEquals(true, call(method, null).value);
            Intent asked = shadowOf(activity).getNextStartedActivity();
            assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.getAction());
            assertEquals("package:" + activity.getPackageName(), asked.getDataString());
        }
        assertEquals(true, call("openAppDetailsSettings", null).value);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:" + activity.getPackageName(), details.getDataString());
        ShadowSettings.setCanDrawOverlays(true);
        // Once the permission is granted, requesting it and opening the manager answer true
        // without starting any screen.
        assertEquals(true, call("hasOverlayPermission", null).value);
        assertEquals(true, call("requestOverlayPermission", null).value);
        assertEquals(true, call("openPermissionManagerSettings", null).value);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // No settings screen resolves: the requests fail and say so.
        ShadowSettings.setCanDrawOverlays(false);
        // Makes startActivity fail for intents that nothing resolves, so both calls answer false.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertEquals(false, call("openPermissionManagerSettings", null).value);
        assertEquals(false, call("openAppDetailsSettings", null).value);
    }

    @Test
    public void showFloatingWindowBuildsTheOverlayAndTellsDartOnFirstDraw() {
        // 200x120 dp at density 2 gives a 400x240 px window, placed at 200,160.
        start(map("windowWidth", 200, "windowHeight", 120));
        assertNull(main.getAttachedFlutterEngine());
        // The engine has moved from the main view to the floating one, and the start is complete.
        assertTrue(activity.isFloatingStarted() && activity.isEngineDetached() && !activity.isStartingFloating());
        assertBounds(200, 160, 400, 240);
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, s.getLayoutParams().type);
        assertTrue(windows().contains(s.floatingView));
        assertSame(s.flutterView, s.floatingView.getChildAt(0));
        assertTrue(s.floatingView.getChildAt(1) instanceof DanmakuView);
        assertSame(engine, s.flutterView.getAttachedFlutterEngine());
        assertTrue(s.floatingView.getOutlineProvider() instanceof RoundOutlineProvider);
        assertEquals(782001, shadowOf(s).getLastForegroundNotificationId());
        assertTrue(s.getScreenWakeLock().isHeld());
        assertTrue(FloatingWindowServiceV8.overlayEnabled);
        assertEquals("resumed", engine.getLifecycleChannel().state);
        assertEquals(true, call("isFloatingWindowRunning", null).value);

        assertTrue(sent(CALLBACK, "onFloatingWindowReady").isEmpty());
        // Two draws send only one ready message. Its sizes are in pixels, as doubles, together
        // with the 800x1600 screen.
        s.flutterView.getViewTreeObserver().dispatchOnDraw();
        s.flutterView.getViewTreeObserver().dispatchOnDraw();
        idle(0);
        assertEquals(List.of(map("width", 400.0, "height", 240.0, "x", 200.0, "y", 160.0, "screenWidth", 800.0, "screenHeight", 1600.0)),
                sent(CALLBACK, "onFloatingWindowReady"));

        // A ready window is reused: no second service start.
        assertEquals(true, call("showFloatingWindow", map("windowWidth", 100, "windowHeight", 100)).value);
        assertNull(shadowOf(activity).getNextStartedService());
        assertBounds(200, 160, 400, 240);
    }

    @Test
    public void showFloatingWindowErrorAnswers() {
        // BUSY while a start is in progress, and NO_PERMISSION without the overlay permission.
        activity.setStartingFloating(true);
        assertEquals("BUSY", call("showFloatingWindow", null).errorCode);
        activity.setStartingFloating(false);
        ShadowSettings.setCanDrawOverlays(false);
        assertEquals("NO_PERMISSION", call("showFloatingWindow", null).errorCode);
        ShadowSettings.setCanDrawOverlays(true);
        // With the main view's id cleared, detaching fails; the starting flag is reset and no
        // engine or service is left behind.
        main.setId(View.NO_ID);
        assertEquals("ENGINE_DETACH_FAILED", call("showFloatingWindow", null).errorCode);
        assertFalse(activity.isStartingFloating());
        assertNull(FloatingWindowServiceV8.flutterEngine);
        assertNull(shadowOf(activity).getNextStartedService());
        FloatingWindowServiceV8.running = true;
        FloatingWindowServiceV8.Companion.setReadyNotified(true);
        // Even with running and readyNotified set, a failed detach still errors and leaves
        // floatingStarted false.
        assertEquals("ENGINE_DETACH_FAILED", call("showFloatingWindow", null).errorCode);
        assertFalse(activity.isFloatingStarted());
    }

    @Test
    public void closeReturnsTheEngineAndDestroySavesBoundsForTheNextStart() {
        start(map("windowWidth", 200, "windowHeight", 120));
        View window = s.floatingView;
        PowerManager.WakeLock lock = s.getScreenWakeLock();
        // Closing stops the service, and once posted work runs the engine is back on the main
        // view; Dart is not told onAppResumedFromFloating for a close.
        assertEquals(true, call("closeFloatingWindow", null).value);
        assertEquals(FloatingWindowServiceV8.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
        idle(0);
        assertSame(engine, main.getAttachedFlutterEngine());
        assertFalse(activity.isEngineDetached() || activity.isFloatingStarted());
        assertNull(FloatingWindowServiceV8.flutterEngine);
        assertTrue(sent(MainActivity.FLOATING_CHANNEL, "onAppResumedFromFloating").isEmpty());

        // Destroying releases the wake lock, leaves the foreground state, removes the window and
        // saves its bounds under the window_* keys.
        sc.destroy();
        assertFalse(lock.isHeld());
        assertTrue(shadowOf(s).isForegroundStopped());
        assertFalse(windows().contains(window));
        assertEquals(false, call("isFloatingWindowRunning", null).value);
        SharedPreferences prefs = s.getSharedPreferences("floating_window_v8_store", 0);
        assertEquals(List.of(200, 160, 400, 240), List.of(prefs.getInt("window_x", 0), prefs.getInt("window_y", 0),
                prefs.getInt("window_width", 0), prefs.getInt("window_height", 0)));

        // Without a size the saved bounds come back, clamped to the screen.
        prefs.edit().putInt("window_x", 700).apply();
        start(null);
        assertBounds(400, 160, 400, 240);
    }

    @Test
    public void restoreAndComingBackToTheAppGiveTheEngineBackAndTellDart() {
        start(null);
        // Restoring brings MainActivity to the front with REORDER_TO_FRONT, stops the service,
        // reattaches the engine and tells Dart once.
        assertEquals(true, call("restoreAppFromFloatingWindow", null).value);
        Intent front = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), front.getComponent().getClassName());
        assertTrue((front.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        assertTrue(shadowOf(activity).getNextStoppedService() != null);
        idle(0);
        assertSame(engine, main.getAttachedFlutterEngine());
        assertEquals(1, sent(MainActivity.FLOATING_CHANNEL, "onAppResumedFromFloating").size());
        sc.destroy();

        // The user leaves with the window up, then returns to the app.
        start(null);
        // Leaving the app and returning to it through the activity lifecycle also stops the
        // service, reattaches the engine, clears the resume flags and sends a second
        // onAppResumedFromFloating.
        ac.pause().stop().restart().start().resume();
        idle(0);
        assertTrue(shadowOf(activity).getNextStoppedService() != null);
        assertSame(engine, main.getAttachedFlutterEngine());
        assertFalse(activity.isFloatingStarted() || activity.resumePending || activity.resuming);
        assertEquals(2, sent(MainActivity.FLOATING_CHANNEL, "onAppResumedFromFloating").size());
    }

    @Test
    public void screenOffIsToldToDart() {
        start(null);
        // The screen-off broadcast reaches Dart with the reason "screen_off".
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(0);
        assertEquals(List.of(map("reason", "screen_off")), sent(CALLBACK, "onFloatingScreenOff"));
    }

    @Test
    public void geometryCallsMoveResizeRoundAndRefreshTheWindow() {
        start(map("windowWidth", 200, "windowHeight", 120));
        call("updateFloatingWindowRect", map("x", 10, "y", 20, "width", 500, "height", 300));
        // Bounds changes are applied on a frame, so the clock is moved far enough for one to run.
        idle(20);
        assertBounds(10, 20, 500, 300);
        assertEquals(500, s.floatingView.getLayoutParams().width);
        // The new x is saved to the store at once, not only on destroy.
        assertEquals(10, s.getSharedPreferences("floating_window_v8_store", 0).getInt("window_x", 0));
        // A relative move: 10 + 30 = 40 and 20 − 5 = 15.
        call("moveFloatingWindowBy", map("dxPx", 30, "dyPx", -5));
        idle(20);
        assertBounds(40, 15, 500, 300);
        call("updateFloatingWindowSize", map("width", 600, "height", 340));
        idle(20);
        assertBounds(40, 15, 600, 340);
        // Only size changes are reported; the move sent nothing.
        assertEquals(List.of(map("width", 500.0, "height", 300.0), map("width", 600.0, "height", 340.0)),
                sent(CALLBACK, "onWindowSizeChanged"));
        // Clamped: at least 120x68 dp, inside the screen.
        call("updateFloatingWindowRect", map("x", 900, "y", -50, "width", 100, "height", 5000));
        idle(20);
        assertBounds(560, 0, 240, 1600);
        // −2000 would leave the screen, so x stops at 0.
        call("moveFloatingWindowBy", map("dxPx", -2000, "dyPx", 0));
        idle(20);
        assertBounds(0, 0, 240, 1600);

        Outline outline = new Outline();
        s.floatingView.getOutlineProvider().getOutline(s.floatingView, outline);
        // 12 px by default; 10 dp at density 2 gives 20 px.
        assertEquals(12f, outline.getRadius(), 0f);
        call("updateFloatingWindowCornerRadius", map("cornerRadiusDp", 10));
        idle(0);
        s.floatingView.getOutlineProvider().getOutline(s.floatingView, outline);
        assertEquals(20f, outline.getRadius(), 0f);

        // Cleared first, so that the check below sees only the invalidation made by the refresh.
        shadowOf(s.flutterView).clearWasInvalidated();
        call("refreshFloatingWindowFrame", null);
        idle(0);
        assertTrue(shadowOf(s.flutterView).wasInvalidated());
    }

    @Test
    public void boundsChangesAreThrottledToOnePerFrame() {
        start(map("windowWidth", 200, "windowHeight", 120));
        // With frames 1 ms apart, idle(0) runs no frame.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(1)); // frames (which move the clock) come 1 ms apart
        call("moveFloatingWindowBy", map("dxPx", 10, "dyPx", 0));
        // The first change after a quiet period is applied at once.
        idle(0);
        assertBounds(210, 160, 400, 240);
        call("moveFloatingWindowBy", map("dxPx", 10, "dyPx", 0));
        call("updateFloatingWindowSize", map("width", 500, "height", 300));
        // These three changes come within the same frame interval and are held; after the interval
        // they are applied together as x 200 + 10 + 10 + 5 = 225 and size 500x300, with a single
        // size message.
        call("moveFloatingWindowBy", map("dxPx", 5, "dyPx", 0));
        idle(0);
        assertBounds(210, 160, 400, 240);
        idle(s.getFrameIntervalMs());
        assertBounds(225, 160, 500, 300);
        assertEquals(List.of(map("width", 500.0, "height", 300.0)), sent(CALLBACK, "onWindowSizeChanged"));
    }

    /** One touch event on the window at screen points (x, y pairs), seen from the window as Android delivers it. */
    private void touch(int action, float... xy) {
        // Points come in x,y pairs; a trailing odd value is ignored by the integer division.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Marks pointer index 1 as the one going down, which is the second finger in a two-point
        // call.
        if (action == MotionEvent.ACTION_POINTER_DOWN) action |= 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        MotionEvent e = MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        // Turns screen points into window-local ones by subtracting the window's current origin,
        // since the window's view receives the event.
        e.offsetLocation(-s.currentBounds().x, -s.currentBounds().y);
        s.floatingView.dispatchTouchEvent(e);
        idle(0);
    }

    private void drag(float x, float y, float dx, float dy) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        // This first move only starts the drag, so the window then moves by dx, dy: from 200,160
        // by 60,80 to 260,240.
        touch(MotionEvent.ACTION_MOVE, x + 40, y); // past the touch slop: the drag starts here
        touch(MotionEvent.ACTION_MOVE, x + 40 + dx, y + dy);
        touch(MotionEvent.ACTION_UP, x + 40 + dx, y + dy);
    }

    @Test
    public void oneFingerDragOutsideTheControlsMovesTheWindow() {
        start(map("windowWidth", 200, "windowHeight", 120));
        drag(300, 200, 60, 80);
        assertBounds(260, 240, 400, 240);
        // A 2000 px move would push the window off screen, so x is clamped to 800 − 400 = 400.
        drag(300, 300, 2000, 0);
        assertBounds(400, 240, 400, 240);
        // The side handle while controls show, or the centre panel, keep the touch.
        call("updateFloatingState", map("controlsVisible", true));
        // The window spans 400..800 × 240..480 here, so these presses fall inside it, yet the
        // bounds below stay unchanged.
        drag(600, 440, 60, 60);
        call("updateFloatingState", map("controlsVisible", false, "panelOpen", true));
        drag(600, 360, 60, 60);
        assertBounds(400, 240, 400, 240);
        assertTrue(sent(CALLBACK, "onWindowSizeChanged").isEmpty());
    }

    /**
     * Both fingers stay centred on 400,220, first spread by from and then by to.
     */
    private void pinch(float from, float to) {
        touch(MotionEvent.ACTION_DOWN, 400 - from / 2, 220);
        touch(MotionEvent.ACTION_POINTER_DOWN, 400 - from / 2, 220, 400 + from / 2, 220);
        touch(MotionEvent.ACTION_MOVE, 400 - to / 2, 220, 400 + to / 2, 220);
    }

    @Test
    public void pinchScalesAboutTheFingersAndSnapsAtFullWidth() {
        start(map("windowWidth", 200, "windowHeight", 120));
        // Span 200 → 150 is a scale of 0.75, giving 300x180. About 400,220 the origin becomes 400
        // − 200 × 0.75 = 250 and 220 − 60 × 0.75 = 175.
        pinch(200, 150);
        assertBounds(250, 175, 300, 180);
        // A span of 420 would be wider than the screen, so the window snaps to the full 800 px
        // width, and widening further to 500 keeps it there.
        touch(MotionEvent.ACTION_MOVE, 190, 220, 610, 220);
        assertBounds(0, 94, 800, 504);
        touch(MotionEvent.ACTION_MOVE, 150, 220, 650, 220);
        assertBounds(0, 94, 800, 504);
        // Scale is measured from the pinch's starting span: 300 / 200 = 1.5 gives 600x360 at 400 −
        // 200 × 1.5 = 100 and 220 − 60 × 1.5 = 130.
        touch(MotionEvent.ACTION_MOVE, 250, 220, 550, 220);
        assertBounds(100, 130, 600, 360);
        touch(MotionEvent.ACTION_UP, 250, 220);
        // Releasing reports the final size, which is the third size message.
        assertEquals(map("width", 600.0, "height", 360.0), sent(CALLBACK, "onWindowSizeChanged").get(2));

        // Pinches are ignored while the window is locked or the panel is open; the bounds stay
        // 100,130 600x360.
        call("updateFloatingState", map("locked", true));
        pinch(200, 300);
        touch(MotionEvent.ACTION_UP, 400, 220);
        call("updateFloatingState", map("locked", false, "panelOpen", true));
        pinch(200, 300);
        assertBounds(100, 130, 600, 360);
    }

    @Test
    public void cornerPressResizesWhileControlsShowAndUnlocked() {
        start(map("windowWidth", 200, "windowHeight", 120));
        call("updateFloatingState", map("controlsVisible", true));
        // Near the bottom-right corner of the 200..600 × 160..400 window; dragging it by 40,30
        // grows the window to 440x270, keeping its origin.
        touch(MotionEvent.ACTION_DOWN, 590, 390);
        touch(MotionEvent.ACTION_MOVE, 630, 420);
        touch(MotionEvent.ACTION_UP, 630, 420);
        assertBounds(200, 160, 440, 270);
        assertEquals(List.of(map("width", 440.0, "height", 270.0)), sent(CALLBACK, "onWindowSizeChanged"));
        // Locked, the same press does not resize (the lock leaves one-finger moves to the drag).
        call("updateFloatingState", map("locked", true));
        drag(630, 420, 40, 30);
        assertEquals(440, s.currentBounds().width);
        assertEquals(270, s.currentBounds().height);
    }
}
