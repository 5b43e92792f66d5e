/*
 * Checks single rules beneath the goal screens under Robolectric: the add-goal form's checks and
 * the order they fire in, goal and habit alarms that share an id, date parsing, how a goal card
 * shows progress, and a progress bar built in code. The add-goal test logs in and opens the form
 * through a fresh GoalsTest instance and its static helpers, so it depends on the backend setup
 * done in setUp. The other tests call Helper directly or build their views by hand.
 */
package com.melvatia.showmygoal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static com.melvatia.showmygoal.GoalsTest.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.view.*;
import android.widget.*;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.*;

import com.melvatia.showmygoal.activities.AddGoalActivity;
import com.melvatia.showmygoal.datastructures.Goal;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Arrays;

/** The rules the goal jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class GoalRulesTest {

    /**
     * Runs the same two steps as GoalsTest.setUp, so the add-goal test, which drives GoalsTest's
     * helpers, starts in the state those helpers expect.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.useBackend();
        Helper.hideProgressDialog();
    }

    @Test
    public void addGoalChecksTheTargetTheConfirmationAndThePickedFriends() throws Exception {
        GoalsTest screens = new GoalsTest();
        // A new GoalsTest is needed because launchAs and openAddGoal keep the main screen's
        // controller in instance fields; newUser and the other helpers are static.
        AddGoalActivity add = screens.openAddGoal(screens.launchAs(newUser("Ann")));
        View form = screen(add);
        click(form, R.id.add_goal_button);
        // With every field empty, the empty target is the first check reported.
        assertEquals("Goal Target Cannot Be Empty", alertMessage());
        alert().dismiss();

        // A target is typed so the next checks are reached; the friend picker then opens with
        // nothing ticked.
        type(form, R.id.goal_target_edit_text, "3");
        ((ViewGroup) form.findViewById(R.id.goal_for_select)).getChildAt(1).performClick(); // launch for friends
        pickFriends(); // none
        assertEquals("Please Select Atleast 1 Friend", alertMessage());
        assertEquals("Launch for:\nNone", text(form, R.id.selected_friends_text_view).trim());
        alert().dismiss();

        // The target is set and friends were asked for, so the confirmation checkbox is now the
        // check that fails; it reports on the checkbox itself, not in an alert.
        click(form, R.id.add_goal_button); // the confirmation is not ticked
        assertEquals("Please check this field", ((CheckBox) form.findViewById(R.id.check)).getError().toString());
        // Waits out any request the click could have started; the screen still open then shows no
        // goal was sent.
        settle();
        assertFalse(add.isFinishing());
    }

    @Test
    public void aGoalAndAHabitWithTheSameIdKeepTheirOwnAlarms() {
        Context app = RuntimeEnvironment.getApplication();
        // The same id 4, day 1 and 8:00 are used for both, so only the goal/habit kind can keep
        // the two alarms apart.
        Helper.scheduleAlarmForDay_Habit(4, "Walk", app, 1, 8, 0);
        Helper.scheduleAlarmForDay_Goal(4, "Save", app, 1, 8, 0);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Two alarms means the second call did not replace the first, which would happen if both
        // built the same PendingIntent.
        assertEquals(2, alarms.getScheduledAlarms().size());

        // Cancelling the goal must leave the habit's alarm in place.
        Helper.cancelAlarm_Goal(4, "Save", app, 1);
        assertEquals(1, alarms.getScheduledAlarms().size());
        // The alarm left carries the habit's request code, not the negative -(id * 10 + weekday)
        // code GoalsTest expects for goals, which would be -41 here.
        assertEquals(42, shadowOf(alarms.getScheduledAlarms().get(0).operation).getRequestCode());
    }

    @Test
    public void aDateThatIsNotYearMonthDayParsesToNull() {
        // A day/month/year string is not in the year-month-day order the parser expects, so it
        // yields null rather than throwing.
        assertNull(Helper.getDateFromString("31/12/2024"));
    }

    @Test
    public void aCardShowsProgressAgainstTheTarget() {
        // Progress equals the target (12.5 of 12.5) and two friend ids are given, so the card
        // should count 2 friends and show the reached state.
        Goal reached = new Goal(1, "Reached", "", "Choose Later", "2024-01-01", "2024-01-31", 12.5f, 12.5f,
                Arrays.asList("7", "9"), 0, "00:00:00", null, 0, "2024-01-20 10:00:00");
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // A RecyclerView with a linear layout manager is built in code so the adapter's rows can
        // be laid out and read without any screen.
        list.setAdapter(new GoalsAdapter(activity, null, false, Arrays.asList(reached)));
        activity.setContentView(list);

        View first = row(list, 0);
        // Category "Choose Later" shows as "No Category", and the end date 2024-01-31 is shortened
        // to 31/01/24.
        assertEquals("No Category | 2 Friends | 31/01/24 | Target: 12.5", text(first, R.id.goal_details_text_view));
        assertEquals(125, ((ProgressBar) first.findViewById(R.id.progress_bar)).getProgress()); // in tenths, of 125
        assertEquals(View.VISIBLE, first.findViewById(R.id.cupped_it).getVisibility()); // reached: a cup, no balance
        assertEquals(View.GONE, first.findViewById(R.id.balance_text_view).getVisibility());
        // The label and the date sit in two views; the date comes from the goal's last timestamp,
        // 2024-01-20 10:00:00.
        assertEquals("Achieved till 20 Jan 2024", text(first, R.id.achived) + text(first, R.id.achivedDate));
    }

    @Test
    public void aProgressBarMadeInCodeLaysOutAndHidesItsTextsAtOnce() {
        com.dravinex.customprogressbar.CustomProgressBar bar =
                new com.dravinex.customprogressbar.CustomProgressBar(Robolectric.setupActivity(FragmentActivity.class));
        // Measured and laid out first, so the visibility change below is checked on a bar that has
        // been through layout.
        lay(bar);
        bar.setHideProgressText(true); // not drawn yet
        assertEquals(View.INVISIBLE, bar.getProgressTextView().getVisibility());
    }
}
