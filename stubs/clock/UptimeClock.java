// Stand-in for the renamed datatransport uptime clock (outside code, not rebuilt): milliseconds since boot.
package clock;

import android.os.SystemClock;

public final class UptimeClock implements Clock {
    public final int kind;

    public UptimeClock(int kind) {
        this.kind = kind;
    }

    @Override
    public long getTime() {
        return SystemClock.elapsedRealtime();
    }
}
