// Stand-in for the renamed datatransport SQLiteEventStore (outside code, not rebuilt): its clocks, config and database, and the cursor helper TransportTask uses.
package persistence;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import clock.Clock;

public final class SqliteEventStore {
    public final Clock clock;
    public final Clock uptimeClock;
    public final EventStoreConfig config;
    public final SchemaManager schemaManager;

    public SqliteEventStore(Clock clock, Clock uptimeClock, EventStoreConfig config, SchemaManager schemaManager) {
        this.clock = clock;
        this.uptimeClock = uptimeClock;
        this.config = config;
        this.schemaManager = schemaManager;
    }

    /** The writable database, opened (and made) on first use. */
    public SQLiteDatabase getDb() {
        // Opens the database directly with no retry; datatransport's store retries while the
        // database is locked, up to a timeout.
        return schemaManager.getWritableDatabase();
    }

    /** Applies function to the cursor and closes the cursor afterwards, even when function throws. */
    public static <T> T tryWithCursor(Cursor cursor, Function<Cursor, T> function) {
        try {
            return function.apply(cursor);
        } finally {
            cursor.close();
        }
    }

    public interface Function<T, U> {
        U apply(T input);
    }
}
