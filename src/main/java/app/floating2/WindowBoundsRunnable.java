package app.floating2;

import com.example.qingcheng.FloatingWindowServiceV8;

import androidx.core.math.MathUtils;

/**
 * Clamps a requested position and size to the screen. The result is applied only if the window
 * moved or resized past a threshold.
 */
public final /* synthetic */ class WindowBoundsRunnable implements Runnable {
    public final /* synthetic */ FloatingWindowServiceV8 service;
    public final /* synthetic */ int posX;
    public final /* synthetic */ int posY;
    public final /* synthetic */ int sizeW;
    public final /* synthetic */ int sizeH;

    public /* synthetic */ WindowBoundsRunnable(FloatingWindowServiceV8 floatingWindowServiceV8, int i, int i2, int i3, int i4) {
        this.service = floatingWindowServiceV8;
        this.posX = i;
        this.posY = i2;
        this.sizeW = i3;
        this.sizeH = i4;
    }

    @Override // java.lang.Runnable
    public final void run() {
        boolean isRunning = FloatingWindowServiceV8.running;
        FloatingWindowServiceV8 floatingWindowServiceV8 = this.service;
        FloatingRect currentBounds = floatingWindowServiceV8.currentBounds();
        // Nothing happens while the service reports no current bounds.
        if (currentBounds != null) {
            int c2 = MathUtils.clamp(this.posX, floatingWindowServiceV8.minWidth, floatingWindowServiceV8.screenWidth);
            int c3 = MathUtils.clamp(this.posY, floatingWindowServiceV8.minHeight, floatingWindowServiceV8.screenHeight);
            // The second clamp uses max(min, screen) as its upper bound, so the result stays at
            // least the minimum even on a screen smaller than it.
            int c4 = MathUtils.clamp(c2, floatingWindowServiceV8.minWidth, Math.max(floatingWindowServiceV8.minWidth, floatingWindowServiceV8.screenWidth));
            int c5 = MathUtils.clamp(c3, floatingWindowServiceV8.minHeight, Math.max(floatingWindowServiceV8.minHeight, floatingWindowServiceV8.screenHeight));
            // The size may use only the space left after the position, never a negative amount.
            // For example, a screen of 1080 and a position of 900 allow at most 180.
            int i2 = floatingWindowServiceV8.screenWidth - c4;
            if (i2 < 0) {
                i2 = 0;
            }
            int i4 = floatingWindowServiceV8.screenHeight - c5;
            if (i4 < 0) {
                i4 = 0;
            }
            FloatingRect floatingRect = new FloatingRect(MathUtils.clamp(this.sizeW, 0, i2), MathUtils.clamp(this.sizeH, 0, i4), c4, c5);
            // Only apply changes that exceed the movement or resize thresholds.
            boolean z = Math.abs(floatingRect.x - currentBounds.x) >= floatingWindowServiceV8.throttleLow || Math.abs(floatingRect.y - currentBounds.y) >= floatingWindowServiceV8.throttleLow;
            // A resize is measured against throttleHigh, separately from movement. z2 is passed on
            // so the service knows whether the size changed.
            boolean z2 = Math.abs(floatingRect.width - currentBounds.width) >= floatingWindowServiceV8.throttleHigh || Math.abs(floatingRect.height - currentBounds.height) >= floatingWindowServiceV8.throttleHigh;
            if (z || z2) {
                floatingWindowServiceV8.requestBounds(floatingRect, z2);
            }
        }
    }
}
