// Stand-in for the renamed Play services Task implementation (outside code, not rebuilt): only the members TransportTask calls, and the state they set.
package tasks;

public final class TaskImpl {
    private final Object lock = new Object();
    private boolean complete;
    private Object result;

    /** Completes the task with the result; a second completion throws IllegalStateException. */
    public void setResult(Object result) {
        synchronized (lock) {
            if (complete) {
                throw new IllegalStateException("Task is already complete");
            }
            complete = true;
            // Runs no listeners, unlike a Play services Task.
            this.result = result;
        }
    }

    /** Completes the task with the result unless it is already complete; says whether it did. */
    public boolean trySetResult(Object result) {
        synchronized (lock) {
            if (complete) {
                return false;
            }
            complete = true;
            this.result = result;
            return true;
        }
    }

    /** Completes the task with no result, unless it is already complete. */
    public void markDone() {
        trySetResult(null);
    }

    public boolean isComplete() {
        synchronized (lock) {
            return complete;
        }
    }

    public Object getResult() {
        synchronized (lock) {
            // Gives null before completion; Play services getResult throws IllegalStateException
            // then.
            return result;
        }
    }
}
