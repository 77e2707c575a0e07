/*
 * Starts FeedPollingService whenever the poll broadcast arrives. Its static helpers schedule and
 * cancel the hourly alarm that sends that broadcast, and both build the same PendingIntent, so a
 * cancel matches the earlier schedule.
 */
package com.vallanor.android.dc.service.feedpoller;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vallanor.android.dc.AppResources;

public class PollRequestReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The receiver only starts the service, so no polling work runs inside onReceive.
        context.startService(new Intent(context, FeedPollingService.class));
    }

    public static void cancelPolling(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The cancel takes effect because getPollPendingIntent rebuilds an equal intent with the
        // same action and request code 0.
        am.cancel(getPollPendingIntent(context));
    }

    public static void schedulePolling(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // A trigger time of 0 in RTC is already in the past, so the first alarm fires right away.
        // After that it repeats about hourly, and RTC_WAKEUP wakes the device.
        am.setInexactRepeating(AlarmManager.RTC_WAKEUP, 0, AlarmManager.INTERVAL_HOUR, getPollPendingIntent(context));
    }

    public static PendingIntent getPollPendingIntent(Context context) {
        final Intent pollIntent = new Intent(context.getString(AppResources.StringRes.config_intent_poll_request));
        return PendingIntent.getBroadcast(context, 0, pollIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
