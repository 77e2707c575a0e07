/*
 * Shows the app's preference screen, backed by the shared preferences file named by Prefs, and
 * keeps background work in step with three switches. While the fragment is resumed it listens for
 * changes. auto_download and notify_new_episode share one polling schedule, which starts when
 * either is turned on and is cancelled only when both are off. notify_when_live starts or cancels
 * the show-start alarms.
 */
package com.vallanor.android.dc.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.vallanor.android.billing.Prefs;
import com.vallanor.android.dc.AppResources;
import com.vallanor.android.dc.receivers.ShowStartReceiver;
import com.vallanor.android.dc.service.feedpoller.PollRequestReceiver;

/**
 * DroidCatcher's settings screen!
 */
public class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Must run before addPreferencesFromResource so the inflated preferences read and write
        // that file and not the default one.
        getPreferenceManager().setSharedPreferencesName(Prefs.getPrefsName(getContext()));

        addPreferencesFromResource(AppResources.Xml.dc_preferences);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Unregistered while paused, so changes made then trigger no scheduling.
        getPreferenceScreen().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
            String key) {

        if (key.equals("auto_download")) {
            if (sharedPreferences.getBoolean(key, false)) {
                PollRequestReceiver.schedulePolling(getContext());
            } else {
                // The true default keeps polling running when notify_new_episode has never been
                // stored.
                if (!sharedPreferences.getBoolean("notify_new_episode",
                        true)) {
                    PollRequestReceiver.cancelPolling(getContext());
                }
            }
        } else if (key.equals("notify_new_episode")) {

            if (sharedPreferences.getBoolean(
                    "notify_new_episode", false)) {
                PollRequestReceiver.schedulePolling(getContext());
            } else {
                // The same rule the other way round: with no stored auto_download value, polling
                // stays on.
                if (!sharedPreferences
                        .getBoolean("auto_download",
                                true)) {
                    PollRequestReceiver.cancelPolling(getContext());
                }
            }

        } else if (key.equals("notify_when_live")) {

             if (sharedPreferences.getBoolean("notify_when_live", false)) {
                 ShowStartReceiver.scheduleAlarms(getContext());
             } else {
                 ShowStartReceiver.cancelAlarms(getContext());
             }
        }
    }
}
