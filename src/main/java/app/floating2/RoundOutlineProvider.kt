package app.floating2

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider
import com.example.qingcheng.FloatingWindowServiceV8

/**
 * Corner radius is 4% of the shorter side in dp, clamped to 6 to 12 dp, so 200 dp gives 8 dp. A
 * positive service.cornerRadiusPx replaces it, and the result never exceeds half the shorter side.
 */
class RoundOutlineProvider(private val service: FloatingWindowServiceV8) : ViewOutlineProvider() {
    override fun getOutline(view: View, outline: Outline) {
        val currentWidth = view.width
        val currentHeight = view.height
        var radius = 0f
        if (currentWidth > 0 && currentHeight > 0) {
            val minorSize = minOf(currentWidth, currentHeight)
            val density = service.resources.displayMetrics.density.coerceAtLeast(1f)
            val autoRadius = ((minorSize / density) * 0.04f).coerceIn(6f, 12f) * density
            val configuredRadius = service.cornerRadiusPx.takeIf { it > 0f } ?: autoRadius
            radius = configuredRadius.coerceIn(
                0f,
                minorSize / 2f
            )
        }
        outline.setRoundRect(0, 0, view.width, view.height, radius)
    }
}
