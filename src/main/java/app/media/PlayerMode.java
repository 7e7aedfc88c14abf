/*
 * Two player modes: a standard media player and a low-latency one.
 */
package app.media;

public enum PlayerMode {
    MEDIA_PLAYER,
    LOW_LATENCY;
}
