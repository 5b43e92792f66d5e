/*
 * Lets the user edit an existing habit that arrives in the launching Intent under "HABIT", and
 * also start it over, archive or delete it on the server. onCreate binds the views and listeners,
 * then setupFromHabit copies the habit into the form and the shared fields (frequency type, day
 * lists, per-week count, reminder time). It uses performClick and setChecked, so the handlers that
 * react to taps also draw the first screen. getDaysOptions and getReminderDaysOptions rebuild the
 * day lists as strings "0" (Sunday) to "6" (Saturday) from the toggle buttons each time they run.
 * saveHabit posts that shared state and, on success, swaps the habit's alarms; the other three
 * actions post only the habit id, and every request finishes the activity only when the JSON
 * "success" field is 1.
 */
package com.melvatia.showmygoal.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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
import com.melvatia.showmygoal.datastructures.Habit;
import com.melvatia.showmygoal.interfaces.FriendsSelectListener;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONException;
import org.json.JSONObject;

public class EditHabitActivity extends AppCompatActivity {

    Toolbar mToolbar;
    /**
     * The habit being edited, read once from the Intent. Its stored id, name, reminder state and
     * reminder days are used again after a successful request to cancel the alarms it already had.
     */
    Habit habit;

    TextInputEditText habitNameEditText, habitDespEditText;
    TextView sharedWithCount, perWeekCountTextView, reminderTimeTextView;
    FancyButton editHabitButton;
    View startOverView, archiveView, deleteView;
    View shareFriendsView, reminderTimeView;
    /**
     * Both are sent on save as they stand. The click handlers set frequencyType to "0" for daily,
     * "1" for specific days and "2" for a count per week.
     */
    String category = "Choose Later", frequencyType = "0";
    /**
     * Day numbers kept as strings, "0" for Sunday through "6" for Saturday, in the order the
     * toggle buttons are checked. setupFromHabit replaces both lists with the habit's own lists,
     * and the rebuild methods then clear and refill them.
     */
    List<String> frequencyDays = new ArrayList<>(), reminderDays = new ArrayList<>();
    /**
     * Times per week, kept between 1 and 6 by the picker dialog; it is sent on save whatever the
     * frequency type is.
     */
    int frequencyPerWeekCount = 1;

    MaterialSpinner categorySpinner;

    FriendsSelectListener friendsSelectListener;
    List<String> selectedFriendIds;
    /**
     * Sent on save as "shared_with". It starts as the habit's list and is replaced whenever the
     * friends picker reports non-HABIT selections.
     */
    List<String> sharedFriendIds;

    TimePickerDialog.OnTimeSetListener onTimeSetListener;
    /**
     * reminderTime is the string sent to the server, while reminderHour and reminderMin seed the
     * time picker and the alarms scheduled after a save. Both are set together, in onTimeSet and
     * in setupFromHabit.
     */
    String reminderTime = "00:00:00";
    int reminderHour = 0, reminderMin = 0;
    TimePickerDialog timePicker;


    /**
     * frequencyMainView toggles frequecyOptionsView. The two options views below it are expanded
     * or collapsed by the three frequency choices.
     */
    View frequencyMainView, frequecyOptionsView;
    View frequencyDailyView, frequencySpecificDaysView, frequencyPerWeekView, frequencySpecificDaysOptionsView, frequencyPerWeekOptionsView;
    AppCompatImageView frequencyDailyImageView, frequencySpecificDaysImageView, frequencyPerWeekImageView;
    TextView frequencyDetailsTextView;


    /**
     * One toggle per weekday, Sunday first; the position of each button fixes the day number it
     * stands for in the lists.
     */
    ToggleRatioButton frequencySUButton, frequencyMOButton, frequencyTUButton, frequencyWEButton, frequencyTHButton, frequencyFRButton, frequencySAButton;
    ToggleRatioButton reminderSUButton, reminderMOButton, reminderTUButton, reminderWEButton, reminderTHButton, reminderFRButton, reminderSAButton;


