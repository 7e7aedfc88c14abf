// Stand-in for the mobile_scanner plugin's MobileScannerHandler (outside code, not rebuilt): only the members this app calls.
package dev.steenbakker.mobile_scanner;

import io.flutter.plugin.common.MethodChannel;

public class MobileScannerHandler {
    public static void j(MethodChannel.Result result, Exception error) {
    }
}
