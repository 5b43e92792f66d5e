/*
 * Runs the goal features end to end under Robolectric. Each test first creates users, friendships,
 * goals and check-ins by posting the app's own form-encoded requests to the backend with post(),
 * then launches the real activities as a logged-in user and drives their views, popups, dialogs,
 * menus and the time picker. The mainScreen and goalScreen fields hold the controllers of the
 * screens under whatever is open, so helpers can stop them when a screen opens on top and restart
 * them on return, as the app's lifecycle would. settle() is called after each action that starts a
 * request, waiting until every spinner is gone and no request is left pending, before the screens
 * are read.
 */
package com.melvatia.showmygoal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.melvatia.showmygoal.activities.*;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.*;

import java.net.*;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.*;

/** The goal jobs, run from the main screen against the backend stand-in, on data made as the app makes it. */
@RunWith(RobolectricTestRunner.class)
public class GoalsTest {

    /**
     * ISO yyyy-MM-dd strings, as LocalDate.toString gives, worked out once when the class loads
     * and used as goal start and end dates.
     */
    static final String TODAY = LocalDate.now().toString(), IN_A_MONTH = LocalDate.now().plusMonths(1).toString();
    /**
     * User id to the unique email newUser made, since login_user needs the email; static so a
     * GoalsTest made inside another test class sees the users it created.
     */
    static final Map<Integer, String> EMAILS = new HashMap<>();
    /**
     * Set by each launchAs, so after launching as a second user it controls that user's main
     * screen.
     */
    ActivityController<MainActivity> mainScreen;
    /**
     * Set by openGoal; closeEditor restarts it to check that the goal screen closes.
     */
    ActivityController<SingleGoalActivity> goalScreen;

    @Before
    public void setUp() throws Exception {
        TestSupport.useBackend();
        Helper.hideProgressDialog();
    }

    @Test
    public void listsMyGoalsAndTheCardsPlusLogsProgress() throws Exception {
        // The goal gets target 100 in place of addGoal's default 10.
        int ann = newUser("Ann");
        addGoal(ann, "Run 100 km", IN_A_MONTH, "goal_target", "100");
        RecyclerView list = goals(launchAs(ann));
        assertEquals("Run 100 km", text(row(list, 0), R.id.goal_name_item_text_view));
        // The card's details read category | sharing | end date as dd/MM/yy | target.
        assertEquals("Physical | Private | " + date(IN_A_MONTH, "dd/MM/yy") + " | Target: 100", text(row(list, 0), R.id.goal_details_text_view));
        assertEquals("0", text(row(list, 0), R.id.current_progress_text_view));
        assertEquals("Achieved", text(row(list, 0), R.id.achived) + text(row(list, 0), R.id.achivedDate)); // no date yet

        click(row(list, 0), R.id.plus_button);
        View progress = popup().getContentView();
        // Lets the popup finish any request it started before the done button is used.
        settle();
        click(progress, R.id.goal_button_done); // no amount typed yet: nothing is sent
        assertTrue(popup().isShowing());
        type(progress, R.id.goal_progress_edit_text, "12.5");
        type(progress, R.id.goal_comments_edit_text, "first");
        click(progress, R.id.goal_button_done);
        // A typed amount is sent and the popup closes; settle then waits for the list to reload.
        assertFalse(popup().isShowing());
        settle();
        assertEquals("12.5", text(row(list, 0), R.id.current_progress_text_view));
        // The balance is target minus progress: 100 - 12.5 = 87.5.
        assertEquals("87.5", text(row(list, 0), R.id.balance_text_view));
        // The last achieved date is today, formatted like 20 Jan 2024.
        assertEquals(date(TODAY, "dd MMM yyyy"), text(row(list, 0), R.id.achivedDate));
    }

