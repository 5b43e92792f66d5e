/*
 * Wires the reminder switch and time preferences to Helper's alarm calls and keeps the time row's
 * summary in step with the stored values. The hour and minute are two int entries read through
 * getHour and getMinute, which fall back to 20:00, so the summary, the picker's start time and the
 * alarm all use the same pair. onCreate has to inflate the XML, look up both preferences and only
 * then call updateTimeSummary, since that method and the listeners use the two fields.
 */
package com.melvatia.showmygoal;

import android.app.TimePickerDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

/**
 * Settings screen: the daily "update your progress" reminder, on/off and its time, kept in the
 * default SharedPreferences. A framework fragment, shown by MainActivity with getFragmentManager().
 * Switching on or changing the time sets the daily alarm (Helper.setAppAlarm), switching off
 * cancels it.
 */
public class SettingsFragment extends PreferenceFragment {
    /**
     * The first two keys are looked up with findPreference, so they must match R.xml.settings; the
     * hour and minute keys are written with putInt in onTimeSet.
     */
    public static final String KEY_REMINDER = "daily_reminder";
    public static final String KEY_REMINDER_TIME = "daily_reminder_time";
    public static final String KEY_REMINDER_HOUR = "daily_reminder_hour";
    public static final String KEY_REMINDER_MINUTE = "daily_reminder_minute";

    /**
     * Reminder time used until the user picks one: 20:00.
     */
    private static final int DEFAULT_HOUR = 20;
    private static final int DEFAULT_MINUTE = 0;

    /**
     * Both stay null until onCreate looks them up; updateTimeSummary and the listeners dereference
     * them.
     */
    SwitchPreference reminderSwitch;
    Preference reminderTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before findPreference, which can only find preferences that are already
        // inflated.
        addPreferencesFromResource(R.xml.settings);

        // The cast throws if the XML declares this key as some other preference type.
        reminderSwitch = (SwitchPreference) findPreference(KEY_REMINDER);
        reminderTime = findPreference(KEY_REMINDER_TIME);
        // With hour 7 and minute 5 stored the summary reads "07:05"; with nothing stored it reads
        // "20:00".
        updateTimeSummary();

        reminderSwitch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // newValue is the state being switched to; the alarm is set with the stored time,
                // or 20:00 if none was picked yet.
                if ((Boolean) newValue) {
                    Helper.setAppAlarm(getActivity(), getHour(), getMinute());
                } else {
                    Helper.cancelAppAlarm(getActivity());
                }
                // true stores the new switch state.
                return true;
            }
        });

        reminderTime.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The picker opens on the stored time and uses 24-hour mode when the device does.
                TimePickerDialog dialog = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // apply writes to disk later, but the in-memory preferences change at
                        // once, so updateTimeSummary right after reads the new hour and minute.
                        getPreferenceManager().getSharedPreferences().edit()
                                .putInt(KEY_REMINDER_HOUR, hourOfDay)
                                .putInt(KEY_REMINDER_MINUTE, minute)
                                .apply();
                        updateTimeSummary();
                        // A new time only re-arms the alarm while the reminder is on.
                        if (reminderSwitch.isChecked()) {
                            Helper.setAppAlarm(getActivity(), hourOfDay, minute);
                        }
                    }
                }, getHour(), getMinute(), DateFormat.is24HourFormat(getActivity()));
                dialog.show();
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cast assumes an AppCompatActivity host; getSupportActionBar returns null when that
        // activity has no action bar.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("Settings");
        }
    }

    private int getHour() {
        SharedPreferences prefs = getPreferenceManager().getSharedPreferences();
        return prefs.getInt(KEY_REMINDER_HOUR, DEFAULT_HOUR);
    }

    private int getMinute() {
        SharedPreferences prefs = getPreferenceManager().getSharedPreferences();
        return prefs.getInt(KEY_REMINDER_MINUTE, DEFAULT_MINUTE);
    }

    private void updateTimeSummary() {
        // %02d pads each part to two digits, e.g. 9 and 0 become "09:00".
        reminderTime.setSummary(String.format(Locale.getDefault(), "%02d:%02d", getHour(), getMinute()));
    }
}
