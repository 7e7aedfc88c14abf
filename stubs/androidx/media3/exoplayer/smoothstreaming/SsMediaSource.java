// Stand-in for media3 smoothstreaming's SsMediaSource, a module not taken (outside code, not rebuilt): only the members this app calls.
package androidx.media3.exoplayer.smoothstreaming;

public final class SsMediaSource {
    public static void a(SsMediaSource source) {
    }
}
