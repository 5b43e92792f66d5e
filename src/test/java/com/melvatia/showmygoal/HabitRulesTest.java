/*
 * Checks the rules under the habit screens: the add screen's friend-launch checks and the
 * frequency fields it sends, how a row's seven-day strip colours and enables days for a
 * specific-days habit, dp-to-pixel conversion, and the reminder alarms' times, request codes and
 * rescheduling. Tests reuse the HTTP, view and alarm helpers statically imported from HabitsTest.
 * Each test signs up fresh users, so server rows from other tests never match. The alarm tests
 * call Helper directly and read the shadow AlarmManager, filtered by the request-code range
 * habit*10+1 to habit*10+7.
 */
package com.melvatia.showmygoal;

import static com.melvatia.showmygoal.HabitsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.*;
import android.view.*;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;

import com.melvatia.showmygoal.activities.*;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.Calendar;
import java.util.List;

/** The rules the habit jobs rest on: the add screen's checks and fields, the days marked, the reminder alarms. */
@RunWith(RobolectricTestRunner.class)
public class HabitRulesTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.useBackend();
    }

    /**
     * Opens the add screen directly rather than through the main screen's menu. The user is logged
     * in first, then the name is typed, then the given ids are tapped in order; the order matters
     * because an earlier tap can open the picker that a later one chooses from.
     */
    static AddHabitActivity addScreen(int user, String name, int... taps) {
        logIn(user);
        AddHabitActivity add = Robolectric.setupActivity(AddHabitActivity.class);
        type(add, R.id.habit_name_edit_text, name);
        tap(add, taps);
        return add;
    }

    static JSONObject byName(int user, String name) throws Exception {
        org.json.JSONArray all = habits(user, "get_habits");
        // The loop has no bound: if no habit has the name, getJSONObject throws JSONException once
        // i passes the array's length, so the test fails instead of spinning.
        for (int i = 0; ; i++) if (all.getJSONObject(i).getString("habit_name").equals(name)) return all.getJSONObject(i);
    }

    @Test
    public void launchingForFriendsWarnsWithoutAFriendAndNeedsTheConfirmation() throws Exception {
        int me = signUp("Ann");
        AddHabitActivity add = addScreen(me, "Squat");
        ((ViewGroup) add.findViewById(R.id.habit_for_select)).getChildAt(1).performClick();
        assertEquals(View.VISIBLE, add.findViewById(R.id.check).getVisibility());
        // With no names given, the picker is closed with nobody ticked, which raises the warning
        // dialog and leaves the launch list at None.
        pickFriends();
        assertEquals("Please Select Atleast 1 Friend", dialogMessage());
        assertEquals("Launch for:\nNone", text(add, R.id.selected_friends_text_view).trim());

        // Saving with the confirmation box unticked must set an error on it, keep the screen open
        // and store nothing on the server.
        tap(add, R.id.add_habit_button);
        TestSupport.awaitReplies();
        assertEquals("Please check this field", ((CheckBox) add.findViewById(R.id.check)).getError().toString());
        assertFalse(add.isFinishing());
        assertEquals(0, habits(me, "get_habits").length());

        ((ViewGroup) add.findViewById(R.id.habit_for_select)).getChildAt(0).performClick();
        // Going back to child 0, for myself, lets the save through with the default daily type,
        // freq_type 0.
        save(add);
        assertEquals("0", byName(me, "Squat").getString("freq_type"));
    }

    @Test
    public void eachFrequencyChoiceSendsItsType() throws Exception {
        int me = signUp("Ann");
        // Friday is picked under specific days and then Daily is chosen, so the later choice wins:
        // type 0 with the day list sent empty.
        AddHabitActivity daily = addScreen(me, "Daily", R.id.frequency_layout, R.id.frequency_specific_days_view,
                R.id.frequency_option_button_friday, R.id.frequency_daily_view);
        assertEquals("Daily", text(daily, R.id.frequency_details_text_view));
        save(daily);
        AddHabitActivity days = addScreen(me, "Weekend", R.id.frequency_layout, R.id.frequency_specific_days_view,
                R.id.frequency_option_button_saturday, R.id.frequency_option_button_sunday);
        // Saturday is tapped before Sunday, yet the text lists Sunday first. Days are numbered 0
        // for Sunday to 6 for Saturday, so the server receives "[0, 6]".
        assertEquals("Su,Sa", text(days, R.id.frequency_details_text_view));
        save(days);
        AddHabitActivity perWeek = addScreen(me, "Thrice", R.id.frequency_layout, R.id.frequency_per_week_view,
                R.id.frequency_per_week_options);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        assertEquals("3/Week", text(perWeek, R.id.frequency_details_text_view));
        save(perWeek);

        JSONObject d = byName(me, "Daily"), w = byName(me, "Weekend"), p = byName(me, "Thrice");
        assertEquals("0 []", d.getString("freq_type") + " " + d.getString("freq_specific_days"));
        assertEquals("1 [0, 6]", w.getString("freq_type") + " " + w.getString("freq_specific_days"));
        assertEquals("2 3", p.getString("freq_type") + " " + p.getString("freq_per_week"));
    }

    @Test
    public void theStripGreysUnscheduledDaysButShowsTheirCheckinsAndOnlyThisWeek() throws Exception {
        int me = signUp("Ann");
        LocalDate today = LocalDate.now();
        // DayOfWeek.getValue runs from 1 for Monday to 7 for Sunday, and % 7 maps Sunday to 0 to
        // match the app's day numbers. On a Wednesday this sends "[3]", so only today's weekday is
        // scheduled.
        int h = addHabit(me, "Gym", "freq_type", "1", "freq_specific_days", "[" + today.getDayOfWeek().getValue() % 7 + "]");
        // Today gets a skip with a comment, yesterday a success, and seven days ago a fail; the
        // last lies outside the strip, which covers today and the six days before.
        checkin(h, today, "2", "rest");
        checkin(h, today.minusDays(1), "0", "");
        checkin(h, today.minusDays(7), "1", "");

        View row = row(habitsTab(me, 1), 0);

        // Today is scheduled, so it stays tappable. Yesterday is unscheduled and disabled, yet
        // still coloured green by its check-in. The older five are disabled grey, including the
        // day whose fail is a week old.
        assertTrue(row.findViewById(DAYS[6]).isEnabled());
        assertEquals(R.drawable.circle_bg_skip_comment, background(row, DAYS[6]));
        assertFalse(row.findViewById(DAYS[5]).isEnabled());
        assertEquals(R.drawable.circle_bg_green, background(row, DAYS[5]));
        for (int i = 0; i < 5; i++) {
            assertFalse(row.findViewById(DAYS[i]).isEnabled());
            assertEquals(R.drawable.circle_bg_disabled, background(row, DAYS[i]));
        }
    }

    @Test
    public void aRowDrawnAgainForADailyHabitTakesTapsOnEveryDay() throws Exception {
        int me = signUp("Ann");
        addHabit(me, "Gym", "freq_type", "1", "freq_specific_days", "[0]");
        addHabit(me, "Walk");
        RecyclerView list = list(habitsTab(me, 2));
        // Gym is scheduled only on Sundays, so its row has disabled days. Rebinding that same
        // holder with Walk's position must re-enable all seven days that the earlier bind turned
        // off.
        int gym = text(row(list, 0), R.id.habit_name_item_text_view).equals("Gym") ? 0 : 1;
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(gym);
        ((HabitsAdapter) list.getAdapter()).onBindViewHolder((HabitsAdapter.ViewHolder) holder, 1 - gym); // recycled for Walk
        for (int day : DAYS) assertTrue(holder.itemView.findViewById(day).isEnabled());
    }

    @Test
    public void theStripPlacesItsPopupsInDensityPixelsWhateverTheScreensPhysicalDpi() {
        Context app = RuntimeEnvironment.getApplication();
        android.util.DisplayMetrics screen = app.getResources().getDisplayMetrics();
        // xdpi is pushed to 1.5 times the density dpi; the expected value uses only the logical
        // density, so a conversion based on physical dpi would fail here.
        screen.xdpi = screen.densityDpi * 1.5f;
        assertEquals(Math.round(25 * screen.density), Helper.dpToPx(app, 25));
    }

    @Test
    public void aHabitAlarmFallsOnItsWeekdayWithItsOwnRequestCode() {
        Context app = RuntimeEnvironment.getApplication();
        // The hour is half a day from now. The alarm on today's weekday therefore lands either
        // later today or about six and a half days ahead, never at the current moment.
        int hour = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 12) % 24;
        long now = System.currentTimeMillis();
        // Days 0 to 6 give request codes 421 to 427, that is 42*10 plus Calendar's DAY_OF_WEEK
        // (day + 1). Cancelling day 3 removes 424, which leaves 6 alarms.
        for (int day = 0; day < 7; day++) Helper.scheduleAlarmForDay_Habit(42, "Tea", app, day, hour, 30);
        Helper.cancelAlarm_Habit(42, "Tea", app, 3);

        List<ScheduledAlarm> set = alarms(42);
        assertEquals(6, set.size());
        for (ScheduledAlarm alarm : set) {
            int code = shadowOf(alarm.operation).getRequestCode();
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.triggerAtTime);
            assertNotEquals(424, code);
            // Subtracting 42*10 from the code leaves Calendar's weekday, where Sunday is 1.
            assertEquals(code - 420, at.get(Calendar.DAY_OF_WEEK));
            assertEquals(hour + ":30", at.get(Calendar.HOUR_OF_DAY) + ":" + at.get(Calendar.MINUTE));
            assertTrue(alarm.triggerAtTime > now && alarm.triggerAtTime <= weekAfter(now));
            Intent sent = shadowOf(alarm.operation).getSavedIntent();
            // The intent's "sid" extra carries the same request code that the alarm was registered
            // under.
            assertEquals(code, sent.getIntExtra("sid", 0));
            assertEquals("Tea", sent.getStringExtra("habit_name"));
        }
    }

    @Test
    public void theAlarmSetAgainReplacesTheFiredOneAndFiresAgainWithTheSameReminder() throws Exception {
        // Day 2 gives request code 773. Sending the operation and idling the looper runs the
        // receiver, which posts a notification and sets the alarm again.
        Helper.scheduleAlarmForDay_Habit(77, "Nap", RuntimeEnvironment.getApplication(), 2, 14, 0);
        alarms(77).get(0).operation.send();
        idle();
        // Clearing the first notification means the notification read below can only come from the
        // second firing.
        RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class).cancelAll();
        List<ScheduledAlarm> again = alarms(77);
        assertEquals(1, again.size());
        assertEquals(773, shadowOf(again.get(0).operation).getRequestCode());
        again.get(0).operation.send();
        idle();

        assertEquals("Nap", shadowOf(lastNotification()).getContentTitle().toString());
        // After two firings there is still one alarm, so each reschedule replaces the fired alarm
        // instead of adding a new one.
        assertEquals(1, alarms(77).size());
    }
}
