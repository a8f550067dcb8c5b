package com.umeng.message;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.umeng.message.entity.UMessage;

/**
 * Stand-in for the Umeng push SDK's UmengMessageHandler: shows a pushed message as a notification
 * with the icons and sound the app chooses.
 */
public class UmengMessageHandler implements UHandler {
    private static final String CHANNEL_ID = "umeng_push";

    @Override
    public void handleMessage(Context context, UMessage msg) {
        // Every message becomes a notification in this stub, while the Umeng SDK passes messages
        // whose display type is custom to dealWithCustomMessage instead.
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "push", NotificationManager.IMPORTANCE_DEFAULT));
        Notification.Builder builder = new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(getSmallIconId(context, msg))
                .setContentTitle(msg.title)
                .setContentText(msg.text)
                .setAutoCancel(true);
        Bitmap large = getLargeIcon(context, msg);
        if (large != null) {
            builder.setLargeIcon(large);
        }
        Uri sound = getSound(context, msg);
        if (sound != null) {
            builder.setSound(sound);
        }
        nm.notify((int) System.currentTimeMillis(), builder.build());
    }

    public int getSmallIconId(Context context, UMessage msg) {
        return context.getApplicationInfo().icon;
    }

    public Bitmap getLargeIcon(Context context, UMessage msg) {
        return null;
    }

    /** Null keeps the default sound. */
    public Uri getSound(Context context, UMessage msg) {
        return null;
    }
}
