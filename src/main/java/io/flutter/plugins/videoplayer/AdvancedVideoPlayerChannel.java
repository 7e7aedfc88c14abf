/*
 * Routes calls from one Flutter method channel. The format probe reads a local file with
 * MediaExtractor and returns a space-separated key=value description of its first video track.
 * Every other method looks up a VideoPlayer by playerId in the caller-supplied LongSparseArray and
 * forwards to it. Any exception, from an unknown player, a missing or malformed argument or the
 * player itself, is caught and sent back as one error code carrying the exception message.
 */
package io.flutter.plugins.videoplayer;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.LongSparseArray;

import androidx.annotation.NonNull;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.io.IOException;
import java.util.Map;

final class AdvancedVideoPlayerChannel implements MethodChannel.MethodCallHandler {

  private static final String CHANNEL_NAME = "io.flutter.plugins.videoplayer/exo_plus";

  @NonNull private final MethodChannel channel;
  /**
   * Only the reference is kept, so lookups see whatever players the caller has added or removed
   * since construction.
   */
  @NonNull private final LongSparseArray<VideoPlayer> videoPlayers;
  @NonNull private final Context applicationContext;

  public AdvancedVideoPlayerChannel(
      @NonNull Context applicationContext,
      @NonNull BinaryMessenger messenger,
      @NonNull LongSparseArray<VideoPlayer> videoPlayers) {
    this.applicationContext = applicationContext;
    this.videoPlayers = videoPlayers;
    channel = new MethodChannel(messenger, CHANNEL_NAME);
    // The handler is registered here, so calls can arrive as soon as the constructor returns.
    channel.setMethodCallHandler(this);
  }

  public void dispose() {
    // Only stops further calls from being handled; the players in the shared array are left
    // untouched.
    channel.setMethodCallHandler(null);
  }

