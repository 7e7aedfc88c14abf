/*
 * Checks the video player plugin's preload calls for HLS, DASH and progressive media against an
 * HttpServer bound to a random loopback port. The server serves byte arrays from the files map and
 * logs every request with its User-Agent and X-Token headers. For the path named in gated, it
 * sends half the body and then blocks on a single shared latch until a test counts it down. That
 * blocking holds a preload at a known point. The tests then read the plugin's buffered-position
 * estimate, seek, cancel or clean up, and inspect the shared disk cache and the request log. A
 * player created on the same URL shows that playback uses the cache keys the preload wrote.
 */
package io.flutter.plugins.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.net.Uri;

import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.datasource.cache.CacheDataSource;
import androidx.media3.datasource.cache.CacheSpan;
import androidx.media3.datasource.cache.CacheWriter;
import androidx.media3.datasource.cache.SimpleCache;

import com.example.qingcheng.Answer;
import com.example.qingcheng.MainActivity;
import com.sun.net.httpserver.HttpServer;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** preloads of HLS, DASH and progressive streams through the player plugin's channel, against a local server. */
@RunWith(RobolectricTestRunner.class)
public class PreloadTest {
    private static final String CHANNEL = "io.flutter.plugins.videoplayer/exo";
    private DartExecutor dart;
    /**
     * The same shared disk cache the plugin uses, so the tests can read and write its keys
     * directly.
     */
    private SimpleCache cache;
    private HttpServer server;
    /**
     * Serves requests on separate threads, so a handler blocked at the gate does not hold up
     * requests for other paths.
     */
    private final ExecutorService pool = Executors.newCachedThreadPool();
    /**
     * Keyed by request path; a path with no entry gets a 500 reply.
     */
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** Each request as "path UA token". */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /** The server sends the first half of this file, then waits for the gate. */
    private volatile String gated;
    /**
     * Counted down only once, so every handler blocked at the gate is freed at the same moment.
     */
    private final CountDownLatch gate = new CountDownLatch(1);
    private String base;

