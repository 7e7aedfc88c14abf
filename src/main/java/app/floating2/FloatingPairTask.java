package app.floating2;

import com.example.qingcheng.FloatingWindowServiceV8;

/**
 * Two ints for the floating window. Kind 0 resizes it to (first, second) at its current position;
 * kind 1 moves it by (first, second). Both go through clampBounds and requestBounds, so they are
 * throttled like every other bounds change. Nothing happens while the service has no bounds.
 */
public final /* synthetic */ class FloatingPairTask implements Runnable {
    public final /* synthetic */ FloatingWindowServiceV8 service;
    public final /* synthetic */ int first;
    public final /* synthetic */ int second;
    public final /* synthetic */ int kind;

    public /* synthetic */ FloatingPairTask(FloatingWindowServiceV8 floatingWindowServiceV8, int i, int i2, int i3) {
        this.service = floatingWindowServiceV8;
        this.first = i;
        this.second = i2;
        this.kind = i3;
    }

    @Override // java.lang.Runnable
    public final void run() {
        FloatingWindowServiceV8 floatingWindowServiceV8 = this.service;
        // A queued rect is newer than the window's params, so it is the base when present.
        FloatingRect current = floatingWindowServiceV8.pendingBounds;
        if (current == null) {
            current = floatingWindowServiceV8.currentBounds();
        }
        if (current == null) {
            return;
        }
        switch (this.kind) {
            case 0:
                FloatingRect resized = floatingWindowServiceV8.clampBounds(new FloatingRect(current.x, current.y, this.first, this.second));
                if (!resized.equals(current)) {
                    // A size change is reported to Flutter once it is applied.
                    floatingWindowServiceV8.requestBounds(resized, resized.width != current.width || resized.height != current.height);
                }
                return;
            default:
                FloatingRect moved = floatingWindowServiceV8.clampBounds(new FloatingRect(current.x + this.first, current.y + this.second, current.width, current.height));
                if (!moved.equals(current)) {
                    floatingWindowServiceV8.requestBounds(moved, false);
                }
                return;
        }
    }
}
