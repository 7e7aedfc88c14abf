/*
 * Draws right-to-left scrolling comment text on a transparent TextureView. Items queue in
 * pendingItems. layoutItems moves up to a given number of them into activeItems, picks a lane for
 * each from laneRight and laneFreeTime, and gives each a speed. On every frame drawItems moves
 * each active item by speed × elapsed seconds, draws it, and returns items that have left the
 * screen to itemPool. The surface callbacks post and remove the Choreographer frame callback, and
 * the frameCallbackPosted flag stops a second post. activeItems and pendingItems are locked on
 * themselves wherever they are read or changed.
 */
package app.floating2

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.SurfaceTexture
import android.view.Choreographer
import android.view.TextureView
import kotlin.math.max
import kotlin.math.min

/**
 * 弹幕层：在透明的 TextureView 上按轨道绘制从右向左滚动的弹幕。
 */
class DanmakuView(
    context: Context
) : TextureView(context, null, 0), TextureView.SurfaceTextureListener {

    /**
     * When true, layoutItems squeezes an item into the leftmost-ending lane even if no lane is
     * free.
     */
    var allowStacking = false
    /**
     * Fraction of view height that computeLanes may fill with lanes.
     */
    var lanePortion = 0.20f
    /**
     * Divisor in the speed formula in layoutItems; a larger value gives slower text.
     */
    var baseSpeed = 10f
    var speedScale = 1.0f
    var textSize = 14f * resources.displayMetrics.scaledDensity
    var lineSpacing = 1.2f
    var strokeWidth = 2f
    var textAlpha = 0.92f
    /**
     * Hiding calls reset, which drops queued and on-screen items; showing again does not bring
     * them back.
     */
    var danmakuVisible = true
        set(value) {
            field = value
            if (!value) reset()
        }

    @JvmField val pendingItems = ArrayDeque<DanmakuData>(1600)
    /**
     * Capped at 560 by layoutItems, which recycles the oldest item first.
     */
    val activeItems = ArrayList<DanmakuItem>(560)
    val itemPool = ArrayDeque<DanmakuItem>(560)

    /**
     * Per-lane state holds 48 slots, matching the cap in computeLanes; laneRight is the right edge
     * in px of the lane's last item.
     */
    val laneRight = FloatArray(48)
    val laneY = FloatArray(48)
    /**
     * Wall-clock milliseconds after which a lane may take a new item.
     */
    val laneFreeTime = LongArray(48)

    var surfaceReady = false
    var frameCallbackPosted = false

    val maskRects = ArrayList<RectF>(3)
    @JvmField var lastFrameTime = 0L
    @JvmField var paused = false

    /**
     * Both paints copy textSize and strokeWidth once here; later changes to those fields do not
     * reach the paints, while layout spacing still reads the fields.
     */
    val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textSize = this@DanmakuView.textSize
        style = Paint.Style.FILL
    }

    val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.BLACK
        textSize = this@DanmakuView.textSize
        style = Paint.Style.STROKE
        strokeWidth = this@DanmakuView.strokeWidth
    }

    val frameCallback = DanmakuFrameCallback(this)

    init {
        surfaceTextureListener = this
        // Non-opaque so content under the view stays visible between glyphs.
        isOpaque = false
    }

    /**
     * Active items go back to the pool before the list is cleared; lane state is zeroed.
     */
    fun reset() {
        synchronized(activeItems) {
            activeItems.forEach { recycleItem(it) }
            activeItems.clear()
        }
        synchronized(pendingItems) { pendingItems.clear() }
        laneRight.fill(0f)
        laneY.fill(0f)
        laneFreeTime.fill(0L)
    }

    /**
     * Replaces all masks and normalizes swapped edges, e.g. RectF(100, 50, 10, 40) is stored as
     * (10, 40, 100, 50).
     */
    fun setMaskRects(rects: List<RectF>) {
        maskRects.clear()
        for (rect in rects) {
            val left = minOf(rect.left, rect.right)
            val right = maxOf(rect.left, rect.right)
            val top = minOf(rect.top, rect.bottom)
            val bottom = maxOf(rect.top, rect.bottom)

            // 宽或高不足 2px 的遮罩直接忽略。
            if ((right - left) >= 2f &&
                (bottom - top) >= 2f
            ) {
                maskRects.add(RectF(left, top, right, bottom))
            }
        }
    }

    /**
     * Does nothing when maxCount is 0 or less. The return inside repeat exits the whole method, so
     * an empty queue or an unplaceable item ends this pass.
     */
    fun layoutItems(maxCount: Int) {
        if (maxCount <= 0) return

        val lanes = computeLanes()
        if (lanes <= 0) return
        // Rebuilds lane right edges from current item positions before any new item is placed.
        updateLaneExtents(lanes)

        // One timestamp serves every placement in this pass.
        val nowForLanes = System.currentTimeMillis()

        repeat(maxCount) {
            val item = synchronized(pendingItems) { pendingItems.removeFirstOrNull() } ?: return

            // 活跃队列达到上限时，先回收最老的一条弹幕。
            if (activeItems.size >= 560) {
                synchronized(activeItems) {
                    activeItems.removeFirstOrNull()?.let { recycleItem(it) }
                }
            }
            val entry = itemPool.removeFirstOrNull() ?: DanmakuItem()
            entry.text = item.text
            entry.color = item.color
            entry.textWidth = fillPaint.measureText(item.text)

            // With more than 928 items waiting, an item is forced into a lane even when none is
            // free.
            val allowByBacklog = synchronized(pendingItems) { pendingItems.size } > 58 * 16

            // Worked example at width 1080, textSize 42 and text width 200: inset is 14.28 and
            // tryRight is 50, so a lane qualifies when its edge is below 1015.72 and its free time
            // has passed.
            val tryRight = 0.25f * entry.textWidth
            val inset = max(12f, textSize * (0.34f))

            var bestLane = 0
            var minRight = Float.MAX_VALUE
            var laneFound = false

            // The first qualifying lane wins; otherwise bestLane ends as the lane whose right edge
            // is smallest.
            for (l in 0 until lanes) {
                val free = laneFreeTime[l]
                val laneRightEdge = laneRight[l]
                val noOverlapEnough = laneRightEdge < (width - inset - tryRight)

                if (nowForLanes >= free && noOverlapEnough) {
                    bestLane = l
                    laneFound = true
                    break
                }

                if (laneRightEdge < minRight) {
                    minRight = laneRightEdge
                    bestLane = l
                }
            }

            // 没有空闲轨道时，只有允许堆叠或待发队列积压时才挤进最靠左的轨道。
            if (!laneFound && !allowStacking && !allowByBacklog) {
                bestLane = -1
            }

            if (bestLane < 0) {
                recycleItem(entry)
                // 单条放回队尾重试；重试次数用尽或待发队列过长时直接丢弃。
                if (item.retry < 3 && synchronized(pendingItems) { pendingItems.size } < 1472) {
                    synchronized(pendingItems) { pendingItems.addLast(item.copy(retry = item.retry + 1)) }
                }
                return
            }

            entry.lane = bestLane
            entry.y = laneY[bestLane]
            // Starts just past the right edge, at least 6 px off-screen.
            entry.x = width.toFloat() + max(6f, textSize * (0.35f))

            val minShift = max(width.toFloat() * 0.28f, 120f)
            // The speed is in px per second. Example: width 1080 gives
            // (1080 + 302.4) / 10 = 138.24 px/s, so a crossing takes about baseSpeed seconds at
            // scale 1.
            var speed = (width.toFloat() + minShift) / baseSpeed * speedScale

            // A floor of 24 px/s keeps text moving on narrow views or with a large baseSpeed.
            if (speed < 24f) speed = 24f
            entry.speed = speed

            synchronized(activeItems) { activeItems.add(entry) }

            // Worked example: textWidth 200, gap 15.96 and speed 138.24 give a delay of 215.96 /
            // 138.24 × 1000 ≈ 1562 ms, with 120 ms as the minimum.
            val nextGap = max(12f, textSize * (0.38f))
            laneRight[bestLane] = (entry.x + entry.textWidth + nextGap)
            val delta = ((entry.textWidth + nextGap) / entry.speed * 1000f)
                .toLong()
                .coerceAtLeast(120L)
            laneFreeTime[bestLane] = nowForLanes + delta
        }
    }

    /**
     * Marks every lane free now, then pushes a lane's time forward until each item's tail clears
     * the right margin; the speed floor of 1 avoids a huge delay.
     */
    fun updateLaneTimes() {
        val now = System.currentTimeMillis()
        laneFreeTime.fill(now)
        synchronized(activeItems) {
            for (item in activeItems) {
                val lane = item.lane
                if (lane < 0 || lane >= laneFreeTime.size) continue

                val speed = if (item.speed < 1f) 1f else item.speed
                val overhang = (item.x + item.textWidth) - (width - max(12f, textSize * 0.32f))
                if (overhang <= 0f) continue

                val until = ((overhang / speed) * 1000f).toLong().coerceAtLeast(0L)
                laneFreeTime[lane] = max(laneFreeTime[lane], now + until)
            }
        }
    }

    fun updateLaneExtents(lanes: Int) {
        for (i in 0 until lanes) {
            // Minus the float maximum makes a lane with no items look fully free.
            laneRight[i] = -Float.MAX_VALUE
        }
        synchronized(activeItems) {
            for (item in activeItems) {
                val lane = item.lane
                if (lane < 0 || lane >= lanes) continue
                val right = item.x + item.textWidth
                if (right > laneRight[lane]) {
                    laneRight[lane] = right
                }
            }
        }
    }

    /**
     * Clears every field; once the pool holds 560 items, the item is left for garbage collection.
     */
    fun recycleItem(item: DanmakuItem) {
        item.text = ""
        item.color = Color.WHITE
        item.x = 0f
        item.y = 0f
        item.textWidth = 0f
        item.lane = 0
        item.speed = 0f

        if (itemPool.size < 560) {
            itemPool.addLast(item)
        }
    }

    fun computeLanes(): Int {
        // Worked example: height 1080, textSize 42, lineSpacing 1.2 and density 3 give spacing
        // 50.4; 216 / 50.4 gives 4 lanes, lane 0 baseline ≈ 48.05. At height 0 the result is still
        // 1.
        val spacing = max(textSize * lineSpacing, textSize + (2f * resources.displayMetrics.density))
        // 轨道只占用 lanePortion 比例的高度，至少保留一条。
        val lanes = max(
            1,
            min(
                max(1, (height / spacing).toInt()),
                ((height * lanePortion).coerceIn(min(spacing, height.toFloat()), height.toFloat()) / spacing).toInt()
            )
        )

        for (i in 0 until min(lanes, laneY.size)) {
            laneY[i] = (i + 1) * spacing - (spacing - textSize) * 0.28f
        }
        // Keeps the result inside the 48-slot lane arrays.
        return lanes.coerceIn(1, 48)
    }

    /**
     * Walks backward so removeAt does not skip items. At 138.24 px/s and 0.016 s an item moves
     * 2.21 px; it is dropped once its right edge passes −8.
     */
    fun drawItems(canvas: Canvas, deltaSec: Float) {
        synchronized(activeItems) {
            var i = activeItems.size - 1
            while (i >= 0) {
                val item = activeItems[i]
                val afterX = item.x - item.speed * deltaSec
                item.x = afterX

                if (afterX + item.textWidth < -8f) {
                    activeItems.removeAt(i)
                    recycleItem(item)
                } else {
                    strokePaint.alpha = (255f * textAlpha).toInt()
                    // Setting color first and then alpha lets textAlpha replace the item color's
                    // own alpha.
                    fillPaint.color = item.color
                    fillPaint.alpha = (255f * textAlpha).toInt()

                    if (strokeWidth > 0f) {
                        // The outline is drawn before the fill so the fill sits on top.
                        canvas.drawText(item.text, item.x, item.y, strokePaint)
                    }
                    canvas.drawText(item.text, item.x, item.y, fillPaint)
                }

                i--
            }
        }
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        surfaceReady = true
        if (!frameCallbackPosted) {
            frameCallbackPosted = true
            // A zero lastFrameTime marks the first frame after posting.
            lastFrameTime = 0L
            Choreographer.getInstance().postFrameCallback(frameCallback)
        }
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {}

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        surfaceReady = false
        if (frameCallbackPosted) {
            frameCallbackPosted = false
            Choreographer.getInstance().removeFrameCallback(frameCallback)
        }
        reset()
        // Returning true lets the view release the SurfaceTexture itself.
        return true
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}
}
