// Stand-in for the renamed datatransport wall-time clock (outside code, not rebuilt): milliseconds since the epoch.
package time;

import clock.Clock;

public final class WallClock implements Clock {
    public final int kind;

    public WallClock(int kind) {
        this.kind = kind;
    }

    @Override
    public long getTime() {
        return System.currentTimeMillis();
    }
}
