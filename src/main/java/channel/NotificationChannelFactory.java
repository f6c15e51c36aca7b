/*
 * Wraps the NotificationChannel constructor; the channel takes effect only once passed to
 * NotificationManager.createNotificationChannel, on API 26 and above.
 */
package channel;

import android.app.NotificationChannel;

/**
 * Builds the notification channels that push messages are posted to.
 */
public final class NotificationChannelFactory {
    private NotificationChannelFactory() {
    }

    public static NotificationChannel create(String id, String name, int importance) {
        return new NotificationChannel(id, name, importance);
    }
}
