// Stand-in for the renamed datatransport CctTransportBackend (outside code, not rebuilt): the request encoder and read timeout TransportTask.sendRequest uses.
package cct;

import encoding.DataEncoder;

public final class CctBackend {
    public final DataEncoder encoder;
    public final int readTimeout;

    public CctBackend(DataEncoder encoder, int readTimeout) {
        this.encoder = encoder;
        this.readTimeout = readTimeout;
    }
}
