/*
 * Sends subtitle cues to Dart over an event channel created per texture entry. bindTo wires the
 * channel so the queuing sink gets the Dart listener as its delegate on listen and loses it on
 * cancel. onSubtitleCues wraps each cue list in a map and passes it to that sink.
 */
package io.flutter.plugins.videoplayer;

import androidx.annotation.NonNull;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class ExoSubtitleEventCallbacks implements VideoPlayer.SubtitleCueCallbacks {
  private static final String CHANNEL_NAME = "io.flutter.plugins.videoplayer/exo_plus/subtitleEvents";

  private final QueuingDataEventSink eventSink;

  private ExoSubtitleEventCallbacks(QueuingDataEventSink eventSink) {
    this.eventSink = eventSink;
  }

  public static ExoSubtitleEventCallbacks bindTo(
      @NonNull BinaryMessenger binaryMessenger,
      @NonNull String textureEntryId) {
    final QueuingDataEventSink eventSink = new QueuingDataEventSink();
    final EventChannel eventChannel =
        new EventChannel(
            binaryMessenger, CHANNEL_NAME + "_" + textureEntryId);
    eventChannel.setStreamHandler(
        new EventChannel.StreamHandler() {
          @Override
          public void onCancel(Object arguments) {
            eventSink.setDelegate(null);
          }

          @Override
          public void onListen(Object arguments, EventChannel.EventSink eventSinkTarget) {
            eventSink.setDelegate(eventSinkTarget);
          }
        });

    return new ExoSubtitleEventCallbacks(eventSink);
  }

  @Override
  public void onSubtitleCues(@NonNull List<Map<String, Object>> subtitleCues) {
    // Each event is a map whose one key "cues" holds the list as received.
    final Map<String, Object> message = new HashMap<>();
    message.put("cues", subtitleCues);
    eventSink.success(message);
  }
}
