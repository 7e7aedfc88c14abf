/*
 * All header bytes and the cluster layout are built in the constructor, from samples already in
 * output order. write then emits the prebuilt head. For each cluster and each sample it writes a
 * fixed-size header followed by sample bytes read from the source files. Progress is reported in
 * exactly the byte counts that the size sums assume. The companion encodes EBML ids, variable
 * sizes and typed elements.
 */
package app.dash

import app.floating2.MatroskaCluster
import app.floating2.MatroskaSample
import app.floating2.MatroskaTrack
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.OutputStream
import java.io.RandomAccessFile

/**
 * Writes tracks and their samples (already in output order) as one Matroska/WebM file: EBML
 * header, Segment with Info and Tracks, then Clusters of SimpleBlocks whose data is copied from the
 * sample files. Sizes are known up front, so the output is written in one pass with no seeking.
 */
class MatroskaWriter(private val tracks: List<MatroskaTrack>, samples: List<MatroskaSample>, webm: Boolean) {
    val clusters = ArrayList<MatroskaCluster>()
    /**
     * Duration is the latest sample end, so a sample at 9980 ms lasting 40 ms gives 10020; with no
     * samples it is 0.
     */
    val durationMs = samples.maxOfOrNull { it.timecodeMs + it.durationMs } ?: 0L
    private val head: ByteArray
    val totalBytes: Long

    init {
        val video = tracks.firstOrNull { it.type == 1 }?.number
        var current = ArrayList<MatroskaSample>()
        var hasVideo = false
        var timecode = 0L
        // A cluster starts at each video keyframe, and whenever a block's relative timecode would
        // leave the signed 16-bit range.
        for (s in samples) {
            // hasVideo keeps a keyframe in a cluster that audio just opened, so audio at 0 ms and
            // a keyframe at 0 ms share one cluster.
            val startsCluster = s.trackNumber == video && s.keyframe && hasVideo
            // The range test mirrors the block's signed 16-bit offset: a cluster at 0 ms holds
            // samples up to 32767 ms, and a sample at 32768 ms opens a new cluster.
            if (clusters.isEmpty() || startsCluster || s.timecodeMs - timecode !in -32768..32767) {
                // A negative sample time is clamped to 0 for the cluster, so that sample keeps a
                // negative offset inside its block.
                timecode = maxOf(0L, s.timecodeMs)
                current = ArrayList()
                hasVideo = false
                clusters += MatroskaCluster(timecode, current)
            }
            current.add(s)
            if (s.trackNumber == video) hasVideo = true
        }
        val header = master(0x1A45DFA3, uint(0x4286, 1), uint(0x42F7, 1), uint(0x42F2, 4), uint(0x42F3, 8),
            string(0x4282, if (webm) "webm" else "matroska"), uint(0x4287, 4), uint(0x4285, 2))
        // A scale of 1,000,000 ns makes every timecode in the file a millisecond, matching the
        // sample values.
        val info = master(0x1549A966, uint(0x2AD7B1, 1_000_000), float(0x4489, durationMs.toDouble()),
            string(0x4D80, "DashExporter"), string(0x5741, "DashExporter"))
        // Each entry reuses its track number as its UID, and type 1 selects the video settings
        // block while other types get the audio one.
        val entries = tracks.map { t ->
            val parts = arrayListOf(uint(0xD7, t.number.toLong()), uint(0x73C5, t.number.toLong()), uint(0x83, t.type.toLong()),
                uint(0x9C, 0), string(0x86, t.codecId))
            if (t.codecPrivate.isNotEmpty()) parts += element(0x63A2, t.codecPrivate)
            if (t.codecId == "A_OPUS") {
                // Bytes 10 and 11 of the OpusHead built by Mp4FragmentReader hold the
                // little-endian pre-skip; 312 samples at 48 kHz become 312 × 1e9 / 48000 =
                // 6,500,000 ns.
                val preSkip = (t.codecPrivate[10].toInt() and 0xFF) or ((t.codecPrivate[11].toInt() and 0xFF) shl 8)
                parts += uint(0x56AA, preSkip * 1_000_000_000L / 48000)
                parts += uint(0x56BB, 80_000_000)
            }
            parts += if (t.type == 1) master(0xE0, uint(0xB0, (t.width ?: 0).toLong()), uint(0xBA, (t.height ?: 0).toLong()))
            else master(0xE1, float(0xB5, t.samplingFrequency ?: 0.0), uint(0x9F, (t.channels ?: 0).toLong()))
            master(0xAE, *parts.toTypedArray())
        }
        val trackBytes = master(0x1654AE6B, *entries.toTypedArray())
        // Each cluster costs 12 bytes beyond its body (4-byte id and 8-byte size), which is why 12
        // is added here and again in totalBytes.
        val segmentSize = info.size + trackBytes.size + clusters.sumOf { 12L + clusterSize(it) }
        head = concat(header, id(0x18538067), size8(segmentSize), info, trackBytes)
        totalBytes = head.size + clusters.sumOf { 12L + clusterSize(it) }
    }

