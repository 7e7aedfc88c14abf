package app.media;

import kotlin.collections.MapsKt;

import io.flutter.plugin.common.EventChannel;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class EventSender implements EventChannel.StreamHandler {
    public EventChannel.EventSink sink;

    public final EventChannel channel;

    public EventSender(EventChannel eventChannel) {
        this.channel = eventChannel;
        // After this registration the channel calls onListen and onCancel on this instance. sink
        // stays null until a listener attaches.
        eventChannel.setStreamHandler(this);
    }

    @Override
    public final void onCancel(Object obj) {
        this.sink = null;
    }

    @Override
    public final void onListen(Object obj, EventChannel.EventSink eventSink) {
        this.sink = eventSink;
    }

    public final void sendEvent(String str, HashMap hashMap) {
        EventChannel.EventSink eventSink = this.sink;
        // With no listener attached, events are dropped, not queued.
        if (eventSink != null) {
            kotlin.Pair fVar = new kotlin.Pair("event", str);
            Map map;
            if (hashMap.isEmpty()) {
                map = MapsKt.mapOf(fVar);
            } else {
                // Copied so the caller's map is left untouched. The "event" key overwrites any
                // caller entry with the same name.
                LinkedHashMap linkedHashMap = new LinkedHashMap(hashMap);
                linkedHashMap.put("event", str);
                map = linkedHashMap;
            }
            eventSink.success(map);
        }
    }
}
