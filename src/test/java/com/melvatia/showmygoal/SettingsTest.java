/*
 * Checks the drawer's settings, log out, share, rate, feedback and privacy entries for a freshly
 * signed-up user, reusing ProfileTest's helpers to open the main screen and click drawer items by
 * identifier. The reminder tests read the alarms recorded by Robolectric's AlarmManager shadow.
 * They compare the trigger time, in whole seconds, with today's clock time built by today.
 * SettingsFragment is a framework Fragment and the tabs are support fragments, both placed in the
 * main container, so each fragment manager is queried to see which one is showing. Outgoing
 * intents are read from the activity shadow instead of being launched.
 */
package com.melvatia.showmygoal;

import static com.melvatia.showmygoal.ProfileTest.clickDrawerItem;
import static com.melvatia.showmygoal.ProfileTest.idle;
import static com.melvatia.showmygoal.ProfileTest.openMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melvatia.showmygoal.activities.LoginSignupActivity;
import com.melvatia.showmygoal.activities.MainActivity;
import com.melvatia.showmygoal.activities.PrivacyPolicyActivity;
import com.melvatia.showmygoal.activities.SplashActivity;
import com.melvatia.showmygoal.fragments.GoalsFragment;
import com.melvatia.showmygoal.fragments.HabitsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

