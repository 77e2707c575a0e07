package com.vallanor.android.dc.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.vallanor.android.dc.AppResources;
import com.vallanor.android.dc.util.Prefs;

/**
 * Discards the show airing notification and schedules the alarms for the next show.
 */
public class ShowStopReceiver extends BroadcastReceiver {

    /**
     * Fires on the off-air alarm. It removes the live notification, then sets up the next show's
     * alarms to keep the cycle going.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Same id that ShowStartReceiver posts under, so this clears that notification.
        NotificationManagerCompat.from(context).cancel(AppResources.Id.notifcation_on_air);
        // setup the next show's alarms if enabled
        if (Prefs.getBoolean(context, "notify_when_live")) {
            // skip if not configured
            if (!TextUtils.isEmpty(context.getString(AppResources.StringRes.config_shoutcast_url))) {
                ShowStartReceiver.scheduleAlarms(context);
            }
        }
    }

}
