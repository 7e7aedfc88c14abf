package app.floating2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class OverlayPermissionRequester {
    public final /* synthetic */ Activity activity;

    public /* synthetic */ OverlayPermissionRequester(Activity activity) {
        this.activity = activity;
    }

    /**
     * Opens the system overlay-permission screen for this package. The result returns to
     * onActivityResult with request code 1001.
     */
    public final void requestOverlayPermission() {
        Activity activity = this.activity;
        Uri parse = Uri.parse("package:" + activity.getPackageName());
        Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", parse);
        activity.startActivityForResult(intent, 1001);
    }
}
