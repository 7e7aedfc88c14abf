// Stand-in for Flutter's FlutterView (the Flutter renderer is not rebuilt here): a plain FrameLayout that knows the
// engine it is attached to.
package io.flutter.embedding.android;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterView extends FrameLayout {
    private FlutterEngine flutterEngine;

    public FlutterView(Context context) {
        super(context);
    }

    public FlutterView(Context context, FlutterTextureView textureView) {
        super(context);
        addView(textureView);
    }

    public void attachToFlutterEngine(FlutterEngine engine) {
        flutterEngine = engine;
    }

    public void detachFromFlutterEngine() {
        flutterEngine = null;
    }

    /** Like Flutter's view, it takes the touches while an engine is attached. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return flutterEngine != null || super.onTouchEvent(event);
    }

    public FlutterEngine getAttachedFlutterEngine() {
        return flutterEngine;
    }
}
