// Stand-in for the renamed Play services TaskCompletionSource (outside code, not rebuilt): only the task that TransportTask completes.
package tasks;

public final class TaskSource {
    public final TaskImpl task = new TaskImpl();
}
