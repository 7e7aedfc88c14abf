// Stand-in for the renamed datatransport BatchedLogRequest (outside code, not rebuilt): the log requests of one upload.
package model;

import java.util.List;

public final class BatchRequest {
    public final List<Object> logRequests;

    public BatchRequest(List<Object> logRequests) {
        this.logRequests = logRequests;
    }
}
