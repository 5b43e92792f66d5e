/*
 * Shows one habit passed in the intent, with its name, description, category, frequency and
 * sharing line above a month calendar whose cells are coloured by each day's check-in status.
 * onCreate builds the header, marks the weekdays a fixed-day habit skips as disabled for three
 * years, configures and attaches the calendar fragment, and wires two listeners. The calendar
 * listener opens a quick-options popup on a date tap and reloads check-ins when the month changes.
 * The status listener recolours the tapped cell and posts the choice through sendCheckin, using
 * status "0" success, "1" fail, "2" skip, "3" cleared and "4" comment only. Month loads go through
 * getCheckins, which refills checkins and paints each entry with updateCheckinToCal.
 */
package com.melvatia.showmygoal.activities;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.melvatia.showmygoal.Helper;
import com.melvatia.showmygoal.Params;
import com.melvatia.showmygoal.R;
import com.melvatia.showmygoal.custom.views.DateOptionsPopupWindow;
import com.melvatia.showmygoal.custom.views.DateQuickOptionsPopupWindow;
import com.melvatia.showmygoal.datastructures.Habit;
import com.melvatia.showmygoal.datastructures.HabitCheckin;
import com.melvatia.showmygoal.fragments.GoalsCaldroidFragment;
import com.melvatia.showmygoal.interfaces.OnDateStatusChangeListener;
import com.roomorama.caldroid.CaldroidListener;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SingleHabitActivity extends AppCompatActivity {

    Toolbar toolbar;
    TextView nameTextView, detailsTextView, descTextView, sharedWithTextView, commentsTextView;
    /**
     * Local date in the default time zone; its year picks the three years whose skipped weekdays
     * are disabled.
     */
    DateTime today;
    /**
     * Loaded once in onCreate: a plain, a with-comment and a today variant of each status. Where a
     * today variant applies it is set last, so it replaces the other on the current date.
     */
    Drawable success, fail, skip, successComment, failComment, skipComment, normal, normalComment, todayNormal, todaySkip, todayFail, todaySuccess;
    Habit habit;
    GoalsCaldroidFragment caldroid;
    List<Date> selectedDateList = new ArrayList<>();
    View infoView;
    /**
     * Dates as year-month-day strings with no zero padding and months counted from 1. The list is
     * filled only for fixed-weekday habits, before it is handed to the calendar.
     */
    ArrayList<String> disabledDates = new ArrayList<>();
    /**
     * Assigned at the end of onCreate. The calendar listener reads it through
     * SingleHabitActivity.this at tap time, and getSingleCheckin passes it to the full options
     * popup.
     */
    OnDateStatusChangeListener listener;
    /**
     * Entries of the last successful month load; the list is cleared only when a new response
     * reports success.
     */
    List<HabitCheckin> checkins=new ArrayList<>();
    /**
     * From the "SHOW" extra. When true, date taps open nothing and the edit menu is not inflated,
     * so the screen is read-only.
     */
    boolean showOnly=false;
    AppCompatImageView dropDownArrowImageView;
    @Override
    protected void onResume() {
        super.onResume();
        // The shared flag is reset before finishing, so it closes this screen only once.
        if (Helper.HABIT_EDITED){
            Helper.HABIT_EDITED=false;
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_habit);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        today=DateTime.today(TimeZone.getDefault());
        caldroid=new GoalsCaldroidFragment();
        // The rest of onCreate dereferences habit with no null check, so the "HABIT" extra must be
        // present.
        habit=getIntent().getParcelableExtra("HABIT");
        showOnly=getIntent().getBooleanExtra("SHOW",false);
        nameTextView= (TextView) findViewById(R.id.habit_name_text_view);
        detailsTextView= (TextView) findViewById(R.id.habit_details_text_view);
        descTextView= (TextView) findViewById(R.id.descp_text_view);
        sharedWithTextView= (TextView) findViewById(R.id.shared_with_text_view);
        commentsTextView= (TextView) findViewById(R.id.comments_text_view);
        infoView= findViewById(R.id.info_details_view);
        nameTextView.setText(habit.getName());
        descTextView.setText(habit.getDescription());
        String frequencyString="";
        // Type "0" shows "Daily" and type "2" a count per week, such as 3 shown as "3/Week". Any
        // other type takes the weekday branch, which is the only one that disables dates.
        if (habit.getFrequencyType().equalsIgnoreCase("0")){
            frequencyString="Daily";
        }else if (habit.getFrequencyType().equalsIgnoreCase("2")){
            frequencyString=habit.getFreqDaysCount()+"/"+"Week";
        }else{
            // freqDays holds weekday digits, "0" for Sunday through "6" for Saturday. contains()
            // is a substring test, so a digit is found whatever separator the list uses. Monday and
            // Wednesday alone show as "Mo,We".
            if (habit.getFreqDays().contains("0")){
                frequencyString+="Su"+",";
            }else{
                //disabled
                disableDay(Calendar.SUNDAY,today.getYear());
                // Disabling the previous, current and next year keeps skipped weekdays greyed when
                // the calendar is paged across a year boundary.
                disableDay(Calendar.SUNDAY,today.getYear()-1);
                disableDay(Calendar.SUNDAY,today.getYear()+1);
            }
            if (habit.getFreqDays().contains("1")){
                frequencyString+="Mo"+",";
            }else{
                //disabled
                disableDay(Calendar.MONDAY,today.getYear());
                disableDay(Calendar.MONDAY,today.getYear()+1);
                disableDay(Calendar.MONDAY,today.getYear()-1);
            }
            if (habit.getFreqDays().contains("2")){
                frequencyString+="Tu"+",";
            }else{
                //disabled
                disableDay(Calendar.TUESDAY,today.getYear());
                disableDay(Calendar.TUESDAY,today.getYear()+1);
                disableDay(Calendar.TUESDAY,today.getYear()-1);
            }
            if (habit.getFreqDays().contains("3")){
                frequencyString+="We"+",";
            }else{
                //disabled
                disableDay(Calendar.WEDNESDAY,today.getYear());
                disableDay(Calendar.WEDNESDAY,today.getYear()+1);
                disableDay(Calendar.WEDNESDAY,today.getYear()-1);
            }
            if (habit.getFreqDays().contains("4")){
                frequencyString+="Th"+",";
            }else{
                //disabled
                disableDay(Calendar.THURSDAY,today.getYear());
                disableDay(Calendar.THURSDAY,today.getYear()+1);
                disableDay(Calendar.THURSDAY,today.getYear()-1);
            }
            if (habit.getFreqDays().contains("5")){
                frequencyString+="Fr"+",";
            }else{
                //disabled
                disableDay(Calendar.FRIDAY,today.getYear());
                disableDay(Calendar.FRIDAY,today.getYear()+1);
                disableDay(Calendar.FRIDAY,today.getYear()-1);
            }
            if (habit.getFreqDays().contains("6")){
                frequencyString+="Sa";
            }else{
                //disabled
                disableDay(Calendar.SATURDAY,today.getYear());
                disableDay(Calendar.SATURDAY,today.getYear()+1);
                disableDay(Calendar.SATURDAY,today.getYear()-1);
            }
            // Without Saturday the last label leaves a trailing comma, which is dropped.
            if (frequencyString.endsWith(",")){
                frequencyString=frequencyString.substring(0,frequencyString.length()-1);
            }

            // The calendar gets the full list here, after all seven weekdays have been checked.
            caldroid.setDisableDatesFromString(disabledDates);
            caldroid.refreshView();

        }
        String category=habit.getCategory();
        String catString="";
        // Known categories are wrapped in a coloured font tag for Html.fromHtml. An unknown
        // category leaves catString empty, so the line starts with " | ".
        if (category.equalsIgnoreCase("physical")){
            catString="<font color='#4caf50'>"+category+"</font>";
        }

        if (category.equalsIgnoreCase("mental")){
            catString="<font color='#f44336'>"+category+"</font>";
        }
        if (category.equalsIgnoreCase("financial")){
            catString="<font color='#2196f3'>"+category+"</font>";
        }

        if (category.equalsIgnoreCase("spiritual")){
            catString="<font color='#ff9800'>"+category+"</font>";
        }

        if (category.equalsIgnoreCase("social")){
            catString="<font color='#9c27b0'>"+category+"</font>";
        }

        // "Choose Later" is shown as the plain text "No Category", without colour.
        if (category.equalsIgnoreCase("Choose Later")){
            category="No Category";
            catString=category;
        }
        // A "physical" daily habit, for example, renders as "physical" in green followed by " |
        // Daily".
        String textString=(catString+" | "+frequencyString);
        detailsTextView.setText(Html.fromHtml(textString));
        //Shared Status
        String sharedString="";
        // With no friends the text is not underlined. With one or more it is underlined and, above
        // one, the count is spelled out, such as 3 giving "Shared with 3 Friends".
        if (habit.getSharedWith().size()==0){
            sharedWithTextView.setClickable(false);
            sharedString="Not Shared with any friend";
        }else if (habit.getSharedWith().size()==1){
            sharedString="Shared with 1 Friend";
            sharedWithTextView.setPaintFlags(sharedWithTextView.getPaintFlags() |   Paint.UNDERLINE_TEXT_FLAG );
            sharedWithTextView.setClickable(true);
        }else{
            sharedString="Shared with "+habit.getSharedWith().size()+" Friends";
            sharedWithTextView.setPaintFlags(sharedWithTextView.getPaintFlags() |  Paint.UNDERLINE_TEXT_FLAG );
            sharedWithTextView.setClickable(true);
        }
        sharedWithTextView.setText(sharedString);
        sharedWithTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setOnClickListener makes a view clickable again, so this size check is what
                // keeps a habit shared with nobody from opening the friend list.
                if (habit.getSharedWith().size()>0){
                    Intent listIntent= new Intent(SingleHabitActivity.this, SharedFriendListActivity.class);
                    // The list screen gets TYPE 0 and the habit id as a string.
                    listIntent.putExtra("TYPE",0);
                    listIntent.putExtra("ID",""+habit.getId());
                    startActivity(listIntent);
                }
            }
        });
        dropDownArrowImageView= (AppCompatImageView) findViewById(R.id.dropdown_arrow_image_view);
        dropDownArrowImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // The arrow shows or hides the block of description and sharing details.
              Helper.toogleVisibility(infoView);
            }
        });

        success=getResources().getDrawable(R.drawable.calendar_cell_bg_success);
        fail=getResources().getDrawable(R.drawable.calendar_cell_bg_fail);
        skip=getResources().getDrawable(R.drawable.calendar_cell_bg_skip);
        successComment=getResources().getDrawable(R.drawable.calendar_cell_bg_success_comment);
        failComment=getResources().getDrawable(R.drawable.calendar_cell_bg_fail_comment);
        skipComment=getResources().getDrawable(R.drawable.calendar_cell_bg_skip_comment);
        normal=getResources().getDrawable(R.drawable.calendar_cell_bg);
        normalComment=getResources().getDrawable(R.drawable.calendar_cell_bg_comment);
        todayNormal=getResources().getDrawable(R.drawable.calendar_cell_bg_today);
        todayFail=getResources().getDrawable(R.drawable.calendar_cell_bg_fail_today);
        todaySkip=getResources().getDrawable(R.drawable.calendar_cell_bg_skip_today);
        todaySuccess=getResources().getDrawable(R.drawable.calendar_cell_bg_success_today);
        // After a configuration change the calendar restores its saved month and drawables from
        // the key written in onSaveInstanceState. Otherwise it opens on the current month.
        if (savedInstanceState != null) {
            caldroid.restoreStatesFromKey(savedInstanceState,
                    "CALDROID_SAVED_STATE");
            caldroid.refreshView();
        }
        else {
            Bundle args = new Bundle();
            Calendar cal = Calendar.getInstance();
            // Calendar.MONTH counts from 0, so 1 is added to give the month numbered from 1.
            args.putInt(caldroid.MONTH, cal.get(Calendar.MONTH) + 1);
            args.putInt(caldroid.YEAR, cal.get(Calendar.YEAR));
            args.putInt(caldroid.THEME_RESOURCE, R.style.GoalsCaldroid);
            args.putBoolean(caldroid.SQUARE_TEXT_VIEW_CELL, true);
            // Taps on disabled weekdays are ignored, and the grid uses only as many week rows as
            // the month needs.
            args.putBoolean(caldroid.ENABLE_CLICK_ON_DISABLED_DATES, false);
            args.putBoolean(caldroid.SIX_WEEKS_IN_CALENDAR, false);
            caldroid.setArguments(args);
            caldroid.refreshView();
        }
        // Attach to the activity
        FragmentTransaction t = getSupportFragmentManager()
                .beginTransaction();
        // The fragment replaces whatever is in the habits_calendar container, so only one calendar
        // is attached.
        t.replace(R.id.habits_calendar, caldroid);
        t.commit();

        // Setup Calendar
        caldroid.setBackgroundDrawableForDate(todayNormal,new Date());
        caldroid.refreshView();

        final CaldroidListener listener = new CaldroidListener() {

            @Override
            public void onSelectDate(Date date, View view) {
                // Read-only mode skips the popup, so no status can be changed.
                if (!showOnly){
                    // The popup gets the status listener as it is at tap time. The field is
                    // assigned later in onCreate, but before any tap can occur.
                    DateQuickOptionsPopupWindow quickOptionsPopupWindow= new DateQuickOptionsPopupWindow(SingleHabitActivity.this,SingleHabitActivity.this.listener,date);
                    quickOptionsPopupWindow.show(view);
                }

            }

            @Override
            public void onChangeMonth(int month, int year) {
                // The comment list is emptied before the new month's check-ins append their
                // comments.
                commentsTextView.setText("");
                getCheckins(month,year);
            }

        };

        // Setup Caldroid
        caldroid.setCaldroidListener(listener);
        // Each handler draws the cell first, refreshes, closes the popup and then posts the status
        // code. The calendar shows the new status whether or not the server accepts it; a failure
        // only raises an alert.
        this.listener=new OnDateStatusChangeListener() {
            @Override
            public void onSuccessSelected(Date date, PopupWindow quickOptionPopupWindow) {
                caldroid.setBackgroundDrawableForDate(success,date);
                if (Helper.isToday(date)){
                    caldroid.setBackgroundDrawableForDate(todaySuccess,date);
                }
                caldroid.refreshView();
                quickOptionPopupWindow.dismiss();
                // Quick options always send an empty comment.
                sendCheckin(Helper.getDateStringFromDate(date),"0","");
            }

            @Override
            public void onSkipSelected(Date date, PopupWindow quickOptionPopupWindow) {
                caldroid.setBackgroundDrawableForDate(skip,date);
                if (Helper.isToday(date)){
                    caldroid.setBackgroundDrawableForDate(todaySkip,date);
                }
                caldroid.refreshView();
                quickOptionPopupWindow.dismiss();
                sendCheckin(Helper.getDateStringFromDate(date),"2","");
            }

            @Override
            public void onFailSelected(Date date, PopupWindow quickOptionPopupWindow) {
                caldroid.setBackgroundDrawableForDate(fail,date);
                if (Helper.isToday(date)){
                    caldroid.setBackgroundDrawableForDate(todayFail,date);
                }
                caldroid.refreshView();
                quickOptionPopupWindow.dismiss();
                sendCheckin(Helper.getDateStringFromDate(date),"1","");
            }

            @Override
            public void onEmptySelected(Date date, PopupWindow quickOptionPopupWindow) {
                // The cell's old drawable is cleared before the plain one is set, and "3" tells
                // the server the day is cleared.
                caldroid.clearBackgroundDrawableForDate(date);
                caldroid.setBackgroundDrawableForDate(normal,date);
                if (Helper.isToday(date)){
                    caldroid.setBackgroundDrawableForDate(todayNormal,date);
                }
                caldroid.refreshView();
                quickOptionPopupWindow.dismiss();
                sendCheckin(Helper.getDateStringFromDate(date),"3","");
            }

            @Override
            public void onCommentsClicked(Date date, PopupWindow quickOptionPopupWindow) {
                quickOptionPopupWindow.dismiss();
                // The existing check-in is fetched before the full options popup opens, so it can
                // show the stored status and comment.
                getSingleCheckin(""+habit.getId(),date);
            }

            @Override
            public void onDoneSelected(Date date,Helper.DateStatus status,String comment, PopupWindow optionsPopupWindow) {
                // Every done action appends a line, even with an empty comment, and this happens
                // before the status is checked.
                commentsTextView.append(Helper.getDDFromDate(date)+":\t\t\t"+comment+"\n");
                switch (status){
                    case EMPTY:
                        caldroid.clearBackgroundDrawableForDate(date);
                        caldroid.setBackgroundDrawableForDate(normal,date);
                        if (Helper.isToday(date)){
                            caldroid.setBackgroundDrawableForDate(todayNormal,date);
                        }
                        optionsPopupWindow.dismiss();
                        sendCheckin(Helper.getDateStringFromDate(date),"3","");
                        break;
                    case SUCCESS:
                        // A non-empty comment picks the comment variant. On today the today
                        // drawable is set afterwards, so today's cell shows no comment marker.
                        if (comment!=null && comment.length()>0){
                            caldroid.setBackgroundDrawableForDate(successComment,date);
                        }else {
                            caldroid.setBackgroundDrawableForDate(success,date);
                        }
                        if (Helper.isToday(date)){
                            caldroid.setBackgroundDrawableForDate(todaySuccess,date);
                        }
                        sendCheckin(Helper.getDateStringFromDate(date),"0",comment);
                        optionsPopupWindow.dismiss();
                        break;
                    case FAIL:
                        if (comment!=null && comment.length()>0){
                            caldroid.setBackgroundDrawableForDate(failComment,date);
                        }else {
                            caldroid.setBackgroundDrawableForDate(fail,date);
                        }
                        if (Helper.isToday(date)){
                            caldroid.setBackgroundDrawableForDate(todayFail,date);
                        }
                        sendCheckin(Helper.getDateStringFromDate(date),"1",comment);
                        optionsPopupWindow.dismiss();
                        break;
                    case SKIP:
                        if (comment!=null && comment.length()>0){
                            caldroid.setBackgroundDrawableForDate(skipComment,date);
                        }else {
                            caldroid.setBackgroundDrawableForDate(skip,date);
                        }
                        if (Helper.isToday(date)){
                            caldroid.setBackgroundDrawableForDate(todaySkip,date);
                        }
                        optionsPopupWindow.dismiss();
                        sendCheckin(Helper.getDateStringFromDate(date),"2",comment);
                        break;
                    // Status "4" keeps the day's status and sends only the comment. An empty
                    // comment sets no drawable, so the cell keeps its previous background.
                    case ONLYCOMMENT:
                        optionsPopupWindow.dismiss();
                        sendCheckin(Helper.getDateStringFromDate(date),"4",comment);
                        if (comment!=null && comment.length()>0){
                            caldroid.setBackgroundDrawableForDate(normalComment,date);
                        }
                        break;
                }

                // One refresh after the switch redraws whichever drawable the chosen case set.
                caldroid.refreshView();
            }
        };

    }

    private Drawable generateSelectorBasic() {
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.setExitFadeDuration(500);
        stateListDrawable.addState(new int[]{}, Helper.generateCircleDrawable(R.color.button_gray_bg));
        return stateListDrawable;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The state is stored under the same key that onCreate restores from.
        if (caldroid != null) {
            caldroid.saveStatesToKey(outState, "CALDROID_SAVED_STATE");
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (!showOnly){
            getMenuInflater().inflate(R.menu.menu_activity_single_habit, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The edit screen gets the same habit. When the edit flag is set on return, onResume
        // closes this screen.
        if (id == R.id.action_edit_habit){
            Intent editIntent= new Intent(this, EditHabitActivity.class);
            editIntent.putExtra("HABIT",habit);
            startActivity(editIntent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Steps one day at a time until the first matching weekday, then a week at a time, and i
     * counts the days advanced. If the year starts on a Wednesday and Friday is wanted, i goes 1,
     * 2, then the third January gives a match and i jumps to 9. The loop stops once the year
     * changes or after 366 days.
     */
    private void disableDay(int dayOfWeek, int year) {
        // Walk the given year and collect every date on the given weekday
        Calendar cal = new GregorianCalendar(year,Calendar.JANUARY, 1);
        int i = 0;
        int step = 1;
        while (i < 366 && cal.get(Calendar.YEAR) ==  year) {
            if (cal.get(Calendar.DAY_OF_WEEK) ==  dayOfWeek) {
                // Calendar.MONTH counts from 0, so 1 is added.
                String dateS = cal.get(Calendar.YEAR)+"-"+(cal.get( Calendar.MONTH)+1)+"-"+cal.get(Calendar.DAY_OF_MONTH);
                this.disabledDates.add(dateS);
                cal.add(Calendar.DATE, 7);
                step = 7;
            } else {
                cal.add(Calendar.DATE, 1);
            }
            i += step;
        }

    }

    /**
     * month is numbered from 1, as date4j DateTime expects. For month 2 of a leap year, start_date
     * ends in "-02-01" and end_date in "-02-29".
     */
    private void getCheckins(int month, int year) {
        DateTime start = new DateTime(year,month,1,0,0,0,0);
        DateTime end= start.getEndOfMonth();
        String startDate=start.format("YYYY-MM-DD");
        String endDate=end.format("YYYY-MM-DD");
        // When offline no request is made, and the calendar keeps whatever it already shows.
        if (Helper.isConnected(SingleHabitActivity.this)){
            // The progress dialog is hidden in both the response and error callbacks.
            Helper.showProgressDialog(SingleHabitActivity.this);
            AndroidNetworking.post(Params.BASE_URL + "/app/index.php/andapp/get_checkins")
                    .addBodyParameter("habit_id", habit.getId()+"")
                   .addBodyParameter("start_date",startDate)
                    .addBodyParameter("end_date",endDate)
                    .setPriority(Priority.IMMEDIATE)
                    .getResponseOnlyFromNetwork()
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Helper.hideProgressDialog();
                            Log.d("HELP_CHECKINS",response.toString());
                            try {
                                int success=response.getInt("success");
                                if (success==1){
                                    JSONArray checkinList=response.getJSONArray("checkins");
                                    checkins.clear();
                                    for (int i = 0; i < checkinList.length(); i++) {
                                        JSONObject checkinObj=checkinList.getJSONObject(i);
                                       int entryId = Integer.parseInt(checkinObj.getString("entry_id"));
                                        HabitCheckin habitCheckin = new HabitCheckin(entryId,checkinObj.getString("habit_entry_date"),checkinObj.getString("habit_status"),checkinObj.getString("habit_comment"));
                                        checkins.add(habitCheckin);
                                        // Each entry is painted as it is parsed. A JSONException
                                        // part way through leaves earlier entries painted but
                                        // skips the final refresh.
                                        updateCheckinToCal(habitCheckin);

                                    }
                                    // One refresh after the loop redraws all the drawables set for
                                    // the month.
                                    SingleHabitActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            caldroid.refreshView();
                                        }
                                    });

                                }else{
                                    // Any success value other than 1 gives a generic alert and
                                    // leaves the previous checkins list in place.
                                    Helper.showErrorAlertWithMessage("Unkown Error occured",SingleHabitActivity.this);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            Helper.hideProgressDialog();
                            Helper.showErrorAlertWithMessage(anError.getErrorDetail(),SingleHabitActivity.this);
                        }
                    });

        }else {
            Helper.showInternetError(SingleHabitActivity.this);
        }

    }

    private void updateCheckinToCal(HabitCheckin habitCheckin) {
        // The date string is parsed by Helper for the calendar key, while the comment line below
        // formats the check-in's own DateTime as day of month.
        Date dateF= Helper.getDateFromString(habitCheckin.getDate());
        // With a comment, status "3" and any unlisted code set no drawable, but the comment is
        // still listed. Without a comment, a cleared day ("3") draws the plain cell and every other
        // code than "0" and "1" the skip cell.
        if (habitCheckin.getComment().length()>0){
            if (habitCheckin.getStatus().equalsIgnoreCase("0")){
                caldroid.setBackgroundDrawableForDate(successComment,dateF);
            }else if (habitCheckin.getStatus().equalsIgnoreCase("1")){
                caldroid.setBackgroundDrawableForDate(failComment,dateF);
            }else if (habitCheckin.getStatus().equalsIgnoreCase("2")){
                caldroid.setBackgroundDrawableForDate(skipComment,dateF);
            }else if (habitCheckin.getStatus().equalsIgnoreCase("4")){
                caldroid.setBackgroundDrawableForDate(normalComment,dateF);
            }
            // Each commented day adds one line, the two-digit day, a colon, two tabs and the
            // comment.
            commentsTextView.append(habitCheckin.getDateObj().format("DD")+":"+"\t\t"+habitCheckin.getComment()+"\n");

        }else{
            if (habitCheckin.getStatus().equalsIgnoreCase("0")){
                caldroid.setBackgroundDrawableForDate(success,dateF);
            }else if (habitCheckin.getStatus().equalsIgnoreCase("1")){
                caldroid.setBackgroundDrawableForDate(fail,dateF);
            }else if (habitCheckin.getStatus().equalsIgnoreCase("3")){
                caldroid.setBackgroundDrawableForDate(normal,dateF);
            }else{
                caldroid.setBackgroundDrawableForDate(skip,dateF);
            }
        }

        // For today the today drawable is set last and replaces the one above. A cleared day shows
        // as plain, and other codes than "0" and "1" as skip.
        if (Helper.isToday(dateF)){
            if (habitCheckin.getStatus().equalsIgnoreCase("0")){
                caldroid.setBackgroundDrawableForDate(todaySuccess,dateF);
            }else if (habitCheckin.getStatus().equalsIgnoreCase("1")){
                caldroid.setBackgroundDrawableForDate(todayFail,dateF);
            }else if (habitCheckin.getStatus().equalsIgnoreCase("3")){
                caldroid.setBackgroundDrawableForDate(todayNormal,dateF);
            }else{
                caldroid.setBackgroundDrawableForDate(todaySkip,dateF);
            }
        }

    }

    private void sendCheckin(String date,String status,String comment) {
        // The shared flag is set before the connectivity check, so it is raised on every attempt,
        // including offline ones.
        Helper.ME_HABIT_ADDED = true;
        if (Helper.isConnected(SingleHabitActivity.this)){
            // Fire and forget: there is no retry, and the reply is checked only for success equal
            // to 1.
            AndroidNetworking.post(Params.BASE_URL + "/app/index.php/andapp/add_checkin")
                    .addBodyParameter("habit_id", ""+habit.getId())
                    .addBodyParameter("habit_entry_date",date)
                    .addBodyParameter("habit_status",status)
                    .addBodyParameter("habit_comment",comment)
                    .setPriority(Priority.HIGH)
                    .setTag("CHECKIN_HABIT")
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                int success=response.getInt("success");
                                if (success!=1){
                                    Helper.showErrorAlertWithMessage("This checkin can't be synced to server due to no unknown error",SingleHabitActivity.this);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            Helper.showErrorAlertWithMessage("This checkin can't be synced to server due to no internet connection",SingleHabitActivity.this);
                        }
                    });
        }else {
            Helper.showErrorAlertWithMessage("This checkin can't be synced to server due to no internet connection",SingleHabitActivity.this);
        }
    }

    /**
     * On success the full options popup opens filled with the stored status and comment. Any other
     * success value opens it with both empty, so the user can create a check-in for that day.
     */
    private void getSingleCheckin(String id, final Date date) {

        if (Helper.isConnected(SingleHabitActivity.this)){
            AndroidNetworking.post(Params.BASE_URL + "/app/index.php/andapp/get_single_checkin")
                    .addBodyParameter("habit_id", id)
                    .addBodyParameter("habit_entry_date",Helper.getDateStringFromDate(date))
                    .setPriority(Priority.HIGH)
                    .setTag("CHECKIN_HABIT")
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                int success=response.getInt("success");
                                if (success==1){
                                    JSONObject checkin=response.getJSONObject("checkin");
                                    String statusC=checkin.getString("habit_status");
                                    String commentC=checkin.getString("habit_comment");
                                    // listener here is the activity's status listener, so Done in
                                    // this popup goes through onDoneSelected.
                                    DateOptionsPopupWindow optionsPopupWindow= new DateOptionsPopupWindow(SingleHabitActivity.this,listener,date,statusC,commentC);
                                    // The popup is anchored to the window's root view, not to the
                                    // tapped cell.
                                    optionsPopupWindow.show(SingleHabitActivity.this.getWindow().getDecorView().getRootView());

                                }else{
                                    DateOptionsPopupWindow optionsPopupWindow= new DateOptionsPopupWindow(SingleHabitActivity.this,listener,date,"","");
                                    optionsPopupWindow.show(SingleHabitActivity.this.getWindow().getDecorView().getRootView());

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            // A network error opens no popup, so comments for that day can't be
                            // edited until a request succeeds.
                            Helper.showErrorAlertWithMessage("This checkin can't be synced to server due to no internet connection",SingleHabitActivity.this);
                        }
                    });
        }else {
            Helper.showErrorAlertWithMessage("This checkin can't be synced to server due to no internet connection",SingleHabitActivity.this);
        }
    }
}
