/*
 * Caches a media item to disk ahead of playback. For DASH it hands the work to a download session;
 * otherwise it schedules pre-cache chunks one after another, each starting at the contiguous
 * buffered end. A static slot holds at most one active writer: start() pauses any other writer
 * before taking the slot, and release or pause clears it. The player polls
 * estimateBufferedPositionMs with the duration and position, which records them, reports a
 * buffered end and may schedule the next chunk, while seekTo forces rescheduling. Listener
 * callbacks record progress into the range tracker under the instance lock and use a token to drop
 * results from replaced tasks.
 */
package io.flutter.plugins.videoplayer;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.util.UnstableApi;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.cache.Cache;
import androidx.media3.exoplayer.source.preload.PreCacheHelper;

import java.io.IOException;
import java.util.Set;

@UnstableApi
public final class PlaybackSessionDiskWriter {
  private static final long ADAPTIVE_CHUNK_MS = 15_000L;
  private static final long HLS_CHUNK_MS = 90_000L;
  /**
   * Minimum gap between non-forced task starts, measured on the elapsed-realtime clock.
   */
  private static final long RESCHEDULE_DEBOUNCE_MS = 350L;
  /**
   * Margin used both to stop scheduling near the end and to widen the current task window when
   * checking coverage.
   */
  private static final long END_GUARD_MS = 1_000L;
  private static final long MIN_CHUNK_MS = 15_000L;
  /**
   * Guards only activeWriter. cancelActive holds it while pauseActiveWork takes lock and then
   * re-enters this monitor on the same thread.
   */
  private static final Object ACTIVE_LOCK = new Object();

  @Nullable private static PlaybackSessionDiskWriter activeWriter;

  private final Context appContext;
  private final MediaItem mediaItem;
  private final DataSource.Factory upstreamDataSourceFactory;
  private final Cache cache;
  private final BufferedRangeTracker bufferedRangeTracker = new BufferedRangeTracker();
  private final String assetUrl;
  private final boolean isHlsStream;
  private final boolean isDashStream;
  @Nullable private final HlsPlaybackIndex hlsPlaybackIndex;
  @Nullable private final CustomDashDownloadSession dashDownloadSession;
  /**
   * Guards the mutable fields below. Listener callbacks synchronize on it too, so progress updates
   * and scheduling never interleave.
   */
  private final Object lock = new Object();

  @Nullable private PreCacheHelper helper;
  private long lastKnownDurationMs = C.TIME_UNSET;
  private long lastKnownPositionMs;
  /**
   * C.INDEX_UNSET means no pre-cache task is running.
   */
  private long currentTaskStartMs = C.INDEX_UNSET;
  private long currentTaskDurationMs;
  /**
   * Incremented for each new task, so a listener from a stopped helper sees a mismatched token and
   * ignores its callbacks.
   */
  private int currentTaskToken;
  private long lastScheduleAtMs;
  private boolean released;
  private boolean active;

  public PlaybackSessionDiskWriter(
      @NonNull Context context,
      @NonNull String assetUrl,
      @NonNull MediaItem mediaItem,
      @NonNull DataSource.Factory upstreamDataSourceFactory,
      boolean isHlsStream) {
    this.appContext = context.getApplicationContext();
    this.assetUrl = assetUrl;
    this.mediaItem = mediaItem;
    this.upstreamDataSourceFactory = upstreamDataSourceFactory;
    this.isHlsStream = isHlsStream;
    this.cache = VideoDiskCache.getInstance(appContext);
    MediaItem.LocalConfiguration localConfig = mediaItem.localConfiguration;
    // DASH is chosen when the item's MIME type is MPD or the URL looks like an MPD URL.
    // dashDownloadSession is non-null exactly when this is true.
    this.isDashStream =
        MimeTypes.APPLICATION_MPD.equals(localConfig != null ? localConfig.mimeType : null)
            || isDashUrl(assetUrl);
    this.hlsPlaybackIndex =
        isHlsStream ? new HlsPlaybackIndex(assetUrl, upstreamDataSourceFactory, cache) : null;
    this.dashDownloadSession =
        isDashStream
            ? new CustomDashDownloadSession(assetUrl, upstreamDataSourceFactory, cache)
            : null;
  }

  /**
   * Pauses whichever writer holds the slot; pauseActiveWork also empties the slot.
   */
  public static void cancelActive() {
    synchronized (ACTIVE_LOCK) {
      if (activeWriter != null) {
        activeWriter.pauseActiveWork();
      }
    }
  }

