package app.floating2;

import com.example.qingcheng.FloatingWindowServiceV8;

import androidx.core.math.MathUtils;

/**
 * Clamps a requested position and size to the screen. The result is applied only if the window
 * moved or resized past a threshold.
 */
public final class WindowBoundsRunnable implements Runnable {
    public final FloatingWindowServiceV8 service;
    public final int width;
    public final int height;
    public final int x;
    public final int y;

    public WindowBoundsRunnable(FloatingWindowServiceV8 service, int width, int height, int x, int y) {
        this.service = service;
        this.width = width;
        this.height = height;
        this.x = x;
        this.y = y;
    }

    @Override // java.lang.Runnable
    public final void run() {
        FloatingWindowServiceV8 service = this.service;
        FloatingRect currentBounds = service.currentBounds();
        // Nothing happens while the service reports no current bounds.
        if (currentBounds != null) {
            int width = MathUtils.clamp(this.width, service.minWidth, service.screenWidth);
            int height = MathUtils.clamp(this.height, service.minHeight, service.screenHeight);
            // The second clamp uses max(min, screen) as its upper bound, so the result stays at
            // least the minimum even on a screen smaller than it.
            int clampedWidth = MathUtils.clamp(width, service.minWidth, Math.max(service.minWidth, service.screenWidth));
            int clampedHeight = MathUtils.clamp(height, service.minHeight, Math.max(service.minHeight, service.screenHeight));
            // The position may use only the space left after the size, never a negative amount.
            // For example, a screen of 1080 and a width of 900 allow an x of at most 180.
            int maxX = service.screenWidth - clampedWidth;
            if (maxX < 0) {
                maxX = 0;
            }
            int maxY = service.screenHeight - clampedHeight;
            if (maxY < 0) {
                maxY = 0;
            }
            FloatingRect floatingRect = new FloatingRect(MathUtils.clamp(this.x, 0, maxX), MathUtils.clamp(this.y, 0, maxY), clampedWidth, clampedHeight);
            // Only apply changes that exceed the movement or resize thresholds.
            boolean moved = Math.abs(floatingRect.x - currentBounds.x) >= service.minMoveDeltaPx || Math.abs(floatingRect.y - currentBounds.y) >= service.minMoveDeltaPx;
            // A resize is measured against minResizeDeltaPx, separately from movement. resized is
            // passed on so the service knows whether the size changed.
            boolean resized = Math.abs(floatingRect.width - currentBounds.width) >= service.minResizeDeltaPx || Math.abs(floatingRect.height - currentBounds.height) >= service.minResizeDeltaPx;
            if (moved || resized) {
                service.requestBounds(floatingRect, resized);
            }
        }
    }
}
