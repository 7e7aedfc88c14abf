package io.flutter.plugins.videoplayer;

import androidx.media3.common.util.UnstableApi;
import androidx.media3.exoplayer.DefaultLoadControl;

/**
 * DefaultLoadControl with bounded buffer durations.
 *
 * <p>Buffers between 15s and 60s ahead, starts playback after 1s (2s after a rebuffer),
 * and keeps no back buffer.
 */
@UnstableApi
public final class MemoryLimitedLoadControl {
  /**
   * Loading pauses once 60 s is buffered and resumes below 15 s.
   */
  private static final int MIN_BUFFER_MS = 15_000;
  private static final int MAX_BUFFER_MS = 60_000;

  private MemoryLimitedLoadControl() {}

  public static DefaultLoadControl create() {
    return new DefaultLoadControl.Builder()
        .setBufferDurationsMs(
            MIN_BUFFER_MS,
            MAX_BUFFER_MS,
            1_000,   // bufferForPlaybackMs
            2_000)   // bufferForPlaybackAfterRebufferMs
        .setBackBuffer(/* backBufferDurationMs= */ 0, /* retainBackBufferFromKeyframe= */ false)
        .build();
  }
}
