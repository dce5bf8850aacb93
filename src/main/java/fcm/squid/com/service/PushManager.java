/*
 * Holds a static helper that registers the app's one notification channel. The channel's id is
 * fixed as squid, its visible name comes from R.string.channel_name, and it uses default
 * importance.
 */
package fcm.squid.com.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import fcm.squid.com.R;

public class PushManager {

    /**
     * Registers the app's notification channel. Versions before Android 8.0 have no channels.
     */
    public static void createChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("squid",
                    context.getString(R.string.channel_name), NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
        }
    }
}
