// Stand-in for the pip plugin's PipPlugin (outside code, not rebuilt): only the members this app calls.
package org.opentraa.pip;

import io.flutter.plugin.common.MethodChannel;

public class PipPlugin {
    /** The plugin's channel to Dart; null until the plugin is attached. */
    public MethodChannel channel;
    /** Seconds a rewind or forward button moves. */
    public int seekSeconds;
    /** Whether the player is playing now, which picks play or pause for the toggle button. */
    public boolean isPlaying;
}
