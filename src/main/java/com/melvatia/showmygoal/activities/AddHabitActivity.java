/*
 * Builds and submits the form for a new habit. onCreate finds the views and wires listeners that
 * keep a set of fields in step with what the user taps: priority, category, frequency type and
 * days, per-week count, reminder time and days, and two friend id lists. Day toggles are read back
 * into string lists of day codes, 0 for Sunday through 6 for Saturday. The add button and the
 * toolbar action both go through addHabit, and sendHabit then posts every field in one form
 * request. On a success reply the activity schedules weekday alarms for a personal habit and
 * closes itself.
 */
package com.melvatia.showmygoal.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.android.material.textfield.TextInputEditText;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.melvatia.showmygoal.Helper;
import com.melvatia.showmygoal.Params;
import com.melvatia.showmygoal.R;
import com.melvatia.showmygoal.custom.views.FriendsPickerPopupWindow;
import com.melvatia.showmygoal.custom.views.ToggleRatioButton;
import com.melvatia.showmygoal.interfaces.FriendsSelectListener;
import com.singhdd.multitogglebutton.MultiStateToggleButton;
import com.singhdd.multitogglebutton.ToggleButton;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the whole form state in fields, not in a model object. Listeners write these fields as the
 * user acts, and sendHabit reads them all at submit time, so each field's default is exactly what
 * is sent if the user never touches the matching control.
 */
public class AddHabitActivity extends AppCompatActivity {


    Toolbar mToolbar;
    TextInputEditText habitNameEditText, habitDespEditText;

    Switch reminderSwitch;
    TextView selectedFriendsTextView, perWeekCountTextView;

    CheckBox checkBox;
    MultiStateToggleButton habitForToggleButton;

    /**
     * Matches the first category spinner item, so an untouched spinner sends the value it shows.
     */
    String category = "Choose Later";
    MaterialSpinner categorySpinner, prioritySpinner;
    /**
     * Spinner position, not a label: 0 High, 1 Moderate, 2 Normal. The default 0 matches the first
     * item.
     */
    int priority = 0;
    TextView reminderTimeTextView;

    TextView frequencyDetailsTextView;
    AppCompatImageView frequencyDailyImageView, frequencySpecificDaysImageView, frequencyPerWeekImageView;

    ToggleRatioButton reminderSUButton, reminderMOButton, reminderTUButton, reminderWEButton, reminderTHButton, reminderFRButton, reminderSAButton;
    ToggleRatioButton frequencySUButton, frequencyMOButton, frequencyTUButton, frequencyWEButton, frequencyTHButton, frequencyFRButton, frequencySAButton;

    View frequencyPerWeekView, reminderOptionsView, frequencyDailyView, frequencySpecificDaysView, frequecyOptionsView, frequencyMainView, reminderTimeView;
    View frequencySpecificDaysOptionsView, frequencyPerWeekOptionsView;


    /**
     * Frequency mode code sent as freq_type, set by the three frequency rows as "0", "1" or "2"
     * (see the block comment below).
     */
    String frequencyType = "0";
    /**
     * Day codes for the specific-days mode, rebuilt from the toggle buttons by getDaysOptions and
     * emptied when Daily is picked.
     */
    ArrayList<String> frequencyDays = new ArrayList<>();
    /**
     * Reminder day codes in ascending order, rebuilt by getReminderDaysOptions. sendHabit also
     * walks this list to schedule one alarm per day.
     */
    ArrayList<String> reminderDays = new ArrayList<>();

    /**
     * Ranges from 1 to 6 through the picker dialog, which maps the count to a list index as count
     * minus 1.
     */
    int frequencyPerWeekCount = 1;// Default Once a week

    /**
     * Sent as habit_rem_time. The time picker overwrites it without zero padding, so 7:05 becomes
     * "7:5:0". reminderHour and reminderMin keep the numeric parts for alarm scheduling.
     */
    String reminderTime = "00:00:00";
    int reminderHour = 0, reminderMin = 0;

