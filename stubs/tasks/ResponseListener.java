// Stand-in for a renamed backend response callback (outside code, not rebuilt): only the member TransportTask implements.
package tasks;

public interface ResponseListener {
    void onBackendResponse();
}