    View reminderOptionsView;
    Switch reminderSwitch;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_habit);

        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle("Edit Habit");
        setSupportActionBar(mToolbar);

        // getParcelableExtra returns null when the extra is missing, and setupFromHabit and
        // several listeners dereference habit without a check, so the launching Intent must carry
        // it.
        habit = this.getIntent().getParcelableExtra("HABIT");

        // Created before any listener that clears or fills them can run.
        selectedFriendIds = new ArrayList<>();
        sharedFriendIds = new ArrayList<>();

        habitNameEditText = findViewById(R.id.habit_name_edit_text);
        habitDespEditText = findViewById(R.id.habit_desp_edit_text);
        sharedWithCount = findViewById(R.id.shared_with_count);
        shareFriendsView = findViewById(R.id.share_with_friends_layout);
        perWeekCountTextView = findViewById(R.id.frequency_per_week_count_text_view);
        reminderTimeView = findViewById(R.id.reminder_time_view);
        reminderTimeTextView = findViewById(R.id.reminder_time_text_view);
        editHabitButton = findViewById(R.id.save_habit_button);
        editHabitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveHabit();
            }
        });


        startOverView = findViewById(R.id.start_over_habit);
        archiveView = findViewById(R.id.archive_habit);
        deleteView = findViewById(R.id.delete_habit);

        // The three destructive actions each ask for confirmation first. The null "No" listener
        // only closes the dialog, and nothing is sent until "Yes" is chosen.
        startOverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(EditHabitActivity.this);
                builder.setTitle("Alert")
                        .setMessage("Do you want to start over this habit ?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startOverHabit();
                            }
                        }).setNegativeButton("No", null);

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });

        archiveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(EditHabitActivity.this);
                builder.setTitle("Alert")
                        .setMessage("Do you want to archive this habit ?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                archiveHabit();
                            }
                        }).setNegativeButton("No", null);

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });

        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(EditHabitActivity.this);
                builder.setTitle("Alert")
                        .setMessage("Do you want to delete this habit ?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteHabit();
                            }
                        }).setNegativeButton("No", null);

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });
        // Stores the picked time and shows it on a 12-hour clock with the minute padded to two
        // digits.
        onTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second) {
                // Not zero-padded: 7:05 gives "7:5:0". setupFromHabit reads this format back by
                // splitting on ":".
                reminderTime = hourOfDay + ":" + minute + ":" + second;

                reminderHour = hourOfDay;
                reminderMin = minute;

                // Midnight shows as 12 AM: hour 0, minute 5 gives "12:05 AM".
                if (hourOfDay == 0) {
                    // Minutes below 10 get a leading zero: minute 9 gives ":09", minute 10 gives
                    // ":10".
                    if (minute > 9)
                        reminderTimeTextView.setText("12" + ":" + minute + " AM");
                    else
                        reminderTimeTextView.setText("12" + ":" + "0" + minute + " AM");
                } else if (hourOfDay > 0 && hourOfDay <= 11) {
                    // Hours 1 to 11 are shown unchanged, for example 9:30 gives "9:30 AM".
                    if (minute > 9)
                        reminderTimeTextView.setText(hourOfDay + ":" + minute + " AM");
                    else
                        reminderTimeTextView.setText(hourOfDay + ":" + "0" + minute + " AM");
                } else {
                    // noon stays 12 on a 12-hour clock
                    int displayHour = hourOfDay == 12 ? 12 : hourOfDay - 12;
                    // Hours above noon lose 12: 13:07 gives displayHour 1 and "1:07 PM", and 23:45
                    // gives "11:45 PM".
                    if (minute > 9)
                        reminderTimeTextView.setText(displayHour + ":" + minute + " PM");
                    else
                        reminderTimeTextView.setText(displayHour + ":" + "0" + minute + " PM");
                }

            }
        };

        reminderTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens at the last chosen or loaded time, 0:00 if none. The false
                // argument asks for the 12-hour layout, which matches the AM/PM text shown.
                timePicker = TimePickerDialog.newInstance(onTimeSetListener, reminderHour, reminderMin, false);
                timePicker.show(getFragmentManager(), "TimePickerDialog");
            }
        });

        shareFriendsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // friendsSelectListener is read when the view is clicked, not here, so the
                // assignment below is already in place. The picker is preselected with the habit's
                // stored shared list.
                FriendsPickerPopupWindow friendsPickerPopupWindow = new FriendsPickerPopupWindow(EditHabitActivity.this, friendsSelectListener, AddHabitActivity.SelectFriendsFor.SHARE, habit.getSharedWith());
                friendsPickerPopupWindow.show(getWindow().getDecorView().getRootView());
            }
        });

        // Receives the picker's result, closes the popup and resets both id lists before taking
        // the new selection.
        friendsSelectListener = new FriendsSelectListener() {
            @Override
            public void onDoneClicked(PopupWindow popupWindow, List<String> selectedFriends, List<String> sharedFriends, AddHabitActivity.SelectFriendsFor _for) {
                popupWindow.dismiss();
                selectedFriendIds.clear();
                sharedFriendIds.clear();

                Log.d("Select Friends", "" + sharedFriends.size());
                Log.d("Select Friends", "" + sharedFriends.size());


                // The shared list and its count are updated only when the request was not for
                // HABIT. Both lists have already been cleared above in either case.
                if (_for != AddHabitActivity.SelectFriendsFor.HABIT) {
                    sharedFriendIds.addAll(sharedFriends);
                    sharedWithCount.setText(sharedFriends.size() + " Friends");
                }

            }
        };


        categorySpinner = (MaterialSpinner) findViewById(R.id.spinner);
        // setupFromHabit finds the habit's category in this list by its text, so these strings
        // must match the stored category names exactly.
        categorySpinner.setItems("Choose Later", "Physical", "Social", "Spiritual", "Mental", "General");
        categorySpinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
                // Changes only when the user picks an item; otherwise the category copied from the
                // habit in setupFromHabit is sent back unchanged.
                category = item;

            }
        });


        frequencyMainView = findViewById(R.id.frequency_layout);
        frequecyOptionsView = findViewById(R.id.frequency_options);

        frequencyMainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Helper.toogleVisibility(frequecyOptionsView);
            }
        });

        frequencyDetailsTextView = findViewById(R.id.frequency_details_text_view);

        frequencyDailyImageView = findViewById(R.id.frequency_daily_image_view);
        frequencySpecificDaysImageView = findViewById(R.id.frequency_specific_days_image_view);
        frequencyPerWeekImageView = findViewById(R.id.frequency_per_week_image_view);

        frequencyDailyView = findViewById(R.id.frequency_daily_view);
        frequencySpecificDaysView = findViewById(R.id.frequency_specific_days_view);
        frequencyPerWeekView = findViewById(R.id.frequency_per_week_view);


        reminderOptionsView = findViewById(R.id.reminder_options);
        reminderSwitch = findViewById(R.id.reminder_switch);

        // Registered before setupFromHabit runs, so its setChecked(true) there also expands the
        // options and rebuilds reminderDays.
        reminderSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Helper.expand(reminderOptionsView);
                    // Turning the switch on rebuilds reminderDays from the seven reminder toggles.
                    // Turning it off only collapses the panel, and saveHabit then sends reminder
                    // state 0 and schedules nothing.
                    getReminderDaysOptions();
                }
                else
                    Helper.collapse(reminderOptionsView);
            }
        });


        // The toggle buttons must be bound before setupFromHabit sets them and before their
        // listeners are attached.
        initialiseFrequencyDaysToogleButtons();
        initialiseReminderDaysToogleButtons();


        // Daily empties frequencyDays, so an empty list is sent as the specific days.
        frequencyDailyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                frequencyType = "0";
                frequencyDays.clear();

                frequencyDailyImageView.setImageResource(R.drawable.ic_check);
                frequencySpecificDaysImageView.setImageResource(android.R.color.transparent);
                frequencyPerWeekImageView.setImageResource(android.R.color.transparent);

                frequencyDetailsTextView.setText("Daily");

                // frequencySpecificDaysOptionsView and frequencyPerWeekOptionsView are looked up
                // further down. These handlers only run after that, because the first performClick
                // happens in setupFromHabit.
                Helper.collapse(frequencySpecificDaysOptionsView);
                Helper.collapse(frequencyPerWeekOptionsView);
            }
        });

        frequencySpecificDaysView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is cleared and then refilled by getDaysOptions from whichever day
                // toggles are checked right now.
                frequencyType = "1";
                frequencyDays.clear();

                frequencySpecificDaysImageView.setImageResource(R.drawable.ic_check);
                frequencyDailyImageView.setImageResource(android.R.color.transparent);
                frequencyPerWeekImageView.setImageResource(android.R.color.transparent);

                frequencyDetailsTextView.setText(getDaysOptions());

                Helper.expand(frequencySpecificDaysOptionsView);
                Helper.collapse(frequencyPerWeekOptionsView);


            }
        });

        // Unlike the other two choices, this one leaves frequencyDays as it is, and the summary
        // shows the current count, for example "3/Week".
        frequencyPerWeekView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                frequencyType = "2";

                frequencyPerWeekImageView.setImageResource(R.drawable.ic_check);
                frequencyDailyImageView.setImageResource(android.R.color.transparent);
                frequencySpecificDaysImageView.setImageResource(android.R.color.transparent);


                frequencyDetailsTextView.setText(frequencyPerWeekCount + "/Week");

                Helper.collapse(frequencySpecificDaysOptionsView);
                Helper.expand(frequencyPerWeekOptionsView);

            }
        });

        // Looked up after the click handlers above are attached, which is safe because those
        // handlers first run from setupFromHabit at the end of onCreate.
        frequencySpecificDaysOptionsView = findViewById(R.id.frequency_specific_days_options);
        frequencyPerWeekOptionsView = findViewById(R.id.frequency_per_week_options);


        frequencyPerWeekOptionsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(EditHabitActivity.this);
                builder.setTitle("Select No. of Days per Week");
                // The checked item is the current count minus one, so a count of 3 opens with "3"
                // selected. A count outside 1 to 6 points past the six items.
                builder.setSingleChoiceItems(new CharSequence[]{"1", "2", "3", "4", "5", "6"}, frequencyPerWeekCount - 1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is 0-based: tapping "4" gives which 3 and a count of 4, shown as
                        // "4" and "4/Week".
                        frequencyPerWeekCount = which + 1;
                        perWeekCountTextView.setText("" + frequencyPerWeekCount);
                        frequencyDetailsTextView.setText(frequencyPerWeekCount + "/Week");

                        dialog.dismiss();
                    }
                });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();

            }
        });

        // setupFromHabit runs before the toggle listeners are attached. Its setChecked calls
        // therefore do not each rebuild the day lists, and the state is recomputed once through
        // performClick and the reminder switch.
        setupFromHabit();
        setFreqToggleButtonListener();
        setReminderToggleButtonListener();

    }

    /**
     * Binds the seven frequency toggles, Sunday first, matching the day numbers used in
     * getDaysOptions.
     */
    private void initialiseFrequencyDaysToogleButtons() {
        frequencySUButton = findViewById(R.id.frequency_option_button_sunday);
        frequencyMOButton = findViewById(R.id.frequency_option_button_monday);
        frequencyTUButton = findViewById(R.id.frequency_option_button_tuesday);
        frequencyWEButton = findViewById(R.id.frequency_option_button_wednesday);
        frequencyTHButton = findViewById(R.id.frequency_option_button_thursday);
        frequencyFRButton = findViewById(R.id.frequency_option_button_friday);
        frequencySAButton = findViewById(R.id.frequency_option_button_saturday);


    }

    /**
     * Any frequency toggle change recomputes the summary text and, through getDaysOptions,
     * rewrites frequencyDays, whatever the current frequency type.
     */
    private void setFreqToggleButtonListener() {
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

    /**
     * Binds the seven reminder toggles, Sunday first, matching the numbers used in
     * getReminderDaysOptions.
     */
    private void initialiseReminderDaysToogleButtons() {
        reminderSUButton = findViewById(R.id.reminder_button_sunday);
        reminderMOButton = findViewById(R.id.reminder_button_monday);
        reminderTUButton = findViewById(R.id.reminder_button_tuesday);
        reminderWEButton = findViewById(R.id.reminder_button_wednesday);
        reminderTHButton = findViewById(R.id.reminder_button_thursday);
        reminderFRButton = findViewById(R.id.reminder_button_friday);
        reminderSAButton = findViewById(R.id.reminder_button_saturday);


    }

    /**
     * Any reminder toggle change rebuilds reminderDays at once, so the list always reflects the
     * buttons after setup.
     */
    private void setReminderToggleButtonListener() {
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
     * Rewrites reminderDays from the reminder toggles in Sunday-first order. Sunday and Saturday
     * checked give ["0", "6"]; nothing checked gives an empty list, so no alarms are scheduled
     * after a save.
     */
    private void getReminderDaysOptions() {

        reminderDays.clear();
        if (reminderSUButton.isChecked())
            reminderDays.add("0");
        if (reminderMOButton.isChecked())
            reminderDays.add("1");
        if (reminderTUButton.isChecked())
            reminderDays.add("2");
        if (reminderWEButton.isChecked())
            reminderDays.add("3");
        if (reminderTHButton.isChecked())
            reminderDays.add("4");
        if (reminderFRButton.isChecked())
            reminderDays.add("5");
        if (reminderSAButton.isChecked())
            reminderDays.add("6");

    }


    /**
     * Returns the short day labels for the summary line and, as a side effect, rewrites
     * frequencyDays. Monday and Wednesday checked give "Mo,We" and ["1", "3"]; nothing checked
     * gives "" and an empty list.
     */
    private String getDaysOptions() {
        // Saturday is appended without a comma, so it needs no trimming.
        String days = "";
        frequencyDays.clear();

        if (frequencySUButton.isChecked()) {
            days += "Su,";
            frequencyDays.add("0");
        }
        if (frequencyMOButton.isChecked()) {
            days += "Mo,";
            frequencyDays.add("1");
        }
        if (frequencyTUButton.isChecked()) {
            days += "Tu,";
            frequencyDays.add("2");
        }
        if (frequencyWEButton.isChecked()) {
            days += "We,";
            frequencyDays.add("3");
        }
        if (frequencyTHButton.isChecked()) {
            days += "Th,";
            frequencyDays.add("4");
        }
        if (frequencyFRButton.isChecked()) {
            days += "Fr,";
            frequencyDays.add("5");
        }
        if (frequencySAButton.isChecked()) {
            days += "Sa";
            frequencyDays.add("6");
        }


        // Without Saturday the last day leaves a trailing comma, which is dropped.
        return days.endsWith(",") ? days.substring(0, days.length() - 1) : days;
    }

    /**
     * Hides the soft keyboard for whichever view has focus, and does nothing when no view has
     * focus.
     */
    private void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Fills the form from habit and copies its values into the shared fields. It must run after
     * every view is bound and before the toggle listeners exist, as ordered in onCreate.
     */
    private void setupFromHabit() {


        // indexOf gives -1 when the stored category text is not one of the spinner items.
        int cateIndex = categorySpinner.getItems().indexOf(habit.getCategory());

        // If selecting that index throws, the first item, "Choose Later", is selected instead.
        try {
            categorySpinner.setSelectedIndex(cateIndex);
        } catch (Exception e) {
            categorySpinner.setSelectedIndex(0);
        }

        habitNameEditText.setText(habit.getName());
        habitDespEditText.setText(habit.getDescription());
        // These copies are what saveHabit sends unless the user changes them. category keeps the
        // habit's text even when the spinner had to fall back to index 0.
        frequencyType = habit.getFrequencyType();
        frequencyDays = habit.getFreqDays();
        reminderDays = habit.getReminderDays();
        sharedFriendIds = habit.getSharedWith();
        category = habit.getCategory();

        // Each branch ends with performClick, which runs the same handler as a tap and so sets the
        // check icons, the summary text and the panels.
        if (habit.getFrequencyType().equalsIgnoreCase("0")) {
            frequencyDailyView.performClick();
        } else if (habit.getFrequencyType().equalsIgnoreCase("1")) {

            for (String s : habit.getFreqDays()) {
                Log.i("HABIST_DAYS", s +"length "+s.length());
            }

            // Each toggle is set from whether its day number is in the stored list. No listener is
            // attached yet, so these calls do not touch the summary.
            if (frequencyDays.contains("0")) {
                frequencySUButton.setChecked(true);
                Log.d("0", "HAS");
            } else {
                Log.d("0", "NOT");
                frequencySUButton.setChecked(false);
            }
            if (frequencyDays.contains("1")){
                frequencyMOButton.setChecked(true);
                Log.d("1", "HAS");
            } else{
                Log.d("1", "NOT");
                frequencyMOButton.setChecked(false);
            }
            if (frequencyDays.contains("2")){
                frequencyTUButton.setChecked(true);
                Log.d("2", "HAS");
            } else{
                Log.d("2", "NOT");
                frequencyTUButton.setChecked(false);
            }
            if (frequencyDays.contains("3")){
                frequencyWEButton.setChecked(true);
                Log.d("3", "HAS");
            } else{
                Log.d("3", "NOT");
                frequencyWEButton.setChecked(false);
            }
            if (frequencyDays.contains("4")){
                frequencyTHButton.setChecked(true);
                Log.d("4", "HAS");
            } else{
                Log.d("4", "NOT");
                frequencyTHButton.setChecked(false);
            }
            if (frequencyDays.contains("5")){
                frequencyFRButton.setChecked(true);
                Log.d("5", "HAS");
            } else{
                Log.d("5", "NOT");
                frequencyFRButton.setChecked(false);
            }
            if (frequencyDays.contains("6")){
                frequencySAButton.setChecked(true);
                Log.d("6", "HAS");
            } else{
                Log.d("6", "NOT");
                frequencySAButton.setChecked(false);
            }


            // Clicking only after the toggles are set lets getDaysOptions rebuild frequencyDays
            // and the summary from them.
            frequencySpecificDaysView.performClick();
        } else {


            // Any type other than "0" or "1" is treated as per-week, and the stored count drives
            // both the count label and the summary.
            frequencyPerWeekCount = habit.getFreqDaysCount();

            perWeekCountTextView.setText("" + frequencyPerWeekCount);

            frequencyPerWeekView.performClick();
        }


        // Shows how many friends the habit is currently shared with.
        sharedWithCount.setText(habit.getSharedWith().size() + " Friends");

        // Only a reminder state of 1 restores the toggles, time and switch. Otherwise they keep
        // their layout defaults, and reminderTime stays "00:00:00".
        if (habit.getReminderState() == 1) {

            if (reminderDays.contains("0")) {
                reminderSUButton.setChecked(true);
            } else {
                reminderSUButton.setChecked(false);
            }
            if (reminderDays.contains("1")){
                reminderMOButton.setChecked(true);
            } else{
                reminderMOButton.setChecked(false);
            }
            if (reminderDays.contains("2")){
                reminderTUButton.setChecked(true);
            } else{
                reminderTUButton.setChecked(false);
            }
            if (reminderDays.contains("3")){
                reminderWEButton.setChecked(true);
            } else{
                reminderWEButton.setChecked(false);
            }
            if (reminderDays.contains("4")){
                reminderTHButton.setChecked(true);
            } else{
                reminderTHButton.setChecked(false);
            }
            if (reminderDays.contains("5")){
                reminderFRButton.setChecked(true);
            } else{
                reminderFRButton.setChecked(false);
            }
            if (reminderDays.contains("6")){
                reminderSAButton.setChecked(true);
            } else{
                reminderSAButton.setChecked(false);
            }

            reminderTime = habit.getReminderTime();


            // Expects at least "hour:minute". For example, "18:45:00" gives hour 18 and minute 45,
            // shown as "6:45 PM". A time with no ":" or with non-numeric parts makes the lines
            // below throw, and nothing here catches it.
            String[] time = habit.getReminderTime().split(":");

            reminderHour = Integer.parseInt(time[0]);
            reminderMin = Integer.parseInt(time[1]);

            if (reminderHour == 0) {
                if (reminderMin > 9)
                    reminderTimeTextView.setText("12" + ":" + reminderMin + " AM");
                else
                    reminderTimeTextView.setText("12" + ":" + "0" + reminderMin + " AM");
            } else if (reminderHour > 0 && reminderHour <= 11) {
                if (reminderMin > 9)
                    reminderTimeTextView.setText(reminderHour + ":" + reminderMin + " AM");
                else
                    reminderTimeTextView.setText(reminderHour + ":" + "0" + reminderMin + " AM");
            } else {
                // noon stays 12 on a 12-hour clock
                int displayHour = reminderHour == 12 ? 12 : reminderHour - 12;
                if (reminderMin > 9)
                    reminderTimeTextView.setText(displayHour + ":" + reminderMin + " PM");
                else
                    reminderTimeTextView.setText(displayHour + ":" + "0" + reminderMin + " PM");
            }

            // If the switch was off, switching it on fires its listener: the options expand and
            // reminderDays is rebuilt from the toggles just set.
            reminderSwitch.setChecked(true);

        }


    }

    /**
     * Posts only the habit id. Unlike archive and delete, a success here leaves existing alarms
     * alone.
     */
    private void startOverHabit() {
        if (Helper.isConnected(EditHabitActivity.this)) {

            Helper.showProgressDialog(EditHabitActivity.this);

            // getResponseOnlyFromNetwork skips any cached response, so each confirmation reaches
            // the server.
            AndroidNetworking.post (Params.BASE_URL + "/app/index.php/andapp/startover_habit"
            )
                    .addBodyParameter("habit_id", "" + habit.getId())
                    .setPriority (Priority.MEDIUM)
                    .getResponseOnlyFromNetwork ()
                    .build ()
                    .getAsJSONObject (new JSONObjectRequestListener () {
                        @Override
                        public void onResponse(JSONObject response ) {
                            Helper.hideProgressDialog();

                            try {
                                // A response without an integer "success" throws JSONException.
                                // That is only printed, so the activity stays open with the
                                // progress dialog already hidden.
                                int success = response.getInt("success");

                                if (success == 1) {

                                    // Raises the two static Helper flags before closing the
                                    // screen.
                                    Helper.HABIT_EDITED = true;
                                    Helper.ME_HABIT_ADDED = true;


                                    finish();
                                } else {
                                    Helper.showErrorAlertWithMessage("Unkown Error Occuered", EditHabitActivity.this);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                        }
                        @Override
                        public void onError(ANError anError ) {
                            Helper.hideProgressDialog();
                            // Network and HTTP failures show the library's error detail, and the
                            // activity stays open.
                            Helper.showErrorAlertWithMessage(anError.getErrorDetail(), EditHabitActivity.this);
                        }
                    } );

        } else {
            // With no connection, no request is sent.
            Helper.showInternetError(EditHabitActivity.this);
        }
    }

    /**
     * Archives the habit on the server and, on success, cancels its reminder alarms.
     */
    private void archiveHabit() {
        if (Helper.isConnected(EditHabitActivity.this)) {

            Helper.showProgressDialog(EditHabitActivity.this);

            AndroidNetworking.post (Params.BASE_URL + "/app/index.php/andapp/archive_habit"
            )
                    .addBodyParameter("habit_id", "" + habit.getId())
                    .setPriority (Priority.MEDIUM)
                    .getResponseOnlyFromNetwork ()
                    .build ()
                    .getAsJSONObject (new JSONObjectRequestListener () {
                        @Override
                        public void onResponse(JSONObject response ) {
                            Helper.hideProgressDialog();

                            try {
                                int success = response.getInt("success");

                                if (success == 1) {

                                    Helper.HABIT_EDITED = true;
                                    Helper.ME_HABIT_ADDED = true;

                                    if (habit.getReminderState() == 1) {
                                        // Cancels one alarm per stored reminder day, using the
                                        // habit's id, stored name and day number, the same
                                        // arguments saveHabit passes when it schedules.
                                        for (String dayId: habit.getReminderDays()) {
                                            // Day strings are "0" to "6", so parseInt yields the
                                            // day number directly.
                                            int id = Integer.parseInt(dayId);
                                            Helper.cancelAlarm_Habit(habit.getId(), habit.getName(), getApplicationContext(), id);
                                        }
                                    }

                                    finish();
                                } else {
                                    Helper.showErrorAlertWithMessage("Unkown Error Occuered", EditHabitActivity.this);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                        }
                        @Override
                        public void onError(ANError anError ) {
                            Helper.hideProgressDialog();
                            Helper.showErrorAlertWithMessage(anError.getErrorDetail(), EditHabitActivity.this);
                        }
                    } );
        } else {
            Helper.showInternetError(EditHabitActivity.this);
        }
    }


    /**
     * Deletes the habit on the server and, on success, cancels its alarms just as archiveHabit
     * does.
     */
    private void deleteHabit() {
        if (Helper.isConnected(EditHabitActivity.this)) {

            Helper.showProgressDialog(EditHabitActivity.this);

            AndroidNetworking.post (Params.BASE_URL + "/app/index.php/andapp/delete_habit"
            )
                    .addBodyParameter("habit_id", "" + habit.getId())
                    .setPriority (Priority.MEDIUM)
                    .getResponseOnlyFromNetwork ()
                    .build ()
                    .getAsJSONObject (new JSONObjectRequestListener () {
                        @Override
                        public void onResponse(JSONObject response ) {
                            Helper.hideProgressDialog();

                            try {
                                int success = response.getInt("success");

                                if (success == 1) {

                                    Helper.HABIT_EDITED = true;
                                    Helper.ME_HABIT_ADDED = true;

                                    // Only a habit saved with reminders on has alarms to cancel,
                                    // one per stored reminder day.
                                    if (habit.getReminderState() == 1) {
                                        for (String dayId: habit.getReminderDays()) {
                                            int id = Integer.parseInt(dayId);
                                            Helper.cancelAlarm_Habit(habit.getId(), habit.getName(), getApplicationContext(), id);
                                        }
                                    }

                                    finish();
                                } else {
                                    Helper.showErrorAlertWithMessage("Unkown Error Occuered", EditHabitActivity.this);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                        }
                        @Override
                        public void onError(ANError anError ) {
                            Helper.hideProgressDialog();
                            Helper.showErrorAlertWithMessage(anError.getErrorDetail(), EditHabitActivity.this);
                        }
                    } );
        } else {
            Helper.showInternetError(EditHabitActivity.this);
        }
    }
    /**
     * Sends the whole form and, on success, replaces the habit's alarms with ones built from the
     * form.
     */
    private void saveHabit() {

        if (Helper.isConnected(EditHabitActivity.this)) {

            Helper.showProgressDialog(EditHabitActivity.this);

            // Read when Save is pressed, so toggling the switch while the request is in flight
            // does not change what gets scheduled.
            int remState = reminderSwitch.isChecked() ? 1:0;

            // The lists go out as Arrays.toString text, for example ["1", "3"] becomes "[1, 3]".
            // reminderTime is sent even when reminders are off.
            AndroidNetworking.post (Params.BASE_URL + "/app/index.php/andapp/edit_habit"
            )
                    .addBodyParameter("user_type", "1")
                    .addBodyParameter("habit_id", "" + habit.getId())
                    .addBodyParameter("habit_name", habitNameEditText.getText().toString())
                    .addBodyParameter("habit_desc", habitDespEditText.getText().toString())
                    .addBodyParameter("habit_category", category)
                    .addBodyParameter("freq_type", frequencyType)
                    .addBodyParameter("freq_specific_days", Arrays.toString(frequencyDays.toArray()))
                    .addBodyParameter("freq_per_week", "" + frequencyPerWeekCount)
                    .addBodyParameter("shared_with", Arrays.toString(sharedFriendIds.toArray()))
                    .addBodyParameter("habit_rem_state", "" + remState)
                    .addBodyParameter("habit_rem_time", reminderTime)
                    .addBodyParameter("habit_rem_days", Arrays.toString(reminderDays.toArray()))
                    .setPriority (Priority.HIGH)
                    .getResponseOnlyFromNetwork ()
                    .build ()
                    .getAsJSONObject (new JSONObjectRequestListener () {
                        @Override
                        public void onResponse(JSONObject response ) {
                            Helper.hideProgressDialog();

                            try {
                                int success = response.getInt("success");

                                if (success == 1) {

                                    Helper.HABIT_EDITED = true;
                                    Helper.ME_HABIT_ADDED = true;

                                    // The habit's stored alarms are cancelled first and the new
                                    // ones scheduled after. Days kept in both sets are therefore
                                    // not cancelled right after being scheduled.
                                    if (habit.getReminderState() == 1) {
                                        for (String dayId: habit.getReminderDays()) {
                                            int id = Integer.parseInt(dayId);
                                            Helper.cancelAlarm_Habit(habit.getId(), habit.getName(), getApplicationContext(), id);
                                        }
                                    }

                                    // Schedules one alarm per day now in reminderDays, using the
                                    // name in the form and the picked hour and minute. For
                                    // example, days ["1", "3"] at 7:30 give two alarms.
                                    if (remState == 1) {
                                        for (String dayId: reminderDays) {
                                            int id = Integer.parseInt(dayId);
                                            Helper.scheduleAlarmForDay_Habit(habit.getId(), habitNameEditText.getText().toString(), getApplicationContext(), id, reminderHour, reminderMin);
                                        }
                                    }

                                    // Confirms the update to the user before closing the screen.
                                    Toast.makeText(EditHabitActivity.this, "Habit Updated", Toast.LENGTH_SHORT).show();
                                    finish();

                                } else {
                                    // Any "success" value other than 1 keeps the user on this
                                    // screen with an error alert.
                                    Helper.showErrorAlertWithMessage("Unkown Error Occured", EditHabitActivity.this);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                        }
                        @Override
                        public void onError(ANError anError ) {
                            Helper.hideProgressDialog();
                            Helper.showErrorAlertWithMessage(anError.getErrorDetail(), EditHabitActivity.this);
                        }
                    } );

        } else {
            Helper.showInternetError(EditHabitActivity.this);
        }
    }

}
