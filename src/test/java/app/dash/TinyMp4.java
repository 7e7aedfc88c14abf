/*
 * Builds minimal ISO-BMFF files in memory and reads them back through a media3 Extractor. Boxes
 * are assembled bottom-up from big-endian helpers: box prefixes a 32-bit size that counts its own
 * 8-byte header, and full adds the version-and-flags word. init yields ftyp plus moov, either
 * fragmented (with mvex) or with full sample tables; segment yields moof plus mdat; plainVideo
 * joins a plain init and one mdat. demux feeds bytes to an extractor and collects each track's
 * format, sample times and key frame count.
 */
package app.dash;

import androidx.media3.common.C;
import androidx.media3.common.DataReader;
import androidx.media3.common.Format;
import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.extractor.DefaultExtractorInput;
import androidx.media3.extractor.Extractor;
import androidx.media3.extractor.ExtractorOutput;
import androidx.media3.extractor.PositionHolder;
import androidx.media3.extractor.SeekMap;
import androidx.media3.extractor.TrackOutput;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/** Tiny H.264 (320x240) and AAC tracks as ISO-BMFF (fragmented or plain), and a demuxer run over bytes. */
final class TinyMp4 {
    /**
     * Concatenates the parts in order. This write overload declares no IOException, so none has to
     * be handled.
     */
    static byte[] cat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) out.write(p, 0, p.length);
        return out.toByteArray();
    }

    /**
     * ByteBuffer is big-endian by default, which is the byte order ISO-BMFF fields use.
     */
    static byte[] ints(int... v) {
        ByteBuffer b = ByteBuffer.allocate(v.length * 4);
        for (int x : v) b.putInt(x);
        return b.array();
    }

    static byte[] shorts(int... v) {
        ByteBuffer b = ByteBuffer.allocate(v.length * 2);
        // Each value is cut to 16 bits, so 0xFFFF is written as two bytes of all ones.
        for (int x : v) b.putShort((short) x);
        return b.array();
    }

    static byte[] bytes(int... v) {
        byte[] b = new byte[v.length];
        for (int i = 0; i < v.length; i++) b[i] = (byte) v[i];
        return b;
    }

    /**
     * The size is the body length plus 8 for the size and type fields, and the type must be four
     * ASCII characters. Example: an empty body gives size 8.
     */
    static byte[] box(String type, byte[]... parts) {
        byte[] body = cat(parts);
        return cat(ints(body.length + 8), type.getBytes(StandardCharsets.US_ASCII), body);
    }

    /**
     * versionFlags is one word, with the version in the top byte and 24 flag bits below it.
     * Example: 0x01000000 is version 1 with no flags, and 0x701 is version 0 with flags 0x701.
     */
    static byte[] full(String type, int versionFlags, byte[]... parts) {
        return box(type, ints(versionFlags), cat(parts));
    }

    static final byte[] SPS = bytes(0x67, 0x42, 0, 0x1e, 0xda, 5, 7, 0xe4);
    static final byte[] PPS = bytes(0x68, 0xce, 0x3c, 0x80);

    /** Sample i of segment seq: a length-prefixed IDR (first) or non-IDR slice, or an AAC frame of 10 + i bytes. */
    static byte[] sample(boolean video, int seq, int i) {
        if (!video) {
            byte[] b = new byte[10 + i];
            // Filling with seq makes audio samples of different segments differ, and the length 10
            // + i makes samples within a segment differ.
            java.util.Arrays.fill(b, (byte) seq);
            return b;
        }
        // The length word 5 counts the five bytes after it, so every video sample is 9 bytes long.
        return cat(ints(5), bytes(i == 0 ? 0x65 : 0x41, seq, i, 1, 2));
    }

    /** ftyp + moov. With plain samples the sample tables point at one chunk at dataOffset; otherwise fragmented (mvex). */
    static byte[] init(boolean video, int timescale, int dur, List<byte[]> plain, int dataOffset) {
        // The audio sample rate is shifted left 16 because that field is 16.16 fixed point.
        byte[] entry = video
                ? box("avc1", new byte[6], shorts(1), new byte[16], shorts(320, 240), ints(0x480000, 0x480000, 0), shorts(1), new byte[32], shorts(0x18, 0xFFFF),
                    box("avcC", bytes(1, 66, 0, 30, 0xFF, 0xE1), shorts(SPS.length), SPS, bytes(1), shorts(PPS.length), PPS))
                : box("mp4a", new byte[6], shorts(1), new byte[8], shorts(2, 16, 0, 0), ints(44100 << 16),
                    full("esds", 0, bytes(3, 25, 0, 1, 0, 4, 17, 0x40, 0x15, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 5, 2, 0x12, 0x10, 6, 1, 2)));
        // n is 0 for fragmented output, so mdhd's duration n * dur is 0 there.
        int n = plain == null ? 0 : plain.size();
        ByteArrayOutputStream sizes = new ByteArrayOutputStream();
        if (plain != null) for (byte[] s : plain) sizes.write(ints(s.length), 0, 4);
        // Fragmented output gets empty stts, stsc, stsz and stco, because its samples are
        // described in moof. Plain output gets one stts run of n samples of dur, one chunk of n
        // samples, per-sample sizes, one chunk offset, and sample 1 as the only sync sample.
        byte[] stbl = plain == null
                ? box("stbl", full("stsd", 0, ints(1), entry), full("stts", 0, ints(0)), full("stsc", 0, ints(0)), full("stsz", 0, ints(0, 0)), full("stco", 0, ints(0)))
                : box("stbl", full("stsd", 0, ints(1), entry), full("stts", 0, ints(1, n, dur)), full("stsc", 0, ints(1, 1, n, 1)),
                    full("stsz", 0, ints(0, n), sizes.toByteArray()), full("stco", 0, ints(1, dataOffset)), full("stss", 0, ints(1, 1)));
        byte[] minf = box("minf", video ? full("vmhd", 1, new byte[8]) : full("smhd", 0, new byte[4]), stbl);
        byte[] mdia = box("mdia", full("mdhd", 0, ints(0, 0, timescale, n * dur), shorts(0x55c4, 0)),
                full("hdlr", 0, ints(0), (video ? "vide" : "soun").getBytes(StandardCharsets.US_ASCII), new byte[13]), minf);
        byte[] matrix = ints(0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000);
        // Width and height are 16.16 fixed point, so 320 and 240 are shifted left 16. Only the
        // audio track gets a nonzero volume.
        byte[] tkhd = full("tkhd", 7, ints(0, 0, 1, 0, 0, 0, 0), shorts(0, 0, video ? 0 : 0x100, 0), matrix, ints(video ? 320 << 16 : 0, video ? 240 << 16 : 0));
        byte[] mvhd = full("mvhd", 0, ints(0, 0, 1000, 0, 0x10000), shorts(0x100), new byte[10], matrix, new byte[24], ints(2));
        byte[] trak = box("trak", tkhd, mdia);
        // trex declares defaults for track 1; with mvex present, the moov describes a fragmented
        // file.
        byte[] moov = plain == null ? box("moov", mvhd, trak, box("mvex", full("trex", 0, ints(1, 1, 0, 0, 0)))) : box("moov", mvhd, trak);
        return cat(box("ftyp", "iso6".getBytes(StandardCharsets.US_ASCII), ints(0), "iso6dash".getBytes(StandardCharsets.US_ASCII)), moov);
    }

    /** A progressive MP4: ftyp, moov with full sample tables, then mdat with count video samples. */
    static byte[] plainVideo(int count) {
        List<byte[]> samples = new ArrayList<>();
        for (int i = 0; i < count; i++) samples.add(sample(true, 1, i));
        // The chunk offset field has a fixed width, so the init size does not depend on its value.
        // init is built once with 0 to measure, then again with offset = that length + 8, which
        // skips mdat's header.
        int offset = init(true, 90000, 3000, samples, 0).length + 8;
        return cat(init(true, 90000, 3000, samples, offset), box("mdat", samples.toArray(new byte[0][])));
    }

    /** One media segment (moof + mdat) of count samples of dur ticks starting at t0. */
    static byte[] segment(boolean video, int seq, int count, int dur, long t0) {
        byte[][] samples = new byte[count][];
        byte[][] entries = new byte[count][];
        for (int i = 0; i < count; i++) {
            samples[i] = sample(video, seq, i);
            // Each trun entry is duration, size and flags. The flags mark the first video sample
            // and every audio sample as key frames and the other video samples as not.
            entries[i] = ints(dur, samples[i].length, !video || i == 0 ? 0x02000000 : 0x01010000);
        }
        byte[] moof = null;
        // Two passes are needed because trun's data offset counts from the start of moof, as tfhd
        // flag 0x020000 selects, to the first sample. Pass 0 measures moof with offset 0, and pass
        // 1 uses moof.length + 8 to skip mdat's header. moof has the same size in both passes.
        for (int pass = 0; pass < 2; pass++) {
            int offset = pass == 0 ? 0 : moof.length + 8;
            moof = box("moof", full("mfhd", 0, ints(seq)), box("traf", full("tfhd", 0x020000, ints(1)),
                    full("tfdt", 0x01000000, ByteBuffer.allocate(8).putLong(t0).array()), full("trun", 0x701, ints(count, offset), cat(entries))));
        }
        return cat(moof, box("mdat", samples));
    }

    /** What a demuxer reads back: per track id, its format, sample times and key frame count. */
    static final class Track implements TrackOutput {
        /**
         * Null until the extractor reports the track's format.
         */
        Format format;
        final List<Long> timesUs = new ArrayList<>();
        int keyFrames;

        @Override public void format(Format f) { format = f; }
        @Override public int sampleData(DataReader input, int length, boolean allowEndOfInput, int part) throws java.io.IOException {
            // Sample bytes are read and discarded. The method returns whatever read returned,
            // which may be fewer than length or END_OF_INPUT, and the extractor calls again for
            // the rest.
            return input.read(new byte[length], 0, length);
        }
        @Override public void sampleData(ParsableByteArray data, int length, int part) { data.skipBytes(length); }
        /**
         * Records every sample time and counts the samples flagged BUFFER_FLAG_KEY_FRAME.
         */
        @Override public void sampleMetadata(long timeUs, int flags, int size, int offset, CryptoData cryptoData) {
            timesUs.add(timeUs);
            if ((flags & C.BUFFER_FLAG_KEY_FRAME) != 0) keyFrames++;
        }
    }

    static TreeMap<Integer, Track> demux(Extractor extractor, byte[] data) throws Exception {
        TreeMap<Integer, Track> tracks = new TreeMap<>();
        // An in-memory DataReader: p is the read position. Each read copies up to len bytes and
        // returns END_OF_INPUT once all data has been consumed.
        DefaultExtractorInput input = new DefaultExtractorInput(new DataReader() {
            int p;
            @Override public int read(byte[] b, int off, int len) {
                if (p >= data.length) return C.RESULT_END_OF_INPUT;
                int n = Math.min(len, data.length - p);
                System.arraycopy(data, p, b, off, n);
                p += n;
                return n;
            }
        }, 0, data.length);
        // sniff only peeks, and resetPeekPosition rewinds that peek so that init and read see the
        // data from byte 0.
        if (!extractor.sniff(input)) throw new AssertionError("not recognised by " + extractor);
        input.resetPeekPosition();
        extractor.init(new ExtractorOutput() {
            // computeIfAbsent returns the same Track if an extractor asks for one id more than
            // once.
            @Override public TrackOutput track(int id, int type) { return tracks.computeIfAbsent(id, k -> new Track()); }
            @Override public void endTracks() {}
            @Override public void seekMap(SeekMap seekMap) {}
        });
        PositionHolder seek = new PositionHolder();
        int r;
        // Any RESULT_SEEK fails the test, so these inputs must be readable from front to back in
        // one pass.
        while ((r = extractor.read(input, seek)) != Extractor.RESULT_END_OF_INPUT) {
            if (r == Extractor.RESULT_SEEK) throw new AssertionError("seek to " + seek.position);
        }
        return tracks;
    }
}
