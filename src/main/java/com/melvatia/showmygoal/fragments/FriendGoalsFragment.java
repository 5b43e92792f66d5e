/*
 * Lists the goals a friend has shared, whose id arrives in the "user_id" argument, and lets the
 * user add progress check-ins to them. onCreate reads that id, builds the click listeners and the
 * adapter, and starts the first fetch. onViewCreated then attaches the adapter to the
 * RecyclerView. getGoals posts both user ids, parses each returned goal with getGoalFromJson and
 * refills the shared goals list in place. Tapping add on a card opens AddProgressPopupWindow, and
 * sending from it calls sendCheckin, which refetches the whole list on success. onResume also
 * refetches when Helper.ME_HABIT_ADDED is set, then clears that flag.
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

public class FriendGoalsFragment extends Fragment {
  TextView noEntry;
  View noView;
  OnAddProgressClickedListener addProgressClickedListener;
  OnSendProgressClickedListener sendProgressClickedListener;
  /**
   * The adapter is given this same list instance, so it must be changed in place with clear and
   * addAll; assigning a new list would leave the adapter showing the old one.
   */
  private List<Goal> goals = new ArrayList<>();
  private GoalsAdapter adapter;
  String userId = "";

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setRetainInstance(true);
    // Requires arguments carrying "user_id"; without an arguments bundle this throws.
    userId = getArguments().getString("user_id");

    sendProgressClickedListener = new OnSendProgressClickedListener() {
      @Override
      public void sendClicked(int position, String date, float amount, String comment, PopupWindow popupWindow) {
        // The float is turned into text by concatenation, so 2.5f is sent as "2.5"; the popup is
        // dismissed after the request is started, not after it answers.
        sendCheckin(goals.get(position).getId(), date, amount + "", comment);
        popupWindow.dismiss();
      }
    };


    addProgressClickedListener = new OnAddProgressClickedListener() {
      @Override
      public void addClicked(int position) {
        // Passes the goal's id and its list position, and the position is handed back to
        // sendClicked.
        AddProgressPopupWindow popup = new AddProgressPopupWindow(goals.get(position).getId(), getActivity(), sendProgressClickedListener, position);
        popup.show(getActivity().getWindow().getDecorView().getRootView());
      }

      @Override
      public void cardClicked(int position) {
      }
    };

    // Created in onCreate, so with the retained instance the adapter and list survive view
    // recreation and are reattached in onViewCreated.
    adapter = new GoalsAdapter(getActivity(), addProgressClickedListener, true , goals);
    // The first fetch starts here, once per fragment instance.
    getGoals();
  }

  @Override
  public void onResume() {
    super.onResume();
    if (Helper.ME_HABIT_ADDED) {
      getGoals();
      // The flag is cleared after the fetch is started, so each setting of it triggers one reload.
      Helper.ME_HABIT_ADDED = false;
    }
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.menu_fragment_habits, menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {

      case R.id.show_add_habit:
        startActivity(new Intent(getActivity(), AddGoalActivity.class));
        return true;
      case R.id.show_archived_habits:
        // This case has no return, so the result comes from the superclass call below.
        getFragmentManager().beginTransaction().replace(R.id.main_container, new ArchivedGoalsFragment(), "ArchivedGoals").addToBackStack(null).commit();

    }
    return super.onOptionsItemSelected(item);
  }


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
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

    noEntry.setText("No Goal Shared");

  }

  private void getGoals() {

    if (Helper.isConnected(getActivity())) {

      Helper.showProgressDialog(getActivity());
      // getResponseOnlyFromNetwork skips any cached response, so every call asks the server.
      AndroidNetworking.post(Params.BASE_URL + "/app/index.php/andapp/get_goals_friend").addBodyParameter("user_id", "" + Helper.getUserId(getActivity())).addBodyParameter("friend_id", userId).getResponseOnlyFromNetwork().setPriority(Priority.HIGH).setTag("GETGOALS").build().getAsJSONObject(new JSONObjectRequestListener() {
        @Override
        public void onResponse(JSONObject response) {
          Helper.hideProgressDialog();
          Log.d("HELP" , response.toString());
          try {
            if (response.getInt("success") == 1) {

              // Replaced only once every goal has been read; if the request fails, the previous
              // list stays shown.
              final List<Goal> goalList = new ArrayList<>();

              JSONArray array = response.getJSONArray("goals");
              for (int i = 0; i < array.length(); i++) {
                JSONObject goalObject = array.getJSONObject(i);
                goalList.add(getGoalFromJson(goalObject));
              }
              goals.clear();
              // Replaced only on success; a failed or malformed response leaves the earlier goals
              // on screen.
              goals.addAll(goalList);

              adapter.notifyDataSetChanged();

              // The empty-state text and view are shown only when the server returned no goals.
              if (goals.size() == 0) {
                noEntry.setVisibility(View.VISIBLE);
                noView.setVisibility(View.VISIBLE);
              } else {
                noEntry.setVisibility(View.GONE);
                noView.setVisibility(View.GONE);
              }


            } else {
              Helper.showErrorAlertWithMessage("Unknown Error", getActivity());
            }
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }

        @Override
        public void onError(ANError anError) {

          Helper.hideProgressDialog();
          // Shows the library's error detail text as the alert message.
          Helper.showErrorAlertWithMessage(anError.getErrorDetail(), getActivity());
        }
      });

    } else {
      Helper.showInternetError(getActivity());
    }

  }

  private Goal getGoalFromJson(JSONObject goalObject) throws JSONException {

    // List fields arrive as bracketed, comma-separated strings
    String shared = goalObject.getString("shared_with");
    // Strips the first and last characters, then splits on commas: "[3, 7]" gives "3, 7", then "3"
    // and " 7", trimmed to "3" and "7". "[]" gives one empty string.
    String[] sharedArr = shared.substring(1, shared.length() - 1).split(",");
    List<String> sharedWith = new ArrayList<>();
    for (String friendId : sharedArr) {
      sharedWith.add(friendId.trim());
    }

    String remDays = goalObject.getString("goal_rem_days");
    String[] daysArr = remDays.substring(1, remDays.length() - 1).split(",");
    List<String> remDaysList = new ArrayList<>();
    for (String day : daysArr) {
      remDaysList.add(day.trim());
    }

    // Numeric fields are read as strings and then parsed.
    int goalId = Integer.parseInt(goalObject.getString("goal_id"));
    int goalRemState = Integer.parseInt(goalObject.getString("goal_rem_state"));
    float goalTarget = Float.parseFloat(goalObject.getString("goal_target"));
    float currentProgress = Float.parseFloat(goalObject.getString("current_progress"));
    int goalPriority = Integer.parseInt(goalObject.getString("goal_priority"));
    String entryDate = goalObject.getString("entry_added_on_column");
    // Dates starting with the zero year are replaced by a fixed placeholder date.
    if (entryDate == null || entryDate.contains("0000-")) {
      entryDate = "1889-10-10 00:00:00";
    }

    return new Goal(goalId, goalObject.getString("goal_name"), goalObject.getString("goal_desc"), goalObject.getString("goal_category"), goalObject.getString("goal_startdate"), goalObject.getString("goal_enddate"), goalTarget, currentProgress, sharedWith, goalRemState, goalObject.getString("goal_rem_time"), remDaysList, goalPriority, entryDate);
  }


  /**
   * Sends one check-in for a goal; on success the whole list is refetched so the progress shown
   * comes from the server.
   */
  private void sendCheckin(int goalId, String date, String amount, String comment) {
    if (Helper.isConnected(getActivity())) {
      Helper.showProgressDialog(getActivity());
      AndroidNetworking.post(Params.BASE_URL + "/app/index.php/andapp/add_goal_checkin")
          .addBodyParameter("goal_id", "" + goalId)
          .addBodyParameter("goal_entry_date", date)
          .addBodyParameter("goal_amount", amount)
          .addBodyParameter("goal_comment", comment)
          .getResponseOnlyFromNetwork()
          .setPriority(Priority.HIGH)
          .setTag("GETGOALS")
          .build().getAsJSONObject(new JSONObjectRequestListener() {
        @Override
        public void onResponse(JSONObject response) {
          Helper.hideProgressDialog();
          Log.d("HELP" , response.toString());
          try {
            if (response.getInt("success") == 1) {
              // Starts a second request whose own progress dialog follows the one just hidden.
              getGoals();

            } else {
              Helper.showErrorAlertWithMessage("Unknown Error", getActivity());
            }
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }

        @Override
        public void onError(ANError anError) {
          Helper.hideProgressDialog();
          Helper.showErrorAlertWithMessage(anError.getErrorDetail(), getActivity());
        }
      });

    } else {
      Helper.showInternetError(getActivity());
    }
  }
}