    @Before
    public void setUp() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = activity.getFlutterEngine().getDartExecutor();
        cache = VideoDiskCache.getInstance(activity);
        // Port 0 makes the system pick a free port; base reads it back after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(pool);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            // A missing header is recorded as the text "null", so checks on a request without a
            // token match on the start of the entry.
            requests.add(path + " " + ex.getRequestHeaders().getFirst("User-Agent") + " " + ex.getRequestHeaders().getFirst("X-Token"));
            byte[] body = files.get(path);
            if (body == null) {
                // A length of -1 sends no body at all.
                ex.sendResponseHeaders(500, -1);
                ex.close();
                return;
            }
            // The full length is declared in advance, so a gated reply looks like a slow download
            // rather than a short file.
            ex.sendResponseHeaders(200, body.length);
            OutputStream out = ex.getResponseBody();
            // Example: for a gated 1000-byte segment, 500 bytes are written and flushed, and the
            // rest waits up to 10 s for the gate.
            int half = path.equals(gated) ? body.length / 2 : body.length;
            out.write(body, 0, half);
            out.flush();
            try {
                // Ungated replies wait 0 s, which returns at once.
                gate.await(half < body.length ? 10 : 0, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            out.write(body, half, body.length - half);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        // Frees any handler still blocked, so stopping the server and the pool is not held up by
        // open exchanges.
        gate.countDown();
        server.stop(0);
        pool.shutdownNow();
    }

    private Answer call(String method, Object... keyValues) {
        Map<String, Object> args = new HashMap<>();
        // Keys and values alternate; a null value is still put in the map as null.
        for (int i = 0; i < keyValues.length; i += 2) args.put((String) keyValues[i], keyValues[i + 1]);
        Answer answer = new Answer();
        dart.callMethod(CHANNEL, method, args, answer);
        assertTrue(method + " answered", answer.answered);
        return answer;
    }

    private Object estimate(String url, long durationMs, long positionMs) {
        // durationMs and positionMs are passed as Long because the handler reads them as numbers.
        return call("preloadBufferedPosition", "url", url, "durationMs", durationMs, "positionMs", positionMs).value;
    }

    /** Also runs the main looper, whose clock a player's playback thread goes by. */
    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Each pass idles the main looper by 20 ms and then sleeps 20 ms, for at most 15 s.
        for (long end = System.currentTimeMillis() + 15_000; !condition.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
    }

    /** Creates a player of url as Dart does. */
    private Object create(String url) {
        Answer created = call("create", "uri", url);
        // The error message becomes the assertion's message, so a failed create shows why it
        // failed.
        assertNull(created.errorMessage, created.errorCode);
        return created.value;
    }

    private boolean requested(String path) {
        // Iterating a synchronized list needs its lock, because server threads keep appending to
        // it.
        synchronized (requests) {
            return requests.stream().anyMatch(r -> r.startsWith(path + " "));
        }
    }

    /** Paths requested after the first request of path, in order, keeping only those containing part. */
    private List<String> requestedAfter(String path, String part) {
        List<String> after = new ArrayList<>();
        boolean seen = false;
        synchronized (requests) {
            // Only the path part of each entry is used. seen is set after the test, so the first
            // request of path itself is left out. Example: if seg0, seg1 and seg3 were requested
            // in that order, asking after seg1 for "seg" gives just seg3.
            for (String r : requests) {
                String p = r.split(" ")[0];
                if (seen && p.contains(part)) after.add(p);
                seen |= p.equals(path);
            }
        }
        return after;
    }

    /** Bytes cached under keys that hold part (DASH keys are the segment URLs themselves). */
    private long cachedBytes(String part) {
        long total = 0;
        for (String key : cache.getKeys()) {
            // Adds up the span lengths of every matching key, so partly cached resources count
            // their cached bytes only.
            if (key.contains(part)) for (CacheSpan span : cache.getCachedSpans(key)) total += span.length;
        }
        return total;
    }

    private static byte[] bytes(int n) {
        byte[] b = new byte[n];
        // Byte values wrap round every 256 positions.
        for (int i = 0; i < n; i++) b[i] = (byte) i;
        return b;
    }

    private String hls(String dir) {
        // Four 4-second segments of 1000 bytes each, 16 s in all. ENDLIST marks the playlist as
        // complete.
        StringBuilder playlist = new StringBuilder("#EXTM3U\n#EXT-X-TARGETDURATION:4\n");
        for (int i = 0; i < 4; i++) {
            playlist.append("#EXTINF:4.0,\nseg").append(i).append(".ts\n");
            files.put(dir + "seg" + i + ".ts", bytes(1000));
        }
        files.put(dir + "index.m3u8", playlist.append("#EXT-X-ENDLIST\n").toString().getBytes());
        return base + dir + "index.m3u8";
    }

    private String dash(String dir) {
        // Static 16 s presentation whose template makes segments seg0 to seg3, each 4 s long, plus
        // a 300-byte init segment, all under the same directory.
        files.put(dir + "v.mpd", ("<?xml version=\"1.0\"?><MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" type=\"static\""
                + " mediaPresentationDuration=\"PT16S\" minBufferTime=\"PT2S\"><Period start=\"PT0S\">"
                + "<AdaptationSet mimeType=\"video/mp4\"><Representation id=\"v\" bandwidth=\"100000\" codecs=\"avc1.42c01e\""
                + " width=\"320\" height=\"240\"><SegmentTemplate initialization=\"init.mp4\" media=\"seg$Number$.m4s\""
                + " startNumber=\"0\" duration=\"4\" timescale=\"1\"/></Representation></AdaptationSet></Period></MPD>").getBytes());
        files.put(dir + "init.mp4", bytes(300));
        for (int i = 0; i < 4; i++) files.put(dir + "seg" + i + ".m4s", bytes(1000));
        return base + dir + "v.mpd";
    }

    @Test
    public void hlsPreloadFillsTheCacheFollowsASeekAndIsCleanedUp() throws Exception {
        String url = hls("/hls/");
        // Gating segment 1 holds the preload halfway through its second segment.
        gated = "/hls/seg1.ts";
        Map<String, String> headers = Collections.singletonMap("X-Token", "t1");
        call("preload", "url", url + "?sig=1", "httpHeaders", headers, "userAgent", "UA/1");
        // The key includes the query string; the cache checks below use the URL without it.
        String key = url + "?sig=1";
        waitFor("segment 1 requested", () -> requested("/hls/seg1.ts"));
        // Only segment 0 is whole, so the estimate covers its 4 s.
        waitFor("segment 0 counted", () -> Long.valueOf(4000).equals(estimate(key, 16000, 0)));

        // The seek makes the next pass start at the segment holding 12 s, then wrap round.
        call("preloadSeek", "url", key, "positionMs", 12_000L);
        // The gate is opened only after the seek, so the preload's next pass starts at the seek
        // position. 12000 ms divided by 4000 ms per segment gives segment 3.
        gate.countDown();
        waitFor("all segments counted", () -> Long.valueOf(16000).equals(estimate(key, 16000, 0)));
        assertEquals("/hls/seg3.ts", requestedAfter("/hls/seg1.ts", "seg").get(0));
        // The four 1000-byte segments are counted under the bare playlist URL, with no query
        // string, giving 4000 bytes.
        assertEquals(4000, VideoDiskCache.getCachedBytes(cache, url));
        assertEquals(10_000L, estimate(key, 10_000, 0)); // capped at the duration
        synchronized (requests) {
            // Every request, playlist and segments alike, carries the given User-Agent and header.
            for (String r : requests) assertTrue(r, r.endsWith(" UA/1 t1"));
        }

        call("preloadCleanup", "url", key);
        assertEquals(0, VideoDiskCache.getCachedBytes(cache, url));
        // Once cleaned up, the URL is no longer a known preload, so the estimate call fails.
        assertEquals("video_player_error", call("preloadBufferedPosition", "url", key, "durationMs", 1L, "positionMs", 0L).errorCode);

        // A player of the stream caches the segments it fetches under the keys the preload uses.
        Object player = create(key);
        // Segment keys join the playlist URL and the segment URL with "||", and the player fills
        // those same keys for the four segments.
        waitFor("the player's segments cached", () -> cachedBytes(url + "||" + base + "/hls/seg") == 4000);
        call("dispose", "playerId", player);
    }

    @Test
    public void rootRelativeHlsSegmentsAreFetchedAndCountedWithinTheBudget() throws Exception {
        // There is no target duration and no end tag, and the segment paths start at the server
        // root rather than the playlist's directory.
        StringBuilder playlist = new StringBuilder("#EXTM3U\n");
        for (int i = 0; i < 4; i++) {
            playlist.append("#EXTINF:4.0,\n/r/media/seg").append(i).append(".ts\n");
            files.put("/r/media/seg" + i + ".ts", bytes(1000));
        }
        files.put("/r/list/index.m3u8", playlist.toString().getBytes());
        String url = base + "/r/list/index.m3u8";
        call("preload", "url", url);
        waitFor("all segments counted", () -> Long.valueOf(16000).equals(estimate(url, 16000, 0)));

        // The index counts segments held whole under their own URLs: 0 to 2 here, so 12 s, and
        // no more than 4 s past the position.
        DataSource.Factory http = new DefaultHttpDataSource.Factory();
        // Caches segments 0 to 2 directly under their own URLs, which is the form the index
        // counts.
        for (int i = 0; i < 3; i++) {
            new CacheWriter(new CacheDataSource(cache, http.createDataSource()),
                    new DataSpec(Uri.parse(base + "/r/media/seg" + i + ".ts")), null, null).cache();
        }
        HlsPlaybackIndex index = new HlsPlaybackIndex(url, http, cache);
        index.prepareAsync();
        // -1 means the index is not ready yet.
        waitFor("the index counts segments", () -> index.getBufferedPositionMs(0, 0) != -1L);
        // Three whole segments of 4 s each give 12000 ms; the second argument of 0 puts no limit
        // on the count.
        assertEquals(12_000, index.getBufferedPositionMs(1000, 0));
        // 6000 plus the 4000 limit gives 10000, which is below the 12000 held, so the answer stops
        // there.
        assertEquals(10_000, index.getBufferedPositionMs(6000, 4000));
    }

    @Test
    public void dashPreloadFillsTheCacheFollowsASeekAndIsCleanedUp() throws Exception {
        String url = dash("/dash/");
        gated = "/dash/seg1.m4s";
        call("preload", "url", url, "mimeType", "application/dash+xml", "userAgent", "UA/2",
                "httpHeaders", Collections.singletonMap("X-Token", "t2"));
        // Segment 0 whole and half of segment 1: 4 s + half of 4 s.
        waitFor("half of segment 1 counted", () -> Long.valueOf(6000).equals(estimate(url, 16000, 0)));
        // The init segment and segment 0 are cached under their plain URLs, in full.
        assertTrue(cachedBytes(base + "/dash/init.mp4") == 300 && cachedBytes(base + "/dash/seg0.m4s") == 1000);

        // After the seek only the segment holding 12 s onwards is fetched.
        call("preloadSeek", "url", url, "positionMs", 12_000L);
        gate.countDown();
        // The estimate is taken from 12000 ms, so segment 3 on its own fills it up to the 16000 ms
        // end.
        waitFor("segment 3 counted", () -> Long.valueOf(16000).equals(estimate(url, 16000, 12_000)));
        assertFalse(requested("/dash/seg2.m4s"));
        assertEquals(1000, cachedBytes(base + "/dash/seg3.m4s"));
        assertTrue(requests.stream().allMatch(r -> r.endsWith(" UA/2 t2")));

        // A player of the stream reads and writes DASH media under the plain URLs the preload uses.
        Object player = create(url);
        waitFor("the player's manifest cached", () -> cachedBytes("v.mpd") > 0);
        // No key has the manifest URL with "||" in front of a media URL.
        assertEquals(0, cachedBytes("mpd||"));
        call("dispose", "playerId", player);

        call("preloadCleanup", "url", url);
        // Cleanup removes the manifest the player cached as well as the preloaded media.
        assertEquals(0, cachedBytes(base + "/dash/"));
    }

    @Test
    public void progressivePreloadFillsTheCacheAndIsCleanedUp() throws Exception {
        files.put("/v/clip.mp4", bytes(400_000));
        gated = "/v/clip.mp4";
        String url = base + "/v/clip.mp4";
        call("preload", "url", url, "userAgent", "UA/3");
        // With a duration of 0 and nothing learned yet, the estimate is -1.
        assertEquals(-1L, estimate(url, 0, 0)); // no duration known yet
        // Half the bytes give half the duration.
        waitFor("half cached", () -> Long.valueOf(5000).equals(estimate(url, 10_000, 0)));
        gate.countDown();
        // Passing 0 here still gives 10000, so the duration from the earlier call is reused.
        waitFor("all cached", () -> Long.valueOf(10_000).equals(estimate(url, 0, 0)));
        assertEquals(400_000, VideoDiskCache.getCachedBytes(cache, url));
        assertTrue(requests.get(0).startsWith("/v/clip.mp4 UA/3"));

        call("preloadCleanup", "url", url);
        assertEquals(0, VideoDiskCache.getCachedBytes(cache, url));
    }

    @Test
    public void cancelStopsEachKind() throws Exception {
        String hlsUrl = hls("/c/hls/");
        gated = "/c/hls/seg1.ts";
        call("preload", "url", hlsUrl);
        // gated is read when the lambda runs, while it still names this segment.
        waitFor("hls segment 1 requested", () -> requested(gated));
        // Each preload stays blocked on the one gate until the gate is opened below, after all
        // three kinds have been cancelled.
        call("preloadCancel", "url", hlsUrl);

        String dashUrl = dash("/c/dash/");
        gated = "/c/dash/seg1.m4s";
        call("preload", "url", dashUrl, "mimeType", "application/dash+xml");
        waitFor("dash segment 1 requested", () -> requested(gated));
        call("preloadCancel", "url", dashUrl);

        files.put("/c/clip.mp4", bytes(400_000));
        gated = "/c/clip.mp4";
        String fileUrl = base + gated;
        call("preload", "url", fileUrl);
        waitFor("half of the file counted", () -> Long.valueOf(5000).equals(estimate(fileUrl, 10_000, 0)));
        call("preloadCancel", "url", fileUrl);

        gate.countDown();
        // Gives the freed handlers and any preload that might still run time to request more
        // before the checks.
        Thread.sleep(1500);
        assertFalse(requested("/c/hls/seg2.ts") || requested("/c/hls/seg3.ts"));
        assertFalse(requested("/c/dash/seg2.m4s") || requested("/c/dash/seg3.m4s"));
        // The file download stopped partway, and its estimate stays at the half it had already
        // reached.
        assertTrue(VideoDiskCache.getCachedBytes(cache, fileUrl) < 400_000);
        assertEquals(5000L, estimate(fileUrl, 10_000, 0));
        // A seek after cancel starts nothing.
        call("preloadSeek", "url", hlsUrl, "positionMs", 12_000L);
        Thread.sleep(300);
        assertFalse(requested("/c/hls/seg3.ts"));
    }

    @Test
    public void serverErrorsLeaveTheCacheAsItWas() throws Exception {
        List<String> keysBefore = new ArrayList<>(cache.getKeys());
        // The second item of each pair is the mimeType; a null leaves the kind to be worked out
        // from the URL.
        String[][] preloads = {{"/e/a.m3u8", null}, {"/e/b.mpd", "application/dash+xml"}, {"/e/c.mp4", null}};
        for (String[] p : preloads) {
            call("preload", "url", base + p[0], "mimeType", p[1]);
            // Every path is missing from files, so each request gets a 500.
            waitFor(p[0] + " requested", () -> requested(p[0]));
            Thread.sleep(300);
            // After the failure the preload still answers -1.
            assertEquals(-1L, estimate(base + p[0], 10_000, 0));
        }
        List<String> keysAfter = new ArrayList<>(cache.getKeys());
        // Both key lists are sorted so the comparison ignores the order in which getKeys returned
        // them.
        Collections.sort(keysBefore);
        Collections.sort(keysAfter);
        assertEquals(keysBefore, keysAfter);

        // A preload without a url, and a seek on a URL that was never preloaded, both fail with
        // video_player_error.
        assertEquals("video_player_error", call("preload").errorCode);
        assertEquals("video_player_error", call("preloadSeek", "url", base + "/none", "positionMs", 0L).errorCode);
    }
}
