/*
 * Turns touches on the floating window into three gestures that move or resize it through the
 * service: a one-finger drag, a one-finger resize from a zone near either bottom corner, and a
 * two-finger pinch. onInterceptTouchEvent classifies each down and starts a side resize or pinch
 * at once. It starts a drag only after the finger passes the slop, and returning true sends the
 * rest of the gesture to onTouchEvent. onTouchEvent builds each new rectangle from the bounds and
 * pointer positions captured at gesture start, skips it when it equals the current bounds, and
 * otherwise hands it to flushPendingBounds. Up, cancel and pointer-up clear every gesture field,
 * so a drag or side resize needs a fresh down to start again.
 */
package app.floating2

import android.content.Context
import android.os.Build
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout
import com.example.qingcheng.FloatingWindowServiceV8
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

class FloatingTouchLayout(
    private val service: FloatingWindowServiceV8,
    context: Context
) : FrameLayout(context) {
    /**
     * Raw screen coordinates of the gesture origin; starting a drag moves them to the point where
     * the slop was passed.
     */
    var downRawX = 0f
    var downRawY = 0f
    /**
     * onTouchEvent checks these mode flags in the order scaling, sideResizing, dragging, so
     * scaling wins when more than one is set.
     */
    var dragging = false
    var scaling = false
    var sideResizing = false
    var resizeSide = 0 // -1 left, 1 right
    /**
     * Set on each down from the hit test; a drag may start only when touchOutside is true and
     * touchInside is false.
     */
    var touchInside = false
    var touchOutside = false
    /**
     * Finger distance at pinch start, kept at 1 or more so the zoom division never divides by
     * zero.
     */
    var pinchStartDistance = 0f
    /**
     * True while the pinch holds the window at a size spanning the screen width; pinchStartWidth
     * and pinchStartHeight then hold that snapped size instead of the start size.
     */
    var snappedToEdge = false
    var pinchStartWidth = 0
    var pinchStartHeight = 0
    /**
     * The default drag threshold written to service.dragSlopPx on each down.
     */
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    /**
     * Pointer ids are kept rather than indices because indices can shift between events;
     * onTouchEvent maps them back with findPointerIndex.
     */
    var primaryPointerId = MotionEvent.INVALID_POINTER_ID
    var secondaryPointerId = MotionEvent.INVALID_POINTER_ID
    /**
     * Bounds captured at gesture start; moves and resizes are computed from these plus the total
     * finger offset, so rounding does not build up across events.
     */
    var dragStartRect = FloatingRect(0, 0, 0, 0)
    var resizeStartRect = FloatingRect(0, 0, 0, 0)
    var pinchStartRect = FloatingRect(0, 0, 0, 0)
    /**
     * Fraction of the window, from 0 to 1, that lay under the finger midpoint at pinch start; 0.5
     * scales about the centre.
     */
    var pinchPivotX = 0.5f
    var pinchPivotY = 0.5f

    /**
     * Read once through PrefsSupplier on first use and then cached for the life of the view.
     */
    private val horizontalEdgeTolerancePx: Int by lazy { PrefsSupplier(service, 1).invoke() as Int }

    companion object {
        /**
         * From API 29 the platform gives each pointer's raw X directly. Before that, the pointer's
         * offset from pointer 0 in view coordinates is added to pointer 0's raw X, which matches
         * while the view is neither scaled nor rotated.
         */
        fun pointerRawX(event: MotionEvent, index: Int): Float {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                event.getRawX(index)
            } else {
                event.getX(index) - event.getX(0) + event.rawX
            }
        }

        fun pointerRawY(event: MotionEvent, index: Int): Float {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                event.getRawY(index)
            } else {
                event.getY(index) - event.getY(0) + event.rawY
            }
        }
    }

    /**
     * Returns false unless uiPriorityMode, settingsOpen or panelOpen is set. Otherwise it tests a
     * centred box 82% of the width and 74% of the height, each clamped between dp limits. If 210,
     * 360, 180 and 400 dp convert to 420, 720, 360 and 800 px, a 1000 by 600 window gives a box
     * 720 by 444 at left 140, top 78.
     */
    fun isInCenterArea(x: Float, y: Float, w: Int, h: Int): Boolean {
        if (!service.uiPriorityMode && !service.settingsOpen && !service.panelOpen) return false
        val maxW = w.toFloat()
        val maxH = h.toFloat()
        val minCenterWidth = min(service.dpToPx(210).toFloat(), maxW)
        // When the window is narrower than the dp minimum, the lower bound drops to the window
        // width; the let keeps the upper bound at or above it, since coerceIn throws if the bounds
        // are inverted.
        val maxCenterWidth = min(maxW, service.dpToPx(360).toFloat()).let { if (it < minCenterWidth) minCenterWidth else it }
        val minCenterHeight = min(service.dpToPx(180).toFloat(), maxH)
        val maxCenterHeight = min(maxH, service.dpToPx(400).toFloat()).let { if (it < minCenterHeight) minCenterHeight else it }
        val centerW = (maxW * 0.82f).coerceIn(minCenterWidth, maxCenterWidth)
        val centerH = (maxH * 0.74f).coerceIn(minCenterHeight, maxCenterHeight)
        val left = ((maxW - centerW) / 2f).coerceAtLeast(0f)
        val top = ((maxH - centerH) / 2f).coerceAtLeast(0f)
        return x in left..(left + centerW) && y in top..(top + centerH)
    }

    /**
     * Works in dp: it converts the window size and touch point by density and derives the handle
     * geometry from the shorter side. It then accepts a horizontal band between the two handle
     * extents, running from actionY to the bottom. For a 400 by 300 dp window, size is 30 and
     * outerExtent 117.5, so the band spans x 101 to 299 and y 234.9 to 300 dp.
     */
    fun isInSideHandle(x: Float, y: Float, widthPx: Int, heightPx: Int): Boolean {
        val density = resources.displayMetrics.density.coerceAtLeast(1f)
        val widthDp = widthPx / density
        val heightDp = heightPx / density
        val minSide = min(widthDp, heightDp).coerceIn(120f, 1400f)
        val size = (minSide * 0.10f).coerceIn(22f, 32f)
        val gap = (minSide * 0.025f).coerceIn(4f, 10f)
        val stroke = (minSide * 0.018f).coerceIn(3f, 8f)
        val radius = ((size * 2.0f).coerceIn(42f, 60f) * 0.58f).coerceIn(24f, 42f)
        val halfBar = (size * 2.3f).coerceIn(42f, 60f)
        val outerExtent = gap + radius + 12f + halfBar + (stroke * 0.72f).coerceIn(1.4f, 3.2f)
        val horizontalLimit = (size * 0.55f).coerceIn(12f, 18f)
        val bottomGuard = (size * 0.65f).coerceIn(14f, 22f)
        val leftStart = (outerExtent - horizontalLimit).coerceAtLeast(0f)
        val rightStart = (widthDp - outerExtent + horizontalLimit).let { if (it > widthDp) widthDp else it }
        // A window too narrow for the band returns false instead of testing an empty range.
        if (rightStart <= leftStart) return false
        val actionY = heightDp - ((size * 1.32f).coerceIn(28f, 52f) + 6f) - bottomGuard
        // Hit test is done in dp units
        val xDp = x / density
        val yDp = y / density
        return xDp in leftStart..rightStart &&
                yDp in actionY.coerceAtLeast(0f)..heightDp
    }

    /**
     * True only when the rect comes within the tolerance of both screen edges at once, that is,
     * spans nearly the full width.
     */
    fun isAtHorizontalEdge(rect: FloatingRect): Boolean {
        val margin = horizontalEdgeTolerancePx
        return rect.x <= margin && rect.x + rect.width >= service.screenWidth - margin
    }

    /**
     * Returns -1 or 1 for a touch in the zone near the bottom-left or bottom-right corner, and 0
     * otherwise; here the constants are applied to pixel sizes, not dp. For an 800 by 600 window,
     * zoneV is about 29.1 and the margin 43.6. So y must lie from 524.8 to 641.1, and x from -41.1
     * to 75.2 for left or from 724.8 to 841.1 for right.
     */
    fun getEdgeSide(x: Float, y: Float): Int {
        // Uses the service bounds before the view is laid out; when the size is still unknown the
        // result is 0.
        val w = if (width > 0) width else service.currentBounds()?.width ?: 0
        val h = if (height > 0) height else service.currentBounds()?.height ?: 0
        if (w <= 0 || h <= 0) return 0
        val minSide = min(w, h).toFloat().coerceIn(120f, 1400f)
        val centerSize = (minSide * 0.10f).coerceIn(22f, 32f)
        val handleSize = (centerSize * 0.56f).coerceIn(12f, 18f)
        val inset = (minSide * 0.025f).coerceIn(4f, 10f)
        val zoneV = ((handleSize * 1.12f).coerceIn(14f, 22f) + 5f).coerceIn(18f, 26f) + 4f
        // Evaluates to 1.5 zone heights, which widens the hit area beyond the zone on every side.
        val verticalMargin = (4f * zoneV - zoneV) / 2f
        val edgeInset = (inset * 0.25f).coerceIn(2f, 6f)
        val bottomEdge = h - edgeInset
        val topLimit = bottomEdge - zoneV - verticalMargin
        val bottomLimit = bottomEdge + verticalMargin
        if (y < topLimit || y > bottomLimit) return 0

        // Left is tested first, so where both ranges overlap on a narrow window the left side
        // wins.
        if (x in (edgeInset - verticalMargin)..(edgeInset + zoneV + verticalMargin)) return -1

        val rightCenterX = w - edgeInset
        return if (x in (rightCenterX - zoneV - verticalMargin)..(rightCenterX + verticalMargin)) 1 else 0
    }

    /**
     * Returning true takes the gesture from child views and sends its remaining events to
     * onTouchEvent; returning false leaves them with the children.
     */
    override fun onInterceptTouchEvent(event: MotionEvent?): Boolean {
        val e = event ?: return false
        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downRawX = e.rawX
                downRawY = e.rawY
                primaryPointerId = e.getPointerId(0)
                secondaryPointerId = MotionEvent.INVALID_POINTER_ID
                // A side resize takes priority over every other classification and needs the
                // window unlocked with the controls, panel or settings showing.
                val side = getEdgeSide(e.x, e.y)
                val onInvisibleHandle = side != 0 &&
                        !service.locked &&
                        (service.controlsVisible || service.panelOpen || service.settingsOpen)
                if (onInvisibleHandle) {
                    // Pending bounds are read before the applied ones, as in every gesture here;
                    // with neither available the down is not intercepted and no resize starts.
                    val currentRect = service.pendingBounds ?: service.currentBounds() ?: return false
                    resizeStartRect = currentRect
                    resizeSide = side
                    sideResizing = true
                    dragging = false
                    scaling = false
                    touchInside = false
                    touchOutside = false
                    return true
                }
                val touchX = e.x
                val touchY = e.y
                val areaWidth = if (width > 0) width else service.currentBounds()?.width ?: 0
                val areaHeight = if (height > 0) height else service.currentBounds()?.height ?: 0
                // A touch marked inside is left to the children, while one marked outside may drag
                // the window; a touch in the centre area counts as inside. Outside that area, the
                // touch is inside when the window is paused and unlocked. It is also inside when
                // the window is paused or shows controls and the touch falls in an edge zone, on
                // an unlocked side handle, in the rightmost 70 dp, or, with controls showing and
                // unlocked, in the bottom 66 dp.
                var inside = if (areaWidth > 0 && areaHeight > 0) {
                    if (!isInCenterArea(touchX, touchY, areaWidth, areaHeight)) {
                        val paused = service.pausedMode
                        !((!paused || !service.controlsVisible || service.locked) &&
                                (!paused || service.controlsVisible || service.locked) &&
                                (!service.controlsVisible && !paused || getEdgeSide(touchX, touchY) == 0 &&
                                        (service.locked || !isInSideHandle(touchX, touchY, areaWidth, areaHeight)) &&
                                        !(touchX >= areaWidth - service.dpToPx(70)) &&
                                        (!service.controlsVisible || service.locked || !(touchY >= areaHeight - service.dpToPx(66)))))
                    } else {
                        true
                    }
                } else {
                    false
                }
                val checkX = e.x
                val checkY = e.y
                val checkWidth = if (width > 0) width else service.currentBounds()?.width ?: 0
                val checkHeight = if (height > 0) height else service.currentBounds()?.height ?: 0
                // This second test can only clear the flag. Outside the centre area, a touch stays
                // inside only on an unlocked side handle or, with controls showing and unlocked,
                // in an edge zone; an unknown size always clears it.
                if (checkWidth <= 0 || checkHeight <= 0 ||
                    !isInCenterArea(checkX, checkY, checkWidth, checkHeight) &&
                    (service.locked || !isInSideHandle(checkX, checkY, checkWidth, checkHeight)) &&
                    (!service.controlsVisible || service.locked || getEdgeSide(checkX, checkY) == 0)
                ) {
                    inside = false
                }
                touchInside = inside
                touchOutside = !inside
                val touchRightX = e.x
                val rightEdgeWidth = if (width > 0) width else service.currentBounds()?.width ?: 0
                // Within 92 dp of the right edge the drag slop drops to a quarter of the system
                // slop, at least 1 px; for example, a 24 px slop becomes 6.
                val rightEdgeThreshold = rightEdgeWidth - service.dpToPx(92)
                // A smaller drag threshold near the right edge
                service.dragSlopPx =
                    if (rightEdgeWidth > 0 && touchRightX >= rightEdgeThreshold) {
                        max(1f, touchSlop * 0.25f)
                    } else {
                        touchSlop.toFloat()
                    }
                sideResizing = false
                dragging = false
                scaling = false
                // Returns false so the children still receive the down; a drag is intercepted only
                // later, on a move.
                return false
            }
            MotionEvent.ACTION_POINTER_DOWN -> {
                // A pinch needs two pointers and an unlocked window with neither settings nor
                // panel open.
                if (service.locked || service.settingsOpen || service.panelOpen || e.pointerCount < 2) return false
                val currentRect = service.pendingBounds ?: service.currentBounds() ?: return false
                // Indices 0 and 1 are taken as the pinch pair, and any further fingers are
                // ignored.
                primaryPointerId = e.getPointerId(0)
                secondaryPointerId = e.getPointerId(1)
                if (e.pointerCount >= 2) {
                    val x1 = pointerRawX(e, 0)
                    val y1 = pointerRawY(e, 0)
                    val x2 = pointerRawX(e, 1)
                    val y2 = pointerRawY(e, 1)
                    val centerX = (x1 + x2) / 2f
                    val centerY = (y1 + y2) / 2f
                    pinchStartRect = currentRect
                    pinchStartDistance =
                        hypot((x1 - x2).toDouble(), (y1 - y2).toDouble()).toFloat().coerceAtLeast(1f)
                    // For a window at x 100 and width 400 with the midpoint at raw x 300, the
                    // pivot is 0.5; a midpoint outside the window clamps to 0 or 1.
                    pinchPivotX = if (currentRect.width > 0) ((centerX - currentRect.x) / currentRect.width).coerceIn(0f, 1f) else 0.5f
                    pinchPivotY = if (currentRect.height > 0) ((centerY - currentRect.y) / currentRect.height).coerceIn(0f, 1f) else 0.5f
                    // A window that already spans the width starts snapped, so the size it holds
                    // is its starting size.
                    snappedToEdge = isAtHorizontalEdge(currentRect)
                    pinchStartWidth = currentRect.width
                    pinchStartHeight = currentRect.height
                }
                dragging = false
                scaling = true
                // Intercepts so onTouchEvent handles the pinch, and clears dragging so a drag
                // cannot continue with two fingers.
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                // A drag starts only when no other mode is active, when a single finger began
                // outside, and when service.notLongPress is set.
                if (dragging || scaling || e.pointerCount != 1 || !touchOutside || touchInside || !service.notLongPress) {
                    return false
                }
                val dx = e.rawX - downRawX
                val dy = e.rawY - downRawY
                // Comparing squared distances avoids a square root; with a slop of 8, offsets of 6
                // and 6 give 72, which exceeds 64 and starts the drag.
                if (dy * dy + dx * dx > service.dragSlopPx * service.dragSlopPx) {
                    // Resetting the origin here makes the window follow from the current finger
                    // position instead of jumping by the slop distance.
                    downRawX = e.rawX
                    downRawY = e.rawY
                    (service.pendingBounds ?: service.currentBounds())?.let { currentRect ->
                        dragStartRect = currentRect
                    }
                    dragging = true
                    return true
                }
                return false
            }
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                // Clears the classification so a later move cannot start a drag from an earlier
                // down.
                touchInside = false
                touchOutside = false
                return false
            }
        }
        return false
    }

    /**
     * Receives the intercepted events and applies one gesture per move, taking scaling first, then
     * sideResizing, then dragging; it reports every event as handled.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        val e = event ?: return false
        when (e.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                if (scaling && e.pointerCount >= 2) {
                    val currentRect = service.pendingBounds ?: service.currentBounds()
                    if (currentRect != null && e.pointerCount >= 2) {
                        // Falls back to indices 0 and 1 when the stored ids are missing from the
                        // event; if both resolve to the same index, the move is consumed without
                        // change.
                        val primaryIndexFound = e.findPointerIndex(primaryPointerId)
                        val primaryIndex = if (primaryIndexFound >= 0) primaryIndexFound else 0
                        val secondaryIndexFound = e.findPointerIndex(secondaryPointerId)
                        val fallbackSecondaryIndex = if (e.pointerCount > 1) 1 else 0
                        val secondaryIndex = if (secondaryIndexFound >= 0) secondaryIndexFound else fallbackSecondaryIndex
                        if (primaryIndex == secondaryIndex) return true
                        val x1 = pointerRawX(e, primaryIndex)
                        val y1 = pointerRawY(e, primaryIndex)
                        val x2 = pointerRawX(e, secondaryIndex)
                        val y2 = pointerRawY(e, secondaryIndex)
                        service.perfStats.scaleMoveCount++
                        service.perfStats.report()
                        val centerX = (x1 + x2) / 2f
                        val centerY = (y1 + y2) / 2f
                        val distance = hypot((x1 - x2).toDouble(), (y1 - y2).toDouble()).toFloat().coerceAtLeast(1f)
                        // Zoom is measured against the start distance and start rect, not the
                        // previous move, so it does not compound. Example: a start of 800 by 450
                        // with the distance growing from 200 to 300 gives zoom 1.5, width 1200 and
                        // height 675 before clamping.
                        val zoom = distance / pinchStartDistance
                        val baseWidth = pinchStartRect.width
                        val baseHeight = pinchStartRect.height
                        val aspectRatio = if (baseHeight > 0) baseWidth.toFloat() / baseHeight.toFloat() else 16f / 9f
                        val nextWidth = (baseWidth * zoom).roundToInt()
                        // Height follows the width through the starting aspect ratio, or 16:9 if
                        // the start height is zero. Width and height are clamped separately, so
                        // the ratio can change at the limits.
                        val nextHeight = (nextWidth / aspectRatio).roundToInt()
                        val clampedWidth = nextWidth.coerceIn(service.minWidth, service.screenWidth)
                        val clampedHeight = nextHeight.coerceIn(service.minHeight, service.screenHeight)
                        // Places the window so the pivot fraction stays under the current finger
                        // midpoint, which lets a two-finger pan move the window while it scales.
                        val nextX = (centerX - clampedWidth * pinchPivotX).roundToInt()
                        val nextY = (centerY - clampedHeight * pinchPivotY).roundToInt()
                        // The max keeps the clamp range valid when the screen is smaller than the
                        // minimum size.
                        val boundedWidth =
                            clampedWidth.coerceIn(service.minWidth, max(service.minWidth, service.screenWidth))
                        val boundedHeight =
                            clampedHeight.coerceIn(service.minHeight, max(service.minHeight, service.screenHeight))
                        // The position is clamped so the whole window stays on screen, or is
                        // pinned at 0 when the window is larger than the screen.
                        var next = FloatingRect(
                            nextX.coerceIn(0, (service.screenWidth - boundedWidth).coerceAtLeast(0)),
                            nextY.coerceIn(0, (service.screenHeight - boundedHeight).coerceAtLeast(0)),
                            boundedWidth,
                            boundedHeight
                        )
                        val expanding = next.width > currentRect.width || next.height > currentRect.height
                        // The first growth that makes the window span the screen width snaps it,
                        // and pinchStartWidth and pinchStartHeight are overwritten with the
                        // snapped size.
                        if (!snappedToEdge && expanding && isAtHorizontalEdge(next)) {
                            snappedToEdge = true
                            pinchStartWidth = next.width
                            pinchStartHeight = next.height
                        }
                        // While snapped, the size stays at the snapped size until the pinch shrinks below it
                        next = if (snappedToEdge && next.width >= pinchStartWidth && next.height >= pinchStartHeight) {
                            val anchoredX =
                                (centerX - pinchStartWidth * pinchPivotX).roundToInt()
                            val anchoredY =
                                (centerY - pinchStartHeight * pinchPivotY).roundToInt()
                            val fixedWidth =
                                pinchStartWidth.coerceIn(service.minWidth, maxOf(service.minWidth, service.screenWidth))
                            val fixedHeight =
                                pinchStartHeight.coerceIn(service.minHeight, maxOf(service.minHeight, service.screenHeight))
                            FloatingRect(
                                anchoredX.coerceIn(
                                    0,
                                    (service.screenWidth - fixedWidth).coerceAtLeast(
                                        0
                                    )
                                ),
                                anchoredY.coerceIn(
                                    0,
                                    (service.screenHeight - fixedHeight).coerceAtLeast(
                                        0
                                    )
                                ),
                                fixedWidth,
                                fixedHeight
                            )
                        } else if (snappedToEdge) {
                            // Shrinking either dimension below the snapped size releases the snap
                            // and uses the freshly computed rect, which can snap again as the
                            // pinch grows.
                            snappedToEdge = false
                            next
                        } else {
                            next
                        }
                        // An unchanged result is counted as skipped and is not sent to the
                        // service.
                        if (next == currentRect) {
                            service.perfStats.scaleSkipCount++
                            service.perfStats.report()
                            return true
                        }
                        service.perfStats.scaleApplyCount++
                        service.perfStats.report()
                        // The last argument is true only when the size changed, not when the
                        // window only moved.
                        FloatingWindowServiceV8.flushPendingBounds(
                            service,
                            next,
                            next.width != currentRect.width || next.height != currentRect.height
                        )
                        return true
                    }
                } else if (sideResizing && e.pointerCount == 1) {
                    val currentRect = service.pendingBounds ?: service.currentBounds()
                    if (currentRect != null) {
                        val pointerIndexFound = e.findPointerIndex(primaryPointerId)
                        val pointerIndex = if (pointerIndexFound >= 0) pointerIndexFound else 0
                        val rawX = pointerRawX(e, pointerIndex)
                        val rawY = pointerRawY(e, pointerIndex)
                        // Offsets are measured from the down position. The top stays at the start
                        // y, and the height grows by deltaY, so vertical motion moves the bottom
                        // edge.
                        val deltaX = (rawX - downRawX).roundToInt()
                        val deltaY = (rawY - downRawY).roundToInt()
                        val newHeight = (resizeStartRect.height + deltaY).coerceIn(
                            service.minHeight,
                            service.screenHeight
                        )
                        // The left handle keeps the right edge fixed: from x 100 and width 400, a
                        // finger 50 px to the left gives width 450 and left 50. The right handle
                        // keeps x and adds deltaX to the width.
                        val newRect = if (resizeSide < 0) {
                            val rightEdge = resizeStartRect.x + resizeStartRect.width
                            val newWidth = (resizeStartRect.width - deltaX).coerceIn(
                                service.minWidth,
                                service.screenWidth
                            )
                            val newLeft = rightEdge - newWidth
                            val boundedWidth =
                                newWidth.coerceIn(service.minWidth, max(service.minWidth, service.screenWidth))
                            val boundedHeight =
                                newHeight.coerceIn(service.minHeight, max(service.minHeight, service.screenHeight))
                            // If the new left falls below 0 it is clamped to 0, and the right edge
                            // then moves after all.
                            FloatingRect(
                                newLeft.coerceIn(
                                    0,
                                    (service.screenWidth - boundedWidth).coerceAtLeast(
                                        0
                                    )
                                ),
                                resizeStartRect.y.coerceIn(
                                    0,
                                    (service.screenHeight - boundedHeight).coerceAtLeast(0)
                                ),
                                boundedWidth,
                                boundedHeight
                            )
                        } else {
                            val newWidth = (resizeStartRect.width + deltaX).coerceIn(
                                service.minWidth,
                                service.screenWidth
                            )
                            val boundedWidth =
                                newWidth.coerceIn(service.minWidth, max(service.minWidth, service.screenWidth))
                            val boundedHeight =
                                newHeight.coerceIn(service.minHeight, max(service.minHeight, service.screenHeight))
                            FloatingRect(
                                resizeStartRect.x.coerceIn(
                                    0,
                                    (service.screenWidth - boundedWidth).coerceAtLeast(
                                        0
                                    )
                                ),
                                resizeStartRect.y.coerceIn(
                                    0,
                                    (service.screenHeight - boundedHeight).coerceAtLeast(0)
                                ),
                                boundedWidth,
                                boundedHeight
                            )
                        }
                        if (newRect == currentRect) {
                            service.perfStats.layoutSkipCount++
                            service.perfStats.report()
                            return true
                        }
                        FloatingWindowServiceV8.flushPendingBounds(
                            service,
                            newRect,
                            newRect.width != currentRect.width || newRect.height != currentRect.height
                        )
                        return true
                    }
                } else if (dragging && e.pointerCount == 1) {
                    val currentRect = service.pendingBounds ?: service.currentBounds()
                    if (currentRect != null) {
                        val pointerIndexFound = e.findPointerIndex(primaryPointerId)
                        val pointerIndex = if (pointerIndexFound >= 0) pointerIndexFound else 0
                        val rawX = pointerRawX(e, pointerIndex)
                        val rawY = pointerRawY(e, pointerIndex)
                        // The drag shifts dragStartRect by the total offset since the drag began
                        // and lets service.clampBounds fit the result to the screen.
                        val deltaX = (rawX - downRawX).roundToInt()
                        val deltaY = (rawY - downRawY).roundToInt()
                        val newRect = FloatingRect(
                            dragStartRect.x + deltaX,
                            dragStartRect.y + deltaY,
                            dragStartRect.width,
                            dragStartRect.height
                        )
                        val clamped = service.clampBounds(newRect)
                        if (clamped == currentRect) {
                            service.perfStats.layoutSkipCount++
                            service.perfStats.report()
                            return true
                        }
                        // A drag never changes the size, so the flag is false; this branch then
                        // falls through to the final return true.
                        FloatingWindowServiceV8.flushPendingBounds(
                            service,
                            clamped,
                            false
                        )
                    }
                }
            }
            // Lifting any finger, including one of a pinch pair, ends every gesture; the remaining
            // finger does not resume a drag because touchOutside is cleared.
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL,
            MotionEvent.ACTION_POINTER_UP -> {
                dragging = false
                scaling = false
                sideResizing = false
                touchInside = false
                touchOutside = false
                primaryPointerId = MotionEvent.INVALID_POINTER_ID
                secondaryPointerId = MotionEvent.INVALID_POINTER_ID
                resizeSide = 0
                pinchStartDistance = 0f
                snappedToEdge = false
                pinchStartWidth = 0
                pinchStartHeight = 0
                // dragSlopPx is zeroed between gestures and written again on each down.
                service.dragSlopPx = 0f
                return true
            }
        }
        // Every other action reaching this view is reported as handled.
        return true
    }

}
