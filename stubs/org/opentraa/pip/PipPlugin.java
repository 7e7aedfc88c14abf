// Stand-in for the pip plugin's PipPlugin (outside code, not rebuilt): only the part that the app's ActionReceiver
// needs. Attached to the engine it opens the channel org.opentraa/pip and takes the playback state from Dart; attached
// to the activity it registers the receiver of the picture-in-picture buttons.
package org.opentraa.pip;

import android.app.Activity;
import android.content.IntentFilter;

import app.floating.NotificationHelper;
import app.receivers.ActionReceiver;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class PipPlugin implements FlutterPlugin, ActivityAware, MethodChannel.MethodCallHandler {
    /** The plugin's channel to Dart; null until the plugin is attached. */
    public MethodChannel channel;
    /** Seconds a rewind or forward button moves. */
    public int seekSeconds;
    /** Whether the player is playing now, which picks play or pause for the toggle button. */
    public boolean isPlaying;
    private Activity activity;
    private ActionReceiver receiver;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        channel = new MethodChannel(binding.getBinaryMessenger(), "org.opentraa/pip");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
        channel = null;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if ("setPlaybackState".equals(call.method)) {
            isPlaying = Boolean.TRUE.equals(call.argument("isPlaying"));
            seekSeconds = ((Number) call.argument("seekSeconds")).intValue();
            result.success(null);
        } else {
            result.notImplemented();
        }
    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        activity = binding.getActivity();
        IntentFilter filter = new IntentFilter();
        filter.addAction("org.opentraa.pip.action.REWIND");
        filter.addAction("org.opentraa.pip.action.FORWARD");
        filter.addAction("org.opentraa.pip.action.PLAY_PAUSE");
        receiver = new ActionReceiver(this, 0);
        NotificationHelper.registerReceiverCompat(activity, receiver, filter);
    }

    @Override
    public void onDetachedFromActivity() {
        activity.unregisterReceiver(receiver);
        activity = null;
    }
}
