/*
 * Sends one broadcast with the count, the app's package and its launcher activity's class name,
 * and clear sends zero. Launchers that listen for this action update the icon; others ignore it.
 */
package badge;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * The count badge on the app's launcher icon, set through the launchers' badge broadcast.
 */
public final class BadgeUtil {
    public static final String ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";

    private BadgeUtil() {
    }

    public static void setCount(Context context, int count) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // An app without a launch intent sends a null class name instead of failing.
        ComponentName launcher = launch == null ? null : launch.getComponent();
        Intent intent = new Intent(ACTION_BADGE_COUNT_UPDATE);
        // Negative counts are clamped to zero, so setCount(context, -3) sends 0.
        intent.putExtra("badge_count", Math.max(count, 0));
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", launcher == null ? null : launcher.getClassName());
        context.sendBroadcast(intent);
    }

    public static void clear(Context context) {
        setCount(context, 0);
    }
}
