package app.media;

import kotlin.enums.EnumEntriesKt;

/**
 * Reordering constants changes their ordinals and the order values() returns.
 */
public enum PlayerMode {
    MEDIA_PLAYER,
    LOW_LATENCY;

    private static final kotlin.enums.EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
}
