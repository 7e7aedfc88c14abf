/*
 * Describes one DASH track: an optional init reference, ordered media references, codec strings, a
 * MIME type and raw representation attributes.
 */
package app.floating2

import java.io.File

data class DashTrack(
    val packageRoot: File,
    val initialization: DashReference?,
    val mediaReferences: List<DashReference>,
    val codecs: String?,
    val normalizedCodec: String?,
    val mimeType: String,
    val representationId: String?,
    val bandwidth: String?,
    val timescale: String?
)
