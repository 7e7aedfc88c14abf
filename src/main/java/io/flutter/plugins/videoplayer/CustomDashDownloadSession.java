/*
 * Caches one DASH asset's media ahead of playback into a media3 Cache, using one download thread
 * per track. start launches a bootstrap thread that loads the manifest index, builds the buffered
 * tracker, cache GC and workers, and publishes them under the shared lock. Workers wait on that
 * lock for a new generation, then fetch their track's prerequisites and the segments from the
 * requested anchor onward. seekTo, large position jumps and stop bump the generation and cancel
 * in-flight writers, so stale downloads abort and restart from the new anchor. Cached data is
 * pruned as the position moves.
 */
package io.flutter.plugins.videoplayer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.common.util.UnstableApi;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.cache.Cache;
import androidx.media3.datasource.cache.CacheDataSource;
import androidx.media3.datasource.cache.CacheWriter;

import java.io.IOException;
import java.io.InterruptedIOException;

@UnstableApi
final class CustomDashDownloadSession {

    /**
     * Handed to CustomDashCacheGc when bootstrap builds it.
     */
    private static final long KEEP_BEHIND_MS = 30_000L;
    /**
     * Example: anchor 40000, update to 52000: neither 67000 < 40000 nor 52000 > 55000, so no
     * reschedule; an update to 56000 would reschedule.
     */
    private static final long ANCHOR_RESCHEDULE_THRESHOLD_MS = 15_000L;
    /**
     * Pause before a worker retries after a failed or interrupted download.
     */
    private static final long RETRY_DELAY_MS = 750L;

    /**
     * Guards the lifecycle flags, generation and anchor, and is the monitor workers wait on.
     */
    private final Object lock = new Object();
    private final String assetUrl;
    private final DataSource.Factory upstreamDataSourceFactory;
    private final Cache cache;
    private final CacheDataSource.Factory cacheDataSourceFactory;

    /**
     * Volatile, like the next three fields, so unlocked readers see what bootstrap publishes; all
     * stay null until bootstrap succeeds.
     */
    @Nullable private volatile CustomDashManifestIndex manifestIndex;
    @Nullable private volatile CustomDashBufferedTracker bufferedTracker;
    @Nullable private volatile CustomDashCacheGc cacheGc;
    @Nullable private volatile TrackWorker[] trackWorkers;
    @Nullable private Thread bootstrapThread;
    private boolean started;
    private boolean released;
    /**
     * Incremented on each reschedule and on stop; workers compare their captured value to detect
     * that their work is stale.
     */
    private int generation;
    private long requestedAnchorMs;
    private boolean anchorInitialized;

