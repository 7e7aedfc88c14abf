/*
 * Holds one DASH package: its root folder, a video track and an optional audio track, the total
 * byte count, and timing attributes kept as unparsed strings.
 */
package app.floating2

import java.io.File

data class DashManifest(
    val packageRoot: File,
    val video: DashTrack,
    val audio: DashTrack?,
    val streamInfo: StreamInfo,
    val totalBytes: Long,
    val mediaPresentationDuration: String?,
    val periodDuration: String?,
    val minBufferTime: String?
)
