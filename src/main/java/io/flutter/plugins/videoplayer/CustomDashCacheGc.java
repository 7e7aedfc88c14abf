/*
 * Removes cached segments that end at or before a cutoff trailing the playback position by
 * keepBehindMs, taking segment references from a manifest index. It returns the removed segments
 * with their track and segment indices. prune only acts when the cutoff has moved past the last
 * pruned one. clearAll removes the cache resource for every key in the index.
 */
package io.flutter.plugins.videoplayer;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;
import androidx.media3.common.util.UnstableApi;
import androidx.media3.datasource.cache.Cache;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

@UnstableApi
final class CustomDashCacheGc {

  private final Cache cache;
  @NonNull private final CustomDashManifestIndex manifestIndex;
  private final long keepBehindMs;
  /**
   * Starts at Long.MIN_VALUE, so the first prune always runs because every cutoff is at least
   * zero.
   */
  private long lastPrunedCutoffMs = Long.MIN_VALUE;

  public CustomDashCacheGc(
      @NonNull Cache cache,
      @NonNull CustomDashManifestIndex manifestIndex,
      long keepBehindMs) {
    this.cache = cache;
    this.manifestIndex = manifestIndex;
    this.keepBehindMs = Math.max(0L, keepBehindMs);
  }

  @NonNull
  public List<PrunedSegment> prune(long currentPositionMs) {
    long cutoffMs = Math.max(0L, currentPositionMs - keepBehindMs);
    // With keepBehindMs 30000, a position of 90000 gives cutoff 60000. A later call at 80000 gives
    // 50000, which is not past 60000, so nothing is removed after a backward seek until the cutoff
    // passes 60000 again.
    if (cutoffMs <= lastPrunedCutoffMs) {
      return new ArrayList<>();
    }

    List<PrunedSegment> prunedSegments = collectPrunableSegments(manifestIndex, cutoffMs);

    for (PrunedSegment prunedSegment : prunedSegments) {
      prunedSegment.segment.removeFrom(cache);
    }

    // Recorded only after every removal, so if removeFrom throws, the cutoff does not advance and
    // the next call retries.
    lastPrunedCutoffMs = cutoffMs;
    return prunedSegments;
  }

  public void clearAll() {
    for (String cacheKey : manifestIndex.getCacheKeys()) {
      try {
        cache.removeResource(cacheKey);
      } catch (Exception ignored) {
      }
    }
  }

  @VisibleForTesting
  @NonNull
  public static List<String> collectCacheKeysToPruneForTesting(
      @NonNull CustomDashManifestIndex manifestIndex,
      long currentPositionMs,
      long keepBehindMs) {
    // Uses the same cutoff formula as prune but skips the lastPrunedCutoffMs check and does not
    // touch the cache; the LinkedHashSet drops keys repeated across segments and keeps first-seen
    // order.
    long cutoffMs = Math.max(0L, currentPositionMs - Math.max(0L, keepBehindMs));
    LinkedHashSet<String> cacheKeys = new LinkedHashSet<>();
    for (PrunedSegment prunedSegment : collectPrunableSegments(manifestIndex, cutoffMs)) {
      cacheKeys.add(prunedSegment.segment.cacheKey);
    }
    return new ArrayList<>(cacheKeys);
  }

  @NonNull
  private static List<PrunedSegment> collectPrunableSegments(
      @NonNull CustomDashManifestIndex manifestIndex,
      long cutoffMs) {
    List<PrunedSegment> prunedSegments = new ArrayList<>();
    for (int trackIndex = 0; trackIndex < manifestIndex.getTrackCount(); trackIndex++) {
      CustomDashManifestIndex.Track track = manifestIndex.getTrack(trackIndex);
      for (int segmentIndex = 0; segmentIndex < track.segments.size(); segmentIndex++) {
        CustomDashManifestIndex.SegmentRef segment = track.segments.get(segmentIndex);
        // A segment ending exactly at the cutoff counts. All segments are rescanned on each call,
        // so segments removed earlier are listed and removed again once the cutoff advances.
        if (segment.endTimeMs <= cutoffMs) {
          prunedSegments.add(new PrunedSegment(trackIndex, segmentIndex, segment));
        }
      }
    }
    return prunedSegments;
  }

  public static final class PrunedSegment {
    final int trackIndex;
    final int segmentIndex;
    @NonNull final CustomDashManifestIndex.SegmentRef segment;

    public PrunedSegment(
        int trackIndex,
        int segmentIndex,
        @NonNull CustomDashManifestIndex.SegmentRef segment) {
      this.trackIndex = trackIndex;
      this.segmentIndex = segmentIndex;
      this.segment = segment;
    }
  }
}
