// Stand-in for the renamed datatransport cursor-to-TransportContext mapping (outside code, not rebuilt): reads rows of (_id, backend_name, priority, extras).
package persistence;

import android.database.Cursor;
import java.util.ArrayList;
import java.util.List;
import runtime.TransportContext;

public final class TransportContextMapper implements SqliteEventStore.Function<Cursor, List<TransportContext>> {
    public static final TransportContextMapper INSTANCE = new TransportContextMapper();

    private TransportContextMapper() {
    }

    @Override
    public List<TransportContext> apply(Cursor cursor) {
        List<TransportContext> contexts = new ArrayList<>();
        while (cursor.moveToNext()) {
            byte[] extras = cursor.isNull(3) ? null : cursor.getBlob(3);
            contexts.add(new TransportContext(cursor.getString(1), extras, cursor.getInt(2)));
        }
        return contexts;
    }
}
