/*
 * Collects a new goal from a form and posts it to the server's add_goal endpoint. onCreate wires
 * every widget and keeps form state in fields: dates, category, priority, reminder time and days,
 * and two friend-id lists. Pickers and popups write those fields as the user edits. addGoal,
 * reached from the button or the menu item, checks the target field and the confirm checkbox, then
 * calls sendGoal. sendGoal posts every field and, on success, may schedule one local alarm per
 * reminder day before closing the screen.
 */
package com.melvatia.showmygoal.activities;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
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
import com.melvatia.showmygoal.interfaces.FriendsSelectListener;
import com.singhdd.multitogglebutton.MultiStateToggleButton;
import com.singhdd.multitogglebutton.ToggleButton;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONException;
import org.json.JSONObject;

public class AddGoalActivity extends AppCompatActivity {

    Toolbar mToolbar;

    DateTime today;
    MultiStateToggleButton goalForToggleButton;

    CheckBox checkBox;

    public enum SelectFriendsFor{
        HABIT,SHARE
    }

    FriendsSelectListener friendsSelectListener;
    View startDateView;
    View endDateView;
    TextView startDateTextView;
    TextView endDateTextView;

    TextView perWeekCountTextView;

    View reminderOptionsView;
    ToggleRatioButton reminderSUButton;
    ToggleRatioButton reminderMOButton;
    ToggleRatioButton reminderTUButton;
    ToggleRatioButton reminderWEButton;
    ToggleRatioButton reminderTHButton;
    ToggleRatioButton reminderFRButton;
    ToggleRatioButton reminderSAButton;

    Switch reminderSwitch;
    View reminderTimeView;
    TextView reminderTimeTextView;


    MaterialSpinner categorySpinner;
    MaterialSpinner prioritySpinner;

    FancyButton addGoalButton;
    TextInputEditText goalTargetEditText;

    /**
     * Starts as the first spinner item, so a goal saved without touching the category spinner is
     * sent as "Choose Later".
     */
    String category = "Choose Later";
    /**
     * Holds day numbers as strings, "0" for Sunday through "6" for Saturday.
     * getReminderDaysOptions rebuilds it from the seven toggle buttons.
     */
    ArrayList<String> reminderDays =new ArrayList<String>();
    /**
     * Sent as goal_rem_time. It keeps "00:00:00" unless the time picker is used, and the picker
     * writes it without zero padding.
     */
    String reminderTime = "00:00:00";
    TimePickerDialog.OnTimeSetListener onTimeSetListener;
    TimePickerDialog timePicker;
    /**
     * Server-format dates (YYYY-MM-DD). onCreate replaces both with today and the end of this
     * month.
     */
    String startDate = "";
    String endDate = "";
    View shareFriendsView;
    TextView selectedFriendsTextView;
    TextView sharedWithCount;
    /**
     * Hour and minute kept as ints so the success callback can schedule alarms without parsing
     * reminderTime.
     */
    int reminderHour = 0;
    int reminderMin = 0;
    /**
     * Spinner position sent as goal_priority: 0 = High, 1 = Moderate, 2 = Normal. The default 0
     * matches the first item.
     */
    int priority = 0;

