/*
 * Parses ISO BMFF boxes from segment files. read scans each segment's byte range for top-level
 * boxes. It loads moov to fix the track's codec, timescale and trex defaults. It then loads each
 * moof and turns its trun entries into samples that point by file offset into the following mdat.
 * State carries across segments and across calls, so the init segment must come before the media.
 * If read is called again, both samples and the decode clock keep growing.
 */
package app.dash

import app.floating2.IsoBox
import app.floating2.IsoFileBox
import app.floating2.MatroskaSample
import app.floating2.MatroskaTrack
import app.floating2.Mp4Trex
import app.floating2.SegmentFile
import app.floating2.TfhdInfo
import app.floating2.TrunSample
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Reads one fragmented-MP4 track (init segment, then moof/mdat media segments) into a
 * [MatroskaTrack] and its [MatroskaSample]s in decode order, with millisecond timecodes.
 */
class Mp4FragmentReader(private val trackNumber: Int, private val handler: String) {
    var track: MatroskaTrack? = null
        private set
    /**
     * Samples keep only file offsets and sizes; MatroskaWriter copies the data later.
     */
    val samples = ArrayList<MatroskaSample>()
    private var trackId = 0
    /**
     * Running decode time in timescale units; a traf without tfdt continues from where the
     * previous fragment ended.
     */
    private var nextDecodeTime = 0L

    fun read(segments: List<SegmentFile>): MatroskaTrack {
        for (segment in segments) RandomAccessFile(segment.file, "r").use { raf ->
            val start = segment.startOffset ?: 0L
            // Box positions are absolute in the file, so a byte-range segment inside a larger file
            // is scanned only from start to start + length.
            val boxes = fileBoxes(raf, start, start + segment.length)
            for ((i, box) in boxes.withIndex()) when (box.type) {
                "moov" -> readMoov(load(raf, box))
                "moof" -> {
                    val t = track ?: throw IOException("No moov box before the media of ${segment.file.path}")
                    // Sample data is taken from the first mdat after this moof; without one, the
                    // data offsets start at the moof's end.
                    val mdat = boxes.drop(i + 1).firstOrNull { it.type == "mdat" }
                    readMoof(t, segment, box, load(raf, box), mdat?.contentStart ?: box.end)
                }
            }
        }
        return track ?: throw IOException("No moov box in ${segments.firstOrNull()?.file?.path}")
    }

    private fun readMoov(moov: ByteArray) {
        // The handler type sits 8 bytes into hdlr's content, after version/flags and a 4-byte
        // pre_defined field.
        val trak = children(moov, 0, moov.size, "trak").firstOrNull { trak ->
            path(moov, trak, "mdia", "hdlr")?.let { fourcc(moov, it.contentStart + 8) } == handler
        } ?: throw IOException("No $handler track in moov")
        val tkhd = path(moov, trak, "tkhd")!!
        // A version 1 tkhd has 64-bit creation and modification times (16 bytes) instead of 8
        // bytes, and track_ID follows them.
        trackId = int(moov, tkhd.contentStart + 4 + if (moov[tkhd.contentStart].toInt() == 1) 16 else 8)
        val mdhd = path(moov, trak, "mdia", "mdhd")!!
        val timescale = uint(moov, mdhd.contentStart + 4 + if (moov[mdhd.contentStart].toInt() == 1) 16 else 8)
        val stsd = path(moov, trak, "mdia", "minf", "stbl", "stsd") ?: throw IOException("No stsd box in moov")
        // The +8 skips stsd's version/flags and entry count; only the first sample entry is used.
        val entry = children(moov, stsd.contentStart + 8, stsd.end).first()
        val c = entry.contentStart
        val video = handler == "vide"
        // Codec config boxes follow the fixed sample entry fields, which take 78 bytes in a visual
        // entry and 28 in an audio one.
        val configs = children(moov, c + if (video) 78 else 28, entry.end)
        fun config(type: String) = configs.firstOrNull { it.type == type }?.let { moov.copyOfRange(it.contentStart, it.end) }
        val (codecId, codecPrivate) = when (entry.type) {
            "avc1", "avc3" -> "V_MPEG4/ISO/AVC" to config("avcC")
            "hvc1", "hev1" -> "V_MPEGH/ISO/HEVC" to config("hvcC")
            "vp08" -> "V_VP8" to null
            "vp09" -> "V_VP9" to null
            "av01" -> "V_AV1" to config("av1C")
            "mp4a" -> "A_AAC" to config("esds")?.let(::audioSpecificConfig)
            "Opus" -> "A_OPUS" to config("dOps")?.let(::opusHead)
            "ac-3" -> "A_AC3" to null
            "ec-3" -> "A_EAC3" to null
            else -> throw IOException("Unsupported codec ${entry.type} in $handler track")
        }
        // trex is matched by track_ID, and its default duration, size and flags lie at content
        // offsets 12, 16 and 20; without a match all three are null.
        val trex = children(moov, 0, moov.size, "mvex").firstOrNull()
            ?.let { mvex -> children(moov, mvex.contentStart, mvex.end, "trex").firstOrNull { int(moov, it.contentStart + 4) == trackId } }
            ?.let { Mp4Trex(uint(moov, it.contentStart + 12), int(moov, it.contentStart + 16), uint(moov, it.contentStart + 20)) }
            ?: Mp4Trex(null, null, null)
        // Width and height are 16-bit values at entry offsets 24 and 26. For audio, the channel
        // count is at 16 and the sample rate is 16.16 fixed point at 24, so 0xAC440000 / 65536
        // gives 44100.0.
        track = MatroskaTrack(
            trackNumber, if (video) 1 else 2, codecId, codecPrivate ?: ByteArray(0), timescale,
            if (video) short(moov, c + 24) else null, if (video) short(moov, c + 26) else null,
            if (video) null else uint(moov, c + 24) / 65536.0, if (video) null else short(moov, c + 16), trex
        )
    }

