/*
 * Shows the user's goals in a list loaded from a server, and lets the user record progress against
 * any goal. onCreate builds the click listeners and an adapter around the shared goals list, then
 * starts the first load. onViewCreated attaches that adapter to the recycler view and looks up the
 * empty-state views. getGoals posts the user id, turns each returned object into a Goal through
 * getGoalFromJson, and refills the list in place. A progress entry from the popup goes through
 * sendCheckin, and a successful reply loads the whole list again.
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
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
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
import com.melvatia.showmygoal.activities.SingleGoalActivity;
import com.melvatia.showmygoal.custom.views.AddProgressPopupWindow;
import com.melvatia.showmygoal.datastructures.Goal;
import com.melvatia.showmygoal.interfaces.OnAddProgressClickedListener;
import com.melvatia.showmygoal.interfaces.OnSendProgressClickedListener;

import java.util.ArrayList;
import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoalsFragment extends Fragment {

    private GoalsAdapter adapter;
    /**
     * The adapter is given this exact list, so it is only cleared and refilled, never reassigned;
     * a new list here would leave the adapter showing stale data.
     */
    private List<Goal> goals = new ArrayList<>();
    OnSendProgressClickedListener sendProgressClickedListener;
    OnAddProgressClickedListener addProgressClickedListener;

    TextView noEntry;
    View noView;
    FancyButton noAddButton;


    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained fragment keeps its fields across configuration changes, so the goals list,
        // adapter and listeners survive rotation and onCreate's initial load is not repeated.
        setRetainInstance(true);
        // Without this flag onCreateOptionsMenu is never called and the add and archive menu items
        // do not appear.
        setHasOptionsMenu(true);

        sendProgressClickedListener = new OnSendProgressClickedListener() {
            @Override
            public void sendClicked(int clickedItemPosition, String date, float amount, String comment, PopupWindow p) {
                // The popup hands back the list position it was opened for, so the goal id is
                // looked up again in the current goals list.
                Integer id = goals.get(clickedItemPosition).getId();
                // The float is sent as text by concatenation, so 2.5f becomes "2.5" and 3f becomes
                // "3.0".
                sendCheckin(id, date, ""+amount, comment);
                p.dismiss();
            }
        };
        addProgressClickedListener = new OnAddProgressClickedListener() {
            @Override
            public void addClicked(int clickedItemPosition) {

                // The popup receives the goal id, the send listener and the same position, so its
                // send action can be traced back to this goal through sendClicked.
                new AddProgressPopupWindow(goals.get(clickedItemPosition).getId(), getActivity(), sendProgressClickedListener, clickedItemPosition).show(
                        getActivity().getWindow().getDecorView().getRootView());

            }

            @Override
            public void cardClicked(int clickedItemPosition) {
                Intent i = new Intent(getActivity(), SingleGoalActivity.class);
                // The whole Goal object is attached under the key "GOAL" for the detail screen to
                // read.
                i.putExtra("GOAL", goals.get(clickedItemPosition));
                getActivity().startActivity(i);
            }
        };
        // The adapter is built before any view exists and attached later in onViewCreated; because
        // it lives in the retained fragment, a recreated view reuses it.
        adapter = new GoalsAdapter(getActivity(), addProgressClickedListener, false, goals);
        getGoals();
    }

    @Override
    public void onResume() {
        super.onResume();

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("My Goals");

        // A static flag set elsewhere signals that a goal was added; the list is reloaded once and
        // the flag cleared so later resumes do not fetch again.
        if (Helper.ME_HABIT_ADDED){
            getGoals();
            Helper.ME_HABIT_ADDED =false;
        }

    }


    @Override
    public void onCreateOptionsMenu(
            Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_fragment_habits, menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The add item consumes the event by returning true, while the archive item breaks out and
        // returns whatever the superclass reports.
        switch (id){
            case R.id.show_add_habit:
                Intent i = new Intent(getActivity(), AddGoalActivity.class);
                startActivity(i);
                return true;
            case R.id.show_archived_habits:
                FragmentManager fragmentManager = getFragmentManager();
                // Replacing the main container and adding to the back stack lets the back button
                // return to this list.
                fragmentManager.beginTransaction()
                        .replace(R.id.main_container, new ArchivedGoalsFragment(), "ArchivedGoals")
                        .addToBackStack(null)
                        .commit();
                break;

        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false leaves attaching the inflated layout to the container for the framework to
        // do.
        return inflater.inflate(R.layout.fragment_goals, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = view.findViewById(R.id.goals_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        noEntry = view.findViewById(R.id.no_text_view);
        noView = view.findViewById(R.id.no_view);
        noAddButton = view.findViewById(R.id.add_no_view);

        // The empty-state button opens the same add screen as the menu item.
        noAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), AddGoalActivity.class);
                startActivity(i);
            }
        });
    }

    private void getGoals(){
        // When there is no connection, no request is made and only the internet error is shown.
        if(Helper.isConnected(getActivity())){
            Helper.showProgressDialog(getActivity());
            // The request skips any cached response and always asks the network for this user's
            // goals.
            AndroidNetworking.post(Params.BASE_URL + "/app/index.php/andapp/get_goals")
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
                                // Only a success value of exactly 1 counts; any other value shows
                                // a generic error, and a malformed response is only printed
                                // because the dialog is already hidden.
                                if(response.getInt("success") == 1) {
                                    // Replaced only once every goal has been read, so a failed or
                                    // unsuccessful load keeps the previous entries on screen.
                                    final List<Goal> goalList = new ArrayList<>();
                                    JSONArray array = response.getJSONArray("goals");
                                    for(int i = 0; i<array.length(); i++){
                                        JSONObject goalObject = array.getJSONObject(i);
                                        Goal singleGoal = getGoalFromJson(goalObject);
                                        goalList.add(singleGoal);
                                    }
                                    // The contents are swapped on the same list object that the
                                    // adapter holds, then the adapter is told to redraw.
                                    goals.clear();
                                    goals.addAll(goalList);
                                    adapter.notifyDataSetChanged();

                                    // With zero goals the empty-state text, view and add button
                                    // are shown; otherwise all three are hidden.
                                    if(goals.size()==0) {
                                        noEntry.setVisibility(View.VISIBLE);
                                        noView.setVisibility(View.VISIBLE);
                                        noAddButton.setVisibility(View.VISIBLE);
                                    }
                                    else
                                    {
                                        noEntry.setVisibility(View.GONE);
                                        noView.setVisibility(View.GONE);
                                        noAddButton.setVisibility(View.GONE);
                                    }
                                }
                                else{
                                    Helper.showErrorAlertWithMessage("Unknown Error", getActivity());
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            Helper.hideProgressDialog();
                            // A network failure hides the dialog first and then shows the
                            // library's error detail.
                            Helper.showErrorAlertWithMessage(anError.getErrorDetail(), getActivity());
                        }
                    });
        }
        else{
            Helper.showInternetError(getActivity());
        }

    }

    /**
     * The list fields arrive as strings wrapped in one character on each side. The first and last
     * characters are stripped, the rest is split on commas, and only the entries that parse as
     * integers are kept. For example "[4, 7,x]" becomes "4, 7,x", then "4", " 7" and "x", which
     * keeps "4" and "7". "[]" yields one empty piece that fails to parse, so the list ends up
     * empty.
     */
    private Goal getGoalFromJson(JSONObject goalObject) throws JSONException {
        String userIds = goalObject.getString("shared_with");
        // The value must be at least two characters long, or substring throws.
        userIds = userIds.substring(1, userIds.length()-1);
        String[] userIdArray = userIds.split(",");
        List<String> userIdList = new ArrayList<>();
        for(int j = 0; j<userIdArray.length; j++){
            try{
                Integer.parseInt(userIdArray[j].trim());
                userIdList.add(userIdArray[j].trim());

            }
            catch (NumberFormatException e){
                // non-numeric entries are skipped
            }
        }
        // The reminder days use the same bracket stripping and integer filter as the shared user
        // ids.
        String goalDays = goalObject.getString("goal_rem_days");
        goalDays = goalDays.substring(1, goalDays.length()-1);
        String[] goalDayArray = goalDays.split(",");
        List<String> goalDayList = new ArrayList<>();
        for(int k = 0; k<goalDayArray.length; k++) {
            try {
                Integer.parseInt(goalDayArray[k].trim());
                goalDayList.add(goalDayArray[k].trim());

            } catch (NumberFormatException e) {
                // non-numeric entries are skipped
            }
        }
        // The numeric fields are read as strings and parsed, so the server must send digits, such
        // as "12" for the id or "2.5" for the target.
        int id = Integer.parseInt(goalObject.getString("goal_id"));
        int remState = Integer.parseInt(goalObject.getString("goal_rem_state"));
        float target = Float.parseFloat(goalObject.getString("goal_target"));
        float current = Float.parseFloat(goalObject.getString("current_progress"));
        int priority = Integer.parseInt(goalObject.getString("goal_priority"));
        String entryAddedOn = goalObject.getString("entry_added_on_column");
        // A date containing "0000-", such as an all-zero timestamp, is replaced by a fixed
        // placeholder date in the same format.
        if(entryAddedOn == null || entryAddedOn.contains("0000-")){
            entryAddedOn = "1889-10-10 00:00:00";
        }
        Goal singleGoal = new Goal(id, goalObject.getString("goal_name"),
                goalObject.getString("goal_desc"), goalObject.getString("goal_category"),
                goalObject.getString("goal_startdate"), goalObject.getString("goal_enddate"),
                target,current,
                userIdList,remState,
                goalObject.getString("goal_rem_time"), goalDayList, priority, entryAddedOn);
        return singleGoal;
    }

    /**
     * Posts one progress entry for a goal, using the same connection check and progress dialog as
     * getGoals.
     */
    private void sendCheckin(int goal_id, String date, String amount, String comment){
        if(Helper.isConnected(getActivity())){
            Helper.showProgressDialog(getActivity());
            // The date and comment are sent as given, and the amount is already text by the time
            // it reaches this request.
            AndroidNetworking.post(Params.BASE_URL + "/app/index.php/andapp/add_goal_checkin")
                    .addBodyParameter("goal_id", goal_id+"")
                    .addBodyParameter("goal_entry_date", date)
                    .addBodyParameter("goal_amount", amount)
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
                                if(response.getInt("success") == 1) {
                                    // A successful check-in does not update the list locally; the
                                    // full list is loaded again so the current progress comes from
                                    // the server.
                                    getGoals();
                                }else{
                                    Helper.showErrorAlertWithMessage("Unknown Error", getActivity());
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            Helper.hideProgressDialog();
                            // On failure the goals list is left unchanged and only the error
                            // detail is shown.
                            Helper.showErrorAlertWithMessage(anError.getErrorDetail(), getActivity());
                        }
                    });
        }
        else{
            Helper.showInternetError(getActivity());
        }
    }
}
