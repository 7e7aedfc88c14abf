/*
 * Forwards every LoadControl call unchanged to a DefaultLoadControl made by
 * MemoryLimitedLoadControl. The two loading checks are the exception: they first read a static
 * flag that all instances share. Each instance has its own delegate, so buffers and allocators
 * stay per player while the flag applies to every player at once. Starting playback is not gated,
 * so media that is already buffered can still play while loading is held.
 */
package io.flutter.plugins.videoplayer;

import androidx.annotation.NonNull;
import androidx.media3.common.Timeline;
import androidx.media3.common.util.UnstableApi;
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.LoadControl;
import androidx.media3.exoplayer.analytics.PlayerId;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.TrackGroupArray;
import androidx.media3.exoplayer.trackselection.ExoTrackSelection;
import androidx.media3.exoplayer.upstream.Allocator;

/**
 * The load control of every video player: {@link MemoryLimitedLoadControl}'s buffering, with one
 * process-wide switch. While {@link #setGlobalPaused(boolean)} is set, no player continues loading
 * or preloading; once it is cleared, each player loads again at its next loading check.
 */
@UnstableApi
public final class AlwaysLoadControl implements LoadControl {
  /**
   * Marked volatile because the flag is set from a caller's thread and read on each player's
   * playback thread. Without it, a change might not be seen there.
   */
  private static volatile boolean globalPaused;

  /**
   * Created per instance, so allocator and buffer state are never shared between players.
   */
  private final DefaultLoadControl delegate = MemoryLimitedLoadControl.create();

  public static void setGlobalPaused(boolean paused) {
    globalPaused = paused;
  }

  @Override
  public void onPrepared(@NonNull PlayerId playerId) {
    delegate.onPrepared(playerId);
  }

  @Override
  public void onTracksSelected(
      @NonNull Parameters parameters,
      @NonNull TrackGroupArray trackGroups,
      @NonNull ExoTrackSelection[] trackSelections) {
    delegate.onTracksSelected(parameters, trackGroups, trackSelections);
  }

  @Override
  public void onStopped(@NonNull PlayerId playerId) {
    delegate.onStopped(playerId);
  }

  @Override
  public void onReleased(@NonNull PlayerId playerId) {
    delegate.onReleased(playerId);
  }

  @NonNull
  @Override
  public Allocator getAllocator() {
    return delegate.getAllocator();
  }

  @Override
  public long getBackBufferDurationUs(@NonNull PlayerId playerId) {
    return delegate.getBackBufferDurationUs(playerId);
  }

  @Override
  public boolean retainBackBufferFromKeyframe(@NonNull PlayerId playerId) {
    return delegate.retainBackBufferFromKeyframe(playerId);
  }

  @Override
  public boolean shouldContinueLoading(@NonNull Parameters parameters) {
    // The flag is checked first, so while it is set the delegate is not asked at all. Returning
    // false stops buffering until a later check returns true.
    return !globalPaused && delegate.shouldContinueLoading(parameters);
  }

  @Override
  public boolean shouldContinuePreloading(
      @NonNull Timeline timeline,
      @NonNull MediaSource.MediaPeriodId mediaPeriodId,
      long bufferedDurationUs) {
    return !globalPaused
        && delegate.shouldContinuePreloading(timeline, mediaPeriodId, bufferedDurationUs);
  }

  @Override
  public boolean shouldStartPlayback(@NonNull Parameters parameters) {
    // The pause does not apply here: playback can still start or resume from media that is already
    // buffered.
    return delegate.shouldStartPlayback(parameters);
  }
}
