// Stand-in for the renamed datatransport SynchronizationGuard.CriticalSection (outside code, not rebuilt): only the member TransportTask implements.
package synchronization;

public interface CriticalSection {
    Object execute();
}
