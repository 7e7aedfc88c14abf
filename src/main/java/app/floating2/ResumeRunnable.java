/*
 * Resumes the activity from floating mode only if a resume is still pending when the runnable
 * actually runs, so a request withdrawn before then does nothing. Both kinds run identical code.
 */
package app.floating2;

import com.example.qingcheng.MainActivity;

public final class ResumeRunnable implements Runnable {
    public final int kind;
    public final MainActivity activity;

    public ResumeRunnable(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                MainActivity mainActivity = this.activity;
                if (mainActivity.resumePending) {
                    mainActivity.resumeFloating();
                    return;
                }
                return;
            default:
                MainActivity mainActivity2 = this.activity;
                if (mainActivity2.resumePending) {
                    mainActivity2.resumeFloating();
                    return;
                }
                return;
        }
    }
}
