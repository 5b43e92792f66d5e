/*
 * Drives the Habits screens end to end under Robolectric. Static helpers post URL-encoded forms
 * over HTTP to the server named by the showmygoal.server property; they create users, friendships,
 * habits and check-ins, and read stored state back. View helpers tap by id, lay out lists so their
 * rows exist, and read drawable resource ids, popups and dialogs. Screens are chained through the
 * static mainScreen controller: habitsTab creates it, start pauses it while following the next
 * started intent, and back resumes it and waits for a row count. Alarms are read from the shadow
 * AlarmManager, filtered by request code.
 */
package com.melvatia.showmygoal;

import static org.junit.Assert.*;
import static com.melvatia.showmygoal.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.melvatia.showmygoal.activities.*;
import com.melvatia.showmygoal.fragments.*;
import com.roomorama.caldroid.DateGridFragment;
import com.wdullaer.materialdatetimepicker.time.*;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import org.json.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.*;

import java.io.OutputStream;
import java.net.*;
import java.time.LocalDate;
import java.util.*;

import hirondelle.date4j.DateTime;

/** The habit jobs of the Habits tab, run as a user would against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HabitsTest {

    /** A week on the wall clock from the given time, as Calendar counts it. */
    static long weekAfter(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        // Adding DATE rather than milliseconds keeps the wall-clock time of day, so across a
        // daylight-saving change the span is 167 or 169 hours.
        c.add(Calendar.DATE, 7);
        return c.getTimeInMillis();
    }
    /**
     * Strip buttons in display order: index 0 is six days ago and index 6 is today, as the tests'
     * check-ins show.
     */
    static final int[] DAYS = {R.id.item_button_day1, R.id.item_button_day2, R.id.item_button_day3,
            R.id.item_button_day4, R.id.item_button_day5, R.id.item_button_day6, R.id.item_button_day7};
    /**
     * Set by habitsTab and read by start and back, so a test must open the habits tab before it
     * navigates away from or back to the main screen.
     */
    static ActivityController<MainActivity> mainScreen;

    @Before
    public void setUp() throws Exception {
        TestSupport.useBackend();
        // The flag is static and outlives a single test, so it is cleared here and an earlier
        // test's edit cannot change how screens behave.
        Helper.HABIT_EDITED = false;
    }

    static JSONObject post(String endpoint, String... kv) throws Exception {
        // The body starts with a dummy "x=" so each real pair can be prefixed with '&' without
        // special-casing the first. Keys and values alternate and only values are URL-encoded; an
        // odd count throws ArrayIndexOutOfBoundsException.
        StringBuilder body = new StringBuilder("x=");
        for (int k = 0; k < kv.length; k += 2) body.append('&').append(kv[k]).append('=').append(URLEncoder.encode(kv[k + 1], "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("showmygoal.server") + "/app/index.php/andapp/" + endpoint).openConnection();
        // Enabling output and then writing the body makes HttpURLConnection send a POST.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        // The whole reply is read as UTF-8 and must be one JSON object. An error status makes
        // getInputStream throw IOException, which fails the test.
        return new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
    }

    static int signUp(String first) throws Exception {
        // The email has nanoTime in it, so several sign-ups with the same first name, in one test
        // or across tests, stay distinct. Every user's last name is Lee, which is why friends
        // appear as "Bob Lee".
        return post("register_user", "firstname", first, "lastname", "Lee", "email", first + System.nanoTime() + "@example.com",
                "password", "secret1", "phoneno", "555").getInt("user_id");
    }

    static void friends(int a, int b) throws Exception {
        post("add_friend", "user1", "" + a, "user2", "" + b);
        // a asks b, then b's first pending request is accepted. This relies on b being a fresh
        // user whose only request is a's.
        post("accept_request", "req_id", post("get_friend_requests", "user_id", "" + b).getJSONArray("friends").getJSONObject(0).getString("id"));
    }

    /** add_habit as the add screen sends it: a daily "Physical" habit for me, the given fields changed. */
    static int addHabit(int user, String name, String... changes) throws Exception {
        // The defaults a plain add sends: a daily Physical habit for myself, unshared, with no
        // reminder.
        List<String> kv = new ArrayList<>(Arrays.asList("user_type", "1", "habit_priority", "0", "habit_name", name, "habit_desc", "d",
                "user_id", "" + user, "habit_category", "Physical", "freq_type", "0", "freq_specific_days", "[]", "freq_per_week", "1",
                "shared_with", "[]", "habit_rem_state", "0", "habit_rem_time", "00:00:00", "habit_rem_days", "[]", "habit_type", "0",
                "habit_select_friends", "[]"));
        // Changes go after the defaults. When a form key repeats, PHP keeps the last value, so
        // each given pair overrides its default.
        kv.addAll(Arrays.asList(changes));
        return post("add_habit", kv.toArray(new String[0])).getInt("insertid");
    }

    static void checkin(int habit, LocalDate day, String status, String comment) throws Exception {
        // LocalDate prints as yyyy-MM-dd, the form the server takes for entry dates.
        post("add_checkin", "habit_id", "" + habit, "habit_entry_date", "" + day, "habit_status", status, "habit_comment", comment);
    }

    static String stored(int habit, LocalDate day) throws Exception {
        JSONObject r = post("get_single_checkin", "habit_id", "" + habit, "habit_entry_date", "" + day);
        // Flattened to "status/comment", for example "1/late" or "0/" with no comment, or "none"
        // when the server reports no check-in. Tests wait for these exact strings.
        return r.getInt("success") == 1 ? r.getJSONObject("checkin").getString("habit_status") + "/" + r.getJSONObject("checkin").getString("habit_comment") : "none";
    }

    static JSONArray habits(int user, String endpoint) throws Exception {
        // The caller picks the endpoint, get_habits or get_archived_habits. The range starts in
        // 2000 with an empty end date.
        return post(endpoint, "user_id", "" + user, "startdate", "2000-01-01", "enddate", "").getJSONArray("habits");
    }

    static void logIn(int user) {
        // Saves the user's details through Helper without any server call, so the screens opened
        // next act as this user.
        Helper.saveUserDetails(RuntimeEnvironment.getApplication(), user, "Ann", "Lee", "a@example.com", "555", "");
    }

    static MainActivity habitsTab(int user, int rows) throws Exception {
        logIn(user);
        // setup() runs create, start and resume. The controller is kept so start and back can
        // drive this screen's lifecycle later.
        mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainScreen.get();
        tap(main, R.id.tab_habits);
        // Waits for the list to hold exactly rows items. With 0 rows the count matches before
        // loading ends, so the shown empty-state view is also needed as proof that the load
        // finished.
        waitFor(() -> list(main) != null && list(main).getAdapter().getItemCount() == rows && (rows > 0 || find(main, R.id.add_no_view).isShown()));
        return main;
    }

    static <T extends Activity> ActivityController<T> start(Activity from, Class<T> type) {
        // Only the main screen is paused and stopped here; other screens, as in editScreen, handle
        // their own lifecycle.
        if (from == mainScreen.get()) mainScreen.pause().stop();
        // getNextStartedActivity consumes the recorded intent. The new activity is built from that
        // same intent so its extras reach it.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup();
    }

    static MainActivity back(int rows) throws Exception {
        // Brings the stopped main screen back through restart and resume, then waits until the
        // list shows the expected count after its reload.
        mainScreen.restart().resume();
        MainActivity main = mainScreen.get();
        waitFor(() -> list(main).getAdapter().getItemCount() == rows);
        return main;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View find(Object on, int id) {
        // Accepts an Activity or a View; anything else fails with ClassCastException.
        return on instanceof Activity ? ((Activity) on).findViewById(id) : ((View) on).findViewById(id);
    }

    static void tap(Object on, int... ids) {
        for (int id : ids) find(on, id).performClick();
    }

    static String text(Object on, int id) {
        return ((TextView) find(on, id)).getText().toString();
    }

    static void type(Object on, int id, String text) {
        ((TextView) find(on, id)).setText(text);
    }

    static RecyclerView list(Activity a) {
        return a.findViewById(R.id.habits_recycler_view);
    }

    static View row(Object list, int i) {
        // Robolectric lays nothing out by itself, and an unlaid RecyclerView has no children.
        // getChildAt(i) is the i-th attached child, which matches adapter position i only while
        // every row fits in the 4000-pixel height.
        RecyclerView r = list instanceof Activity ? list((Activity) list) : (RecyclerView) list;
        lay(r);
        return r.getChildAt(i);
    }

    static void lay(View v) {
        // A fixed exact 1080 by 4000 size, so layout is the same on every run whatever the
        // configured screen.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 4000);
    }

    static int background(View row, int id) {
        // Reads the resource id the background drawable was inflated from, so colours are compared
        // as drawable ids such as R.drawable.circle_bg_green.
        return shadowOf(row.findViewById(id).getBackground()).getCreatedFromResId();
    }

    static PopupWindow latestPopup() {
        // The most recently created popup window, which may be null or already dismissed. Tests
        // compare it by identity to see whether a new one opened.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static View showingPopup() throws Exception {
        waitFor(() -> latestPopup() != null && latestPopup().isShowing());
        return latestPopup().getContentView();
    }

    static String dialogMessage() {
        // The message text of the most recent dialog, read from android's standard message view.
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message);
    }

    static boolean hasMenuItem(Activity a, int id) {
        // The looper is drained first so any posted menu inflation has run before the toolbar's
        // menu is searched.
        idle();
        return ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(id) != null;
    }

    static void pickFriends(String... names) throws Exception {
        View picker = showingPopup();
        ListView list = picker.findViewById(R.id.friends_list_view);
        // Waits for the friend list to load unless no one is to be picked, because with no names
        // the list may stay empty.
        waitFor(() -> list.getAdapter().getCount() > 0 || names.length == 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Builds a fresh item view for each position and ticks it when its shown name matches
            // exactly. Clicking the checkbox on this unattached view still reaches the adapter's
            // listener.
            View item = list.getAdapter().getView(i, null, list);
            if (Arrays.asList(names).contains(text(item, R.id.friend_name_text_view))) tap(item, R.id.friend_select_checkbox);
        }
        // Done closes the picker and hands the picks, or the lack of any, to the screen.
        tap(picker, R.id.button_done);
    }

    static AddHabitActivity addScreen(MainActivity main, String name) {
        // Opens the add screen from the main screen's menu; start then pauses the main screen.
        shadowOf(main).clickMenuItem(R.id.show_add_habit);
        AddHabitActivity add = start(main, AddHabitActivity.class).get();
        type(add, R.id.habit_name_edit_text, name);
        return add;
    }

    static void remind(AddHabitActivity add, int hour, int minute, int... dayButtons) {
        // Turns the reminder on and ticks the given weekday buttons before the time is set.
        tap(add, R.id.reminder_switch);
        tap(add, dayButtons);
        tap(add, R.id.reminder_time_view);
        // Running the looper lets the time-picker dialog fragment be added, so it can be found by
        // its tag.
        idle();
        View face = ((TimePickerDialog) add.getFragmentManager().findFragmentByTag("TimePickerDialog")).getDialog().getWindow().getDecorView();
        ((RadialPickerLayout) face.findViewById(com.wdullaer.materialdatetimepicker.R.id.time_picker)).setTime(new Timepoint(hour, minute));
        tap(face, com.wdullaer.materialdatetimepicker.R.id.ok);
    }

    static void save(AddHabitActivity add) throws Exception {
        tap(add, R.id.add_habit_button);
        // Waits until the save reply has closed the screen before checking the toast.
        waitFor(add::isFinishing);
        assertEquals("Habit Added", ShadowToast.getTextOfLatestToast());
    }

    static List<ScheduledAlarm> alarms(int habit) {
        List<ScheduledAlarm> mine = new ArrayList<>();
        for (ScheduledAlarm a : shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            int code = shadowOf(a.operation).getRequestCode();
            // A habit's alarms use codes habit*10+1 to habit*10+7. For habit 42 those are 421 to
            // 427, and the next habit's codes start at 431, so ranges never overlap.
            if (code > habit * 10 && code <= habit * 10 + 7) mine.add(a);
        }
        return mine;
    }

    static Notification lastNotification() {
        // The notification posted with id 0.
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getNotification(0);
    }

    static GoalsCaldroidFragment calendar(Activity a) {
        return (GoalsCaldroidFragment) ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.habits_calendar);
    }

    static DateTime dateTime(LocalDate day) {
        // Midnight of the day, the key form the calendar's background map uses.
        return new DateTime(day.getYear(), day.getMonthValue(), day.getDayOfMonth(), 0, 0, 0, 0);
    }

    static int cell(Activity a, LocalDate day) {
        // A day with no background entry reads as 0.
        Drawable d = calendar(a).getBackgroundForDateTimeMap().get(dateTime(day));
        return d == null ? 0 : shadowOf(d).getCreatedFromResId();
    }

    static void tapDay(Activity single, LocalDate day) {
        for (DateGridFragment page : calendar(single).getFragments()) {
            GridView grid = page.getGridView();
            // Grid pages can begin with days of the previous month, but index 15 always falls in
            // the month shown, so it identifies the page. Pages whose grid is not yet created are
            // skipped.
            if (grid == null || page.getGridAdapter().getDatetimeList().get(15).getMonth() != day.getMonthValue()) continue;
            // Lays out the grid so its cell views exist before one is clicked; the click position
            // is the day's index in the page's date list.
            lay(grid);
            int pos = page.getGridAdapter().getDatetimeList().indexOf(dateTime(day));
            grid.performItemClick(grid.getChildAt(pos), pos, pos);
            return;
        }
        fail("no page for " + day);
    }

    static ActivityController<SingleHabitActivity> openCard(MainActivity main, int i) throws Exception {
        tap(row(main, i), R.id.card_view);
        ActivityController<SingleHabitActivity> single = start(main, SingleHabitActivity.class);
        // Waits until the calendar has created its month pages, then drains the looper so their
        // backgrounds are applied.
        waitFor(() -> calendar(single.get()).getDatePagerAdapters().size() > 0);
        idle();
        return single;
    }

    static EditHabitActivity editScreen(ActivityController<SingleHabitActivity> single) {
        shadowOf(single.get()).clickMenuItem(R.id.action_edit_habit);
        // The habit screen is paused and stopped by hand, since start pauses only the main screen;
        // restarting it later copies the return from the edit screen.
        single.pause().stop();
        return start(single.get(), EditHabitActivity.class).get();
    }

    static void editAction(ActivityController<SingleHabitActivity> single, int id, String message) throws Exception {
        EditHabitActivity edit = editScreen(single);
        tap(edit, id);
        assertEquals(message, dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(edit::isFinishing);
        single.restart().resume();
        assertTrue(single.get().isFinishing());
    }

    // ---- the jobs

    @Test
    public void habitsTabListsHabitsWithTheirWeek() throws Exception {
        int me = signUp("Ann");
        // A reminder on day 2 with its state on, so the row shows the reminder icon.
        int h = addHabit(me, "Run", "habit_rem_state", "1", "habit_rem_days", "[2]");
        LocalDate today = LocalDate.now();
        // Success today, a commented fail yesterday, no entry two days ago, and a skip six days
        // ago; these land on strip slots 6, 5, 4 and 0.
        checkin(h, today, "0", "");
        checkin(h, today.minusDays(1), "1", "tired");
        checkin(h, today.minusDays(6), "2", "");

        View row = row(habitsTab(me, 1), 0);

        assertEquals("Run", text(row, R.id.habit_name_item_text_view));
        assertEquals("Physical | Private", text(row, R.id.habit_details_item_text_view));
        assertEquals(View.VISIBLE, row.findViewById(R.id.reminderImageView).getVisibility());
        // A day label is the first two letters of the weekday's enum name, for example "WE".
        assertEquals(today.getDayOfWeek().toString().substring(0, 2), text(row, DAYS[6]));
        assertEquals(R.drawable.circle_bg_green, background(row, DAYS[6]));
        assertEquals(R.drawable.circle_bg_red_comment, background(row, DAYS[5]));
        assertEquals(R.drawable.circle_bg_normal, background(row, DAYS[4]));
        assertEquals(R.drawable.circle_bg_skip, background(row, DAYS[0]));
    }

    @Test
    public void aDayOfTheStripIsCheckedIn() throws Exception {
        int me = signUp("Ann");
        int h = addHabit(me, "Read");
        LocalDate today = LocalDate.now(), yesterday = today.minusDays(1);
        MainActivity main = habitsTab(me, 1);

        // Tapping today's slot opens the options; success stores status 0 with an empty comment,
        // "0/".
        tap(row(main, 0), DAYS[6]);
        assertEquals(View.VISIBLE, row(main, 0).findViewById(R.id.option_view).getVisibility());
        tap(row(main, 0), R.id.button_success);
        waitFor(() -> stored(h, today).equals("0/"));
        assertEquals(R.drawable.circle_bg_green, background(row(main, 0), DAYS[6]));

        // Yesterday's comment button opens a popup in which a fail is chosen and a comment typed
        // before Done stores "1/late".
        tap(row(main, 0), DAYS[5], R.id.button_comment);
        View popup = showingPopup();
        tap(popup, R.id.comments_button, R.id.button_fail);
        type(popup, R.id.comments_edit_text, "late");
        tap(popup, R.id.button_done);
        waitFor(() -> stored(h, yesterday).equals("1/late"));
        assertFalse(latestPopup().isShowing());
        assertEquals(R.drawable.circle_bg_red_comment, background(row(main, 0), DAYS[5]));

        // The empty option deletes the day's check-in, so the server returns none and the slot
        // goes back to normal.
        tap(row(main, 0), DAYS[6], R.id.button_empty);
        waitFor(() -> stored(h, today).equals("none"));
        assertEquals(R.drawable.circle_bg_normal, background(row(main, 0), DAYS[6]));

        tap(row(main, 0), DAYS[5], R.id.button_comment); // the day's check-in is asked for, then the tab left
        PopupWindow options = latestPopup();
        tap(main, R.id.tab_goals);
        main.getSupportFragmentManager().executePendingTransactions();
        TestSupport.awaitReplies();
        assertSame(options, latestPopup()); // its reply opens nothing
    }

    @Test
    public void oneHabitShowsItsMonthCalendar() throws Exception {
        int me = signUp("Ann");
        int h = addHabit(me, "Swim");
        // Day 15 of last month sits mid-grid and is never shown on the current month's page, so
        // its cell stays empty until the calendar moves back.
        LocalDate today = LocalDate.now(), lastMonth = today.minusMonths(1).withDayOfMonth(15);
        checkin(h, today, "0", "");
        checkin(h, lastMonth, "1", "rain");
        ActivityController<SingleHabitActivity> screen = openCard(habitsTab(me, 1), 0);
        SingleHabitActivity single = screen.get();
        waitFor(() -> cell(single, today) == R.drawable.calendar_cell_bg_success_today);

        assertEquals("Swim", text(single, R.id.habit_name_text_view));
        assertEquals("Physical | Daily", text(single, R.id.habit_details_text_view));
        assertEquals("Not Shared with any friend", text(single, R.id.shared_with_text_view));
        assertTrue(hasMenuItem(single, R.id.action_edit_habit));
        assertEquals(0, cell(single, lastMonth));
        // The left arrow moves to last month, whose backgrounds and comment list load only then.
        calendar(single).getLeftArrowButton().performClick();
        waitFor(() -> cell(single, lastMonth) == R.drawable.calendar_cell_bg_fail_comment);
        assertEquals("15:\t\train\n", text(single, R.id.comments_text_view));

        // The screen is closed with back and destroyed through its controller.
        single.onBackPressed();
        screen.pause().stop().destroy();
        assertTrue(single.isDestroyed());
    }

    @Test
    public void aDayOfTheCalendarIsSetFromItsQuickOptions() throws Exception {
        int me = signUp("Ann");
        int h = addHabit(me, "Walk");
        LocalDate today = LocalDate.now();
        SingleHabitActivity single = openCard(habitsTab(me, 1), 0).get();

        // Tapping a day opens its quick options; fail stores "1/" and turns today's cell to the
        // fail-today background.
        tapDay(single, today);
        tap(latestPopup().getContentView(), R.id.button_fail);
        waitFor(() -> stored(h, today).equals("1/"));
        assertEquals(R.drawable.calendar_cell_bg_fail_today, cell(single, today));

        // The comment choice opens a second popup; the typed comment is stored alongside the
        // existing fail status, "1/sore".
        tapDay(single, today);
        tap(latestPopup().getContentView(), R.id.comments_button);
        View popup = showingPopup();
        type(popup, R.id.comments_edit_text, "sore");
        tap(popup, R.id.button_done);
        waitFor(() -> stored(h, today).equals("1/sore"));
        assertEquals(today.getDayOfMonth() + ":\t\t\tsore\n", text(single, R.id.comments_text_view));

        tapDay(single, today);
        tap(latestPopup().getContentView(), R.id.button_empty);
        waitFor(() -> stored(h, today).equals("none"));
        assertEquals(R.drawable.calendar_cell_bg_today, cell(single, today));
    }

    @Test
    public void aHabitSharedWithAFriendListsThem() throws Exception {
        int me = signUp("Ann"), bob = signUp("Bob");
        friends(me, bob);
        AddHabitActivity add = addScreen(habitsTab(me, 0), "Chess");
        // Ticks Bob in the share picker; the add screen then shows the count of friends it is
        // shared with.
        tap(add, R.id.share_with_friends_layout);
        pickFriends("Bob Lee");
        assertEquals("1 Friends", text(add, R.id.shared_with_count));
        save(add);
        MainActivity main = back(1);
        // No category was picked on the add screen, so the row shows "No Category".
        assertEquals("No Category | 1 Friend", text(row(main, 0), R.id.habit_details_item_text_view));

        SingleHabitActivity single = openCard(main, 0).get();
        assertEquals("Shared with 1 Friend", text(single, R.id.shared_with_text_view));
        tap(single, R.id.shared_with_text_view);
        ListView list = start(single, SharedFriendListActivity.class).get().findViewById(R.id.shared_friends_list_view);
        waitFor(() -> list.getAdapter().getCount() == 1);
        View friend = list.getAdapter().getView(0, null, list);
        assertEquals("Bob Lee", text(friend, R.id.shared_friend_name_text_view));
    }

    @Test
    public void habitsLaunchedForAFriendReachTheirRequestsBeforeGoalRequestsToBeRejectedOrAccepted() throws Exception {
        int me = signUp("Ann"), bob = signUp("Bob");
        friends(me, bob);
        // habit_type 1 with Bob listed launches Stretch for Bob, and a goal is launched for him in
        // the same way. Both become requests waiting for him.
        addHabit(me, "Stretch", "habit_type", "1", "habit_select_friends", "[" + bob + "]");
        post("add_goal", "user_type", "1", "goal_priority", "0", "goal_name", "Save", "goal_desc", "", "user_id", "" + me,
                "goal_category", "Financial", "goal_startdate", "" + LocalDate.now(), "goal_enddate", "" + LocalDate.now().plusDays(30),
                "goal_target", "100", "shared_with", "[]", "goal_rem_state", "0", "goal_rem_time", "00:00:00", "goal_rem_days", "[]",
                "goal_type", "1", "goal_select_friends", "[" + bob + "]");
        AddHabitActivity add = addScreen(habitsTab(me, 0), "Plank");
        ((ViewGroup) add.findViewById(R.id.habit_for_select)).getChildAt(1).performClick();
        pickFriends("Bob Lee");
        assertEquals("Launch for:\nBob Lee", text(add, R.id.selected_friends_text_view).trim());
        tap(add, R.id.check);
        save(add);
        // A habit launched for a friend adds nothing to my own list.
        assertEquals(0, habits(me, "get_habits").length());

        logIn(bob);
        // Bob's main screen opens the habit request popup on its own at start-up, before the goal
        // requests.
        MainActivity bobs = Robolectric.buildActivity(MainActivity.class).setup().get();
        View popup = showingPopup();
        PopupWindow habitWindow = latestPopup();
        assertEquals("Habit Requests", text(popup, R.id.title_text_view));
        RecyclerView requests = popup.findViewById(R.id.requests_recycler_view);
        // The second row holds Ann's later request. Rejecting the first row, Stretch, leaves Plank
        // alone in the list.
        assertEquals("Choose Later | Request by Ann Lee", text(row(requests, 1), R.id.request_details_text_view));
        tap(row(requests, 0), R.id.reject_request_button);
        waitFor(() -> requests.getAdapter().getItemCount() == 1);
        assertEquals("Plank", text(row(requests, 0), R.id.request_name_text_view));
        // Accepting the last habit request closes that window and opens the goal request window in
        // its place.
        tap(row(requests, 0), R.id.accept_request_button);
        waitFor(() -> latestPopup() != habitWindow && latestPopup().isShowing());

        assertFalse(habitWindow.isShowing());
        assertEquals("Goal Requests", text(latestPopup().getContentView(), R.id.title_text_view));
        latestPopup().dismiss();
        tap(bobs, R.id.tab_habits);
        waitFor(() -> list(bobs) != null && list(bobs).getAdapter().getItemCount() == 1);
        assertEquals("Plank", text(row(bobs, 0), R.id.habit_name_item_text_view));
    }

    @Test
    public void aHabitIsEditedAndItsRemindersMoved() throws Exception {
        int me = signUp("Ann");
        // Three times a week with a Monday reminder at 7:30; the edit screen shows that time as
        // "7:30 AM".
        int h = addHabit(me, "Run", "freq_type", "2", "freq_per_week", "3", "habit_rem_state", "1",
                "habit_rem_time", "7:30:0", "habit_rem_days", "[1]");
        ActivityController<SingleHabitActivity> single = openCard(habitsTab(me, 1), 0);
        EditHabitActivity edit = editScreen(single);
        assertEquals("Run", text(edit, R.id.habit_name_edit_text));
        assertEquals("3/Week", text(edit, R.id.frequency_details_text_view));
        assertEquals("7:30 AM", text(edit, R.id.reminder_time_text_view));

        type(edit, R.id.habit_name_edit_text, "Run far");
        // Ticking Friday adds day 5 to the reminder days, which become [1, 5] with one alarm for
        // each.
        tap(edit, R.id.reminder_button_friday, R.id.save_habit_button);
        waitFor(edit::isFinishing);

        assertEquals("Habit Updated", ShadowToast.getTextOfLatestToast());
        JSONObject saved = habits(me, "get_habits").getJSONObject(0);
        assertEquals("Run far 2 [1, 5]", saved.getString("habit_name") + " " + saved.getString("freq_type") + " " + saved.getString("habit_rem_days"));
        assertEquals(2, alarms(h).size());
        // Once edited, the habit screen resumes and closes itself, and the list shows the new
        // name.
        single.restart().resume();
        assertTrue(single.get().isFinishing());
        MainActivity main = back(1);
        waitFor(() -> text(row(main, 0), R.id.habit_name_item_text_view).equals("Run far"));
    }

    @Test
    public void aHabitIsStartedOver() throws Exception {
        int me = signUp("Ann");
        int h = addHabit(me, "Read");
        checkin(h, LocalDate.now(), "0", "");
        // Starting over removes the habit's check-ins, so today's success reads none afterwards.
        editAction(openCard(habitsTab(me, 1), 0), R.id.start_over_habit, "Do you want to start over this habit ?");

        assertEquals("none", stored(h, LocalDate.now()));
        MainActivity main = back(1);
        waitFor(() -> background(row(main, 0), DAYS[6]) == R.drawable.circle_bg_normal);
    }

    @Test
    public void anArchivedHabitIsReadOnlyAndMyHabitsStillTakeDayTaps() throws Exception {
        int me = signUp("Ann");
        addHabit(me, "Keep");
        AddHabitActivity add = addScreen(habitsTab(me, 1), "Old");
        remind(add, 8, 0, R.id.reminder_button_sunday);
        save(add);
        // Keep was added first, so Old is the second habit in the list.
        int old = habits(me, "get_habits").getJSONObject(1).getInt("habit_id");
        assertEquals(1, alarms(old).size());
        editAction(openCard(back(2), 1), R.id.archive_habit, "Do you want to archive this habit ?");

        // Archiving cancels the habit's reminder alarm and moves it to the archived list.
        assertEquals(0, alarms(old).size());
        assertEquals("Old", habits(me, "get_archived_habits").getJSONObject(0).getString("habit_name"));
        MainActivity main = back(1);
        shadowOf(main).clickMenuItem(R.id.show_archived_habits);
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof ArchivedHabitsFragment
                && list(main).getAdapter().getItemCount() == 1);
        View archived = row(main, 0);
        assertEquals("No Category | Private", text(archived, R.id.habit_details_item_text_view));
        // An archived row's strip takes no day taps, and its card has no edit menu and opens no
        // popup when a day is tapped.
        tap(archived, DAYS[6]);
        assertNotEquals(View.VISIBLE, archived.findViewById(R.id.option_view).getVisibility());
        ActivityController<SingleHabitActivity> readOnly = openCard(main, 0);
        assertFalse(hasMenuItem(readOnly.get(), R.id.action_edit_habit));
        PopupWindow before = latestPopup();
        tapDay(readOnly.get(), LocalDate.now());
        assertSame(before, latestPopup());

        readOnly.pause().stop().destroy();
        mainScreen.restart().resume();
        // Popping the back stack returns from the archived list to my habits, where day taps work
        // again.
        main.getSupportFragmentManager().popBackStackImmediate();
        waitFor(() -> list(main).getAdapter().getItemCount() == 1);
        View mine = row(main, 0);
        assertEquals("Keep", text(mine, R.id.habit_name_item_text_view));
        tap(mine, DAYS[6]);
        assertEquals(View.VISIBLE, mine.findViewById(R.id.option_view).getVisibility());
    }

    @Test
    public void aHabitIsDeletedWithItsReminders() throws Exception {
        int me = signUp("Ann");
        AddHabitActivity add = addScreen(habitsTab(me, 0), "Gone");
        remind(add, 9, 15, R.id.reminder_button_tuesday, R.id.reminder_button_friday);
        save(add);
        int h = habits(me, "get_habits").getJSONObject(0).getInt("habit_id");
        assertEquals(2, alarms(h).size());
        editAction(openCard(back(1), 0), R.id.delete_habit, "Do you want to delete this habit ?");

        // Deleting removes both alarms and the habit, and the main screen falls back to its
        // empty-state view.
        assertEquals(0, alarms(h).size());
        assertEquals(0, habits(me, "get_habits").length());
        mainScreen.restart().resume();
        waitFor(() -> mainScreen.get().findViewById(R.id.add_no_view).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aHabitIsAddedForMeAndItsReminderPostedOnItsWeekdayThenSetAgain() throws Exception {
        int me = signUp("Ann");
        MainActivity main = habitsTab(me, 0);
        // With no habits, the empty-state view itself opens the add screen.
        tap(main, R.id.add_no_view);
        AddHabitActivity add = start(main, AddHabitActivity.class).get();
        type(add, R.id.habit_name_edit_text, "Floss");
        type(add, R.id.habit_desp_edit_text, "nightly");
        remind(add, 21, 40, R.id.reminder_button_thursday);
        assertEquals("9:40 PM", text(add, R.id.reminder_time_text_view));
        save(add);
        JSONObject saved = habits(me, "get_habits").getJSONObject(0);
        // The reminder time is sent as hour:minute:second without zero-padding, here "21:40:0".
        assertEquals("nightly [4] 21:40:0", saved.getString("habit_desc") + " " + saved.getString("habit_rem_days") + " " + saved.getString("habit_rem_time"));
        assertEquals("Floss", text(row(back(1), 0), R.id.habit_name_item_text_view));
        List<ScheduledAlarm> set = alarms(saved.getInt("habit_id"));
        assertEquals(1, set.size());
        // The request code is the habit id times 10 plus Calendar.THURSDAY, which is 5.
        assertEquals(saved.getInt("habit_id") * 10 + Calendar.THURSDAY, shadowOf(set.get(0).operation).getRequestCode());

        long fired = System.currentTimeMillis();
        set.get(0).operation.send();
        idle();

        assertEquals("Floss", shadowOf(lastNotification()).getContentTitle().toString());
        assertEquals("Time to update your Progress", shadowOf(lastNotification()).getContentText().toString());
        // The replacement alarm must land no earlier than one week after the firing and less than
        // a minute after that point.
        long next = alarms(saved.getInt("habit_id")).get(0).triggerAtTime - weekAfter(fired);
        assertTrue(next >= 0 && next < 60000);
    }
}
