// Stand-in for Flutter's ActivityPluginBinding (the Flutter embedding is a host not rebuilt here): the activity that an
// ActivityAware plugin is attached to.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

public interface ActivityPluginBinding {
    Activity getActivity();
}
