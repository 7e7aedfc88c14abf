// Stand-in for Flutter's MethodChannel (the Flutter embedding is a host not rebuilt here): the handler goes to the
// messenger under the channel's name, and calls to Dart are handed to the messenger in order. Calls stay on the calling thread.
package io.flutter.plugin.common;

public class MethodChannel {
    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setHandler(name, handler);
    }

    public void invokeMethod(String method, Object arguments) {
        invokeMethod(method, arguments, null);
    }

    /** The Dart stand-in does not answer, so callback is not called. */
    public void invokeMethod(String method, Object arguments, Result callback) {
        messenger.send(name, method, arguments);
    }
}
