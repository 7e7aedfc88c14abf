/*
 * A Parcelable with seven string fields, written as one header-framed object in which each field
 * is tagged with the number in its name, 2 through 8.
 */
package app.math;

import android.os.Parcel;
import android.os.Parcelable;

import parcel.BaseParcelable;

public final class StringsParcelable extends BaseParcelable {
    public static final Parcelable.Creator<StringsParcelable> CREATOR = new ParcelCreator(2);
    public String field2, field3, field4, field5, field6, field7, field8;

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int flags) {
        // The position returned here must be passed to finishHeader only after all fields are
        // written, so the header covers every field.
        int headerPosition = ParcelWriter.beginHeader(parcel, ParcelCreator.OBJECT_HEADER);
        // Tags 2 to 8 mirror the field names, so reordering these calls does not change which tag
        // each string gets.
        ParcelWriter.writeString(parcel, 2, this.field2);
        ParcelWriter.writeString(parcel, 3, this.field3);
        ParcelWriter.writeString(parcel, 4, this.field4);
        ParcelWriter.writeString(parcel, 5, this.field5);
        ParcelWriter.writeString(parcel, 6, this.field6);
        ParcelWriter.writeString(parcel, 7, this.field7);
        ParcelWriter.writeString(parcel, 8, this.field8);
        ParcelWriter.finishHeader(parcel, headerPosition);
    }
}
