/*
 * A Parcelable.Creator whose behaviour depends on kind. Only kind 2 reads anything: it rebuilds a
 * StringsParcelable field by field from the layout ParcelWriter produces. Each entry is skipped by
 * its declared size, so the reader stays aligned whether it reads a field or ignores it.
 */
package app.math;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads back what ParcelWriter wrote. kind picks the parcelable: 2 is StringsParcelable.
 */
public final class ParcelCreator implements Parcelable.Creator {
    /** The id ParcelWriter.beginHeader is given for a whole object. */
    public static final int OBJECT_HEADER = 20293;

    public final int kind;

    public ParcelCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        switch (this.kind) {
            case 2:
                return readStrings(parcel);
            default:
                // Any other kind yields null without reading, leaving the parcel position where it
                // was.
                return null;
        }
    }

    @Override
    public Object[] newArray(int size) {
        switch (this.kind) {
            case 2:
                return new StringsParcelable[size];
            default:
                return new Object[size];
        }
    }

    static StringsParcelable readStrings(Parcel parcel) {
        int header = parcel.readInt();
        // Only the low 16 bits are compared. A header written by beginHeader has 0xFFFF in the
        // high bits, so its size follows as the next int.
        if ((header & 0xFFFF) != OBJECT_HEADER) {
            throw new IllegalArgumentException(
                    "Expected object header. Got 0x" + Integer.toHexString(header));
        }
        int size = readSize(parcel, header);
        // end is measured from just after the size int, which is the same point finishHeader
        // counts from.
        int end = parcel.dataPosition() + size;
        StringsParcelable result = new StringsParcelable();
        while (parcel.dataPosition() < end) {
            int fieldHeader = parcel.readInt();
            int fieldSize = readSize(parcel, fieldHeader);
            int start = parcel.dataPosition();
            switch (fieldHeader & 0xFFFF) {
                case 2: result.field2 = parcel.readString(); break;
                case 3: result.field3 = parcel.readString(); break;
                case 4: result.field4 = parcel.readString(); break;
                case 5: result.field5 = parcel.readString(); break;
                case 6: result.field6 = parcel.readString(); break;
                case 7: result.field7 = parcel.readString(); break;
                case 8: result.field8 = parcel.readString(); break;
                default: break; // unknown fields are skipped
            }
            // Seeking to start + fieldSize, instead of relying on where readString stopped, keeps
            // the reader aligned past padding and unknown fields.
            parcel.setDataPosition(start + fieldSize);
        }
        // The final seek to end skips anything left after the last whole field.
        parcel.setDataPosition(end);
        return result;
    }

    // The size sits in the header's high 16 bits, or in the next int when those bits are 0xFFFF.
    static int readSize(Parcel parcel, int header) {
        if ((header & 0xFFFF0000) == 0xFFFF0000) {
            return parcel.readInt();
        }
        // Example: header 0x00080003 is field 3 with a size of 8 bytes.
        return (header >> 16) & 0xFFFF;
    }
}