    @Test
    public void aGoalLaunchedForAFriendReachesHisRequestsWhereHeAcceptsOrRejectsIt() throws Exception {
        int ann = newUser("Ann"), bob = newUser("Bob");
        // Friendship comes first so Bob is listed in Ann's friend picker.
        makeFriends(ann, bob);
        MainActivity main = launchAs(ann);
        AddGoalActivity add = openAddGoal(main);
        View form = screen(add);
        ((ViewGroup) form.findViewById(R.id.goal_for_select)).getChildAt(1).performClick(); // "for friends"
        pickFriends("Bob Lee");
        assertEquals("Launch for:\nBob Lee", text(form, R.id.selected_friends_text_view).trim());
        // Ticks the confirmation box that AddGoalActivity requires before it sends.
        click(form, R.id.check);
        submitGoal(add, "Walk daily", "30");
        // a second goal request, and a habit request, whose popup comes first
        addGoal(ann, "Sleep early", IN_A_MONTH, "goal_type", "1", "goal_select_friends", "[" + bob + "]");
        // A habit request to Bob; habit_type 1 with Bob in habit_select_friends mirrors goal_type
        // 1 for goals.
        post("add_habit", "user_type", "1", "habit_priority", "0", "habit_name", "Floss", "habit_desc", "", "user_id", "" + ann,
                "habit_category", "Physical", "freq_type", "0", "freq_specific_days", "[]", "freq_per_week", "0", "shared_with", "[]",
                "habit_rem_state", "0", "habit_rem_time", "00:00:00", "habit_rem_days", "[]", "habit_type", "1", "habit_select_friends", "[" + bob + "]");

        // Launching as Bob replaces mainScreen with his main screen, and his pending requests pop
        // up there.
        MainActivity bobs = launchAs(bob);
        PopupWindow habitRequests = popup();
        assertEquals("Habit Requests", text(habitRequests.getContentView(), R.id.title_text_view));
        // Only after the habit popup is dismissed does the goal request popup show.
        click(habitRequests.getContentView(), R.id.button_dismiss);
        settle();
        PopupWindow requests = popup();
        assertEquals("Goal Requests", text(requests.getContentView(), R.id.title_text_view));
        RecyclerView rows = requests.getContentView().findViewById(R.id.requests_recycler_view);
        // Two goal requests: the one from the form and the one posted with addGoal.
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals("Walk daily", text(row(rows, 0), R.id.request_name_text_view));
        assertTrue(text(row(rows, 0), R.id.request_details_text_view).startsWith("Choose Later | Request by Ann Lee\n"));

        // Accepting removes that row but keeps the popup open while any request is left.
        click(row(rows, 0), R.id.accept_request_button);
        TestSupport.waitFor(() -> rows.getAdapter().getItemCount() == 1);
        assertTrue(requests.isShowing());
        click(row(rows, 0), R.id.reject_request_button);
        // Rejecting the last request empties the list, and the popup closes.
        TestSupport.waitFor(() -> !requests.isShowing());

        mainScreen.pause().resume(); // back to the app later: the list reloads
        settle();
        // Only the accepted goal joins Bob's list; the rejected one does not.
        assertEquals(1, goals(bobs).getAdapter().getItemCount());
        assertEquals("Walk daily", text(row(goals(bobs), 0), R.id.goal_name_item_text_view));
    }

    @Test
    public void oneGoalShowsItsCheckInsWhichCanBeEditedAndCleared() throws Exception {
        int ann = newUser("Ann");
        int goal = addGoal(ann, "Lose weight", IN_A_MONTH);
        // Check-ins on two days so the order of the list can be checked.
        checkIn(goal, LocalDate.now().minusDays(1).toString(), "1", "slow start");
        checkIn(goal, TODAY, "3", "good day");
        SingleGoalActivity single = openGoal(launchAs(ann));
        RecyclerView checkins = single.findViewById(R.id.goal_checkins_recycler_view);
        assertEquals("Not Shared", text(screen(single), R.id.shared_with_text_view));
        assertEquals(2, checkins.getAdapter().getItemCount());
        // Row 0 is today's check-in: the newest is listed first.
        View latest = row(checkins, 0);
        assertEquals(date(TODAY, "dd MMMM yyyy"), text(latest, R.id.goal_item_date_text_view));
        assertEquals("good day", text(latest, R.id.goal_item_comments_text_view));
        assertEquals("+3", text(latest, R.id.goal_item_progress_text_view));

        latest.performClick(); // opens the card's options
        click(latest, R.id.goal_item_checkin_edit);
        View edit = popup().getContentView();
        assertEquals("Edit Progress", text(edit, R.id.title_text_view));
        assertEquals("3", text(edit, R.id.goal_progress_edit_text));
        type(edit, R.id.goal_progress_edit_text, "");
        click(edit, R.id.goal_button_done); // the amount cleared: nothing is sent
        assertTrue(popup().isShowing());
        type(edit, R.id.goal_progress_edit_text, "4");
        click(edit, R.id.goal_button_done);
        settle();
        // After the edit the row shows the amount as a decimal, +4.0, where the server-loaded one
        // showed +3.
        assertEquals("+4.0", text(row(checkins, 0), R.id.goal_item_progress_text_view));

        // Row 1 is cleared first so row 0 still names the remaining check-in; the other order
        // would leave row 1 empty.
        click(row(checkins, 1), R.id.goal_item_checkin_clear);
        settle();
        click(row(checkins, 0), R.id.goal_item_checkin_clear);
        settle();
        assertEquals(0, checkins.getAdapter().getItemCount());
        // With no check-ins left the empty-state text appears.
        assertEquals(View.VISIBLE, single.findViewById(R.id.no_text_view).getVisibility());
    }

