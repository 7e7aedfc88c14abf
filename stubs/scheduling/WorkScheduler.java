// Stand-in for the renamed datatransport WorkScheduler (outside code, not rebuilt): queues an upload for a transport context.
package scheduling;

import runtime.TransportContext;

public interface WorkScheduler {
    void schedule(TransportContext transportContext, int attemptNumber, boolean force);
}
