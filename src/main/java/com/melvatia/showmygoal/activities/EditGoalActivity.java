/*
 * Edits an existing goal that arrives as a parcelable extra, fills the form from it, and posts the
 * changes to the server when the save button is tapped. The pickers, spinner, switch and toggles
 * each write into activity fields (startDate, endDate, category, reminderDays, reminderTime,
 * reminderHour/reminderMin, sharedFriendIds), and edit() reads those fields to build the request.
 * On a successful reply the stored reminder alarms are cancelled through Helper, new ones are
 * scheduled if the reminder is on, and the screen finishes. Start over and delete each ask for
 * confirmation and then post only the goal id; delete also cancels the stored alarms. onCreate
 * applies the stored reminder state before it attaches the switch and day-toggle listeners, and
 * that order matters.
 */
package com.melvatia.showmygoal.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.android.material.textfield.TextInputEditText;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.melvatia.showmygoal.DecimalDigitsInputFilter;
import com.melvatia.showmygoal.Helper;
import com.melvatia.showmygoal.Params;
import com.melvatia.showmygoal.R;
import com.melvatia.showmygoal.custom.views.FriendsPickerPopupWindow;
import com.melvatia.showmygoal.custom.views.ToggleRatioButton;
import com.melvatia.showmygoal.datastructures.Goal;
import com.melvatia.showmygoal.interfaces.FriendsSelectListener;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONException;
import org.json.JSONObject;

public class EditGoalActivity extends AppCompatActivity {

    TextInputEditText goalNameEditText, goalDespEditText, goalTargetEditText;
    TextView startDateTextView, endDateTextView, sharedWithCount;
    MaterialSpinner categorySpinner;
    View startDateView, endDateView, shareFriendsView;

    /**
     * Selected category sent as goal_category; onCreate replaces this default with the goal's
     * category, and only a spinner pick changes it after that.
     */
    String category = "Choose Later";
    /**
     * Friend ids sent as shared_with; the friends picker callback replaces its contents.
     */
    List<String> sharedFriendIds;
    Goal goal;

    /**
     * Weekday keys "0" (Sunday) to "6" (Saturday), sent as goal_rem_days and used to schedule
     * alarms after a save; getReminderDaysOptions rebuilds it from the toggles.
     */
    List<String> reminderDays = new ArrayList<>();
    /**
     * Sent as goal_rem_time; the time picker sets it as hour:minute:second without zero padding.
     */
    String reminderTime = "00:00:00";
    /**
     * Dates sent to the server as yyyy-MM-dd; both start as the goal's stored strings, so saving
     * without picking resends them.
     */
    String startDate = "", endDate = "";
    ToggleRatioButton reminderMOButton, reminderTUButton, reminderWEButton, reminderTHButton,
            reminderFRButton, reminderSAButton, reminderSUButton;
    Switch reminderSwitch;
    View reminderOptionsView;
    TimePickerDialog timePicker;
    TextView reminderTimeTextView;
    View reminderTimeView;
    TimePickerDialog.OnTimeSetListener onTimeSetListener;
    FriendsSelectListener friendsSelectListener;

    FancyButton addGoalButton;
    Toolbar mToolbar;

