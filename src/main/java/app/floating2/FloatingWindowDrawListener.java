package app.floating2;

import android.view.ViewTreeObserver;

import com.example.qingcheng.FloatingWindowServiceV8;

/**
 * Tells the service its window is ready, but only while the overlay is enabled and the ready event
 * has not been sent yet.
 */
public final class FloatingWindowDrawListener implements ViewTreeObserver.OnDrawListener {
    public final FloatingWindowServiceV8 service;

    public FloatingWindowDrawListener(FloatingWindowServiceV8 service) {
        this.service = service;
    }

    @Override // android.view.ViewTreeObserver.OnDrawListener
    public final void onDraw() {
        // This runs on every draw pass, so notifyWindowReady can be called many times.
        if (FloatingWindowServiceV8.overlayEnabled) {
            if (!this.service.readyEventSent) {
                this.service.notifyWindowReady();
            }
        }
    }
}
