/*
 * Drives the video player's method channels through the app's Flutter engine under Robolectric,
 * the way Dart would, against a Matroska file built in memory. launch boots MainActivity and
 * writes a fresh temp file before each test. Each test then creates a player on the main channel
 * and queries or changes it through the advanced channel, using the playerId that create returned.
 * Player work is asynchronous, so checks poll through advance, which steps the main looper until a
 * condition holds. Every reply passes through call, which fails the test unless the handler
 * answered before callMethod returned.
 */
package io.flutter.plugins.videoplayer;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.example.qingcheng.Answer;
import com.example.qingcheng.MainActivity;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** the video player plugin and its advanced channel, called as Dart calls them. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerPluginTest {
    /**
     * Main plugin channel; create here returns the player id that every other call passes as
     * playerId.
     */
    private static final String MAIN = "io.flutter.plugins.videoplayer/exo";
    private static final String ADVANCED = "io.flutter.plugins.videoplayer/exo_plus";
    /**
     * Only a prefix: each player's subtitle event channel is this followed by the id that create
     * returned.
     */
    private static final String SUBTITLES = "io.flutter.plugins.videoplayer/exo_plus/subtitleEvents_";
    /**
     * Error code of the advanced channel; the main channel answers video_player_error instead.
     */
    private static final String ERROR = "advanced_video_player_error";

    private DartExecutor dart;
    private File video;

    @Before
    public void launch() throws Exception {
        // setup() takes the activity through create, start and resume, so the engine and its
        // plugins exist before any channel call.
        dart = Robolectric.buildActivity(MainActivity.class).setup().get().getFlutterEngine().getDartExecutor();
        // A new temp file for each test, removed again in cleanUp.
        video = File.createTempFile("sub", ".mkv");
        Files.write(video.toPath(), matroska());
    }

    @After
    public void cleanUp() {
        // The pause flag is static and outlives a test, so it is cleared here even when a test
        // failed before resuming loading.
        AlwaysLoadControl.setGlobalPaused(false);
        video.delete();
    }

    @Test
    public void playerListsSelectsAndShowsSubtitlesThenDisposes() {
        long id = create(video.getPath());
        dart.listen(SUBTITLES + id, null);
        // The track list stays empty until the player has read the file, so this waits up to 5 s
        // of looper time for a track to appear.
        assertTrue(advance(() -> !((List<?>) advanced("getTextTracks", id, null).value).isEmpty()));

        List<?> tracks = (List<?>) advanced("getTextTracks", id, null).value;
        assertEquals(1, tracks.size());
        Map<?, ?> track = (Map<?, ?>) tracks.get(0);
        // Track ids are two numbers joined by an underscore; the malformed ids in the error test
        // fail on that format.
        assertEquals("1_0", track.get("trackId"));
        // The file stores the three-letter "eng"; the reply gives the two-letter "en", and the
        // track name "English" comes back as the label.
        assertEquals("en", track.get("language"));
        assertEquals("English", track.get("label"));
        assertEquals(true, track.get("isSelected"));
        // The file's S_TEXT/UTF8 track is reported with the SubRip MIME type.
        assertEquals("application/x-subrip", track.get("mimeType"));

        Map<?, ?> format = (Map<?, ?>) advanced("getVideoFormatInfo", id, null).value;
        // Taken from the video track that matroska() writes: V_VP9 at 320x240.
        assertEquals("video/x-vnd.on2.vp9", format.get("mimeType"));
        assertEquals(320, format.get("width"));
        assertEquals(240, format.get("height"));

        // The first cue reaches Dart on the player's own event channel.
        Map<String, Object> hello = Map.of("cues", List.of(Map.of("presentationTimeUs", 0L, "text", "Hello")));
        // presentationTimeUs must be a Long, not an Integer, because Map.equals compares values
        // with equals; only the Hello cue at 0 is awaited, not World at 1 s.
        assertTrue(advance(() -> dart.sent.stream().anyMatch(m -> (SUBTITLES + id).equals(m.channel) && hello.equals(m.arguments))));

        // Disabling text tracks unselects it; selecting it by id brings it back.
        assertNull(advanced("disableTextTrack", id, null).errorCode);
        // A selection change takes effect asynchronously, so the flag is polled instead of being
        // read once.
        assertTrue(advance(() -> isSelected(id) == false));
        assertNull(advanced("selectTextTrack", id, "1_0").errorCode);
        assertTrue(advance(() -> isSelected(id) == true));

        Answer disposed = call(MAIN, "dispose", Map.of("playerId", id));
        assertNull(disposed.errorCode);
        // Disposing also removes the player's subtitle stream handler.
        assertNull(dart.handlerOf(SUBTITLES + id));
        // After dispose the id is gone, so the advanced channel no longer finds the player.
        assertEquals(ERROR, advanced("getTextTracks", id, null).errorCode);
        // A second dispose of the same id is an error on the main channel, which has its own error
        // code.
        assertEquals("video_player_error", call(MAIN, "dispose", Map.of("playerId", id)).errorCode);
    }

    @Test
    public void unknownPlayersAndMalformedArgumentsAnswerErrors() {
        long id = create("file://" + video.getPath());
        // Waits until the tracks are known, so the track-id errors below are not caused by a
        // player that is still reading the file.
        assertTrue(advance(() -> !((List<?>) advanced("getTextTracks", id, null).value).isEmpty()));
        // No player was created with this id.
        assertEquals(ERROR, advanced("getTextTracks", 999L, null).errorCode);
        // The arguments carry no playerId at all.
        assertEquals(ERROR, call(ADVANCED, "getVideoFormatInfo", Map.of()).errorCode);
        // "x" has no underscore, "1_x" has a part that is not a number, and "7_0" names no track
        // of this file; each gets the advanced error.
        assertEquals(ERROR, advanced("selectTextTrack", id, "x").errorCode);
        assertEquals(ERROR, advanced("selectTextTrack", id, "1_x").errorCode);
        assertEquals(ERROR, advanced("selectTextTrack", id, "7_0").errorCode);
        assertEquals(ERROR, advanced("getAudioTrackSupport", id, "0_0").errorCode);
        // handleAudioFocus is sent as the string "true" instead of a Boolean, and the channel
        // answers that with an error.
        assertEquals(ERROR, call(ADVANCED, "setHandleAudioFocus", Map.of("playerId", id, "handleAudioFocus", "true")).errorCode);
        // create needs a uri; without one, the main channel answers with its own error code.
        assertEquals("video_player_error", call(MAIN, "create", Map.of()).errorCode);
        // The probe needs no player; a path that is no file gives an empty description.
        assertEquals("", call(ADVANCED, "probeLocalMediaFormat", Map.of("filePath", video.getPath() + ".none")).value);
        // The answer to dispose is not checked here; the call only releases the player.
        call(MAIN, "dispose", Map.of("playerId", id));
    }

    @Test
    public void pauseExoLoadingHoldsBufferingUntilResumed() {
        // Pausing comes before create, so the player starts out under the pause.
        assertEquals(true, call(MainActivity.BACKGROUND_CHANNEL, "pauseExoLoading", null).value);
        long id = create(video.getPath());
        // Tracks still appear while loading is paused; only buffering is held back, as the next
        // check shows.
        assertTrue(advance(() -> !((List<?>) advanced("getTextTracks", id, null).value).isEmpty()));
        // assertFalse needs advance to run all 500 passes with nothing buffered, so this check
        // alone takes at least 2.5 s of real sleep.
        assertFalse(advance(() -> buffered(id) > 0));
        assertEquals(true, call(MainActivity.BACKGROUND_CHANNEL, "resumeExoLoading", null).value);
        // After resuming, buffering must start within a single wait window.
        assertTrue(advance(() -> buffered(id) > 0));
        call(MAIN, "dispose", Map.of("playerId", id));
    }

    private long buffered(long id) {
        // The channel is expected to answer a Long; any other number type fails this cast.
        return (Long) advanced("getDecoderBufferedPosition", id, null).value;
    }

    private boolean isSelected(long id) {
        // Reads only the first track, because the test file has a single text track.
        return (Boolean) ((Map<?, ?>) ((List<?>) advanced("getTextTracks", id, null).value).get(0)).get("isSelected");
    }

    private long create(String uri) {
        Answer created = call(MAIN, "create", Map.of("uri", uri));
        // errorCode is the asserted value and errorMessage is the failure text, so a failing
        // create reports the handler's own message.
        assertNull(created.errorMessage, created.errorCode);
        return (Long) created.value;
    }

    private Answer advanced(String method, long id, String trackId) {
        // Map.of rejects null values, so trackId is added only when one is given.
        return call(ADVANCED, method, trackId == null ? Map.of("playerId", id) : Map.of("playerId", id, "trackId", trackId));
    }

    private Answer call(String channel, String method, Object args) {
        Answer answer = new Answer();
        dart.callMethod(channel, method, args, answer);
        // answered is checked as soon as callMethod returns, so a handler that replies later, from
        // another thread or a posted task, fails here.
        assertTrue(method + " answered", answer.answered);
        return answer;
    }

    /** Runs the main looper (and with it ExoPlayer's thread) until done holds, for at most 5 s of its clock. */
    private static boolean advance(BooleanSupplier done) {
        // 500 passes of 10 ms of looper time make the 5 s limit; the 5 ms real sleep in each pass
        // gives threads outside the main looper wall-clock time to run.
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        return false;
    }

    // A 2 s Matroska file: VP9 320x240 placeholder frames every 40 ms and an English S_TEXT/UTF8 track
    // with "Hello" at 0 and "World" at 1 s.
    private static byte[] matroska() {
        // Placeholder frame: five fixed leading bytes, then zeros up to 69 bytes.
        byte[] frame = new byte[69];
        System.arraycopy(new byte[] {(byte) 0x82, 0x49, (byte) 0x83, 0x42, 0}, 0, frame, 0, 5);
        ByteArrayOutputStream cluster = new ByteArrayOutputStream();
        cluster.writeBytes(u(0xE7, 0));
        // t runs 0, 40, …, 1960, so the cluster holds 50 video blocks.
        for (int t = 0; t < 2000; t += 40) {
            cluster.writeBytes(el(0xA3, block(1, t, 0x80, frame)));
            // A text block is added only at 0 and 1000, after the video block of the same time, so
            // the two cues sit in time order among the frames.
            if (t == 0 || t == 1000) {
                byte[] text = (t == 0 ? "Hello" : "World").getBytes(UTF_8);
                cluster.writeBytes(el(0xA0, el(0xA1, block(2, t, 0, text)), u(0x9B, 900)));
            }
        }
        byte[] ebml = el(0x1A45DFA3, u(0x4286, 1), u(0x42F7, 1), u(0x42F2, 4), u(0x42F3, 8),
                s(0x4282, "matroska"), u(0x4287, 4), u(0x4285, 2));
        // ByteBuffer writes the double in 8 bytes, big-endian by default.
        byte[] info = el(0x1549A966, u(0x2AD7B1, 1000000), el(0x4489, ByteBuffer.allocate(8).putDouble(2000).array()));
        byte[] videoTrack = el(0xAE, u(0xD7, 1), u(0x73C5, 1), u(0x83, 1), s(0x86, "V_VP9"),
                el(0xE0, u(0xB0, 320), u(0xBA, 240)));
        byte[] textTrack = el(0xAE, u(0xD7, 2), u(0x73C5, 2), u(0x83, 0x11), s(0x86, "S_TEXT/UTF8"),
                s(0x22B59C, "eng"), s(0x536E, "English"));
        return cat(ebml, el(0x18538067, info, el(0x1654AE6B, videoTrack, textTrack), el(0x1F43B675, cluster.toByteArray())));
    }

    private static byte[] block(int track, int timecode, int flags, byte[] data) {
        // The track number goes in one byte with its top bit set, so it must stay below 128; only
        // the low 16 bits of timecode are kept, and the largest used here is 1960.
        return cat(new byte[] {(byte) (0x80 | track), (byte) (timecode >> 8), (byte) timecode, (byte) flags}, data);
    }

    /**
     * Writes id in as few bytes as hold it, then the data length as an l-byte size field marked by
     * bit 7*l, then the data itself.
     */
    private static byte[] el(long id, byte[]... parts) {
        byte[] data = cat(parts);
        int l = 1;
        // Picks the smallest l whose 7*l bits hold the length without all of them being ones, a
        // value Matroska reserves for an unknown size: 126 bytes fit in one byte (0xFE), while 127
        // need two (0x407F).
        while (data.length >= (1L << (7 * l)) - 1) {
            l++;
        }
        return cat(bigEndian(id, 0), bigEndian(data.length | (1L << (7 * l)), l), data);
    }

    /**
     * The value goes in the fewest big-endian bytes that hold it, at least one.
     */
    private static byte[] u(long id, long value) {
        return el(id, bigEndian(value, 0));
    }

    private static byte[] s(long id, String value) {
        return el(id, value.getBytes(UTF_8));
    }

    /** value in size bytes, or in as few as hold it (at least one) when size is 0. */
    private static byte[] bigEndian(long value, int size) {
        // (71 - leading zeros) / 8 rounds the bit count up to whole bytes: 1000000 has 44 leading
        // zeros, giving 27 / 8 = 3 bytes, and 0 gives 7 / 8 = 0, which is raised to 1.
        int n = size > 0 ? size : Math.max(1, (71 - Long.numberOfLeadingZeros(value)) / 8);
        byte[] out = new byte[n];
        for (int i = 0; i < n; i++) {
            // Most significant byte first; when a fixed size is too small, the higher bytes are
            // dropped.
            out[i] = (byte) (value >> (8 * (n - 1 - i)));
        }
        return out;
    }

    private static byte[] cat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.writeBytes(part);
        }
        return out.toByteArray();
    }
}