    /**
     * Hour and minute used only to schedule alarms after a save; they hold the stored time only
     * when the reminder was on at load, otherwise zero until a time is picked.
     */
    int reminderHour = 0, reminderMin = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_goal);

        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle("Edit Goal");
        setSupportActionBar(mToolbar);

        // The launching intent must carry the Goal under "GOAL"; every line after this reads from
        // it.
        goal = getIntent().getParcelableExtra("GOAL");
        category = goal.getCategory();
        reminderTime = goal.getReminderTime();
        reminderDays = goal.getReminderDays();
        sharedFriendIds = new ArrayList<>();
        // The list now in use is the one the goal returns; the friends callback clears and refills
        // this list, and edit() serialises it.
        sharedFriendIds = goal.getSharedWith();

        goalNameEditText = findViewById(R.id.goal_name_edit_text);
        goalDespEditText = findViewById(R.id.goal_desp_edit_text);
        goalTargetEditText = findViewById(R.id.goal_target_edit_text);
        goalTargetEditText.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(1)});

        goalNameEditText.setText(goal.getName());
        goalDespEditText.setText(goal.getDescription());
        Log.d("TARGET", "t"+goal.getTarget());
        // Concatenating with an empty string passes text to setText, so a numeric target is not
        // read as a resource id by setText(int).
        goalTargetEditText.setText(""+goal.getTarget());

        startDateView = findViewById(R.id.start_date_layout);
        endDateView = findViewById(R.id.end_date_layout);
        startDateTextView = findViewById(R.id.start_date_text_view);
        endDateTextView = findViewById(R.id.end_date_text_view);
        // The labels use the same day-month-year order that the pickers write.
        startDateTextView.setText(goal.getsDate().format("DD-MM-YYYY"));
        endDateTextView.setText(goal.geteDate().format("DD-MM-YYYY"));
        startDate = goal.getStartDate();
        endDate = goal.getEndDate();

        startDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // monthOfYear is zero-based; dates are sent as yyyy-MM-dd and shown as dd-MM-yyyy
                DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                        // Months 1 to 9 (monthOfYear below 9) and days below 10 get a leading
                        // zero, so four branches cover the combinations; monthOfYear 10 and day 7
                        // give "Y-11-07" for year Y and the label "07-11-Y".
                        if (monthOfYear < 9) {
                            if (dayOfMonth < 10) {
                                startDate = year + "-0" + (monthOfYear + 1) + "-0" + dayOfMonth;
                                startDateTextView.setText("0" + dayOfMonth + "-0" + (monthOfYear + 1) + "-" + year);
                            } else {
                                startDate = year + "-0" + (monthOfYear + 1) + "-" + dayOfMonth;
                                startDateTextView.setText(dayOfMonth + "-0" + (monthOfYear + 1) + "-" + year);
                            }
                        } else {
                            if (dayOfMonth < 10) {
                                startDate = year + "-" + (monthOfYear + 1) + "-0" + dayOfMonth;
                                startDateTextView.setText("0" + dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);
                            } else {
                                startDate = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                                startDateTextView.setText(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);
                            }
                        }
                    }
                },goal.getsDate().getYear(),goal.getsDate().getMonth()-1,goal.getsDate().getDay());
                // The picker always opens at the goal's saved start date, not at a date picked
                // earlier on this screen; getMonth is taken as 1-based, since 1 is subtracted for
                // the zero-based picker.
                datePickerDialog.show(getFragmentManager(), "START_DATE_DIALOG");
            }
        });

        endDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                        // Same padding rules as the start date, but the result goes to endDate and
                        // its label.
                        if (monthOfYear < 9) {
                            if (dayOfMonth < 10) {
                                endDate = year + "-0" + (monthOfYear + 1) + "-0" + dayOfMonth;
                                endDateTextView.setText("0" + dayOfMonth + "-0" + (monthOfYear + 1) + "-" + year);
                            } else {
                                endDate = year + "-0" + (monthOfYear + 1) + "-" + dayOfMonth;
                                endDateTextView.setText(dayOfMonth + "-0" + (monthOfYear + 1) + "-" + year);
                            }
                        } else {
                            if (dayOfMonth < 10) {
                                endDate = year + "-" + (monthOfYear + 1) + "-0" + dayOfMonth;
                                endDateTextView.setText("0" + dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);
                            } else {
                                endDate = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                                endDateTextView.setText(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);
                            }
                        }
                    }
                },goal.geteDate().getYear(),goal.geteDate().getMonth()-1,goal.geteDate().getDay());
                // Like the start picker, this opens at the goal's saved end date each time.
                datePickerDialog.show(getFragmentManager(), "END_DATE_DIALOG");
            }
        });

        sharedWithCount = findViewById(R.id.shared_with_count);
        shareFriendsView = findViewById(R.id.share_with_friends_layout);

        // The initial count comes from the goal; the friends callback rewrites it after each pick.
        sharedWithCount.setText(goal.getSharedWith().size() + " Friends");

        reminderTimeView = findViewById(R.id.reminder_time_view);
        reminderTimeTextView = findViewById(R.id.reminder_time_text_view);
        reminderOptionsView = findViewById(R.id.reminder_options);

        reminderSwitch = findViewById(R.id.reminder_switch);

        // The toggle fields must be looked up here, before the stored days are applied to them
        // below.
        initialiseReminderDaysToogleButtons();

        // Time, days, switch and expanded options are restored only when the stored state is 1;
        // otherwise the switch keeps its layout state, the options stay collapsed and
        // reminderHour/reminderMin stay 0.
        if (goal.getReminderState() == 1) {
            String time = goal.getReminderTime();
            String[] timeArray = time.split(":");
            // The stored time needs at least two colon-separated parts; "9:5:0" parses to hour 9
            // and minute 5, matching the unpadded form that the time picker writes.
            int h = Integer.parseInt(timeArray[0]);
            int m = Integer.parseInt(timeArray[1]);
            // keep the stored time so saving without re-picking reschedules at the same time
            reminderHour = h;
            reminderMin = m;
            // 24-hour to 12-hour label: hour 0 shows as 12 AM, hours 1..11 as AM, 12 as 12 PM and
            // higher hours have 12 taken off with PM. Minutes below 10 get a leading zero, so 13 and
            // 5 show "1:05 PM".
            if (h == 0) {
                if (m > 9) {
                    reminderTimeTextView.setText("12:" + m + " AM");
                } else {
                    reminderTimeTextView.setText("12:0" + m + " AM");
                }
            } else if (h > 0 && h <= 11) {
                if (m > 9) {
                    reminderTimeTextView.setText(h + ":" + m + " AM");
                } else {
                    reminderTimeTextView.setText(h + ":0" + m + " AM");
                }
            } else {
                if (m > 9) {
                    reminderTimeTextView.setText((h == 12 ? 12 : h - 12) + ":" + m + " PM");
                } else {
                    reminderTimeTextView.setText((h == 12 ? 12 : h - 12) + ":0" + m + " PM");
                }
            }

            // day keys: "0" = Sunday ... "6" = Saturday
            if (reminderDays.contains("0"))
                reminderSUButton.setChecked(true);
            else reminderSUButton.setChecked(false);
            if (reminderDays.contains("1"))
                reminderMOButton.setChecked(true);
            else reminderMOButton.setChecked(false);
            if (reminderDays.contains("2"))
                reminderTUButton.setChecked(true);
            else reminderTUButton.setChecked(false);
            if (reminderDays.contains("3"))
                reminderWEButton.setChecked(true);
            else reminderWEButton.setChecked(false);
            if (reminderDays.contains("4"))
                reminderTHButton.setChecked(true);
            else reminderTHButton.setChecked(false);
            if (reminderDays.contains("5"))
                reminderFRButton.setChecked(true);
            else reminderFRButton.setChecked(false);
            if (reminderDays.contains("6"))
                reminderSAButton.setChecked(true);
            else reminderSAButton.setChecked(false);

            reminderSwitch.setChecked(true);
            // Expanded directly, because the switch listener is attached later and does not run
            // for this setChecked.
            Helper.expand(reminderOptionsView);
        }

        addGoalButton = findViewById(R.id.add_goal_button);

        addGoalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Everything is read from the fields when the button is tapped, so the last value
                // from each picker is what gets sent.
                edit();
            }
        });

        onTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second) {
                // No zero padding: 9:05 with 0 seconds stores "9:5:0", while the label reads "9:05
                // AM".
                reminderTime = hourOfDay + ":" + minute + ":" + second;
                reminderHour = hourOfDay;
                reminderMin = minute;
                // The label rules match the ones used at load, so a picked time and a restored
                // time look the same.
                if (hourOfDay == 0) {
                    if (minute > 9) {
                        reminderTimeTextView.setText("12:" + minute + " AM");
                    } else {
                        reminderTimeTextView.setText("12:0" + minute + " AM");
                    }
                } else if (hourOfDay > 0 && hourOfDay <= 11) {
                    if (minute > 9) {
                        reminderTimeTextView.setText(hourOfDay + ":" + minute + " AM");
                    } else {
                        reminderTimeTextView.setText(hourOfDay + ":0" + minute + " AM");
                    }
                } else {
                    if (minute > 9) {
                        reminderTimeTextView.setText((hourOfDay == 12 ? 12 : hourOfDay - 12) + ":" + minute + " PM");
                    } else {
                        reminderTimeTextView.setText((hourOfDay == 12 ? 12 : hourOfDay - 12) + ":0" + minute + " PM");
                    }
                }
            }
        };

        reminderTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The zeros are the starting hour and minute, so the picker opens at midnight each
                // time rather than at the current reminder; false selects 12-hour mode.
                timePicker = TimePickerDialog.newInstance(onTimeSetListener, 00, 00, false);
                timePicker.show(getFragmentManager(), "TimePickerDialog");
            }
        });

        shareFriendsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup gets the friendsSelectListener field when tapped, after onCreate has
                // assigned it below, and the goal's shared list.
                new FriendsPickerPopupWindow(EditGoalActivity.this, friendsSelectListener,
                        AddHabitActivity.SelectFriendsFor.SHARE, goal.getSharedWith()).show(getWindow().getDecorView().getRootView());
            }
        });

        // Assigning this after the click listener above works because that listener reads the
        // field only when tapped.
        friendsSelectListener = new FriendsSelectListener() {
            @Override
            public void onDoneClicked(PopupWindow popupWindow, List<String> friendNames, List<String> friendIds, AddHabitActivity.SelectFriendsFor selectFriendsFor) {
                popupWindow.dismiss();
                // The list is cleared before the mode check, so a HABIT result would leave it
                // empty; this screen opens the picker with SHARE, so the chosen ids are copied in.
                sharedFriendIds.clear();
                if (selectFriendsFor != AddHabitActivity.SelectFriendsFor.HABIT) {
                    sharedFriendIds.addAll(friendIds);
                    sharedWithCount.setText(friendIds.size() + " Friends");
                }
            }
        };

        categorySpinner = findViewById(R.id.spinner);
        // "Choose Later" is index 0, the same value as the field default and the fallback below.
        categorySpinner.setItems("Choose Later", "Physical", "Social", "Spiritual", "Mental", "General");
        categorySpinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {

            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
                category = item;
            }
        });

        // indexOf returns -1 when the goal's category is not among the items; if setSelectedIndex
        // throws for that, index 0 is shown, while the category field still holds the goal's
        // value.
        int spinnerIndex = categorySpinner.getItems().indexOf(goal.getCategory());
        try {
            categorySpinner.setSelectedIndex(spinnerIndex);
        } catch (Exception e) {
            categorySpinner.setSelectedIndex(0);
        }

        // Turning the switch on rebuilds reminderDays from the toggles so it matches what is
        // shown; turning it off only collapses the options, and edit() then sends state 0 and
        // schedules nothing.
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

        View startOverGoal = findViewById(R.id.start_over_goal);
        View deleteGoal = findViewById(R.id.delete_goal);

        startOverGoal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(EditGoalActivity.this);
                // Start over runs only on "Yes"; the null listener on "No" just dismisses the
                // dialog.
                dialogBuilder.setTitle("Alert").setMessage("Do you want to start over this goal ?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startOverGoal();
                            }
                        }).setNegativeButton("No", null);
                dialogBuilder.create().show();
            }
        });

        deleteGoal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(EditGoalActivity.this);
                // Delete likewise runs only after "Yes".
                dialogBuilder.setTitle("Alert").setMessage("Do you want to delete this goal ?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteGoal();
                            }
                        }).setNegativeButton("No", null);
                dialogBuilder.create().show();
            }
        });

        // Attached last, after the stored days were set with setChecked, so loading does not call
        // getReminderDaysOptions and clear reminderDays while the checks above are still reading
        // it.
        setReminderButtonsListeners();
    }

    /**
     * Must run before the load block and before setReminderButtonsListeners, since both use these
     * seven fields.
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
     * Every toggle triggers a full rebuild rather than adding or removing its own day, so
     * reminderDays always mirrors whichever buttons are checked.
     */
    private void setReminderButtonsListeners() {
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
     * Rebuilds from scratch in Sunday-to-Saturday order; with Monday and Wednesday checked the
     * list becomes ["1", "3"], and with none checked it is empty.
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
     * Only the target is checked for emptiness, then connectivity; either failure shows a message
     * and sends nothing. The progress dialog shown before sending is hidden first in both
     * callbacks.
     */
    private void edit() {
        if (goalTargetEditText.getText().toString().length() > 0) {
            if (Helper.isConnected(this)) {
                Helper.showProgressDialog(EditGoalActivity.this);
                // Captured once at send time and final so the callback can read it; toggling the
                // switch while the request is in flight does not change what is scheduled.
                final int remState = reminderSwitch.isChecked() ? 1 : 0;
                // user_type is fixed at "1". The lists go through Arrays.toString, so ids ["4",
                // "9"] are sent as "[4, 9]" and an empty list as "[]"; getResponseOnlyFromNetwork
                // skips any cached reply.
                AndroidNetworking.post(Params.BASE_URL + "/app/index.php/andapp/edit_goal")
                        .addBodyParameter("user_type", "1")
                        .addBodyParameter("goal_name", goalNameEditText.getText().toString())
                        .addBodyParameter("goal_desc", goalDespEditText.getText().toString())
                        .addBodyParameter("goal_id", goal.getId() + "")
                        .addBodyParameter("goal_category", category)
                        .addBodyParameter("goal_startdate", startDate)
                        .addBodyParameter("goal_enddate", endDate)
                        .addBodyParameter("goal_target", goalTargetEditText.getText().toString())
                        .addBodyParameter("shared_with", Arrays.toString(sharedFriendIds.toArray()))
                        .addBodyParameter("goal_rem_state", remState + "")
                        .addBodyParameter("goal_rem_time", reminderTime)
                        .addBodyParameter("goal_rem_days", Arrays.toString(reminderDays.toArray()))
                        .setTag("EditGoal")
                        .setPriority(Priority.MEDIUM)
                        .getResponseOnlyFromNetwork()
                        .build().getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("ADDHABIT_RESP", response.toString());
                        Helper.hideProgressDialog();
                        try {
                            // Only success == 1 shows the toast, changes alarms, sets the flags
                            // and closes the screen; another value shows an error and leaves the
                            // form open. A reply without "success" leaves the screen open with the
                            // progress dialog already hidden.
                            if (response.getInt("success") == 1) {
                                Toast.makeText(EditGoalActivity.this, "Goal Updated", Toast.LENGTH_SHORT).show();
                                // drop the old alarms, then schedule the edited ones
                                if (goal.getReminderState() == 1) {
                                    // Old alarms are cancelled by the goal's saved id, name and
                                    // stored days, while the new ones below use the edited name
                                    // from the text field and the reminderHour/reminderMin fields.
                                    for(String s : goal.getReminderDays()){
                                        int day = Integer.parseInt(s);
                                        Helper.cancelAlarm_Goal(goal.getId(),goal.getName(),getApplicationContext(),day);
                                    }
                                }
                                if (remState == 1) {
                                    for (String s : reminderDays) {
                                        int day = Integer.parseInt(s);
                                        Helper.scheduleAlarmForDay_Goal(goal.getId(), goalNameEditText.getText().toString(),
                                                getApplicationContext(), day, reminderHour, reminderMin);
                                    }
                                }
                                // Both static Helper flags are raised before the screen closes.
                                Helper.ME_HABIT_ADDED = true;
                                Helper.HABIT_EDITED = true;
                                finish();
                            } else {
                                Helper.showErrorAlertWithMessage("Unknown Error Occurred", EditGoalActivity.this);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        Helper.hideProgressDialog();
                        // A non-zero code comes from an HTTP error reply and its detail is shown;
                        // zero means no usable reply, so a generic message is shown instead.
                        if (anError.getErrorCode() != 0) {
                            Log.d("ADD Goal", "onError errorCode : " + anError.getErrorCode());
                            Log.d("ADD Goal", "onError errorBody : " + anError.getErrorBody());
                            Log.d("ADD Goal", "onError errorDetail : " + anError.getErrorDetail());
                            Helper.showErrorAlertWithMessage(anError.getErrorDetail(), EditGoalActivity.this);
                        } else {
                            Log.d("ADD Goal", "onError errorDetail : " + anError.getErrorDetail());
                            Helper.showErrorAlertWithMessage("Unknown Error Occurred", EditGoalActivity.this);
                        }
                    }
                });


            } else {
                Helper.showInternetError(this);
            }
        } else {
            Helper.showErrorAlertWithMessage("Goal Target cannot be empty", EditGoalActivity.this);
        }
    }

    /**
     * Posts only the goal id; on success it raises the same two Helper flags and finishes, and it
     * leaves reminder alarms untouched.
     */
    private void startOverGoal() {
        if (Helper.isConnected(this)) {
            Helper.showProgressDialog(EditGoalActivity.this);
            AndroidNetworking.post(Params.BASE_URL + "/app/index.php/andapp/startover_goal")
                    .addBodyParameter("goal_id", goal.getId() + "")
                    .setPriority(Priority.MEDIUM)
                    .getResponseOnlyFromNetwork()
                    .build().getAsJSONObject(new JSONObjectRequestListener() {
                @Override
                public void onResponse(JSONObject response) {
                    Helper.hideProgressDialog();
                    try {
                        if (response.getInt("success") == 1) {
                            Helper.HABIT_EDITED = true;
                            Helper.ME_HABIT_ADDED = true;
                            finish();
                        } else {
                            Helper.showErrorAlertWithMessage("Unkown Error Occuered", EditGoalActivity.this);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(ANError anError) {
                    Helper.hideProgressDialog();
                    // Any request failure shows the library's error detail.
                    Helper.showErrorAlertWithMessage(anError.getErrorDetail(), EditGoalActivity.this);
                }
            });
        } else {
            Helper.showInternetError(this);
        }
    }

    /**
     * Posts only the goal id; alarms are cancelled only after the server reports success, so a
     * failed delete keeps the reminders.
     */
    private void deleteGoal() {
        if (Helper.isConnected(this)) {
            Helper.showProgressDialog(this);
            AndroidNetworking.post(Params.BASE_URL + "/app/index.php/andapp/delete_goal")
                    .addBodyParameter("goal_id", goal.getId() + "")
                    .setPriority(Priority.MEDIUM)
                    .getResponseOnlyFromNetwork()
                    .build().getAsJSONObject(new JSONObjectRequestListener() {
                @Override
                public void onResponse(JSONObject response) {
                    Helper.hideProgressDialog();
                    try {
                        if (response.getInt("success") == 1) {
                            Helper.HABIT_EDITED = true;
                            Helper.ME_HABIT_ADDED = true;
                            // Uses the goal's stored reminder state and days, the same inputs
                            // edit() cancels with.
                            if (goal.getReminderState() == 1) {
                                for(String s : goal.getReminderDays()){
                                    int day = Integer.parseInt(s);
                                    Helper.cancelAlarm_Goal(goal.getId(),goal.getName(),getApplicationContext(),day);
                                }
                            }
                            finish();
                        } else {
                            Helper.showErrorAlertWithMessage("Unkown Error Occuered", EditGoalActivity.this);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(ANError anError) {
                    Helper.hideProgressDialog();
                    // Every failure, whatever its code, shows the same fixed message.
                    Helper.showErrorAlertWithMessage("Network Error", EditGoalActivity.this);
                }
            });
        } else {
            // Without a connection nothing is posted and the goal stays as it was.
            Helper.showInternetError(this);
        }
    }

    public enum SelectFriendsFor {
        HABIT,
        SHARE
    }
}
