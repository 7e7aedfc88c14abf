package io.flutter.plugins.videoplayer;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.common.MediaItem;
import androidx.media3.common.util.UnstableApi;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.datasource.cache.CacheDataSource;
import androidx.media3.datasource.cache.CacheWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * Preloads video streams into the disk cache.
 *
 * <p><b>HLS streams</b>: delegates to {@link SmartSegmentDownloader}.
 *
 * <p><b>Adaptive streams</b>: delegates to {@link PlaybackSessionDiskWriter}, which is given the
 * caller's {@link MediaItem}.
 *
 * <p><b>Progressive streams</b>: downloads via a {@link CacheWriter} over a {@link CacheDataSource}
 * that fetches the bytes of the asset into the shared disk cache.
 *
 * <p>Lifecycle:
 * <ol>
 *   <li>Construct with the source URL and optional HTTP headers / user-agent.</li>
 *   <li>Call {@link #start()} to begin the background download on a worker thread.</li>
 *   <li>Call {@link #cancel()} to abort an in-progress download.</li>
 *   <li>Call {@link #estimateBufferedPositionMs(long, long)} to obtain the estimated buffered
 *       position.</li>
 * </ol>
 */
@UnstableApi
public final class VideoPreloader {
  private static final String TAG = "VideoPreloader";

  /**
   * Tracks the currently-running preloader so it can be cancelled when a new preload starts.
   */
  private static volatile VideoPreloader activePreloader;
  /**
   * Guards every read-then-write of activePreloader in start(), cancel() and cancelActive(), so a
   * check and the swap that follows it cannot interleave with another thread.
   */
  private static final Object ACTIVE_LOCK = new Object();

  /** Cancels the currently active {@code VideoPreloader}, if any. */
  public static void cancelActive() {
    // cancel() takes ACTIVE_LOCK again while it is held here; Java monitors are reentrant, so this
    // does not deadlock.
    synchronized (ACTIVE_LOCK) {
      VideoPreloader prev = activePreloader;
      if (prev != null) {
        prev.cancel();
      }
    }
  }

  private final Context appContext;
  private final String assetUrl;
  private final boolean isHlsStream;
  private final boolean isAdaptiveStream;
  /** Pre-fetches HLS segments. Non-null only when {@link #isHlsStream} is true. */
  @Nullable
  private final SmartSegmentDownloader hlsDownloader;

  /** Preloads adaptive streams. Non-null only for adaptive streams. */
  @Nullable
  private final PlaybackSessionDiskWriter adaptiveDiskWriter;
  @Nullable private final String userAgent;
  @NonNull private final Map<String, String> httpHeaders;

  /** Cache writer of the running progressive preload, if any. */
  @Nullable private volatile CacheWriter progressiveCacheWriter;
  private volatile long progressiveRequestLength = -1L;
  private volatile long progressiveBytesCached = 0;
  private volatile boolean cancelled = false;
  private volatile long cachedDurationMs = -1L;

  public VideoPreloader(
      @NonNull Context context,
      @NonNull String assetUrl,
      @Nullable Map<String, String> httpHeaders,
      @Nullable String userAgent) {
    this(context, assetUrl, httpHeaders, userAgent, isHlsUrl(assetUrl), null);
  }

  public VideoPreloader(
      @NonNull Context context,
      @NonNull String assetUrl,
      @Nullable Map<String, String> httpHeaders,
      @Nullable String userAgent,
      boolean isHlsStream) {
    this(context, assetUrl, httpHeaders, userAgent, isHlsStream, null);
  }

  /**
   * @param assetMediaItem when non-null and {@code isHlsStream} is false, this adaptive stream is
   *     preloaded with a {@link PlaybackSessionDiskWriter}.
   */
  public VideoPreloader(
      @NonNull Context context,
      @NonNull String assetUrl,
      @Nullable Map<String, String> httpHeaders,
      @Nullable String userAgent,
      boolean isHlsStream,
      @Nullable MediaItem assetMediaItem) {
    this.appContext = context.getApplicationContext();
    this.assetUrl = assetUrl;
    this.isHlsStream = isHlsStream;
    // A stream counts as adaptive only when it is not HLS and a MediaItem was given; if both
    // apply, HLS wins.
    this.isAdaptiveStream = !isHlsStream && assetMediaItem != null;
    this.userAgent = userAgent;
    // A copy is stored so later changes to the caller's map have no effect; null becomes an empty
    // map, so the isEmpty() check below needs no null check.
    this.httpHeaders = httpHeaders == null ? new HashMap<>() : new HashMap<>(httpHeaders);
    this.hlsDownloader =
        isHlsStream
            ? new SmartSegmentDownloader(context, assetUrl, this.httpHeaders, userAgent)
            : null;
    if (isAdaptiveStream) {
      // Upstream HTTP stack with the caller's user agent and headers.
      this.adaptiveDiskWriter =
          new PlaybackSessionDiskWriter(
              appContext,
              assetUrl,
              assetMediaItem,
              new DefaultDataSource.Factory(appContext, buildHttpDataSourceFactory()),
              false);
    } else {
      this.adaptiveDiskWriter = null;
    }
  }

  // ─────────────────────────────────────────────────────────────────────────
  // Public API
  // ─────────────────────────────────────────────────────────────────────────

  /**
   * Starts the background download on a worker thread.
   */
  public void start() {
    // Before registering as the new active preloader, evict any existing one.
    synchronized (ACTIVE_LOCK) {
      VideoPreloader previous = activePreloader;
      // Calling start() twice on the same instance must not cancel itself.
      if (previous != null && previous != this) {
        previous.cancel();
      }
      activePreloader = this;
    }

    new Thread(this::doStart,
        isHlsStream ? "PreloaderHls" : "PreloaderProgressive").start();
  }

  /** Requests cancellation of any in-progress download. */
  public void cancel() {
    // Cancellation is one-way. A second call returns early, and doStart() and seekTo() do nothing
    // once the flag is set.
    if (cancelled) {
      return;
    }
    cancelled = true;
    if (isHlsStream) {
      SmartSegmentDownloader downloader = this.hlsDownloader;
      if (downloader != null) {
        downloader.cancel();
      }
    } else if (adaptiveDiskWriter != null) {
      // Keep cached data; cleanup() removes it.
      adaptiveDiskWriter.release(false);
    } else {
      // The volatile field is read once so the null check and cancel() act on the same writer.
      CacheWriter writer = progressiveCacheWriter;
      if (writer != null) {
        writer.cancel();
      }
    }
    // The slot is cleared only if it still holds this instance, so a newer preloader registered by
    // start() stays active.
    synchronized (ACTIVE_LOCK) {
      if (activePreloader == this) {
        activePreloader = null;
      }
    }
  }

  /**
   * Removes the cached data of this stream.
   */
  public void cleanup() {
    try {
      // Adaptive streams clear their own data through the writer; every other kind is removed from
      // the shared cache by URL. Failures are only logged.
      if (adaptiveDiskWriter != null) {
        adaptiveDiskWriter.release(true);
      } else {
        VideoDiskCache.removeCacheByUrl(VideoDiskCache.getInstance(appContext), assetUrl);
        Log.d(TAG, "Cleared disk cache for: " + assetUrl);
      }
    } catch (Exception e) {
      Log.w(TAG, "Failed to clear disk cache: " + e.getMessage());
    }
  }

  /**
   * Estimates the buffered position of the preloaded stream.
   *
   * <p>For HLS streams, asks the segment downloader how much is contiguously cached from
   * {@code currentPositionMs}. For adaptive streams, delegates to the disk writer. For progressive
   * streams, uses the byte-progress fraction of the cache writer.
   *
   * @param durationMs       total stream duration in ms; pass a non-positive value to reuse the
   *                         last known value
   * @param currentPositionMs current playhead position in ms
   * @return estimated buffered position in ms, or -1 if unknown
   */
  public long estimateBufferedPositionMs(long durationMs, long currentPositionMs) {
    // Only a positive duration is remembered. A non-positive argument falls back to the last
    // positive value, and -1 is returned if there never was one.
    if (durationMs > 0) {
      cachedDurationMs = durationMs;
    }
    long d = durationMs > 0 ? durationMs : cachedDurationMs;
    if (d <= 0) {
      return -1L;
    }

    if (isHlsStream) {
      SmartSegmentDownloader downloader = this.hlsDownloader;
      if (downloader == null) {
        return -1L;
      }
      long contiguousFromMs = downloader.getContinuousCachedDurationMs(currentPositionMs);
      if (contiguousFromMs <= 0) {
        return -1L;
      }
      // The result is capped at the duration. For example, position 10_000, 5_000 contiguous and
      // duration 12_000 give min(15_000, 12_000) = 12_000.
      return Math.min(currentPositionMs + contiguousFromMs, d);
    }

    if (adaptiveDiskWriter != null) {
      return adaptiveDiskWriter.estimateBufferedPositionMs(d, currentPositionMs);
    }

    // Progressive: use byte-progress fraction.
    long requestLen = progressiveRequestLength;
    long cachedBytes = progressiveBytesCached;
    if (requestLen <= 0 || cachedBytes <= 0) {
      return -1L;
    }
    // Multiplying before dividing keeps precision. For example, d = 60_000 with 2_500_000 of
    // 10_000_000 bytes cached gives 15_000 ms.
    long estimated = d * cachedBytes / requestLen;
    // Too few bytes to reach 1 ms round down to 0, which is reported as unknown (-1).
    return estimated > 0 ? Math.min(estimated, d) : -1L;
  }

  /**
   * Tells the preloader the user is seeking to {@code positionMs}.
   *
   * <p>For HLS and adaptive streams, forwards the seek to the downloader. No-op for progressive
   * streams.
   */
  public void seekTo(long positionMs) {
    if (cancelled) return;
    if (isHlsStream) {
      SmartSegmentDownloader downloader = this.hlsDownloader;
      if (downloader != null) {
        downloader.seekTo(positionMs);
      }
    } else if (adaptiveDiskWriter != null) {
      adaptiveDiskWriter.seekTo(positionMs);
    }
  }

  public float getPercentDownloaded() {
    return 0f;
  }

  // ─────────────────────────────────────────────────────────────────────────
  // Internal
  // ─────────────────────────────────────────────────────────────────────────

  private static boolean isHlsUrl(@NonNull String url) {
    String lower = url.toLowerCase();
    int queryStart = lower.indexOf('?');
    // Only a '?' after the first character starts a query to strip. The result is true whenever
    // ".m3u8" appears anywhere in the remaining path, not only at its end.
    if (queryStart > 0) lower = lower.substring(0, queryStart);
    return lower.endsWith(".m3u8") || lower.contains(".m3u8");
  }

  private void doStart() {
    // A cancel() that arrives before the worker thread runs means no download is started.
    if (cancelled) return;
    if (isHlsStream) {
      SmartSegmentDownloader downloader = this.hlsDownloader;
      if (downloader != null) {
        downloader.start();
      }
    } else if (adaptiveDiskWriter != null) {
      adaptiveDiskWriter.start();
    } else {
      startProgressivePreload();
    }
  }

  private void onProgress(long requestLength, long cachedBytes, long newBytesCached) {
    if (cancelled) return;
    // A non-positive length means the length is not known yet, so the last known value is kept.
    if (requestLength > 0) {
      progressiveRequestLength = requestLength;
    }
    // Progress only ever grows; smaller reported values are ignored.
    if (cachedBytes > progressiveBytesCached) {
      progressiveBytesCached = cachedBytes;
    }
  }

  /** Downloads the full progressive media file into the shared disk cache using {@link CacheWriter}. */
  private void startProgressivePreload() {
    @Nullable CacheWriter writer = null;
    try {
      DataSource.Factory httpFactory = buildHttpDataSourceFactory();
      DefaultDataSource.Factory upstreamFactory =
          new DefaultDataSource.Factory(appContext, httpFactory);
      CacheDataSource cacheDataSource =
          new CacheDataSource.Factory()
              .setCache(VideoDiskCache.getInstance(appContext))
              .setUpstreamDataSourceFactory(upstreamFactory)
              .setCacheKeyFactory(VideoDiskCache.createKeyFactory(assetUrl))
              .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)
              .createDataSource();
      writer =
          new CacheWriter(
              cacheDataSource,
              new DataSpec(Uri.parse(assetUrl)),
              /* temporaryBuffer= */ null,
              this::onProgress);
      // The writer is published before the blocking cache() call so cancel() on another thread can
      // interrupt it; a cancel() that came before it was published is seen here.
      progressiveCacheWriter = writer;
      if (cancelled) return;
      writer.cache();
    } catch (Exception e) {
      // A cancelled writer makes cache() throw, so failures are only logged when no cancel was
      // requested.
      if (!cancelled) {
        Log.w(TAG, "Progressive preload stopped: " + e.getMessage());
      }
    } finally {
      // Clears the field only if it still refers to this writer; writer stays null if setup threw
      // before it was created.
      if (progressiveCacheWriter == writer) {
        progressiveCacheWriter = null;
      }
    }
  }

  @NonNull
  private DataSource.Factory buildHttpDataSourceFactory() {
    DefaultHttpDataSource.Factory httpFactory = new DefaultHttpDataSource.Factory();
    if (userAgent != null) {
      httpFactory.setUserAgent(userAgent);
    }
    // Allows redirects that switch between http and https.
    httpFactory.setAllowCrossProtocolRedirects(true);
    if (!httpHeaders.isEmpty()) {
      httpFactory.setDefaultRequestProperties(httpHeaders);
    }
    return httpFactory;
  }
}
