/*
 * Robolectric tests that launch SplashActivity and use TestSupport.follow to check which screen it
 * hands over to: LoginSignupActivity showing LoginFragment when no user is saved, and MainActivity
 * showing GoalsFragment once Helper has saved a user's details.
 */
package com.melvatia.showmygoal;

import static org.junit.Assert.assertTrue;


import com.melvatia.showmygoal.activities.LoginSignupActivity;
import com.melvatia.showmygoal.activities.MainActivity;
import com.melvatia.showmygoal.activities.SplashActivity;
import com.melvatia.showmygoal.fragments.GoalsFragment;
import com.melvatia.showmygoal.fragments.LoginFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test so that replies left over from earlier requests are handled, the
        // shared progress dialog is closed, and the local backend's address is set.
        TestSupport.useBackend();
    }

    @Test
    public void withoutSavedUserTheLauncherOpensTheLogin() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        LoginSignupActivity login = TestSupport.follow(splash, LoginSignupActivity.class);

        // The splash screen has to finish itself once it has handed over to the login screen.
        assertTrue(splash.isFinishing());
        assertTrue(login.getSupportFragmentManager().findFragmentById(R.id.login_signup_container) instanceof LoginFragment);
    }

    @Test
    public void withSavedUserTheLauncherOpensTheGoals() {
        // The user is saved before SplashActivity is set up, because follow then expects
        // MainActivity, not the login screen, to be the activity the splash started.
        Helper.saveUserDetails(RuntimeEnvironment.getApplication(), 7, "Ann", "Lee", "ann@example.com", "5550001", "");
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        MainActivity main = TestSupport.follow(splash, MainActivity.class);

        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof GoalsFragment);
    }
}
