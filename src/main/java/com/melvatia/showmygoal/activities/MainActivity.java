/*
 * Main screen that hosts the goals, habits and friends lists and keeps a bottom tab bar and a
 * navigation drawer in step. onCreate builds the toolbar, Google sign-in client, rating prompt and
 * back-stack listener, then the account header and drawer, and finally the tab listeners. Drawer
 * clicks select a tab, and tab handlers mark the matching drawer item with setSelection(id,
 * false), which does not fire the drawer listener again, so the two never loop. At start it
 * fetches pending habit requests and then goal requests from the server, each shown in a popup.
 * onResume refreshes the header avatar from stored profile data.
 */
package com.melvatia.showmygoal.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupWindow;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileSettingDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IProfile;
import com.melvatia.showmygoal.Helper;
import com.melvatia.showmygoal.Params;
import com.melvatia.showmygoal.R;
import com.melvatia.showmygoal.SettingsFragment;
import com.melvatia.showmygoal.custom.views.GoalRequestPopupWindow;
import com.melvatia.showmygoal.custom.views.HabitRequestPopupWindow;
import com.melvatia.showmygoal.datastructures.GoalRequest;
import com.melvatia.showmygoal.datastructures.HabitRequest;
import com.melvatia.showmygoal.fragments.FriendsFragment;
import com.melvatia.showmygoal.fragments.GoalsFragment;
import com.melvatia.showmygoal.fragments.HabitsFragment;
import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.OnTabReselectListener;
import com.roughike.bottombar.OnTabSelectListener;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements
        GoogleApiClient.OnConnectionFailedListener{

    /**
     * Tab bar whose listeners swap the fragment in R.id.main_container; drawer items drive it
     * through selectTabAtPosition.
     */
    BottomBar bottomBar;
    /**
     * One instance of each screen fragment is created in onCreate and reused on every tab switch,
     * so replace() always puts back the same object.
     */
    FriendsFragment friendsFragment;
    HabitsFragment habitsFragment;
    GoalsFragment goalsFragment;
    SettingsFragment settingsFragment;
    /**
     * Filled by getGoalsRequests and handed to GoalRequestPopupWindow; entries are only appended,
     * never cleared.
     */
    List<GoalRequest> goalRequests = new ArrayList<>();
    /**
     * Filled by getHabitsRequests and handed to HabitRequestPopupWindow; entries are only
     * appended, never cleared.
     */
    List<HabitRequest> habitRequests = new ArrayList<>();
    Toolbar mToolbar;
    /**
     * Header profile built in onCreate and changed in place by onResume, which then pushes it back
     * with updateProfile so the header shows the new icon.
     */
    IProfile profile;
    /**
     * ColorGenerator.MATERIAL palette, where the same key string always maps to the same color;
     * assigned in onCreate, which runs before the first onResume.
     */
    private ColorGenerator generator;

    @Override
    protected void onResume() {
        // Runs after onCreate has set profile, headerResult and generator, so returning from
        // EditProfileActivity shows a changed picture or name color without rebuilding the drawer.
        super.onResume();

        // A stored picture value of zero or one character falls through to the letter tile; a
        // longer value such as "a.jpg" becomes BASE_URL + "/uploads/a.jpg".
        if (Helper.getProfilePic(MainActivity.this).length() > 1) {
            profile.withIcon(Params.BASE_URL + "/uploads/" + Helper.getProfilePic(MainActivity.this));
            headerResult.updateProfile(profile);
        } else {
            // pick a color based on the first name

            String firstName = Helper.getUserFName(MainActivity.this);
            // The color is keyed on at most the first three letters, so "Alexander" and "Alex"
            // share the key "Ale" and get the same color, while "Al" is its own key. An empty name
            // gets a tile without a letter.
            int color = generator.getColor(firstName.substring(0, Math.min(3, firstName.length())));
            TextDrawable drawable = TextDrawable.builder().buildRound(firstName.substring(0, Math.min(1, firstName.length())),color);
            profile.withIcon(drawable);
            headerResult.updateProfile(profile);

        }

    }

    /**
     * Used only by the Logout drawer item; enableAutoManage ties its connect and disconnect to
     * this activity's lifecycle.
     */
    private GoogleApiClient mGoogleApiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle("ShowMyGoal");
        setSupportActionBar(mToolbar);

        // Must be set before the profile icon below and before onResume, both of which call
        // generator.getColor.
        generator = ColorGenerator.MATERIAL;

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        // enableAutoManage makes this activity the connection-failure listener, which is why the
        // class implements OnConnectionFailedListener.
        mGoogleApiClient = new GoogleApiClient.Builder(MainActivity.this)
                .enableAutoManage(MainActivity.this, MainActivity.this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        // The rating prompt is eligible after 7 days from install and 3 launches, then reminds
        // after 2 days; monitor() records this launch before the check on the next line.
        AppRate.with(MainActivity.this)
                .setInstallDays(7)
                .setLaunchTimes(3)
                .setRemindInterval(2)
                .setShowLaterButton(true)
                .setDebug(false)
                .setOnClickButtonListener(new OnClickButtonListener() {
                    @Override
                    public void onClickButton(int which) {
                        Log.d(MainActivity.class.getName(), Integer.toString(which));
                    }
                })
                .monitor();
        AppRate.showRateDialogIfMeetsConditions(this);

        // Switches the toolbar between drawer mode and up-arrow mode whenever fragments are pushed
        // or popped on the support back stack.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            public void onBackStackChanged() {
                if (getSupportFragmentManager().getBackStackEntryCount() > 0)
                {
                    //Remove hamburger
                    result.getActionBarDrawerToggle().setDrawerIndicatorEnabled(false);
                    //show back button
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    // Locked closed so an edge swipe cannot open the drawer over a pushed screen.
                    result.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

                    // Up pops the back stack while it has entries, otherwise opens the drawer
                    mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            if (getSupportFragmentManager().getBackStackEntryCount() > 0)
                            {
                                getSupportFragmentManager().popBackStack();
                            }
                            else{
                                result.openDrawer();
                            }

                        }
                    });
                }
                else
                {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                    result.getActionBarDrawerToggle().setDrawerIndicatorEnabled(true);
                    // Redraws the restored hamburger icon to match whether the drawer is currently
                    // open.
                    result.getActionBarDrawerToggle().syncState();
                    result.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                }
            }
        });

        // Starts the request chain now; the callbacks arrive later, after the fragments and drawer
        // below have been built.
        getHabitsRequests();

        habitsFragment = new HabitsFragment();
        goalsFragment = new GoalsFragment();
        friendsFragment = new FriendsFragment();
        settingsFragment = new SettingsFragment();

        // Fragments are created before the tab bar is found because the tab listeners set at the
        // end of onCreate replace them into the container.
        bottomBar = findViewById(R.id.bottom_bar);

        if (Helper.getProfilePic(MainActivity.this).length() > 1) {

            // Identifier 100 marks the user's own entry; the header listener reacts only to 100001
            // and 100002, so tapping the profile itself opens nothing.
            profile = new ProfileDrawerItem().withName(Helper.getUserFName(MainActivity.this) + " " + Helper.getUserLName(MainActivity.this)).withEmail(Helper.getUserEmail(MainActivity.this)).withIcon(Params.BASE_URL + "/uploads/" + Helper.getProfilePic(MainActivity.this))
                    .withIdentifier(100L);

        }else{

            // pick a color based on the first name

            String firstName = Helper.getUserFName(MainActivity.this);
            // Uses the same three-letter key as onResume so the tile color stays the same when
            // onResume rebuilds the icon.
            int color = generator.getColor(firstName.substring(0, Math.min(3, firstName.length())));
            TextDrawable drawable = TextDrawable.builder().buildRound(firstName.substring(0, Math.min(1, firstName.length())),color);

            profile= new ProfileDrawerItem().withName(Helper.getUserFName(MainActivity.this) + " " + Helper.getUserLName(MainActivity.this)).withEmail(Helper.getUserEmail(MainActivity.this)).withIcon(drawable)
                    .withIdentifier(100L);

        }

        //Create the AccountHeader
        headerResult = new AccountHeaderBuilder()
                .withActivity(this)
                .withTranslucentStatusBar(true)
                .withHeaderBackground(R.drawable.header)
                .addProfiles(
                        profile,
                        new ProfileSettingDrawerItem().withName("Edit Account").withIcon(CommunityMaterial.Icon.cmd_account_settings).withIdentifier(100001),
                        new ProfileSettingDrawerItem().withName("Change Password").withIcon(CommunityMaterial.Icon.cmd_account_key).withIdentifier(100002)
                )
                .withOnAccountHeaderListener(new AccountHeader.OnAccountHeaderListener() {
                    @Override
                    public boolean onProfileChanged(View view, IProfile profile, boolean current) {

                        // Edit Account and Change Password are setting entries, not real profiles;
                        // each one opens its own activity.
                        if (profile.getIdentifier() == 100001){
                            Intent i = new Intent(MainActivity.this, EditProfileActivity.class);
                            startActivity(i);
                        }

                        if (profile.getIdentifier() == 100002){
                            Intent i = new Intent(MainActivity.this, ChnagePasswordActivity.class);
                            startActivity(i);
                        }

                        //false if you have not consumed the event and it should close the drawer
                        return false;
                    }
                })
                .withSavedInstance(savedInstanceState)
                .build();



        //Create the drawer
        result = new DrawerBuilder()
                .withActivity(this)
                .withToolbar(mToolbar)
                .withHasStableIds(true)
                .withAccountHeader(headerResult) //set the AccountHeader we created earlier for the header
                .addDrawerItems(
                        new PrimaryDrawerItem().withName("My Goals").withIcon(CommunityMaterial.Icon.cmd_bullseye).withIdentifier(2),
                        new PrimaryDrawerItem().withName("My Habits").withIcon(CommunityMaterial.Icon.cmd_checkbox_multiple_marked_circle_outline).withIdentifier(1),
                        new PrimaryDrawerItem().withName("My Friends").withIcon(CommunityMaterial.Icon.cmd_account_multiple_outline).withIdentifier(3),
                        new PrimaryDrawerItem().withName("My Planner").withIcon(CommunityMaterial.Icon.cmd_calculator).withIdentifier(10),
                        new DividerDrawerItem(),
                        new PrimaryDrawerItem().withName("Settings").withIcon(CommunityMaterial.Icon.cmd_account_settings).withIdentifier(11),
                        new PrimaryDrawerItem().withName("Privacy Policy").withIcon(CommunityMaterial.Icon.cmd_book).withIdentifier(12),
                        new PrimaryDrawerItem().withName("Share App").withIcon(CommunityMaterial.Icon.cmd_share).withIdentifier(4),
                        new PrimaryDrawerItem().withName("Rate App").withIcon(CommunityMaterial.Icon.cmd_star).withIdentifier(5),
                        new PrimaryDrawerItem().withName("Leave a Feedback").withIcon(CommunityMaterial.Icon.cmd_lead_pencil).withIdentifier(6),
                        new PrimaryDrawerItem().withName("Logout").withIcon(CommunityMaterial.Icon.cmd_logout).withIdentifier(8)
                )
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {

                        // Identifiers here follow the drawer list above: 1 habits, 2 goals, 3
                        // friends, 4 share, 5 rate, 6 feedback, 8 logout, 10 planner, 11 settings,
                        // 12 privacy policy.
                        if (drawerItem != null) {

                            if (drawerItem.getIdentifier() == 8) {
                                // commit() writes the cleared preferences synchronously, so the
                                // login screen started below already sees no stored user.
                                PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit().clear().commit();

                                // Google sign-out is only attempted on a live connection; failures
                                // reported to onConnectionFailed are ignored, and the result
                                // callback only logs.
                                if (mGoogleApiClient.isConnected()) {
                                    Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                                            new ResultCallback<Status>() {
                                                @Override
                                                public void onResult(@NonNull Status status) {
                                                    Log.d("GP", "LOGGED OUT");

                                                }
                                            });

                                }

                                if (AccessToken.getCurrentAccessToken() != null) {
                                    LoginManager.getInstance().logOut();
                                }

                                Intent checkoutScreen = new Intent(MainActivity.this, LoginSignupActivity.class);
                                startActivity(checkoutScreen);
                                // Finishing removes this screen, so Back from the login screen
                                // does not return to the signed-out main screen.
                                finish();

                            }

                            // Drawer ids and tab positions differ: habits id 1 is position 1,
                            // goals id 2 is position 0, friends id 3 is position 2; the tab
                            // listener then loads the fragment.
                            if (drawerItem.getIdentifier() == 1) {
                                bottomBar.selectTabAtPosition(1);
                            }

                            if (drawerItem.getIdentifier() == 2) {
                                bottomBar.selectTabAtPosition(0);
                            }

                            if (drawerItem.getIdentifier() == 3) {
                                bottomBar.selectTabAtPosition(2);
                            }

                            if (drawerItem.getIdentifier() == 4) {

                                // Plain-text share through a chooser; the body carries the user's
                                // first name, email and a store link built from the package name.
                                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                                sharingIntent.setType("text/plain");
                                String shareBody = "You're Invited to use ‘ShowMyGoal’, to Track & Share your Goals (or Habits) with your Friends, for a Better Life.\n" +
                                        "\n" +
                                        "i’m lovin’ it,\n" +
                                        "\n" +
                                        Helper.getUserFName(MainActivity.this) + "( " + Helper.getUserEmail(MainActivity.this) + " )" +
                                        "\n" + "\n" +
                                        "Download FREE - " + "\n"+"http://play.google.com/store/apps/details?id=" + getPackageName();

                                sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Check out the awesome Share My Goals");
                                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                                startActivity(Intent.createChooser(sharingIntent, "Share via"));

                            }

                            if (drawerItem.getIdentifier() == 5) {

                                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                                Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                // NO_HISTORY with NEW_DOCUMENT and MULTIPLE_TASK opens the store
                                // page in its own task that is not kept in history, so Back
                                // returns here.
                                myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

                                try {
                                    startActivity(myAppLinkToMarket);
                                } catch (ActivityNotFoundException e) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                                }
                            }

                            if (drawerItem.getIdentifier() == 6) {

                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                // ACTION_VIEW on a mailto URI opens a mail app with the recipient
                                // and subject filled in.
                                intent.setData(Uri.parse("mailto:feedback@backend.example?subject=Leave Feedback"));
                                startActivity(intent);

                            }

                            if (drawerItem.getIdentifier() == 7) {

                                // Shows the terms text from string resources in a dialog whose
                                // only button dismisses it.
                                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                                builder.setTitle("Terms of Use").setMessage(getResources().getString(R.string.terms)).setNegativeButton("Ok", null);
                                AlertDialog dialog = builder.create();
                                dialog.show();

                            }

                            if (drawerItem.getIdentifier() == 10) {

                                Intent i = new Intent(MainActivity.this, FinancialCalcDisclaimerActivity.class);
                                startActivity(i);

                            }

                            if (drawerItem.getIdentifier() == 11) {

                                // Settings lives in the platform fragment manager while the tab
                                // fragments live in the support manager, both in main_container,
                                // so the support fragments are removed first or they would stay
                                // underneath.
                                getSupportFragmentManager()
                                        .beginTransaction()
                                        .remove(habitsFragment)
                                        .remove(goalsFragment)
                                        .remove(friendsFragment)
                                        .commit();

                                getFragmentManager().beginTransaction().replace(R.id.main_container, settingsFragment).commit();

                            }

                            if (drawerItem.getIdentifier() == 12) {

                                Intent intent = new Intent(MainActivity.this, PrivacyPolicyActivity.class);
                                startActivity(intent);

                            }

                        }

                        // Returning false leaves the click unconsumed, so the drawer closes after
                        // any item.
                        return false;
                    }
                })
                .withSavedInstance(savedInstanceState)
                .withShowDrawerOnFirstLaunch(true)
                .build();

        // On a fresh start only; after recreation the drawer restores its own selection from
        // withSavedInstance.
        if (savedInstanceState == null) {

            // Marks My Goals (id 2) as selected without firing onItemClick, matching the goals tab
            // at position 0.
            result.setSelection(2, false);

        }

        bottomBar.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelected(@IdRes int tabId) {


                // Each tab first removes the platform-managed settings fragment, then replaces the
                // container through the support manager; e.g. tapping Habits highlights drawer id
                // 1 and shows habitsFragment.
                if (tabId == R.id.tab_habits) {
                    result.setSelection(1, false);
                    getFragmentManager().beginTransaction().remove(settingsFragment).commit();
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.main_container, habitsFragment)
                            .commit();
                } else if (tabId == R.id.tab_goals) {
                    result.setSelection(2, false);
                    getFragmentManager().beginTransaction().remove(settingsFragment).commit();
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.main_container, goalsFragment)
                            .commit();
                } else if (tabId == R.id.tab_friends) {
                    result.setSelection(3, false);
                    getFragmentManager().beginTransaction().remove(settingsFragment).commit();
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.main_container, friendsFragment)
                            .commit();
                } else if (tabId == R.id.tab_planner) {
                    // The planner tab only highlights drawer id 10 and opens an activity; the
                    // fragment container is left as it was.
                    result.setSelection(10, false);
                    Intent i = new Intent(MainActivity.this, FinancialCalcDisclaimerActivity.class);
                    startActivity(i);
                }
            }
        });

        // Opening Settings from the drawer does not move the tab bar, so tapping the
        // still-selected tab is the only tab action that clears settings; this handler repeats the
        // selection logic for that case.
        bottomBar.setOnTabReselectListener(new OnTabReselectListener() {
            @Override
            public void onTabReSelected(@IdRes int tabId) {

                if (tabId == R.id.tab_habits) {
                    result.setSelection(1, false);
                    getFragmentManager().beginTransaction().remove(settingsFragment).commit();
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.main_container, habitsFragment)
                            .commit();
                } else if (tabId == R.id.tab_goals) {
                    result.setSelection(2, false);
                    getFragmentManager().beginTransaction().remove(settingsFragment).commit();
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.main_container, goalsFragment)
                            .commit();
                } else if (tabId == R.id.tab_friends) {
                    result.setSelection(3, false);
                    getFragmentManager().beginTransaction().remove(settingsFragment).commit();
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.main_container, friendsFragment)
                            .commit();
                } else if (tabId == R.id.tab_planner) {
                    result.setSelection(10, false);
                    Intent i = new Intent(MainActivity.this, FinancialCalcDisclaimerActivity.class);
                    startActivity(i);
                }

            }
        });

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // android.R.id.home is the up arrow shown while the back stack has entries; routing it
            // to onBackPressed closes an open drawer first, otherwise pops the stack.
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Required by enableAutoManage; failures are ignored here, which leaves mGoogleApiClient
     * unconnected and skips the Google sign-out at logout.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }


    /**
     * Built in onCreate; onResume and onSaveInstanceState rely on it being non-null.
     */
    private AccountHeader headerResult = null;
    /**
     * Drawer built in onCreate; read by the back-stack listener, the tab handlers and
     * onBackPressed.
     */
    private Drawer result = null;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        //add the values which need to be saved from the drawer to the bundle
        outState = result.saveInstanceState(outState);
        //add the values which need to be saved from the accountHeader to the bundle
        outState = headerResult.saveInstanceState(outState);
        // Drawer and header state are added to outState before super saves it; onCreate hands the
        // bundle back through withSavedInstance on both builders.
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        //close the drawer first and if the drawer is closed close the activity
        if (result != null && result.isDrawerOpen()) {
            result.closeDrawer();
        } else {
            // The default path pops the support back stack if it has entries, otherwise finishes
            // the activity.
            super.onBackPressed();
        }
    }

    /**
     * Runs only from the habit-request chain, either after the habit popup is dismissed or when
     * there were no habit requests.
     */
    private void getGoalsRequests(){

        if (Helper.isConnected(MainActivity.this)) {

            Helper.showProgressDialog(MainActivity.this);

            // Posts the user id as a form field; getResponseOnlyFromNetwork skips any cached
            // response, so each call hits the server.
            AndroidNetworking.post(Params.BASE_URL + "/app/index.php/andapp/get_goals_requests")
                    .addBodyParameter("user_id", Helper.getUserId(MainActivity.this) + "")
                    .getResponseOnlyFromNetwork()
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {

                            // The dialog opened before the request is hidden on both the response
                            // and error paths.
                            Helper.hideProgressDialog();

                            try {

                                // Any value other than 1 ends the chain with nothing shown.
                                if (response.getInt("success") == 1) {

                                    JSONArray myGoal = response.getJSONArray("goals");

                                    for (int i = 0; i < myGoal.length(); i++) {

                                        JSONObject ob = myGoal.getJSONObject(i);

                                        // Every listed key must be present; a missing one throws
                                        // JSONException, which leaves earlier items in the list
                                        // but skips the popup. The requester name joins first and
                                        // last name with a space, e.g. "Ana Lee".
                                        GoalRequest item = new GoalRequest(ob.getString("goal_id"), ob.getString("goal_name"), ob.getString("goal_desc"), ob.getString("goal_category"), ob.getString("goal_startdate"), ob.getString("goal_enddate"), ob.getString("goal_target"), ob.getString("firstname") + " " + ob.getString("lastname"));
                                        goalRequests.add(item);

                                    }

                                    if (goalRequests.size() > 0) {
                                        GoalRequestPopupWindow goalRequestPopupWindow = new GoalRequestPopupWindow(MainActivity.this, goalRequests);
                                        // Anchored to the root of the window's decor view so the
                                        // popup sits over the whole screen.
                                        goalRequestPopupWindow.show(MainActivity.this.getWindow().getDecorView().getRootView());
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onError(ANError anError) {
                            Helper.hideProgressDialog();
                        }
                    });
        }
        else
        {
            // Offline, no request is made and the list stays empty.
            Helper.showInternetError(MainActivity.this);
        }
    }

    /**
     * First link of the request chain: habit requests are shown first and goal requests only after
     * them.
     */
    private void getHabitsRequests() {

        if (Helper.isConnected(MainActivity.this)) {

            Helper.showProgressDialog(MainActivity.this);

            // Same request shape as the goals call, against the habits endpoint.
            AndroidNetworking.post(Params.BASE_URL + "/app/index.php/andapp/get_habits_requests")
                    .addBodyParameter("user_id", Helper.getUserId(MainActivity.this) + "")
                    .getResponseOnlyFromNetwork()
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {

                            Helper.hideProgressDialog();

                            try {

                                if (response.getInt("success") == 1) {

                                    JSONArray habits = response.getJSONArray("habits");

                                    for (int i = 0; i < habits.length(); i++) {

                                        JSONObject current = habits.getJSONObject(i);
                                        // Habit requests carry only id, name, description,
                                        // category and requester name, with no dates or target.
                                        HabitRequest item = new HabitRequest(current.getString("habit_id"), current.getString("habit_name"), current.getString("habit_desc"), current.getString("habit_category"), current.getString("firstname") + " " + current.getString("lastname"));
                                        habitRequests.add(item);

                                    }

                                    if (habitRequests.size() > 0) {
                                        HabitRequestPopupWindow habitRequestPopupWindow = new HabitRequestPopupWindow(MainActivity.this, habitRequests);
                                        habitRequestPopupWindow.show(MainActivity.this.getWindow().getDecorView().getRootView());
                                        // goal requests are shown once the habit requests are dismissed
                                        habitRequestPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                            @Override
                                            public void onDismiss() {
                                                getGoalsRequests();
                                            }
                                        });
                                    }else{
                                        // With no habit requests, the goal requests are fetched at
                                        // once.
                                        getGoalsRequests();
                                    }

                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onError(ANError anError) {
                            // On a network error only the dialog is hidden; goal requests are
                            // fetched only on the success path.
                            Helper.hideProgressDialog();
                        }
                    });
        }
        else
        {
            // Offline, neither habit nor goal requests are fetched in this session.
            Helper.showInternetError(MainActivity.this);
        }
    }

}