    private fun readMoof(track: MatroskaTrack, segment: SegmentFile, moofBox: IsoFileBox, moof: ByteArray, mdatStart: Long) {
        for (traf in children(moof, 0, moof.size, "traf")) {
            val tfhdBox = children(moof, traf.contentStart, traf.end, "tfhd").firstOrNull() ?: continue
            // Only the low 24 bits are flags; the top byte of that word is the version.
            val flags = int(moof, tfhdBox.contentStart) and 0xFFFFFF
            if (int(moof, tfhdBox.contentStart + 4) != trackId) continue
            var p = tfhdBox.contentStart + 8
            // With no explicit base offset, data offsets count from the moof's own file position.
            var base = moofBox.start
            if (flags and 0x1 != 0) { base = long(moof, p); p += 8 }
            // The sample description index is not used, but p must still skip it so later fields
            // are read at the right place.
            if (flags and 0x2 != 0) p += 4
            val dur = if (flags and 0x8 != 0) uint(moof, p).also { p += 4 } else null
            val size = if (flags and 0x10 != 0) int(moof, p).also { p += 4 } else null
            val tfhd = TfhdInfo(dur, size, if (flags and 0x20 != 0) uint(moof, p) else null)
            children(moof, traf.contentStart, traf.end, "tfdt").firstOrNull()?.let {
                nextDecodeTime = if (moof[it.contentStart].toInt() == 1) long(moof, it.contentStart + 4) else uint(moof, it.contentStart + 4)
            }
            // If a trun gives no data offset, its samples continue right after the previous trun's
            // data, beginning at the mdat content.
            var dataPos = mdatStart
            for (trun in children(moof, traf.contentStart, traf.end, "trun")) {
                val f = int(moof, trun.contentStart) and 0xFFFFFF
                val count = int(moof, trun.contentStart + 4)
                var q = trun.contentStart + 8
                // The data offset is signed and relative to base: base 5000 with offset 120 puts
                // the first sample at file byte 5120.
                if (f and 0x1 != 0) { dataPos = base + int(moof, q); q += 4 }
                val first = if (f and 0x4 != 0) uint(moof, q).also { q += 4 } else null
                for (i in 0 until count) {
                    // Per-sample fields come in the order duration, size, flags and composition
                    // offset, each only when its bit is set.
                    val s = TrunSample(
                        if (f and 0x100 != 0) uint(moof, q).also { q += 4 } else null,
                        if (f and 0x200 != 0) int(moof, q).also { q += 4 } else null,
                        if (f and 0x400 != 0) uint(moof, q).also { q += 4 } else null,
                        if (f and 0x800 != 0) int(moof, q).toLong().also { q += 4 } else 0L
                    )
                    // Each value falls back from the sample to the tfhd defaults, then to the trex
                    // defaults, and finally to 0.
                    val duration = s.duration ?: tfhd.defaultSampleDuration ?: track.trex.defaultSampleDuration ?: 0L
                    val sampleSize = s.size ?: tfhd.defaultSampleSize ?: track.trex.defaultSampleSize ?: 0
                    // With no flags anywhere the value is 0, which counts as a keyframe. The
                    // timecode is (decode time + offset) × 1000 / timescale, truncated: 180000 +
                    // 3000 at 90000 gives 2033 ms.
                    val sampleFlags = (if (i == 0) first else null) ?: s.flags ?: tfhd.defaultSampleFlags ?: track.trex.defaultSampleFlags ?: 0L
                    // sample_is_non_sync_sample is bit 16 of the sample flags.
                    samples += MatroskaSample(
                        trackNumber, segment.file, dataPos, sampleSize,
                        (nextDecodeTime + s.compositionTimeOffset) * 1000 / track.timescale,
                        duration * 1000 / track.timescale, sampleFlags and 0x10000L == 0L
                    )
                    // Samples in a trun are contiguous, so each offset is the previous one plus
                    // its size.
                    dataPos += sampleSize
                    // Decode time advances by duration alone; the composition offset shifts only
                    // the timecode.
                    nextDecodeTime += duration
                }
            }
        }
    }

