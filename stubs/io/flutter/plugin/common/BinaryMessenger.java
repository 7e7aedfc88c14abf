// Stand-in for the Flutter engine's BinaryMessenger (the Dart side and the engine are a host not rebuilt here): no bytes
// and no codec; it keeps, per channel name, the handler that the app set, and takes in order what the app sends to Dart.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Keeps handler (a MethodChannel.MethodCallHandler or an EventChannel.StreamHandler) for channel; null removes it. */
    void setHandler(String channel, Object handler);

    /** Takes a method call or an event that the app sends to Dart on channel. */
    void send(String channel, String method, Object arguments);
}
