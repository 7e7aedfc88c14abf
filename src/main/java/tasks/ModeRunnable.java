/*
 * A Runnable that calls one of two TaskHost task methods for a host, chosen by a mode fixed at
 * construction.
 */
package tasks;

import com.app.core.TaskHost;

public final class ModeRunnable implements Runnable {
    public final int mode;
    public final TaskHost host;

    public ModeRunnable(TaskHost host, int mode) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                TaskHost.runPrimaryTask(host);
                return;
            // Any mode other than 0, negatives included, runs the secondary task.
            default:
                TaskHost.runSecondaryTask(host);
                return;
        }
    }
}
