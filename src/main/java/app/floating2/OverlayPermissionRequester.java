/*
 * Opens the system settings screen where the user allows this package to draw over other apps. The
 * result comes back to the activity's onActivityResult under request code 1001, so that handler
 * must check for the same code.
 */
package app.floating2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public final class OverlayPermissionRequester {
    public final Activity activity;

    public OverlayPermissionRequester(Activity activity) {
        this.activity = activity;
    }

    public final void requestOverlayPermission() {
        Activity activity = this.activity;
        Uri packageUri = Uri.parse("package:" + activity.getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, packageUri);
        activity.startActivityForResult(intent, 1001);
    }
}
