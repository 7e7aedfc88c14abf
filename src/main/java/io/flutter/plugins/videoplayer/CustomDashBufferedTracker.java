/*
 * Estimates the buffered position across several tracks, each described by a list of segment time
 * windows, from per-segment download state. The constructor copies each track's window list and
 * sizes parallel arrays to match. The mark and clear methods update completion and byte progress
 * and ignore out-of-range indices. getBufferedPositionMs returns -1 until every track is marked
 * ready and has an estimate; after that it returns the smallest per-track position, capped at the
 * total duration when that is known.
 */
package io.flutter.plugins.videoplayer;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

final class CustomDashBufferedTracker {

  /**
   * Lookups take the first window ending after the position, so each track's windows must be in
   * time order.
   */
  @NonNull private final List<List<SegmentWindow>> trackSegments;
  @NonNull private final boolean[] prerequisitesReady;
  /**
   * This array and the two below are indexed [track][segment] with the same lengths as the copied
   * window lists.
   */
  @NonNull private final boolean[][] segmentCompleted;
  @NonNull private final long[][] segmentBytesDownloaded;
  @NonNull private final long[][] segmentContentLengths;

  public CustomDashBufferedTracker(@NonNull List<List<SegmentWindow>> trackSegments) {
    this.trackSegments = new ArrayList<>(trackSegments.size());
    this.prerequisitesReady = new boolean[trackSegments.size()];
    this.segmentCompleted = new boolean[trackSegments.size()][];
    this.segmentBytesDownloaded = new long[trackSegments.size()][];
    this.segmentContentLengths = new long[trackSegments.size()][];
    for (int trackIndex = 0; trackIndex < trackSegments.size(); trackIndex++) {
      // Copying keeps the lists the same length as the arrays even if the caller's lists change
      // later.
      List<SegmentWindow> copiedWindows = new ArrayList<>(trackSegments.get(trackIndex));
      this.trackSegments.add(copiedWindows);
      segmentCompleted[trackIndex] = new boolean[copiedWindows.size()];
      segmentBytesDownloaded[trackIndex] = new long[copiedWindows.size()];
      segmentContentLengths[trackIndex] = new long[copiedWindows.size()];
    }
  }

  public void markTrackPrerequisitesReady(int trackIndex) {
    if (!isValidTrackIndex(trackIndex)) {
      return;
    }
    prerequisitesReady[trackIndex] = true;
  }

  public void markSegmentComplete(int trackIndex, int segmentIndex) {
    if (!isValidSegmentIndex(trackIndex, segmentIndex)) {
      return;
    }
    segmentCompleted[trackIndex][segmentIndex] = true;
    // Progress is zeroed because completion supersedes any partial count.
    segmentBytesDownloaded[trackIndex][segmentIndex] = 0L;
    segmentContentLengths[trackIndex][segmentIndex] = 0L;
  }

  public void markSegmentProgress(
      int trackIndex, int segmentIndex, long bytesDownloaded, long contentLength) {
    if (!isValidSegmentIndex(trackIndex, segmentIndex)) {
      return;
    }
    long safeContentLength = Math.max(0L, contentLength);
    long safeBytesDownloaded = Math.max(0L, bytesDownloaded);
    // With contentLength 1000, 1000 downloaded bytes mark the segment complete; an unknown length
    // of 0 is stored as progress but never counts toward an estimate.
    if (safeContentLength > 0L && safeBytesDownloaded >= safeContentLength) {
      markSegmentComplete(trackIndex, segmentIndex);
      return;
    }
    segmentBytesDownloaded[trackIndex][segmentIndex] = safeBytesDownloaded;
    segmentContentLengths[trackIndex][segmentIndex] = safeContentLength;
  }

  public void clearSegment(int trackIndex, int segmentIndex) {
    if (!isValidSegmentIndex(trackIndex, segmentIndex)) {
      return;
    }
    segmentCompleted[trackIndex][segmentIndex] = false;
    segmentBytesDownloaded[trackIndex][segmentIndex] = 0L;
    segmentContentLengths[trackIndex][segmentIndex] = 0L;
  }

