// Stand-in for the renamed Play services OnFailureListener (outside code, not rebuilt): only the member TransportTask implements.
package tasks;

public interface OnFailureListener {
    void onFailure(Exception exception);
}
