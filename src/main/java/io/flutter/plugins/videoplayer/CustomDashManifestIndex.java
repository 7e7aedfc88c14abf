/*
 * Builds a playback-independent index of a DASH stream's bytes and times, so cached data can be
 * checked or evicted and matched to time windows. load fetches the manifest and, for each period,
 * takes the first video and the first audio adaptation set that has representations. From each it
 * picks one representation and hands it to a TrackBuilder for that type. The builder gathers
 * initialization and index byte ranges as prerequisites, and each media segment as a cache key and
 * byte range with a millisecond window. Tracks that gained segments, plus every cache key (the
 * manifest URL first), form the immutable index, whose segment windows feed a
 * CustomDashBufferedTracker.
 */
package io.flutter.plugins.videoplayer;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.media3.common.C;
import androidx.media3.common.util.UnstableApi;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.cache.Cache;
import androidx.media3.datasource.cache.CacheSpan;
import androidx.media3.datasource.cache.ContentMetadata;
import androidx.media3.exoplayer.dash.DashSegmentIndex;
import androidx.media3.exoplayer.dash.DashUtil;
import androidx.media3.exoplayer.dash.DashWrappingSegmentIndex;
import androidx.media3.exoplayer.dash.manifest.AdaptationSet;
import androidx.media3.exoplayer.dash.manifest.DashManifest;
import androidx.media3.exoplayer.dash.manifest.Period;
import androidx.media3.exoplayer.dash.manifest.RangedUri;
import androidx.media3.exoplayer.dash.manifest.Representation;
import androidx.media3.extractor.ChunkIndex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

@UnstableApi
final class CustomDashManifestIndex {
  /**
   * Names a byte range of one cache key; equality and hashing ignore dataSpec, so two refs for the
   * same key and range count as duplicates in the prerequisite set.
   */
  public static class CacheSpanRef {

    @NonNull final String cacheKey;
    final long position;
    final long length;

    @Nullable final DataSpec dataSpec;

    public CacheSpanRef(
        @NonNull String cacheKey, long position, long length, @Nullable DataSpec dataSpec) {
      this.cacheKey = cacheKey;
      // Negative positions are clamped to 0, so every range starts within the resource.
      this.position = Math.max(0, position);
      this.length = length;
      this.dataSpec = dataSpec;
    }

    public boolean isCached(@NonNull Cache cache) {
      // An empty range needs no bytes, so it counts as cached and removeFrom has nothing to
      // remove.
      if (length == 0L) {
        return true;
      }
      // LENGTH_UNSET means "to the end of the resource", which is known once the cache has stored
      // the resource's length.
      final long length =
          (this.length == C.LENGTH_UNSET
              ? ContentMetadata.getContentLength(cache.getContentMetadata(cacheKey)) - position
              : this.length);
      // If the cache has no recorded content length, getContentLength yields C.LENGTH_UNSET, the
      // derived length is negative and the ref counts as uncached; with a stored length of 1000
      // and position 200, bytes 200 to 999 are checked.
      return length >= 0 && cache.isCached(cacheKey, position, length);
    }

    /**
     * A to-the-end ref drops the whole resource, while a bounded ref removes each cached span that
     * overlaps it, including the parts of those spans outside the range.
     */
    public void removeFrom(@NonNull Cache cache) {
      if (length == 0L) {
        return;
      } else if (length == C.LENGTH_UNSET) {
        try {
          cache.removeResource(cacheKey);
        } catch (Exception e) {
          // Ignore
        }
        return;
      }
      final long refEndExclusive = position + length;
      // Looping over a snapshot keeps the iteration independent of spans removed inside the loop.
      final List<CacheSpan> spans = new ArrayList<>(cache.getCachedSpans(cacheKey));
      for (CacheSpan span : spans) {
        final long cachedSpanStart = span.position;
        final long cachedSpanEndExclusive = cachedSpanStart + span.length;
        // Ranges are half-open, so for a ref of 100 to 200, a span of 150 to 250 is removed but a
        // span ending exactly at 100 is kept.
        final boolean overlaps =
            cachedSpanStart < refEndExclusive && cachedSpanEndExclusive > position;
        if (!overlaps) {
          continue;
        }
        // A failed removal is swallowed per span, so the remaining overlapping spans are still
        // attempted.
        try {
          cache.removeSpan(span);
        } catch (Exception e) {
          // Ignore
        }
      }
    }

