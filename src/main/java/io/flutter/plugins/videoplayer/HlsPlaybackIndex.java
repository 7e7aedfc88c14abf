/*
 * Builds a timeline of an HLS playlist on a background thread and reports how far past a playback
 * position the cache holds consecutive, fully stored segments. prepareAsync starts a thread that
 * fetches the playlist. For a master playlist it follows the first variant, then parses the media
 * playlist into Segments with running start and end times, and collects each segment, map and key
 * URI into cacheKeys. getBufferedPositionMs reads the volatile segments and flags once per call
 * and returns -1 until a parse has produced at least one segment. Key additions and getCacheKeys
 * share the object lock.
 */
package io.flutter.plugins.videoplayer;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.common.C;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.cache.Cache;
import androidx.media3.datasource.cache.ContentMetadata;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** Lightweight HLS playlist index that reports how far playback is covered by cached segments. */
final class HlsPlaybackIndex {

  /**
   * One timed playlist entry; times are milliseconds from the playlist start, and the end is the
   * start plus the EXTINF duration truncated to whole milliseconds.
   */
  public static final class Segment {
    final String url;
    final long startTimeMs;
    final long endTimeMs;

    public Segment(String url, long startTimeMs, long endTimeMs) {
      this.url = url;
      this.startTimeMs = startTimeMs;
      this.endTimeMs = endTimeMs;
    }
  }

  private final String masterUrl;
  private final DataSource.Factory dataSourceFactory;
  private final Cache cache;
  /**
   * Keeps insertion order and drops duplicates: the master URL, then the variant, then map, key
   * and segment URIs in playlist order.
   */
  private final Set<String> cacheKeys = new LinkedHashSet<>();

  @Nullable private volatile List<Segment> segments;
  /**
   * Parallel to segments and replaced together with it; a flag only ever changes from false to
   * true.
   */
  @Nullable private volatile boolean[] segmentCached;
  /**
   * True only after a parse yields at least one segment.
   */
  private volatile boolean prepared;
  private volatile boolean preparing;

  public HlsPlaybackIndex(
      @NonNull String masterUrl,
      @NonNull DataSource.Factory dataSourceFactory,
      @NonNull Cache cache) {
    this.masterUrl = masterUrl;
    this.dataSourceFactory = dataSourceFactory;
    this.cache = cache;
    cacheKeys.add(masterUrl);
  }

  @NonNull
  private String fetch(String url) throws IOException {
    // Reads the whole body into memory in 8 KB chunks and decodes it as UTF-8; any failure is
    // rethrown as an IOException naming the URL, and close errors are swallowed.
    DataSource ds = dataSourceFactory.createDataSource();
    try {
      ds.open(new DataSpec(Uri.parse(url)));
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buf = new byte[8192];
      int n;
      while ((n = ds.read(buf, 0, buf.length)) != C.RESULT_END_OF_INPUT) {
        out.write(buf, 0, n);
      }
      return out.toString(StandardCharsets.UTF_8.name());
    } catch (Exception e) {
      throw new IOException("Failed to fetch HLS playlist: " + url, e);
    } finally {
      try {
        ds.close();
      } catch (Exception ignored) {
      }
    }
  }

  @NonNull
  private String resolveUrl(String base, String relative) {
    String r = relative.trim();
    if (r.startsWith("http://") || r.startsWith("https://")) return r;
    // A root-relative path starts at the host, not at the playlist's folder.
    if (r.startsWith("/")) {
      Uri b = Uri.parse(base);
      return b.getScheme() + "://" + b.getEncodedAuthority() + r;
    }
    int q = base.indexOf('?');
    if (q > 0) base = base.substring(0, q);
    int lastSlash = base.lastIndexOf('/');
    if (lastSlash > 0) return base.substring(0, lastSlash + 1) + r;
    return r;
  }

  private void parsePlaylist() throws IOException {
    String masterContent = fetch(masterUrl);
    // A STREAM-INF tag marks a master playlist; only the first listed variant is indexed. If no
    // URI follows it, nothing is parsed and prepared stays false.
    if (masterContent.contains("#EXT-X-STREAM-INF")) {
      String variantUrl = extractFirstVariantUrl(masterContent, masterUrl);
      if (variantUrl == null) return;
      synchronized (this) {
        cacheKeys.add(variantUrl);
      }

      String mediaContent = fetch(variantUrl);
      parseMediaPlaylist(mediaContent, variantUrl);
    } else {
      parseMediaPlaylist(masterContent, masterUrl);
    }
  }

  @Nullable
  private String extractFirstVariantUrl(String master, String base) {
    String[] lines = master.split("\n");
    for (int i = 0; i < lines.length; i++) {
      String line = lines[i].trim();
      if (line.startsWith("#EXT-X-STREAM-INF")) {
        for (int j = i + 1; j < lines.length; j++) {
          String next = lines[j].trim();
          // The variant URI is the first later line that is neither blank nor a tag.
          if (!next.isEmpty() && !next.startsWith("#")) {
            return resolveUrl(base, next);
          }
        }
      }
    }
    return null;
  }