  /**
   * Takes the tracker's contiguous end from the requested position, raised by the HLS index's
   * estimate when present. Returns -1 if nothing lies beyond the position. Example: requested
   * 10000, end 40000, duration 30000 gives 30000.
   */
  private long computeBufferedPositionLocked(long requestedPositionMs) {
    long trackerEnd = bufferedRangeTracker.getContiguousEndMs(requestedPositionMs);
    if (isHlsStream && hlsPlaybackIndex != null) {
      trackerEnd =
          Math.max(
              trackerEnd,
              hlsPlaybackIndex.getBufferedPositionMs(requestedPositionMs, lastKnownDurationMs));
    }
    if (trackerEnd <= requestedPositionMs) {
      return -1L;
    }
    if (lastKnownDurationMs > 0) {
      return Math.min(trackerEnd, lastKnownDurationMs);
    }
    return trackerEnd;
  }

  private long computeDisplayedBufferedPositionLocked() {
    return computeDisplayedBufferedPositionLocked(Math.max(0L, lastKnownPositionMs));
  }

  /**
   * Same as the scheduling variant, except that when nothing is buffered ahead of a non-zero
   * position it falls back to the end found from 0. For instance, if the end from 0 is 20000 while
   * the position is 50000, 20000 is reported even though it lies behind playback.
   */
  private long computeDisplayedBufferedPositionLocked(long requestedPositionMs) {
    long trackerEnd = bufferedRangeTracker.getContiguousEndMs(requestedPositionMs);
    if (isHlsStream && hlsPlaybackIndex != null) {
      long indexEnd =
          hlsPlaybackIndex.getBufferedPositionMs(requestedPositionMs, lastKnownDurationMs);
      trackerEnd = Math.max(trackerEnd, indexEnd);
    }
    if (trackerEnd <= requestedPositionMs && requestedPositionMs > 0) {
      long fromStart = bufferedRangeTracker.getContiguousEndMs(0L);
      if (isHlsStream && hlsPlaybackIndex != null) {
        fromStart =
            Math.max(fromStart, hlsPlaybackIndex.getBufferedPositionMs(0L, lastKnownDurationMs));
      }
      trackerEnd = Math.max(trackerEnd, fromStart);
    }
    // Only returns -1 when nothing at all is buffered, not when the end merely trails the
    // position.
    if (trackerEnd <= 0L) {
      return -1L;
    }
    if (lastKnownDurationMs > 0L) {
      return Math.min(trackerEnd, lastKnownDurationMs);
    }
    return trackerEnd;
  }

  /**
   * Lowercases the URL, drops a query only when '?' is past index 0, then matches ".mpd" anywhere
   * in what remains; "video.MPD?a=1" becomes "video.mpd" and matches.
   */
  static boolean isDashUrl(@NonNull String url) {
    String normalized = url.toLowerCase();
    int q = normalized.indexOf('?');
    if (q > 0) {
      normalized = normalized.substring(0, q);
    }
    return normalized.endsWith(".mpd") || normalized.contains(".mpd");
  }

  /**
   * DASH sessions schedule themselves. Chunk scheduling also needs an active, unreleased writer
   * and a positive known duration.
   */
  private void maybeContinueLocked(boolean force) {
    if (dashDownloadSession != null) {
      return;
    }
    if (!active
        || released
        || lastKnownDurationMs == C.TIME_UNSET
        || lastKnownDurationMs <= 0L) {
      return;
    }

    long nextStart = resolveNextStartLocked(lastKnownPositionMs);
    // Scheduling stops within END_GUARD_MS of the end: with duration 60000, a next start of 59500
    // stops the task and schedules nothing.
    if (nextStart >= lastKnownDurationMs - END_GUARD_MS) {
      stopCurrentTaskLocked();
      return;
    }

    // The chunk is capped by the remaining time but floored at MIN_CHUNK_MS, so a last chunk can
    // reach past the end. Non-HLS, duration 100000, start 90000: min(15000, 10000) is 10000, then
    // max gives 15000.
    long nextDuration =
        Math.max(
            MIN_CHUNK_MS,
            Math.min(resolveChunkDurationMs(), lastKnownDurationMs - nextStart));
    // The next start counts as covered when it falls inside the running task's window widened by
    // the guard on both sides; a task of 90000 from 30000 covers starts from 29000 to 121000.
    boolean alreadyManaged =
        helper != null
            && nextStart + END_GUARD_MS >= currentTaskStartMs
            && nextStart <= currentTaskStartMs + currentTaskDurationMs + END_GUARD_MS;
    if (!force && alreadyManaged) {
      return;
    }

    long now = SystemClock.elapsedRealtime();
    // A forced call (seek) skips both the coverage and debounce checks.
    if (!force && now - lastScheduleAtMs < RESCHEDULE_DEBOUNCE_MS) {
      return;
    }

    startTaskLocked(nextStart, nextDuration);
  }

