package app.media;

import app.math.u0;

/**
 * Reordering constants changes their ordinals and the order values() returns.
 */
public enum PlayerMode {
    MEDIA_PLAYER,
    LOW_LATENCY;

    private static final T2.a_2 $ENTRIES = u0.a(values());
}
