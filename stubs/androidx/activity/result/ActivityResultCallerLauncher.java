// Stand-in for androidx.activity's result.ActivityResultCallerLauncher (outside code, not rebuilt): only the members this app calls.
package androidx.activity.result;

public class ActivityResultCallerLauncher {
    public static Object a(ActivityResultCallerLauncher launcher) {
        return null;
    }
}
