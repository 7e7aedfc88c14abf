/*
 * Runs one deferred action against a FloatingWindowServiceV8. The action either redraws its
 * floating view's outline, changes the danmaku view's playback state, or applies the latest
 * pending bounds. The flush path reads and clears the service's pendingBounds, boundsDirty and
 * updateScheduled fields.
 */
package app.floating2;

import android.view.View;

import com.example.qingcheng.FloatingWindowServiceV8;

/**
 * Action codes: 0 refreshes the outline, 1 resumes the danmaku view, 2 pauses it, 3 resets it,
 * and any other code flushes pending bounds. A null view makes the action a silent no-op.
 */
public final class FloatingTask implements Runnable {
    public final int action;

    public final FloatingWindowServiceV8 service;

    public FloatingTask(FloatingWindowServiceV8 service, int action) {
        this.action = action;
        this.service = service;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                View floatingView = this.service.floatingView;
                if (floatingView != null) {
                    floatingView.invalidateOutline();
                    return;
                }
                return;
            case 1:
                DanmakuView danmakuView = this.service.danmakuView;
                if (danmakuView != null) {
                    danmakuView.paused = false;
                    // Resume zeroes lastFrameTime together with unpausing; pausing in case 2
                    // leaves it untouched.
                    danmakuView.lastFrameTime = 0;
                    return;
                }
                return;
            case 2:
                DanmakuView danmakuView2 = this.service.danmakuView;
                if (danmakuView2 != null) {
                    danmakuView2.paused = true;
                    return;
                }
                return;
            case 3:
                DanmakuView danmakuView3 = this.service.danmakuView;
                if (danmakuView3 != null) {
                    danmakuView3.reset();
                    return;
                }
                return;
            default:
                FloatingWindowServiceV8 service = this.service;
                // Cleared on every flush, even when no bounds are pending.
                service.updateScheduled = false;
                FloatingRect rect = service.pendingBounds;
                if (rect != null) {
                    boolean recreateWindow = service.boundsDirty;
                    // The pending rect and dirty flag are taken and cleared before applyBounds, so
                    // any bounds stored during that call land in fresh fields and are seen below
                    // instead of being overwritten.
                    service.pendingBounds = null;
                    service.boundsDirty = false;
                    service.applyBounds(rect, recreateWindow);
                    FloatingRect nextRect = service.pendingBounds;
                    // Bounds queued while applying are handed to requestBounds with their own
                    // dirty flag rather than applied inside this run.
                    if (nextRect != null) {
                        service.requestBounds(nextRect, service.boundsDirty);
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
