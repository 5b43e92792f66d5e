/*
 * Robolectric tests of the Friends tab: listing requests and friends, searching and inviting by
 * email, accepting, rejecting and removing, the friend picker, a friend's shared goals and habits,
 * and the phone-contacts screen. Setup data is created by `post`, which sends form requests
 * straight to the server named by the `showmygoal.server` system property. `logIn` writes the user
 * into the app's saved details without any screen. `settle` is the shared wait: it ends only when
 * the condition holds, no progress spinner is showing and TestSupport reports every request
 * answered, three looks in a row. FriendRulesTest uses these helpers too, and `PhoneContacts`
 * supplies the device contacts that the contacts screen reads.
 */
package com.melvatia.showmygoal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.melvatia.showmygoal.activities.AddHabitActivity;
import com.melvatia.showmygoal.activities.ContactsActivity;
import com.melvatia.showmygoal.activities.FriendDetailsActivity;
import com.melvatia.showmygoal.activities.MainActivity;
import com.melvatia.showmygoal.activities.SharedFriendListActivity;
import com.melvatia.showmygoal.activities.SingleHabitActivity;
import com.melvatia.showmygoal.custom.views.FriendsPickerPopupWindow;
import com.melvatia.showmygoal.fragments.AddFriendFragment;
import com.melvatia.showmygoal.fragments.FriendsFragment;
import com.melvatia.showmygoal.fragments.GoalsFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The friend jobs of the Friends tab, run as a user would against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

    /** A user signed up through register_user (the sign-up screen's call). */
    static final class User {
        /**
         * Filled by `signUp`. The id is the `user_id` from the register reply and is what the
         * friend endpoints take.
         */
        int id;
        String first, last, email, phone;
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.useBackend();
        Helper.hideProgressDialog(); // one left open by an earlier test would hide when our replies are in
    }

    // ---- setup through the app's endpoints

    static JSONObject post(String endpoint, String... keysAndValues) throws Exception {
        // Arguments alternate between key and value. Keys are used as given and values are
        // URL-encoded, so post("add_friend", "user1", "3", "user2", "4") sends "user1=3&user2=4".
        // An odd count throws on the missing value.
        StringBuilder body = new StringBuilder();
        for (int k = 0; k < keysAndValues.length; k += 2) {
            body.append(k == 0 ? "" : "&").append(keysAndValues[k]).append('=')
                    .append(URLEncoder.encode(keysAndValues[k + 1], "UTF-8"));
        }
        // The path matches the one LoginFragment builds from `Params.BASE_URL`, so the tests and
        // the app reach the same endpoints.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("showmygoal.server")
                + "/app/index.php/andapp/" + endpoint).openConnection();
        // Writing a body makes HttpURLConnection send a POST, which the form content type needs.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // Closing the stream finishes the body before the reply is read.
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // The whole reply is parsed as one JSON object. An HTTP error status makes
        // `getInputStream` throw, which fails the test.
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    static User signUp(String first) throws Exception {
        User u = new User();
        // One `nanoTime` value makes both the email and the phone unique to this user.
        long n = System.nanoTime();
        u.first = first;
        u.last = "Lee";
        u.email = first.toLowerCase() + n + "@example.com";
        // The phone is n mod 100000000 plus 100000000, always nine digits. For example, n =
        // 12345678901 gives 45678901 + 100000000 = 145678901.
        u.phone = "" + (n % 100000000L + 100000000L);
        // Every test user gets the password "secret1", which passes the app's five-character rule.
        u.id = post("register_user", "firstname", u.first, "lastname", u.last, "email", u.email,
                "password", "secret1", "phoneno", u.phone).getInt("user_id");
        return u;
    }

    static void request(User from, User to) throws Exception {
        // `user1` is the sender. The contacts test checks this field against the requesting user's
        // id.
        post("add_friend", "user1", "" + from.id, "user2", "" + to.id);
    }

    static void befriend(User a, User b) throws Exception {
        request(a, b);
        JSONObject r = post("get_friend_requests", "user_id", "" + b.id);
        // The first entry in b's pending requests is taken as the one just sent, so b should have
        // no other pending request at this point.
        post("accept_request", "req_id", r.getJSONArray("friends").getJSONObject(0).getString("id"));
    }

    static void logIn(User u) {
        // This saves the user the way LoginFragment does after a successful log-in, with no
        // profile picture and no server call.
        Helper.saveUserDetails(RuntimeEnvironment.getApplication(), u.id, u.first, u.last, u.email, u.phone, "");
    }

    // ---- driving the screens

    static MainActivity openFriendsTab(User me) throws Exception {
        logIn(me);
        // `setup()` takes the activity through create, start and resume before the tab click.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_friends).performClick();
        settle(() -> {
            Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.main_container);
            // `&&` binds tighter than `||`, so the view check applies only to FriendsFragment. Add
            // Friend counts as soon as it is in the container.
            return f instanceof AddFriendFragment || f instanceof FriendsFragment && f.getView() != null;
        });
        return main;
    }

    /** Waits for the condition, for every "Please Wait" spinner to have closed and for every request to be answered. */
    static void settle(Callable<Boolean> condition) throws Exception {
        // held over three looks: a chained request shows its spinner only after the previous reply hid it
        final int[] held = {0};
        // A showing spinner resets the count at once. Otherwise the count grows only while the
        // condition holds and all requests are done, and three matching looks end the wait.
        TestSupport.waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof ProgressDialog && d.isShowing()) {
                    held[0] = 0;
                    return false;
                }
            }
            held[0] = condition.call() && TestSupport.requestsDone() ? held[0] + 1 : 0;
            return held[0] >= 3;
        });
    }

    static List<View> rows(Activity main) {
        // The rows come from laying out the recycler view, so only rows that fit the fixed size in
        // `children` appear.
        return children((ViewGroup) main.findViewById(R.id.friends_recycler_view));
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static boolean shown(View root, int id) {
        // Only the view's own visibility is checked. The tests use `isShown()` where a hidden
        // parent matters.
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static void clickMenu(Activity activity, int id) {
        // Idling first lets the toolbar menu be inflated. The assert fails if no item with that id
        // handles the action.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().performIdentifierAction(id, 0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    // ---- the jobs

    @Test
    public void friendsTabListsIncomingThenFriendsThenSent() throws Exception {
        User me = signUp("Mia"), asker = signUp("Ada"), friend = signUp("Bob"), asked = signUp("Cal");
        request(asker, me);
        befriend(me, friend);
        request(me, asked);

        // The list should hold Ada's incoming request, then friend Bob, then Cal's sent request.
        MainActivity main = openFriendsTab(me);
        List<View> rows = rows(main);

        assertEquals(3, rows.size());
        assertEquals("Ada Lee", text(rows.get(0), R.id.friend_name_text_view));
        assertEquals("Pending", text(rows.get(0), R.id.request_status_text_view));
        assertTrue(shown(rows.get(0), R.id.accept_friend_request_button));
        assertEquals("Bob Lee", text(rows.get(1), R.id.friend_name_text_view));
        // Bob shares no goals and has no check-ins, so the row shows zero and "Never".
        assertEquals("0", text(rows.get(1), R.id.sharedGoalsCount));
        assertEquals("Never", text(rows.get(1), R.id.lastCheckinDateTime));
        assertEquals("Cal Lee", text(rows.get(2), R.id.friend_name_text_view));
        assertEquals("Pending", text(rows.get(2), R.id.request_status_text_view));
        // A sent request's row keeps its accept and reject options hidden.
        assertFalse(rows.get(2).findViewById(R.id.friend_request_options_layout).isShown());
    }

    @Test
    public void addFriendFromTheMenuFindsAUserByEmailAndSendsARequest() throws Exception {
        User me = signUp("Dee"), other = signUp("Eli");
        // With no friend or request the tab opens Add Friend, which has no menu, so a request from
        // a third user is set up first.
        request(signUp("Ned"), me);
        MainActivity main = openFriendsTab(me);
        assertEquals("Friends", main.getSupportActionBar().getTitle().toString());
        // This is the toolbar item that opens Add Friend, used by its id as it stands.
        clickMenu(main, R.id.show_add_habit);
        Fragment add = main.getSupportFragmentManager().findFragmentById(R.id.main_container);
        assertTrue(add instanceof AddFriendFragment);
        View v = add.getView();

        TextView email = v.findViewById(R.id.friend_email_edit_text);
        // Search stays disabled until an email is typed.
        assertFalse(v.findViewById(R.id.search_friend_button).isEnabled());
        email.setText(me.email);
        v.findViewById(R.id.search_friend_button).performClick();
        settle(() -> shown(v, R.id.friend_layout));
        assertEquals("Dee Lee", text(v, R.id.friend_name_text_view));
        // Finding one's own account shows "You" on a disabled button, so no request to oneself can
        // be sent.
        assertEquals("You", text(v, R.id.add_friend_button));
        assertFalse(v.findViewById(R.id.add_friend_button).isEnabled());

        email.setText(other.email);
        v.findViewById(R.id.search_friend_button).performClick();
        // The friend layout is already visible from the first search, so the wait is on the new
        // name instead.
        settle(() -> text(v, R.id.friend_name_text_view).equals("Eli Lee"));
        assertEquals(other.email, text(v, R.id.friend_email_text_view));
        assertEquals("Add", text(v, R.id.add_friend_button));
        v.findViewById(R.id.add_friend_button).performClick();
        settle(() -> "Friend Request Sent!".equals(ShadowToast.getTextOfLatestToast()));
        // After sending, the email field is emptied and Eli has exactly one pending request on the
        // server.
        assertEquals("", email.getText().toString());
        assertEquals(1, post("get_friend_requests", "user_id", "" + other.id).getJSONArray("friends").length());
    }

    @Test
    public void withNobodyTheTabOpensAddFriendWhichInvitesUnknownEmailsAndShares() throws Exception {
        User me = signUp("Fay");
        // Fay has no friends or requests, so the tab opens Add Friend directly.
        MainActivity main = openFriendsTab(me);
        Fragment add = main.getSupportFragmentManager().findFragmentById(R.id.main_container);
        assertTrue(add instanceof AddFriendFragment);
        View v = add.getView();

        TextView email = v.findViewById(R.id.friend_email_edit_text);
        email.setText("nobody" + System.nanoTime() + "@example.com");
        v.findViewById(R.id.search_friend_button).performClick();
        // An address with no account shows the invite layout instead of a friend card.
        settle(() -> shown(v, R.id.send_invite_layout));
        assertFalse(shown(v, R.id.friend_layout));
        assertTrue(text(v, R.id.invite_text_view).contains(email.getText().toString()));
        v.findViewById(R.id.send_invite_button).performClick();
        // The invite has been sent once the field is emptied.
        settle(() -> email.getText().length() == 0);

        v.findViewById(R.id.invite_friends).performClick();
        // The share button starts a chooser rather than a send intent directly.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Invite via", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The share text names the inviting user as first name followed by the email in
        // parentheses.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Fay( " + me.email + " )"));
    }

    @Test
    public void incomingRequestsAreAcceptedAndRejected() throws Exception {
        User me = signUp("Gus"), first = signUp("Hal"), second = signUp("Ivy");
        request(first, me);
        request(second, me);
        MainActivity main = openFriendsTab(me);
        assertEquals(2, rows(main).size());

        // Accepting Hal moves him from the request section to the friends section, so Ivy's
        // request takes the top row.
        rows(main).get(0).findViewById(R.id.accept_friend_request_button).performClick();
        settle(() -> "Friend Request Accepted".equals(ShadowToast.getTextOfLatestToast()));
        List<View> rows = rows(main);
        assertEquals("Ivy Lee", text(rows.get(0), R.id.friend_name_text_view));
        assertEquals("Hal Lee", text(rows.get(1), R.id.friend_name_text_view));
        assertEquals("Never", text(rows.get(1), R.id.lastCheckinDateTime));

        rows.get(0).findViewById(R.id.reject_friend_request_button).performClick();
        settle(() -> "Friend Request Rejected".equals(ShadowToast.getTextOfLatestToast()));
        // Rejecting Ivy leaves only Hal, and no requests remain on the server.
        assertEquals(1, rows(main).size());
        assertEquals("Hal Lee", text(rows(main).get(0), R.id.friend_name_text_view));
        assertEquals(0, post("get_friend_requests", "user_id", "" + me.id).getJSONArray("friends").length());
    }

    @Test
    public void longPressRemovesAFriendAndWithdrawsASentRequest() throws Exception {
        User me = signUp("Jon"), friend = signUp("Kim"), asked = signUp("Liv"), asker = signUp("Max");
        befriend(me, friend);
        request(me, asked);
        request(asker, me);
        MainActivity main = openFriendsTab(me);
        assertEquals(3, rows(main).size());

        assertFalse(rows(main).get(0).performLongClick()); // an incoming request offers no removal
        // Row 1 is friend Kim, between Max's incoming request and Liv's sent request.
        rows(main).get(1).performLongClick();
        androidx.appcompat.app.AlertDialog confirm = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Removal happens only after the confirmation alert's positive button is pressed.
        confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        settle(() -> "Friend Removed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, rows(main).size());
        assertEquals("Liv Lee", text(rows(main).get(1), R.id.friend_name_text_view));

        // Resetting the toast makes the next wait need a new "Friend Removed" rather than the
        // earlier one.
        ShadowToast.reset();
        // Row 1 is now Liv's sent request, and a long press withdraws it the same way.
        rows(main).get(1).performLongClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        settle(() -> "Friend Removed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, rows(main).size());
        // The server shows both sides changed: Kim has no friends left and Liv has no pending
        // request.
        assertEquals(0, post("get_user_friends", "user_id", "" + friend.id).getJSONArray("friends").length());
        assertEquals(0, post("get_friend_requests", "user_id", "" + asked.id).getJSONArray("friends").length());
    }

    @Test
    public void thePickerListsFriendsWithTheCurrentOnesTickedAndHandsBackTheChoice() throws Exception {
        // Bob and Cal become friends from opposite directions, while Dan only receives a request,
        // so the picker should list just Bob and Cal.
        User me = signUp("Nia"), bob = signUp("Bob"), cal = signUp("Cal"), dan = signUp("Dan");
        befriend(me, bob);
        befriend(cal, me);
        request(me, dan);
        logIn(me);
        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        final List<Object> done = new ArrayList<>();
        // The callback records the names, the ids and the purpose it is given, in that order, for
        // the checks below.
        FriendsPickerPopupWindow picker = new FriendsPickerPopupWindow(host, (window, names, ids, forWhat) -> {
            done.add(names);
            done.add(ids);
            done.add(forWhat);
        }, AddHabitActivity.SelectFriendsFor.SHARE, new ArrayList<>(List.of("" + cal.id)));
        // The popup is anchored on the host's decor view, and its list loads after it is shown.
        picker.show(host.getWindow().getDecorView());
        ListView list = picker.getContentView().findViewById(R.id.friends_list_view);
        // The wait ends at two rows, which leaves Dan out because a pending request is not a
        // friendship.
        settle(() -> list.getAdapter().getCount() == 2);
        List<View> rows = children(list);
        assertEquals("Bob Lee", text(rows.get(0), R.id.friend_name_text_view));
        assertFalse(((CheckBox) rows.get(0).findViewById(R.id.friend_select_checkbox)).isChecked());
        // Cal's row starts ticked because his id was passed as already chosen.
        assertTrue(((CheckBox) rows.get(1).findViewById(R.id.friend_select_checkbox)).isChecked());

        rows.get(0).findViewById(R.id.friend_select_checkbox).performClick();
        picker.getContentView().findViewById(R.id.button_done).performClick();
        // Both names and ids come back in list order: Bob, who was just ticked, and Cal, who was
        // ticked from the start.
        assertEquals(List.of("Bob Lee", "Cal Lee"), done.get(0));
        assertEquals(List.of("" + bob.id, "" + cal.id), done.get(1));
        assertEquals(AddHabitActivity.SelectFriendsFor.SHARE, done.get(2));

        // the ticked-at-start friend unticked, then the rows drawn again: both keep the user's choice
        rows.get(1).findViewById(R.id.friend_select_checkbox).performClick();
        ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
        // The rows are laid out again after the redraw so the checks read the rebound views.
        rows = children(list);
        assertTrue(((CheckBox) rows.get(0).findViewById(R.id.friend_select_checkbox)).isChecked());
        assertFalse(((CheckBox) rows.get(1).findViewById(R.id.friend_select_checkbox)).isChecked());
        done.clear();
        picker.getContentView().findViewById(R.id.button_done).performClick();
        // Only Bob is handed back, so unticking a row that was ticked at the start removes it from
        // the choice.
        assertEquals(List.of("" + bob.id), done.get(1));
    }

    @Test
    public void leavingTheTabBeforeItsRepliesEndsThemQuietly() throws Exception {
        User me = signUp("Oli");
        MainActivity main = openFriendsTab(me);
        View v = main.getSupportFragmentManager().findFragmentById(R.id.main_container).getView();
        ((TextView) v.findViewById(R.id.friend_email_edit_text)).setText(me.email);
        v.findViewById(R.id.search_friend_button).performClick();
        // Switching to Goals before the search reply arrives leaves that reply to reach a fragment
        // that is gone.
        main.findViewById(R.id.tab_goals).performClick(); // left before the search's reply
        main.getSupportFragmentManager().executePendingTransactions();
        // The test passes if waiting out the late replies causes no crash.
        settle(() -> true);

        request(signUp("Pam"), me);
        main.findViewById(R.id.tab_friends).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        main.findViewById(R.id.tab_goals).performClick(); // left before the list's three replies
        main.getSupportFragmentManager().executePendingTransactions();
        settle(() -> true);
        // The late replies did not move the app back to the Friends tab.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof GoalsFragment);
    }

    static List<View> children(ViewGroup list) {
        // Measuring and laying out at a fixed 1080 by 4000 pixels makes the list create its row
        // views, which do not exist until then. Only rows that fit in that height are returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    static int addGoal(User owner, String name, User sharedWith) throws Exception {
        // The goal is shared with one user by sending a JSON array holding just that user's id, as
        // in "[12]".
        return post("add_goal", "user_id", "" + owner.id, "goal_priority", "0", "goal_name", name, "goal_desc", "",
                "goal_category", "Physical", "goal_startdate", LocalDate.now().toString(),
                "goal_enddate", LocalDate.now().plusDays(30).toString(), "goal_target", "10",
                "shared_with", "[" + sharedWith.id + "]", "goal_rem_state", "0", "goal_rem_time", "",
                "goal_rem_days", "[]", "goal_type", "0", "goal_select_friends", "[]").getInt("insertid");
    }

    static void addHabit(User owner, String name, User sharedWith) throws Exception {
        post("add_habit", "user_id", "" + owner.id, "habit_priority", "0", "habit_name", name, "habit_desc", "",
                "habit_category", "Physical", "freq_type", "0", "freq_specific_days", "[]", "freq_per_week", "0",
                "shared_with", "[" + sharedWith.id + "]", "habit_rem_state", "0", "habit_rem_time", "",
                "habit_rem_days", "[]", "habit_type", "0", "habit_select_friends", "[]");
    }

    /** The friend's screen once both lists are in: for goals, then habits, the first name shown or the empty text. */
    static List<String> friendScreen(FriendDetailsActivity details) throws Exception {
        // Each fragment is read in order: its empty text if shown, otherwise the name on its first
        // row.
        List<String> shown = new ArrayList<>();
        for (String tag : new String[] {"FriendGoals", "FriendHabits"}) {
            View v = details.getSupportFragmentManager().findFragmentByTag(tag).getView();
            boolean goals = tag.equals("FriendGoals");
            RecyclerView list = v.findViewById(goals ? R.id.goals_recycler_view : R.id.habits_recycler_view);
            // Either outcome ends the wait, since each list shows its empty text or items once its
            // reply is in.
            settle(() -> shown(v, R.id.no_text_view) || list.getAdapter().getItemCount() > 0);
            shown.add(shown(v, R.id.no_text_view) ? text(v, R.id.no_text_view)
                    : text(children(list).get(0), goals ? R.id.goal_name_item_text_view : R.id.habit_name_item_text_view));
        }
        return shown;
    }

    @Test
    public void aFriendsSharedGoalsAndHabitsOpenFromTheCardAndFromASharedWithRow() throws Exception {
        User me = signUp("Oda"), goalFriend = signUp("Pia"), habitFriend = signUp("Quin");
        befriend(me, goalFriend);
        befriend(habitFriend, me);
        // Pia shares a goal with me, Quin shares a habit with me, and my own goal is shared with
        // Quin.
        addGoal(goalFriend, "Run 5k", me);
        addHabit(habitFriend, "Read daily", me);
        int myGoal = addGoal(me, "Save", habitFriend);

        MainActivity main = openFriendsTab(me);
        rows(main).get(0).performClick();
        FriendDetailsActivity fromCard = TestSupport.follow(main, FriendDetailsActivity.class);
        // The card reports one goal shared with me.
        assertEquals("1", text(rows(main).get(0), R.id.sharedGoalsCount));
        assertEquals("Pia Lee", fromCard.getSupportActionBar().getTitle().toString());
        assertEquals(List.of("Run 5k", "No Habit Shared"), friendScreen(fromCard));

        // The list screen gets TYPE 1 and the goal id as a string, and it lists the friends that
        // goal is shared with.
        Intent sharedWith = new Intent(main, SharedFriendListActivity.class).putExtra("TYPE", 1).putExtra("ID", "" + myGoal);
        SharedFriendListActivity list = Robolectric.buildActivity(SharedFriendListActivity.class, sharedWith).setup().get();
        ListView rows = list.findViewById(R.id.shared_friends_list_view);
        settle(() -> rows.getAdapter().getCount() == 1);
        View row = children(rows).get(0);
        // `performItemClick` fires the list's item-click listener for position 0 as a tap would.
        rows.performItemClick(row, 0, 0);
        FriendDetailsActivity fromRow = TestSupport.follow(list, FriendDetailsActivity.class);
        assertEquals("Quin Lee", fromRow.getSupportActionBar().getTitle().toString());
        assertEquals(List.of("No Goal Shared", "Read daily"), friendScreen(fromRow));
        View habits = fromRow.getSupportFragmentManager().findFragmentByTag("FriendHabits").getView();
        children((ViewGroup) habits.findViewById(R.id.habits_recycler_view)).get(0).findViewById(R.id.card_view).performClick();
        Intent habit = shadowOf(fromRow).getNextStartedActivity();
        assertEquals(SingleHabitActivity.class.getName(), habit.getComponent().getClassName());
        // The habit opens with SHOW set to true.
        assertTrue(habit.getBooleanExtra("SHOW", false));
    }

    /** The phone's contacts, as the host's contacts provider gives them: one phone number a row. */
    public static class PhoneContacts extends ContentProvider {
        /**
         * Static, so `openContacts` can set the numbers before Robolectric creates the provider.
         */
        static String[] numbers = {};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query gets the same single-column cursor, one row a number. The projection,
            // selection and sort order are ignored.
            MatrixCursor rows = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER});
            for (String number : numbers) {
                rows.addRow(new Object[] {number});
            }
            return rows;
        }

        /**
         * The remaining operations do nothing and report nothing changed.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Opens "Invite Contacts" from the Friends tab's menu, grants READ_CONTACTS when asked, waits for the list. */
    static ContactsActivity openContacts(User me, String... phoneNumbers) throws Exception {
        PhoneContacts.numbers = phoneNumbers;
        // Registering under the contacts authority sends the app's contacts queries to this
        // provider.
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        MainActivity main = openFriendsTab(me);
        clickMenu(main, R.id.show_contacts);
        ContactsActivity contacts = TestSupport.follow(main, ContactsActivity.class);
        ShadowActivity.PermissionsRequest asked = shadowOf(contacts).getLastRequestedPermission();
        // The screen must ask for READ_CONTACTS alone.
        assertEquals(List.of(Manifest.permission.READ_CONTACTS), List.of(asked.requestedPermissions));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // No permission dialog appears, so the grant is recorded and the result is delivered to
        // the activity by hand.
        contacts.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        // The condition is always true, so this waits only for spinners to close and requests to
        // finish.
        settle(() -> true);
        return contacts;
    }

    @Test
    public void phoneContactsOnTheAppAreListedAndInvited() throws Exception {
        User me = signUp("Rae"), friend = signUp("Sam"), stranger = signUp("Tia");
        befriend(me, friend);
        // The last number belongs to no account and so gets no row.
        ContactsActivity contacts = openContacts(me, friend.phone, stranger.phone, "5550000");

        ListView list = contacts.findViewById(R.id.contactsList);
        List<View> rows = children(list);
        assertEquals(2, rows.size());
        assertEquals("Sam Lee", text(rows.get(0), R.id.friend_name_text_view));
        assertFalse(shown(rows.get(0), R.id.friend_select_checkbox)); // already a friend
        assertEquals("Tia Lee", text(rows.get(1), R.id.friend_name_text_view));
        Button send = contacts.findViewById(R.id.send_request_button);
        assertFalse(send.isEnabled());

        // Ticking Tia, the only contact who is not yet a friend, enables the send button.
        rows.get(1).findViewById(R.id.friend_select_checkbox).performClick();
        assertTrue(send.isEnabled());
        send.performClick();
        settle(() -> contacts.isFinishing());
        assertEquals("Invites Sent", ShadowToast.getTextOfLatestToast());
        // Tia's first pending request has me as `user1`, so the invite became a friend request
        // from me.
        assertEquals("" + me.id, post("get_friend_requests", "user_id", "" + stranger.id)
                .getJSONArray("friends").getJSONObject(0).getString("user1"));
    }
}
