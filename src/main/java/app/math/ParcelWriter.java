/*
 * beginHeader and finishHeader wrap every variable-size entry. The first writes a placeholder size
 * and returns where the content starts; the second patches the real size in. Callers must pair the
 * two calls around the entry's content, as writeString does.
 */
package app.math;

import android.os.Parcel;

/**
 * Writes the SafeParcel layout: an object header, then one entry per field. Every entry starts
 * with an int header holding the field number in its low 16 bits; 0xFFFF in the high 16 bits
 * means the entry's byte size follows as the next int.
 */
public final class ParcelWriter {
    private ParcelWriter() {
    }

    /**
     * Starts an object (or a variable-size entry) with the given id and returns the position that
     * finishHeader() needs. The size is written there later.
     */
    public static int beginHeader(Parcel parcel, int id) {
        parcel.writeInt(0xFFFF0000 | id);
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    /**
     * Goes back and fills in the byte size of everything written since beginHeader().
     */
    public static void finishHeader(Parcel parcel, int start) {
        int end = parcel.dataPosition();
        // start - 4 is the placeholder int that beginHeader wrote. For example, content from
        // position 100 to 124 writes 24 there.
        parcel.setDataPosition(start - 4);
        parcel.writeInt(end - start);
        parcel.setDataPosition(end);
    }

    /**
     * Writes the string as field id. A null string writes nothing, so the reader leaves it null.
     */
    public static void writeString(Parcel parcel, int id, String value) {
        if (value == null) {
            return;
        }
        int start = beginHeader(parcel, id);
        parcel.writeString(value);
        finishHeader(parcel, start);
    }
}
