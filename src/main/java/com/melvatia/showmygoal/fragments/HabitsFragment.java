/*
 * Shows the user's habits in a list with their checkins for the last seven days, and records new
 * checkins. onCreate builds two callback objects: one the adapter calls for quick per-day choices,
 * card taps and card expansion, and one the date-options popup calls when it is done. It then
 * loads habits from the server into the shared habits list, which both callbacks read by adapter
 * position. Each checkin choice removes any existing entry for that date from the habit's checkin
 * list, adds the new entry unless the day is being cleared, posts the change to the server and
 * refreshes the adapter. Opening a day's comments first fetches that day's stored checkin, then
 * opens the popup prefilled with it. Habits are fetched again on resume when a static flag in
 * Helper is set.
 */
package com.melvatia.showmygoal.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import com.melvatia.showmygoal.activities.AddHabitActivity;
import com.melvatia.showmygoal.activities.SingleHabitActivity;
import com.melvatia.showmygoal.custom.views.DateOptionsPopupWindow;
import com.melvatia.showmygoal.datastructures.Habit;
import com.melvatia.showmygoal.datastructures.HabitCheckin;
import com.melvatia.showmygoal.interfaces.OnDateClickedListener;
import com.melvatia.showmygoal.interfaces.OnDateListener;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HabitsFragment extends Fragment {

    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    HabitsAdapter adapter;
    OnDateListener listener;
    /**
     * This list is only cleared and refilled in place, never reassigned, so the object handed to
     * the adapter at creation is the one whose contents change. Callbacks look habits up in it by
     * the adapter position they receive, so that position must be a valid index into this list.
     */
    List<Habit> habits = new ArrayList<>();
    TextView noEntry;
    View noView;
    /**
     * Passed both to the adapter and to SingleHabitActivity as the "SHOW" extra.
     */
    boolean showOnly = false;
    /**
     * Given to every DateOptionsPopupWindow that getSingleCheckin opens, and receives that popup's
     * result when the user confirms it.
     */
    OnDateClickedListener onDateClickedListener;
    FancyButton noAddButton;
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // A retained instance survives configuration changes, so the habits list, the adapter and
        // both listeners are kept and onCreate, with its network fetch, does not run again on
        // rotation. Only the view is rebuilt.
        setRetainInstance(true);
        // Without this call Android does not call onCreateOptionsMenu for this fragment, and the
        // add and archive menu items would not appear.
        setHasOptionsMenu(true);

        // Checkin status codes: "0" success, "1" fail, "2" skip, "3" cleared, "4" comment only
        listener = new OnDateListener() {
            @Override
            public void onSuccessSelected(String date, int position) {
                // Replace-by-date pattern shared by every handler here: find the first checkin
                // whose date matches (case-insensitive), remove it, and leave the loop at once.
                // The break means the for-each iterator is never advanced over the list it was
                // iterating after that list changed. Only one entry per date is removed.
                Habit h = habits.get(position);
                List<HabitCheckin> checkins = h.getCheckins();
                for (HabitCheckin hc: checkins){
                    if (hc.getDate().equalsIgnoreCase(date)){
                        checkins.remove(hc);
                        break;
                    }
                }
                // The old entry, with any comment it carried, is already gone, so the new success
                // entry for that day has an empty comment.
                checkins.add(new HabitCheckin(1,date,"0",""));
                h.setCheckins(checkins);
                // The local list is updated before the network call, so the UI shows the change
                // without waiting for the server. The int id becomes a String through
                // concatenation.
                sendCheckin(h.getId()+"", date, "0", "");
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onSkipSelected(String date, int position) {
                Habit h = habits.get(position);
                List<HabitCheckin> checkins = h.getCheckins();
                for (HabitCheckin hc: checkins){
                    if (hc.getDate().equalsIgnoreCase(date)){
                        checkins.remove(hc);
                        break;
                    }
                }
                checkins.add(new HabitCheckin(1,date,"2",""));
                h.setCheckins(checkins);
                sendCheckin(h.getId()+"", date, "2", "");
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailSelected(String date, int position) {
                Habit h = habits.get(position);
                List<HabitCheckin> checkins = h.getCheckins();
                for (HabitCheckin hc: checkins){
                    if (hc.getDate().equalsIgnoreCase(date)){
                        checkins.remove(hc);
                        break;
                    }
                }
                checkins.add(new HabitCheckin(1,date,"1",""));
                h.setCheckins(checkins);
                sendCheckin(h.getId()+"", date, "1", "");
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onEmptySelected(String date, int position) {
                // Clearing a day only removes the entry and adds nothing locally. The server is
                // still told about it with its own status code, so it can drop the stored checkin.
                Habit h = habits.get(position);
                List<HabitCheckin> checkins = h.getCheckins();
                for (HabitCheckin hc: checkins){
                    if (hc.getDate().equalsIgnoreCase(date)){
                        checkins.remove(hc);
                        break;
                    }
                }
                sendCheckin(h.getId()+"", date, "3", "");
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onCommentsClicked(String date, int position) {
                new DateTime(date);
                // The popup is not opened here. getSingleCheckin opens it after the server
                // replies, so the popup shows the stored status and comment for that date.
                getSingleCheckin(habits.get(position).getId()+"", date, position);

            }

            @Override
            public void onCardClicked(int position) {
                Intent i = new Intent(getActivity(), SingleHabitActivity.class);
                // This putExtra call compiles only because Habit is Serializable or Parcelable.
                // SingleHabitActivity gets the habit as it currently is in memory, including local
                // checkin changes.
                i.putExtra("HABIT", habits.get(position));
                i.putExtra("SHOW", showOnly);
                getActivity().startActivity(i);
            }

            @Override
            public void onCardExpanded(int position) {

                // Acts only for the last card in the list. For any other position this method does
                // nothing.
                if (position == habits.size()-1)
                {

                    // The no-argument Handler posts to the calling thread's looper. The 100 ms
                    // delay lets the expanded card lay out before the list scrolls 200 pixels
                    // down.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            recyclerView.scrollBy(0,200);
                            Log.e("SCROLL", "NOW");
                        }
                    }, 100);
                }
            }
        };

        // Receives the popup's choice, which carries a comment. Each branch follows the same
        // replace-by-date steps as the quick actions above, but keeps the typed comment instead of
        // an empty string.
        onDateClickedListener = new OnDateClickedListener() {
            @Override
            public void onDoneSelected(String date, Helper.DateStatus status, String comment, PopupWindow p, int position) {
                // Status to code, as sent to the server: SUCCESS "0", FAIL "1", SKIP "2", EMPTY
                // "3", ONLYCOMMENT "4". Any other status value changes nothing and goes straight
                // to dismissing the popup.
                switch (status){
                    case SUCCESS:
                        Habit h = habits.get(position);
                        List<HabitCheckin> checkins = h.getCheckins();
                        for (HabitCheckin hc: checkins){
                            if (hc.getDate().equalsIgnoreCase(date)){
                                checkins.remove(hc);
                                break;
                            }
                        }
                        checkins.add(new HabitCheckin(1,date,"0", comment));
                        h.setCheckins(checkins);
                        sendCheckin(h.getId()+"", date, "0", comment);
                        adapter.notifyDataSetChanged();
                        break;

                    // EMPTY drops the comment along with the entry and sends an empty comment,
                    // just like onEmptySelected.
                    case EMPTY:

                        h = habits.get(position);
                        checkins = h.getCheckins();
                        for (HabitCheckin hc: checkins){
                            if (hc.getDate().equalsIgnoreCase(date)){
                                checkins.remove(hc);
                                break;
                            }
                        }
                        sendCheckin(h.getId()+"", date, "3", "");
                        adapter.notifyDataSetChanged();
                        break;

                    case SKIP:
                        h = habits.get(position);
                        checkins = h.getCheckins();
                        for (HabitCheckin hc: checkins){
                            if (hc.getDate().equalsIgnoreCase(date)){
                                checkins.remove(hc);
                                break;
                            }
                        }
                        checkins.add(new HabitCheckin(1,date,"2", comment));
                        h.setCheckins(checkins);
                        sendCheckin(h.getId()+"", date, "2", comment);
                        adapter.notifyDataSetChanged();
                        break;

                    case FAIL:
                        h = habits.get(position);
                        checkins = h.getCheckins();
                        for (HabitCheckin hc: checkins){
                            if (hc.getDate().equalsIgnoreCase(date)){
                                checkins.remove(hc);
                                break;
                            }
                        }
                        checkins.add(new HabitCheckin(1,date,"1", comment));
                        h.setCheckins(checkins);
                        adapter.notifyDataSetChanged();
                        sendCheckin(h.getId()+"", date, "1", comment);
                        break;

                    // ONLYCOMMENT stores a checkin with code "4", so a day can carry a comment
                    // without a success, fail or skip result. Being the last case, it needs no
                    // break.
                    case ONLYCOMMENT:
                        h = habits.get(position);
                        checkins = h.getCheckins();
                        for (HabitCheckin hc: checkins){
                            if (hc.getDate().equalsIgnoreCase(date)){
                                checkins.remove(hc);
                                break;
                            }
                        }
                        checkins.add(new HabitCheckin(1,date,"4", comment));
                        h.setCheckins(checkins);
                        sendCheckin(h.getId()+"", date, "4", comment);
                        adapter.notifyDataSetChanged();





                }
                // The popup is dismissed after every branch, including statuses the switch does
                // not handle.
                p.dismiss();
            }
        };

        // Built in onCreate, before getHabits starts, so the fetch's notifyDataSetChanged always
        // has an adapter to notify. Because the instance is retained, the same adapter is attached
        // again to each new RecyclerView in onViewCreated.
        adapter = new HabitsAdapter(getActivity(), habits, listener, showOnly);

        // With the instance retained, this runs once per fragment instance. Later reloads come
        // only from onResume.
        getHabits();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("My Habits");
        // When the static flag is set, habits are fetched again and the flag is reset. The reset
        // happens as soon as the request is started, not when its response arrives, so each raised
        // flag triggers one reload.
        if (Helper.ME_HABIT_ADDED)
        {
            Log.d("FETCH_NEW", ""+Helper.ME_HABIT_ADDED);
            getHabits();
            Helper.ME_HABIT_ADDED = false;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_fragment_habits, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.show_add_habit:
                // Opens AddHabitActivity. This list is refreshed afterwards only through the
                // ME_HABIT_ADDED check in onResume.
                Intent i = new Intent(getActivity(), AddHabitActivity.class);
                startActivity(i);
                return true;

            case R.id.show_archived_habits:

                // Swaps this fragment out of main_container for the archived list. Adding the
                // transaction to the back stack lets the back button return here, and since the
                // instance is retained the habits are not fetched again.
                getFragmentManager().beginTransaction().replace(R.id.main_container, new ArchivedHabitsFragment(), "Archived").addToBackStack(null).commit();

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_habits, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs each time the view is created. It attaches the adapter that already exists, so
        // habits loaded before the view existed appear without another fetch.
        recyclerView = (RecyclerView)view.findViewById(R.id.habits_recycler_view);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        noEntry = (TextView)view.findViewById(R.id.no_text_view);
        noView = view.findViewById(R.id.no_view);
        // Empty-state button that opens AddHabitActivity, the same as the add menu item.
        noAddButton = (FancyButton)view.findViewById(R.id.add_no_view);
        noAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), AddHabitActivity.class);
                startActivity(i);
            }
        });


    }


    private void getArchivedHabits(){

        if (Helper.isConnected(getActivity())) {
            Helper.showProgressDialog(getActivity());
            DateTime today = DateTime.today(TimeZone.getDefault());
            DateTime weekStart = today.minusDays(6);
            String starDate = weekStart.format("YYYY-MM-DD");
            String endDate = today.format("YYYY-MM-DD");
            AndroidNetworking.post(Params.BASE_URL + "/app/index.php/andapp/get_archived_habits")
                    .addBodyParameter("user_id", Helper.getUserId(getActivity()) + "")
                    .addBodyParameter("startdate", starDate)
                    .addBodyParameter("enddate", endDate)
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
                                if (response.getInt("success") == 1) {
                                    habits.clear();
                                    JSONArray habitsArray = response.getJSONArray("habits");
                                    for (int i = 0; i < habitsArray.length(); i++) {
                                        JSONObject habitObject = habitsArray.getJSONObject(i);
                                        habits.add(getHabitFromJson(habitObject));
                                    }
                                    adapter.notifyDataSetChanged();
                                } else {
                                    Helper.showErrorAlertWithMessage("Unknown Error", getActivity());
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError error) {
                            Helper.hideProgressDialog();
                            Helper.showErrorAlertWithMessage(error.getErrorDetail(), getActivity());
                        }
                    });
        }
        else {
            Helper.showInternetError(getActivity());
        }

    }

    /**
     * Loads the user's active habits, with checkins for the last seven days, into the shared list.
     * Without a connection it shows the internet error and leaves the list as it is.
     */
    private void getHabits(){
        if (Helper.isConnected(getActivity())) {
            Helper.showProgressDialog(getActivity());
            DateTime today = DateTime.today(TimeZone.getDefault());
            // Subtracting six days gives a seven-day window with today included. Both ends are
            // formatted as four-digit year, two-digit month, two-digit day.
            DateTime weekStart = today.minusDays(6);

            Log.d("TImezone", TimeZone.getDefault().getDisplayName());

            String starDate = weekStart.format("YYYY-MM-DD");
            String endDate = today.format("YYYY-MM-DD");
            Log.d("HELP", "Done Dates");
            // Sends the user id and the date range as form parameters. The HTTP cache is bypassed,
            // so every call reaches the server.
            AndroidNetworking.post(Params.BASE_URL + "/app/index.php/andapp/get_habits")
                    .addBodyParameter("user_id", Helper.getUserId(getActivity())+"")
                    .addBodyParameter("startdate", starDate)
                    .addBodyParameter("enddate", endDate)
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
                                // A reply counts as successful only when "success" equals 1. Any
                                // other value shows a generic error alert and keeps the current
                                // list.
                                if (response.getInt("success") == 1){
                                    // Clearing first means a reload replaces the list instead of
                                    // adding to it, so no habit appears twice after onResume
                                    // fetches again.
                                    habits.clear();
                                    JSONArray habitsArray = response.getJSONArray("habits");
                                    for (int i =0; i< habitsArray.length(); i++){
                                        JSONObject habitObject = habitsArray.getJSONObject(i);
                                        habits.add(getHabitFromJson(habitObject));
                                    }
                                    adapter.notifyDataSetChanged();
                                    // The empty-state text, view and add button are shown only
                                    // when the server returns zero habits, and hidden otherwise.
                                    if (habits.size() == 0)
                                    {
                                        noEntry.setVisibility(View.VISIBLE);
                                        noView.setVisibility(View.VISIBLE);
                                        noAddButton.setVisibility(View.VISIBLE);
                                    }
                                    else {
                                        noEntry.setVisibility(View.GONE);
                                        noView.setVisibility(View.GONE);
                                        noAddButton.setVisibility(View.GONE);
                                    }
                                }
                                else {
                                    Helper.showErrorAlertWithMessage("Unknown Error", getActivity());
                                }
                            } catch (JSONException e) {
                                // Parse errors are only printed; the progress dialog has already
                                // been hidden and no alert is shown.
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError error) {
                            // On a network or HTTP failure the library's error detail string is
                            // shown as the alert message.
                            Helper.hideProgressDialog();
                            Helper.showErrorAlertWithMessage(error.getErrorDetail(), getActivity());
                        }
                    });
        }
        else {
            Helper.showInternetError(getActivity());
        }

    }

    /**
     * Builds one Habit from a server record. The three list fields arrive as bracketed,
     * comma-separated strings; the numeric fields arrive as strings and must parse as int, or
     * parseInt throws NumberFormatException.
     */
    private Habit getHabitFromJson(JSONObject json) throws JSONException {
        //Extract shared with
        String sharedWith = json.getString("shared_with");
        Log.d("FW" +json.getString("habit_name"), "Str: " + sharedWith);
        // Drops the first and last characters, so a value like "[3, 7]" becomes "3, 7" and splits
        // into "3" and " 7". The value needs at least two characters, or substring throws.
        String finalSharedString = sharedWith.substring(1, sharedWith.length()-1);

        String[] sharedWithUserArray = finalSharedString.split(",");
        Log.d("FW" +json.getString("habit_name"), "Size: " +sharedWithUserArray.length);


        List<String> sharedWithUserList = new ArrayList<>();
        for (String frd : sharedWithUserArray){
            try{
                // parseInt works here only as a check: an entry is kept, trimmed, only if it
                // parses as an int. "[]" gives one empty piece, which fails the check, so the list
                // ends up empty instead of holding "".
                Integer.parseInt(frd.trim());
                sharedWithUserList.add(frd.trim());
            }
            catch (NumberFormatException e){

            }
        }

        //Extract Specific Days
        String specificDays = json.getString("freq_specific_days");
        // Same strip, split and keep-only-integers steps as above, here for the frequency days.
        String finalString = specificDays.substring(1, specificDays.length()-1);

        String[] stringArray = finalString.split(",");


        List<String> specificDayList = new ArrayList<>();
        for (String day : stringArray){
            try{
                Integer.parseInt(day.trim());
                specificDayList.add(day.trim());
            }
            catch (NumberFormatException e){

            }
        }



        // Same parsing again, here for the reminder days.
        String habitRem = json.getString("habit_rem_days");
        String finalStringHabit = habitRem.substring(1, habitRem.length()-1);

        String[] stringArrayHabit = finalStringHabit.split(",");


        List<String> remDayList = new ArrayList<>();
        for (String day : stringArrayHabit){
            try{
                Integer.parseInt(day.trim());
                remDayList.add(day.trim());
            }
            catch (NumberFormatException e){

            }
        }

        //Extract Checkin
        JSONArray checkinArray = json.getJSONArray("checkins");
        // Every checkin object must have all four fields, or getString throws JSONException and
        // this whole habit fails to parse. Here entry_id must parse as int.
        List<HabitCheckin> checkins = new ArrayList<>();
        for (int i=0; i< checkinArray.length(); i++){
            JSONObject checkinObject = checkinArray.getJSONObject(i);
            int id = Integer.parseInt(checkinObject.getString("entry_id"));
            checkins.add(new HabitCheckin(id,checkinObject.getString("habit_entry_date"),checkinObject.getString("habit_status"),checkinObject.getString("habit_comment")));
        }

        // The argument order must match Habit's constructor exactly. Every numeric field is read
        // with getString and then parseInt, so a number sent as a JSON number works too, since
        // getString returns its text.
        return new Habit(Integer.parseInt(json.getString("habit_id")),json.getString("habit_name"),json.getString("habit_desc"),json.getString("habit_category"),json.getString("freq_type"),specificDayList,Integer.parseInt(json.getString("freq_per_week")),sharedWithUserList,Integer.parseInt(json.getString("habit_rem_state")),json.getString("habit_rem_time"),remDayList,Integer.parseInt(json.getString("habit_status")),Integer.parseInt(json.getString("habit_accept_status")), checkins,Integer.parseInt(json.getString("habit_priority")));

    }

    /**
     * Posts one checkin change to the server. The local list has already been changed by the
     * caller and stays as it is whatever the outcome. Success, a failed reply or a missing
     * connection only decides whether an alert is shown.
     */
    private void sendCheckin(String hID, String date, String status, String comment){
        if (Helper.isConnected(getActivity())) {
            AndroidNetworking.post(Params.BASE_URL + "/app/index.php/andapp/add_checkin")
                    .addBodyParameter("habit_id", hID)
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
                                // A reply whose "success" is not 1 shows an alert. A reply without
                                // that key is only printed.
                                if (response.getInt("success") != 1){
                                    Helper.showErrorAlertWithMessage("This checkin can't be synced to server due to no unknown error", getActivity());
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError error) {
                            // A request that fails, for any reason, reports a missing internet
                            // connection.
                            Helper.showErrorAlertWithMessage("This checkin can't be synced to server due to no internet connection", getActivity());
                        }
                    });
        }
        else {
            // With no connection, no request is sent and the same alert is shown at once.
            Helper.showErrorAlertWithMessage("This checkin can't be synced to server due to no internet connection", getActivity());
        }
    }

    /**
     * Fetches the stored checkin for one habit and date, then opens the date-options popup for
     * that list position over the activity's root view. The popup is opened only after the reply,
     * and only while the fragment is still added.
     */
    private void getSingleCheckin(String hId, final String date, final int position){
        if (Helper.isConnected(getActivity())) {
            AndroidNetworking.post(Params.BASE_URL + "/app/index.php/andapp/get_single_checkin")
                    .addBodyParameter("habit_id", hId)
                    .addBodyParameter("habit_entry_date", date)
                    .setPriority(Priority.HIGH)
                    .setTag("CHECKIN_HABIT")
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // The user has left this screen meanwhile.
                            if (!isAdded()) return;
                            try {
                                // On success the popup is prefilled with the stored status code
                                // and comment.
                                if (response.getInt("success") == 1){
                                    JSONObject checkinObject = response.getJSONObject("checkin");
                                    String currentStatus = checkinObject.getString("habit_status");
                                    String comment = checkinObject.getString("habit_comment");
                                    DateOptionsPopupWindow previousHabitNotes = new DateOptionsPopupWindow(getActivity(), onDateClickedListener, date, position, currentStatus, comment);
                                    previousHabitNotes.show(getActivity().getWindow().getDecorView().getRootView());

                                }
                                else {

                                    // Any other reply opens the popup with an empty status and
                                    // comment, so a day with no stored checkin still gets a blank
                                    // form.
                                    DateOptionsPopupWindow previousHabitNotes = new DateOptionsPopupWindow(getActivity(), onDateClickedListener, date, position, "", "");
                                    previousHabitNotes.show(getActivity().getWindow().getDecorView().getRootView());
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError error) {
                            // On a request error no popup is opened; only the alert is shown.
                            Helper.showErrorAlertWithMessage("This checkin can't be synced to server due to no internet connection", getActivity());
                        }
                    });
        }
        else {
            Helper.showErrorAlertWithMessage("This checkin can't be synced to server due to no internet connection", getActivity());
        }
    }
}
