/*
 * Robolectric tests that drive the account screens as a user would. Each test starts from the
 * splash screen with no saved user, which leads to the login screen, and then types into fields
 * and clicks buttons. Replies come from the server that TestSupport sets up before each test.
 * `submit` records what is on screen, clicks, and waits for a new result: a started activity, an
 * alert shown after the click, or a toast. `newUser` creates an account through the sign-up screen
 * and then clears the saved user, so log-in tests start logged out. The tests check the saved user
 * fields, the alert texts and the fragment shown in the container.
 */
package com.melvatia.showmygoal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.melvatia.showmygoal.activities.LoginSignupActivity;
import com.melvatia.showmygoal.activities.MainActivity;
import com.melvatia.showmygoal.activities.SplashActivity;
import com.melvatia.showmygoal.fragments.ForgotPasswordFragment;
import com.melvatia.showmygoal.fragments.LoginFragment;
import com.melvatia.showmygoal.fragments.SignUpFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Sign up, log in and forgot password, run from the login screen against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.useBackend();
        TestSupport.useFirebase();
    }

    // ---- driving the screens

    static String newEmail() {
        // `nanoTime` differs between calls, so each test signs up with its own address and never
        // meets an account made by an earlier test.
        return "user" + System.nanoTime() + "@example.com";
    }

    /** The launcher with no saved user: the login screen. */
    static LoginSignupActivity openLogin() {
        // The splash activity is fully set up first, and `follow` is given the class it is
        // expected to open next.
        return TestSupport.follow(Robolectric.setupActivity(SplashActivity.class), LoginSignupActivity.class);
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling the main looper runs the work the click posted, such as fragment transactions and
        // dialogs, before the test reads the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Fragment shown(LoginSignupActivity a) {
        // This is the container that the login screen's buttons swap fragments in with `replace`,
        // so it holds whichever of the three screens is current.
        return a.getSupportFragmentManager().findFragmentById(R.id.login_signup_container);
    }

    /** The message of the app's error alert on screen (the latest shown after the first n dialogs), or null. */
    static String alert(int n) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // The scan runs from the newest dialog back to index n, so dialogs shown before a submit
        // are skipped. For example, with n = 2 and four dialogs shown, only indexes 3 and 2 are
        // checked.
        for (int i = shown.size() - 1; i >= n; i--) {
            // Helper's alerts are AppCompat ones; not the spinner, nor the platform's "no Google Play services" dialog
            if (shown.get(i) instanceof AlertDialog && shown.get(i).isShowing()) {
                // The message is read from the platform's standard message view inside the alert.
                return ((TextView) shown.get(i).findViewById(android.R.id.message)).getText().toString();
            }
        }
        // Null means no AlertDialog from index n onward is still showing. Dismissed alerts and
        // progress spinners do not count.
        return null;
    }

    static String alert() {
        return alert(0);
    }

    /** Clicks the button and waits for the reply: the next screen, an alert or a toast (not one from before). */
    static void submit(Activity a, int button) throws Exception {
        // The toast, the started activities and the dialog count are reset or recorded first.
        // Otherwise an outcome left over from an earlier step would end the wait at once.
        ShadowToast.reset();
        shadowOf(a).clearNextStartedActivities();
        int before = ShadowDialog.getShownDialogs().size();
        click(a, button);
        // `before` is the dialog count from before the click, so only an alert opened by this
        // submit ends the wait.
        TestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null || alert(before) != null
                || ShadowToast.getLatestToast() != null);
    }

    static void fillSignUp(LoginSignupActivity a, String first, String email, String password, String phone) {
        type(a, R.id.register_first_name, first);
        // The last name is always "Lee". The log-in test checks it to prove the reply's details
        // were saved.
        type(a, R.id.register_last_name, "Lee");
        type(a, R.id.register_email, email);
        type(a, R.id.register_password, password);
        type(a, R.id.register_phone_no, phone);
    }

    /** Signs up through the screens; returns the login screen the sign-up started from. */
    static LoginSignupActivity signUp(String email, String password) throws Exception {
        // Sign-up starts from the login screen because the sign-up form is only reached by
        // swapping fragments in the same container.
        LoginSignupActivity a = openLogin();
        click(a, R.id.button_goto_signup_screen);
        fillSignUp(a, "Ann", email, password, "555000111");
        submit(a, R.id.button_register_user);
        return a;
    }

    /** Setup: a user signed up through the screens, then nobody logged in and no screen pending. */
    static int newUser(String email, String password) throws Exception {
        // Sign-up started MainActivity. That pending start is dropped so a later check of the next
        // started activity does not see it.
        shadowOf(signUp(email, password)).clearNextStartedActivities();
        int id = Helper.getUserId(RuntimeEnvironment.getApplication());
        // Saving id 0 with empty fields leaves nobody logged in. LoginFragment's `sendToken`
        // likewise treats a stored id of 0 as no user.
        Helper.saveUserDetails(RuntimeEnvironment.getApplication(), 0, "", "", "", "", "");
        return id;
    }

    static LoginSignupActivity logIn(String email, String password) throws Exception {
        LoginSignupActivity a = openLogin();
        type(a, R.id.login_email, email);
        type(a, R.id.login_password, password);
        submit(a, R.id.button_login_user);
        return a;
    }

    // ---- the jobs

    @Test
    public void signUpSavesTheUserAndOpensTheMainScreen() throws Exception {
        String email = newEmail();
        LoginSignupActivity a = signUp(email, "secret1");

        // `a.isFinishing()` shows that the login activity ended itself after opening the main
        // screen, so back cannot return to it.
        TestSupport.follow(a, MainActivity.class);
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(a.isFinishing());
        assertTrue(Helper.getUserId(app) > 0);
        assertEquals("Ann", Helper.getUserFName(app));
        assertEquals(email, Helper.getUserEmail(app));
        assertEquals("555000111", Helper.getUserPhone(app));
    }

    @Test
    public void logInWithTheRightPasswordSavesTheUserAndOpensTheMainScreen() throws Exception {
        String email = newEmail();
        int id = newUser(email, "secret1");

        LoginSignupActivity a = logIn(email, "secret1");

        TestSupport.follow(a, MainActivity.class);
        Context app = RuntimeEnvironment.getApplication();
        // The id matches the one from sign-up, so log-in saved the account from the reply rather
        // than a new one.
        assertEquals(id, Helper.getUserId(app));
        assertEquals("Lee", Helper.getUserLName(app));
        assertEquals("555000111", Helper.getUserPhone(app));
    }

    @Test
    public void forgotPasswordForAKnownEmailSaysToCheckTheMail() throws Exception {
        String email = newEmail();
        newUser(email, "secret1");
        LoginSignupActivity a = openLogin();
        click(a, R.id.button_goto_forgot_screen);
        // The button replaced the login fragment in the container with the forgot-password screen.
        assertTrue(shown(a) instanceof ForgotPasswordFragment);

        type(a, R.id.forgot_email_edit_text, email);
        submit(a, R.id.button_forgot_user);

        // Success is reported by a toast alone, so no alert may be showing.
        assertEquals("Please check email for reset link", ShadowToast.getTextOfLatestToast());
        assertNull(alert());
    }

    // ---- error branches

    @Test
    public void anEmailAlreadyRegisteredIsRefused() throws Exception {
        String email = newEmail();
        newUser(email, "secret1");

        LoginSignupActivity a = signUp(email, "other12");

        assertEquals("This Email Is Already Registered With Us.", alert());
        assertNull(shadowOf(a).getNextStartedActivity());
        // The id stays 0 because `newUser` cleared it and the refused sign-up saved nothing.
        assertEquals(0, Helper.getUserId(a));
    }

    @Test
    public void aSignUpLeftForTheLoginScreenBeforeItsReplyStaysThere() throws Exception {
        LoginSignupActivity a = openLogin();
        click(a, R.id.button_goto_signup_screen);
        fillSignUp(a, "Ann", newEmail(), "secret1", "555000111");
        // `performClick` without idling leaves the sign-up reply pending. The next click then
        // moves back to the login screen before the reply arrives.
        a.findViewById(R.id.button_register_user).performClick();
        click(a, R.id.button_login_signup_screen);
        // The wait ends when no dialog is showing at all, which the test takes to mean the spinner
        // closed on the reply.
        TestSupport.waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing)); // the reply is in

        assertTrue(shown(a) instanceof LoginFragment);
        // A reply arriving for a fragment no longer shown must neither switch screens nor start
        // MainActivity.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void tooShortFieldsAreNamedInOneAlertAndNothingIsSent() {
        LoginSignupActivity a = openLogin();
        click(a, R.id.button_goto_signup_screen);
        assertTrue(shown(a) instanceof SignUpFragment);
        // The first name has 2 letters, the password 4 characters and the phone 8 digits. The
        // email is valid, so the alert names only the other three fields, in form order.
        fillSignUp(a, "Al", newEmail(), "1234", "12345678");

        click(a, R.id.button_register_user);

        assertEquals("Invalid/Empty First Name, Password, Phone", alert());
        assertFalse(ProfileTest.busy());
    }

    @Test
    public void offlineSignUpSaysSoWithoutLeavingTheSpinner() {
        LoginSignupActivity a = openLogin();
        click(a, R.id.button_goto_signup_screen);
        fillSignUp(a, "Ann", newEmail(), "secret1", "555000111");
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the form is expected to stop before sending and show the
        // connection alert.
        shadowOf(cm).setActiveNetworkInfo(null);

        click(a, R.id.button_register_user);

        assertEquals("No Internet Connection", alert());
        assertFalse(ProfileTest.busy());
    }

    @Test
    public void aWrongPasswordGivesTheAlert() throws Exception {
        String email = newEmail();
        newUser(email, "secret1");

        LoginSignupActivity a = logIn(email, "wrong12");

        assertEquals("Invalid Email Or Password", alert());
        // A failed log-in starts no activity and saves no user id.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(0, Helper.getUserId(a));
    }

    @Test
    public void forgotPasswordChecksTheAddressAndTheServerKnowsIt() throws Exception {
        LoginSignupActivity a = openLogin();
        click(a, R.id.button_goto_forgot_screen);

        // The address has no "@", so it is refused locally without a request.
        type(a, R.id.forgot_email_edit_text, "nobody.example.com");
        click(a, R.id.button_forgot_user);
        assertEquals("Invalid Email", alert());

        // A well-formed but unknown address reaches the server. Its refusal comes as an alert, not
        // the success toast.
        type(a, R.id.forgot_email_edit_text, newEmail());
        click(a, R.id.button_forgot_user);
        TestSupport.waitFor(() -> "Invalid Email Or Password".equals(alert()));
        assertNull(ShadowToast.getLatestToast());
    }
}
