package app.media;

import app.math.u0;

/**
 * Reordering constants changes their ordinals and the order values() returns.
 */
public enum ReleaseMode {
    RELEASE,
    LOOP,
    STOP;

    private static final T2.a_2 $ENTRIES = u0.a(values());
}