/** Settings and the daily reminder, log out, and the drawer's share, rate, feedback and privacy items. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test, because every test here except the alarm one signs up through the
        // backend.
        TestSupport.useBackend();
        TestSupport.useFirebase();
    }

    static List<ScheduledAlarm> alarms() {
        // Lists only alarms still pending in the shadow. A cancelled alarm drops out, which is how
        // switching the reminder off is checked.
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class)).getScheduledAlarms();
    }

    /** Today at hour:minute, as the alarm is set (to the second). */
    static long today(int hour, int minute) {
        // Milliseconds keep their current value and are removed by the division, so both sides are
        // compared in whole seconds. The test expects today's date even when that time has already
        // passed.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        return c.getTimeInMillis() / 1000;
    }

    /** The single daily alarm: repeating, starting AppUseNotifService at hour:minute today. */
    static ScheduledAlarm dailyAlarmAt(int hour, int minute) {
        // Exactly one alarm may be pending, so choosing a new time must replace the old alarm, not
        // add a second one.
        assertEquals(1, alarms().size());
        ScheduledAlarm alarm = alarms().get(0);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        assertEquals(today(hour, minute), alarm.triggerAtTime / 1000);
        // The PendingIntent's saved intent names the service the alarm starts.
        assertEquals(AppUseNotifService.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        return alarm;
    }

    /** Clicks the row of the settings preference with this key. */
    static void clickPreference(android.app.Fragment settings, String key) {
        // Preference rows live in the fragment's ListView.
        ListView list = settings.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                // The adapter position becomes a child index by subtracting the first visible
                // position, so the row must be on screen for getChildAt to find it.
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, list.getItemIdAtPosition(i));
                idle();
                return;
            }
        }
        // A key missing from the adapter fails the test instead of being skipped.
        throw new AssertionError("no preference " + key);
    }

    static android.app.Fragment settingsShown(MainActivity main) {
        // Uses the framework fragment manager, because SettingsFragment is a framework Fragment.
        return main.getFragmentManager().findFragmentById(R.id.main_container);
    }

    static Fragment tabShown(MainActivity main) {
        // Queries the same container through the support manager, which holds the tab fragments.
        return main.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    static void tapTab(MainActivity main, int position) {
        ((ViewGroup) main.findViewById(R.id.bottom_bar)).getChildAt(position).performClick();
        // Runs the tab switch posted by the click.
        idle();
    }

    @Test
    public void theDailyReminderIsSetWithItsTimeAndCancelledFromSettings() throws Exception {
        MainActivity main = openMain(AccountTest.newEmail());
        // Identifier 11 shows settings. The tab fragment is then gone from the container, not just
        // hidden behind it.
        clickDrawerItem(main, 11);
        android.app.Fragment settings = settingsShown(main);
        assertTrue(settings instanceof SettingsFragment);
        assertNull(tabShown(main));

        clickPreference(settings, SettingsFragment.KEY_REMINDER);
        // Turning the reminder on sets the daily alarm at 20:00 when no time has been chosen yet.
        dailyAlarmAt(20, 0);

        clickPreference(settings, SettingsFragment.KEY_REMINDER_TIME);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Sets the picker to 7:30 and confirms it with the positive button. This moves the alarm
        // and shows the time zero-padded as the preference summary.
        picker.updateTime(7, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        dailyAlarmAt(7, 30);
        assertEquals("07:30", ((SettingsFragment) settings).findPreference(
                SettingsFragment.KEY_REMINDER_TIME).getSummary().toString());

        // A second click on the reminder switches it off, and the alarm is cancelled.
        clickPreference(settings, SettingsFragment.KEY_REMINDER);
        assertTrue(alarms().isEmpty());
    }

    @Test
    public void goingBackToATabRemovesTheSettings() throws Exception {
        MainActivity main = openMain(AccountTest.newEmail());
        clickDrawerItem(main, 11);
        // Even reselecting the current tab removes settings and shows that tab's fragment again.
        tapTab(main, 0); // the tab still current: reselected
        assertNull(settingsShown(main));
        assertTrue(tabShown(main) instanceof GoalsFragment);

        clickDrawerItem(main, 11);
        assertTrue(settingsShown(main) instanceof SettingsFragment);
        tapTab(main, 1);
        assertNull(settingsShown(main));
        assertTrue(tabShown(main) instanceof HabitsFragment);
    }

    @Test
    public void theDailyAlarmPostsTheReminderWhichOpensTheApp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Sets the alarm directly through Helper, without opening any screen.
        Helper.setAppAlarm(app, 8, 15);

        // the alarm goes off and the host starts the service it names
        shadowOf(app.getSystemService(AlarmManager.class)).fireAlarm(dailyAlarmAt(8, 15));
        Intent started = shadowOf((android.app.Application) app).getNextStartedService();
        Robolectric.buildService(AppUseNotifService.class, started).create().startCommand(0, 1);

        List<Notification> posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Show My Goal", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Time to update your Progress", posted.get(0).extras.getString(Notification.EXTRA_TEXT));
        // Sending the notification's content intent starts the splash screen.
        posted.get(0).contentIntent.send();
        assertEquals(SplashActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logOutClearsTheUserAndOpensTheLogin() throws Exception {
        MainActivity main = openMain(AccountTest.newEmail());
        // Identifier 8 logs out. The default shared preferences are emptied and the main screen
        // finishes.
        clickDrawerItem(main, 8);

        assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getAll().isEmpty());
        assertTrue(main.isFinishing());
        TestSupport.follow(main, LoginSignupActivity.class);
        // A fresh launch also lands on the login screen, because no user is stored any more.
        TestSupport.follow(Robolectric.setupActivity(SplashActivity.class), LoginSignupActivity.class);
    }

    @Test
    public void shareAppOffersTheInvitationWithTheUserAndTheStoreLink() throws Exception {
        String email = AccountTest.newEmail();
        MainActivity main = openMain(email);
        // Identifier 4 starts a chooser that wraps the plain-text send intent.
        clickDrawerItem(main, 4);

        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share via", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The checks cover the invitation's opening, the user's first name with the email, and the
        // store link at the end.
        assertTrue(text, text.startsWith("You're Invited to use ‘ShowMyGoal’"));
        assertTrue(text, text.contains("Ann( " + email + " )"));
        assertTrue(text, text.endsWith("http://play.google.com/store/apps/details?id=com.melvatia.showmygoal"));
    }

    @Test
    public void rateAppOpensTheStoreOrElseTheWebPage() throws Exception {
        MainActivity main = openMain(AccountTest.newEmail());
        clickDrawerItem(main, 5);
        // Robolectric records this start even though no store app is installed, because it does
        // not check activities by default.
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals("market://details?id=com.melvatia.showmygoal", store.getDataString());
        assertTrue((store.getFlags() & Intent.FLAG_ACTIVITY_NEW_DOCUMENT) != 0);

        // no store app here, only a browser
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.melvatia.showmygoal"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(web, browser);
        // With activity checks on, an intent that nothing resolves fails to start. The market link
        // then has no handler, so the app falls back to the web page, which the added browser
        // entry resolves.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        clickDrawerItem(main, 5);
        assertEquals(web.getData(), shadowOf(main).getNextStartedActivity().getData());
    }

    @Test
    public void feedbackWritesAMailToTheFeedbackAddress() throws Exception {
        MainActivity main = openMain(AccountTest.newEmail());
        clickDrawerItem(main, 6);
        // Identifier 6 sends an ACTION_VIEW intent with a mailto URI that carries the subject as a
        // query parameter.
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("mailto:feedback@backend.example?subject=Leave Feedback", mail.getDataString());
    }

    @Test
    public void privacyPolicyShowsThePolicy() throws Exception {
        MainActivity main = openMain(AccountTest.newEmail());
        clickDrawerItem(main, 12);
        // Identifier 12 starts the privacy policy screen, whose text view holds the policy.
        PrivacyPolicyActivity policy = TestSupport.follow(main, PrivacyPolicyActivity.class);
        String text = ((TextView) policy.findViewById(R.id.privacy_policy_text_view)).getText().toString();
        assertTrue(text, text.startsWith("Privacy Policy") && text.contains("Information you give us"));
    }
}
