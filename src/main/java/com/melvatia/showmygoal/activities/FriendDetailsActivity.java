package com.melvatia.showmygoal.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.melvatia.showmygoal.Helper;
import com.melvatia.showmygoal.R;
import com.melvatia.showmygoal.datastructures.FriendEntries;
import com.melvatia.showmygoal.fragments.FriendGoalsFragment;
import com.melvatia.showmygoal.fragments.FriendHabitsFragment;

/**
 * A friend's shared goals and habits, in two tabs. Opened from FriendsFragment with the
 * friendship row as the "FRIEND" extra (FriendEntries), or from SharedFriendListActivity with the
 * String extras "FID", "FNAME", "FPIC" and "FEMAIL". Both fragments get the friend's id as their
 * "user_id" argument.
 */
public class FriendDetailsActivity extends AppCompatActivity {
    private static final String TAG_GOALS = "FriendGoals";
    private static final String TAG_HABITS = "FriendHabits";

    Toolbar toolbar;
    TabLayout tabLayout;
    Fragment goalsFragment;
    Fragment habitsFragment;

    String friendId = "";
    String friendName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_details);

        FriendEntries friend = getIntent().getParcelableExtra("FRIEND");
        if (friend != null) {
            // The row holds both users; the friend is the side that is not the stored user.
            if (friend.getUser1Id().equalsIgnoreCase("" + Helper.getUserId(this))) {
                friendId = friend.getUser2Id();
                friendName = friend.getU2fName() + " " + friend.getU2lName();
            } else {
                friendId = friend.getUser1Id();
                friendName = friend.getU1fName() + " " + friend.getU1lName();
            }
        } else {
            friendId = getIntent().getStringExtra("FID");
            friendName = getIntent().getStringExtra("FNAME");
        }

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(friendName);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (savedInstanceState == null) {
            Bundle goalsArgs = new Bundle();
            goalsArgs.putString("user_id", friendId);
            goalsFragment = new FriendGoalsFragment();
            goalsFragment.setArguments(goalsArgs);

            Bundle habitsArgs = new Bundle();
            habitsArgs.putString("user_id", friendId);
            habitsFragment = new FriendHabitsFragment();
            habitsFragment.setArguments(habitsArgs);

            // Both are added once and only shown or hidden afterwards, so each loads its list once.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.friend_details_container, goalsFragment, TAG_GOALS)
                    .add(R.id.friend_details_container, habitsFragment, TAG_HABITS)
                    .hide(habitsFragment)
                    .commit();
        } else {
            // Restored by the FragmentManager together with their hidden state.
            goalsFragment = getSupportFragmentManager().findFragmentByTag(TAG_GOALS);
            habitsFragment = getSupportFragmentManager().findFragmentByTag(TAG_HABITS);
        }

        tabLayout = findViewById(R.id.friend_tabs);
        tabLayout.addTab(tabLayout.newTab().setText("Goals"));
        tabLayout.addTab(tabLayout.newTab().setText("Habits"));
        // After recreation the habits tab is selected again if it was the one showing (on a first
        // start the transaction above has not run yet, so isHidden() cannot be asked then).
        if (savedInstanceState != null && habitsFragment != null && !habitsFragment.isHidden()) {
            tabLayout.getTabAt(1).select();
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0) {
                    getSupportFragmentManager().beginTransaction().show(goalsFragment).hide(habitsFragment).commit();
                } else {
                    getSupportFragmentManager().beginTransaction().show(habitsFragment).hide(goalsFragment).commit();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
