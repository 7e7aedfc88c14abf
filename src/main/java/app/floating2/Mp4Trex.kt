/*
 * Optional track-level default sample duration, size and flags for MP4 fragments.
 */
package app.floating2

data class Mp4Trex(
    val defaultSampleDuration: Long?,
    val defaultSampleSize: Int?,
    val defaultSampleFlags: Long?
)
