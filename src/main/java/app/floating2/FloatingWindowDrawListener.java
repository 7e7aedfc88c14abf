package app.floating2;

import android.view.ViewTreeObserver;

import com.example.qingcheng.FloatingWindowServiceV8;

/**
 * Tells the service its window is ready, but only while the overlay is enabled and the ready event
 * has not been sent yet.
 */
public final /* synthetic */ class FloatingWindowDrawListener implements ViewTreeObserver.OnDrawListener {
    public final /* synthetic */ FloatingWindowServiceV8 service;

    public /* synthetic */ FloatingWindowDrawListener(FloatingWindowServiceV8 floatingWindowServiceV8) {
        this.service = floatingWindowServiceV8;
    }

    @Override // android.view.ViewTreeObserver.OnDrawListener
    public final void onDraw() {
        // This runs on every draw pass, so notifyWindowReady can be called many times.
        if (FloatingWindowServiceV8.overlayEnabled) {
            FloatingWindowServiceV8 floatingWindowServiceV8 = this.service;
            if (!floatingWindowServiceV8.readyEventSent) {
                floatingWindowServiceV8.notifyWindowReady();
            }
        }
    }
}
