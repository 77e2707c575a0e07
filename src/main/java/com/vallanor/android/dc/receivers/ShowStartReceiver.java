/*
 * Schedules and posts the app's notice for a live show at fixed US/Central times. scheduleAlarms
 * picks the nearer of the next weekday start and the next Sunday start. It then sets two wakeup
 * alarms: an on-air broadcast at the start and an off-air broadcast after the show's duration.
 * onReceive posts the notification under a fixed id. Each call schedules only one show, so the
 * next show needs another call.
 */
package com.vallanor.android.dc.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.widget.RemoteViews;

import com.vallanor.android.billing.DebugLog;
import com.vallanor.android.dc.AppResources;
import com.vallanor.android.dc.MainActivity;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Receives a scheduled alarm when the show goes live and posts the on air notification.
 *
 * Sunday 4pm to 6pm
 * Weekday 11am to 2pm
 * (US/Central)
 */
public class ShowStartReceiver extends BroadcastReceiver {

    /**
     * Start hours are on the 24-hour US/Central clock used below. Durations are added to the start
     * to place the off-air alarm, so 11 plus 3 ends the weekday show at 14:00.
     */
    public static int weekdayStartHour = 11; // 11am
    public static int weekdayDurationHours = 3;
    public static int sundayStartHour = 16; // 4pm
    public static int sundayDurationHours = 2;

    @Override
    public void onReceive(Context context, Intent intent) {
        showNotification(context);
    }

    private void showNotification(Context context) {
        // build PendingIntent
        Intent i = new Intent(context, MainActivity.class);
        i.putExtra("com.vallanor.onAirAlarm", true);

        // Tapping the notice dismisses it. FLAG_CANCEL_CURRENT replaces any earlier request-code-0
        // PendingIntent, so the onAirAlarm extra is fresh.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(AppResources.Drawable.app_icon)
                .setContentTitle(context.getString(AppResources.StringRes.show_is_live))
                .setAutoCancel(true)
                .setOnlyAlertOnce(true)
                .setContentText(context.getString(AppResources.StringRes.listen_now))
                .setContentIntent(PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT));

        // The custom layout replaces the standard content view, so its two text views get the same
        // title and text as the builder.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), AppResources.Layout.notification_live_on_air);
        remoteViews.setTextViewText(AppResources.Id.text1, context.getString(AppResources.StringRes.show_is_live));
        remoteViews.setTextViewText(AppResources.Id.text2, context.getString(AppResources.StringRes.listen_now));
        builder.setContent(remoteViews);