    TimePickerDialog timePicker;
    TimePickerDialog.OnTimeSetListener onTimeSetListener;


    FancyButton addHabitButton;
    FriendsSelectListener friendsSelectListener;

    View shareFriendsView;
    /**
     * Friends chosen through the HABIT picker, sent as habit_select_friends.
     */
    ArrayList<String> selectedFriendIds;
    /**
     * Friends chosen through the SHARE picker, sent as shared_with.
     */
    ArrayList<String> sharedFriendIds;
    TextView sharedWithCount;

    /*
    *
   0 - >  Daily Everyday
   1 - >  Specific Days
   2 -> within the Week  i.e. freq_per_week = 2
    *
    * */

    /*
    *  reminder_time - "00:00:00"
    *   days - "[1,2,3]"
    *   0 - Sunday, 6 - Saturday
    * */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_habit);


        // The title is set before setSupportActionBar so the action bar shows it from the start.
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle("Add Habit");
        setSupportActionBar(mToolbar);

        // Both lists are created here, before any listener can fire, because the friends listener
        // clears them on every picker result.
        selectedFriendIds = new ArrayList<>();
        sharedFriendIds = new ArrayList<>();


        habitNameEditText = (TextInputEditText) this.findViewById(R.id.habit_name_edit_text);
        habitDespEditText = (TextInputEditText) this.findViewById(R.id.habit_desp_edit_text);
        sharedWithCount = (TextView) this.findViewById(R.id.shared_with_count);
        shareFriendsView = this.findViewById(R.id.share_with_friends_layout);
        selectedFriendsTextView = (TextView) this.findViewById(R.id.selected_friends_text_view);
        perWeekCountTextView = (TextView) this.findViewById(R.id.frequency_per_week_count_text_view);

        reminderTimeView = this.findViewById(R.id.reminder_time_view);
        reminderTimeTextView = (TextView) this.findViewById(R.id.reminder_time_text_view);

        addHabitButton = (FancyButton) this.findViewById(R.id.add_habit_button);
        // Same entry point as the toolbar action in onOptionsItemSelected, so both paths run the
        // same checks.
        addHabitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addHabit();
            }
        });


        checkBox = (CheckBox) this.findViewById(R.id.check);
        // The confirmation checkbox starts collapsed. It is expanded only when the habit-for
        // toggle moves off position 0, which is also when addHabit begins to require it.
        Helper.collapse(checkBox);

        prioritySpinner = (MaterialSpinner) this.findViewById(R.id.spinner_priority);
        prioritySpinner.setItems("High", "Moderate", "Normal");


        prioritySpinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
                // Stores the index, not the label, so the server gets 0, 1 or 2.
                AddHabitActivity.this.priority = position;
            }
        });

        onTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(RadialPickerLayout radialPickerLayout, int hourOfDay, int minute, int second) {
                // Worked examples of the label set below: 0:05 gives "12:05 AM", 9:30 gives "9:30
                // AM", 12:07 gives "12:07 PM", 15:45 gives "3:45 PM". Minutes under 10 get a
                // leading zero in the label only.
                reminderTime = hourOfDay + ":" + minute + ":" + second;
                reminderHour = hourOfDay;
                reminderMin = minute;

                // Hour 0 is midnight and is labelled 12 AM. Hours 1 to 11 keep their number, and
                // the else branch covers 12 to 23.
                if (hourOfDay == 0) {
                    if (minute > 9) {
                        reminderTimeTextView.setText("12:" + minute + " AM");
                    } else {
                        reminderTimeTextView.setText("12:0" + minute + " AM");
                    }

                } else if (hourOfDay > 0 && hourOfDay <= 11) {
                    if (minute > 9) {
                        reminderTimeTextView.setText("" + hourOfDay + ":" + minute + " AM");
                    } else {
                        reminderTimeTextView.setText("" + hourOfDay + ":0" + minute + " AM");
                    }

                } else {
                    // Noon is shown as 12, not 0
                    int displayHour = hourOfDay > 12 ? hourOfDay - 12 : 12;
                    if (minute > 9) {
                        reminderTimeTextView.setText("" + displayHour + ":" + minute + " PM");
                    } else {
                        reminderTimeTextView.setText("" + displayHour + ":0" + minute + " PM");
                    }

                }
            }
        };
        reminderTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on each tap, always opening at 0:00 with 24-hour mode off,
                // rather than at the last chosen time.
                timePicker = TimePickerDialog.newInstance(onTimeSetListener, 0, 0, false);
                timePicker.show(getFragmentManager(), "TimePickerDialog");
            }
        });


        habitForToggleButton = (MultiStateToggleButton) this.findViewById(R.id.habit_for_select);
        // Position 0 shows the share-with row and hides the checkbox. Any other position does the
        // reverse. Only position 1 opens the friend picker in HABIT mode, and any position but 1
        // hides the launch-for list.
        habitForToggleButton.setOnValueChangedListener(new ToggleButton.OnValueChangedListener() {
            @Override
            public void onValueChanged(int position) {
                // Clears the soft keyboard so it does not cover the rows that expand or collapse
                // below.
                hideKeyboard();
                if (position == 0) {
                    Helper.expand(shareFriendsView);
                    Helper.collapse(checkBox);
                } else {
                    Helper.collapse(shareFriendsView);

                    Helper.expand(checkBox);
                }
                if (position == 1) {
                    // friendsSelectListener is read from the field when the toggle changes, after
                    // onCreate has assigned it further down, so the picker gets a non-null
                    // listener.
                    FriendsPickerPopupWindow popupWindow = new FriendsPickerPopupWindow(AddHabitActivity.this, friendsSelectListener, SelectFriendsFor.HABIT);
                    popupWindow.show(getWindow().getDecorView().getRootView());
                } else {
                    Helper.collapse(selectedFriendsTextView);
                }
            }
        });


        shareFriendsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Share With
                FriendsPickerPopupWindow popupWindow = new FriendsPickerPopupWindow(AddHabitActivity.this, friendsSelectListener, SelectFriendsFor.SHARE);
                popupWindow.show(getWindow().getDecorView().getRootView());

            }
        });


        // One listener serves both picker modes. The mode argument decides which id list gets
        // filled and which label gets updated.
        friendsSelectListener = new FriendsSelectListener() {
            @Override
            public void onDoneClicked(PopupWindow popupWindow, List<String> selectedFriendNames, List<String> selectedFriendIds, SelectFriendsFor selectFriendsFor) {
                popupWindow.dismiss();

                // Both lists are emptied whichever mode reported, so after any pick only the list
                // for that mode holds ids.
                AddHabitActivity.this.selectedFriendIds.clear();
                AddHabitActivity.this.sharedFriendIds.clear();


                // Inside this method the unqualified name is the parameter. That is why the
                // activity's own list is reached through AddHabitActivity.this.
                Log.d("Select Friends", "" + selectedFriendIds.size());
                Log.d("Select Friends", "" + selectedFriendIds.size());

                if (selectFriendsFor == SelectFriendsFor.HABIT) {
                    // Builds an HTML list of names, for example "Launch for:" in bold followed by
                    // one name per line. With no names it shows "None" and raises an error alert,
                    // though the empty list is still stored.
                    String data = "<b>Launch for:</b><br/>";
                    for (String name : selectedFriendNames) {
                        data = data + name + "<br/>";
                    }
                    if (selectedFriendNames.size() == 0) {
                        data = data + "None<br/>";
                        Helper.showErrorAlertWithMessage("Please select atleast 1 Friend", AddHabitActivity.this);
                    }

                    selectedFriendsTextView.setText(Html.fromHtml(data));
                    Helper.expand(selectedFriendsTextView);


                    AddHabitActivity.this.selectedFriendIds.addAll(selectedFriendIds);

                } else {

                    AddHabitActivity.this.sharedFriendIds.addAll(selectedFriendIds);

                    // The count comes from the picker's id list, so choosing nobody shows "0
                    // Friends".
                    sharedWithCount.setText(selectedFriendIds.size() + " Friends");

                }

            }
        };

        categorySpinner = (MaterialSpinner) this.findViewById(R.id.spinner);
        categorySpinner.setItems("Choose Later", "Financial", "Physical", "Mental", "Social", "Spiritual");
        categorySpinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {

            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
                // Keeps the item text itself, which is sent as habit_category.
                category = item;
            }
        });


        frequencyMainView = this.findViewById(R.id.frequency_layout);
        frequecyOptionsView = this.findViewById(R.id.frequency_options);
        frequencyMainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the frequency header only shows or hides the options. The chosen mode
                // stays unchanged.
                Helper.toogleVisibility(frequecyOptionsView);
            }
        });

        frequencyDetailsTextView = (TextView) this.findViewById(R.id.frequency_details_text_view);
        frequencyDailyImageView = (AppCompatImageView) this.findViewById(R.id.frequency_daily_image_view);
        frequencySpecificDaysImageView = (AppCompatImageView) this.findViewById(R.id.frequency_specific_days_image_view);
        frequencyPerWeekImageView = (AppCompatImageView) this.findViewById(R.id.frequency_per_week_image_view);

        frequencyDailyView = this.findViewById(R.id.frequency_daily_view);
        frequencySpecificDaysView = this.findViewById(R.id.frequency_specific_days_view);
        frequencyPerWeekView = this.findViewById(R.id.frequency_per_week_view);


        reminderOptionsView = this.findViewById(R.id.reminder_options);
        reminderSwitch = (Switch) this.findViewById(R.id.reminder_switch);
        // Turning the switch on rebuilds reminderDays from the current button states. Turning it
        // off leaves the list as is, but sendHabit then sends a reminder state of 0 and schedules
        // no alarms.
        reminderSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Helper.expand(reminderOptionsView);
                    getReminderDaysOptions();
                } else {
                    Helper.collapse(reminderOptionsView);
                }
            }
        });


        // These must run before any day button can be tapped, since the frequency and reminder
        // listeners call methods that read every one of the fourteen buttons.
        initialiseFrequencyDaysToogleButtons();
        initialiseReminderDaysToogleButtons();


        // The three row listeners below refer to the option panels assigned further down. This is
        // fine because clicks only arrive after onCreate has finished.
        frequencyDailyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                frequencyType = "0";// Every Day

                // Daily mode sends an empty freq_specific_days list, "[]".
                frequencyDays.clear();

                frequencyDailyImageView.setImageResource(R.drawable.ic_check);
                frequencySpecificDaysImageView.setImageResource(android.R.color.transparent);
                frequencyPerWeekImageView.setImageResource(android.R.color.transparent);

                frequencyDetailsTextView.setText("Daily");

                Helper.collapse(frequencySpecificDaysOptionsView);
                Helper.collapse(frequencyPerWeekOptionsView);
            }
        });

        frequencySpecificDaysView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                frequencyType = "1";// Custom Days


                // The list is cleared and then refilled at once by getDaysOptions from the buttons
                // still checked, so switching back to this mode restores earlier picks.
                frequencyDays.clear();


                frequencySpecificDaysImageView.setImageResource(R.drawable.ic_check);
                frequencyDailyImageView.setImageResource(android.R.color.transparent);
                frequencyPerWeekImageView.setImageResource(android.R.color.transparent);

                frequencyDetailsTextView.setText(getDaysOptions());


                Helper.expand(frequencySpecificDaysOptionsView);
                Helper.collapse(frequencyPerWeekOptionsView);


            }
        });

        frequencyPerWeekView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the count matters in this mode. frequencyDays is left as it was.
                frequencyType = "2";// Days per Week

                frequencyPerWeekImageView.setImageResource(R.drawable.ic_check);
                frequencyDailyImageView.setImageResource(android.R.color.transparent);
                frequencySpecificDaysImageView.setImageResource(android.R.color.transparent);

                frequencyDetailsTextView.setText(frequencyPerWeekCount + "/Week");


                Helper.collapse(frequencySpecificDaysOptionsView);
                Helper.expand(frequencyPerWeekOptionsView);
            }
        });


        frequencySpecificDaysOptionsView = this.findViewById(R.id.frequency_specific_days_options);
        frequencyPerWeekOptionsView = this.findViewById(R.id.frequency_per_week_options);
        frequencyPerWeekOptionsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(AddHabitActivity.this);
                builder.setTitle("Select No. of Days per Week");

                final CharSequence[] dialogList = {"1", "2", "3", "4", "5", "6"};

                // Preselects the current count: a count of 1 selects index 0 ("1"). Choosing item
                // 2 stores a count of 3 and shows "3/Week".
                int index = frequencyPerWeekCount - 1;

                builder.setSingleChoiceItems(dialogList, index, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {

                        frequencyPerWeekCount = (item + 1);
                        perWeekCountTextView.setText("" + frequencyPerWeekCount);
                        frequencyDetailsTextView.setText("" + frequencyPerWeekCount + "/Week");
                        dialog.dismiss();
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();


            }
        });

    }

    private void initialiseFrequencyDaysToogleButtons() {

        frequencySUButton = (ToggleRatioButton) this.findViewById(R.id.frequency_option_button_sunday);
        frequencyMOButton = (ToggleRatioButton) this.findViewById(R.id.frequency_option_button_monday);
        frequencyTUButton = (ToggleRatioButton) this.findViewById(R.id.frequency_option_button_tuesday);
        frequencyWEButton = (ToggleRatioButton) this.findViewById(R.id.frequency_option_button_wednesday);
        frequencyTHButton = (ToggleRatioButton) this.findViewById(R.id.frequency_option_button_thursday);
        frequencyFRButton = (ToggleRatioButton) this.findViewById(R.id.frequency_option_button_friday);
        frequencySAButton = (ToggleRatioButton) this.findViewById(R.id.frequency_option_button_saturday);


        // Each frequency day toggle refreshes the summary text. getDaysOptions also rebuilds
        // frequencyDays as a side effect, so the list is kept current through this call.
        frequencySUButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                frequencyDetailsTextView.setText(getDaysOptions());
            }
        });

        frequencyMOButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                frequencyDetailsTextView.setText(getDaysOptions());
            }
        });

        frequencyTUButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                frequencyDetailsTextView.setText(getDaysOptions());
            }
        });
        frequencyWEButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                frequencyDetailsTextView.setText(getDaysOptions());
            }
        });

        frequencyTHButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                frequencyDetailsTextView.setText(getDaysOptions());
            }
        });

        frequencyFRButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                frequencyDetailsTextView.setText(getDaysOptions());
            }
        });

        frequencySAButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                frequencyDetailsTextView.setText(getDaysOptions());
            }
        });
    }


    private void initialiseReminderDaysToogleButtons() {

        reminderSUButton = (ToggleRatioButton) this.findViewById(R.id.reminder_button_sunday);
        reminderMOButton = (ToggleRatioButton) this.findViewById(R.id.reminder_button_monday);
        reminderTUButton = (ToggleRatioButton) this.findViewById(R.id.reminder_button_tuesday);
        reminderWEButton = (ToggleRatioButton) this.findViewById(R.id.reminder_button_wednesday);
        reminderTHButton = (ToggleRatioButton) this.findViewById(R.id.reminder_button_thursday);
        reminderFRButton = (ToggleRatioButton) this.findViewById(R.id.reminder_button_friday);
        reminderSAButton = (ToggleRatioButton) this.findViewById(R.id.reminder_button_saturday);


        // Each reminder day toggle rebuilds reminderDays. These listeners fire even while the
        // reminder switch is off.
        reminderSUButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                getReminderDaysOptions();
            }
        });

        reminderMOButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                getReminderDaysOptions();
            }
        });

        reminderTUButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                getReminderDaysOptions();
            }
        });
        reminderWEButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                getReminderDaysOptions();
            }
        });

        reminderTHButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                getReminderDaysOptions();
            }
        });

        reminderFRButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                getReminderDaysOptions();
            }
        });

        reminderSAButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                getReminderDaysOptions();
            }
        });
    }


    /**
     * Checks the buttons in Sunday-to-Saturday order, so the list is always ascending. For
     * example, Monday and Wednesday give ["1","3"], which sendHabit sends as "[1, 3]" via
     * Arrays.toString. With nothing checked it sends "[]".
     */
    private void getReminderDaysOptions() {

        reminderDays.clear();
        if (reminderSUButton.isChecked()) {
            reminderDays.add("0");
        }
        if (reminderMOButton.isChecked()) {
            reminderDays.add("1");
        }
        if (reminderTUButton.isChecked()) {
            reminderDays.add("2");
        }
        if (reminderWEButton.isChecked()) {
            reminderDays.add("3");
        }
        if (reminderTHButton.isChecked()) {
            reminderDays.add("4");
        }
        if (reminderFRButton.isChecked()) {
            reminderDays.add("5");
        }
        if (reminderSAButton.isChecked()) {
            reminderDays.add("6");
        }
    }

    /**
     * Returns the summary label and refills frequencyDays in the same pass. For example, Mo and We
     * checked return "Mo,We" with codes ["1","3"]. With none checked it returns an empty string
     * and an empty list.
     */
    private String getDaysOptions() {
        String days = "";
        frequencyDays.clear();
        if (frequencySUButton.isChecked()) {
            days = days + "Su,";
            frequencyDays.add("0");
        }
        if (frequencyMOButton.isChecked()) {
            days = days + "Mo,";
            frequencyDays.add("1");
        }
        if (frequencyTUButton.isChecked()) {
            days = days + "Tu,";
            frequencyDays.add("2");
        }
        if (frequencyWEButton.isChecked()) {
            days = days + "We,";
            frequencyDays.add("3");
        }
        if (frequencyTHButton.isChecked()) {
            days = days + "Th,";
            frequencyDays.add("4");
        }
        if (frequencyFRButton.isChecked()) {
            days = days + "Fr,";
            frequencyDays.add("5");
        }
        if (frequencySAButton.isChecked()) {
            days = days + "Sa";
            frequencyDays.add("6");
        }
        // Without Saturday the last day leaves a trailing comma, which is dropped.
        return days.endsWith(",") ? days.substring(0, days.length() - 1) : days;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_add_habit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar action shares addHabit with the button. Any other item goes to the default
        // handling.
        int id = item.getItemId();
        if (id == R.id.action_add_habit) {
            addHabit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    private void hideKeyboard() {
        // getCurrentFocus is null when no view has focus, and then there is no window token to
        // hide the keyboard from.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void addHabit() {

        // Position 0 needs no confirmation. Any other position sends only once the checkbox is
        // ticked, and otherwise puts an error on the checkbox and sends nothing.
        if (habitForToggleButton.getValue() == 0) {
            sendHabit();
        } else {
            if (checkBox.isChecked()) {
                sendHabit();
            } else {
                checkBox.setError("Please check this field");
            }
        }
    }

    private void sendHabit() {


        // Without a connection nothing is posted and only the internet error is shown. The
        // progress dialog is shown only on the posting path and hidden in both callbacks.
        if (Helper.isConnected(AddHabitActivity.this)) {
            Helper.showProgressDialog(AddHabitActivity.this);
            int remState = 0;
            if (reminderSwitch.isChecked()) {
                remState = 1;
            }

            // The callback below needs an effectively final copy, because remState is reassigned
            // just above.
            final int finalRemState = remState;
            // Every list field is sent as text in Arrays.toString form, such as "[0, 6]", and
            // every number as a string. getResponseOnlyFromNetwork skips any cached reply, so each
            // submit reaches the server.
            AndroidNetworking.post(Params.BASE_URL + "/app/index.php/andapp/add_habit")
                    .addBodyParameter("user_type", "1")
                    .addBodyParameter("habit_priority", "" + priority)
                    .addBodyParameter("habit_name", habitNameEditText.getText().toString())
                    .addBodyParameter("habit_desc", habitDespEditText.getText().toString())
                    .addBodyParameter("user_id", "" + Helper.getUserId(AddHabitActivity.this))
                    .addBodyParameter("habit_category", category)
                    .addBodyParameter("freq_type", frequencyType)
                    .addBodyParameter("freq_specific_days", Arrays.toString(frequencyDays.toArray()))
                    .addBodyParameter("freq_per_week", "" + frequencyPerWeekCount)
                    .addBodyParameter("shared_with", Arrays.toString(sharedFriendIds.toArray()))
                    .addBodyParameter("habit_rem_state", "" + remState)
                    .addBodyParameter("habit_rem_time", reminderTime)
                    .addBodyParameter("habit_rem_days", Arrays.toString(reminderDays.toArray()))
                    .addBodyParameter("habit_type", "" + habitForToggleButton.getValue())
                    .addBodyParameter("habit_select_friends", Arrays.toString(selectedFriendIds.toArray()))
                    .setTag("AddHabit")
                    .setPriority(Priority.MEDIUM)
                    .getResponseOnlyFromNetwork()
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d("ADDHABIT_RESP", response.toString());
                            Helper.hideProgressDialog();
                            try {
                                // Only success equal to 1 closes the screen. Any other value
                                // leaves the form open with no message. A reply missing a key
                                // lands in the JSONException catch.
                                if (response.getInt("success") == 1) {
                                    Toast.makeText(AddHabitActivity.this, "Habit Added", Toast.LENGTH_SHORT).show();
                                    // Alarms and the ME_HABIT_ADDED flag apply only to habit-for
                                    // position 0. For other positions the activity just closes.
                                    if (habitForToggleButton.getValue() == 0) {
                                        if (finalRemState == 1) {

                                            // One alarm per reminder day, keyed by the server's
                                            // insertid. For example, days ["1","3"] with 7:30
                                            // schedule two alarms at hour 7, minute 30.
                                            for (String day : reminderDays) {
                                                int dayOfWeek = Integer.parseInt(day);
                                                Helper.scheduleAlarmForDay_Habit(response.getInt("insertid"), habitNameEditText.getText().toString(),
                                                        getApplicationContext(), dayOfWeek, reminderHour, reminderMin);

                                            }

                                        }

                                        Helper.ME_HABIT_ADDED = true;
                                    }
                                    finish();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            Helper.hideProgressDialog();
                            // A nonzero code shows the error detail from the reply to the user. A
                            // zero code gets a generic message and only the detail is logged.
                            if (anError.getErrorCode() != 0) {
                                // received error from server

                                Log.d("ADD Habit", "onError errorCode : " + anError.getErrorCode());
                                Log.d("ADD Habit", "onError errorBody : " + anError.getErrorBody());
                                Log.d("ADD Habit", "onError errorDetail : " + anError.getErrorDetail());

                                Helper.showErrorAlertWithMessage(anError.getErrorDetail(), AddHabitActivity.this);

                            } else {
                                Log.d("ADD Habit", "onError errorDetail : " + anError.getErrorDetail());
                                Helper.showErrorAlertWithMessage("Unknown Error Occurred", AddHabitActivity.this);
                            }
                        }
                    });
        } else {
            Helper.showInternetError(AddHabitActivity.this);
        }

    }


    /**
     * Tells the shared friends listener which picker reported: HABIT fills selectedFriendIds and
     * the launch-for label, and SHARE fills sharedFriendIds and the shared count.
     */
    public enum SelectFriendsFor {
        HABIT, SHARE
    }

}
