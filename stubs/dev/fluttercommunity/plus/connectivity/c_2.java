// Stand-in for the connectivity_plus plugin's broadcast receiver c_2 (outside code, not rebuilt): only the members this app calls.
package dev.fluttercommunity.plus.connectivity;

import io.flutter.plugin.common.EventChannel;

public class c_2 {
    public a_2 a;
    public EventChannel.EventSink b;
}
