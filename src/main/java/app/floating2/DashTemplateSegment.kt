/*
 * Pairs a template segment number with an optional duration.
 */
package app.floating2

data class DashTemplateSegment(
    val number: Long,
    val durationMs: Long?
)
