// Stand-in for the renamed Play services telemetry logging service proxy (outside code, not rebuilt): the binder and interface token TransportTask uses.
package service;

import android.os.IBinder;
import android.os.IInterface;

public final class LoggingServiceProxy implements IInterface {
    public final IBinder remote;
    public final String descriptor;

    public LoggingServiceProxy(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }
}
