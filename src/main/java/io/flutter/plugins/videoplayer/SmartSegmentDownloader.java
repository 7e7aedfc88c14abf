/*
 * Prefetches the segments of an HLS playlist into the shared disk cache in the background, so that
 * later playback can read them from disk. start() runs startDownload on a single-thread executor.
 * That fetches the playlist, follows the first variant if it is a master playlist, builds the
 * segment list with start times, and then reads each uncached segment through a cache-backed data
 * source. seekTo bumps a generation counter, which makes the running pass stop at its next check,
 * and queues a new pass from the segment holding the position. cancel closes the open source and
 * shuts the executor down. getContinuousCachedDurationMs reports how much unbroken cached media
 * lies ahead of a position.
 */
package io.flutter.plugins.videoplayer;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.common.util.UnstableApi;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.datasource.cache.CacheDataSource;
import androidx.media3.datasource.cache.CacheKeyFactory;
import androidx.media3.datasource.cache.ContentMetadata;
import androidx.media3.datasource.cache.SimpleCache;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

@UnstableApi
public final class SmartSegmentDownloader {
  private static final String TAG = "SmartSegmentDownloader";
  /**
   * Read buffer of 64 KiB; the bytes read are thrown away, because only the reading itself fills
   * the cache.
   */
  private static final int BUFFER_SIZE = 65536;
  /**
   * A segment gets up to this many attempts on IOException, with RETRY_DELAY_MS of sleep between
   * them but none after the last.
   */
  private static final int MAX_RETRIES = 3;
  private static final long RETRY_DELAY_MS = 2000;

  /**
   * One media segment; startTimeMs is the sum of the earlier segments' durations, each truncated
   * to whole milliseconds.
   */
  public static final class Segment {
    final String url;
    final double durationSec;
    final long startTimeMs;

    public Segment(String url, double durationSec, long startTimeMs) {
      this.url = url;
      this.durationSec = durationSec;
      this.startTimeMs = startTimeMs;
    }
  }

  private final Context appContext;
  private final String masterUrl;
  private final CacheKeyFactory cacheKeyFactory;
  private final DataSource.Factory networkDataSourceFactory;
  private final DataSource.Factory cacheDataSourceFactory;

  /**
   * Created by start(); stays null until then, so seekTo does nothing before it.
   */
  private volatile ExecutorService executor;
  private volatile List<Segment> segments;
  /**
   * Parallel to segments, and remembers per index that a segment is fully cached; entries are only
   * ever set to true, after a successful download or a disk-cache hit.
   */
  private volatile boolean[] segmentCached;
  private volatile long totalDurationMs = 0;
  private final AtomicBoolean cancelled = new AtomicBoolean(false);
  private final AtomicBoolean started = new AtomicBoolean(false);
  /**
   * The source currently open on the worker thread, published so that cancel() can close it from
   * another thread and end a blocked read.
   */
  private volatile DataSource activeDataSource;
  /**
   * Each seekTo increments this; a pass carries the value it started with and returns as soon as
   * the two differ. Reads and writes go through generationLock.
   */
  private volatile int downloadGeneration = 0;
  private final Object generationLock = new Object();

