package tasks;

import com.app.core.TaskHost;

public final class ModeRunnable implements Runnable {
    public final int mode;
    public final TaskHost target;

    public ModeRunnable(TaskHost host, int mode) {
        this.mode = mode;
        target = host;
    }

    @Override
    public final void run() {
        // Mode 0 runs the primary task; any other value, negative included, runs the secondary
        // task.
        switch (mode) {
            case 0:
                TaskHost.runPrimaryTask(target);
                return;
            default:
                TaskHost.runSecondaryTask(target);
                return;
        }
    }
}