    companion object {
        fun fileBoxes(raf: RandomAccessFile, from: Long, to: Long): List<IsoFileBox> {
            val out = ArrayList<IsoFileBox>()
            var pos = from
            while (pos + 8 <= to) {
                raf.seek(pos)
                // The 32-bit size is unsigned: 1 means a 64-bit size follows the type, and 0 means
                // the box runs to the end of the range.
                var size = raf.readInt().toLong() and 0xFFFFFFFFL
                val type = String(ByteArray(4).also { raf.readFully(it) }, Charsets.ISO_8859_1)
                var header = 8L
                if (size == 1L) { size = raf.readLong(); header = 16L } else if (size == 0L) size = to - pos
                // A size smaller than its own header ends the scan instead of looping in place.
                if (size < header) break
                out += IsoFileBox(type, pos, header, pos + header, pos + size)
                pos += size
            }
            return out
        }

        private fun load(raf: RandomAccessFile, box: IsoFileBox): ByteArray {
            raf.seek(box.contentStart)
            // Only moov and moof are loaded this way; mdat data stays on disk.
            return ByteArray((box.end - box.contentStart).toInt()).also { raf.readFully(it) }
        }

        /** Boxes inside an in-memory buffer; [type] keeps only that type. */
        fun children(b: ByteArray, from: Int, to: Int, type: String? = null): List<IsoBox> {
            val out = ArrayList<IsoBox>()
            var pos = from
            while (pos + 8 <= to) {
                var size = uint(b, pos)
                var header = 8
                if (size == 1L) { size = long(b, pos + 8); header = 16 } else if (size == 0L) size = (to - pos).toLong()
                // Unlike fileBoxes, this also stops at a child that would run past its parent, so
                // later reads stay inside the buffer.
                if (size < header || pos + size > to) break
                val t = fourcc(b, pos + 4)
                if (type == null || t == type) out += IsoBox(t, pos, pos + header, (pos + size).toInt())
                pos += size.toInt()
            }
            return out
        }

        private fun path(b: ByteArray, box: IsoBox, vararg types: String): IsoBox? {
            var cur = box
            for (t in types) cur = children(b, cur.contentStart, cur.end, t).firstOrNull() ?: return null
            return cur
        }

        /** The DecoderSpecificInfo (tag 5) inside esds's ES_Descriptor and DecoderConfigDescriptor. */
        private fun audioSpecificConfig(esds: ByteArray): ByteArray? {
            var p = 4
            while (p < esds.size) {
                val tag = esds[p++].toInt() and 0xFF
                var len = 0
                // Descriptor lengths use 7 bits per byte, and a set high bit means more bytes
                // follow: 0x80 0x80 0x80 0x05 decodes to 5.
                do { val x = esds[p++].toInt(); len = (len shl 7) or (x and 0x7F) } while (x and 0x80 != 0)
                when (tag) {
                    // The ES_Descriptor skips a 2-byte ES_ID and a flag byte, then an optional
                    // dependsOn id (0x80), a length-prefixed URL (0x40) and an OCR id (0x20). Its
                    // child descriptors follow, so p does not jump over len.
                    3 -> { val f = esds[p + 2].toInt(); p += 3; if (f and 0x80 != 0) p += 2; if (f and 0x40 != 0) p += 1 + (esds[p].toInt() and 0xFF); if (f and 0x20 != 0) p += 2 }
                    // The DecoderConfigDescriptor has 13 fixed bytes before its nested
                    // descriptors.
                    4 -> p += 13
                    5 -> return esds.copyOfRange(p, p + len)
                    else -> p += len
                }
            }
            return null
        }

        /** dOps (big-endian) to the OpusHead that Matroska's A_OPUS carries (little-endian). */
        private fun opusHead(d: ByteArray): ByteArray {
            // 19 bytes in all: the 8-byte magic, version, channel count, pre-skip, input sample
            // rate, output gain and mapping family.
            val b = ByteBuffer.allocate(19).order(ByteOrder.LITTLE_ENDIAN)
            b.put("OpusHead".toByteArray(Charsets.US_ASCII)).put(1).put(d[1])
            // The version byte is always written as 1 rather than copied from dOps.
            b.putShort(short(d, 2).toShort()).putInt(int(d, 4)).putShort(short(d, 8).toShort()).put(d[10])
            // Any channel mapping bytes after offset 11 are appended unchanged.
            return ByteArrayOutputStream().apply { write(b.array()); write(d, 11, d.size - 11) }.toByteArray()
        }

        fun fourcc(b: ByteArray, p: Int) = String(b, p, 4, Charsets.ISO_8859_1)
        fun int(b: ByteArray, p: Int) = ByteBuffer.wrap(b, p, 4).int
        fun uint(b: ByteArray, p: Int) = int(b, p).toLong() and 0xFFFFFFFFL
        fun long(b: ByteArray, p: Int) = ByteBuffer.wrap(b, p, 8).long
        /**
         * Returns an unsigned 16-bit value as Int; the int and long readers are big-endian because
         * ByteBuffer defaults to that order.
         */
        fun short(b: ByteArray, p: Int) = ((b[p].toInt() and 0xFF) shl 8) or (b[p + 1].toInt() and 0xFF)
    }
}
