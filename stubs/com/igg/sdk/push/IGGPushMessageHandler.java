// Stand-in for the publisher SDK's push message handler, which can't be had: posts each message as
// a notification through Android's NotificationManager.
package com.igg.sdk.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Builds an auto-cancelling notification titled by the subclass, which opens the app's launch
 * activity when tapped if that class loads; on Android 8 and later it first creates the "push"
 * channel.
 */
public abstract class IGGPushMessageHandler {
    private static final String CHANNEL_ID = "push";
    private final Context context;

    public IGGPushMessageHandler(Context context) {
        this.context = context;
    }

    protected abstract int notificationIcon();

    protected abstract String notificationTitle();

    void handle(String message) {
        Class<?> launchClass = null;
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            try {
                launchClass = Class.forName(launch.getComponent().getClassName());
            } catch (ClassNotFoundException ignored) {
                // No content intent then.
            }
        }
        generateNotification(context, notificationTitle(), message, message, launchClass);
    }

    protected boolean generateNotification(Context context, String title, String message, String tickerText, Class<?> intentClass) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(notificationIcon())
                .setContentTitle(title)
                .setContentText(message)
                .setTicker(tickerText)
                .setAutoCancel(true);
        if (intentClass != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, 0, new Intent(context, intentClass),
                    PendingIntent.FLAG_IMMUTABLE));
        }
        manager.notify((int) System.currentTimeMillis(), builder.build());
        return true;
    }
}
