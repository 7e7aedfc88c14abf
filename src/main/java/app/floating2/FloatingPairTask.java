/*
 * Resizes or moves the floating window by a pair of ints. It starts from the newest known bounds
 * and hands the clamped result to the service. A rect that is unchanged after clamping is dropped,
 * so pushing against a limit sends no request.
 */
package app.floating2;

import com.example.qingcheng.FloatingWindowServiceV8;

/**
 * Two ints for the floating window. Kind 0 resizes it to (first, second) at its current position;
 * kind 1 moves it by (first, second). Both go through clampBounds and requestBounds, so they are
 * throttled like every other bounds change. Nothing happens while the service has no bounds.
 */
public final class FloatingPairTask implements Runnable {
    public final FloatingWindowServiceV8 service;
    public final int first;
    public final int second;
    public final int kind;

    public FloatingPairTask(FloatingWindowServiceV8 service, int first, int second, int kind) {
        this.service = service;
        this.first = first;
        this.second = second;
        this.kind = kind;
    }

    @Override // java.lang.Runnable
    public final void run() {
        FloatingWindowServiceV8 service = this.service;
        // A queued rect is newer than the window's params, so it is the base when present.
        FloatingRect current = service.pendingBounds;
        if (current == null) {
            current = service.currentBounds();
        }
        if (current == null) {
            return;
        }
        switch (this.kind) {
            case 0:
                // For example, a 400x300 request on a rect at (50,60) becomes
                // FloatingRect(50,60,400,300) before clampBounds adjusts it.
                FloatingRect resized = service.clampBounds(new FloatingRect(current.x, current.y, this.first, this.second));
                if (!resized.equals(current)) {
                    // A size change is reported to Flutter once it is applied.
                    service.requestBounds(resized, resized.width != current.width || resized.height != current.height);
                }
                return;
            default:
                // Here first and second are deltas. For example, (10,-20) on a rect at (50,60)
                // gives (60,40) and keeps the width and height.
                FloatingRect moved = service.clampBounds(new FloatingRect(current.x + this.first, current.y + this.second, current.width, current.height));
                if (!moved.equals(current)) {
                    // A move passes false for the size-change flag, whatever clampBounds returns.
                    service.requestBounds(moved, false);
                }
                return;
        }
    }
}
