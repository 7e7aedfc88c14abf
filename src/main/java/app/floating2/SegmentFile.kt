/*
 * Ties a file to an optional start offset, a length, stream info and a source.
 */
package app.floating2

import java.io.File

class SegmentFile(
    val startOffset: Long?,
    val length: Long,
    val file: File,
    val streamInfo: StreamInfo,
    val source: SegmentSource
)
