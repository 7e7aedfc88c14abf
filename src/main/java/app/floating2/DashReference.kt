/*
 * Points to a media file, or to an inclusive byte range within it, with an optional duration.
 */
package app.floating2

import java.io.File

data class DashReference(
    val file: File,
    val byteRangeStart: Long?,
    val byteRangeEnd: Long?,
    val durationMs: Long?
) {
    /**
     * An inclusive range from 0 to 99 gives 100. If either bound is null the file length is used,
     * and a missing file gives 0.
     */
    fun byteLength(): Long {
        val start = byteRangeStart
        val end = byteRangeEnd
        if (start != null && end != null) return (end - start + 1L).coerceAtLeast(0L)
        return file.length().coerceAtLeast(0L)
    }
}