    @Override
    public boolean equals(@Nullable Object o) {
      if (this == o) return true;
      if (!(o instanceof CacheSpanRef)) return false;
      CacheSpanRef that = (CacheSpanRef) o;
      return position == that.position && length == that.length && cacheKey.equals(that.cacheKey);
    }

    @Override
    public int hashCode() {
      int result = cacheKey.hashCode();
      result = 31 * result + Long.hashCode(position);
      result = 31 * result + Long.hashCode(length);
      return result;
    }
  }

  /**
   * Adds a playback window in milliseconds to a cached byte range.
   */
  public static final class SegmentRef extends CacheSpanRef {
    final long startTimeMs;
    final long endTimeMs;

    public SegmentRef(
        @NonNull String cacheKey,
        long position,
        long length,
        @Nullable DataSpec spec,
        long startTimeMs,
        long endTimeMs) {
      super(cacheKey, position, length, spec);
      // A C.TIME_UNSET time from usToMs is negative and so clamps to 0; the end is raised to the
      // start, so start 10 with end 4 becomes 10 to 10.
      this.startTimeMs = Math.max(0, startTimeMs);
      this.endTimeMs = Math.max(this.startTimeMs, endTimeMs);
    }

    @NonNull
    public CustomDashBufferedTracker.SegmentWindow toSegmentWindow() {
      return new CustomDashBufferedTracker.SegmentWindow(startTimeMs, endTimeMs);
    }
  }

  /**
   * One media type's data: prerequisite ranges that every segment depends on, and segments in the
   * order they were appended.
   */
  public static final class Track {
    final int type;
    @NonNull final List<CacheSpanRef> prerequisites;
    @NonNull final List<SegmentRef> segments;

    public Track(
        int type,
        @NonNull List<CacheSpanRef> prerequisites,
        @NonNull List<SegmentRef> segments) {
      this.type = type;
      this.prerequisites = prerequisites;
      this.segments = segments;
    }

    /**
     * Returns the first segment whose end lies after timeMs, which is the right segment only while
     * segments are in ascending time order; with windows 0–2000 and 2000–4000, time 2000 gives 1,
     * time 4000 gives C.INDEX_UNSET and any time before the first start gives 0.
     */
    public int findSegmentIndex(long timeMs) {
      for (int i = 0; i < segments.size(); i++) {
        if (timeMs < segments.get(i).endTimeMs) {
          return i;
        }
      }
      return C.INDEX_UNSET;
    }
  }

  public static final class TrackBuilder {
    final int type;
    /**
     * The linked set drops initialization or index ranges repeated across periods while keeping
     * first-seen order.
     */
    final LinkedHashSet<CacheSpanRef> prerequisites;
    final List<SegmentRef> segments;

    public TrackBuilder(int type) {
      this.type = type;
      this.prerequisites = new LinkedHashSet<>();
      this.segments = new ArrayList<>();
    }

    @NonNull
    private static CacheSpanRef createCacheSpanRef(
        @NonNull Representation representation,
        @NonNull String manifestUrl,
        @NonNull RangedUri uri) {
      // The DataSpec resolves the ranged URI against the base URL and carries its byte offset and
      // length.
      DataSpec spec = DashUtil.buildDataSpec(representation, manifestUrl, uri, 0);
      // The key falls back from the DataSpec key to the representation's key to the resolved URI
      // string, so the ref never holds a null or empty key.
      String cacheKey = spec.key != null ? spec.key : DashUtil.resolveCacheKey(representation, uri);
      if (cacheKey == null || cacheKey.isEmpty()) {
        cacheKey = spec.uri.toString();
      }
      return new CacheSpanRef(cacheKey, spec.position, spec.length, spec);
    }

