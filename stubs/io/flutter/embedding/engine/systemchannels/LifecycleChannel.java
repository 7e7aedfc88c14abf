// Stand-in for Flutter's LifecycleChannel (the Flutter engine is a host not rebuilt here): keeps the last state told to Dart.
package io.flutter.embedding.engine.systemchannels;

public class LifecycleChannel {
    public String state = "detached";

    public void appIsResumed() {
        state = "resumed";
    }

    public void appIsInactive() {
        state = "inactive";
    }

    public void appIsPaused() {
        state = "paused";
    }
}
