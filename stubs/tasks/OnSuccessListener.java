// Stand-in for the renamed Play services OnSuccessListener (outside code, not rebuilt): only the member TransportTask implements.
package tasks;

public interface OnSuccessListener {
    void onSuccess(Object result);
}
