package app.floating2;

import com.example.qingcheng.MainActivity;

/**
 * Both kinds behave the same: resume from the floating window only if a resume is still pending. A
 * post that arrives after the flag is cleared does nothing.
 */
public final /* synthetic */ class ResumeRunnable implements Runnable {
    public final /* synthetic */ int kind;
    public final /* synthetic */ MainActivity activity;

    public /* synthetic */ ResumeRunnable(MainActivity mainActivity, int i) {
        this.kind = i;
        this.activity = mainActivity;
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
