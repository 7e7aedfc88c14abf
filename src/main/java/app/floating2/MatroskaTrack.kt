/*
 * One Matroska track's codec data, timescale and optional video or audio properties, paired with
 * Mp4Trex sample defaults.
 */
package app.floating2

data class MatroskaTrack(
    val number: Int,
    val type: Int,
    val codecId: String,
    val codecPrivate: ByteArray,
    val timescale: Long,
    val width: Int?,
    val height: Int?,
    val samplingFrequency: Double?,
    val channels: Int?,
    val trex: Mp4Trex
)