    public CustomDashDownloadSession(
        @NonNull String assetUrl,
        @NonNull DataSource.Factory upstreamDataSourceFactory,
        @NonNull Cache cache) {
        this.assetUrl = assetUrl;
        this.upstreamDataSourceFactory = upstreamDataSourceFactory;
        this.cache = cache;
        // With FLAG_IGNORE_CACHE_ON_ERROR, a cache read error falls back to the upstream source
        // instead of failing the download.
        this.cacheDataSourceFactory =
            new CacheDataSource.Factory()
                .setCache(cache)
                .setUpstreamDataSourceFactory(upstreamDataSourceFactory)
                .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR);
    }

  /**
   * Returns -1 until bootstrap has published a tracker.
   */
  public long getBufferedPositionMs(long positionMs, long durationMs) {
    CustomDashBufferedTracker tracker = bufferedTracker;
    if (tracker == null) {
      return -1L;
    }
    return tracker.getBufferedPositionMs(positionMs, durationMs);
  }

  /**
   * Before bootstrap there is no GC, so the asset URL is used as the cache key; failures there are
   * swallowed.
   */
  public void removeCachedContent() {
    CustomDashCacheGc gc = cacheGc;
    if (gc != null) {
      gc.clearAll();
      return;
    }
    try {
      cache.removeResource(assetUrl);
    } catch (Exception e) {
      // Ignore
    }
  }

  public void seekTo(long positionMs) {
    updateAnchor(positionMs, true);
  }

  /**
   * Only the first call starts anything; a call after stop is a no-op because released is already
   * set.
   */
  public void start() {
    synchronized (lock) {
      if (released || started) {
        return;
      }
      started = true;
    }
    bootstrapThread =
        new Thread(
            this::bootstrap,
            "CustomDashBootstrap");
    bootstrapThread.start();
  }

  public void stop() {
    TrackWorker[] workers;
    Thread bootstrapThreadToInterrupt;

    // Setting released and bumping the generation under the lock lets waiting workers wake and
    // exit; cancelling happens after the lock is dropped. Repeated calls return early.
    synchronized (lock) {
      if (released) {
        return;
      }
      released = true;
      generation++;
      workers = trackWorkers;
      bootstrapThreadToInterrupt = bootstrapThread;
      lock.notifyAll();
    }

    if (workers != null) {
      for (TrackWorker worker : workers) {
        worker.cancelActiveDownload();
      }
    }
    if (bootstrapThreadToInterrupt != null) {
      bootstrapThreadToInterrupt.interrupt();
    }
  }

  public void updatePlaybackPosition(long positionMs) {
    updateAnchor(positionMs, false);
  }

  private void pruneCache(
          @Nullable CustomDashCacheGc gc,
          @Nullable CustomDashBufferedTracker tracker,
          long positionMs) {
    if (gc == null || tracker == null) {
      return;
    }
    for (CustomDashCacheGc.PrunedSegment segment : gc.prune(positionMs)) {
      tracker.clearSegment(segment.trackIndex, segment.segmentIndex);
    }
  }

  /**
   * Negative positions are clamped to 0 for the anchor. Pruning and cancelling run outside the
   * lock, and pruning runs on every call, even without a reschedule.
   */
  private void updateAnchor(long positionMs, boolean forceReschedule) {
    boolean shouldReschedule;
    CustomDashCacheGc gc;
    CustomDashBufferedTracker tracker;
    TrackWorker[] workers;

    synchronized (lock) {
      if (released) {
        return;
      }

      long nextAnchor = Math.max(0L, positionMs);
      shouldReschedule =
          forceReschedule
              || !anchorInitialized
              || nextAnchor + ANCHOR_RESCHEDULE_THRESHOLD_MS < requestedAnchorMs
              || nextAnchor > requestedAnchorMs + ANCHOR_RESCHEDULE_THRESHOLD_MS;
      requestedAnchorMs = nextAnchor;
      anchorInitialized = true;
      gc = cacheGc;
      tracker = bufferedTracker;

      if (shouldReschedule) {
        generation++;
        workers = trackWorkers;
        lock.notifyAll();
      } else {
        workers = null;
      }
    }

    pruneCache(gc, tracker, positionMs);
    if (workers != null) {
      for (TrackWorker worker : workers) {
        worker.cancelActiveDownload();
      }
    }
  }

  /**
   * Runs on its own thread per track index and loops until the session is released.
   */
  public final class TrackWorker implements Runnable {

    private final int trackIndex;
    @Nullable private Thread thread;
    @Nullable private volatile CacheWriter activeWriter;
    /**
     * MIN_VALUE never equals the generation, which starts at 0, so the first published index
     * starts work immediately, with anchor 0 if no position was set yet.
     */
    private int observedGeneration = Integer.MIN_VALUE;

    public TrackWorker(int trackIndex) {
      this.trackIndex = trackIndex;
    }

    public void start() {
      thread = new Thread(this, "CustomDashTrack-" + trackIndex);
      thread.start();
    }

    /**
     * The interrupt also breaks the worker out of lock.wait or the retry sleep.
     */
    public void cancelActiveDownload() {
      CacheWriter writer = activeWriter;
      if (writer != null) {
        writer.cancel();
      }
      Thread activeThread = thread;
      if (activeThread != null) {
        activeThread.interrupt();
      }
    }

    @Override
    public void run() {
      while (true) {
        CustomDashManifestIndex index;
        CustomDashBufferedTracker tracker;
        int taskGeneration;
        long anchorMs;
        synchronized (lock) {
          // Waits until the index is published and the generation differs from the last one
          // finished.
          while (!released
              && (manifestIndex == null
                  || bufferedTracker == null
                  || generation == observedGeneration)) {
            try {
              lock.wait();
            } catch (InterruptedException e) {
              // An interrupt without release just rechecks the wait condition.
              if (released) {
                return;
              }
            }
          }
          if (released) {
            return;
          }

          index = manifestIndex;
          tracker = bufferedTracker;
          taskGeneration = generation;
          anchorMs = requestedAnchorMs;
        }

        if (index == null || tracker == null) {
          observedGeneration = Integer.MIN_VALUE;
          continue;
        }

        try {
          downloadTrack(index, tracker, taskGeneration, anchorMs);
          // Recording the finished generation makes the worker idle until the next reschedule.
          observedGeneration = taskGeneration;
          continue;
        } catch (InterruptedIOException | InterruptedException e) {
          // Clears the interrupt flag so the following sleep doesn't throw at once.
          Thread.interrupted();
        } catch (IOException e) {
          // Retried after the delay below.
        }
        // Resetting ensures the next pass runs even if the generation hasn't changed, so the same
        // work is retried.
        observedGeneration = Integer.MIN_VALUE;
        try {
          Thread.sleep(RETRY_DELAY_MS);
        } catch (InterruptedException interruptedException) {
          // A reschedule interrupt ends the sleep early and the loop picks up the new generation.
          if (released) {
            return;
          }
        }
      }
    }

    private void downloadTrack(
            @NonNull CustomDashManifestIndex index,
            @NonNull CustomDashBufferedTracker tracker,
            int taskGeneration,
            long anchorMs)
        throws IOException, InterruptedException {
      CustomDashManifestIndex.Track track = index.getTrack(trackIndex);

      // Each prerequisite is fetched unless already cached, before any segment; the tracker is
      // told only once all of them are in.
      for (CustomDashManifestIndex.CacheSpanRef prerequisite : track.prerequisites) {
        ensureGeneration(taskGeneration);
        if (prerequisite.isCached(cache)) {
          continue;
        }
        downloadRange(prerequisite, null);
      }
      tracker.markTrackPrerequisitesReady(trackIndex);

      // A negative index means no segment matches the anchor, and the generation counts as
      // finished.
      int segmentIndex = track.findSegmentIndex(anchorMs);
      if (segmentIndex < 0) {
        return;
      }

      // Segments before the anchor's segment are not fetched in this pass.
      for (int i = segmentIndex; i < track.segments.size(); i++) {
        ensureGeneration(taskGeneration);
        CustomDashManifestIndex.SegmentRef segment = track.segments.get(i);
        if (segment.isCached(cache)) {
          tracker.markSegmentComplete(trackIndex, i);
          continue;
        }

        final int currentSegmentIndex = i;
        downloadRange(
            segment,
            (contentLength, bytesCached, newlyCachedBytes) -> {
              // When the writer reports a nonpositive content length, the segment's own length is
              // used instead.
              long reportedLength = contentLength > 0 ? contentLength : segment.length;
              tracker.markSegmentProgress(trackIndex, currentSegmentIndex, bytesCached, reportedLength);
            });
        tracker.markSegmentComplete(trackIndex, i);
        // Prunes against the anchor this generation started from, not the latest position.
        pruneCache(cacheGc, tracker, anchorMs);
      }
    }

    private void downloadRange(
        @NonNull CustomDashManifestIndex.CacheSpanRef spanRef, @Nullable CacheWriter.ProgressListener listener)
        throws IOException, InterruptedException {
      DataSpec dataSpec = spanRef.dataSpec;
      // Spans without a DataSpec are skipped.
      if (dataSpec == null) {
        return;
      }

      CacheWriter writer =
          new CacheWriter(
              cacheDataSourceFactory.createDataSourceForDownloading(),
              dataSpec,
              /* temporaryBuffer= */ null,
              listener);
      // Published so cancelActiveDownload on another thread can cancel it; the finally block
      // clears it only if no newer writer replaced it.
      activeWriter = writer;
      try {
        writer.cache();
      } finally {
        if (activeWriter == writer) {
          activeWriter = null;
        }
      }
    }

    /**
     * The exception is handled in run like an interrupt: retry after the delay under the new
     * generation.
     */
    private void ensureGeneration(int taskGeneration) throws InterruptedException {
      if (!isGenerationCurrent(taskGeneration)) {
        throw new InterruptedException("DASH download generation changed");
      }
    }
  }

  private boolean isGenerationCurrent(int taskGeneration) {
    synchronized (lock) {
      return !released && generation == taskGeneration;
    }
  }

  /**
   * Builds everything outside the lock and publishes only if not released. A manifest with no
   * tracks, or any exception, leaves the session without workers.
   */
  private void bootstrap() {
        try {
            CustomDashManifestIndex index =
                    CustomDashManifestIndex.load(assetUrl, upstreamDataSourceFactory);
            if (index.getTrackCount() == 0) {
                return;
            }

            CustomDashBufferedTracker tracker = index.createBufferedTracker();
            CustomDashCacheGc gc = new CustomDashCacheGc(cache, index, KEEP_BEHIND_MS);
            int trackCount = index.getTrackCount();
            TrackWorker[] workers = new TrackWorker[trackCount];
            for (int i = 0; i < trackCount; i++) {
                workers[i] = new TrackWorker(i);
            }

            synchronized (lock) {
                if (released) {
                    return;
                }
                manifestIndex = index;
                bufferedTracker = tracker;
                cacheGc = gc;
                trackWorkers = workers;
                lock.notifyAll();
            }

            // Started after publication, so each worker's first wait check already sees the index.
            for (TrackWorker worker : workers) {
                worker.start();
            }
        } catch (Exception e) {
            // A failed bootstrap leaves the session without workers.
        }
    }
}
