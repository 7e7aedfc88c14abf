package app.display;

import android.view.WindowManager;

public abstract class WindowCutoutHelper {
    /**
     * Mode 3 is LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS. Mode 1 is SHORT_EDGES.
     */
    public static void setCutoutModeAlways(WindowManager.LayoutParams layoutParams) {
        layoutParams.layoutInDisplayCutoutMode = 3;
    }

    public static void setCutoutModeShortEdges(WindowManager.LayoutParams layoutParams) {
        layoutParams.layoutInDisplayCutoutMode = 1;
    }
}