        // The id is a resource id, and any code that cancels this notification must pass the same
        // value.
        NotificationManagerCompat.from(context).notify(AppResources.Id.notifcation_on_air, builder.build());
    }

    /**
     * Request codes 1 to 4 keep the four alarm PendingIntents distinct. The weekday and Sunday
     * intents share the same two actions, and extras don't count when intents are matched.
     */
    public static PendingIntent createWeekdayOnAirIntent(Context context) {
        Intent onAirIntent = new Intent(context.getString(AppResources.StringRes.config_intent_onair_broadcast));
        onAirIntent.putExtra("com.vallanor.onAirAlarm", true);
        return PendingIntent.getBroadcast(context, 1, onAirIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent createWeekdayOffAirIntent(Context context) {
        Intent offAirIntent = new Intent(context.getString(AppResources.StringRes.config_intent_offair_broadcast));
        return PendingIntent.getBroadcast(context, 2, offAirIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent createSundayOnAirIntent(Context context) {
        Intent onAirIntent = new Intent(context.getString(AppResources.StringRes.config_intent_onair_broadcast));
        onAirIntent.putExtra("com.vallanor.onAirAlarm", true);
        return PendingIntent.getBroadcast(context, 3, onAirIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent createSundayOffAirIntent(Context context) {
        Intent offAirIntent = new Intent(context.getString(AppResources.StringRes.config_intent_offair_broadcast));
        offAirIntent.putExtra("com.vallanor.onAirAlarm", true);
        return PendingIntent.getBroadcast(context, 4, offAirIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }


    /**
     * Cancels the two on-air alarms by rebuilding PendingIntents that match on action and request
     * code.
     */
    public static void cancelAlarms(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(createWeekdayOnAirIntent(context));
        alarmManager.cancel(createSundayOnAirIntent(context));
    }

    /**
     * Schedule an alarm to create the show airing notification and another alarm to discard the notification
     * when the show is done.
     */
    public static void scheduleAlarms(Context context) {

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Calendar nextWeekday = nextWeekdayStart();
        Calendar nextSunday = nextSundayStart();
        // Only the earlier show is scheduled. For example, at Saturday 20:00 the weekday start is
        // Monday 11:00 and the Sunday start is 16:00 the next day, so the Sunday branch runs. A
        // tie also picks Sunday.
        if (nextWeekday.before(nextSunday)) {
            // weekday show
            alarmManager.set(AlarmManager.RTC_WAKEUP, nextWeekday.getTimeInMillis(), createWeekdayOnAirIntent(context));
            DebugLog.debug(context.getString(AppResources.StringRes.config_log_tag), "next weekday show will start at: " + nextWeekday.getTime());
            // Calendar.HOUR adds elapsed hours to the start, placing the off-air alarm the weekday
            // duration after on-air.
            nextWeekday.add(Calendar.HOUR, weekdayDurationHours);
            alarmManager.set(AlarmManager.RTC_WAKEUP, nextWeekday.getTimeInMillis(), createWeekdayOffAirIntent(context));
            DebugLog.debug(context.getString(AppResources.StringRes.config_log_tag), "next weekday show will end at: " + nextWeekday.getTime());
        } else {
            // sunday show
            alarmManager.set(AlarmManager.RTC_WAKEUP, nextSunday.getTimeInMillis(), createSundayOnAirIntent(context));
            DebugLog.debug(context.getString(AppResources.StringRes.config_log_tag), "sunday show will start at: " + nextSunday.getTime());
            nextSunday .add(Calendar.HOUR, sundayDurationHours);
            alarmManager.set(AlarmManager.RTC_WAKEUP, nextSunday.getTimeInMillis(), createSundayOffAirIntent(context));
            DebugLog.debug(context.getString(AppResources.StringRes.config_log_tag), "sunday show will end at: " + nextSunday.getTime());
        }
    }

    /**
     * Returns today at 11:00 US/Central if that time hasn't been reached, otherwise the next day,
     * pushed past any weekend. For example, Friday 12:30 moves to Saturday, then two more days to
     * Monday 11:00. Saturday 09:00 stays on Saturday, then moves to Monday.
     */
    private static Calendar nextWeekdayStart() {
        // next time show will be going live
        GregorianCalendar weekdayCalendar = new GregorianCalendar(TimeZone.getTimeZone("US/Central"));
        int hourOfDay = weekdayCalendar.get(Calendar.HOUR_OF_DAY);
        if (hourOfDay >= weekdayStartHour) {
            weekdayCalendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        int dayOfWeek = weekdayCalendar.get(Calendar.DAY_OF_WEEK);
        if (dayOfWeek == Calendar.SATURDAY || dayOfWeek == Calendar.SUNDAY) {
            weekdayCalendar.add(Calendar.DAY_OF_MONTH, dayOfWeek == Calendar.SUNDAY ? 1 : 2);
        }
        // Only hour and minute are set, so seconds and milliseconds carry over from the current
        // time.
        weekdayCalendar.set(Calendar.HOUR_OF_DAY, weekdayStartHour);
        weekdayCalendar.set(Calendar.MINUTE, 0);
        return weekdayCalendar;
    }

    /**
     * DAY_OF_WEEK runs from Sunday as 1 to Saturday as 7, so adding 8 minus it lands on the coming
     * Sunday. Wednesday (4) adds 4, and a Sunday at or after 16:00 adds 7, while a Sunday before
     * 16:00 stays on today.
     */
    private static Calendar nextSundayStart() {
        GregorianCalendar sundayCalendar = new GregorianCalendar(TimeZone.getTimeZone("US/Central"));
        int dayOfWeek = sundayCalendar.get(Calendar.DAY_OF_WEEK);
        int hourOfDay = sundayCalendar.get(Calendar.HOUR_OF_DAY);
        if (dayOfWeek != Calendar.SUNDAY || hourOfDay >= sundayStartHour) {
            sundayCalendar.add(Calendar.DAY_OF_MONTH, 8 - dayOfWeek);
        }
        sundayCalendar.set(Calendar.HOUR_OF_DAY, sundayStartHour);
        sundayCalendar.set(Calendar.MINUTE, 0);
        return sundayCalendar;
    }

}
