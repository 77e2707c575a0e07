/*
 * Shows the app's preference screen, stored under the shared preferences name given by
 * PreferencesUtil, and reports session and page views to Flurry. Two checkboxes, new-episode
 * notification and auto download, share one repeating alarm that broadcasts a poll request.
 * Turning either on schedules the alarm, and it is cancelled only when the one being turned off
 * finds the other stored as off. Start and stop build equal PendingIntents, which is why the
 * cancel matches the scheduled alarm.
 */
package com.vallanor.android.dc;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.vallanor.android.dc.util.PreferencesUtil;
import com.vallanor.android.tsp.R;
import com.vallanor.util.AndroidUtils;
import com.flurry.android.FlurryAgent;

/**
 * Main application preferences.
 */
public class MainPreferenceActivity extends PreferenceActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    FlurryAgent.onStartSession(this, getString(R.string.flurry_key));

    // The name must be set before addPreferencesFromResource so the inflated preferences read and
    // write that file and not the default one.
    getPreferenceManager().setSharedPreferencesName(PreferencesUtil.getSharedPreferencesName(this));
    addPreferencesFromResource(R.xml.tsp_preferences);

    // On API 8 and later the headset buttons preference is forced on and locked.
    if (AndroidUtils.getAPINumber() >= 8) {
      final CheckBoxPreference headsetButtons = (CheckBoxPreference)getPreferenceScreen().findPreference("headset_buttons_enabled");
      headsetButtons.setDefaultValue(true);
      headsetButtons.setChecked(true);
      headsetButtons.setEnabled(false);
    }

    final CheckBoxPreference autoDownloadPref = (CheckBoxPreference)getPreferenceScreen().findPreference("auto_download");
    final CheckBoxPreference notifyNewEpisodePref = (CheckBoxPreference)getPreferenceScreen().findPreference("notify_new_episode");

    notifyNewEpisodePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){

      public boolean onPreferenceChange(final Preference preference, final Object newValue) {
        // The change listener runs before the new value is saved, so the stored value of the other
        // checkbox is still the one to test.
        if ((Boolean)newValue) {
          startPollRequest();
        } else {
          // If auto_download has never been stored, the default true keeps the alarm running.
          if (!notifyNewEpisodePref.getSharedPreferences().getBoolean("auto_download", true)) {
            stopPollRequest();
          }
        }
        return true;
      }
      
    });
    autoDownloadPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){

      public boolean onPreferenceChange(final Preference preference, final Object newValue) {
        if ((Boolean)newValue) {
          startPollRequest();
        } else {
          // If notify_new_episode has never been stored, the default true keeps the alarm running.
          if (!notifyNewEpisodePref.getSharedPreferences().getBoolean("notify_new_episode", true)) {
            stopPollRequest();
          }
        }
        return true;
      }
      
    });
  }

  private void stopPollRequest() {
    final AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
    am.cancel(getPollRequestIntent());
  }

  private void startPollRequest() {
    final AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
    // A trigger time of 0 lies in the past, so the first broadcast is sent right away and then
    // roughly every hour; calling this again with an equal PendingIntent replaces the previous
    // alarm.
    am.setInexactRepeating(AlarmManager.RTC_WAKEUP, 0, AlarmManager.INTERVAL_HOUR*1, getPollRequestIntent());
  }
  
  private PendingIntent getPollRequestIntent() {
    // Request code 0, the same action and FLAG_UPDATE_CURRENT give an equal PendingIntent on every
    // call, which AlarmManager needs to match when cancelling or replacing the alarm.
    PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, new Intent(getString(R.string.config_intent_poll_request)), PendingIntent.FLAG_UPDATE_CURRENT);
    return pendingIntent;
  }

  @Override
  protected void onResume() {
    super.onResume();
    FlurryAgent.onPageView();
  }

  @Override
  protected void onStop() {
     super.onStop();
     FlurryAgent.onEndSession(this);
  }

}
