/*
 * Re-arms the app's alarms when the receiver fires. It sets an hourly poll broadcast when
 * automatic downloads or new-episode notices are on. It sets the on-air show alarms when live
 * notices are on and a shoutcast URL is configured.
 */
package com.vallanor.android.dc.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.vallanor.android.dc.AppResources;
import com.vallanor.android.dc.util.Prefs;

/**
 * Alarm to restart the download poll if the user has enabled the feature.
 */
public class OnBootBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        SharedPreferences preferences = context.getSharedPreferences(Prefs.getPrefsName(context), 0);
        if (preferences.getBoolean("auto_download", false)
                || preferences.getBoolean("notify_new_episode", false)) {

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent i = new Intent(context.getString(AppResources.StringRes.config_intent_poll_request));
            // Request code 0 with FLAG_UPDATE_CURRENT yields a matching PendingIntent each time,
            // so rescheduling replaces the earlier hourly alarm instead of adding a second one.
            PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);

            // repeat every hour
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, 0, AlarmManager.INTERVAL_HOUR, pi);
        }

        //  schedule for on air notifications
        if (Prefs.getBoolean(context, "notify_when_live")) {
            // An empty URL means live notices aren't configured, so no show alarms are set.
            if (!TextUtils.isEmpty(context.getString(AppResources.StringRes.config_shoutcast_url))) {
                ShowStartReceiver.scheduleAlarms(context);
            }
        }
    }

}
