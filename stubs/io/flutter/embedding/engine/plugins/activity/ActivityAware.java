// Stand-in for Flutter's ActivityAware (the Flutter embedding is a host not rebuilt here): a plugin told when the
// engine's activity is attached and detached.
package io.flutter.embedding.engine.plugins.activity;

public interface ActivityAware {
    void onAttachedToActivity(ActivityPluginBinding binding);

    void onDetachedFromActivity();
}
