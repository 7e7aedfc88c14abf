// Stand-in for Flutter's PlatformViewsController (the Flutter embedding is a host not rebuilt here): only the member a
// branch that no job takes calls.
package io.flutter.plugin.platform;

public class PlatformViewsController {
    public static void b(PlatformViewsController controller) {
    }
}
