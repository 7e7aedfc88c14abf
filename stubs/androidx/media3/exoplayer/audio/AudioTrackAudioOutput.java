// Stand-in for media3's AudioTrackAudioOutput, which media3 1.8.0 lacks (outside code, not rebuilt): only the members this app calls.
package androidx.media3.exoplayer.audio;

import android.media.AudioTrack;
import android.os.Handler;

import androidx.media3.common.util.ListenerSet;

public final class AudioTrackAudioOutput {
    public static void a(AudioTrack audioTrack, Handler handler, ListenerSet listeners) {
    }
}
