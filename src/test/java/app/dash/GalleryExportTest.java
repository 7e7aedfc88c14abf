/*
 * Robolectric tests that launch the activity and send exportToGallery through the engine's
 * DartExecutor with Dart's argument map, then inspect what reached MediaStore. Setup gives the
 * content URIs with ids 1 to 5 capture streams. export polls the main looper until the call is
 * answered, and saved checks the newest insert's values and returns the bytes written for the
 * answered URI. The tests cover a merged DASH package remuxed into one Matroska file with progress
 * events, unmerged and plain-file exports that keep MP4, and the error answer for each failure.
 */
package app.dash;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.media3.common.MimeTypes;
import androidx.media3.extractor.mkv.MatroskaExtractor;
import androidx.media3.extractor.mp4.FragmentedMp4Extractor;
import androidx.media3.extractor.mp4.Mp4Extractor;
import androidx.media3.extractor.text.SubtitleParser;

import com.example.qingcheng.Answer;
import com.example.qingcheng.MainActivity;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.dart.DartExecutor.Message;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

/** exportToGallery on the download-export channel, called as Dart calls it. */
@RunWith(RobolectricTestRunner.class)
public class GalleryExportTest {
    /**
     * Each test gets a fresh directory that is removed afterwards, so a package changed by one
     * test never reaches another.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private MainActivity activity;
    private DartExecutor dart;
    private ShadowContentResolver resolver;
    /** What MediaStore received, per content URI the insert hands out. */
    private final Map<String, ByteArrayOutputStream> written = new HashMap<>();

    @Before
    public void launch() {
        // setup runs the lifecycle through resume, so the Flutter engine and its channels exist
        // before any call is sent.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = activity.getFlutterEngine().getDartExecutor();
        resolver = shadowOf(activity.getContentResolver());
        // Registers a capture stream for each content URI with ids 1 to 5, so opening any of them
        // for output writes into written under the URI string.
        for (int id = 1; id <= 5; id++) {
            Uri uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
            written.put(uri.toString(), new ByteArrayOutputStream());
            resolver.registerOutputStream(uri, written.get(uri.toString()));
        }
    }