    @Test
    public void aGoalIsEditedStartedOverAndDeletedWithItsReminder() throws Exception {
        int ann = newUser("Ann");
        int goal = addGoal(ann, "Run 100 km", IN_A_MONTH);
        checkIn(goal, TODAY, "4", "");
        MainActivity main = launchAs(ann);
        EditGoalActivity edit = openEditor(main);
        View form = screen(edit);
        assertEquals("Run 100 km", text(form, R.id.goal_name_edit_text));
        type(form, R.id.goal_name_edit_text, "Run 50 km");
        type(form, R.id.goal_target_edit_text, "50");
        // Turning the reminder on enables the day buttons and the time view used next.
        click(form, R.id.reminder_switch);
        click(form, R.id.reminder_button_monday);
        click(form, R.id.reminder_time_view);
        pickTime(edit, 12, 5);
        assertEquals("12:05 PM", text(form, R.id.reminder_time_text_view));
        // Saving closes the editor; closeEditor then waits for that and returns to the list.
        click(form, R.id.add_goal_button);
        closeEditor(edit);
        assertEquals("Goal Updated", ShadowToast.getTextOfLatestToast());
        // Request codes are -(goal id * 10 + Calendar weekday), and Calendar.MONDAY is 2, so goal
        // 7 would give -72.
        assertEquals(-(goal * 10 + 2), shadowOf(alarms().get(0).operation).getRequestCode()); // Monday
        View card = row(goals(main), 0);
        assertEquals("Run 50 km", text(card, R.id.goal_name_item_text_view));
        assertTrue(text(card, R.id.goal_details_text_view).endsWith("Target: 50"));
        assertEquals(View.VISIBLE, card.findViewById(R.id.reminderImageView).getVisibility());
        // Editing name and target leaves the logged progress of 4 in place.
        assertEquals("4", text(card, R.id.current_progress_text_view));

        edit = openEditor(main);
        // The reopened editor loads the saved reminder time back from the goal.
        assertEquals("12:05 PM", text(screen(edit), R.id.reminder_time_text_view));
        click(screen(edit), R.id.start_over_goal);
        confirm("Do you want to start over this goal ?");
        closeEditor(edit);
        // Start over resets progress to 0 but keeps the goal.
        assertEquals("0", text(row(goals(main), 0), R.id.current_progress_text_view));

        edit = openEditor(main);
        click(screen(edit), R.id.delete_goal);
        confirm("Do you want to delete this goal ?");
        closeEditor(edit);
        // Deleting the goal also cancels its Monday reminder alarm.
        assertEquals(0, alarms().size());
        assertEquals(0, goals(main).getAdapter().getItemCount());
    }

