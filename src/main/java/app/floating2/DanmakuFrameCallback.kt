/*
 * Draws one frame of a DanmakuView per Choreographer tick: doFrame checks the view's readiness
 * flags, locks its surface canvas, clears it, clips out the view's mask rectangles, picks a track
 * count from the pending-queue size and frame duration, then has the view lay out and draw its
 * items before posting the canvas. The view's lastFrameTime carries the previous frame timestamp
 * between calls and is the only timing state. On normal return the callback re-posts itself,
 * except when frameCallbackPosted is false, so clearing that flag ends the loop.
 */
package app.floating2

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Region
import android.os.Build
import android.view.Choreographer
import kotlin.math.max

class DanmakuFrameCallback(
    val view: DanmakuView,
) : Choreographer.FrameCallback {
    override fun doFrame(frameTimeNanos: Long) {
        if (!view.frameCallbackPosted) return
        // While skipped, the timestamp still advances, so the first drawn frame after a pause
        // measures one frame interval rather than the whole pause.
        if (!view.surfaceReady || !view.danmakuVisible || view.paused) {
            view.lastFrameTime = frameTimeNanos
            Choreographer.getInstance().postFrameCallback(this)
            return
        }

        // A canvas that throws or comes back null skips drawing for this tick but keeps the loop
        // scheduled.
        val canvas: Canvas =
            try {
                view.lockCanvas()
            } catch (_: Throwable) {
                null
            } ?: run {
                Choreographer.getInstance().postFrameCallback(this)
                return
            }

        try {
            val prevTs = view.lastFrameTime
            view.lastFrameTime = frameTimeNanos
            // Frame delta in seconds; first frame assumes ~60 fps
            val dt =
                if (prevTs == 0L) {
                    0.016f
                } else {
                    // The gap is clamped to 1..40 ms: a 100 ms stall gives dt 0.04, a 0.5 ms gap
                    // gives dt 0.001, which bounds per-frame movement.
                    val ms = ((frameTimeNanos - prevTs) / 1_000_000f).coerceIn(1f, 40f)
                    ms / 1000f
                }

            // CLEAR mode wipes every pixel to fully transparent before anything is drawn.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
            if (view.width > 0 && view.height > 0) {
                val save = canvas.save()
                // Each rectangle is removed from the clip, so no item paints over those areas; API
                // 26+ uses clipOutRect, older versions the DIFFERENCE region op.
                if (view.maskRects.isNotEmpty()) {
                    for (r in view.maskRects) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            canvas.clipOutRect(r)
                        } else {
                            @Suppress("DEPRECATION")
                            canvas.clipRect(r, Region.Op.DIFFERENCE)
                        }
                    }
                }

                // The size is read while holding the list's monitor.
                val pendingSize = synchronized(view.pendingItems) { view.pendingItems.size }
                // Example: 400 pending gives 8 tracks; if the frame took over 24 ms that drops to
                // 6, and 100 pending on a slow frame gives max(3, 2) = 3.
                val maxTracks =
                    if (pendingSize > 520) {
                        10
                    } else if (pendingSize > 320) {
                        8
                    } else if (pendingSize > 180) {
                        6
                    } else {
                        4
                    }.let { base ->
                        // Slow frames: use fewer tracks, but at least 3
                        if (dt > 0.024f) {
                            max(3, base - 2)
                        } else {
                            base
                        }
                    }

                // Without stacking the count is capped at 6, so 10 becomes 6.
                view.layoutItems(if (!view.allowStacking) maxTracks.coerceAtMost(6) else maxTracks)

                view.drawItems(canvas, dt)

                canvas.restoreToCount(save)
            }
        } finally {
            // Unlocking sits in finally so the canvas is posted and released even if layout or
            // drawing throws; unlock failures are swallowed.
            try {
                view.unlockCanvasAndPost(canvas)
            } catch (_: Throwable) {
            }
        }

        Choreographer.getInstance().postFrameCallback(this)
    }
}
