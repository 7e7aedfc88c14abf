/*
 * Optional fragment-level default sample duration, size and flags, with the same fields as
 * Mp4Trex.
 */
package app.floating2

data class TfhdInfo(
    val defaultSampleDuration: Long?,
    val defaultSampleSize: Int?,
    val defaultSampleFlags: Long?
)
