// Stand-in for com.mdk.app's MainActivity (outside code, not rebuilt): only the members this app calls.
package com.mdk.app;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class MainActivity {
    public static void handleFloatingCall(MainActivity activity, FlutterEngine engine, MethodCall call, MethodChannel.Result result) {
    }
}