    @Test
    public void theMenuShowsTheArchivedGoals() throws Exception {
        int ann = newUser("Ann");
        // An end date of yesterday makes this goal archived; the other is still current.
        addGoal(ann, "Old goal", LocalDate.now().minusDays(1).toString());
        addGoal(ann, "Current goal", IN_A_MONTH);
        MainActivity main = launchAs(ann);
        // The item id reads show_archived_habits, yet on this screen it lists archived goals.
        menu(main, R.id.show_archived_habits);
        settle();
        assertEquals("Archived Goals", main.getSupportActionBar().getTitle());
        assertEquals(1, goals(main).getAdapter().getItemCount());
        View card = row(goals(main), 0);
        assertEquals("Old goal", text(card, R.id.goal_name_item_text_view));
        assertTrue(text(card, R.id.goal_details_text_view).contains("| Private |"));
        // Progress cannot be logged on an archived goal, so its plus button is gone.
        assertEquals(View.GONE, card.findViewById(R.id.plus_button).getVisibility());
        menu(main, R.id.show_add_habit); // its menu adds a goal
        followFromMain(main, AddGoalActivity.class);
    }

    @Test
    public void anEditTheServerRefusesShowsAnErrorAndKeepsTheForm() throws Exception {
        int ann = newUser("Ann");
        int goal = addGoal(ann, "Run 100 km", IN_A_MONTH);
        EditGoalActivity edit = openEditor(launchAs(ann));
        // The goal is removed behind the open editor, so its save fails on the server.
        post("delete_goal", "goal_id", "" + goal); // gone meanwhile, from another device
        click(screen(edit), R.id.add_goal_button);
        settle();
        assertEquals("Unknown Error Occurred", alertMessage());
        // On failure the editor stays open with the form, and an alert shows the error.
        assertFalse(edit.isFinishing());
    }

    @Test
    public void aGoalSharedWithAFriendShowsHimAndOpensHim() throws Exception {
        int ann = newUser("Ann"), bob = newUser("Bob");
        makeFriends(ann, bob);
        MainActivity main = launchAs(ann);
        AddGoalActivity add = openAddGoal(main);
        click(screen(add), R.id.share_with_friends_layout);
        pickFriends("Bob Lee");
        // The count text keeps the plural form even for 1.
        assertEquals("1 Friends", text(screen(add), R.id.shared_with_count));
        submitGoal(add, "Swim", "5");
        backToMain();
        // The card uses the singular "1 Friend".
        assertTrue(text(row(goals(main), 0), R.id.goal_details_text_view).contains("| 1 Friend |"));

        SingleGoalActivity single = openGoal(main);
        assertEquals("Shared with 1 Friend", text(screen(single), R.id.shared_with_text_view));
        click(screen(single), R.id.shared_with_text_view);
        SharedFriendListActivity shared = TestSupport.follow(single, SharedFriendListActivity.class);
        settle();
        // A ListView creates its child rows only when measured and laid out, so lay comes before
        // getChildCount.
        ListView friends = lay(shared.findViewById(R.id.shared_friends_list_view));
        assertEquals(1, friends.getChildCount());
        assertEquals("Bob Lee", text(friends.getChildAt(0), R.id.shared_friend_name_text_view));
        assertEquals(EMAILS.get(bob), text(friends.getChildAt(0), R.id.shared_friend_email_text_view));

        // Tapping the friend opens their details, titled with their name.
        friends.performItemClick(friends.getChildAt(0), 0, 0);
        assertEquals("Bob Lee", TestSupport.follow(shared, FriendDetailsActivity.class).getSupportActionBar().getTitle());
        backToMain();
        openEditor(main); // viewing the friend keeps the goal's Edit menu
    }

