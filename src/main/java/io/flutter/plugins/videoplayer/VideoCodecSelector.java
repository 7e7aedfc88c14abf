/*
 * Plugs ExoPlayerCreationOptions.selectDecoderInfos into media3's MediaCodecSelector interface, so
 * a renderer asks the options for its decoder list. The selector holds no state beyond the options
 * it was made with. It passes the secure and tunneling flags through unchanged.
 */
package io.flutter.plugins.videoplayer;

import androidx.annotation.NonNull;
import androidx.media3.common.util.UnstableApi;
import androidx.media3.exoplayer.mediacodec.MediaCodecInfo;
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector;
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil;

import java.util.List;

/**
 * The decoder choice of one {@link ExoPlayerCreationOptions}: video MIME types get only hardware
 * or only software decoders, every other MIME type the default list.
 */
@UnstableApi
final class VideoCodecSelector implements MediaCodecSelector {
  @NonNull private final ExoPlayerCreationOptions options;

  VideoCodecSelector(@NonNull ExoPlayerCreationOptions options) {
    this.options = options;
  }

  @NonNull
  @Override
  public List<MediaCodecInfo> getDecoderInfos(
      @NonNull String mimeType, boolean requiresSecureDecoder, boolean requiresTunnelingDecoder)
      throws MediaCodecUtil.DecoderQueryException {
    return ExoPlayerCreationOptions.selectDecoderInfos(
        options, mimeType, requiresSecureDecoder, requiresTunnelingDecoder);
  }
}
