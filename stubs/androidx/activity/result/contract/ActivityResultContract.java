// Stand-in for androidx.activity's result.contract.ActivityResultContract (outside code, not rebuilt): only the members this app calls.
package androidx.activity.result.contract;

public abstract class ActivityResultContract {
    /**
     * Holds no value here, unlike androidx.activity's SynchronousResult, which carries a result.
     */
    public static final class SynchronousResult {
    }
}