    /**
     * Integer division truncates, so 1,999,999 us becomes 1999 ms; C.TIME_UNSET passes through
     * unchanged.
     */
    private static long usToMs(long us) {
      if (us == C.TIME_UNSET) {
        return C.TIME_UNSET;
      }
      return Math.max(0, us / 1000L);
    }

    public void appendPeriod(
        @NonNull String manifestUrl,
        @NonNull DataSource.Factory dataSourceFactory,
        long periodStartUs,
        long periodDurationUs,
        @NonNull Representation representation) {
      // Only the first base URL is used; without one, URIs resolve against the manifest URL.
      String baseUrl =
          representation.baseUrls.isEmpty() ? manifestUrl : representation.baseUrls.get(0).url;
      @Nullable RangedUri initializationUri = representation.getInitializationUri();
      if (initializationUri != null) {
        prerequisites.add(createCacheSpanRef(representation, baseUrl, initializationUri));
      }
      @Nullable RangedUri indexUri = representation.getIndexUri();
      if (indexUri != null) {
        prerequisites.add(createCacheSpanRef(representation, baseUrl, indexUri));
      }
      // With no built-in index, the chunk index is fetched over the network on each call; the
      // prerequisites above are kept even if this yields nothing.
      @Nullable DashSegmentIndex index = representation.getIndex();
      if (index == null) {
        @Nullable ChunkIndex chunkIndex =
            CustomDashManifestIndex.loadChunkIndexFor(dataSourceFactory, type, representation);
        if (chunkIndex != null) {
          index = new DashWrappingSegmentIndex(chunkIndex, representation.presentationTimeOffsetUs);
        }
      }
      if (index == null) {
        return;
      }
      // An open-ended index or a zero count adds no segments for this period.
      long segmentCount = index.getSegmentCount(periodDurationUs);
      if (segmentCount <= 0 || segmentCount == DashSegmentIndex.INDEX_UNBOUNDED) {
        return;
      }
      long segmentNum = index.getFirstSegmentNum();
      // Segment numbers run from the first number for segmentCount segments; each time is relative
      // to its period, so a period starting at 10 s with a segment at 4 s lasting 2 s gives 14000
      // to 16000 ms.
      for (long peekSegmentNum = segmentNum;
          peekSegmentNum < segmentNum + segmentCount;
          peekSegmentNum++) {
        RangedUri segmentUri = index.getSegmentUrl(peekSegmentNum);
        CacheSpanRef segmentSpanRef = createCacheSpanRef(representation, baseUrl, segmentUri);
        long startUs = periodStartUs + index.getTimeUs(peekSegmentNum);
        long endUs = startUs + index.getDurationUs(peekSegmentNum, periodDurationUs);
        segments.add(
            new SegmentRef(
                segmentSpanRef.cacheKey,
                segmentSpanRef.position,
                segmentSpanRef.length,
                segmentSpanRef.dataSpec,
                usToMs(startUs),
                usToMs(endUs)));
      }
    }

    @Nullable
    public Track build() {
      // A type with prerequisites but no segments yields no track; otherwise the lists are copied
      // so further appends can't change the built track.
      if (segments.isEmpty()) {
        return null;
      }
      return new Track(type, new ArrayList<>(prerequisites), new ArrayList<>(segments));
    }
  }

  /**
   * This order puts video before audio in the index whenever both are present.
   */
  private static final int[] PRIMARY_TRACK_TYPES =
      new int[] {C.TRACK_TYPE_VIDEO, C.TRACK_TYPE_AUDIO};

