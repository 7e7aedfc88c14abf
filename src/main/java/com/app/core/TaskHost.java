/*
 * Stores two Runnables at construction. The static helpers run one of them synchronously on the
 * caller's thread, and a null task there throws NullPointerException.
 */
package com.app.core;

/**
 * Holds a primary and a secondary task; tasks.ModeRunnable picks which one runs.
 */
public final class TaskHost {
    public final Runnable primaryTask;
    public final Runnable secondaryTask;

    public TaskHost(Runnable primaryTask, Runnable secondaryTask) {
        this.primaryTask = primaryTask;
        this.secondaryTask = secondaryTask;
    }

    public static void runPrimaryTask(TaskHost host) {
        host.primaryTask.run();
    }

    public static void runSecondaryTask(TaskHost host) {
        host.secondaryTask.run();
    }
}
