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

    public FloatingTask(FloatingWindowServiceV8 floatingWindowServiceV8, int i) {
        this.action = i;
        this.service = floatingWindowServiceV8;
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
                FloatingWindowServiceV8 floatingWindowServiceV82 = this.service;
                DanmakuView danmakuView = floatingWindowServiceV82.danmakuView;
                if (danmakuView != null) {
                    danmakuView.paused = false;
                    danmakuView.lastFrameTime = 0;
                    return;
                }
                return;
            case 2:
                FloatingWindowServiceV8 v8 = this.service;
                DanmakuView danmakuView2 = v8.danmakuView;
                if (danmakuView2 != null) {
                    // Unlike case 1, this leaves lastFrameTime as it is.
                    danmakuView2.paused = true;
                    return;
                }
                return;
            case 3:
                FloatingWindowServiceV8 floatingWindowServiceV83 = this.service;
                DanmakuView danmakuView3 = floatingWindowServiceV83.danmakuView;
                if (danmakuView3 != null) {
                    danmakuView3.reset();
                    return;
                }
                return;
            default:
                FloatingWindowServiceV8 floatingWindowServiceV84 = this.service;
                // Cleared before applying, so the flag is already false while applyBounds runs.
                floatingWindowServiceV84.updateScheduled = false;
                FloatingRect rect = floatingWindowServiceV84.pendingBounds;
                if (rect != null) {
                    boolean recreateWindow = floatingWindowServiceV84.boundsDirty;
                    // Taken and cleared before applying, so bounds posted during applyBounds land
                    // in pendingBounds and are forwarded through requestBounds rather than lost.
                    floatingWindowServiceV84.pendingBounds = null;
                    floatingWindowServiceV84.boundsDirty = false;
                    floatingWindowServiceV84.applyBounds(rect, recreateWindow);
                    FloatingRect nextRect = floatingWindowServiceV84.pendingBounds;
                    if (nextRect != null) {
                        floatingWindowServiceV84.requestBounds(nextRect, floatingWindowServiceV84.boundsDirty);
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