  private synchronized void parseMediaPlaylist(String content, String base) {
    List<Segment> segmentList = new ArrayList<>();
    long currentTimeMs = 0;
    double segDuration = 0.0;

    String[] lines = content.split("\n");
    for (String rawLine : lines) {
      String line = rawLine.trim();
      // The duration is the text before the first comma; if it fails to parse it stays 0, which
      // drops the following URI.
      if (line.startsWith("#EXTINF:")) {
        String durPart = line.substring("#EXTINF:".length());
        int comma = durPart.indexOf(',');
        if (comma >= 0) durPart = durPart.substring(0, comma);
        segDuration = 0.0;
        try {
          segDuration = Double.parseDouble(durPart.trim());
        } catch (NumberFormatException ignored) {
        }
      } else if (line.startsWith("#EXT-X-MAP:") || line.startsWith("#EXT-X-KEY:")) {
        String uriVal = extractQuotedUri(line);
        if (uriVal != null) {
          cacheKeys.add(resolveUrl(base, uriVal));
        }
      } else if (!line.isEmpty() && !line.startsWith("#")) {
        String segUrl = resolveUrl(base, line);
        // Only a positive duration times a URI and records it as a key; the reset below makes each
        // EXTINF apply to one URI. Durations 4.0 and 6.5 give 0–4000 and 4000–10500.
        if (!(segDuration <= 0)) {
          segmentList.add(new Segment(segUrl, currentTimeMs, currentTimeMs + (long) (segDuration * 1000)));
          cacheKeys.add(segUrl);
          currentTimeMs += (long) (segDuration * 1000);
        }
        segDuration = 0.0;
      }
    }

    segments = segmentList;
    // New flags start all false, so cache hits are found again after a re-parse.
    segmentCached = new boolean[segmentList.size()];
    prepared = !segments.isEmpty();
  }

  @Nullable
  private String extractQuotedUri(String line) {
    int start = line.indexOf("URI=");
    if (start < 0) return null;
    int openQuote = line.indexOf('"', start);
    if (openQuote < 0) return null;
    int closeQuote = line.indexOf('"', openQuote + 1);
    if (closeQuote < 0) return null;
    return line.substring(openQuote + 1, closeQuote);
  }

  private boolean isSegmentCached(int index, List<Segment> segList, boolean[] cachedFlags) {
    // Only hits are remembered; misses are checked against the cache on every call. A segment is
    // cached once its whole stored length is.
    if (cachedFlags[index]) return true;
    String url = segList.get(index).url;
    // If no length was ever recorded for the URL it is unset and the segment counts as not cached.
    long length = ContentMetadata.getContentLength(cache.getContentMetadata(url));
    if (length != C.LENGTH_UNSET && cache.isCached(url, 0, length)) {
      cachedFlags[index] = true;
      return true;
    }
    return false;
  }

  /** Returns the end of the contiguous cached range from {@code positionMs}, or -1 if unknown. */
  public long getBufferedPositionMs(long positionMs, long maxBufferAheadMs) {
    List<Segment> segList = segments;
    boolean[] cachedFlags = segmentCached;
    if (!prepared || segList == null || segList.isEmpty() || cachedFlags == null) return -1L;

    // A position before the first segment, including a negative one, maps to index 0.
    int currentSegment = findSegmentIndex(positionMs, segList);
    if (currentSegment < 0 || currentSegment >= segList.size()) return -1L;
    if (!isSegmentCached(currentSegment, segList, cachedFlags)) return -1L;

    // With 0–4000 and 4000–10500 cached and 10500–15000 not, position 2000 gives 10500; a cap of
    // 5000 then gives min(10500, 7000) = 7000.
    long accumulated = Math.max(0, positionMs);
    for (int i = currentSegment; i < segList.size(); i++) {
      if (!isSegmentCached(i, segList, cachedFlags)) break;
      accumulated = segList.get(i).endTimeMs;
    }
    // The cap is counted from the position; 0 or less means no cap.
    return maxBufferAheadMs > 0 ? Math.min(accumulated, positionMs + maxBufferAheadMs) : accumulated;
  }

  private int findSegmentIndex(long positionMs, List<Segment> segList) {
    // Scanning from the end finds the last segment starting at or before the position, so
    // positions past the end map to the last segment.
    for (int i = segList.size() - 1; i >= 0; i--) {
      if (positionMs >= segList.get(i).startTimeMs) return i;
    }
    return 0;
  }

  @NonNull
  public synchronized Set<String> getCacheKeys() {
    // A copy taken under the lock lets callers iterate while parsing adds keys.
    return new LinkedHashSet<>(cacheKeys);
  }

  public void prepareAsync() {
    // Does nothing while a parse runs or after a successful one; after a failed or empty parse it
    // can start again.
    if (prepared || preparing) return;
    preparing = true;
    new Thread(new PrepareRunnable(this), "HlsPlaybackIndex").start();
  }

  private void runPreparation() {
    // Errors are dropped; prepared stays false, so callers keep getting -1.
    try {
      parsePlaylist();
    } catch (Exception ignored) {
    } finally {
      preparing = false;
    }
  }

  private static final class PrepareRunnable implements Runnable {
    private final HlsPlaybackIndex index;

    PrepareRunnable(HlsPlaybackIndex index) {
      this.index = index;
    }

    @Override
    public void run() {
      index.runPreparation();
    }
  }
}
