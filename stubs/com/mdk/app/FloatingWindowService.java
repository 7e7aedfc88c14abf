// Stand-in for com.mdk.app's FloatingWindowService (outside code, not rebuilt): only the members this app calls.
package com.mdk.app;

import io.flutter.plugin.common.MethodChannel;

public class FloatingWindowService {
    public static void a(FloatingWindowService service, int first, int second) {
    }

    public static void b(MethodChannel channel, int first, int second) {
    }

    public static void c(FloatingWindowService service) {
    }
}