  @Nullable
  private static AdaptationSet findPrimaryAdaptationSet(
      @NonNull Period period, int primaryTrackType) {
    // Only the first matching set with representations is used; later sets of the same type are
    // ignored.
    for (AdaptationSet set : period.adaptationSets) {
      if (set.type != primaryTrackType || set.representations.isEmpty()) {
        continue;
      }
      return set;
    }
    return null;
  }

  // Picks the lowest positive bitrate; falls back to the first entry.
  @VisibleForTesting
  public static int selectRepresentationIndexForTesting(@NonNull int[] bitrateBpsList) {
    int selectedIndex = 0;
    int selectedBitrateBps = Integer.MAX_VALUE;
    // The strict comparison keeps the earlier index on ties; for example, {0, 800, 500} gives 2,
    // while {0, -1} and an empty array give 0.
    for (int i = 0; i < bitrateBpsList.length; i++) {
      int bitrateBps = bitrateBpsList[i];
      if (bitrateBps > 0 && bitrateBps < selectedBitrateBps) {
        selectedIndex = i;
        selectedBitrateBps = bitrateBps;
      }
    }
    if (selectedBitrateBps == Integer.MAX_VALUE) {
      return 0;
    }
    return selectedIndex;
  }

  private static int selectRepresentationIndex(@NonNull List<Representation> representations) {
    // Bitrates unknown to the format (Format.NO_VALUE, -1) are not positive and so are never
    // preferred.
    int[] bitrateBpsList = new int[representations.size()];
    for (int i = 0; i < representations.size(); i++) {
      bitrateBpsList[i] = representations.get(i).format.bitrate;
    }
    return selectRepresentationIndexForTesting(bitrateBpsList);
  }

  @NonNull
  @VisibleForTesting
  public static SegmentRef segmentForTesting(
      @NonNull String cacheKey, long startTimeMs, long endTimeMs) {
    // The test segment covers its whole resource from byte 0 and has no DataSpec.
    return new SegmentRef(cacheKey, 0, C.LENGTH_UNSET, null, startTimeMs, endTimeMs);
  }

  @NonNull
  @VisibleForTesting
  public static Track trackForTesting(@NonNull SegmentRef... segments) {
    // Test tracks use C.INDEX_UNSET as type and have no prerequisites.
    return new Track(C.INDEX_UNSET, new ArrayList<>(), new ArrayList<>(Arrays.asList(segments)));
  }

  @NonNull
  public static CustomDashManifestIndex createForTesting(@NonNull List<Track> tracks) {
    // Keys are gathered as in load but without a manifest URL entry.
    LinkedHashSet<String> cacheKeys = new LinkedHashSet<>();
    for (Track track : tracks) {
      for (CacheSpanRef prerequisite : track.prerequisites) {
        cacheKeys.add(prerequisite.cacheKey);
      }
      for (SegmentRef segment : track.segments) {
        cacheKeys.add(segment.cacheKey);
      }
    }
    return new CustomDashManifestIndex(new ArrayList<>(tracks), cacheKeys);
  }

  @NonNull
  public static CustomDashManifestIndex load(
      @NonNull String url, @NonNull DataSource.Factory dataSourceFactory) throws IOException {
    DashManifest manifest = loadManifest(url, dataSourceFactory);
    List<TrackBuilder> trackBuilders = new ArrayList<>();

    for (int primaryTrackType : PRIMARY_TRACK_TYPES) {
      trackBuilders.add(new TrackBuilder(primaryTrackType));
    }

    for (int periodIndex = 0; periodIndex < manifest.getPeriodCount(); periodIndex++) {
      Period period = manifest.getPeriod(periodIndex);
      // An unknown period start counts as 0 before conversion from ms to us.
      long periodStartUs =
          period.startMs == C.TIME_UNSET ? 0L : period.startMs * 1000L;
      long periodDurationUs = manifest.getPeriodDurationUs(periodIndex);
      // Each builder receives at most one representation per period.
      for (TrackBuilder trackBuilder : trackBuilders) {
        AdaptationSet set = findPrimaryAdaptationSet(period, trackBuilder.type);
        if (set == null || set.representations.isEmpty()) {
          continue;
        }
        List<Representation> representations = set.representations;
        Representation representation =
            representations.get(selectRepresentationIndex(representations));
        trackBuilder.appendPeriod(
            url, dataSourceFactory, periodStartUs, periodDurationUs, representation);
      }
    }

    List<Track> tracks = new ArrayList<>();
    LinkedHashSet<String> cacheKeys = new LinkedHashSet<>();
    // The manifest URL is added first, so it leads the key set ahead of every media key.
    cacheKeys.add(url);
    for (TrackBuilder trackBuilder : trackBuilders) {
      Track track = trackBuilder.build();
      if (track == null) {
        continue;
      }
      tracks.add(track);
      for (CacheSpanRef prerequisite : track.prerequisites) {
        cacheKeys.add(prerequisite.cacheKey);
      }
      for (SegmentRef segment : track.segments) {
        cacheKeys.add(segment.cacheKey);
      }
    }

    return new CustomDashManifestIndex(tracks, cacheKeys);
  }

