// Stand-in for the native_device_orientation plugin's orientation reader f (outside code, not rebuilt): only the members this app calls.
package com.github.rmtmckenzie.native_device_orientation;

import android.content.Context;
import android.content.res.Configuration;
import android.view.Surface;
import android.view.WindowManager;

public final class f {
    private f() {
    }

    /**
     * The device orientation now: the configuration gives portrait or landscape, and the display
     * rotation tells which way up (0 and 90 degrees are the natural sides, 180 and 270 the flipped
     * ones).
     */
    public static NativeOrientation a(Context context) {
        int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        boolean natural = rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90;
        switch (context.getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                return natural ? NativeOrientation.PortraitUp : NativeOrientation.PortraitDown;
            case Configuration.ORIENTATION_LANDSCAPE:
                return natural ? NativeOrientation.LandscapeLeft : NativeOrientation.LandscapeRight;
            default:
                return NativeOrientation.Unknown;
        }
    }
}
