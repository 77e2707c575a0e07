/*
 * Dialog where the user picks a sleep delay on a seek bar; pressing button1 schedules an
 * AlarmManager broadcast that sends a pause command to a music service after that many minutes.
 * The chosen seek position is stored in shared preferences under "sleep_timer_progress" and
 * restored when the dialog opens. progressToMinutes converts progress to minutes for both the
 * label and the alarm time.
 */
package com.vallanor.android.dc;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.vallanor.android.dc.util.Prefs;

public class SleepTimerDialogFragment extends DialogFragment
{
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final SharedPreferences prefs = getActivity().getSharedPreferences(Prefs.getPrefsName(getActivity().getApplicationContext()), Context.MODE_PRIVATE);
        View view = inflater.inflate(AppResources.Layout.dialog_sleep_timer, null);
        final SeekBar seekbar = (SeekBar)view.findViewById(AppResources.Id.seekbar);
        final TextView sleepTimeText = (TextView)view.findViewById(AppResources.Id.sleep_time_text);
        final Resources resources = getResources();

        final Button button1 = (Button)view.findViewById(AppResources.Id.button1);

        // With no saved value, progress 0 maps to the 1-minute minimum.
        seekbar.setProgress(prefs.getInt("sleep_timer_progress", 0));
        int minutes = progressToMinutes(seekbar.getProgress());
        sleepTimeText.setText(resources.getQuantityString(AppResources.Plurals.sleep_minutes, minutes, minutes));

        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(AppResources.StringRes.set_sleep_timer)
                .setView(view)
                .create();

        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AlarmManager mgr = (AlarmManager)getActivity().getApplicationContext().getSystemService(android.content.Context.ALARM_SERVICE);
                Intent intent = new Intent("com.android.music.musicservicecommand");
                intent.putExtra("command", "pause");
                // Request code 0 with FLAG_UPDATE_CURRENT yields an equal PendingIntent on each
                // press, so the set call below replaces any earlier sleep alarm instead of adding
                // one.
                PendingIntent pending = PendingIntent.getBroadcast(getActivity().getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                // RTC uses wall-clock time and does not wake the device. For example, progress 50
                // gives 150 minutes, which is 9000000 ms from now.
                mgr.set(AlarmManager.RTC, System.currentTimeMillis() + progressToMinutes(seekbar.getProgress()) * 60 * 1000, pending);

                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("sleep_timer_progress", seekbar.getProgress());
                // commit writes synchronously, so the next dialog reads the new position.
                editor.commit();

                dialog.dismiss();
            }
        });

        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onStopTrackingTouch(SeekBar arg0) {}

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {}

            @Override
            public void onProgressChanged(SeekBar arg0, int progress, boolean fromUser) {
                int minutes = progressToMinutes(progress);
                sleepTimeText.setText(resources.getQuantityString(AppResources.Plurals.sleep_minutes, minutes, minutes));
            }
        });


        return dialog;
    }

    /**
     * Scales progress out of 100 to at most 300 minutes and truncates the result. For example, 50
     * gives 150. Any result of 0 is raised to 1, so the alarm is never set for the current moment.
     */
    private int progressToMinutes(int progress) {
        int minutes = (int)((progress / 100.0) * 300);
        if (minutes == 0) {
            minutes = 1;
        }

        return minutes;
    }
}