  private long resolveChunkDurationMs() {
    return resolveChunkDurationMsForTesting(isHlsStream);
  }

  @VisibleForTesting
  public static long resolveChunkDurationMsForTesting(boolean isHlsStream) {
    return isHlsStream ? HLS_CHUNK_MS : ADAPTIVE_CHUNK_MS;
  }

  /**
   * A completed task counts its full window. HLS partial progress maps linearly: start 30000,
   * duration 90000, 50 percent gives 30000 + 45000 = 75000. Zero progress yields C.INDEX_UNSET,
   * which callers skip because it is not past the start.
   */
  @VisibleForTesting
  public static long resolveBufferedEndMsForTaskProgress(
      boolean isHls, long taskStartMs, long taskDurationMs, float percent, boolean completed) {
    if (completed) {
      return taskStartMs + taskDurationMs;
    }
    if (!isHls) {
      // Partial progress is only mapped to a buffered range for HLS streams.
      return C.INDEX_UNSET;
    }
    long mappedEnd = taskStartMs + Math.round((percent / 100f) * taskDurationMs);
    return mappedEnd > taskStartMs ? mappedEnd : C.INDEX_UNSET;
  }

  /**
   * Continues from the buffered end when it is ahead of the position, else from the position
   * itself.
   */
  private long resolveNextStartLocked(long currentPositionMs) {
    long bufferedEnd = computeBufferedPositionLocked(currentPositionMs);
    return bufferedEnd > currentPositionMs ? bufferedEnd : currentPositionMs;
  }

  /**
   * The old helper is stopped before the token is bumped, so its listener can no longer match. The
   * listener captures this task's token and window.
   */
  private void startTaskLocked(long startMs, long durationMs) {
    stopCurrentTaskLocked();
    currentTaskToken++;
    currentTaskStartMs = startMs;
    currentTaskDurationMs = durationMs;
    lastScheduleAtMs = SystemClock.elapsedRealtime();
    helper =
        new PreCacheHelper.Factory(
                appContext, cache, upstreamDataSourceFactory, Looper.getMainLooper())
            .setListener(new SessionPreCacheListener(currentTaskToken, startMs, durationMs))
            .create(mediaItem);
    helper.preCache(startMs, durationMs);
  }

  /**
   * stop and release sit in separate try blocks so a failure in one still runs the other and still
   * clears the task fields.
   */
  private void stopCurrentTaskLocked() {
    PreCacheHelper current = helper;
    if (current != null) {
      try {
        current.stop();
      } catch (Exception ignored) {
      }
      try {
        current.release(false);
      } catch (Exception ignored) {
      }
      helper = null;
    }
    currentTaskStartMs = C.INDEX_UNSET;
    currentTaskDurationMs = 0L;
  }

  /**
   * Chunk scheduling does not begin here; it starts on the next estimate or seek call once a
   * positive duration is known. The HLS index is prepared asynchronously.
   */
  public void start() {
    synchronized (ACTIVE_LOCK) {
      if (activeWriter != null && activeWriter != this) {
        activeWriter.pauseActiveWork();
      }
      activeWriter = this;
    }
    synchronized (lock) {
      active = true;
    }
    if (dashDownloadSession != null) {
      dashDownloadSession.start();
    } else if (hlsPlaybackIndex != null) {
      hlsPlaybackIndex.prepareAsync();
    }
  }

  /**
   * Duration is stored only when positive, so an unknown value never erases a known one. Negative
   * positions clamp to 0.
   */
  public long estimateBufferedPositionMs(long durationMs, long currentPositionMs) {
    synchronized (lock) {
      if (released) {
        return -1L;
      }
      if (durationMs > 0) {
        lastKnownDurationMs = durationMs;
      }
      lastKnownPositionMs = Math.max(0L, currentPositionMs);
      if (dashDownloadSession != null) {
        dashDownloadSession.updatePlaybackPosition(lastKnownPositionMs);
        return dashDownloadSession.getBufferedPositionMs(lastKnownPositionMs, lastKnownDurationMs);
      }
      // The returned end is computed before a new task may be scheduled, so it reflects the state
      // before this call's scheduling.
      long bufferedEndMs = computeDisplayedBufferedPositionLocked();
      maybeContinueLocked(false);
      return bufferedEndMs;
    }
  }

  public void seekTo(long positionMs) {
    synchronized (lock) {
      if (released) {
        return;
      }
      lastKnownPositionMs = Math.max(0L, positionMs);
      if (isDashStream) {
        if (dashDownloadSession != null) {
          dashDownloadSession.seekTo(lastKnownPositionMs);
        }
        return;
      }
      maybeContinueLocked(true);
    }
  }

