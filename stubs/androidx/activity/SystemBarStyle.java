// Stand-in for androidx.activity's SystemBarStyle (outside code, not rebuilt): only the members this app calls.
package androidx.activity;

import android.content.res.Resources;

public final class SystemBarStyle {
    public static Boolean a(Resources resources) {
        return false;
    }

    public static Boolean b(Resources resources) {
        return false;
    }

    public static Boolean c(Resources resources) {
        return false;
    }
}
