// Stand-in for the Flutter engine's DartExecutor (the Dart side is a host not rebuilt here): the one messenger between the
// app and the Dart stand-in. A run calls a channel's handler as Dart would (callMethod, listen, cancel) and reads in
// order what the app sent to Dart (sent).
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DartExecutor implements BinaryMessenger {
    /** A method call or event that the app sent to Dart; an event's method is success, error or endOfStream. */
    public static final class Message {
        public final String channel;
        public final String method;
        public final Object arguments;

        Message(String channel, String method, Object arguments) {
            this.channel = channel;
            this.method = method;
            this.arguments = arguments;
        }

        @Override
        public String toString() {
            return channel + " " + method + " " + arguments;
        }
    }

    private final Map<String, Object> handlers = new HashMap<>();
    public final List<Message> sent = new ArrayList<>();

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    @Override
    public void setHandler(String channel, Object handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    @Override
    public void send(String channel, String method, Object arguments) {
        sent.add(new Message(channel, method, arguments));
    }

    public Object handlerOf(String channel) {
        return handlers.get(channel);
    }

    /** Calls method on channel as Dart does; a channel with no handler answers notImplemented. */
    public void callMethod(String channel, String method, Object arguments, MethodChannel.Result result) {
        Object handler = handlers.get(channel);
        if (!(handler instanceof MethodChannel.MethodCallHandler)) {
            result.notImplemented();
            return;
        }
        ((MethodChannel.MethodCallHandler) handler).onMethodCall(new MethodCall(method, arguments), result);
    }

    /** Starts listening on an event channel as Dart does; the events reach sent. */
    public void listen(String channel, Object arguments) {
        EventChannel.StreamHandler handler = (EventChannel.StreamHandler) handlers.get(channel);
        // This sink records every event, even after endOfStream or cancel, whereas Flutter's sink
        // drops events once its stream has ended or been cancelled.
        handler.onListen(arguments, new EventChannel.EventSink() {
            @Override
            public void success(Object event) {
                send(channel, "success", event);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                // Only the error code is kept here; the message and details are dropped, whereas
                // Flutter sends all three to Dart.
                send(channel, "error", errorCode);
            }

            @Override
            public void endOfStream() {
                send(channel, "endOfStream", null);
            }
        });
    }

    public void cancel(String channel, Object arguments) {
        ((EventChannel.StreamHandler) handlers.get(channel)).onCancel(arguments);
    }
}
