/*
 * create chooses a data source from the URI scheme, builds and prepares the ExoPlayer, and
 * registers this object as its listener. After that, the listener callbacks record the first
 * rendered frame and turn each cue group into plain maps for Dart. The query and selection methods
 * read the player's current tracks on every call, so a "group_track" id holds only until the track
 * groups change. dispose detaches the listener before releasing the player and only then calls the
 * dispose handler.
 */
package io.flutter.plugins.videoplayer;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.common.AudioAttributes;
import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.Player;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.Tracks;
import androidx.media3.common.text.Cue;
import androidx.media3.common.text.CueGroup;
import androidx.media3.common.util.UnstableApi;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.datasource.cache.CacheDataSource;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.audio.AudioCapabilities;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One ExoPlayer for one Dart player. It is built with the creation options' renderers and track
 * selector and with {@link AlwaysLoadControl}, is prepared at once without playing, sends its
 * subtitle cues to its {@link SubtitleCueCallbacks}, and answers the advanced channel's queries.
 * Track ids are "groupIndex_trackIndex" over the player's current track groups.
 */
@UnstableApi
public final class VideoPlayer implements Player.Listener {
  /** Called once when the player is disposed, after the ExoPlayer is released. */
  public interface DisposeHandler {
    void onDispose();
  }

  /** Receives each new set of subtitle cues; an empty list clears the subtitles. */
  interface SubtitleCueCallbacks {
    void onSubtitleCues(@NonNull List<Map<String, Object>> subtitleCues);
  }

  /** Video MIME types reported by getPlaybackCapabilities. */
  private static final String[] VIDEO_MIME_TYPES = {
    MimeTypes.VIDEO_H264, MimeTypes.VIDEO_H265, MimeTypes.VIDEO_VP9, MimeTypes.VIDEO_AV1
  };

  @NonNull private final ExoPlayer exoPlayer;
  @NonNull private final ExoPlayerCreationOptions options;
  @NonNull private final SubtitleCueCallbacks subtitleCueCallbacks;
  @NonNull private final DisposeHandler disposeHandler;
  /**
   * Only onRenderedFirstFrame writes this field, and only with true. Once the first frame is
   * drawn, it stays true for the player's whole life.
   */
  private boolean renderedFirstFrame;

  /**
   * @param uri a URI (http, https, file, content, asset) or an absolute file path
   */
  @NonNull
  public static VideoPlayer create(
      @NonNull Context context,
      @NonNull String uri,
      @Nullable Map<String, String> httpHeaders,
      @Nullable String userAgent,
      @NonNull ExoPlayerCreationOptions options,
      @NonNull SubtitleCueCallbacks subtitleCueCallbacks,
      @NonNull DisposeHandler disposeHandler) {
    // A leading slash marks a plain path, which becomes a file URI. Anything else is parsed as
    // given. A relative path like "clip.mp4" gets a null scheme and falls to the default, uncached
    // data source.
    Uri mediaUri = uri.startsWith("/") ? Uri.fromFile(new File(uri)) : Uri.parse(uri);
    DataSource.Factory dataSourceFactory;
    String scheme = mediaUri.getScheme();
    // Only http and https go through the HTTP factory and the shared disk cache. With
    // FLAG_IGNORE_CACHE_ON_ERROR, a failing cache read falls back to the network instead of
    // failing playback. File, content and asset URIs are read directly.
    if ("http".equals(scheme) || "https".equals(scheme)) {
      DefaultHttpDataSource.Factory httpFactory = new DefaultHttpDataSource.Factory();
      if (userAgent != null) {
        httpFactory.setUserAgent(userAgent);
      }
      // Lets a redirect switch between http and https, which the HTTP data source refuses by
      // default.
      httpFactory.setAllowCrossProtocolRedirects(true);
      // The headers go with every request this factory makes. A null or empty map sets nothing.
      if (httpHeaders != null && !httpHeaders.isEmpty()) {
        httpFactory.setDefaultRequestProperties(httpHeaders);
      }
      // Network media is read through the shared disk cache, under the keys the preloader writes:
      // DASH segments under their plain URLs, everything else under the source's prefix.
      dataSourceFactory =
          new CacheDataSource.Factory()
              .setCache(VideoDiskCache.getInstance(context))
              .setUpstreamDataSourceFactory(new DefaultDataSource.Factory(context, httpFactory))
              .setCacheKeyFactory(
                  VideoDiskCache.createKeyFactory(PlaybackSessionDiskWriter.isDashUrl(uri) ? null : uri))
              .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR);
    } else {
      dataSourceFactory = new DefaultDataSource.Factory(context);
    }

