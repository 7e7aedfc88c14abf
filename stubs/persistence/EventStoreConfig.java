// Stand-in for the renamed datatransport EventStoreConfig (outside code, not rebuilt): only the clean-up age TransportTask reads.
package persistence;

public final class EventStoreConfig {
    /** Events older than seven days are cleaned up. */
    public static final EventStoreConfig DEFAULT = new EventStoreConfig(7L * 24 * 60 * 60 * 1000);

    public final long eventCleanUpAge;

    public EventStoreConfig(long eventCleanUpAge) {
        this.eventCleanUpAge = eventCleanUpAge;
    }
}