  public SmartSegmentDownloader(
      @NonNull Context context,
      @NonNull String masterUrl,
      @Nullable Map<String, String> requestHeaders,
      @Nullable String userAgent) {
    this.appContext = context.getApplicationContext();
    this.masterUrl = masterUrl;
    // Segment keys are prefixed with this playlist's query-stripped URL, so VideoDiskCache can
    // count or remove them as a group.
    this.cacheKeyFactory = VideoDiskCache.createKeyFactory(masterUrl);

    DefaultHttpDataSource.Factory httpFactory = new DefaultHttpDataSource.Factory();
    if (userAgent != null) {
      httpFactory.setUserAgent(userAgent);
    }
    httpFactory.setAllowCrossProtocolRedirects(true);
    if (requestHeaders != null && !requestHeaders.isEmpty()) {
      httpFactory.setDefaultRequestProperties(requestHeaders);
    }
    // DefaultDataSource handles non-HTTP URIs itself and hands HTTP(S) to httpFactory.
    this.networkDataSourceFactory = new DefaultDataSource.Factory(appContext, httpFactory);

    SimpleCache cache = VideoDiskCache.getInstance(context);
    this.cacheDataSourceFactory =
        new CacheDataSource.Factory()
            .setCache(cache)
            .setUpstreamDataSourceFactory(networkDataSourceFactory)
            .setCacheKeyFactory(cacheKeyFactory)
            .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR);
  }

  public void start() {
    // Only the first call creates the executor; every later call, including one made after cancel,
    // returns at once.
    if (!started.compareAndSet(false, true)) return;
    executor = Executors.newSingleThreadExecutor();
    executor.execute(this::startDownload);
  }

  public void seekTo(long positionMs) {
    // Before parsing has produced segments, a seek is ignored, and the initial pass still starts
    // at index 0.
    if (segments == null || segments.isEmpty()) return;
    int generation;
    synchronized (generationLock) {
      // The bump comes before queueing, so the running pass sees a new value at its next check and
      // returns, freeing the single thread. Example: a pass runs with 0, seekTo makes it 1, the
      // pass sees 0 != 1 and exits, and the queued pass runs with 1.
      downloadGeneration += 1;
      generation = downloadGeneration;
    }
    int targetIndex = findSegmentIndex(positionMs);
    // Even when nothing is queued here, the bump above has already stopped any pass in progress.
    if (executor == null || executor.isShutdown()) return;
    executor.execute(() -> seekDownload(targetIndex, generation));
  }

  public void cancel() {
    if (cancelled.compareAndSet(false, true)) {
      DataSource ds = activeDataSource;
      if (ds != null) {
        try {
          ds.close();
        } catch (Exception ignored) {
        }
      }
      if (executor != null) {
        executor.shutdownNow();
      }
    }
  }

  /**
   * Walks forward from the segment holding the position and stops at the first uncached one; the
   * first segment counts only its remaining part. Example: segments 0–4000 and 4000–10000 are
   * cached, the next is not; position 3000 gives 1000 + 6000 = 7000.
   */
  public long getContinuousCachedDurationMs(long playbackPositionMs) {
    if (segments == null || segments.isEmpty() || segmentCached == null) return 0;

    int startIdx = findSegmentIndex(playbackPositionMs);
    long totalCached = 0;

    for (int i = startIdx; i < segments.size(); i++) {
      if (!isSegmentCached(i)) break;

      long segEndMs = segments.get(i).startTimeMs + (long) (segments.get(i).durationSec * 1000);
      if (i == startIdx) {
        // Clamped to zero for a position beyond the segment's computed end.
        long inSegRemaining = Math.max(0, segEndMs - playbackPositionMs);
        totalCached += inSegRemaining;
      } else {
        totalCached += (long) (segments.get(i).durationSec * 1000);
      }
    }
    return totalCached;
  }

  public long getTotalDurationMs() {
    return totalDurationMs;
  }

  public boolean isReady() {
    return segments != null && !segments.isEmpty();
  }

  private void startDownload() {
    try {
      parsePlaylist();
      if (segments == null || segments.isEmpty()) {
        Log.w(TAG, "No segments parsed from m3u8");
        return;
      }
      // Runs with whatever generation is current, so a seek that has already happened does not
      // make this pass stop at once.
      downloadFromIndex(0, downloadGeneration);
    } catch (Exception e) {
      Log.e(TAG, "Failed to start download: " + e.getMessage(), e);
    }
  }

  public void seekDownload(int targetIndex, int generation) {
    downloadFromIndex(targetIndex, generation);
  }

  private void downloadFromIndex(int startIndex, int generation) {
    int count = segments.size();
    // Visits every index exactly once, wrapping past the end. Example: count 5 and startIndex 3
    // give 3, 4, 0, 1, 2.
    for (int i = 0; i < count; i++) {
      if (cancelled.get()) return;
      synchronized (generationLock) {
        if (generation != downloadGeneration) return;
      }
      int idx = (startIndex + i) % count;
      if (!isSegmentCached(idx)) {
        boolean success = downloadSegment(idx, generation);
        if (success) {
          // A failed segment stays false and is tried again only by a later pass.
          segmentCached[idx] = true;
        }
      }
    }
  }

  private boolean downloadSegment(int segmentIndex, int generation) {
    Segment segment = segments.get(segmentIndex);
    for (int attempt = 1; attempt <= MAX_RETRIES; attempt++) {
      if (cancelled.get()) return false;
      synchronized (generationLock) {
        if (generation != downloadGeneration) return false;
      }

      DataSource dataSource = null;
      try {
        dataSource = cacheDataSourceFactory.createDataSource();
        // Published before open() so that cancel() can also interrupt connection setup.
        activeDataSource = dataSource;
        DataSpec dataSpec = new DataSpec(Uri.parse(segment.url));
        dataSource.open(dataSpec);

        // Reading through the cache data source writes the segment into the disk cache.
        byte[] buffer = new byte[BUFFER_SIZE];
        // Cancel and generation are checked before every read, so a seek takes effect within one
        // buffer.
        while (true) {
          if (cancelled.get()) return false;
          synchronized (generationLock) {
            if (generation != downloadGeneration) return false;
          }
          int bytesRead = dataSource.read(buffer, 0, buffer.length);
          if (bytesRead == androidx.media3.common.C.RESULT_END_OF_INPUT) break;
        }
        return true;
      } catch (IOException e) {
        // cancel() closing the source shows up here as an IOException, so it returns quietly
        // without logging or retrying.
        if (cancelled.get()) return false;
        Log.w(TAG, "Segment " + segmentIndex + " download error (attempt " + attempt + "): " + e.getMessage());
        if (attempt < MAX_RETRIES && !cancelled.get()) {
          try {
            Thread.sleep(RETRY_DELAY_MS);
          } catch (InterruptedException interrupted) {
            // shutdownNow() interrupts the sleep, which ends the download.
            return false;
          }
        }
      } catch (Exception e) {
        if (!cancelled.get()) {
          Log.e(TAG, "Segment " + segmentIndex + " unexpected error: " + e.getMessage(), e);
        }
        return false;
      } finally {
        // Runs on every exit path, including the returns inside the read loop, so each attempt
        // closes its own source.
        activeDataSource = null;
        if (dataSource != null) {
          try {
            dataSource.close();
          } catch (Exception ignored) {
          }
        }
      }
    }
    // Reached when every attempt ended in an IOException.
    return false;
  }

  private void parsePlaylist() throws IOException {
    String m3u8Content = fetchUrl(masterUrl);
    // fetchUrl returns null when cancelled; segments then stays null, and startDownload logs and
    // stops.
    if (m3u8Content == null || m3u8Content.isEmpty()) {
      Log.e(TAG, "Empty m3u8 content");
      return;
    }

    // Any STREAM-INF tag marks a master playlist; only one level of nesting is followed.
    boolean isMaster = m3u8Content.contains("#EXT-X-STREAM-INF");
    if (isMaster) {
      String variantUrl = extractFirstVariantUrl(m3u8Content, masterUrl);
      if (variantUrl == null) {
        Log.e(TAG, "No variant found in master playlist");
        return;
      }
      String mediaContent = fetchUrl(variantUrl);
      if (mediaContent == null) return;
      parseMediaPlaylist(mediaContent, variantUrl);
    } else {
      parseMediaPlaylist(m3u8Content, masterUrl);
    }
  }

  /**
   * Each EXTINF duration pairs with the next non-comment line. Example: "#EXTINF:4.5,title" gives
   * 4.5, and the URI line after it becomes a segment at the current total, which then grows by
   * 4500. URI lines with no positive pending duration are skipped.
   */
  private void parseMediaPlaylist(String content, String mediaUrl) {
    List<Segment> newSegments = new ArrayList<>();
    double currentDuration = 0;
    long accumulatedTimeMs = 0;

    for (String line : content.split("\n")) {
      line = line.trim();
      if (line.startsWith("#EXTINF:")) {
        String durStr = line.substring("#EXTINF:".length());
        int commaIdx = durStr.indexOf(',');
        // The check commaIdx > 0 removes the title after the duration and leaves a string with no
        // comma as it is.
        if (commaIdx > 0) durStr = durStr.substring(0, commaIdx);
        try {
          currentDuration = Double.parseDouble(durStr.trim());
        } catch (NumberFormatException ignored) {
          // An unreadable duration becomes 0, so the URI line that follows is dropped.
          currentDuration = 0;
        }
      } else if (!line.startsWith("#") && !line.isEmpty() && currentDuration > 0) {
        String segUrl = resolveUrl(mediaUrl, line);
        newSegments.add(new Segment(segUrl, currentDuration, accumulatedTimeMs));
        accumulatedTimeMs += (long) (currentDuration * 1000);
        currentDuration = 0;
      }
    }

    // segmentCached is sized from the same list that is published as segments, so indexes stay
    // aligned.
    totalDurationMs = accumulatedTimeMs;
    segments = newSegments;
    segmentCached = new boolean[newSegments.size()];
  }

  /**
   * Returns the first non-empty, non-comment line after the first STREAM-INF tag, resolved against
   * the master URL, or null if there is none.
   */
  private String extractFirstVariantUrl(String content, String masterUrl) {
    String[] lines = content.split("\n");
    for (int i = 0; i < lines.length; i++) {
      String line = lines[i].trim();
      if (line.startsWith("#EXT-X-STREAM-INF")) {
        for (int j = i + 1; j < lines.length; j++) {
          String next = lines[j].trim();
          if (!next.isEmpty() && !next.startsWith("#")) {
            return resolveUrl(masterUrl, next);
          }
        }
      }
    }
    return null;
  }

  /**
   * Uses the network factory directly, so playlist text is never written to the segment cache.
   */
  private String fetchUrl(String urlStr) throws IOException {
    DataSource ds = null;
    try {
      ds = networkDataSourceFactory.createDataSource();
      activeDataSource = ds;
      DataSpec spec = new DataSpec(Uri.parse(urlStr));
      ds.open(spec);
      // The body is decoded once as a whole, so a character split across two reads stays whole.
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      byte[] buf = new byte[8192];
      int read;
      while ((read = ds.read(buf, 0, buf.length)) != androidx.media3.common.C.RESULT_END_OF_INPUT) {
        body.write(buf, 0, read);
      }
      return body.toString("UTF-8");
    } catch (Exception e) {
      // A failure caused by cancel() closing the source returns null instead of throwing.
      if (cancelled.get()) return null;
      Log.e(TAG, "Failed to fetch: " + urlStr + " - " + e.getMessage());
      throw new IOException("Failed to fetch m3u8: " + e.getMessage(), e);
    } finally {
      activeDataSource = null;
      if (ds != null) {
        try {
          ds.close();
        } catch (Exception ignored) {
        }
      }
    }
  }

  private String resolveUrl(String baseUrl, String relativeUrl) {
    relativeUrl = relativeUrl.trim();
    if (relativeUrl.startsWith("http://") || relativeUrl.startsWith("https://")) {
      return relativeUrl;
    }
    // A root-relative path starts at the host, not at the playlist's folder.
    if (relativeUrl.startsWith("/")) {
      Uri base = Uri.parse(baseUrl);
      return base.getScheme() + "://" + base.getEncodedAuthority() + relativeUrl;
    }
    // The query is removed first so that a slash inside it is not taken as the folder boundary.
    int qIdx = baseUrl.indexOf('?');
    String base = qIdx > 0 ? baseUrl.substring(0, qIdx) : baseUrl;
    int lastSlash = base.lastIndexOf('/');
    if (lastSlash > 0) {
      return base.substring(0, lastSlash + 1) + relativeUrl;
    }
    // A base with no slash after position 0 leaves the relative string as it is.
    return relativeUrl;
  }

  /**
   * A segment counts as cached once its whole stored length is. A disk-cache hit is remembered in
   * segmentCached. Any failure counts as not cached.
   */
  private boolean isSegmentCached(int index) {
    if (segmentCached[index]) return true;
    try {
      // The key is built with the same factory the download used, so it matches what was written.
      String cacheKey = cacheKeyFactory.buildCacheKey(new DataSpec(Uri.parse(segments.get(index).url)));
      SimpleCache cache = VideoDiskCache.getInstance(appContext);
      long length = ContentMetadata.getContentLength(cache.getContentMetadata(cacheKey));
      // Without a stored content length there is no known end to check against, so the segment
      // counts as not cached.
      if (length != androidx.media3.common.C.LENGTH_UNSET && cache.isCached(cacheKey, 0, length)) {
        segmentCached[index] = true;
        return true;
      }
    } catch (Exception ignored) {
    }
    return false;
  }

  /**
   * Scans from the end and returns the last segment that starts at or before the position;
   * positions before the first start map to 0. Example: starts 0, 4000, 10000 and position 5000
   * give 1.
   */
  private int findSegmentIndex(long positionMs) {
    if (segments == null || segments.isEmpty()) return 0;
    for (int i = segments.size() - 1; i >= 0; i--) {
      if (positionMs >= segments.get(i).startTimeMs) return i;
    }
    return 0;
  }
}
