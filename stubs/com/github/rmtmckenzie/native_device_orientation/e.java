// Stand-in for the native_device_orientation plugin's orientation listener e (outside code, not rebuilt): only the members this app calls.
package com.github.rmtmckenzie.native_device_orientation;

import android.content.Context;

public class e {
    /** Told the new orientation each time it changes. */
    public interface Callback {
        void a(NativeOrientation orientation);
    }

    /** The context the orientation is read from. */
    public final Context b;
    public final Callback c;
    /** The last orientation reported to c; null before the first report. */
    public NativeOrientation e;

    public e(Context context, Callback callback) {
        this.b = context;
        this.c = callback;
    }
}
