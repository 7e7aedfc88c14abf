/*
 * Connects one Flutter method channel to media3 video players and to preloaders kept by URL.
 * onAttachedToEngine must run first: it stores the binding, installs this handler and builds the
 * advanced channel over the same player array. onMethodCall dispatches on the method name, and any
 * exception thrown by a branch becomes a single error reply. Each player is keyed by the id of the
 * surface texture made for it, and the texture entry is kept under the same key so that disposal
 * can release both. onDetachedFromEngine removes the handler, disposes every player and cancels
 * every preload before it drops the binding.
 */
package io.flutter.plugins.videoplayer;

import android.content.Context;
import android.util.LongSparseArray;

import androidx.annotation.NonNull;
import androidx.media3.common.MediaItem;
import androidx.media3.common.util.UnstableApi;

import app.floating2.DispatchAdapter;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.view.TextureRegistry;

import java.util.HashMap;
import java.util.Map;

/**
 * The video player plugin. Its main channel creates and disposes players and runs preloads; the
 * players live in one map, shared with the {@link AdvancedVideoPlayerChannel}. A player's id is
 * the id of the texture made for it. Every failure on the main channel is answered as the error
 * code "video_player_error".
 */
@UnstableApi
public final class VideoPlayerPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
  private static final String CHANNEL_NAME = "io.flutter.plugins.videoplayer/exo";
  /** The per-player subtitle channel of ExoSubtitleEventCallbacks, followed by the player id. */
  private static final String SUBTITLE_EVENTS_CHANNEL =
      "io.flutter.plugins.videoplayer/exo_plus/subtitleEvents_";

  /**
   * Keyed by texture id. Entries are added only in create and removed only in disposePlayer, and
   * each id written here also gets an entry in textureEntries. The array object is handed to
   * AdvancedVideoPlayerChannel at attach.
   */
  private final LongSparseArray<VideoPlayer> videoPlayers = new LongSparseArray<>();
  /**
   * Holds the same keys as videoPlayers, so disposePlayer can release a player's texture after the
   * player itself is disposed.
   */
  private final LongSparseArray<TextureRegistry.SurfaceTextureEntry> textureEntries =
      new LongSparseArray<>();
  /** Preloads by URL. */
  private final Map<String, VideoPreloader> preloaders = new HashMap<>();
  /**
   * Set on attach and cleared on detach. create and startPreload read the texture registry,
   * messenger and application context from it on every call.
   */
  private FlutterPluginBinding binding;
  private MethodChannel channel;
  private AdvancedVideoPlayerChannel advancedChannel;

  /**
   * The dispose handler of the player whose id is playerId: its subtitle channel stops being
   * answered.
   */
  public static void clearSubtitleEventHandler(@NonNull BinaryMessenger messenger, @NonNull String playerId) {
    // Builds a new EventChannel under the same name and sets a null handler, which unregisters
    // whatever stream handler that name had. The channel object does not need to be kept.
    new EventChannel(messenger, SUBTITLE_EVENTS_CHANNEL + playerId).setStreamHandler(null);
  }

  @Override
  public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
    this.binding = binding;
    channel = new MethodChannel(binding.getBinaryMessenger(), CHANNEL_NAME);
    channel.setMethodCallHandler(this);
    // Built over the very videoPlayers array used here, so both channels address players by the
    // same texture ids.
    advancedChannel =
        new AdvancedVideoPlayerChannel(
            binding.getApplicationContext(), binding.getBinaryMessenger(), videoPlayers);
  }

  @Override
  public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
    // The handler is removed first, so no create call can add players while the loop below empties
    // the array.
    channel.setMethodCallHandler(null);
    advancedChannel.dispose();
    // Always disposes index 0 because disposePlayer removes the entry and the array shrinks;
    // stepping an index forward would skip entries. keyAt only yields ids that are present, so
    // disposePlayer's unknown-id exception cannot occur here.
    while (videoPlayers.size() > 0) {
      disposePlayer(videoPlayers.keyAt(0));
    }
    // Preloads are only cancelled here; cleanup runs only on the preloadCleanup call.
    for (VideoPreloader preloader : preloaders.values()) {
      preloader.cancel();
    }
    preloaders.clear();
    this.binding = null;
  }

  @Override
  public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
    // Missing arguments (a null cast to Number throws NullPointerException), unknown ids and
    // unknown URLs all throw inside this try. Each call therefore gets exactly one reply: success,
    // notImplemented, or the error below.
    try {
      switch (call.method) {
        case "create":
          result.success(create(call));
          break;
        case "dispose":
          // The standard codec sends small integers as Integer and large ones as Long, so the id
          // is read through Number and widened rather than cast to Long.
          disposePlayer(((Number) call.argument("playerId")).longValue());
          result.success(null);
          break;
        case "preload":
          startPreload(call);
          result.success(null);
          break;
        case "preloadBufferedPosition":
          // Both times are widened from Number in the same way; a missing durationMs or positionMs
          // throws on unboxing and is answered as an error.
          result.success(
              getPreloader(call)
                  .estimateBufferedPositionMs(
                      ((Number) call.argument("durationMs")).longValue(),
                      ((Number) call.argument("positionMs")).longValue()));
          break;
        case "preloadSeek":
          getPreloader(call).seekTo(((Number) call.argument("positionMs")).longValue());
          result.success(null);
          break;
        case "preloadCancel":
          getPreloader(call).cancel();
          result.success(null);
          break;
        case "preloadCleanup":
          // cancel runs before cleanup, so a running preload is stopped before it is cleaned up.
          // The map entry is removed last, so if cancel or cleanup throws, the entry stays in
          // place.
          VideoPreloader preloader = getPreloader(call);
          preloader.cancel();
          preloader.cleanup();
          preloaders.remove(call.<String>argument("url"));
          result.success(null);
          break;
        default:
          result.notImplemented();
      }
    } catch (Exception e) {
      // getMessage can be null, for example on a NullPointerException, and is then sent as a null
      // message under the fixed code.
      result.error("video_player_error", e.getMessage(), null);
    }
  }

  /**
   * Makes a texture and a player bound to it, with its subtitle and dispatch channels named by the
   * id string, and records both under the texture id. That id is returned to Dart as the player
   * id.
   */
  private long create(@NonNull MethodCall call) {
    String uri = call.argument("uri");
    // The uri check comes before any texture is created, so a rejected call leaves nothing to
    // release.
    if (uri == null) {
      throw new IllegalArgumentException("Missing uri.");
    }
    Boolean enableTunneling = call.argument("enableTunneling");
    Boolean useHardwareAcceleration = call.argument("useHardwareAcceleration");
    // If both flags are absent, mediaCodecHardware() is used. If either flag is given, tunneling
    // is on only when it is explicitly true, and hardware acceleration is on unless it is
    // explicitly false. Example: only enableTunneling=true gives (true, true); only
    // useHardwareAcceleration=false gives (false, false).
    ExoPlayerCreationOptions options =
        enableTunneling == null && useHardwareAcceleration == null
            ? ExoPlayerCreationOptions.mediaCodecHardware()
            : new ExoPlayerCreationOptions(
                Boolean.TRUE.equals(enableTunneling), !Boolean.FALSE.equals(useHardwareAcceleration));

    TextureRegistry.SurfaceTextureEntry textureEntry =
        binding.getTextureRegistry().createSurfaceTexture();
    // The texture's id becomes the player id, and its decimal string names the per-player subtitle
    // and dispatch channels.
    long playerId = textureEntry.id();
    BinaryMessenger messenger = binding.getBinaryMessenger();
    String playerIdString = String.valueOf(playerId);
    VideoPlayer player =
        VideoPlayer.create(
            binding.getApplicationContext(),
            uri,
            call.argument("httpHeaders"),
            call.argument("userAgent"),
            options,
            ExoSubtitleEventCallbacks.bindTo(messenger, playerIdString),
            new DispatchAdapter(0, messenger, playerIdString));
    // Both arrays are written under the same key so that disposePlayer finds the texture alongside
    // the player.
    videoPlayers.put(playerId, player);
    textureEntries.put(playerId, textureEntry);
    return playerId;
  }

  /**
   * Throws IllegalStateException for an unknown id, which onMethodCall answers as an error, so
   * disposing the same id twice fails on the second call. The player is removed from the array
   * before dispose runs, so even if dispose throws, the id no longer maps to it. The texture is
   * released afterwards, and only if one was recorded.
   */
  private void disposePlayer(long playerId) {
    VideoPlayer player = videoPlayers.get(playerId);
    if (player == null) {
      throw new IllegalStateException("No player found with playerId <" + playerId + ">.");
    }
    videoPlayers.remove(playerId);
    player.dispose();
    TextureRegistry.SurfaceTextureEntry textureEntry = textureEntries.get(playerId);
    if (textureEntry != null) {
      textureEntry.release();
      textureEntries.remove(playerId);
    }
  }

  /**
   * Starts a preload of url; a preload already kept for url is cancelled first. isHls defaults to
   * what the URL shows; a mimeType (such as application/dash+xml) makes a non-HLS stream adaptive.
   */
  private void startPreload(@NonNull MethodCall call) {
    String url = call.argument("url");
    if (url == null) {
      throw new IllegalArgumentException("Missing url.");
    }
    Context context = binding.getApplicationContext();
    Map<String, String> httpHeaders = call.argument("httpHeaders");
    String userAgent = call.argument("userAgent");
    Boolean isHls = call.argument("isHls");
    String mimeType = call.argument("mimeType");
    VideoPreloader preloader;
    // Three constructors are possible. If mimeType is given, an explicit MediaItem is built, and
    // isHls counts only when it is explicitly true. Otherwise a given isHls is passed as it is.
    // Otherwise the preloader works from the url alone.
    if (mimeType != null) {
      MediaItem mediaItem = new MediaItem.Builder().setUri(url).setMimeType(mimeType).build();
      preloader =
          new VideoPreloader(
              context, url, httpHeaders, userAgent, Boolean.TRUE.equals(isHls), mediaItem);
    } else if (isHls != null) {
      preloader = new VideoPreloader(context, url, httpHeaders, userAgent, isHls);
    } else {
      preloader = new VideoPreloader(context, url, httpHeaders, userAgent);
    }
    // put returns the preload already kept for this url. It is cancelled only after the new one is
    // in the map, and the new one starts last. Example: two preload calls for the same url leave
    // one entry, the second, and the first is cancelled.
    VideoPreloader previous = preloaders.put(url, preloader);
    if (previous != null) {
      previous.cancel();
    }
    preloader.start();
  }

  @NonNull
  private VideoPreloader getPreloader(@NonNull MethodCall call) {
    String url = call.argument("url");
    VideoPreloader preloader = preloaders.get(url);
    if (preloader == null) {
      throw new IllegalStateException("No preload found for url <" + url + ">.");
    }
    return preloader;
  }
}
