// Stand-in for androidx.activity's ComponentActivity activity-result registry (outside code, not rebuilt): only the members this app calls.
package androidx.activity;

import android.content.IntentSender;

import androidx.activity.result.contract.ActivityResultContract;

public class ComponentActivity$activityResultRegistry$1 {
    public static void c(ComponentActivity$activityResultRegistry$1 registry, int requestCode, IntentSender.SendIntentException error) {
    }

    public static void d(ComponentActivity$activityResultRegistry$1 registry, int requestCode, ActivityResultContract.SynchronousResult result) {
    }
}
