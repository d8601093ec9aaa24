/**
 * Stand-in for the maker's notification library: registers the added channels (and a default
 * one) with the system and posts local notifications; no push server is involved.
 */
package com.notifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.util.ArrayList;

public class NotificationHelp {

    public static String channelIdDefault = "channel_default";
    public static final String NOTIFICATION_GROUP = "notification_group_default";
    public static final int NOTIFICATION_ID_DEFAULT = 1;

    private static NotificationHelp instance;

    private ArrayList<NotificationChannel> channels = new ArrayList<>();
    private Context context;
    private int smallIcon;
    private int lastNotificationId = NOTIFICATION_ID_DEFAULT;

    public static NotificationHelp getInstance() {
        if (instance == null) {
            instance = new NotificationHelp();
        }
        return instance;
    }

    public void addNotificationChannel(NotificationChannel channel) {
        channels.add(channel);
    }

    /**
     * Registers the default channel and every added channel (Android 8.0+).
     */
    public void init(Context context, int smallIcon, boolean debug) {
        this.context = context.getApplicationContext();
        this.smallIcon = smallIcon;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new android.app.NotificationChannel(channelIdDefault,
                    context.getApplicationInfo().loadLabel(context.getPackageManager()), NotificationManager.IMPORTANCE_LOW));
            for (NotificationChannel channel : channels) {
                manager.createNotificationChannel(new android.app.NotificationChannel(channel.id, channel.name,
                        NotificationManager.IMPORTANCE_DEFAULT));
            }
        }
    }

    /**
     * Posts a notification in the given channel that starts the intent when tapped. Each call
     * gets its own notification id.
     */
    public synchronized void createNotification(String title, String text, Intent intent, String channelId) {
        lastNotificationId++;
        PendingIntent pendingIntent = PendingIntent.getActivity(context, lastNotificationId, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(smallIcon)
                .setContentTitle(title)
                .setContentText(text)
                .setGroup(NOTIFICATION_GROUP)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        NotificationManagerCompat.from(context).notify(lastNotificationId, builder.build());
    }
}