  public long getBufferedPositionMs(long positionMs, long totalDurationMs) {
    if (trackSegments.isEmpty()) {
      return -1L;
    }

    long playbackPositionMs = Math.max(0L, positionMs);
    long minimumBufferedPositionMs = Long.MAX_VALUE;
    for (int trackIndex = 0; trackIndex < trackSegments.size(); trackIndex++) {
      if (!prerequisitesReady[trackIndex]) {
        return -1L;
      }
      long trackBufferedPositionMs =
          getTrackBufferedPositionMs(trackIndex, playbackPositionMs);
      if (trackBufferedPositionMs < 0L) {
        return -1L;
      }
      minimumBufferedPositionMs = Math.min(minimumBufferedPositionMs, trackBufferedPositionMs);
    }

    if (minimumBufferedPositionMs == Long.MAX_VALUE) {
      return -1L;
    }
    // A total duration of zero or less is treated as unknown, and no cap is applied.
    return totalDurationMs > 0L
        ? Math.min(minimumBufferedPositionMs, totalDurationMs)
        : minimumBufferedPositionMs;
  }

  private long getTrackBufferedPositionMs(int trackIndex, long positionMs) {
    List<SegmentWindow> windows = trackSegments.get(trackIndex);
    if (windows.isEmpty()) {
      // A track with no windows, or a position past its last window, does not limit the result; it
      // returns the position itself.
      return positionMs;
    }

    int startIndex = findSegmentIndex(windows, positionMs);
    if (startIndex < 0) {
      return positionMs;
    }

    // Walk completed segments forward; the first incomplete one contributes a partial estimate.
    long bufferedPositionMs = -1L;
    for (int index = startIndex; index < windows.size(); index++) {
      SegmentWindow window = windows.get(index);
      if (segmentCompleted[trackIndex][index]) {
        bufferedPositionMs =
            Math.max(bufferedPositionMs, Math.max(positionMs, window.endMs));
        continue;
      }
      long partialBufferedPositionMs =
          estimatePartialBufferedPositionMs(
              window,
              segmentBytesDownloaded[trackIndex][index],
              segmentContentLengths[trackIndex][index],
              positionMs);
      if (partialBufferedPositionMs > bufferedPositionMs) {
        bufferedPositionMs = partialBufferedPositionMs;
      }
      break;
    }
    return bufferedPositionMs;
  }

  // Interpolates the buffered time within a segment from the share of its bytes downloaded.
  private static long estimatePartialBufferedPositionMs(
      @NonNull SegmentWindow window,
      long bytesDownloaded,
      long contentLength,
      long positionMs) {
    if (bytesDownloaded <= 0L || contentLength <= 0L) {
      return -1L;
    }
    long boundedBytesDownloaded = Math.min(bytesDownloaded, contentLength);
    long durationMs = Math.max(0L, window.endMs - window.startMs);
    if (durationMs <= 0L) {
      return -1L;
    }
    // For a 2000 ms window starting at 4000 with 300 of 1000 bytes downloaded, the estimate is
    // 4000 + 2000 * 300 / 1000 = 4600.
    long estimatedEndMs =
        window.startMs + ((durationMs * boundedBytesDownloaded) / contentLength);
    if (estimatedEndMs <= window.startMs) {
      return -1L;
    }
    // Clamped so the estimate is never behind playback and never past the window end.
    return Math.max(positionMs, Math.min(estimatedEndMs, window.endMs));
  }

  private static int findSegmentIndex(@NonNull List<SegmentWindow> windows, long positionMs) {
    for (int index = 0; index < windows.size(); index++) {
      if (positionMs < windows.get(index).endMs) {
        return index;
      }
    }
    // -1 means the position is at or after the end of the last window.
    return -1;
  }

  private boolean isValidTrackIndex(int trackIndex) {
    return trackIndex >= 0 && trackIndex < trackSegments.size();
  }

  private boolean isValidSegmentIndex(int trackIndex, int segmentIndex) {
    return isValidTrackIndex(trackIndex)
        && segmentIndex >= 0
        && segmentIndex < trackSegments.get(trackIndex).size();
  }

  public static final class SegmentWindow {
    final long startMs;
    final long endMs;

    public SegmentWindow(long startMs, long endMs) {
      // With start clamped to at least zero and end to at least start, a window's duration is
      // never negative.
      this.startMs = Math.max(0L, startMs);
      this.endMs = Math.max(this.startMs, endMs);
    }
  }
}
