/*
 * Bridges native code to a Flutter event channel. The instance registers itself as the stream
 * handler and keeps the sink only while a Dart listener is subscribed. sendEvent posts a map
 * holding an "event" name plus any extras.
 */
package app.media;

import kotlin.collections.MapsKt;

import io.flutter.plugin.common.EventChannel;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class EventSender implements EventChannel.StreamHandler {
    public EventChannel.EventSink sink;

    public final EventChannel channel;

    public EventSender(EventChannel channel) {
        this.channel = channel;
        // Self-registration happens in the constructor, so listen and cancel callbacks can arrive
        // as soon as construction ends.
        channel.setStreamHandler(this);
    }

    @Override
    public final void onCancel(Object arguments) {
        this.sink = null;
    }

    @Override
    public final void onListen(Object arguments, EventChannel.EventSink events) {
        this.sink = events;
    }

    public final void sendEvent(String event, HashMap extras) {
        EventChannel.EventSink eventSink = this.sink;
        // With no listener the event is silently dropped, not queued.
        if (eventSink != null) {
            kotlin.Pair eventEntry = new kotlin.Pair("event", event);
            Map map;
            if (extras.isEmpty()) {
                map = MapsKt.mapOf(eventEntry);
            } else {
                // A copy keeps the caller's map unchanged. An extras key named "event" is
                // overwritten by the event name.
                LinkedHashMap withEvent = new LinkedHashMap(extras);
                withEvent.put("event", event);
                map = withEvent;
            }
            eventSink.success(map);
        }
    }
}
