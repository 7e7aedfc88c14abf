// Stand-in for the renamed Play services TelemetryData (outside code, not rebuilt): a parcelable carrying its config version.
package telemetry;

import android.os.Parcel;
import android.os.Parcelable;

public final class TelemetryData implements Parcelable {
    public final int telemetryConfigVersion;

    public TelemetryData(int telemetryConfigVersion) {
        this.telemetryConfigVersion = telemetryConfigVersion;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Writes a bare int; Play services writes SafeParcel fields and an invocation list.
        parcel.writeInt(telemetryConfigVersion);
    }
}
