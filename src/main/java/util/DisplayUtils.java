/*
 * Static helper that reads the display metrics of the context's resources; the private constructor
 * prevents instances.
 */
package util;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

/**
 * The screen's measures.
 */
public final class DisplayUtils {

    private DisplayUtils() {
    }

    /** The screen's width and height in pixels. */
    public static Point getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // x holds the width and y the height.
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }
}
