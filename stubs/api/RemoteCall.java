// Stand-in for the renamed Play services RemoteCall (outside code, not rebuilt): only the member TransportTask implements.
package api;

import android.os.RemoteException;

public interface RemoteCall {
    void accept(Object client, Object completion) throws RemoteException;
}
