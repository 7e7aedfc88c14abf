/*
 * Holds counters that other code increments, then logs them as one line at most once per second of
 * uptime and resets them, so each line covers one reporting window.
 */
package app.floating2;

import android.os.SystemClock;
import android.util.Log;

public final class PerfStats {
    public int scaleMoveCount;
    public int scaleApplyCount;
    public int scaleSkipCount;
    public int flutterResizeCount;
    public int layoutReqCount;
    public int layoutApplyCount;
    public int layoutSkipCount;
    public long lastReportTime;

    public final void report() {
        long uptimeMillis = SystemClock.uptimeMillis();
        // The first call only starts the window and logs nothing; counts gathered before it carry
        // into the first report.
        if (this.lastReportTime == 0) {
            this.lastReportTime = uptimeMillis;
            return;
        }
        // Under 1000 ms the counters keep accumulating. For example, with the last report at 5000,
        // a call at 5600 returns and one at 6000 logs.
        if (uptimeMillis - this.lastReportTime < 1000) {
            return;
        }
        StringBuilder sb = new StringBuilder("perf1s scale(move=");
        sb.append(this.scaleMoveCount);
        sb.append(",apply=");
        sb.append(this.scaleApplyCount);
        sb.append(",skip=");
        sb.append(this.scaleSkipCount);
        sb.append(") flutterResize=");
        sb.append(this.flutterResizeCount);
        sb.append(" layout(req=");
        sb.append(this.layoutReqCount);
        sb.append(",apply=");
        sb.append(this.layoutApplyCount);
        sb.append(",skip=");
        Log.d("FloatingWindowServiceV8", sb.append(this.layoutSkipCount).append(")").toString());
        // Zeroed after logging so the next line counts only the new window.
        this.scaleMoveCount = 0;
        this.scaleApplyCount = 0;
        this.scaleSkipCount = 0;
        this.flutterResizeCount = 0;
        this.layoutReqCount = 0;
        this.layoutApplyCount = 0;
        this.layoutSkipCount = 0;
        this.lastReportTime = uptimeMillis;
    }
}
