// Stand-in for the renamed Play services AbstractSafeParcelable (outside code, not rebuilt): only the members app.math.StringsParcelable needs.
package parcel;

import android.os.Parcelable;

public abstract class BaseParcelable implements Parcelable {
    @Override
    public final int describeContents() {
        return 0;
    }
}
