/*
 * Holds two player settings, tunneling and hardware decoding, and applies them to ExoPlayer
 * components. applyTrackSelectorOptions turns on tunneling in a track selector, and
 * buildRenderersFactory installs a VideoCodecSelector built from these options. selectDecoderInfos
 * takes the library's default decoder list and, for video MIME types only, keeps either
 * hardware-accelerated or software-only decoders.
 */
package io.flutter.plugins.videoplayer;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.media3.common.util.UnstableApi;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.mediacodec.MediaCodecInfo;
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector;
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@UnstableApi
public final class ExoPlayerCreationOptions {
  final boolean enableTunneling;

  final boolean useHardwareAcceleration;

  public ExoPlayerCreationOptions(boolean enableTunneling, boolean useHardwareAcceleration) {
    this.enableTunneling = enableTunneling;
    this.useHardwareAcceleration = useHardwareAcceleration;
  }

  /**
   * Static access to the private filter, for code that holds an options instance.
   */
  public static List<MediaCodecInfo> selectDecoderInfos(
      ExoPlayerCreationOptions options,
      String mimeType,
      boolean requiresSecureDecoder,
      boolean requiresTunnelingDecoder)
      throws MediaCodecUtil.DecoderQueryException {
    return options.filterDecoderInfos(mimeType, requiresSecureDecoder, requiresTunnelingDecoder);
  }

  public static ExoPlayerCreationOptions mediaCodecHardware() {
    // Preset with tunneling off and only hardware-accelerated video decoders.
    return new ExoPlayerCreationOptions(false, true);
  }

  public void applyTrackSelectorOptions(@NonNull DefaultTrackSelector trackSelector) {
    // With tunneling off the selector's parameters are left as they are; tunneling is never turned
    // off here.
    if (!enableTunneling) {
      return;
    }
    trackSelector.setParameters(
        trackSelector.buildUponParameters().setTunnelingEnabled(true).build());
  }

  @NonNull
  public DefaultRenderersFactory buildRenderersFactory(@NonNull Context context) {
    DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(context);
    renderersFactory.setMediaCodecSelector(buildVideoCodecSelector());
    return renderersFactory;
  }

  @NonNull
  private MediaCodecSelector buildVideoCodecSelector() {
    return new VideoCodecSelector(this);
  }

  private List<MediaCodecInfo> filterDecoderInfos(
      String mimeType, boolean requiresSecureDecoder, boolean requiresTunnelingDecoder)
      throws MediaCodecUtil.DecoderQueryException {
    List<MediaCodecInfo> decoderInfos =
        MediaCodecSelector.DEFAULT.getDecoderInfos(
            mimeType, requiresSecureDecoder, requiresTunnelingDecoder);
    // Audio, text and null MIME types skip filtering and get the default list unchanged.
    final boolean isVideoMimeType =
        mimeType != null && mimeType.toLowerCase(Locale.US).startsWith("video/");
    if (!isVideoMimeType) {
      return decoderInfos;
    }

    List<MediaCodecInfo> filteredDecoderInfos = new ArrayList<>();
    for (MediaCodecInfo decoderInfo : decoderInfos) {
      // A decoder that is neither marked hardware-accelerated nor software-only fails both modes,
      // so the filtered list can be empty.
      final boolean passesFilter =
          useHardwareAcceleration ? decoderInfo.hardwareAccelerated : decoderInfo.softwareOnly;
      if (passesFilter) {
        filteredDecoderInfos.add(decoderInfo);
      }
    }
    return filteredDecoderInfos;
  }
}