  /**
   * Cache removal runs outside lock. A second call returns early unless it removes content.
   */
  public void release(boolean removeCachedContent) {
    synchronized (lock) {
      // A repeated release with removeCachedContent true runs the stop and the cache removal
      // again.
      if (released && !removeCachedContent) {
        return;
      }
      released = true;
      active = false;
      if (dashDownloadSession != null) {
        dashDownloadSession.stop();
      } else {
        stopCurrentTaskLocked();
      }
      bufferedRangeTracker.clear();
    }
    if (removeCachedContent) {
      removeCachedContent();
    }
    // The slot is cleared only when this writer holds it, so a newer writer that already took it
    // keeps it.
    synchronized (ACTIVE_LOCK) {
      if (activeWriter == this) {
        activeWriter = null;
      }
    }
  }

  /**
   * Unlike release, leaves released false and the buffered ranges intact, so a later start() can
   * resume. It may run on another writer's thread through start() or cancelActive.
   */
  private void pauseActiveWork() {
    synchronized (lock) {
      active = false;
      if (dashDownloadSession != null) {
        dashDownloadSession.stop();
      } else {
        stopCurrentTaskLocked();
      }
    }
    synchronized (ACTIVE_LOCK) {
      if (activeWriter == this) {
        activeWriter = null;
      }
    }
  }

  /**
   * HLS removes every cache key the index reports and falls back to the asset URL when there are
   * none. Any failure is swallowed.
   */
  private void removeCachedContent() {
    try {
      if (dashDownloadSession != null) {
        dashDownloadSession.removeCachedContent();
        return;
      }
      if (isHlsStream && hlsPlaybackIndex != null) {
        Set<String> cacheKeys = hlsPlaybackIndex.getCacheKeys();
        if (cacheKeys.isEmpty()) {
          cache.removeResource(assetUrl);
          return;
        }
        for (String cacheKey : cacheKeys) {
          cache.removeResource(cacheKey);
        }
        return;
      }
      cache.removeResource(assetUrl);
    } catch (Exception ignored) {
    }
  }

  public final class SessionPreCacheListener implements PreCacheHelper.Listener {
    private final int taskToken;
    private final long taskStartMs;
    private final long taskDurationMs;

    public SessionPreCacheListener(int taskToken, long taskStartMs, long taskDurationMs) {
      this.taskToken = taskToken;
      this.taskStartMs = taskStartMs;
      this.taskDurationMs = taskDurationMs;
    }

    @Override
    public void onPreCacheProgress(
        @NonNull MediaItem item, long cachedBytes, long totalBytes, float percentageDownloaded) {
      synchronized (lock) {
        if (released || taskToken != currentTaskToken) {
          return;
        }

        // A NaN or negative percentage is rebuilt from bytes: 30 of 120 gives 25. The result is
        // then clamped to 0–100.
        float normalizedPercent = percentageDownloaded;
        if (Float.isNaN(normalizedPercent) || normalizedPercent < 0f) {
          normalizedPercent =
              totalBytes > 0 ? (cachedBytes * 100f) / totalBytes : 0f;
        }
        normalizedPercent = Math.max(0f, Math.min(100f, normalizedPercent));
        // Counts as complete at 99.5 percent or once cached bytes reach a known total.
        boolean completed =
            normalizedPercent >= 99.5f || (totalBytes > 0L && cachedBytes >= totalBytes);
        long taskEndMs =
            resolveBufferedEndMsForTaskProgress(
                isHlsStream,
                taskStartMs,
                taskDurationMs,
                normalizedPercent,
                completed);
        if (taskEndMs > taskStartMs) {
          bufferedRangeTracker.addRange(taskStartMs, taskEndMs);
        }

        // After completion the full window is recorded and the next chunk is requested without
        // force, so a chunk finishing within 350 ms of its start does not chain straight away.
        if (completed) {
          bufferedRangeTracker.addRange(taskStartMs, taskStartMs + taskDurationMs);
          stopCurrentTaskLocked();
          maybeContinueLocked(false);
        }
      }
    }

    @Override
    public void onPrepareError(@NonNull MediaItem item, @NonNull IOException e) {
      onTaskError();
    }

    @Override
    public void onDownloadError(@NonNull MediaItem item, @NonNull IOException e) {
      onTaskError();
    }

    /**
     * Only stops the task. With helper null, the next estimate call can schedule again, subject to
     * the debounce.
     */
    private void onTaskError() {
      synchronized (lock) {
        if (released || taskToken != currentTaskToken) {
          return;
        }
        stopCurrentTaskLocked();
      }
    }
  }
}