    DefaultTrackSelector trackSelector = new DefaultTrackSelector(context);
    // The options are applied before the builder takes the selector, so the very first track
    // selection already follows them.
    options.applyTrackSelectorOptions(trackSelector);
    // The media source factory wraps whichever data source was chosen above, so cached and
    // uncached reads look the same to the player.
    ExoPlayer exoPlayer =
        new ExoPlayer.Builder(context, options.buildRenderersFactory(context))
            .setTrackSelector(trackSelector)
            .setLoadControl(new AlwaysLoadControl())
            .setMediaSourceFactory(new DefaultMediaSourceFactory(dataSourceFactory))
            .build();
    VideoPlayer player = new VideoPlayer(exoPlayer, options, subtitleCueCallbacks, disposeHandler);
    // The listener is added before prepare, so no early track, frame or cue event is missed.
    exoPlayer.addListener(player);
    exoPlayer.setMediaItem(MediaItem.fromUri(mediaUri));
    // prepare starts loading without setting playWhenReady. The player buffers but stays paused
    // until it is told to play.
    exoPlayer.prepare();
    return player;
  }

  private VideoPlayer(
      @NonNull ExoPlayer exoPlayer,
      @NonNull ExoPlayerCreationOptions options,
      @NonNull SubtitleCueCallbacks subtitleCueCallbacks,
      @NonNull DisposeHandler disposeHandler) {
    this.exoPlayer = exoPlayer;
    this.options = options;
    this.subtitleCueCallbacks = subtitleCueCallbacks;
    this.disposeHandler = disposeHandler;
  }

  public void dispose() {
    // Removing the listener first stops release from delivering callbacks into this object. The
    // handler runs last, once the player is already released.
    exoPlayer.removeListener(this);
    exoPlayer.release();
    disposeHandler.onDispose();
  }

  // ─────────────────────────────────────────────────────────────────────────
  // Player.Listener
  // ─────────────────────────────────────────────────────────────────────────

  @Override
  public void onRenderedFirstFrame() {
    renderedFirstFrame = true;
  }

  @Override
  public void onCues(@NonNull CueGroup cueGroup) {
    // Each cue change sends a whole new list, and an empty cue group sends an empty list. Every
    // cue in a group carries the group's presentation time, not a time of its own.
    List<Map<String, Object>> cues = new ArrayList<>();
    for (Cue cue : cueGroup.cues) {
      Map<String, Object> cueMap = new HashMap<>();
      // Styled text is flattened with toString, so styling spans are lost. A bitmap cue has no
      // text and sends null.
      cueMap.put("text", cue.text == null ? null : cue.text.toString());
      cueMap.put("presentationTimeUs", cueGroup.presentationTimeUs);
      cues.add(cueMap);
    }
    subtitleCueCallbacks.onSubtitleCues(cues);
  }

  // ─────────────────────────────────────────────────────────────────────────
  // Advanced channel
  // ─────────────────────────────────────────────────────────────────────────

  /** Each text track: trackId, language, label, mimeType, isSelected. */
  @NonNull
  public List<Map<String, Object>> getTextTracks() {
    List<Map<String, Object>> textTracks = new ArrayList<>();
    List<Tracks.Group> groups = exoPlayer.getCurrentTracks().getGroups();
    // The group index counts all groups, not only text ones, so the id matches what getGroup looks
    // up. For example, an audio group at 0 and a text group at 1 give the ids "1_0", "1_1" and so
    // on.
    for (int groupIndex = 0; groupIndex < groups.size(); groupIndex++) {
      Tracks.Group group = groups.get(groupIndex);
      if (group.getType() != C.TRACK_TYPE_TEXT) {
        continue;
      }
      for (int trackIndex = 0; trackIndex < group.length; trackIndex++) {
        Format format = group.getTrackFormat(trackIndex);
        Map<String, Object> track = new HashMap<>();
        track.put("trackId", groupIndex + "_" + trackIndex);
        track.put("language", format.language);
        track.put("label", format.label);
        // Subtitles parsed during extraction carry the media3 cue type; codecs keeps the original.
        track.put(
            "mimeType",
            MimeTypes.APPLICATION_MEDIA3_CUES.equals(format.sampleMimeType) && format.codecs != null
                ? format.codecs
                : format.sampleMimeType);
        track.put("isSelected", group.isTrackSelected(trackIndex));
        textTracks.add(track);
      }
    }
    return textTracks;
  }

  /** Enables text tracks and selects the one {group, track}. */
  public void selectTextTrack(@NonNull long[] trackId) {
    // getGroup throws IllegalArgumentException for an out-of-range or non-text id before any
    // parameters change.
    Tracks.Group group = getGroup(trackId, C.TRACK_TYPE_TEXT);
    // The text type must be re-enabled because disableTextTrack turns it off. Setting the override
    // for the type replaces any earlier text override.
    exoPlayer.setTrackSelectionParameters(
        exoPlayer
            .getTrackSelectionParameters()
            .buildUpon()
            .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
            .setOverrideForType(
                new TrackSelectionOverride(group.getMediaTrackGroup(), (int) trackId[1]))
            .build());
  }

  public void disableTextTrack() {
    // The override is cleared as well as the type being disabled. A later re-enable without a
    // selection then falls back to the selector's default text choice.
    exoPlayer.setTrackSelectionParameters(
        exoPlayer
            .getTrackSelectionParameters()
            .buildUpon()
            .clearOverridesOfType(C.TRACK_TYPE_TEXT)
            .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true)
            .build());
  }

  /**
   * The audio track {group, track}: trackId, mimeType, codecs, channelCount, sampleRate,
   * isSupported (a renderer can play it) and isPassthroughSupported (the device output takes it
   * undecoded).
   */
  @NonNull
  public Map<String, Object> getAudioTrackSupport(
      @NonNull long[] trackId, @NonNull Context context) {
    Tracks.Group group = getGroup(trackId, C.TRACK_TYPE_AUDIO);
    int trackIndex = (int) trackId[1];
    Format format = group.getTrackFormat(trackIndex);
    Map<String, Object> support = new HashMap<>();
    // The id string is rebuilt from the input in the same "group_track" form that getTextTracks
    // gives out.
    support.put("trackId", trackId[0] + "_" + trackId[1]);
    support.put("mimeType", format.sampleMimeType);
    support.put("codecs", format.codecs);
    support.put("channelCount", format.channelCount);
    support.put("sampleRate", format.sampleRate);
    // isTrackSupported reflects the renderers' verdict on this format, whether or not the track is
    // currently selected.
    support.put("isSupported", group.isTrackSupported(trackIndex));
    support.put(
        "isPassthroughSupported",
        AudioCapabilities.getCapabilities(context).isPassthroughPlaybackSupported(format));
    return support;
  }

  /** Position in ms up to which media is loaded. */
  public long getDecoderBufferedPosition() {
    return exoPlayer.getBufferedPosition();
  }

  public boolean hasRenderedFirstFrame() {
    return renderedFirstFrame;
  }

  public void setHandleAudioFocus(boolean handleAudioFocus) {
    // The second argument decides whether the player takes audio focus and reacts when it loses
    // it. The attributes are the same either way.
    exoPlayer.setAudioAttributes(
        new AudioAttributes.Builder()
            .setUsage(C.USAGE_MEDIA)
            .setContentType(C.AUDIO_CONTENT_TYPE_MOVIE)
            .build(),
        handleAudioFocus);
  }

  /**
   * The selected video track's format, or the first video track's when none is selected:
   * mimeType, codecs, width, height, frameRate, bitrate. Null when there is no video track.
   */
  @Nullable
  public Map<String, Object> getVideoFormatInfo() {
    Format firstFormat = null;
    Format selectedFormat = null;
    // Scans every video group, keeping the first track seen as a fallback while the first selected
    // track wins. For example, in one group with tracks 0 to 3 where track 2 is playing, track 2
    // is reported.
    for (Tracks.Group group : exoPlayer.getCurrentTracks().getGroups()) {
      if (group.getType() != C.TRACK_TYPE_VIDEO) {
        continue;
      }
      for (int trackIndex = 0; trackIndex < group.length; trackIndex++) {
        if (firstFormat == null) {
          firstFormat = group.getTrackFormat(trackIndex);
        }
        if (selectedFormat == null && group.isTrackSelected(trackIndex)) {
          selectedFormat = group.getTrackFormat(trackIndex);
        }
      }
    }
    Format format = selectedFormat != null ? selectedFormat : firstFormat;
    if (format == null) {
      return null;
    }
    Map<String, Object> info = new HashMap<>();
    info.put("mimeType", format.sampleMimeType);
    info.put("codecs", format.codecs);
    info.put("width", format.width);
    info.put("height", format.height);
    // frameRate is a float, widened so Dart always receives a double. Unknown fields keep the
    // Format's unset values.
    info.put("frameRate", (double) format.frameRate);
    info.put("bitrate", format.bitrate);
    return info;
  }

  /**
   * What this player can decode and pass through: useHardwareAcceleration, enableTunneling,
   * videoDecoders (per video MIME type, whether the creation options leave a decoder) and
   * audioPassthrough (per encoding name, whether the output takes it).
   */
  @NonNull
  public Map<String, Object> getPlaybackCapabilities(@NonNull Context context) {
    Map<String, Object> videoDecoders = new HashMap<>();
    for (String mimeType : VIDEO_MIME_TYPES) {
      boolean hasDecoder;
      try {
        // A MIME type counts as decodable only if the options' filtering leaves at least one
        // decoder. A failing query counts as none, so one bad type does not abort the whole
        // report.
        hasDecoder =
            !ExoPlayerCreationOptions.selectDecoderInfos(options, mimeType, false, false).isEmpty();
      } catch (Exception e) {
        hasDecoder = false;
      }
      videoDecoders.put(mimeType, hasDecoder);
    }
    AudioCapabilities audioCapabilities = AudioCapabilities.getCapabilities(context);
    Map<String, Object> audioPassthrough = new HashMap<>();
    // Each encoding is checked against the current output's capabilities, not against this
    // player's tracks.
    audioPassthrough.put("ac3", audioCapabilities.supportsEncoding(C.ENCODING_AC3));
    audioPassthrough.put("eac3", audioCapabilities.supportsEncoding(C.ENCODING_E_AC3));
    audioPassthrough.put("dts", audioCapabilities.supportsEncoding(C.ENCODING_DTS));

    Map<String, Object> capabilities = new HashMap<>();
    capabilities.put("useHardwareAcceleration", options.useHardwareAcceleration);
    capabilities.put("enableTunneling", options.enableTunneling);
    capabilities.put("videoDecoders", videoDecoders);
    capabilities.put("audioPassthrough", audioPassthrough);
    return capabilities;
  }

  /** The current track group at trackId[0], which must be of type trackType. */
  @NonNull
  private Tracks.Group getGroup(@NonNull long[] trackId, int trackType) {
    List<Tracks.Group> groups = exoPlayer.getCurrentTracks().getGroups();
    // Bounds are checked on the long value before the int cast, so an id too large for an int gets
    // this error instead of a wrapped index.
    if (trackId[0] < 0 || trackId[0] >= groups.size()) {
      throw new IllegalArgumentException("No track group <" + trackId[0] + ">.");
    }
    Tracks.Group group = groups.get((int) trackId[0]);
    // The group type is checked as well, so an audio id passed to selectTextTrack fails here. For
    // example, "2_5" on a group with 3 tracks throws.
    if (group.getType() != trackType || trackId[1] < 0 || trackId[1] >= group.length) {
      throw new IllegalArgumentException(
          "No such track <" + trackId[0] + "_" + trackId[1] + ">.");
    }
    return group;
  }
}
