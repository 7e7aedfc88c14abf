package app.media;

import kotlin.enums.EnumEntriesKt;

/**
 * Reordering constants changes their ordinals and the order values() returns.
 */
public enum ReleaseMode {
    RELEASE,
    LOOP,
    STOP;

    private static final kotlin.enums.EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
}
