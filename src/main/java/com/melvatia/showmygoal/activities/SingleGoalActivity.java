/*
 * Shows one goal received as the GOAL Parcelable extra, with a header built from its name, share
 * count, category, date and target, and a RecyclerView of its progress checkins loaded from the
 * server. GoalCheckinsAdapter holds the checkins list; getCheckins clears and refills it, and each
 * add, edit or clear request calls getCheckins again after a successful response. Adding goes
 * through AddProgressPopupWindow and addProgressClickedListener, and editing goes through
 * EditProgressPopupWindow and sendProgressClickedListener. Clearing goes straight from the
 * adapter's listener to the server. The edit menu item opens EditGoalActivity, and onResume closes
 * this screen when Helper.HABIT_EDITED is set.
 */
package com.melvatia.showmygoal.activities;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.github.clans.fab.FloatingActionButton;
import com.melvatia.showmygoal.GoalCheckinsAdapter;
import com.melvatia.showmygoal.Helper;
import com.melvatia.showmygoal.Params;
import com.melvatia.showmygoal.R;
import com.melvatia.showmygoal.custom.views.AddProgressPopupWindow;
import com.melvatia.showmygoal.custom.views.EditProgressPopupWindow;
import com.melvatia.showmygoal.datastructures.Goal;
import com.melvatia.showmygoal.datastructures.GoalCheckin;
import com.melvatia.showmygoal.interfaces.GoalCheckinOptionsListener;
import com.melvatia.showmygoal.interfaces.OnSendProgressClickedListener;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SingleGoalActivity extends AppCompatActivity {

    Toolbar toolbar;

    TextView goalName;
    TextView goalDetails;
    TextView sharedWith;
    TextView description;
    AppCompatImageView dropdownImageView;
    View infoDetailsView;
    FloatingActionButton addProgressButton;

    /**
     * Made visible only after a successful load returns no checkins, and hidden after one returns
     * some.
     */
    TextView noProgressTextView;

    /**
     * Set once from the Intent in onCreate; the header, all listeners and every request read it,
     * so it must not be null.
     */
    Goal goal;

    // model related objects
    List<com.melvatia.showmygoal.datastructures.GoalCheckin> checkins = new ArrayList<>();
    /**
     * Wraps the checkins list declared above as the same instance; positions from the adapter and
     * popups index into that list, so getCheckins clears and refills it rather than replacing it.
     */
    GoalCheckinsAdapter adapter;

    // listeners for the adapter and the progress popups
    OnSendProgressClickedListener sendProgressClickedListener;
    GoalCheckinOptionsListener listener;
    /**
     * Add path: uses the date from the popup and ignores position, unlike
     * sendProgressClickedListener, which uses position to find the checkin and sends no date.
     */
    OnSendProgressClickedListener addProgressClickedListener;

    /**
     * onResume also runs right after onCreate, so a flag that is already set at launch closes the
     * screen at once. The flag is cleared before finishing so it is acted on only once.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // close once the goal has been edited
        if (Helper.HABIT_EDITED) {
            Helper.HABIT_EDITED = false;
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_goal);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        noProgressTextView = findViewById(R.id.no_text_view);

        dropdownImageView = findViewById(R.id.dropdown_arrow_image_view);
        infoDetailsView = findViewById(R.id.info_details_view);
        dropdownImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Helper.toogleVisibility(infoDetailsView);
            }
        });

        goalName = findViewById(R.id.goal_name_text_view);
        goalDetails = findViewById(R.id.goal_details_text_view);
        sharedWith = findViewById(R.id.shared_with_text_view);
        description = findViewById(R.id.descp_text_view);

        // A missing GOAL extra gives null here, and the getName call that follows then throws.
        goal = getIntent().getParcelableExtra("GOAL");

        goalName.setText(goal.getName());

        // Kept final so the click listener below can read it. A count of 0 gives "Not Shared", 1
        // gives the singular text, and 3 gives "Shared with 3 Friends".
        final int friends = goal.getSharedWith().size();
        if (friends == 0) {
            sharedWith.setText("Not Shared");
            sharedWith.setClickable(false);
        } else if (friends == 1) {
            sharedWith.setText("Shared with 1 Friend");
            // OR-ing in the underline flag keeps any paint flags that are already set.
            sharedWith.setPaintFlags(sharedWith.getPaintFlags() |   Paint.UNDERLINE_TEXT_FLAG);
            sharedWith.setClickable(true);
        } else {
            sharedWith.setText("Shared with " + friends + " Friends");
            sharedWith.setPaintFlags(sharedWith.getPaintFlags() |   Paint.UNDERLINE_TEXT_FLAG);
            sharedWith.setClickable(true);
        }
        sharedWith.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setOnClickListener makes the view clickable again, so this check, not
                // setClickable(false), is what stops a zero count from opening the list.
                if (friends > 0) {
                    Intent intent = new Intent(SingleGoalActivity.this, SharedFriendListActivity.class);
                    // TYPE 1 selects the goal request in SharedFriendListActivity. The id is sent
                    // as a String because that screen reads it with getStringExtra, so goal 42
                    // becomes "42".
                    intent.putExtra("TYPE", 1);
                    intent.putExtra("ID", "" + goal.getId());
                    startActivity(intent);
                }
            }
        });

        description.setText(goal.getDescription());

        // Matching ignores case but keeps the original text, so "Mental" is wrapped in its font
        // tag as "Mental". A category matching none of the names leaves this empty, and the line
        // then starts with the " | " separator. "Choose Later" replaces everything with the plain
        // text "No Category".
        String catString = "";
        String cat = goal.getCategory();
        if (cat.equalsIgnoreCase("physical")) {
            catString += "<font color='#4caf50'>" + cat + "</font>";
        }
        if (cat.equalsIgnoreCase("mental")) {
            catString += "<font color='#f44336'>" + cat + "</font>";
        }
        if (cat.equalsIgnoreCase("financial")) {
            catString += "<font color='#2196f3'>" + cat + "</font>";
        }
        if (cat.equalsIgnoreCase("spiritual")) {
            catString += "<font color='#ff9800'>" + cat + "</font>";
        }
        if (cat.equalsIgnoreCase("social")) {
            catString += "<font color='#9c27b0'>" + cat + "</font>";
        }
        if (cat.equalsIgnoreCase("Choose Later")) {
            catString = "No Category";
        }

        // US symbols force a dot as the decimal separator whatever the device locale. The "#.#"
        // pattern keeps at most one fraction digit and drops a zero one, so 10.0 shows as "10" and
        // 3.14 as "3.1".
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
        DecimalFormat dispFormat = new DecimalFormat("#.#", otherSymbols);

        String goalInfo = catString + " | ";
        goalInfo += "" + goal.geteDate().format("DD/MM/YY", Locale.getDefault());
        goalInfo += " | <b><font color='#4285f4'>Target: " + dispFormat.format(goal.getTarget()) +"</font></b>";
        // Html.fromHtml turns the font and b tags built above into styled text.
        goalDetails.setText(Html.fromHtml(goalInfo));

        getSupportActionBar().setTitle(goal.getName());

        // initialize the listeners
        sendProgressClickedListener = new OnSendProgressClickedListener() {
            @Override
            public void sendClicked(int position, String date, float value, String comment, PopupWindow window) {
                // Edit path: position picks the checkin whose entry id is sent, and the popup's
                // date is not used. The float is sent in its Java string form, so 2.5 becomes
                // "2.5" and 3 becomes "3.0". The popup closes as soon as the request starts,
                // before any response.
                updateCheckin(checkins.get(position).getId(), comment, "" + value);
                window.dismiss();
            }
        };

        addProgressClickedListener = new OnSendProgressClickedListener() {
            @Override
            public void sendClicked(int position, String date, float value, String comment, PopupWindow window) {
                // goal.getId() is read at send time, and the entry is posted with the date the
                // popup supplied.
                sendCheckin(goal.getId(), date, "" + value, comment);
                window.dismiss();
            }
        };

        addProgressButton = findViewById(R.id.add_progress_fab);
        addProgressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int goalId = goal.getId();
                // A new entry has no list position, so 0 is passed; the add listener ignores it.
                int position = 0;

                AddProgressPopupWindow addProgressPopupWindow = new AddProgressPopupWindow(goalId, SingleGoalActivity.this, addProgressClickedListener, position);
                addProgressPopupWindow.show(getWindow().getDecorView().getRootView());
            }
        });

        // set up the recyclerview
        listener = new GoalCheckinOptionsListener() {
            @Override
            public void onEditClicked(int position) {
                // The popup is pre-filled with this checkin's date, comment and amount. It later
                // passes the same position back to sendProgressClickedListener.
                com.melvatia.showmygoal.datastructures.GoalCheckin checkin = checkins.get(position);
                EditProgressPopupWindow popupWindow = new EditProgressPopupWindow(SingleGoalActivity.this,
                        sendProgressClickedListener, position, checkin.getDate(), checkin.getComment(), checkin.getAmount());
                popupWindow.show(getWindow().getDecorView().getRootView());
            }

            @Override
            public void onClearClicked(int position) {
                // No confirmation is asked here; the entry id is posted, and the list reloads on
                // success.
                clearCheckin(checkins.get(position).getId());
            }
        };

        // The adapter receives the checkins list itself, plus this listener for its edit and clear
        // actions.
        adapter = new GoalCheckinsAdapter(this, listener, false, checkins);

        RecyclerView recyclerView = findViewById(R.id.goal_checkins_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        recyclerView.setAdapter(adapter);

        // Called last so the adapter and the empty-label view already exist when the response
        // arrives.
        getCheckins();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_single_habit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The menu is inflated from the habit screen's menu resource. Its edit item opens
        // EditGoalActivity with this goal, and the HABIT_EDITED check in onResume decides whether
        // this screen closes on return.
        if (id == R.id.action_edit_habit) {
            Intent intent = new Intent(SingleGoalActivity.this, EditGoalActivity.class);
            intent.putExtra("GOAL", goal);
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts goal_id to get_checkin_list with getResponseOnlyFromNetwork and rebuilds checkins from
     * the checkin array. A network error only hides the dialog, and an offline device gets
     * Helper.showInternetError with no request.
     */
    private void getCheckins() {
        if (Helper.isConnected(SingleGoalActivity.this)) {
            Helper.showProgressDialog(this);
            AndroidNetworking.post(Params.BASE_URL + "/app/index.php/andapp/get_checkin_list")
                    .addBodyParameter("goal_id", "" + goal.getId())
                    .setPriority(Priority.MEDIUM)
                    .getResponseOnlyFromNetwork()
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Helper.hideProgressDialog();
                            try {
                                if (response.getInt("success") == 1) {
                                    checkins.clear();
                                    JSONArray jsonArray = response.getJSONArray("checkin");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject object = jsonArray.getJSONObject(i);
                                        // Every field is read as a String; a missing key throws
                                        // JSONException, which is only printed to the log.
                                        com.melvatia.showmygoal.datastructures.GoalCheckin checkin = new com.melvatia.showmygoal.datastructures.GoalCheckin(
                                                object.getString("entry_id"),
                                                object.getString("goal_amount"),
                                                object.getString("goal_comment"),
                                                object.getString("goal_entry_date")
                                        );
                                        checkins.add(checkin);
                                    }

                                    adapter.notifyDataSetChanged();
                                    // Checked after the refill so that an empty server array shows
                                    // the no-progress label. An unsuccessful reply skips this and
                                    // leaves both the list and the label unchanged.
                                    if (adapter.getItemCount() == 0) {
                                        noProgressTextView.setVisibility(View.VISIBLE);
                                    } else {
                                        noProgressTextView.setVisibility(View.GONE);
                                    }
                                } else {
                                    // Any success value other than 1 is reported as "No Checkins"
                                    // in a short toast.
                                    Toast.makeText(SingleGoalActivity.this, "No Checkins", Toast.LENGTH_SHORT).show();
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
        } else {
            Helper.showInternetError(this);
        }
    }

    /**
     * Posts the entry id to clear_goal_checkin. Only a success value of 1 has an effect; other
     * replies and errors just hide the dialog.
     */
    private void clearCheckin(String entryId) {
        if (Helper.isConnected(this)) {
            Helper.showProgressDialog(this);
            AndroidNetworking.post(Params.BASE_URL + "/app/index.php/andapp/clear_goal_checkin")
                    .addBodyParameter("entry_id", entryId)
                    .setPriority(Priority.MEDIUM)
                    .getResponseOnlyFromNetwork()
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Helper.hideProgressDialog();
                            try {
                                if (response.getInt("success") == 1) {
                                    // Set after each successful add, edit or clear; nothing in
                                    // this activity reads it.
                                    Helper.ME_HABIT_ADDED = true;
                                    // Fetches the full list again rather than removing the row
                                    // locally, which shows the progress dialog a second time.
                                    getCheckins();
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
        } else {
            Helper.showInternetError(this);
        }
    }

    /**
     * Sends the new amount and comment for an existing entry, and no date. Success reloads the
     * list, while other replies and errors just hide the dialog.
     */
    private void updateCheckin(String entryId, String comment, String progress) {
        if (Helper.isConnected(this)) {
            Helper.showProgressDialog(this);
            AndroidNetworking.post(Params.BASE_URL + "/app/index.php/andapp/edit_goal_checkin")
                    .addBodyParameter("entry_id", entryId)
                    .addBodyParameter("goal_amount", progress)
                    .addBodyParameter("goal_comment", comment)
                    .setPriority(Priority.MEDIUM)
                    .getResponseOnlyFromNetwork()
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Helper.hideProgressDialog();
                            try {
                                if (response.getInt("success") == 1) {
                                    Helper.ME_HABIT_ADDED = true;
                                    getCheckins();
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
        } else {
            Helper.showInternetError(this);
        }
    }

    /**
     * Unlike clear and update, failures here are shown: a success value other than 1 gives an
     * Unknown Error alert, and a network error shows the library's error detail.
     */
    private void sendCheckin(int goalId, String entryDateTime, String progress, String comment) {
        if (Helper.isConnected(this)) {
            Helper.showProgressDialog(this);
            // goal_id is sent as a String, so 42 becomes "42", together with the popup's date and
            // the float progress converted as on edit.
            AndroidNetworking.post(Params.BASE_URL + "/app/index.php/andapp/add_goal_checkin")
                    .addBodyParameter("goal_id", ""+goalId)
                    .addBodyParameter("goal_entry_date", entryDateTime)
                    .addBodyParameter("goal_amount", progress)
                    .addBodyParameter("goal_comment", comment)
                    .getResponseOnlyFromNetwork()
                    .setPriority(Priority.HIGH)
                    .setTag("GETGOALS")
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Helper.hideProgressDialog();
                            Log.d("HELP", response.toString());
                            try {
                                if (response.getInt("success") == 1) {
                                    Helper.ME_HABIT_ADDED = true;
                                    getCheckins();
                                } else {
                                    Helper.showErrorAlertWithMessage("Unknown Error", SingleGoalActivity.this);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            Helper.hideProgressDialog();
                            Helper.showErrorAlertWithMessage(anError.getErrorDetail(), SingleGoalActivity.this);
                        }
                    });
        } else {
            Helper.showInternetError(this);
        }
    }
}
