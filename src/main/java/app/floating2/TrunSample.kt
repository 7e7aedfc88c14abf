/*
 * One run sample's optional duration, size and flags, with a required composition time offset.
 */
package app.floating2

data class TrunSample(
    val duration: Long?,
    val size: Int?,
    val flags: Long?,
    val compositionTimeOffset: Long
)