  @Override
  public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
    try {
      // If the call carries no arguments this is null, and the following get throws a
      // NullPointerException, which the catch below turns into an error result.
      Map<String, Object> arguments = call.arguments();

      // Checked before reading playerId because this method takes a file path and no player.
      if ("probeLocalMediaFormat".equals(call.method)) {
        result.success(probeLocalMediaFormat(parseString(arguments.get("filePath"))));
        return;
      }

      // Casting to Number accepts either Integer or Long from the codec; a missing key throws and
      // ends up as an error result.
      long playerId = ((Number) arguments.get("playerId")).longValue();
      VideoPlayer player = getPlayer(playerId);

      switch (call.method) {
        case "getTextTracks":
          result.success(player.getTextTracks());
          break;
        case "selectTextTrack":
          player.selectTextTrack(parseTrackId(arguments.get("trackId")));
          result.success(null);
          break;
        case "disableTextTrack":
          player.disableTextTrack();
          result.success(null);
          break;
        case "getAudioTrackSupport":
          result.success(
              player.getAudioTrackSupport(parseTrackId(arguments.get("trackId")), applicationContext));
          break;
        case "getDecoderBufferedPosition":
          result.success(player.getDecoderBufferedPosition());
          break;
        case "hasRenderedFirstFrame":
          result.success(player.hasRenderedFirstFrame());
          break;
        case "setHandleAudioFocus":
          player.setHandleAudioFocus(parseBoolean(arguments.get("handleAudioFocus")));
          result.success(null);
          break;
        case "getVideoFormatInfo":
          result.success(player.getVideoFormatInfo());
          break;
        case "getPlaybackCapabilities":
          result.success(player.getPlaybackCapabilities(applicationContext));
          break;
        default:
          result.notImplemented();
      }
    } catch (Exception e) {
      // The message may be null, for example for a NullPointerException from a missing argument.
      result.error("advanced_video_player_error", e.getMessage(), null);
    }
  }

  @NonNull
  private VideoPlayer getPlayer(long playerId) {
    VideoPlayer videoPlayer = videoPlayers.get(playerId);
    if (videoPlayer == null) {
      // Thrown rather than returning null so onMethodCall reports it through its catch block.
      throw new IllegalStateException("No player found with playerId <" + playerId + ">.");
    }
    return videoPlayer;
  }

  @NonNull
  private String parseString(Object value) {
    // A null value becomes an empty path, which the probe treats as a missing file and answers
    // with an empty string.
    return value == null ? "" : value.toString();
  }

  @NonNull
  private long[] parseTrackId(Object value) {
    // "2_5" yields {2, 5}; "5", "1_" and "1_2_3" split into other than two parts and are rejected,
    // and non-numeric parts make Long.parseLong throw NumberFormatException.
    String trackId = value == null ? "" : value.toString();
    String[] parts = trackId.split("_");
    if (parts.length != 2) {
      throw new IllegalArgumentException(
          "Invalid trackId format: \"" + trackId + "\". Expected format: group_track");
    }
    return new long[] {Long.parseLong(parts[0]), Long.parseLong(parts[1])};
  }

  private boolean parseBoolean(Object value) {
    // Only an actual Boolean is accepted; a string such as "true" or a null throws.
    if (value instanceof Boolean) {
      return (Boolean) value;
    }
    throw new IllegalArgumentException("Expected boolean value.");
  }

  @NonNull
  private String probeLocalMediaFormat(@NonNull String filePath) throws IOException {
    File localFile = new File(filePath);
    // A missing path or a directory gives an empty string instead of an error.
    if (!localFile.isFile()) {
      return "";
    }

    MediaExtractor extractor = new MediaExtractor();
    try {
      // An IOException here propagates to onMethodCall; the finally block still releases the
      // extractor.
      extractor.setDataSource(localFile.getAbsolutePath());

      StringBuilder metadataBuilder = new StringBuilder();
      // Only the first video track is described.
      for (int trackIndex = 0; trackIndex < extractor.getTrackCount(); trackIndex++) {
        MediaFormat trackFormat = extractor.getTrackFormat(trackIndex);
        String mimeType = getString(trackFormat, MediaFormat.KEY_MIME);
        // Tracks with no MIME entry or a non-video MIME type are skipped.
        if (mimeType == null || !mimeType.startsWith("video/")) {
          continue;
        }

        // For a plain AVC track with only MIME, size and bitrate present, the result reads like
        // "mime=video/avc RESOLUTION=1280x720 bitrate=4000000".
        append(metadataBuilder, "mime", mimeType);
        appendResolution(metadataBuilder, trackFormat);
        appendInt(metadataBuilder, "bitrate", trackFormat, MediaFormat.KEY_BIT_RATE);
        appendInt(metadataBuilder, "profile", trackFormat, MediaFormat.KEY_PROFILE);
        appendInt(metadataBuilder, "level", trackFormat, MediaFormat.KEY_LEVEL);
        appendInt(metadataBuilder, "bitDepthLuma", trackFormat, "bit-depth-luma");
        appendInt(metadataBuilder, "bitDepthChroma", trackFormat, "bit-depth-chroma");
        appendHevcProfileName(metadataBuilder, mimeType, trackFormat);

        String codecsString = getString(trackFormat, MediaFormat.KEY_CODECS_STRING);
        if (codecsString != null) {
          append(metadataBuilder, "codecs", codecsString);
        }
        break;
      }

      // Empty when the file has no video track.
      return metadataBuilder.toString();
    } finally {
      extractor.release();
    }
  }

  private void append(@NonNull StringBuilder builder, @NonNull String key, @NonNull String value) {
    // The separator is only written between entries, so the result never starts with a space.
    if (builder.length() > 0) {
      builder.append(' ');
    }
    builder.append(key).append('=').append(value);
  }

  private void appendInt(
      @NonNull StringBuilder builder,
      @NonNull String outputKey,
      @NonNull MediaFormat format,
      @NonNull String formatKey) {
    // Absent keys are skipped, so the output contains only fields the extractor reported.
    if (format.containsKey(formatKey)) {
      append(builder, outputKey, Integer.toString(format.getInteger(formatKey)));
    }
  }

  private void appendHevcProfileName(
      @NonNull StringBuilder builder, @NonNull String mimeType, @NonNull MediaFormat format) {
    // Only HEVC tracks with a profile entry can get a name, and only the three Main10 variants
    // listed below produce one.
    if (!MediaFormat.MIMETYPE_VIDEO_HEVC.equalsIgnoreCase(mimeType) || !format.containsKey(MediaFormat.KEY_PROFILE)) {
      return;
    }

    int profile = format.getInteger(MediaFormat.KEY_PROFILE);
    if (profile == MediaCodecInfo.CodecProfileLevel.HEVCProfileMain10
        || profile == MediaCodecInfo.CodecProfileLevel.HEVCProfileMain10HDR10
        || profile == MediaCodecInfo.CodecProfileLevel.HEVCProfileMain10HDR10Plus) {
      append(builder, "profileName", "main10");
    }
  }

  private void appendResolution(@NonNull StringBuilder builder, @NonNull MediaFormat format) {
    if (!format.containsKey(MediaFormat.KEY_WIDTH) || !format.containsKey(MediaFormat.KEY_HEIGHT)) {
      return;
    }

    int width = format.getInteger(MediaFormat.KEY_WIDTH);
    int height = format.getInteger(MediaFormat.KEY_HEIGHT);
    // Zero or negative dimensions are left out, not printed.
    if (width > 0 && height > 0) {
      append(builder, "RESOLUTION", width + "x" + height);
    }
  }

  private String getString(@NonNull MediaFormat mediaFormat, @NonNull String key) {
    // Returns null for an absent key so callers can skip the entry.
    return mediaFormat.containsKey(key) ? mediaFormat.getString(key) : null;
  }
}
