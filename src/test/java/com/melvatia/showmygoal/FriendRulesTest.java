/*
 * Robolectric tests of the rules beneath the friend features: how the Friends tab orders its rows,
 * the last check-in text, how the contact adapter maps a ticked row to its contact, and which
 * contacts the invite screen lists. They also cover how the send button follows the ticks and the
 * offline alert. Users, requests, goals, habits and check-ins are created by posting straight to
 * the server with FriendsTest's helpers. Only the screens being checked are then opened.
 */
package com.melvatia.showmygoal;

import static com.melvatia.showmygoal.FriendsTest.User;
import static com.melvatia.showmygoal.FriendsTest.befriend;
import static com.melvatia.showmygoal.FriendsTest.children;
import static com.melvatia.showmygoal.FriendsTest.openContacts;
import static com.melvatia.showmygoal.FriendsTest.openFriendsTab;
import static com.melvatia.showmygoal.FriendsTest.post;
import static com.melvatia.showmygoal.FriendsTest.request;
import static com.melvatia.showmygoal.FriendsTest.rows;
import static com.melvatia.showmygoal.FriendsTest.shown;
import static com.melvatia.showmygoal.FriendsTest.signUp;
import static com.melvatia.showmygoal.FriendsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.melvatia.showmygoal.activities.ContactsActivity;
import com.melvatia.showmygoal.activities.MainActivity;
import com.melvatia.showmygoal.datastructures.ContactUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The rules the friend jobs rest on: list order, the last check-in, the contacts list and its send button. */
@RunWith(RobolectricTestRunner.class)
public class FriendRulesTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.useBackend();
        Helper.hideProgressDialog(); // one left open by an earlier test would hide when our replies are in
    }

    static int addGoal(User owner) throws Exception {
        // The goal runs from today for 30 days with a target of 10 and no sharing. The method
        // returns the `insertid` from the reply, which is used as the goal id for check-ins.
        return post("add_goal", "user_id", "" + owner.id, "goal_priority", "0", "goal_name", "Walk", "goal_desc", "",
                "goal_category", "Physical", "goal_startdate", LocalDate.now().toString(),
                "goal_enddate", LocalDate.now().plusDays(30).toString(), "goal_target", "10", "shared_with", "[]",
                "goal_rem_state", "0", "goal_rem_time", "", "goal_rem_days", "[]", "goal_type", "0",
                "goal_select_friends", "[]").getInt("insertid");
    }

    static int addHabit(User owner) throws Exception {
        // This creates a habit with every list empty and returns its `insertid`, which the
        // check-in post uses as `habit_id`.
        return post("add_habit", "user_id", "" + owner.id, "habit_priority", "0", "habit_name", "Read", "habit_desc", "",
                "habit_category", "Physical", "freq_type", "0", "freq_specific_days", "[]", "freq_per_week", "0",
                "shared_with", "[]", "habit_rem_state", "0", "habit_rem_time", "", "habit_rem_days", "[]",
                "habit_type", "0", "habit_select_friends", "[]").getInt("insertid");
    }

    @Test
    public void requestsComeFirstThenFriendsByLatestCheckinThenSentRequests() throws Exception {
        // Each user has one role. Zed only receives my request. Wes is a friend who never checks
        // in. Xan asked me and has a goal check-in. Yul is a friend with a later habit check-in.
        // Abe's request to me comes last.
        User me = signUp("Vic"), idle = signUp("Wes"), goalie = signUp("Xan"), reader = signUp("Yul");
        User asked = signUp("Zed"), asker = signUp("Abe");
        request(me, asked);
        befriend(me, idle);
        befriend(goalie, me);
        befriend(me, reader);
        post("add_goal_checkin", "goal_id", "" + addGoal(goalie), "goal_entry_date", LocalDate.now().toString(),
                "goal_amount", "2", "goal_comment", "");
        // The extra 100 ms past one second makes Yul's habit check-in strictly later than Xan's
        // goal check-in, so the expected order is decided.
        Thread.sleep(1100); // check-in times are kept to the second
        post("add_checkin", "habit_id", "" + addHabit(reader), "habit_entry_date", LocalDate.now().toString(),
                "habit_status", "0", "habit_comment", "");
        request(asker, me);

        List<String> names = new ArrayList<>();
        List<View> rows = rows(openFriendsTab(me));
        for (View row : rows) {
            names.add(text(row, R.id.friend_name_text_view));
        }
        // The expected order is the incoming request (Abe), then friends by newest check-in (Yul,
        // Xan), then the friend who never checked in (Wes), then the sent request (Zed).
        assertEquals(List.of("Abe Lee", "Yul Lee", "Xan Lee", "Wes Lee", "Zed Lee"), names);
        // The expected text is a two-digit day, the short English month name and a four-digit
        // year, all for today.
        String today = LocalDate.now().format(DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH));
        assertEquals(today, text(rows.get(1), R.id.lastCheckinDateTime));
        assertEquals(today, text(rows.get(2), R.id.lastCheckinDateTime));
        assertEquals("Never", text(rows.get(3), R.id.lastCheckinDateTime));
    }

    @Test
    public void aSentRequestOffersNoAcceptOrRejectInARowThatShowedAnIncomingOne() throws Exception {
        User me = signUp("Ros"), asker = signUp("Sam"), asked = signUp("Tom");
        request(asker, me);
        request(me, asked);
        MainActivity main = openFriendsTab(me);
        // The first row is Sam's incoming request, so its accept and reject options are shown.
        assertTrue(rows(main).get(0).findViewById(R.id.friend_request_options_layout).isShown());

        rows(main).get(0).findViewById(R.id.reject_friend_request_button).performClick();
        // After the reject only Tom's sent request remains, drawn in the row that held Sam's
        // request.
        FriendsTest.settle(() -> rows(main).size() == 1);
        View row = rows(main).get(0);
        assertEquals("Tom Lee", text(row, R.id.friend_name_text_view));
        // `idleFor` moves the main looper's clock forward 2 seconds, so delayed work posted for
        // the row runs.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2)); // the options fold away
        assertFalse(rows(main).get(0).findViewById(R.id.friend_request_options_layout).isShown());
    }

    @Test
    public void aContactRowBoundBeforeTheRowsAboveItPicksItsOwnContact() {
        Context app = RuntimeEnvironment.getApplication();
        ContactSelectListAdapter adapter = new ContactSelectListAdapter(app, List.of(new ContactUser("7", "Cy", "Lee", "", "0"),
                new ContactUser("8", "Dot", "Lee", "", "0")), (count, ids) -> { });
        // Position 1 is bound while position 0 has never been drawn.
        View row = adapter.getView(1, null, new ListView(app)); // a list opened lower down binds its lower rows first
        row.findViewById(R.id.friend_select_checkbox).performClick();
        // Ticking the only bound row selects "8", the id of position 1, not "7", the first
        // contact.
        assertEquals(List.of("8"), adapter.getSelectedFriendsIds());
    }

    @Test
    public void contactsLeaveOutTheOwnRecordAndTheSendButtonFollowsTheTicks() throws Exception {
        User me = signUp("Bea"), one = signUp("Cy"), two = signUp("Dot");
        request(me, signUp("Gil")); // with nothing at all the tab opens Add Friend, which has no menu
        // My own phone number is in the contacts too, so the list must drop it and show just Cy
        // and Dot.
        ContactsActivity contacts = openContacts(me, me.phone, one.phone, two.phone);
        List<View> rows = children((ListView) contacts.findViewById(R.id.contactsList));
        assertEquals(2, rows.size());
        assertEquals("Cy Lee", text(rows.get(0), R.id.friend_name_text_view));
        assertEquals("Dot Lee", text(rows.get(1), R.id.friend_name_text_view));

        Button send = contacts.findViewById(R.id.send_request_button);
        // Tick, tick, untick leaves only Dot ticked, so the button stays enabled. Unticking Dot
        // then leaves none, which disables it.
        rows.get(0).findViewById(R.id.friend_select_checkbox).performClick();
        rows.get(1).findViewById(R.id.friend_select_checkbox).performClick();
        rows.get(0).findViewById(R.id.friend_select_checkbox).performClick();
        assertTrue(send.isEnabled());
        rows.get(1).findViewById(R.id.friend_select_checkbox).performClick();
        assertFalse(send.isEnabled());
    }

    @Test
    public void noContactOnTheAppShowsTheEmptyText() throws Exception {
        User me = signUp("Eve");
        request(me, signUp("Hub"));
        // The one number belongs to no account, so the screen shows only its empty text.
        ContactsActivity contacts = openContacts(me, "5550001");
        assertTrue(shown(contacts.getWindow().getDecorView(), R.id.no_text_view));
        assertFalse(shown(contacts.getWindow().getDecorView(), R.id.contactsList));
        assertFalse(shown(contacts.getWindow().getDecorView(), R.id.send_request_button));
    }

    @Test
    public void offlineTheFriendsTabSaysNoInternetConnection() throws Exception {
        User me = signUp("Fin");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is removed before MainActivity exists, so the tab's first load already sees
        // no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        FriendsTest.logIn(me);
        MainActivity main = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get();
        // The dialog count is recorded so the check below proves exactly one new dialog came from
        // the tab click.
        int before = ShadowDialog.getShownDialogs().size();
        main.findViewById(R.id.tab_friends).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(before + 1, ShadowDialog.getShownDialogs().size());
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("No Internet Connection",
                ((android.widget.TextView) alert.findViewById(android.R.id.message)).getText().toString());
    }
}