    @Test
    public void addsAGoalForMeWithAReminderForEachChosenDayThatPostsItsNotification() throws Exception {
        int ann = newUser("Ann");
        MainActivity main = launchAs(ann);
        // With no goals, the empty-state view shows, and tapping add_no_view opens the add-goal
        // form.
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_text_view).getVisibility()); // no goals yet
        main.findViewById(R.id.add_no_view).performClick();
        AddGoalActivity add = followFromMain(main, AddGoalActivity.class);
        View form = screen(add);
        click(form, R.id.reminder_switch);
        click(form, R.id.reminder_button_tuesday);
        click(form, R.id.reminder_button_friday);
        click(form, R.id.reminder_time_view);
        // Sets 7:30 in the time picker the reminder view opened.
        pickTime(add, 7, 30);
        assertEquals("7:30 AM", text(form, R.id.reminder_time_text_view));
        submitGoal(add, "Stretch", "20");
        assertEquals("Goal Added", ShadowToast.getTextOfLatestToast());
        backToMain();
        View card = row(goals(main), 0);
        // Without a picked end date the goal ends on the last day of the current month, such as
        // 2024-02-29 in February 2024.
        String endOfMonth = LocalDate.now().withDayOfMonth(LocalDate.now().lengthOfMonth()).toString();
        assertEquals("No Category | Private | " + date(endOfMonth, "dd/MM/yy") + " | Target: 20", text(card, R.id.goal_details_text_view));
        assertEquals(View.VISIBLE, card.findViewById(R.id.reminderImageView).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.no_text_view).getVisibility());

        // The goal id is read back from the server because the form does not return it.
        int goal = post("get_goals", "user_id", "" + ann).getJSONArray("goals").getJSONObject(0).getInt("goal_id");
        // One alarm for each chosen day: Tuesday and Friday.
        assertEquals(2, alarms().size());
        for (ScheduledAlarm alarm : alarms()) { // request codes -(goal id * 10 + weekday 1..7)
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.getTriggerAtMs());
            // Calendar.TUESDAY is 3 and FRIDAY is 6, so goal 12 gets -123 and -126.
            boolean tuesday = shadowOf(alarm.operation).getRequestCode() == -(goal * 10 + 3); // else -(goal * 10 + 6)
            assertEquals(tuesday ? Calendar.TUESDAY : Calendar.FRIDAY, at.get(Calendar.DAY_OF_WEEK));
            // 7:30 is 450 minutes after midnight.
            assertEquals(7 * 60 + 30, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));
        }

        // Fires the alarm's PendingIntent as the system would, which should post the reminder.
        alarms().get(0).operation.send();
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        TestSupport.waitFor(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
        Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Stretch", shadowOf(posted).getContentTitle().toString());
        assertEquals("Time to update your Progress", shadowOf(posted).getContentText().toString());
        assertEquals(2, alarms().size()); // the fired one is armed again for next week
    }

    // ---- setup through the endpoints the app uses

    static JSONObject post(String endpoint, String... kv) throws Exception {
        // The endpoint name is appended to the app's base URL and fixed path.
        HttpURLConnection c = (HttpURLConnection) new URL(Params.BASE_URL + "/app/index.php/andapp/" + endpoint).openConnection();
        // setDoOutput turns the request into a POST with a body.
        c.setDoOutput(true);
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            // Only values are URL-encoded; ("a","1","b","two words") gives a=1&b=two+words.
            body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        c.getOutputStream().write(body.toString().getBytes("UTF-8"));
        // Reading the input stream sends the request and waits for the full reply.
        return new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
    }

    /** Signs up "<first> Lee" with a unique email; returns the user id. */
    static int newUser(String first) throws Exception {
        // nanoTime makes each email unique, so repeated runs never register the same address.
        String email = first.toLowerCase() + System.nanoTime() + "@example.com";
        // Every user gets the same password, which launchAs logs in with.
        int id = post("register_user", "firstname", first, "lastname", "Lee", "email", email, "password", "secret1",
                "phoneno", "5550100").getInt("user_id");
        // Keeps the email so launchAs can log this user in.
        EMAILS.put(id, email);
        return id;
    }

    /** a asks b to be friends (add_friend), b accepts (accept_request). */
    static void makeFriends(int a, int b) throws Exception {
        post("add_friend", "user1", "" + a, "user2", "" + b);
        // Takes b's first pending friend request, so b must have no other pending request when
        // this runs.
        post("accept_request", "req_id", post("get_friend_requests", "user_id", "" + b).getJSONArray("friends").getJSONObject(0).getString("id"));
    }

    /** add_goal with the fields AddGoalActivity sends (Physical, target 10, for me), some changed; returns insertid. */
    static int addGoal(int user, String name, String end, String... changed) throws Exception {
        // Keys at even indexes, values at the odd index after each; goal_type 0 with no friends
        // makes a goal for the user alone.
        List<String> f = new ArrayList<>(Arrays.asList("user_type", "1", "goal_priority", "0", "goal_name", name, "goal_desc", "",
                "user_id", "" + user, "goal_category", "Physical", "goal_startdate", TODAY, "goal_enddate", end, "goal_target", "10",
                "shared_with", "[]", "goal_rem_state", "0", "goal_rem_time", "00:00:00", "goal_rem_days", "[]", "goal_type", "0",
                "goal_select_friends", "[]"));
        // Each changed key must be one of the default keys; its value is the next entry, so
        // "goal_target","100" finds index 16 and sets index 17.
        for (int i = 0; i < changed.length; i += 2) f.set(f.indexOf(changed[i]) + 1, changed[i + 1]);
        return post("add_goal", f.toArray(new String[0])).getInt("insertid");
    }

    static void checkIn(int goal, String day, String amount, String comment) throws Exception {
        // Adds one check-in of amount on day, an ISO date string.
        post("add_goal_checkin", "goal_id", "" + goal, "goal_entry_date", day, "goal_amount", amount, "goal_comment", comment);
    }

    // ---- going through the screens

    /** Logs in through login_user, keeps the reply as the login screen does, and launches the app. */
    MainActivity launchAs(int user) throws Exception {
        // Logs in with the email newUser stored and the shared password; the user must have been
        // made by newUser.
        JSONObject r = post("login_user", "email", EMAILS.get(user), "password", "secret1");
        Helper.saveUserDetails(RuntimeEnvironment.getApplication(), r.getInt("user_id"), r.getString("firstname"),
                r.getString("lastname"), r.getString("email"), r.getString("phoneno"), r.getString("profile_pic"));
        // The splash screen decides where to go from the saved login, and it must go to the main
        // screen.
        Intent next = shadowOf(Robolectric.setupActivity(SplashActivity.class)).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The main screen gets the splash's intent and runs through setup, then settle waits for
        // its goals to load.
        mainScreen = Robolectric.buildActivity(MainActivity.class, next).setup();
        settle();
        return mainScreen.get();
    }

    /** The screen started over the main screen, which goes to the background. */
    <T extends Activity> T followFromMain(Activity from, Class<T> type) {
        // Main is paused and stopped, as the system does when a screen covers it, so backToMain
        // can restart it.
        mainScreen.pause().stop();
        return TestSupport.follow(from, type);
    }

    void backToMain() throws Exception {
        // restart() only fits a stopped activity, so main must have been left through
        // followFromMain, openGoal or openEditor.
        mainScreen.restart().resume();
        settle();
    }

    AddGoalActivity openAddGoal(MainActivity main) {
        // On the main screen this toolbar item opens the add-goal form.
        menu(main, R.id.show_add_habit);
        return followFromMain(main, AddGoalActivity.class);
    }

    static void submitGoal(AddGoalActivity add, String name, String target) throws Exception {
        type(screen(add), R.id.goal_name_edit_text, name);
        type(screen(add), R.id.goal_target_edit_text, target);
        click(screen(add), R.id.add_goal_button);
        // The form finishes only after a successful add, so this waits for the server to accept
        // the goal.
        TestSupport.waitFor(add::isFinishing);
    }

    SingleGoalActivity openGoal(MainActivity main) throws Exception {
        // Opens the first card, so the goal to open must be row 0.
        row(goals(main), 0).performClick();
        mainScreen.pause().stop();
        // The goal screen is built from the intent the card click started, and its controller is
        // kept in goalScreen.
        goalScreen = Robolectric.buildActivity(SingleGoalActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        settle();
        return goalScreen.get();
    }

    EditGoalActivity openEditor(MainActivity main) throws Exception {
        SingleGoalActivity single = openGoal(main);
        // The edit item id reads action_edit_habit, yet here it opens the goal editor.
        menu(single, R.id.action_edit_habit);
        // The goal screen is stopped under the editor so closeEditor can restart it.
        goalScreen.pause().stop();
        return TestSupport.follow(single, EditGoalActivity.class);
    }

    /** Once the edit screen closes, the goal screen under it closes too, and the list is back. */
    void closeEditor(EditGoalActivity edit) throws Exception {
        TestSupport.waitFor(edit::isFinishing);
        goalScreen.restart().resume();
        // On return from the editor the goal screen finishes itself rather than staying open.
        assertTrue(goalScreen.get().isFinishing());
        backToMain();
    }

    /** Waits until no request spinner shows and no request is left: the replies, and those they lead to, are in. */
    static void settle() throws Exception {
        // Requests can lead to more requests, so this waits until no spinner shows and the pending
        // count is zero, not merely until one reply arrives.
        TestSupport.waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof ProgressDialog && d.isShowing()) return false;
            }
            return TestSupport.requestsDone();
        });
    }

    /** In the friend picker that is showing, ticks the named friends and taps Done. */
    static void pickFriends(String... names) throws Exception {
        View picker = popup().getContentView();
        // The picker fills its list by request, so it must settle before rows are read.
        settle();
        // Laid out so the ListView has child rows to search.
        ListView friends = lay(picker.findViewById(R.id.friends_list_view));
        for (String name : names) {
            for (int i = 0; i < friends.getChildCount(); i++) {
                // Rows are matched by shown name; a name not listed is passed over, and no names
                // taps Done with nothing ticked.
                if (name.equals(text(friends.getChildAt(i), R.id.friend_name_text_view))) click(friends.getChildAt(i), R.id.friend_select_checkbox);
            }
        }
        click(picker, R.id.button_done);
    }

    /** In the time picker that is showing, sets the time and taps OK. */
    static void pickTime(Activity on, int hour, int minute) {
        // Idling the main looper lets the shown time picker dialog fragment attach before it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog sits on the framework fragment manager under the tag TimePickerDialog.
        View face = ((TimePickerDialog) on.getFragmentManager().findFragmentByTag("TimePickerDialog")).getDialog().getWindow().getDecorView();
        ((RadialPickerLayout) face.findViewById(R.id.time_picker)).setTime(new Timepoint(hour, minute));
        face.findViewById(R.id.ok).performClick();
    }

    static void menu(Activity a, int item) {
        // Runs pending main-thread work so the toolbar's menu exists before the item is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = ((Toolbar) a.findViewById(R.id.toolbar)).getMenu();
        // Fails at once if this screen's menu lacks the item, rather than silently doing nothing.
        assertNotNull(menu.findItem(item));
        menu.performIdentifierAction(item, 0);
    }

    static void confirm(String question) {
        assertEquals(question, alertMessage());
        // The question must match before the positive button is pressed.
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static List<ScheduledAlarm> alarms() {
        // Every alarm still set in the app, read through the AlarmManager shadow.
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    // ---- looking at the screens

    static View screen(Activity a) {
        return a.getWindow().getDecorView();
    }

    static RecyclerView goals(MainActivity main) {
        return main.findViewById(R.id.goals_recycler_view);
    }

    static <V extends View> V lay(V list) {
        // A fixed 1080x1920 pixel area makes lists create their rows the way a phone screen would.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    static View row(RecyclerView list, int position) {
        // Laid out first because a RecyclerView has holders only for rows inside the laid-out
        // area; a row beyond it gives null here.
        return lay(list).findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View parent, int id) {
        // The id must name a TextView under parent, or the cast fails.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static void type(View parent, int id, String text) {
        ((EditText) parent.findViewById(id)).setText(text);
    }

    static void click(View parent, int id) {
        // performClick runs the view's click listener without any touch event.
        parent.findViewById(id).performClick();
    }

    static String date(String isoDate, String pattern) {
        // Locale.ENGLISH fixes month names, so date("2024-01-20", "dd MMM yyyy") gives 20 Jan 2024
        // on any default locale.
        return LocalDate.parse(isoDate).format(DateTimeFormatter.ofPattern(pattern, Locale.ENGLISH));
    }

    static PopupWindow popup() {
        // The most recent popup window in the whole app, from any screen.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static AlertDialog alert() {
        // The most recent dialog, which must be an appcompat AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String alertMessage() {
        // The message text of that dialog, read from its android.R.id.message view.
        return ((TextView) alert().findViewById(android.R.id.message)).getText().toString();
    }
}
