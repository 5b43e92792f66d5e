/*
 * Shows the signed-in user's archived goals in a list and lets the user log progress against one
 * of them. onCreate builds two callbacks, the list adapter, and the first fetch. Because the
 * instance is retained, this setup runs once, and later views only reattach the adapter. Tapping
 * "add progress" on a row opens AddProgressPopupWindow. Its send callback posts a check-in through
 * sendCheckin. A successful check-in calls getGoals again, so the list is always rebuilt from the
 * server and never edited locally. The shared Helper.ME_HABIT_ADDED flag also triggers a reload
 * when the fragment resumes.
 */
package com.melvatia.showmygoal.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.melvatia.showmygoal.GoalsAdapter;
import com.melvatia.showmygoal.Helper;
import com.melvatia.showmygoal.Params;
import com.melvatia.showmygoal.R;
import com.melvatia.showmygoal.activities.AddGoalActivity;
import com.melvatia.showmygoal.custom.views.AddProgressPopupWindow;
import com.melvatia.showmygoal.datastructures.Goal;
import com.melvatia.showmygoal.interfaces.OnAddProgressClickedListener;
import com.melvatia.showmygoal.interfaces.OnSendProgressClickedListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArchivedGoalsFragment extends Fragment {

    /**
     * This list object is handed to GoalsAdapter in onCreate. Reloads clear and refill it in place
     * and never assign a new list.
     */
    private List<Goal> goals = new ArrayList<>();
    private GoalsAdapter adapter;
    /**
     * Receives what the user entered in the progress popup, along with the row position that was
     * given to the popup when it opened.
     */
    OnSendProgressClickedListener sendProgressClickedListener;
    OnAddProgressClickedListener addProgressClickedListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With the instance retained, onCreate does not run again after a configuration change.
        // The goals list and adapter built here therefore live across view recreation.
        this.setRetainInstance(true);
        this.setHasOptionsMenu(true);

        sendProgressClickedListener = new OnSendProgressClickedListener() {
            @Override
            public void sendClicked(int position, String date, float amount, String comment, PopupWindow popupWindow) {
                // The goal is looked up again by position, so the position must still index into
                // goals when the user taps send. The float becomes its Java string form, so 2.5f
                // is sent as "2.5" and 5f as "5.0".
                sendCheckin(goals.get(position).getId(), date, amount+"", comment);
                // The popup closes as soon as the request is queued, before the server has
                // answered.
                popupWindow.dismiss();
            }
        };

        addProgressClickedListener = new OnAddProgressClickedListener() {
            @Override
            public void addClicked(int position) {
                // The popup gets the goal id, the send callback and the row position. That
                // position comes back in sendClicked.
                AddProgressPopupWindow fabAddProgress = new AddProgressPopupWindow(goals.get(position).getId(), getActivity(), sendProgressClickedListener, position);
                // The decor view's root is used as the anchor, so the popup is placed over the
                // whole activity window rather than over the row.
                fabAddProgress.show(getActivity().getWindow().getDecorView().getRootView());
            }

            @Override
            public void cardClicked(int position) {

            }
        };

        // The adapter is created before any view exists. onViewCreated attaches it to each
        // RecyclerView that is later inflated.
        adapter = new GoalsAdapter(getActivity(), addProgressClickedListener, true, goals);
        getGoals();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Archived Goals");
        // The flag is a static in Helper that other screens can read. Clearing it after the fetch
        // means each raised flag causes only one reload.
        if(Helper.ME_HABIT_ADDED){
            getGoals();
            Helper.ME_HABIT_ADDED = false;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_fragment_habits, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true to mark the item as handled. Any other item goes to the default handling.
        if(item.getItemId() == R.id.show_add_habit){
            startActivity(new Intent(getActivity(), AddGoalActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_goals, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView recyclerView = view.findViewById(R.id.goals_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter built in onCreate is reused, so a recreated view shows the goals already
        // loaded without a new request.
        recyclerView.setAdapter(adapter);
    }

    private void getGoals(){
        // Without a connection no request is made. The user sees the internet error, and the
        // current list stays as it is.
        if(Helper.isConnected(getActivity()))
        {
            Helper.showProgressDialog(getActivity());
            // The user id is sent as a decimal string in the POST body. getResponseOnlyFromNetwork
            // skips any cached reply, so each call reflects the server's current state.
            AndroidNetworking.post(Params.BASE_URL + "/app/index.php/andapp/get_archived_goals")
                    .addBodyParameter("user_id", Helper.getUserId(getActivity())+"")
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
                                int successCode = response.getInt("success");
                                // Only a success value of exactly 1 is read as a goal list. Any
                                // other value leads to the generic alert.
                                if(successCode == 1){
                                    // The list is replaced only once every goal has been read, so
                                    // a failed reply leaves the old goals visible.
                                    final List<Goal> goalList = new ArrayList<>();
                                    JSONArray goalArray = response.getJSONArray("goals");
                                    for(int i=0; i<goalArray.length(); i++){
                                        JSONObject goalObject = goalArray.getJSONObject(i);
                                        Goal goal = getGoalFromJson(goalObject);
                                        goalList.add(goal);
                                    }
                                    goals.clear();
                                    goals.addAll(goalList);
                                    adapter.notifyDataSetChanged();
                                }
                                else {
                                    Helper.showErrorAlertWithMessage("Unknown Error", getActivity());
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A missing key or a wrong type in the reply ends up here. The
                                // goals shown before the call are kept.
                                Helper.showErrorAlertWithMessage("Unknown Error", getActivity());
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            // The progress dialog is hidden on both the error and the response
                            // paths, so it never stays on screen after a request ends.
                            Helper.hideProgressDialog();
                            Helper.showErrorAlertWithMessage(anError.getErrorDetail(), getActivity());
                        }
                    });
        }
        else {
            Helper.showInternetError(getActivity());
        }
    }

    private Goal getGoalFromJson(JSONObject goalObject) throws JSONException {
        // Expects a bracketed list such as "[a, b]". The first and last characters are dropped,
        // the rest is split on commas and trimmed, giving "a" and "b". An input of "[]" yields an
        // empty list: its one empty piece is skipped.
        String[] shareArray = goalObject.getString("shared_with").substring(1, goalObject.getString("shared_with").length()-1).split(",");
        List<String> shared_with = new ArrayList<>();
        for(String name: shareArray){
            if (name.trim().length() > 0) shared_with.add(name.trim());
        }

        // Unlike shared_with, empty pieces are not filtered out here. "[]" therefore gives a
        // one-element list holding "", and "[Mon, Tue]" gives "Mon" and "Tue".
        String[] remDaysArray = goalObject.getString("goal_rem_days").substring(1, goalObject.getString("goal_rem_days").length()-1).split(",");
        List<String> remDays = new ArrayList<>();
        for(String day: remDaysArray){
            remDays.add(day.trim());
        }

        // These numeric values arrive as JSON strings and are parsed with Integer and Float. "12"
        // becomes 12, and "7.5" becomes 7.5f.
        int goalId = Integer.parseInt(goalObject.getString("goal_id"));
        int remState = Integer.parseInt(goalObject.getString("goal_rem_state"));
        float goalTarget = Float.parseFloat(goalObject.getString("goal_target"));
        float currentProgress = Float.parseFloat(goalObject.getString("current_progress"));
        int priority = Integer.parseInt(goalObject.getString("goal_priority"));
        String entryAddedOn = goalObject.getString("entry_added_on_column");
        // A value containing "0000-", such as an all-zero date, is replaced by a fixed timestamp.
        // Code that reads the entry date then gets a parseable value.
        if(entryAddedOn == null || entryAddedOn.contains("0000-")){
            entryAddedOn = "1889-10-10 00:00:00";
        }
        Goal goal = new Goal(goalId, goalObject.getString("goal_name"), goalObject.getString("goal_desc"),
                goalObject.getString("goal_category"), goalObject.getString("goal_startdate"),
                goalObject.getString("goal_enddate"), goalTarget, currentProgress, shared_with,
                remState, goalObject.getString("goal_rem_time"), remDays, priority, entryAddedOn);
        return goal;
    }

    /**
     * Posts a single progress entry for a goal. The date and comment are sent as given, and the
     * amount is already converted to a string by the caller.
     */
    private void sendCheckin(int id, String date, String value, String comment){
        if(Helper.isConnected(getActivity()))
        {
            Helper.showProgressDialog(getActivity());
            AndroidNetworking.post(Params.BASE_URL + "/app/index.php/andapp/add_goal_checkin")
                    .addBodyParameter("goal_id", id+"")
                    .addBodyParameter("goal_entry_date", date)
                    .addBodyParameter("goal_amount", value)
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
                                int successCode = response.getInt("success");
                                if(successCode == 1){
                                    // After the server accepts the entry, the whole list is
                                    // fetched again. getGoals shows its own progress dialog, so
                                    // the user sees a second spinner while the updated progress
                                    // loads.
                                    getGoals();
                                }
                                else {
                                    Helper.showErrorAlertWithMessage("Unknown Error", getActivity());
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Helper.showErrorAlertWithMessage("Unknown Error", getActivity());
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            Helper.hideProgressDialog();
                            Helper.showErrorAlertWithMessage(anError.getErrorDetail(), getActivity());
                        }
                    });
        }
        else {
            Helper.showInternetError(getActivity());
        }
    }
}
