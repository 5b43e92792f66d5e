/*
 * Drives MainActivity under Robolectric, with users and friendships made through GoalsTest helpers
 * after each test's TestSupport setup. The tests check which fragment fills main_container after
 * tab, drawer, menu and back actions, and what the drawer header shows. Lookups go through find, a
 * depth-first search by predicate over the view tree. drawerItem climbs from a matched label to
 * its list row.
 */
package com.melvatia.showmygoal;

import static com.melvatia.showmygoal.GoalsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.*;
import android.widget.*;

import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.melvatia.showmygoal.activities.*;
import com.melvatia.showmygoal.fragments.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.util.function.Predicate;

/** The main screen: its tabs, its drawer, the screens pushed over a tab and the account header. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * The three arrays are parallel, so index i pairs a bottom tab, its drawer label and the
     * fragment both must show. For example, index 1 pairs tab_friends, "My Friends" and
     * FriendsFragment.
     */
    static final int[] TABS = {R.id.tab_habits, R.id.tab_friends, R.id.tab_goals};
    static final String[] ITEMS = {"My Habits", "My Friends", "My Goals"};
    static final Class<?>[] FRAGMENTS = {HabitsFragment.class, FriendsFragment.class, GoalsFragment.class};

    @Before
    public void setUp() throws Exception {
        TestSupport.useBackend();
        TestSupport.useFirebase();
        Helper.hideProgressDialog();
    }

    @Test
    public void afterLoginTheGoalsTabShowsAndTheBottomBarSwitchesTabs() throws Exception {
        // Logs in through the real path from the splash screen to the login form rather than
        // launching MainActivity directly.
        int ann = userWithAFriend();
        LoginSignupActivity login = TestSupport.follow(Robolectric.setupActivity(SplashActivity.class), LoginSignupActivity.class);
        type(screen(login), R.id.login_email, EMAILS.get(ann));
        type(screen(login), R.id.login_password, "secret1");
        click(screen(login), R.id.button_login_user);
        // Waits until the login screen is finishing, so the activity it started is already queued
        // when follow looks for it.
        TestSupport.waitFor(login::isFinishing);
        MainActivity main = TestSupport.follow(login, MainActivity.class);

        assertTrue(shown(main) instanceof GoalsFragment);
        assertEquals("My Goals", main.getSupportActionBar().getTitle());
        for (int i = 0; i < 3; i++) {
            main.findViewById(TABS[i]).performClick();
            assertTrue(FRAGMENTS[i].isInstance(shown(main)));
        }
        // The planner tab swaps no fragment; instead its effect is read off the started-activity
        // queue as the disclaimer activity.
        main.findViewById(R.id.tab_planner).performClick();
        assertEquals(FinancialCalcDisclaimerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theDrawerItemsSelectTheSameTabs() throws Exception {
        MainActivity main = new GoalsTest().launchAs(userWithAFriend());
        for (int i = 0; i < 3; i++) {
            drawerItem(main, ITEMS[i]).performClick();
            assertTrue(FRAGMENTS[i].isInstance(shown(main)));
            // A drawer choice must also mark the matching bottom tab selected, keeping both
            // controls in step.
            assertTrue(main.findViewById(TABS[i]).isSelected());
        }
        drawerItem(main, "My Planner").performClick();
        assertEquals(FinancialCalcDisclaimerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPushedScreenShowsABackArrowAndBackReturns() throws Exception {
        MainActivity main = new GoalsTest().launchAs(newUser("Ann"));
        DrawerLayout drawer = (DrawerLayout) find(screen(main), v -> v instanceof DrawerLayout);
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // the first launch shows the drawer; the user closes it (at once: Robolectric draws no slide)
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        drawer.closeDrawer(Gravity.START, false);

        // Opening archived habits pushes a screen over the Goals tab. While it shows, the toolbar
        // has no drawer arrow and the drawer stays locked closed.
        menu(main, R.id.show_archived_habits);
        assertTrue(shown(main) instanceof ArchivedGoalsFragment);
        assertFalse(toolbar.getNavigationIcon() instanceof DrawerArrowDrawable); // the arrow, not the hamburger
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.START));
        // The first ImageButton in the toolbar is taken as its navigation button. Clicking it must
        // pop back to GoalsFragment and unlock the drawer.
        find(toolbar, v -> v instanceof ImageButton).performClick();
        assertTrue(shown(main) instanceof GoalsFragment);
        assertTrue(toolbar.getNavigationIcon() instanceof DrawerArrowDrawable);
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(Gravity.START));

        // The same push is repeated so that the system back press is checked as a second way back.
        menu(main, R.id.show_archived_habits);
        assertTrue(shown(main) instanceof ArchivedGoalsFragment);
        main.onBackPressed();
        assertTrue(shown(main) instanceof GoalsFragment);
    }

    @Test
    public void theAccountHeaderShowsNameEmailAndALetteredAvatar() throws Exception {
        int ann = newUser("Ann");
        View screen = screen(new GoalsTest().launchAs(ann));
        // The header is expected to show the full name "Ann Lee" for the user made by
        // newUser("Ann").
        assertNotNull(find(screen, showing("Ann Lee")));
        assertNotNull(find(screen, showing(EMAILS.get(ann))));
        // The avatar is found by its drawable type, a TextDrawable, rather than by an id.
        assertNotNull(find(screen, v -> v instanceof ImageView && ((ImageView) v).getDrawable() instanceof TextDrawable));
    }

    /** A user with an accepted friend, so that the Friends tab keeps its list (else it turns to Add Friend). */
    static int userWithAFriend() throws Exception {
        int ann = newUser("Ann");
        makeFriends(ann, newUser("Bob"));
        return ann;
    }

    static Fragment shown(MainActivity main) throws Exception {
        // settle() runs first, and the container is then read for whichever fragment fills it at
        // that moment.
        settle();
        return main.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /** The drawer's row showing the name. */
    static View drawerItem(MainActivity main, String name) {
        View row = find(screen(main), showing(name));
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        return row;
    }

    static Predicate<View> showing(String text) {
        // Matches only TextView and its subclasses, by exact, case-sensitive equality of the whole
        // text.
        return v -> v instanceof TextView && ((TextView) v).getText().toString().equals(text);
    }

    /** The first view, depth first, that matches (lists are laid out on the way, so that their rows exist). */
    static View find(View v, Predicate<View> matches) {
        // A parent is tested before its children, so an outer match wins over any inner one.
        if (matches.test(v)) return v;
        if (v instanceof RecyclerView) lay(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), matches);
            if (found != null) return found;
        }
        // Returns null when nothing matches; drawerItem and the asserts treat that as failure.
        return null;
    }
}
