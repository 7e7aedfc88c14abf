/*
 * Exports local media to a new MediaStore video row along one of three paths. A plain file is
 * streamed as a single segment, and a DASH folder without merged audio has its video segments
 * concatenated. Separate video and audio tracks are parsed by two Mp4FragmentReader instances,
 * interleaved and handed to MatroskaWriter. Every path ends in save, which inserts the row and
 * streams bytes through a write callback that counts them for progress. If anything throws, save
 * deletes the row again. The readers must finish before the writer is built, because the writer
 * needs all samples to size the file.
 */
package app.dash

import android.content.ContentValues
import android.content.Context
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import app.dash.DashManifestReader.refs
import app.floating2.DashTrack
import app.floating2.ExportPlan
import app.floating2.MatroskaSample
import app.floating2.SampleOrderComparator
import app.floating2.SampleTimeComparator
import app.floating2.SegmentFile
import app.floating2.SegmentSource
import app.floating2.StreamInfo
import app.floating2.VideoFormat
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.io.OutputStream
import java.io.RandomAccessFile

/**
 * Turns a downloaded media file or DASH package folder into one video in the gallery (Movies), and
 * returns its content URI as a string. A single file or a single track is written as it is (init
 * segment, then media segments); separate video and audio tracks with merge set are remuxed into
 * Matroska. onProgress gets 0 to 1 over the bytes written.
 */
object DashExporter {

    @JvmStatic
    fun convertMedia(context: Context, inputPath: String, displayName: String, merge: Boolean, onProgress: (Double) -> Unit): String {
        val input = File(inputPath)
        // Both an empty path and a missing file stop here with FileNotFoundException, before
        // anything is inserted into MediaStore.
        if (inputPath.isEmpty() || !input.exists()) throw FileNotFoundException("Input path does not exist: $inputPath")
        if (!input.isDirectory) {
            // The file's extension is lowercased before matching, and an extension that no
            // VideoFormat lists falls back to MP4 without looking at the content.
            val format = VideoFormat.values().firstOrNull { it.extension == input.extension.lowercase() } ?: VideoFormat.MP4
            val plan = ExportPlan(format.extension, format.mimeType, outputName(displayName, input, format.extension), false, null)
            val segments = listOf(SegmentFile(null, input.length(), input, StreamInfo(null, null, null), SegmentSource.FILE))
            return save(context, plan, input.length(), onProgress) { out, onBytes -> copy(segments, out, onBytes) }
        }
        val manifest = DashManifestReader.read(input)
        val video = segments(manifest.video, manifest.streamInfo)
        // Audio is dropped unless merge is set, which sends a package with audio down the same
        // copy-only path as a video-only one.
        val audio = manifest.audio?.takeIf { merge }?.let { segments(it, manifest.streamInfo) }
        if (audio == null) {
            // Only the video representation's mime type picks WEBM or MP4 here; the audio track
            // plays no part.
            val format = if (manifest.video.mimeType == VideoFormat.WEBM.mimeType) VideoFormat.WEBM else VideoFormat.MP4
            val plan = ExportPlan(format.extension, format.mimeType, outputName(displayName, input, format.extension), false, manifest.streamInfo.durationMs)
            return save(context, plan, video.sumOf { it.length }, onProgress) { out, onBytes -> copy(video, out, onBytes) }
        }
        // Track numbers 1 and 2 become the Matroska track numbers, and the handler strings select
        // which trak of each init segment is read.
        val videoReader = Mp4FragmentReader(1, "vide")
        val audioReader = Mp4FragmentReader(2, "soun")
        val tracks = listOf(videoReader.read(video), audioReader.read(audio))
        // WebM is chosen only when both codecs fit it, for example VP9 with Opus; H.264 with AAC
        // goes to MKV.
        val webm = tracks[0].codecId in setOf("V_VP8", "V_VP9", "V_AV1") && tracks[1].codecId in setOf("A_OPUS", "A_VORBIS")
        val format = if (webm) VideoFormat.WEBM else VideoFormat.MKV
        // Each track stays in decode order; the comparator picks which track's next sample goes first.
        val comparator = SampleOrderComparator(SampleTimeComparator())
        val a = videoReader.samples
        val b = audioReader.samples
        val ordered = ArrayList<MatroskaSample>(a.size + b.size)
        var i = 0
        var j = 0
        // Two-way merge: a tie (compare <= 0) goes to the video sample, and once one list runs out
        // the rest of the other follows in its own order.
        while (i < a.size || j < b.size) ordered += if (j >= b.size || (i < a.size && comparator.compare(a[i], b[j]) <= 0)) a[i++] else b[j++]
        // The writer lays out clusters and computes totalBytes in its constructor, so save gets an
        // exact progress total.
        val writer = MatroskaWriter(tracks, ordered, webm)
        val plan = ExportPlan(format.extension, format.mimeType, outputName(displayName, input, format.extension), true, writer.durationMs)
        return save(context, plan, writer.totalBytes, onProgress) { out, onBytes -> writer.write(out, onBytes) }
    }

