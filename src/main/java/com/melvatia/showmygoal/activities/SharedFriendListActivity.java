/*
 * Lists the friends a habit or goal is shared with, fetched from the server and shown in a
 * ListView. onCreate reads a TYPE and an ID from the launching Intent, connects the adapter to
 * friendsList, and picks one of two POST requests. Both response callbacks parse the same
 * shared_with array into SharedFriend objects, replace the list contents and notify the adapter.
 * Tapping a row opens FriendDetailsActivity with that friend's details, and the toolbar's up arrow
 * closes the screen.
 */
package com.melvatia.showmygoal.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.melvatia.showmygoal.Helper;
import com.melvatia.showmygoal.Params;
import com.melvatia.showmygoal.R;
import com.melvatia.showmygoal.SharedFriendsListAdapter;
import com.melvatia.showmygoal.datastructures.SharedFriend;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SharedFriendListActivity extends AppCompatActivity {

    Toolbar toolbar;
    ListView listView;
    /**
     * The adapter holds this same list, so the response callbacks change it in place and then call
     * notifyDataSetChanged instead of building a new adapter.
     */
    List<SharedFriend> friendsList = new ArrayList<>();
    SharedFriendsListAdapter adapter;
    /**
     * Stays -1 when the Intent has no TYPE extra; any value other than 0 or 1 starts no request
     * and leaves the list empty.
     */
    int type = -1;
    /**
     * Overwritten in onCreate by the ID extra, which becomes null if that extra is missing; it is
     * posted as habit_id or goal_id depending on type.
     */
    String id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shared_friend_list);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Shared With");
        setSupportActionBar(toolbar);
        // The up arrow this enables arrives as android.R.id.home in onOptionsItemSelected, which
        // finishes the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        listView = findViewById(R.id.shared_friends_list_view);
        adapter = new SharedFriendsListAdapter(SharedFriendListActivity.this, friendsList);
        listView.setAdapter(adapter);

        // SingleGoalActivity, for example, passes TYPE 1 and the goal id already converted to a
        // String, which matches the getStringExtra read below.
        type = getIntent().getIntExtra("TYPE", -1);
        id = getIntent().getStringExtra("ID");

        // 0 = habit, 1 = goal
        if (type == 0) {
            getSharedFreinds_Habits();
        } else if (type == 1) {
            getSharedFreinds_Goals();
        }

        // The tapped position indexes friendsList as it stands at tap time, which matches the rows
        // because the adapter shows that same list.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SharedFriendListActivity.this, FriendDetailsActivity.class);
                intent.putExtra("FID", friendsList.get(position).getUserId());
                // First and last names are joined with one space, so firstname "A" and lastname
                // "B" arrive as FNAME "A B".
                intent.putExtra("FNAME", friendsList.get(position).getFirstName() + " " + friendsList.get(position).getLastName());
                intent.putExtra("FPIC", friendsList.get(position).getProfilePic());
                intent.putExtra("FEMAIL", friendsList.get(position).getEmail());
                startActivity(intent);
            }
        });

    }

    /**
     * Runs only when Helper.isConnected reports a connection: it shows the progress dialog, posts
     * habit_id to habit_shared_with with getResponseOnlyFromNetwork, and hides the dialog in both
     * callbacks before handling the result.
     */
    private void getSharedFreinds_Habits() {
        if (Helper.isConnected(this)) {
            Helper.showProgressDialog(this);
            AndroidNetworking.post(Params.BASE_URL + "/app/index.php/andapp/habit_shared_with")
                    .addBodyParameter("habit_id", id)
                    .getResponseOnlyFromNetwork()
                    .setPriority(Priority.HIGH)
                    .setTag("HABITS")
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Helper.hideProgressDialog();
                            Log.d("HELP", response.toString());
                            try {
                                // Any success value other than 1 shows an Unknown Error alert and
                                // keeps the list as it was.
                                if (response.getInt("success") == 1) {
                                    // Cleared before refilling so that a repeated load replaces
                                    // entries rather than appending them.
                                    friendsList.clear();
                                    JSONArray jsonArray = response.getJSONArray("shared_with");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        // Each entry must carry user_id, firstname, lastname,
                                        // profile_pic and email as values readable by getString; a
                                        // missing key throws JSONException, which is only printed
                                        // to the log.
                                        JSONObject object = jsonArray.getJSONObject(i);
                                        SharedFriend friend = new SharedFriend(object.getString("user_id"),
                                                object.getString("firstname"), object.getString("lastname"),
                                                object.getString("profile_pic"), object.getString("email"));
                                        friendsList.add(friend);
                                    }
                                    adapter.notifyDataSetChanged();
                                } else {
                                    Helper.showErrorAlertWithMessage("Unknown Error", SharedFriendListActivity.this);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            Helper.hideProgressDialog();
                            // Network and HTTP failures show the library's error detail in an
                            // alert.
                            Helper.showErrorAlertWithMessage(anError.getErrorDetail(), SharedFriendListActivity.this);
                        }
                    });
        } else {
            // When offline, no request is made and the list stays empty.
            Helper.showInternetError(this);
        }
    }

    /**
     * Same flow as the habit request, but posts goal_id to goal_shared_with; the response is
     * parsed the same way.
     */
    private void getSharedFreinds_Goals() {
        if (Helper.isConnected(this)) {
            Helper.showProgressDialog(this);
            AndroidNetworking.post(Params.BASE_URL + "/app/index.php/andapp/goal_shared_with")
                    .addBodyParameter("goal_id", id)
                    .getResponseOnlyFromNetwork()
                    .setPriority(Priority.HIGH)
                    .setTag("HABITS")
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Helper.hideProgressDialog();
                            Log.d("HELP", response.toString());
                            try {
                                if (response.getInt("success") == 1) {
                                    friendsList.clear();
                                    JSONArray jsonArray = response.getJSONArray("shared_with");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject object = jsonArray.getJSONObject(i);
                                        SharedFriend friend = new SharedFriend(object.getString("user_id"),
                                                object.getString("firstname"), object.getString("lastname"),
                                                object.getString("profile_pic"), object.getString("email"));
                                        friendsList.add(friend);
                                    }
                                    adapter.notifyDataSetChanged();
                                } else {
                                    Helper.showErrorAlertWithMessage("Unknown Error", SharedFriendListActivity.this);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            Helper.hideProgressDialog();
                            Helper.showErrorAlertWithMessage(anError.getErrorDetail(), SharedFriendListActivity.this);
                        }
                    });
        } else {
            Helper.showInternetError(this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This local id hides the id field for the rest of the method.
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