    TextInputEditText goalNameEditText;
    TextInputEditText goalDespEditText;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_goal);
        mToolbar = (Toolbar)findViewById(R.id.toolbar);
        mToolbar.setTitle("Add Goal");
        setSupportActionBar(mToolbar);

        // Today in the device's default time zone. It sets the default dates and the first date
        // each date picker shows.
        today =DateTime.today(TimeZone.getDefault());

        // Both id lists must exist before friendsSelectListener can clear and fill them, and
        // before sendGoal serialises them.
        selectedFriendIds = new ArrayList<>();
        sharedFriendIds = new ArrayList<>();

        //setting up the goal name edit text

        goalNameEditText = (TextInputEditText)findViewById(R.id.goal_name_edit_text);
        goalDespEditText = (TextInputEditText)findViewById(R.id.goal_desp_edit_text);
        goalTargetEditText = (TextInputEditText) findViewById(R.id.goal_target_edit_text);
        goalTargetEditText.setFilters(new InputFilter[] {new DecimalDigitsInputFilter(1)});
        checkBox = (CheckBox) findViewById(R.id.check);

        //setting up date views
        startDateView = findViewById(R.id.start_date_layout);
        endDateView = findViewById(R.id.end_date_layout);
        startDateTextView = (TextView)findViewById(R.id.start_date_text_view);
        endDateTextView = (TextView)findViewById(R.id.end_date_text_view);
        // Labels show day-month-year, but the fields sent to the server use year-month-day. The
        // default end date is the last day of the current month.
        startDateTextView.setText(today.format("DD-MM-YYYY"));
        endDateTextView.setText(today.getEndOfMonth().format("DD-MM-YYYY"));
        startDate = today.format("YYYY-MM-DD");
        endDate = today.getEndOfMonth().format("YYYY-MM-DD");
        startDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker's month is zero-based, which is why today.getMonth() is passed minus
                // one and the listener adds one back.
                DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                        // The four branches zero-pad month and day separately. For example,
                        // monthOfYear 2 and day 5 give "Y-03-05" and the label "05-03-Y", while
                        // monthOfYear 10 and day 21 give "Y-11-21".
                        if (monthOfYear < 9) {
                            if (dayOfMonth < 10) {
                                startDate  = year + "-0" + (monthOfYear + 1) + "-0" + dayOfMonth;
                                startDateTextView.setText("0" + dayOfMonth+ "-0" + (monthOfYear + 1)+ "-" + year);
                            } else {
                                startDate  = year + "-0" + (monthOfYear + 1) + "-" + dayOfMonth;
                                startDateTextView.setText( dayOfMonth + "-0" + (monthOfYear + 1)+ "-" + year);
                            }
                        } else {
                            if (dayOfMonth < 10) {
                                startDate  = year + "-" + (monthOfYear + 1) + "-0" + dayOfMonth;
                                startDateTextView.setText("0" + dayOfMonth + "-" + (monthOfYear + 1)+ "-" + year);
                            } else {
                                startDate  = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                                startDateTextView.setText( dayOfMonth + "-" + (monthOfYear + 1)+ "-" + year);
                            }
                        }
                    }
                }, today.getYear(), today.getMonth() - 1, today.getDay()).show(getFragmentManager(), "START_DATE_DIALOG");
            }
        });


        endDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same formatting as the start date, but writes endDate and endDateTextView. It
                // opens on the last day of today's month.
                DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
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
                }, today.getYear(), today.getMonth() - 1, today.getEndOfMonth().getDay()).show(getFragmentManager(), "END_DATE_DIALOG");
            }
        });


        sharedWithCount = (TextView)findViewById(R.id.shared_with_count);
        shareFriendsView = findViewById(R.id.share_with_friends_layout);
        selectedFriendsTextView = (TextView)findViewById(R.id.selected_friends_text_view);

        reminderTimeView = findViewById(R.id.reminder_time_view);
        reminderTimeTextView = (TextView)findViewById(R.id.reminder_time_text_view);

        addGoalButton = (FancyButton)findViewById(R.id.add_goal_button);
        // The button and the menu's add action both go through addGoal, so validation happens in
        // one place.
        addGoalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addGoal();
            }
        });

        // Stores the raw 24-hour time for the server and alarms, and shows a 12-hour label. For
        // example, 0:05 shows "12:05 AM", 9:30 shows "9:30 AM", 12:00 shows "12:00 PM" and 13:07
        // shows "1:07 PM". reminderTime for 13:07:00 becomes "13:7:0".
        this.onTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second) {
                reminderTime = hourOfDay+":"+minute+":"+second;
                reminderHour = hourOfDay;
                reminderMin = minute;
                // Midnight has no 12-hour zero, so hour 0 is shown as 12 AM.
                if (hourOfDay == 0) {
                    if(minute>9) {
                        reminderTimeTextView.setText("12:" + minute + " AM");
                    }else
                        reminderTimeTextView.setText("12:0" + minute + " AM");
                } else if (hourOfDay > 0 && hourOfDay <= 11) {
                    if(minute>9) {
                        reminderTimeTextView.setText("" + (hourOfDay) + ":" + minute + " AM");
                    }else
                        reminderTimeTextView.setText("" + (hourOfDay) + ":0" + minute + " AM");
                } else {
                    // noon is shown as 12, not 0
                    int displayHour = hourOfDay == 12 ? 12 : hourOfDay - 12;
                    if(minute>9) {
                        reminderTimeTextView.setText("" + displayHour + ":" + minute + " PM");
                    }else
                        reminderTimeTextView.setText("" + displayHour + ":0" + minute + " PM");
                }
            }
        };

        // The confirm checkbox starts hidden. Choosing a non-zero goal-for position expands it,
        // and addGoal requires it checked only for those positions.
        Helper.collapse(checkBox);


        reminderTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens at 00:00 in 12-hour mode each time, not at the last chosen time.
                timePicker = TimePickerDialog.newInstance(onTimeSetListener, 0, 0, false);
                timePicker.show(getFragmentManager(), "TimePickerDialog");
            }
        });

        goalForToggleButton = (MultiStateToggleButton)findViewById(R.id.goal_for_select);
        // Position 0 shows the share-with-friends row and hides the checkbox. Any other position
        // does the reverse. Position 1 also opens the friend picker in HABIT mode, and positions
        // other than 1 hide the launch-for list.
        goalForToggleButton.setOnValueChangedListener(new ToggleButton.OnValueChangedListener() {
            @Override
            public void onValueChanged(int position) {
                hideKeyboard();
                if (position==0){
                    Helper.expand(shareFriendsView);
                    Helper.collapse(checkBox);
                }else{
                    Helper.collapse(shareFriendsView);
                    Helper.expand(checkBox);
                }
                if (position==1){
                    // friendsSelectListener is read here when the toggle changes, not when this
                    // listener is made, so assigning it further down in onCreate still reaches the
                    // popup.
                    FriendsPickerPopupWindow friendsPickerPopupWindow = new FriendsPickerPopupWindow(AddGoalActivity.this,friendsSelectListener, AddHabitActivity.SelectFriendsFor.HABIT);
                    friendsPickerPopupWindow.show(getWindow().getDecorView().getRootView());
                }else{
                    Helper.collapse(selectedFriendsTextView);
                }
            }
        });


        shareFriendsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the same picker in SHARE mode. The results go to sharedFriendIds and the
                // shared-with count.
                FriendsPickerPopupWindow friendsPickerPopupWindow = new FriendsPickerPopupWindow(AddGoalActivity.this,friendsSelectListener, AddHabitActivity.SelectFriendsFor.SHARE);
                friendsPickerPopupWindow.show(getWindow().getDecorView().getRootView());
            }
        });

        // Called when the picker's Done is pressed. It clears both id lists whatever the mode, so
        // choosing share friends also empties an earlier launch-for list, and the reverse.
        friendsSelectListener = new FriendsSelectListener() {
            @Override
            public void onDoneClicked(PopupWindow pw, List<String> selectedFriends, List<String> selectedFriendIds, AddHabitActivity.SelectFriendsFor selectFriendsFor) {
                pw.dismiss();
                AddGoalActivity.this.selectedFriendIds.clear();
                AddGoalActivity.this.sharedFriendIds.clear();
                Log.d("Select Friends",""+selectedFriendIds.size());
                Log.d("Select Friends",""+selectedFriendIds.size());
                if (selectFriendsFor== AddHabitActivity.SelectFriendsFor.HABIT){
                    String text = "<b>" + "Launch for:" + "</b><br/>";
                    Iterator<String> selectedFriendsIterator = selectedFriends.iterator();
                    while (selectedFriendsIterator.hasNext()) {
                        text += selectedFriendsIterator.next() + "<br/>";
                    }

                    // With nothing selected, the label shows "None" and an alert is raised. The
                    // empty list is still stored and the label still expanded.
                    if (selectedFriends.size() == 0) {
                        text += "None" + "<br/>";
                        Helper.showErrorAlertWithMessage("Please select atleast 1 Friend", AddGoalActivity.this);
                    }
                    // Builds bold heading HTML with one line per chosen friend name. Html.fromHtml
                    // turns it into styled text for the label.
                    selectedFriendsTextView.setText(Html.fromHtml(text));
                    Helper.expand(selectedFriendsTextView);
                    AddGoalActivity.this.selectedFriendIds.addAll(selectedFriendIds);
                }else{
                    AddGoalActivity.this.sharedFriendIds.addAll(selectedFriendIds);
                    // Only the count is shown for shared friends, such as "3 Friends". Their names
                    // are not listed.
                    sharedWithCount.setText(selectedFriendIds.size()+" Friends");
                }
            }
        };

        categorySpinner = (MaterialSpinner)findViewById(R.id.spinner);
        categorySpinner.setItems("Choose Later","Financial","Physical","Mental","Social", "Spiritual");
        categorySpinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
                // Stores the item text, not its position, because the category is sent to the
                // server as a string.
                category = item;
            }
        });

        prioritySpinner = (MaterialSpinner)findViewById(R.id.spinner_priority);
        prioritySpinner.setItems("High","Moderate","Normal");
        prioritySpinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
                // Stores the position, not the text, because goal_priority is sent as a number.
                priority = position;
            }
        });


        reminderOptionsView = findViewById(R.id.reminder_options);
        reminderSwitch = (Switch)findViewById(R.id.reminder_switch);
        reminderSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning reminders on re-reads the day buttons so reminderDays matches what is
                // shown. Turning them off only hides the options: the days are kept, but sendGoal
                // sends goal_rem_state 0 and schedules no alarms.
                if (isChecked){
                    Helper.expand(reminderOptionsView);
                    getReminderDaysOptions();
                }else{
                    Helper.collapse(reminderOptionsView);
                }
            }
        });

        // Must run after the switch listener exists. The buttons it finds are also read by
        // getReminderDaysOptions whenever the switch is turned on.
        initialiseReminderDaysToogleButtons();

    }

    /**
     * Looks up the seven day buttons and gives each the same listener, which rebuilds reminderDays
     * on every check change.
     */
    private void initialiseReminderDaysToogleButtons() {
        reminderSUButton = (ToggleRatioButton)findViewById(R.id.reminder_button_sunday);
        reminderMOButton = (ToggleRatioButton)findViewById(R.id.reminder_button_monday);
        reminderTUButton = (ToggleRatioButton)findViewById(R.id.reminder_button_tuesday);
        reminderWEButton = (ToggleRatioButton)findViewById(R.id.reminder_button_wednesday);
        reminderTHButton = (ToggleRatioButton)findViewById(R.id.reminder_button_thursday);
        reminderFRButton = (ToggleRatioButton)findViewById(R.id.reminder_button_friday);
        reminderSAButton = (ToggleRatioButton)findViewById(R.id.reminder_button_saturday);

        reminderSUButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                getReminderDaysOptions();
            }
        });
        reminderMOButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                getReminderDaysOptions();
            }
        });
        reminderTUButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                getReminderDaysOptions();
            }
        });
        reminderWEButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                getReminderDaysOptions();
            }
        });
        reminderTHButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                getReminderDaysOptions();
            }
        });
        reminderFRButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                getReminderDaysOptions();
            }
        });
        reminderSAButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                getReminderDaysOptions();
            }
        });
    }

    /**
     * Rebuilds the list from scratch in Sunday-to-Saturday order, so toggling never leaves
     * duplicates. For example, Monday and Friday checked gives ["1", "5"], which sendGoal posts as
     * "[1, 5]".
     */
    private void getReminderDaysOptions() {
        reminderDays.clear();
        if(reminderSUButton.isChecked())
            reminderDays.add("0");
        if(reminderMOButton.isChecked())
            reminderDays.add("1");
        if(reminderTUButton.isChecked())
            reminderDays.add("2");
        if(reminderWEButton.isChecked())
            reminderDays.add("3");
        if(reminderTHButton.isChecked())
            reminderDays.add("4");
        if(reminderFRButton.isChecked())
            reminderDays.add("5");
        if(reminderSAButton.isChecked())
            reminderDays.add("6");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_add_habit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_add_habit) {
            addGoal();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Does nothing when no view has focus, because a window token is needed to dismiss the soft
     * keyboard.
     */
    private void hideKeyboard() {
        // Check if no view has focus:
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) this
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(),
                    0);
        }
    }

    /**
     * Launch-for friend ids (HABIT mode) and shared-with friend ids (SHARE mode). Both are created
     * in onCreate and refilled by friendsSelectListener.
     */
    ArrayList<String> selectedFriendIds;
    ArrayList<String> sharedFriendIds;
    /**
     * Only the target field is required. Goal-for position 0 posts at once. Any other position
     * also needs the confirm checkbox checked, and otherwise shows an error on the checkbox
     * instead of posting.
     */
    private void addGoal() {
         if(goalTargetEditText.getText().toString().length()>0){
            if(goalForToggleButton.getValue()==0){
                sendGoal();
            }else{
                if(checkBox.isChecked())
                sendGoal();
                else
                    checkBox.setError("Please check this field");
            }

        }else{
            Helper.showErrorAlertWithMessage("Goal Target cannot be empty",this);
        }
    }
    private void sendGoal() {
        // Without a connection, nothing is posted and an internet error is shown instead.
        if(Helper.isConnected(this)) {
            // The progress dialog shown here is hidden in both onResponse and onError.
            Helper.showProgressDialog(this);
            // Final so the response callback can tell whether to schedule alarms from the switch
            // state at send time.
            final int remState = reminderSwitch.isChecked()?1:0;
            // Lists are posted as Arrays.toString text. For example, ids "4" and "9" become "[4,
            // 9]", and an empty list becomes "[]".
            AndroidNetworking.post(Params.BASE_URL + "/app/index.php/andapp/add_goal")
                    .addBodyParameter("user_type", "1")
                    .addBodyParameter("goal_priority", "" + priority)
                    .addBodyParameter("goal_name", goalNameEditText.getText().toString())
                    .addBodyParameter("goal_desc", goalDespEditText.getText().toString())
                    .addBodyParameter("user_id", "" + Helper.getUserId(this))
                    .addBodyParameter("goal_category", category)
                    .addBodyParameter("goal_startdate", startDate)
                    .addBodyParameter("goal_enddate", endDate)
                    .addBodyParameter("goal_target", goalTargetEditText.getText().toString())
                    .addBodyParameter("shared_with", Arrays.toString(sharedFriendIds.toArray()))
                    .addBodyParameter("goal_rem_state", "" + remState)
                    .addBodyParameter("goal_rem_time", reminderTime)
                    .addBodyParameter("goal_rem_days", Arrays.toString(reminderDays.toArray()))
                    .addBodyParameter("goal_type", "" + goalForToggleButton.getValue())
                    .addBodyParameter("goal_select_friends", Arrays.toString(selectedFriendIds.toArray()))
                    .setTag("AddGoal")
                    .setPriority(Priority.MEDIUM)
                    .getResponseOnlyFromNetwork()
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d("ADDHABIT_RESP", response.toString());
                            Helper.hideProgressDialog();
                            try {
                                // Only success == 1 counts as added. Any other value hides the
                                // dialog and leaves the form open with no message. A missing key
                                // throws JSONException, which is only printed.
                                if (response.getInt("success") == 1) {
                                    Toast.makeText(AddGoalActivity.this,"Goal Added",Toast.LENGTH_SHORT).show();
                                    // Alarms and the ME_HABIT_ADDED flag apply only to goal-for
                                    // position 0. Other positions just show the toast and close.
                                    if(goalForToggleButton.getValue()==0) {
                                        if(remState==1){
                                            // Schedules one alarm per reminder day, keyed by the
                                            // server's insertid, at reminderHour:reminderMin. For
                                            // example, days ["1", "5"] at 7:30 give two alarms.
                                            for (String day : reminderDays) {
                                                int dayOfWeek = Integer.parseInt(day);
                                                Helper.scheduleAlarmForDay_Goal(response.getInt("insertid"),goalNameEditText.getText().toString(), getApplicationContext(),dayOfWeek, reminderHour, reminderMin);
                                            }
                                        }
                                        Helper.ME_HABIT_ADDED = true;
                                    }
                                    // Closes the screen only after a successful add, so the user
                                    // can retry after a failure.
                                    finish();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError error) {
                            Helper.hideProgressDialog();
                            // A non-zero error code means the server answered, and its detail text
                            // is shown. Code 0 means no response was read, so a generic message is
                            // shown.
                            if (error.getErrorCode() != 0) {
                                // received ANError from server
                                Log.d("ADD Goal", "onError errorCode : " + error.getErrorCode());
                                Log.d("ADD Goal", "onError errorBody : " + error.getErrorBody());
                                Log.d("ADD Goal", "onError errorDetail : " + error.getErrorDetail());
                                Helper.showErrorAlertWithMessage(error.getErrorDetail(), AddGoalActivity.this);
                            } else {
                                Log.d("ADD Goal", "onError errorDetail : " + error.getErrorDetail());
                                Helper.showErrorAlertWithMessage("Unknown Error Occurred", AddGoalActivity.this);
                            }
                        }
                    });
        } else {
            Helper.showInternetError(this);
        }
    }

}
