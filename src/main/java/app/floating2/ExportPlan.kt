/*
 * Describes an export target: extension, MIME type, display name, remux need and optional
 * duration.
 */
package app.floating2

data class ExportPlan(
    val extension: String,
    val mimeType: String,
    val displayName: String,
    val needsRemux: Boolean,
    val durationMs: Long?
)
