/*
 * Static helpers for the whole app: view expand and collapse animations, dialogs, the signed-in
 * user's profile stored in SharedPreferences, date formatting, and AlarmManager scheduling of
 * weekly habit and goal reminders plus a daily app-use reminder. Each reminder's schedule and
 * cancel methods build the same PendingIntent identity: the NotificationReceiver target plus a
 * request code derived from the id and the weekday. That shared identity is how a later cancel
 * finds the alarm an earlier schedule call set. User details are written by saveUserDetails,
 * updateProfile and setProfilePic and read back by the getters under Params keys. One progress
 * dialog lives in a static field, so showProgressDialog and hideProgressDialog are meant to be
 * paired.
 */
package com.melvatia.showmygoal;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import androidx.appcompat.app.AlertDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Helper {

    /**
     * Process-wide mutable flags, false when the class loads; they last only as long as the
     * process and are not persisted.
     */
    public static boolean HABIT_EDITED=false;
    public static boolean ME_HABIT_ADDED = false;

    public enum DateStatus {
        SUCCESS, FAIL, SKIP, EMPTY, ONLYCOMMENT
    }

    /**
     * Scales by the screen's density bucket against the 160 dpi baseline, e.g. densityDpi 320 turns
     * 10dp into round(10 * 320 / 160) = 20px.
     */
    public static int dpToPx(Context context, int dp){
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int px = Math.round(dp * ((float) displayMetrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT));
        return px;
    }

    /**
     * Chooses by current visibility: a VISIBLE view collapses, and an INVISIBLE or GONE one
     * expands. Because expand sets VISIBLE at once, each call flips the direction even while an
     * animation is still running.
     */
    public static void toogleVisibility(final View view){
        if(view.getVisibility()==View.VISIBLE){
            collapse(view);
        }else {
            expand(view);
        }
    }

    /**
     * Does nothing when the view is already VISIBLE. Otherwise it measures the view's natural
     * height, shrinks it to 1px, makes it visible and animates the height up to that target. The
     * last frame sets WRAP_CONTENT so the view can resize with its content afterwards. Example: a
     * 300px target on a density-2 screen gives a 150ms duration, and at interpolatedTime 0.5 the
     * height is 150px.
     */
    public static void expand(final View view) {
        if(view.getVisibility()!=View.VISIBLE) {
            view.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            final int targetHeight = view.getMeasuredHeight();

            // Set before VISIBLE so the first frame shows the view at 1px rather than at its full
            // height.
            view.getLayoutParams().height = 1;
            view.setVisibility(View.VISIBLE);
            Animation a = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    view.getLayoutParams().height = interpolatedTime == 1
                            ? ViewGroup.LayoutParams.WRAP_CONTENT
                            : (int) (targetHeight * interpolatedTime);
                    view.requestLayout();
                }

                @Override
                public boolean willChangeBounds() {
                    return true;
                }
            };

            // Expansion speed of 1dp/ms
            a.setDuration((int) (targetHeight / view.getContext().getResources().getDisplayMetrics().density));
            view.startAnimation(a);
        }
    }

    /**
     * Starts from the last measured height and shrinks linearly; it does not check visibility,
     * which is why toogleVisibility only calls it for a VISIBLE view. Example: from 200px,
     * interpolatedTime 0.25 gives 200 - 50 = 150px. The final frame sets GONE instead of height 0,
     * so expand measures and sets the height again before showing it.
     */
    public static void collapse(final View view) {
        final int initialHeight = view.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if(interpolatedTime == 1){
                    view.setVisibility(View.GONE);
                }else{
                    view.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Collapse speed of 1dp/ms
        a.setDuration((int)(initialHeight / view.getContext().getResources().getDisplayMetrics().density));
        view.startAnimation(a);
    }


    /**
     * The oval fills the drawable's bounds, so it is a circle only when the view gives it square
     * bounds.
     */
    public static Drawable generateCircleDrawable(int color){
        ShapeDrawable shapeDrawable = new ShapeDrawable(new OvalShape());
        shapeDrawable.getPaint().setColor(color);
        return shapeDrawable;
    }


    /**
     * A null active network means no connection; a network that is still connecting counts as
     * connected.
     */
    public static boolean isConnected(Context context){
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();
        return isConnected;
    }

    /**
     * The message is title-cased first, e.g. "no internet connection" becomes "No Internet
     * Connection". The Ok button has no listener, so tapping it only dismisses the dialog.
     */
    public static void showErrorAlertWithMessage(String message, Context context){
        message = toTitleCase(message);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Error").setMessage(message).setNegativeButton("Ok",null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Single shared dialog that keeps the Context it was built with; it is non-null only between a
     * show and the matching hide.
     */
    private static ProgressDialog progressDialog;

    private static void createProgressDialog(Context context){
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please Wait...");
        progressDialog.setTitle("Please Wait");
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
    }

    /**
     * Builds the dialog on first use with this context. While a dialog exists, later calls reuse
     * it and only show it if hidden, ignoring the new context.
     */
    public static void showProgressDialog(Context context){
        if(progressDialog==null) {
            createProgressDialog(context);
            progressDialog.show();
        }else if(!progressDialog.isShowing()){
            progressDialog.show();
        }
    }

    /**
     * Dismissing also drops the dialog so the next show builds a fresh one; a dialog that exists
     * but is not showing is left in place and reused.
     */
    public static void hideProgressDialog(){
        if(progressDialog!=null && progressDialog.isShowing()){
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public static void showInternetError(Context context){
        showErrorAlertWithMessage("No Internet Connection", context);
    }

    /**
     * All six fields go through one editor; apply() updates memory at once and writes to disk in
     * the background, so the getters see the new values immediately.
     */
    public static void saveUserDetails(Context context,int userId,String userfname,String userlname,String userEmail,String userPhone, String profilePic){
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt(Params.USER_ID, userId);
        editor.putString(Params.FIRST_NAME, userfname);
        editor.putString(Params.LAST_NAME, userlname);
        editor.putString(Params.EMAIL, userEmail);
        editor.putString(Params.PHONE_NO, userPhone);
        editor.putString(Params.PROFILE_PIC, profilePic);
        editor.apply();
    }

    public static void setProfilePic(Context context, String name){
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(Params.PROFILE_PIC, name);
        editor.apply();
    }

    /**
     * Leaves the user id, email and profile picture unchanged.
     */
    public static void updateProfile(Context context,String userfname,String userlname, String userPhone){
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(Params.FIRST_NAME, userfname);
        editor.putString(Params.LAST_NAME, userlname);
        editor.putString(Params.PHONE_NO, userPhone);
        editor.apply();
    }

    /**
     * Returns 0 when no user has been saved; the string getters return an empty string in the same
     * case.
     */
    public static int getUserId(Context context){
        return (PreferenceManager.getDefaultSharedPreferences(context).getInt(Params.USER_ID, 0));
    }

    public static String getUserFName(Context context){
        return (PreferenceManager.getDefaultSharedPreferences(context).getString(Params.FIRST_NAME,""));
    }

    public static String getUserLName(Context context){
        return (PreferenceManager.getDefaultSharedPreferences(context).getString(Params.LAST_NAME,""));
    }

    public static String getUserEmail(Context context){
        return (PreferenceManager.getDefaultSharedPreferences(context).getString(Params.EMAIL,""));
    }

    public static String getUserPhone(Context context){
        return (PreferenceManager.getDefaultSharedPreferences(context).getString(Params.PHONE_NO,""));
    }

    public static String getProfilePic(Context context){
        return (PreferenceManager.getDefaultSharedPreferences(context).getString(Params.PROFILE_PIC,""));
    }


    /**
     * Arms one wake-up alarm at hour:min on a weekday, where day is 0-based from Sunday. day++
     * turns it into the Calendar constant, so 0 becomes Calendar.SUNDAY (1). Seconds and
     * milliseconds keep the current time's values. Example: habitId 12 and day 2 give
     * Calendar.TUESDAY (3) and sid 123, the request code cancelAlarm_Habit rebuilds. Scheduling
     * the same habit and day again replaces the earlier alarm, because the PendingIntent is the
     * same.
     */
    public static void scheduleAlarmForDay_Habit(int habitId,String habitName,Context context,int day,int hour,int min){
        day++;
        Log.d("ALARM_DAY",""+day);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, min);
        calendar.set(Calendar.DAY_OF_WEEK, day);

        // Setting DAY_OF_WEEK stays within the current calendar week, so the result can lie in the
        // past; one week is added then. For example, a Monday 09:00 slot computed on a Wednesday
        // moves to the next Monday.
        if(calendar.getTimeInMillis()<System.currentTimeMillis()){
            calendar.add(Calendar.DATE,7);
        }

        // NotificationReceiver reads these extras back and copies them into the following week's
        // alarm.
        Intent intentAlarm = new Intent(context,NotificationReceiver.class);
        intentAlarm.putExtra("habit_name", habitName);
        intentAlarm.putExtra("habit_id",habitId);
        int sid = (habitId*10)+day;
        intentAlarm.putExtra("sid",sid);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,sid,intentAlarm,PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP uses wall-clock time and wakes the device. The exact and
        // idle-allowed variants are used where the API level has them, so reminders aren't
        // deferred by batching or Doze. Each alarm fires once, and NotificationReceiver re-arms
        // it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        } else {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }
    }

    /**
     * Rebuilds the PendingIntent with the same request code and target as
     * scheduleAlarmForDay_Habit, using the same 0-based day. AlarmManager matches on that
     * identity, not on the extras, so habitName does not affect what is cancelled.
     */
    public static void cancelAlarm_Habit(int habitId,String habitName,Context context,int day){
        day++;
        Intent intent = new Intent(context,NotificationReceiver.class);
        intent.putExtra("habit_name", habitName);
        intent.putExtra("habit_id",habitId);
        int sid = ((habitId*10)+(day));
        intent.putExtra("sid",sid);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,sid,intent,PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    /**
     * Works like the habit version, except the request code is negated: goalId 12 and day 2 give
     * -123, so a goal and a habit with equal id and weekday get separate alarms. The goal's values
     * travel under the habit_name and habit_id extras, which NotificationReceiver reads for both
     * kinds.
     */
    public static void scheduleAlarmForDay_Goal(int goalId,String goalName,Context context,int day,int hour,int min){
        day++;
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, min);
        calendar.set(Calendar.DAY_OF_WEEK,day);

        if(calendar.getTimeInMillis()<System.currentTimeMillis()){
            calendar.add(Calendar.DATE,7);
        }

        Intent intentAlarm = new Intent(context,NotificationReceiver.class);
        intentAlarm.putExtra("habit_name", goalName);
        intentAlarm.putExtra("habit_id",goalId);
        int sid = ((goalId*10)+day)*-1;

        intentAlarm.putExtra("sid",sid);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,sid,intentAlarm,PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        } else {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }
    }

    /**
     * Must use the same negated request code as scheduleAlarmForDay_Goal, or the cancel matches no
     * alarm.
     */
    public static void cancelAlarm_Goal(int goalId,String goalName,Context context,int day){
        day++;
        Intent intent = new Intent(context,NotificationReceiver.class);
        intent.putExtra("habit_name", goalName);
        intent.putExtra("habit_id",goalId);
        int sid = ((goalId*10)+day)*-1;
        intent.putExtra("sid",sid);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,sid,intent,PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    /**
     * Returns null when the text does not parse as yyyy-MM-dd. Otherwise the result is midnight of
     * that day in the default time zone. Parsing is lenient, so an out-of-range month or day rolls
     * over instead of failing.
     */
    public static Date getDateFromString(String strDate){
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        try {
            return format.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getDateStringFromDate(Date date){
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return format.format(date);
    }

    /**
     * Two-digit day of the month, e.g. the 5th gives "05".
     */
    public static String getDDFromDate(Date date){
        SimpleDateFormat format = new SimpleDateFormat("dd", Locale.getDefault());
        return format.format(date);
    }

    /**
     * Starts AppUseNotifService every day at hour:min:00, beginning today. If that time has
     * already passed today, AlarmManager runs the first start immediately. AlarmManager replaces
     * any earlier alarm for an equal intent, so at most one app-use alarm exists.
     */
    public static void setAppAlarm(Context context, int hour,int min){
        Log.d("SETTINGS", "alarm setting");
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, min);
        calendar.set(Calendar.SECOND,0);

        Intent intent = new Intent(context, AppUseNotifService.class);
        PendingIntent pendingIntent =  PendingIntent.getService(context,99880,intent,PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,calendar.getTimeInMillis(),AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    /**
     * Builds an intent equal to setAppAlarm's so AlarmManager can find and remove that alarm.
     */
    public static void cancelAppAlarm(Context context){
        Intent intent = new Intent(context, AppUseNotifService.class);
        PendingIntent pendingIntent =  PendingIntent.getService(context,99880,intent,PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    /**
     * Compares calendar year and day-of-year in the default time zone, so the time of day is
     * ignored; the same day of the year in another year is not today.
     */
    public static boolean isToday(Date date){
        Date today = new Date();
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(today);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date);
        return cal1.get(Calendar.YEAR)==cal2.get(Calendar.YEAR) && cal1.get(Calendar.DAY_OF_YEAR)==cal2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Buy Pro opens the store listing through the market: scheme; if no app handles that, it falls
     * back to the store's web page. OK only dismisses.
     */
    public static void showProAlert(final Context ctx){
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle("Not Available").setMessage("This feature is only available in Pro version").setNegativeButton("OK", null).setPositiveButton("Buy Pro", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final String appPackageName = "com.melvatia.showmygoal";
                try {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
                    // Opens the store in a separate task that is not kept in history, so returning
                    // leaves the caller's back stack as it was.
                    browserIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    ctx.startActivity(browserIntent);
                } catch (android.content.ActivityNotFoundException anfe) {
                    ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Title-cases the first character of the string and the first character after each space
     * character, leaving every other character as it is: "hello wORLD" gives "Hello WORLD".
     * Character.isSpaceChar does not match tabs or newlines, so "a\tb" becomes "A\tb". An empty
     * string gives an empty string.
     */
    public static String toTitleCase(String str) {
        StringBuilder ret = new StringBuilder();
        boolean toUpper = true;
        for(char ch : str.toCharArray()){
            if(Character.isSpaceChar(ch)){
                toUpper = true;
            }else if(toUpper){
                ch = Character.toTitleCase(ch);
                toUpper = false;
            }

            ret.append(ch);
        }
        return ret.toString();
    }


}
