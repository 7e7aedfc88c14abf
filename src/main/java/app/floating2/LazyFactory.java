/*
 * Produces one value on demand, chosen by kind: a permission requester for the activity, the share
 * provider authority, a worker start, or a value taken from a launcher. Any other kind returns
 * target itself unchanged. Each call builds a new result, so caching the value is up to the
 * caller.
 */
package app.floating2;

import android.content.Context;

import androidx.activity.result.ActivityResultCallerLauncher;

import com.example.qingcheng.MainActivity;

import kotlin.Unit;
import app.share.ShareHost;
import app.worker.Worker;
import app.worker.WorkerHost;

import kotlin.jvm.functions.Function0;

public final class LazyFactory implements Function0 {
    public final int kind;
    public final Object target;

    public LazyFactory(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return new OverlayPermissionRequester((MainActivity) target);
            case 1:
                ShareHost shareHost = (ShareHost) target;
                Context context = shareHost.context;
                // The host's context is preferred, and the fallback is used only when it is null.
                // If both are null, getPackageName throws.
                if (context == null) {
                    context = shareHost.fallbackContext;
                }
                // For a package named a.b this returns a.b.flutter.share_provider.
                return context.getPackageName() + ".flutter.share_provider";
            case 2:
                WorkerHost workerHost = (WorkerHost) target;
                // Starts the worker only if the host is active and has a worker. Unit is
                // returned either way.
                if (workerHost.active) {
                    // Read only after the active check, so an inactive host never starts its
                    // worker.
                    Worker worker = workerHost.worker;
                    if (worker != null) {
                        worker.start();
                    }
                }
                return Unit.INSTANCE;
            case 3:
                return ActivityResultCallerLauncher.a((ActivityResultCallerLauncher) target);
            default:
                return target;
        }
    }
}
