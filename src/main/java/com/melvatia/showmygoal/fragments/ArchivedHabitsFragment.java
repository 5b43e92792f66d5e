/*
 * Shows the signed-in user's archived habits with their check-ins for the last seven days, and
 * records new check-ins. onCreate builds the row listener, the popup listener and the adapter,
 * then starts the first fetch. Both listeners follow the same steps. They drop any check-in for
 * the chosen date from the habit's list, add the new one, notify the adapter, and send the status
 * with sendCheckin. The local list therefore changes at once, whatever the server later replies.
 * The statuses go to the server as the codes "0" success, "1" fail, "2" skip and "3" empty. A
 * reload also happens on resume when Helper.ME_HABIT_ADDED is set.
 */
package com.melvatia.showmygoal.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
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
import com.melvatia.showmygoal.HabitsAdapter;
import com.melvatia.showmygoal.Helper;
import com.melvatia.showmygoal.Params;
import com.melvatia.showmygoal.R;
import com.melvatia.showmygoal.activities.SingleHabitActivity;
import com.melvatia.showmygoal.datastructures.Habit;
import com.melvatia.showmygoal.datastructures.HabitCheckin;
import com.melvatia.showmygoal.interfaces.OnDateClickedListener;
import com.melvatia.showmygoal.interfaces.OnDateListener;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArchivedHabitsFragment extends Fragment {


    /**
     * This list object is handed to HabitsAdapter. Fetches and check-ins change it in place, and
     * each change is followed by notifyDataSetChanged.
     */
    List<Habit> habits = new ArrayList<>();
    HabitsAdapter adapter;
    /**
     * Passed both to the adapter and, as the "SHOW" extra, to SingleHabitActivity. It is never
     * changed in this class.
     */
    boolean showOnly = true;
    /**
     * Handles the status chosen directly on a habit row. position indexes into habits.
     */
    OnDateListener listener;
    /**
     * Handles the Done button of the check-in popup, which also carries a comment. The same status
     * codes are used as on the row.
     */
    OnDateClickedListener onDateClickedListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is retained, so the habits, listeners and adapter built here survive
        // configuration changes. Only the view is rebuilt.
        this.setRetainInstance(true);
        this.setHasOptionsMenu(true);

        listener = new OnDateListener() {
            @Override
            public void onSuccessSelected(String date, int position) {
                Habit temp = habits.get(position);
                List<HabitCheckin> checkins = temp.getCheckins();
                // Only the first check-in whose date matches, ignoring case, is removed. The loop
                // breaks right after the removal, because continuing a for-each over a list just
                // changed throws ConcurrentModificationException.
                for(HabitCheckin checkin : checkins){
                    if(checkin.getDate().equalsIgnoreCase(date)){
                        checkins.remove(checkin);
                        break;
                    }
                }
                // Success is stored as status "0" with an empty comment, so the day holds exactly
                // one check-in after the call.
                checkins.add(new HabitCheckin(1, date, "0", ""));
                temp.setCheckins(checkins);
                // The server call goes out after the local list has changed. If the call fails,
                // the local change is kept and only an alert is shown.
                sendCheckin(temp.getId()+"", date, "0", "");
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onSkipSelected(String date, int position) {
                Habit temp = habits.get(position);
                List<HabitCheckin> checkins = temp.getCheckins();
                for(HabitCheckin checkin : checkins){
                    if(checkin.getDate().equalsIgnoreCase(date)){
                        checkins.remove(checkin);
                        break;
                    }
                }
                // Skip uses status "2". Apart from that it follows the same remove-then-add steps
                // as success.
                checkins.add(new HabitCheckin(1, date, "2", ""));
                temp.setCheckins(checkins);
                sendCheckin(temp.getId()+"", date, "2", "");
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailSelected(String date, int position) {
                Habit temp = habits.get(position);
                List<HabitCheckin> checkins = temp.getCheckins();
                for(HabitCheckin checkin : checkins){
                    if(checkin.getDate().equalsIgnoreCase(date)){
                        checkins.remove(checkin);
                        break;
                    }
                }
                // Fail uses status "1".
                checkins.add(new HabitCheckin(1, date, "1", ""));
                temp.setCheckins(checkins);
                sendCheckin(temp.getId()+"", date, "1", "");
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onEmptySelected(String date, int position) {
                Habit temp = habits.get(position);
                List<HabitCheckin> checkins = temp.getCheckins();
                for(HabitCheckin checkin : checkins){
                    if(checkin.getDate().equalsIgnoreCase(date)){
                        checkins.remove(checkin);
                        break;
                    }
                }
                // For empty, no new check-in is added. The day's entry is removed locally, and
                // code "3" tells the server to clear it as well.
                sendCheckin(temp.getId()+"", date, "3", "");
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onCommentsClicked(String date, int position) {
                DateTime selected = new DateTime(date);
            }

            @Override
            public void onCardClicked(int position) {
                // The whole Habit is put in the intent as an extra, so the receiving activity gets
                // its own copy from the extras.
                Intent singleIntent = new Intent(getActivity(), SingleHabitActivity.class);
                singleIntent.putExtra("HABIT", habits.get(position));
                singleIntent.putExtra("SHOW", showOnly);
                getActivity().startActivity(singleIntent);
            }

            @Override
            public void onCardExpanded(int position) {

            }
        };

        onDateClickedListener = new OnDateClickedListener() {
            @Override
            public void onDoneSelected(String date, Helper.DateStatus status, String comment, PopupWindow popupWindow, int habitPosition) {
                // Each case repeats the row listener's steps, but also keeps the comment typed in
                // the popup.
                switch (status){
                    case SUCCESS:
                        Habit temp = habits.get(habitPosition);
                        List<HabitCheckin> checkins = temp.getCheckins();
                        for(HabitCheckin checkin : checkins){
                            if(checkin.getDate().equalsIgnoreCase(date)){
                                checkins.remove(checkin);
                                break;
                            }
                        }
                        checkins.add(new HabitCheckin(1, date, "0", comment));
                        temp.setCheckins(checkins);
                        sendCheckin(temp.getId()+"", date, "0", comment);
                        adapter.notifyDataSetChanged();
                        break;
                    case SKIP:
                        Habit skipHabit = habits.get(habitPosition);
                        List<HabitCheckin> skipCheckins = skipHabit.getCheckins();
                        for(HabitCheckin checkin : skipCheckins){
                            if(checkin.getDate().equalsIgnoreCase(date)){
                                skipCheckins.remove(checkin);
                                break;
                            }
                        }
                        skipCheckins.add(new HabitCheckin(1, date, "2", comment));
                        skipHabit.setCheckins(skipCheckins);
                        sendCheckin(skipHabit.getId()+"", date, "2", comment);
                        adapter.notifyDataSetChanged();
                        break;
                    case FAIL:
                        Habit failHabit = habits.get(habitPosition);
                        List<HabitCheckin> failCheckins = failHabit.getCheckins();
                                for(HabitCheckin checkin : failCheckins){
                                    if(checkin.getDate().equalsIgnoreCase(date)){
                                        failCheckins.remove(checkin);
                                        break;
                                    }
                                }
                        // Here the adapter is notified before the request is sent, while the other
                        // cases send first. The request is asynchronous, so both orders give the
                        // same screen.
                        failCheckins.add(new HabitCheckin(1, date, "1", comment));
                        failHabit.setCheckins(failCheckins);
                        adapter.notifyDataSetChanged();
                        sendCheckin(failHabit.getId()+"", date, "1", comment);
                        break;
                    case EMPTY:
                        Habit emptyHabit = habits.get(habitPosition);
                        List<HabitCheckin> emptyCheckins = emptyHabit.getCheckins();
                                for(HabitCheckin checkin : emptyCheckins){
                                    if(checkin.getDate().equalsIgnoreCase(date)){
                                        emptyCheckins.remove(checkin);
                                        break;
                                    }
                                }

                        // Clearing a day sends an empty comment, whatever was typed.
                        sendCheckin(emptyHabit.getId()+"", date, "3", "");
                        adapter.notifyDataSetChanged();
                        break;
                }
                // The popup is dismissed after any status, including one that no case matches.
                popupWindow.dismiss();
            }
        };
        // The adapter receives the list and the row listener. onDateClickedListener is only
        // defined here and is not passed on in this class.
        adapter = new HabitsAdapter(getActivity(), habits, listener, showOnly);
        getHabits();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Archived Habits");
        // The flag is a static in Helper, and ArchivedGoalsFragment reads and clears the same
        // flag. Whichever fragment resumes first while it is set does the reload and clears it.
        if(Helper.ME_HABIT_ADDED){
            Log.d("FETCH_NEW", Helper.ME_HABIT_ADDED+"");
            getHabits();
            Helper.ME_HABIT_ADDED = false;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_habits, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Reuses the adapter from onCreate, so a rebuilt view shows the habits already loaded
        // without a new fetch.
        RecyclerView recyclerView = view.findViewById(R.id.habits_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
    }

    private void getHabits(){
        if(Helper.isConnected(getActivity()))
        {
            Helper.showProgressDialog(getActivity());
            // The range runs from six days before today through today, seven days in all, using
            // the device's default time zone. If today is the 10th, startdate is the 4th.
            DateTime today = DateTime.today(TimeZone.getDefault());
            // In date4j the format pattern "YYYY-MM-DD" means a four-digit year, a two-digit month
            // and a two-digit day.
            String lastWeek = today.minusDays(6).format("YYYY-MM-DD");
            String now = today.format("YYYY-MM-DD");
            AndroidNetworking.post(Params.BASE_URL + "/app/index.php/andapp/get_archived_habits")
                    .addBodyParameter("user_id", Helper.getUserId(getActivity())+"")
                    .addBodyParameter("startdate", lastWeek)
                    .addBodyParameter("enddate", now)
                    .getResponseOnlyFromNetwork()
                    .setPriority(Priority.HIGH)
                    .setTag("GETHABITS")
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Helper.hideProgressDialog();
                            Log.d("HELP", response.toString());
                            try {
                                int successCode = response.getInt("success");
                                if(successCode == 1){
                                    // The list is emptied before the reply is parsed. If parsing
                                    // stops partway, the list holds only the habits read up to
                                    // that point.
                                    habits.clear();
                                    JSONArray habitArray = response.getJSONArray("habits");
                                    for(int i=0; i<habitArray.length(); i++){
                                        JSONObject habitObject = habitArray.getJSONObject(i);
                                        Habit habit = getHabitFromJson(habitObject);
                                        habits.add(habit);
                                    }
                                    adapter.notifyDataSetChanged();
                                }
                                else {
                                    Helper.showErrorAlertWithMessage("Unknown Error", getActivity());
                                }
                            } catch (JSONException e) {
                                // A malformed reply is only printed. No alert is shown, unlike the
                                // other failure paths.
                                e.printStackTrace();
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

    /**
     * The three list fields use the bracketed form "[a, b]". The first and last characters are
     * dropped, and the items are split on commas and trimmed. An input of "[]" gives a list
     * holding one empty string, except for shared_with, which then stays empty.
     */
    private Habit getHabitFromJson(JSONObject habitObject) throws JSONException {
        String[] shareArray = habitObject.getString("shared_with").substring(1, habitObject.getString("shared_with").length()-1).split(",");
        List<String> shared_with = new ArrayList<>();
        for(String name: shareArray){
            if (!name.trim().isEmpty()) shared_with.add(name.trim());
        }

        String[] freqSpecDaysArray = habitObject.getString("freq_specific_days").substring(1, habitObject.getString("freq_specific_days").length()-1).split(",");
        List<String> freq_specific_days = new ArrayList<>();
        for(String date: freqSpecDaysArray){
            freq_specific_days.add(date.trim());
        }

        String[] remDaysArray = habitObject.getString("habit_rem_days").substring(1, habitObject.getString("habit_rem_days").length()-1).split(",");
        List<String> remDays = new ArrayList<>();
        for(String day: remDaysArray){
            remDays.add(day.trim());
        }

        // Each check-in keeps the server's entry id, date, status string and comment exactly as
        // received. Only the entry id is parsed into a number.
        JSONArray checkinsArray = habitObject.getJSONArray("checkins");
        List<HabitCheckin> checkins = new ArrayList<>();
        for(int i=0; i<checkinsArray.length(); i++){
            JSONObject checkinObject = checkinsArray.getJSONObject(i);
            int entryId = Integer.parseInt(checkinObject.getString("entry_id"));
            HabitCheckin checkin = new HabitCheckin(entryId, checkinObject.getString("habit_entry_date"),
                    checkinObject.getString("habit_status"), checkinObject.getString("habit_comment"));
            checkins.add(checkin);
        }

        // These numbers come as JSON strings and are parsed with Integer.parseInt, so "3" becomes
        // 3.
        int habitId = Integer.parseInt(habitObject.getString("habit_id"));
        int freqPerWeek = Integer.parseInt(habitObject.getString("freq_per_week"));
        int remState = Integer.parseInt(habitObject.getString("habit_rem_state"));
        int habitStatus = Integer.parseInt(habitObject.getString("habit_status"));
        int acceptStatus = Integer.parseInt(habitObject.getString("habit_accept_status"));
        int priority = Integer.parseInt(habitObject.getString("habit_priority"));
        Habit newHabit = new Habit(habitId, habitObject.getString("habit_name"), habitObject.getString("habit_desc"), habitObject.getString("habit_category"), habitObject.getString("freq_type"),
                freq_specific_days, freqPerWeek, shared_with, remState, habitObject.getString("habit_rem_time"),
                remDays, habitStatus, acceptStatus, checkins, priority);
        return newHabit;
    }

    /**
     * Unlike getHabits, this shows no progress dialog and does not force a network-only response.
     * Callers have already updated the list, and this method only reports failures.
     */
    private void sendCheckin(String habitId, String date, String status, String comment){
        if(Helper.isConnected(getActivity()))
        {
            AndroidNetworking.post(Params.BASE_URL + "/app/index.php/andapp/add_checkin")
                    .addBodyParameter("habit_id", habitId)
                    .addBodyParameter("habit_entry_date", date)
                    .addBodyParameter("habit_status", status)
                    .addBodyParameter("habit_comment", comment)
                    .setPriority(Priority.HIGH)
                    .setTag("CHECKIN_HABIT")
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                int successCode = response.getInt("success");
                                // Any success value other than 1 raises an alert. Nothing is
                                // changed locally.
                                if(successCode != 1){
                                    Helper.showErrorAlertWithMessage("This checkin can't be synced to server due to no unknown error", getActivity());
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            // This message is shown for any request error, whatever its cause.
                            Helper.showErrorAlertWithMessage("This checkin can't be synced to server due to no internet connection", getActivity());
                        }
                    });
        }
        else {
            // With no connection, the request is skipped. The local change made by the caller
            // stays in the list.
            Helper.showErrorAlertWithMessage("This checkin can't be synced to server due to no internet connection", getActivity());
        }
    }
}
