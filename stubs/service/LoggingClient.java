// Stand-in for the renamed Play services telemetry logging client (outside code, not rebuilt): only the service interface TransportTask reads.
package service;

import android.os.IInterface;

public final class LoggingClient {
    public final IInterface service;

    public LoggingClient(IInterface service) {
        this.service = service;
    }

    /** The connected service interface. */
    public IInterface o() {
        return service;
    }
}