    /**
     * A cluster body is its timecode element plus 13 bytes per block (1-byte id, 8-byte size, 4
     * bytes of track, time and flags) and the sample data.
     */
    private fun clusterSize(c: MatroskaCluster): Long =
        uint(0xE7, c.timecodeMs).size + c.samples.sumOf { 13L + (it as MatroskaSample).size }

    fun write(out: OutputStream, onBytes: (Long) -> Unit) {
        out.write(head)
        onBytes(head.size.toLong())
        // Each source file is opened once and reused across samples, and all of them are closed in
        // finally.
        val files = HashMap<File, RandomAccessFile>()
        val buffer = ByteArray(64 * 1024)
        try {
            for (c in clusters) {
                val tc = uint(0xE7, c.timecodeMs)
                out.write(concat(id(0x1F43B675), size8(clusterSize(c)), tc))
                onBytes(12L + tc.size)
                for (any in c.samples) {
                    val s = any as MatroskaSample
                    // This fits in 16 bits because the constructor opened a new cluster whenever
                    // the offset would leave -32768..32767.
                    val rel = (s.timecodeMs - c.timecodeMs).toInt()
                    // The track number is written as a one-byte vint (0x80 or n), which only holds
                    // small numbers; flag 0x80 marks a keyframe.
                    out.write(concat(byteArrayOf(0xA3.toByte()), size8(4L + s.size),
                        byteArrayOf((0x80 or s.trackNumber).toByte(), (rel shr 8).toByte(), rel.toByte(), if (s.keyframe) 0x80.toByte() else 0)))
                    val raf = files.getOrPut(s.file) { RandomAccessFile(s.file, "r") }
                    raf.seek(s.offset)
                    var left = s.size
                    while (left > 0) {
                        val n = raf.read(buffer, 0, minOf(left, buffer.size))
                        if (n < 0) throw java.io.EOFException("Sample data past the end of ${s.file.path}")
                        out.write(buffer, 0, n)
                        left -= n
                    }
                    // Counted after the data, so the running total moves in the same 13-plus-size
                    // steps that clusterSize adds up.
                    onBytes(13L + s.size)
                }
            }
        } finally {
            files.values.forEach { it.close() }
        }
    }

    companion object {
        fun id(v: Long): ByteArray {
            // Ids keep their marker bits, so the byte count comes from the numeric value:
            // 0x1A45DFA3 takes 4 bytes and 0xA3 takes one.
            val n = when { v > 0xFFFFFF -> 4; v > 0xFFFF -> 3; v > 0xFF -> 2; else -> 1 }
            return ByteArray(n) { (v shr (8 * (n - 1 - it))).toByte() }
        }

        /** An 8-byte EBML size, used for Segment, Cluster and SimpleBlock so their lengths add up simply. */
        fun size8(n: Long) = ByteArray(8) { if (it == 0) 0x01 else (n shr (8 * (7 - it))).toByte() }

        private fun size(n: Long): ByteArray {
            var len = 1
            // Chooses the shortest vint whose value bits hold n while avoiding the all-ones value:
            // 126 is written as 0xFE, while 127 needs two bytes, 0x40 0x7F.
            while (n >= (1L shl (7 * len)) - 1) len++
            return ByteArray(len) { (n shr (8 * (len - 1 - it))).toByte() }.also { it[0] = (it[0].toInt() or (0x80 shr (len - 1))).toByte() }
        }

        fun element(id: Long, payload: ByteArray) = concat(id(id), size(payload.size.toLong()), payload)
        fun master(id: Long, vararg children: ByteArray) = element(id, concat(*children))
        fun string(id: Long, s: String) = element(id, s.toByteArray(Charsets.UTF_8))
        /**
         * Always an 8-byte big-endian double, since ByteBuffer defaults to big-endian.
         */
        fun float(id: Long, d: Double) = element(id, java.nio.ByteBuffer.allocate(8).putDouble(d).array())
        fun uint(id: Long, v: Long): ByteArray {
            var n = 1
            // Uses the fewest big-endian bytes, at least one: 0 and 1 take one byte and 1,000,000
            // takes three, while ushr makes a negative value take all 8.
            while (n < 8 && (v ushr (8 * n)) != 0L) n++
            return element(id, ByteArray(n) { (v shr (8 * (n - 1 - it))).toByte() })
        }

        fun concat(vararg parts: ByteArray): ByteArray = ByteArrayOutputStream().apply { parts.forEach { write(it) } }.toByteArray()
    }
}