    /**
     * Sends the call, then lets the reply arrive after callMethod returns. Each round sleeps 10 ms
     * and drains the main looper, for at most 3000 rounds, and the test fails if the call is still
     * unanswered.
     */
    private Answer export(String inputPath, String displayName, boolean merge, String requestId) throws Exception {
        Map<String, Object> args = new HashMap<>();
        args.put("inputPath", inputPath);
        args.put("displayName", displayName);
        args.put("merge", merge);
        args.put("requestId", requestId);
        Answer answer = new Answer();
        dart.callMethod(MainActivity.EXPORT_CHANNEL, "exportToGallery", args, answer);
        for (int i = 0; i < 3000 && !answer.answered; i++) { // at most ~30 s
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("exportToGallery answered", answer.answered);
        return answer;
    }

    /** The bytes MediaStore got for the answered URI, and the values it was inserted with. */
    private byte[] saved(Answer answer, String displayName, String mimeType) {
        // The answer must be a String URI. If it is not, the error message is shown in the
        // failure.
        assertTrue(String.valueOf(answer.errorMessage), answer.value instanceof String);
        // Takes the last insert, so when one test exports several times, each call checks its own
        // row.
        ContentValues values = resolver.getInsertStatements().get(resolver.getInsertStatements().size() - 1).getContentValues();
        assertEquals(displayName, values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        assertEquals(mimeType, values.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        assertEquals("Movies/", values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        // The answered URI string is also the key into written.
        return written.get(answer.value).toByteArray();
    }

    /** A package: 2 video segments of 5 frames (90 kHz, 3000 ticks each) and 2 audio segments of 5 AAC frames. */
    private File dashPackage() throws Exception {
        File dir = tmp.newFolder("pkg");
        Files.write(new File(dir, "v_init.mp4").toPath(), TinyMp4.init(true, 90000, 0, null, 0));
        Files.write(new File(dir, "a_init.mp4").toPath(), TinyMp4.init(false, 44100, 0, null, 0));
        // Video segment n starts at (n - 1) * 15000 ticks and holds five 3000-tick frames. Audio
        // segment n starts at (n - 1) * 5120 and holds five 1024-sample frames. Example: video
        // segment 2 starts at 15000 / 90000 s, about 166.7 ms, so both segments run about 333 ms,
        // as the MPD states.
        for (int n = 1; n <= 2; n++) {
            Files.write(new File(dir, "v_" + n + ".m4s").toPath(), TinyMp4.segment(true, n, 5, 3000, (n - 1) * 15000L));
            Files.write(new File(dir, "a_" + n + ".m4s").toPath(), TinyMp4.segment(false, n, 5, 1024, (n - 1) * 5120L));
        }
        // Video uses a fixed-duration SegmentTemplate of 15000 ticks numbered from 1, while audio
        // uses a SegmentTimeline with r=1, meaning two 5120-tick segments. Both addressing styles
        // must resolve to the files written above.
        String mpd = "<?xml version=\"1.0\"?>\n<MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" type=\"static\" mediaPresentationDuration=\"PT0.333S\">"
                + "<Period><AdaptationSet mimeType=\"video/mp4\" codecs=\"avc1.42001e\"><Representation id=\"v\" bandwidth=\"1000\">"
                + "<SegmentTemplate timescale=\"90000\" initialization=\"v_init.mp4\" media=\"v_$Number$.m4s\" startNumber=\"1\" duration=\"15000\"/>"
                + "</Representation></AdaptationSet><AdaptationSet mimeType=\"audio/mp4\" codecs=\"mp4a.40.2\"><Representation id=\"a\" bandwidth=\"100\">"
                + "<SegmentTemplate timescale=\"44100\" initialization=\"a_init.mp4\" media=\"a_$Number$.m4s\"><SegmentTimeline><S t=\"0\" d=\"5120\" r=\"1\"/>"
                + "</SegmentTimeline></SegmentTemplate></Representation></AdaptationSet></Period></MPD>";
        Files.write(new File(dir, "manifest.mpd").toPath(), mpd.getBytes(StandardCharsets.UTF_8));
        return dir;
    }

    /** Sample i is at i * dur / timescale seconds, within the 1 ms of Matroska timecodes. */
    private static void assertTimes(int dur, int timescale, int count, List<Long> timesUs) {
        assertEquals(timesUs.toString(), count, timesUs.size());
        // Sample i is expected at i * dur * 1e6 / timescale microseconds, within 1000. Example:
        // video sample 7 is 7 * 3000 * 1e6 / 90000 = 233333 us; audio sample 7 is 7 * 1024 * 1e6 /
        // 44100, about 162540 us.
        for (int i = 0; i < count; i++) assertEquals(timesUs.toString(), i * dur * 1e6 / timescale, timesUs.get(i), 1000);
    }

    @Test
    public void mergedPackageBecomesOneMatroskaWithBothTracksAndProgressReachesDart() throws Exception {
        // The display name Trip.mp4 comes back as Trip.mkv with the Matroska MIME type, so merging
        // replaces the extension.
        Answer answer = export(dashPackage().getPath(), "Trip.mp4", true, "req-7");
        byte[] mkv = saved(answer, "Trip.mkv", "video/x-matroska");
        // The first update sets IS_PENDING to 0, which publishes the row once the bytes are
        // written.
        assertEquals(0, resolver.getUpdateStatements().get(0).getContentValues().getAsInteger(MediaStore.MediaColumns.IS_PENDING).intValue());

        // Tracks are keyed by track number in a TreeMap; in this output the first is video and the
        // last is audio.
        TreeMap<Integer, TinyMp4.Track> tracks = TinyMp4.demux(new MatroskaExtractor(SubtitleParser.Factory.UNSUPPORTED), mkv);
        assertEquals(2, tracks.size());
        TinyMp4.Track video = tracks.firstEntry().getValue();
        TinyMp4.Track audio = tracks.lastEntry().getValue();
        assertEquals(MimeTypes.VIDEO_H264, video.format.sampleMimeType);
        assertEquals(320, video.format.width);
        assertEquals(MimeTypes.AUDIO_AAC, audio.format.sampleMimeType);
        // Ten video samples with continuous times across both segments, and two key frames, one at
        // the start of each segment.
        assertTimes(3000, 90000, 10, video.timesUs);
        assertEquals(2, video.keyFrames);
        assertTimes(1024, 44100, 10, audio.timesUs);

        // exportProgress {requestId, progress} runs from 0 to 1 and never goes back.
        List<Double> progress = new ArrayList<>();
        // Only exportProgress messages on the export channel count, and each must carry this
        // call's requestId.
        for (Message m : dart.sent) {
            if (m.channel.equals(MainActivity.EXPORT_CHANNEL) && m.method.equals("exportProgress")) {
                Map<?, ?> args = (Map<?, ?>) m.arguments;
                assertEquals("req-7", args.get("requestId"));
                progress.add((Double) args.get("progress"));
            }
        }
        assertTrue(progress.toString(), progress.size() >= 2);
        assertEquals(0.0, progress.get(0), 0);
        assertEquals(1.0, progress.get(progress.size() - 1), 0);
        for (int i = 1; i < progress.size(); i++) assertTrue(progress.toString(), progress.get(i) >= progress.get(i - 1));
    }

    @Test
    public void singleTrackAndSingleFileAreSavedWithoutRemux() throws Exception {
        // Without merge the package's video track is written as init + segments: one playable fMP4.
        File pkg = dashPackage();
        // An empty displayName falls back to the package directory's name, pkg, with .mp4.
        byte[] mp4 = saved(export(pkg.getPath(), "", false, "1"), "pkg.mp4", "video/mp4");
        // The output is read with the fragmented extractor: only the video track was written, with
        // all ten samples.
        TreeMap<Integer, TinyMp4.Track> tracks = TinyMp4.demux(new FragmentedMp4Extractor(SubtitleParser.Factory.UNSUPPORTED), mp4);
        assertEquals(1, tracks.size());
        assertEquals(MimeTypes.VIDEO_H264, tracks.firstEntry().getValue().format.sampleMimeType);
        assertEquals(10, tracks.firstEntry().getValue().timesUs.size());

        // A plain MP4 file is copied byte for byte.
        File plain = tmp.newFile("clip.mp4");
        Files.write(plain.toPath(), TinyMp4.plainVideo(4));
        // Holiday, given without an extension, gains .mp4.
        byte[] copy = saved(export(plain.getPath(), "Holiday", false, "2"), "Holiday.mp4", "video/mp4");
        assertArrayEquals(Files.readAllBytes(plain.toPath()), copy);
        tracks = TinyMp4.demux(new Mp4Extractor(SubtitleParser.Factory.UNSUPPORTED), copy);
        assertEquals(1, tracks.size());
        assertEquals(320, tracks.firstEntry().getValue().format.width);
        assertEquals(4, tracks.firstEntry().getValue().timesUs.size());
    }

    @Test
    public void failuresAnswerDownloadExportFailedSayingWhich() throws Exception {
        File pkg = dashPackage();
        // The cases run in order on one package, and each changes it further. The third deletes
        // v_2.m4s, and the fourth also rewrites the video MIME type to text/vtt while that segment
        // is still missing. Its expected message therefore requires the MPD check to come before
        // the segment checks.
        String[][] cases = {
            {"", "Input path does not exist"},
            {new File(pkg, "gone").getPath(), "Input path does not exist"},
            {pkg.getPath(), "Segment file is missing: " + new File(pkg, "v_2.m4s").getPath()},
            {pkg.getPath(), "MPD has no video track"},
        };
        for (String[] c : cases) {
            if (c[1].startsWith("Segment")) new File(pkg, "v_2.m4s").delete();
            if (c[1].startsWith("MPD")) {
                File mpd = new File(pkg, "manifest.mpd");
                Files.write(mpd.toPath(), new String(Files.readAllBytes(mpd.toPath()), StandardCharsets.UTF_8).replace("video/mp4", "text/vtt").getBytes(StandardCharsets.UTF_8));
            }
            Answer answer = export(c[0], "x", true, "r");
            // The input path is the assertion message, so a failing case names itself.
            assertEquals(c[0], "DOWNLOAD_EXPORT_FAILED", answer.errorCode);
            assertTrue(answer.errorMessage, answer.errorMessage.startsWith(c[1]));
        }
        // None of the failures inserted a MediaStore row.
        assertEquals(0, resolver.getInsertStatements().size());
        Answer other = new Answer();
        // A method the channel does not know is answered with notImplemented.
        dart.callMethod(MainActivity.EXPORT_CHANNEL, "exportAll", new HashMap<>(), other);
        assertTrue(other.notImplemented);
    }
}
