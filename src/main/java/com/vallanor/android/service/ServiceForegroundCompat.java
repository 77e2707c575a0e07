/*
 * Holds one shared instance that moves a service into the foreground with an ongoing notification
 * and back out. On older platforms the given notification is used as it is; on newer ones a
 * low-importance channel named after the app is created first and the notification is rebuilt onto
 * that channel.
 */
package com.vallanor.android.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.os.Build;

/**
 * Puts a service in the foreground with its ongoing notification and takes it out again. From API
 * 26 the notification is posted on the app's playback channel.
 */
public class ServiceForegroundCompat {
    private static final String CHANNEL_ID = "playback";
    /**
     * Created with the class, so getInstance never returns null and every caller gets the same
     * object.
     */
    private static final ServiceForegroundCompat instance = new ServiceForegroundCompat();

    public static ServiceForegroundCompat getInstance() {
        return instance;
    }

    /**
     * Posts the ongoing notification and makes the service foreground.
     */
    public void showNotification(Service service, int id, Notification notification) {
        startForeground(service, id, notification);
    }

    public void startForeground(Service service, int id, Notification notification) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) service.getSystemService(Service.NOTIFICATION_SERVICE);
            // Creating a channel whose id already exists does not reset the importance the user
            // chose, so calling this on every start keeps their settings.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    service.getApplicationInfo().loadLabel(service.getPackageManager()), NotificationManager.IMPORTANCE_LOW));
            notification = Notification.Builder.recoverBuilder(service, notification).setChannelId(CHANNEL_ID).build();
        }
        service.startForeground(id, notification);
    }

    public void stopForeground(Service service, int id) {
        // Passing true also removes the ongoing notification.
        service.stopForeground(true);
    }
}
