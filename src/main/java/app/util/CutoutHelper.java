/*
 * Only stores the mode in the params; the window sees it once those params are applied to it.
 */
package app.util;

import android.view.WindowManager;

/**
 * Display-cutout settings of a window (API 28 and above).
 */
public final class CutoutHelper {
    private CutoutHelper() {
    }

    public static void setCutoutMode(WindowManager.LayoutParams params, int mode) {
        params.layoutInDisplayCutoutMode = mode;
    }
}
