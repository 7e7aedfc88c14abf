/*
 * Runnable that carries a float value and an action code to a target object. Action 0 sets the
 * floating service's corner radius from a dp value; action 1 and every other code forward the
 * value to static methods on other target types. The target must have the type that its action
 * casts to.
 */
package app.floating2;

import android.view.View;

import com.example.qingcheng.FloatingWindowServiceV8;
import com.velrilio.sdk.widget.BannerView_7002001;

public final class ValueTask implements Runnable {
    public final float value;

    public final Object target;
    public final int action;

    public ValueTask(Object target, float value, int action) {
        this.action = action;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                // Negative input is clamped to 0, then scaled by screen density. For example, 8 dp
                // at density 2.75 gives 22 px.
                float dp = this.value < 0.0f ? 0.0f : this.value;
                FloatingWindowServiceV8 service = (FloatingWindowServiceV8) this.target;
                float radius = dp * service.getResources().getDisplayMetrics().density;
                service.cornerRadiusPx = !(radius < 0.0f) ? radius : 0.0f;
                View floatingView = service.floatingView;
                if (floatingView != null) {
                    // Invalidating makes the view recompute its outline after the radius changes.
                    floatingView.invalidateOutline();
                }
                return;
            case 1:
                com.sigmob.sdk.videoplayer.j_2.l((com.sigmob.sdk.videoplayer.j_2) this.target, this.value);
                return;
            default:
                BannerView_7002001.a((BannerView_7002001) this.target, this.value);
                return;
        }
    }
}
