/*
 * Keeps a list of disjoint millisecond ranges sorted by start, merging each new range with any
 * range that overlaps it or lies within one second of it. It reports how far buffered data extends
 * contiguously from a position. All methods are synchronized, so one instance can be shared across
 * threads.
 */
package io.flutter.plugins.videoplayer;

import java.util.ArrayList;
import java.util.List;

final class BufferedRangeTracker {

  private static final long MERGE_TOLERANCE_MS = 1_000L;
  private final List<Range> ranges = new ArrayList<>();

  public synchronized void addRange(long startMs, long endMs) {
    long safeStartMs = Math.max(0L, startMs);
    long safeEndMs = Math.max(safeStartMs, endMs);
    if (safeEndMs <= safeStartMs) {
      return;
    }

    Range merged = new Range(safeStartMs, safeEndMs);
    int index = 0;
    // Skips ranges ending more than the tolerance before the new start; inserting at the first
    // non-skipped index keeps the list sorted.
    while (index < ranges.size() && ranges.get(index).endMs + MERGE_TOLERANCE_MS < merged.startMs) {
      index++;
    }

    // Absorb every range that overlaps or lies within the tolerance of the new one.
    while (index < ranges.size()
        && merged.endMs + MERGE_TOLERANCE_MS >= ranges.get(index).startMs) {
      Range overlapping = ranges.remove(index);
      merged.startMs = Math.min(merged.startMs, overlapping.startMs);
      merged.endMs = Math.max(merged.endMs, overlapping.endMs);
    }

    ranges.add(index, merged);
  }

  public synchronized long getContiguousEndMs(long positionMs) {
    long query = Math.max(0L, positionMs);
    for (Range range : ranges) {
      // Because the list is sorted by start, no later range can cover the query either.
      if (query + MERGE_TOLERANCE_MS < range.startMs) {
        return -1L;
      }
      if (query >= range.startMs - MERGE_TOLERANCE_MS
          && query <= range.endMs + MERGE_TOLERANCE_MS) {
        // With one range [0, 5000], a query at 3000 returns 5000, and a query at 5800 lies within
        // tolerance and returns 5800.
        return Math.max(range.endMs, query);
      }
    }
    return -1L;
  }

  public synchronized void clear() {
    ranges.clear();
  }

  public static final class Range {
    long startMs;
    long endMs;

    public Range(long startMs, long endMs) {
      this.startMs = startMs;
      this.endMs = endMs;
    }
  }
}