  @NonNull
  private static DashManifest loadManifest(
      @NonNull String url, @NonNull DataSource.Factory dataSourceFactory) throws IOException {
    // The source is closed even when loading throws, and close errors are swallowed so they can't
    // replace the load result or its exception.
    DataSource dataSource = dataSourceFactory.createDataSource();
    try {
      return DashUtil.loadManifest(dataSource, Uri.parse(url));
    } finally {
      try {
        dataSource.close();
      } catch (Exception e) {
        // Ignore
      }
    }
  }

  @Nullable
  private static ChunkIndex loadChunkIndex(
      @NonNull DataSource.Factory dataSourceFactory,
      int trackType,
      @NonNull Representation representation) {
    DataSource dataSource = dataSourceFactory.createDataSource();
    try {
      // An IOException yields null, so one unreadable index skips that period's segments instead
      // of failing the whole load.
      return DashUtil.loadChunkIndex(dataSource, trackType, representation);
    } catch (IOException e) {
      return null;
    } finally {
      try {
        dataSource.close();
      } catch (Exception e) {
        // Ignore
      }
    }
  }

  @Nullable
  public static ChunkIndex loadChunkIndexFor(
      @NonNull DataSource.Factory dataSourceFactory,
      int trackType,
      @NonNull Representation representation) {
    // Public entry point to the private loader, used by TrackBuilder.appendPeriod.
    return loadChunkIndex(dataSourceFactory, trackType, representation);
  }

  @NonNull private final List<Track> tracks;

  @NonNull private final Set<String> cacheKeys;

  private CustomDashManifestIndex(@NonNull List<Track> tracks, @NonNull Set<String> cacheKeys) {
    this.tracks = tracks;
    this.cacheKeys = cacheKeys;
  }

  @NonNull
  public Set<String> getCacheKeys() {
    // A fresh copy is returned so callers can't change the index's key set.
    return new LinkedHashSet<>(cacheKeys);
  }

  @NonNull
  public Track getTrack(int trackIndex) {
    // Indices follow the built track order; List.get throws for an index outside 0 to
    // getTrackCount() - 1.
    return tracks.get(trackIndex);
  }

  public int getTrackCount() {
    return tracks.size();
  }

  @NonNull
  public CustomDashBufferedTracker createBufferedTracker() {
    // Window lists follow track order, so a tracker track index matches a getTrack index.
    List<List<CustomDashBufferedTracker.SegmentWindow>> trackSegments =
        new ArrayList<>(tracks.size());
    for (Track track : tracks) {
      List<CustomDashBufferedTracker.SegmentWindow> segmentWindows =
          new ArrayList<>(track.segments.size());
      for (SegmentRef segment : track.segments) {
        segmentWindows.add(segment.toSegmentWindow());
      }
      trackSegments.add(segmentWindows);
    }
    return new CustomDashBufferedTracker(trackSegments);
  }
}
