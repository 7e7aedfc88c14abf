/*
 * Wraps the constructors for window insets animations and their bounds, and turns decor fitting
 * back on for a window.
 */
package app.window;

import android.graphics.Insets;
import android.view.Window;
import android.view.WindowInsetsAnimation;
import android.view.animation.Interpolator;

public abstract class WindowInsetsHelper {

    public static WindowInsetsAnimation.Bounds createInsetsBounds(
            Insets startInsets,
            Insets endInsets
    ) {
        return new WindowInsetsAnimation.Bounds(startInsets, endInsets);
    }

    /**
     * typeMask takes WindowInsets.Type flags and says which insets the animation covers.
     */
    public static WindowInsetsAnimation createInsetsAnimation(
            int typeMask,
            Interpolator interpolator,
            long durationMillis
    ) {
        return new WindowInsetsAnimation(
                typeMask,
                interpolator,
                durationMillis
        );
    }

    /**
     * Passing true keeps content laid out inside the system bars instead of drawing edge to edge.
     */
    public static void applyDecorFitsSystemWindows(Window window) {
        window.setDecorFitsSystemWindows(true);
    }
}
