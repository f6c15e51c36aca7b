package compat;

import android.os.Build;

/**
 * Which platform features the running Android version offers.
 */
public final class ApiLevel {
    private ApiLevel() {
    }

    /** Predictive back: OnBackInvokedDispatcher came with Android 13 (API 33). */
    public static boolean isBackCallbackSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }
}
