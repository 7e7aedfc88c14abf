// Stand-in for the native_device_orientation plugin (outside code, not rebuilt): only the part that the app's
// ActionReceiver needs. It serves the event channel native_device_orientation/orientation: while Dart listens, each
// configuration change reaches the receiver, and each new orientation reaches Dart by its name.
package com.github.rmtmckenzie.native_device_orientation;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.receivers.ActionReceiver;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.EventChannel;

public class NativeDeviceOrientationPlugin implements FlutterPlugin, EventChannel.StreamHandler {
    private Context context;
    private ActionReceiver receiver;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        context = binding.getApplicationContext();
        new EventChannel(binding.getBinaryMessenger(), "native_device_orientation/orientation").setStreamHandler(this);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        onCancel(null);
    }

    @Override
    public void onListen(Object arguments, EventChannel.EventSink events) {
        receiver = new ActionReceiver(new e(context, orientation -> events.success(orientation.name())), 2);
        context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED), Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onCancel(Object arguments) {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
