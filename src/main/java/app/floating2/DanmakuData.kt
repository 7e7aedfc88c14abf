/*
 * Immutable value holding one danmaku entry's text, color, time and retry count.
 */
package app.floating2

data class DanmakuData(
    val text: String,
    val color: Int,
    val time: Long,
    val retry: Int,
)