    /**
     * Every referenced file must exist before export starts; the init reference is recognised by
     * identity with track.initialization.
     */
    private fun segments(track: DashTrack, info: StreamInfo): List<SegmentFile> = track.refs().map { ref ->
        if (!ref.file.isFile) throw FileNotFoundException("Segment file is missing: ${ref.file.path}")
        SegmentFile(ref.byteRangeStart, ref.byteLength(), ref.file, info,
            if (ref === track.initialization) SegmentSource.INITIALIZATION else SegmentSource.MEDIA)
    }

    private fun outputName(displayName: String, input: File, extension: String): String {
        val name = displayName.trim().ifEmpty { input.name }
        // Only a known media extension is stripped, case-insensitively: for an MKV export
        // "Trip.MPD" becomes "Trip.mkv" while "notes.v2" becomes "notes.v2.mp4".
        val base = if (name.substringAfterLast('.', "").lowercase() in setOf("mp4", "m4v", "webm", "mkv", "mpd")) name.substringBeforeLast('.') else name
        return "$base.$extension"
    }

    private fun copy(segments: List<SegmentFile>, out: OutputStream, onBytes: (Long) -> Unit) {
        val buffer = ByteArray(64 * 1024)
        for (segment in segments) RandomAccessFile(segment.file, "r").use { raf ->
            raf.seek(segment.startOffset ?: 0L)
            var left = segment.length
            while (left > 0) {
                // Each read asks for at most the 64 KiB buffer or what is left of the segment, so
                // bytes past a byte range are never copied.
                val n = raf.read(buffer, 0, minOf(left, buffer.size.toLong()).toInt())
                // A file shorter than its declared range fails the export instead of yielding a
                // truncated video.
                if (n < 0) throw IOException("Segment ends early: ${segment.file.path}")
                out.write(buffer, 0, n)
                left -= n
                onBytes(n.toLong())
            }
        }
    }

    /** Inserts a pending Movies entry in MediaStore, writes it, then publishes it. */
    private fun save(context: Context, plan: ExportPlan, total: Long, onProgress: (Double) -> Unit, write: (OutputStream, (Long) -> Unit) -> Unit): String {
        val resolver = context.contentResolver
        val values = ContentValues()
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, plan.displayName)
        values.put(MediaStore.MediaColumns.MIME_TYPE, plan.mimeType)
        // From API 29 the row goes under Movies/ by relative path and stays pending until the
        // update below clears it; older versions need a real file path in the public Movies folder
        // instead.
        if (Build.VERSION.SDK_INT >= 29) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_MOVIES + "/")
            values.put(MediaStore.MediaColumns.IS_PENDING, 1)
        } else {
            val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).apply { mkdirs() }
            @Suppress("DEPRECATION")
            values.put(MediaStore.MediaColumns.DATA, File(dir, plan.displayName).path)
        }
        val uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)
            ?: throw IOException("MediaStore insert failed for ${plan.displayName}")
        try {
            onProgress(0.0)
            var written = 0L
            var reported = 0.0
            (resolver.openOutputStream(uri) ?: throw IOException("Cannot open $uri for writing")).use { out ->
                write(out) { n ->
                    written += n
                    // A zero total counts as complete at once, avoiding a division by zero, and
                    // minOf caps rounding past 1.0.
                    val p = if (total > 0) minOf(1.0, written.toDouble() / total) else 1.0
                    // Reports only after progress moves by at least one percent: with a total of
                    // 1000 and 4-byte chunks, calls fire at 12, 24, 36 bytes and so on, not 250
                    // times.
                    if (p - reported >= 0.01) { reported = p; onProgress(p) }
                }
            }
            // The pending flag is cleared only after the stream has closed, so the video is
            // published only once every byte is written.
            if (Build.VERSION.SDK_INT >= 29) {
                val done = ContentValues()
                done.put(MediaStore.MediaColumns.IS_PENDING, 0)
                resolver.update(uri, done, null, null)
            }
            // Guarantees a final 1.0 even when the last step was under one percent or nothing was
            // written.
            if (reported < 1.0) onProgress(1.0)
            return uri.toString()
        } catch (e: Exception) {
            // A failure in writing or in the update removes the half-written row before the
            // exception propagates.
            resolver.delete(uri, null, null)
            throw e
        }
    }
}
