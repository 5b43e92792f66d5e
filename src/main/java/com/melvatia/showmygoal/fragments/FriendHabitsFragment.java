/*
 * Shows another user's habits with their check-ins for the last seven days, lets the viewer set a
 * day's status, and posts each change to the server. onCreate reads the friend id, builds two
 * listeners (quick status taps and a popup with a comment), creates the adapter over the habits
 * list and starts the fetch; onViewCreated attaches the adapter and finds the empty-state views.
 * getHabits refills the list from getHabitFromJson and shows or hides the empty-state views. A
 * status edit changes the in-memory check-ins and redraws first, then calls sendCheckin without
 * waiting; a failed send only raises an alert and keeps the local change.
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
import com.melvatia.showmygoal.HabitsAdapter;
import com.melvatia.showmygoal.Helper;
import com.melvatia.showmygoal.Params;
import com.melvatia.showmygoal.R;
import com.melvatia.showmygoal.activities.AddHabitActivity;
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

public class FriendHabitsFragment extends Fragment{
    /**
     * Filled only by the fetch callbacks, which clear and refill this same list object in place
     * and then notify the adapter, so it is never reassigned.
     */
    List<Habit> habits = new ArrayList<>();
    HabitsAdapter adapter;
    OnDateListener listener;
    OnDateClickedListener onDateClickedListener;
    /**
     * Never changed here; passed both to the adapter and, as the SHOW extra, to
     * SingleHabitActivity.
     */
    boolean showOnly = true;
    /**
     * Id of the user whose habits are shown; read from the arguments and sent as friend_id, while
     * user_id carries the signed-in user.
     */
    String userId = "";
    /**
     * The empty-state views are looked up in onViewCreated and then toggled by the getHabits
     * response.
     */
    TextView noEntry;
    View noView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps this object, and so the list, adapter and listeners, across
        // configuration changes, so onCreate and its fetch do not run again after a rotation.
        setRetainInstance(true);
        // The fragment must be created with an arguments bundle; getArguments() returns null
        // otherwise and this line throws.
        userId = getArguments().getString("user_id");

        // Handles per-day taps reported by the adapter; position indexes into habits, so it must
        // match the adapter's current order.
        listener = new OnDateListener() {
            @Override
            public void onSuccessSelected(String date, int position) {
                Habit h = habits.get(position);
                List<HabitCheckin> checkins = h.getCheckins();
                // Removes at most one check-in with the same date, compared case-insensitively;
                // the break ends the for-each right after the removal, since continuing to iterate
                // a list just modified would throw.
                for (HabitCheckin checkin : checkins) {
                    if (checkin.getDate().equalsIgnoreCase(date)) {
                        checkins.remove(checkin);
                        break;
                    }
                }
                // Re-adding after the removal keeps one entry per date: tapping success on a day
                // stored as "1" leaves a single "0" entry for that day, with id 1 and an empty
                // comment.
                checkins.add(new HabitCheckin(1, date, "0", ""));
                h.setCheckins(checkins);
                // The request is asynchronous; the list has already changed, so the UI shows the
                // new status whether or not the server accepts it.
                sendCheckin(""+h.getId(), date, "0", "");
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onSkipSelected(String date, int position) {
                Habit h = habits.get(position);
                List<HabitCheckin> checkins = h.getCheckins();
                for (HabitCheckin checkin : checkins) {
                    if (checkin.getDate().equalsIgnoreCase(date)) {
                        checkins.remove(checkin);
                        break;
                    }
                }
                // Same replace-by-date step as success, with status "2" for skip.
                checkins.add(new HabitCheckin(1, date, "2", ""));
                h.setCheckins(checkins);
                sendCheckin(""+h.getId(), date, "2", "");
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailSelected(String date, int position) {
                Habit h = habits.get(position);
                List<HabitCheckin> checkins = h.getCheckins();

                for (HabitCheckin checkin : checkins) {
                    if (checkin.getDate().equalsIgnoreCase(date)) {
                        checkins.remove(checkin);
                        break;
                    }
                }
                // Same replace-by-date step, with status "1" for fail.
                checkins.add(new HabitCheckin(1, date, "1", ""));
                h.setCheckins(checkins);
                sendCheckin(""+h.getId(), date, "1", "");
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onEmptySelected(String date, int position) {
                // Clearing a day only removes the stored entry and adds none, then sends status
                // "3" with an empty comment.
                Habit h = habits.get(position);
                List<HabitCheckin> checkins = h.getCheckins();

                for (HabitCheckin checkin : checkins) {
                    if (checkin.getDate().equalsIgnoreCase(date)) {
                        checkins.remove(checkin);
                        break;
                    }
                }
                sendCheckin(""+h.getId(), date, "3", "");
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onCommentsClicked(String date, int position) {
                DateTime dt = new DateTime(date);
            }

            @Override
            public void onCardClicked(int position) {
                // Opens the detail screen for the tapped habit; Habit must be accepted as an
                // Intent extra for putExtra to take it.
                Intent i = new Intent(getActivity(), SingleHabitActivity.class);
                i.putExtra("HABIT", habits.get(position));
                i.putExtra("SHOW", showOnly);
                getActivity().startActivity(i);

            }

            @Override
            public void onCardExpanded(int position) {

            }
        };

        // Called from the popup with a chosen status and an optional comment; each case repeats
        // the remove-then-add by date from the tap listener, but stores and sends the comment.
        onDateClickedListener = new OnDateClickedListener() {
            @Override
            public void onDoneSelected(String date, Helper.DateStatus status, String comment, PopupWindow window, int position) {
                switch (status) {
                    case SUCCESS:
                        Habit h = habits.get(position);
                        List<HabitCheckin> checkins = h.getCheckins();

                        for (HabitCheckin checkin : checkins) {
                            if (checkin.getDate().equalsIgnoreCase(date)) {
                                checkins.remove(checkin);
                                break;
                            }
                        }
                        checkins.add(new HabitCheckin(1, date, "0", comment));
                        h.setCheckins(checkins);
                        sendCheckin(""+h.getId(), date, "0", comment);
                        adapter.notifyDataSetChanged();
                        break;
                    case FAIL:
                        Habit failHabit = habits.get(position);
                        List<HabitCheckin> failCheckins = failHabit.getCheckins();

                        for (HabitCheckin checkin : failCheckins) {
                            if (checkin.getDate().equalsIgnoreCase(date)) {
                                failCheckins.remove(checkin);
                                break;
                            }
                        }
                        failCheckins.add(new HabitCheckin(1, date, "1", comment));
                        failHabit.setCheckins(failCheckins);
                        // Here the redraw comes before the send; because sendCheckin only queues a
                        // request, either order shows the same result.
                        adapter.notifyDataSetChanged();
                        sendCheckin(""+failHabit.getId(), date, "1", comment);
                        break;
                    case SKIP:
                        Habit skipHabit = habits.get(position);
                        List<HabitCheckin> skipCheckins = skipHabit.getCheckins();

                        for (HabitCheckin checkin : skipCheckins) {
                            if (checkin.getDate().equalsIgnoreCase(date)) {
                                skipCheckins.remove(checkin);
                                break;
                            }
                        }
                        skipCheckins.add(new HabitCheckin(1, date, "2", comment));
                        skipHabit.setCheckins(skipCheckins);
                        sendCheckin(""+skipHabit.getId(), date, "2", comment);
                        adapter.notifyDataSetChanged();
                        break;
                    case EMPTY:
                        Habit emptyHabit = habits.get(position);
                        List<HabitCheckin> emptyCheckins = emptyHabit.getCheckins();

                        for (HabitCheckin checkin : emptyCheckins) {
                            if (checkin.getDate().equalsIgnoreCase(date)) {
                                emptyCheckins.remove(checkin);
                                break;
                            }
                        }
                        // EMPTY ignores the typed comment and sends an empty one, matching
                        // onEmptySelected.
                        sendCheckin(""+emptyHabit.getId(), date, "3", "");
                        adapter.notifyDataSetChanged();
                        break;
                    default:
                        break;
                }
                // Runs after every status, including the default case, so the popup always closes.
                window.dismiss();
            }
        };

        // Built before any view exists; because the instance is retained, the same adapter is
        // reattached in onViewCreated each time the view is recreated.
        adapter = new HabitsAdapter(getActivity(), habits, listener, showOnly);
        // Starts the first load here rather than in onViewCreated, so a recreated view does not
        // refetch.
        getHabits();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The static flag triggers one refetch and is reset right after, so later resumes without
        // a new habit do not reload.
        if (Helper.ME_HABIT_ADDED) {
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

        // The add-habit item returns true to consume the event; the archived item falls through to
        // the superclass result.
        if (item.getItemId() == R.id.show_add_habit) {
            Intent i = new Intent(getActivity(), AddHabitActivity.class);
            startActivity(i);
            return true;
        } else if (item.getItemId() == R.id.show_archived_habits) {
            // Replacing the main container and adding to the back stack lets Back return to this
            // list.
            getFragmentManager()
                    .beginTransaction()
                    .replace(R.id.main_container, new ArchivedHabitsFragment(),"Archived")
                    .addToBackStack(null)
                    .commit();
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

        // The adapter built in onCreate is reused here, so data already loaded shows at once when
        // the view is recreated.
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.habits_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        noEntry = (TextView) view.findViewById(R.id.no_text_view);
        noView = view.findViewById(R.id.no_view);
        // Sets the empty-state message; the views stay as the layout defines them until a
        // successful fetch toggles them.
        noEntry.setText("No Habit Shared");
    }

    /**
     * Follows the getHabits flow against the archived endpoint, sending the signed-in user without
     * friend_id and leaving the empty-state views alone.
     */
    private void getArchivedHabits() {
        if (Helper.isConnected(getActivity())) {
            Helper.showProgressDialog(getActivity());

            DateTime today = DateTime.today(TimeZone.getDefault());
            // minusDays(6) gives a seven-day window that includes today, so when today is a
            // Saturday the start is the Sunday before.
            DateTime weekStart = today.minusDays(6);

            // In date4j's format tokens YYYY, MM and DD are year, month and day, so both ends are
            // sent as zero-padded year-month-day strings.
            String startDate = weekStart.format("YYYY-MM-DD");
            String endDate = today.format("YYYY-MM-DD");

            AndroidNetworking.post(Params.BASE_URL + "/app/index.php/andapp/get_archived_habits")
                    .addBodyParameter("user_id", ""+Helper.getUserId(getActivity()))
                    .addBodyParameter("startdate", startDate)
                    .addBodyParameter("enddate", endDate)
                    .getResponseOnlyFromNetwork()
                    .setPriority(Priority.HIGH)
                    .setTag("GETHABITS")
                    .build().getAsJSONObject(new JSONObjectRequestListener() {
                @Override
                public void onResponse(JSONObject response) {
                    Helper.hideProgressDialog();
                    Log.d("HELP", response.toString());
                    try {
                        // Anything other than success 1 leaves the list as it was and shows a
                        // generic alert.
                        if (response.getInt("success") == 1) {
                            // Clearing first keeps a repeated fetch from duplicating habits.
                            habits.clear();
                            JSONArray habits_ary = response.getJSONArray("habits");
                            for (int i = 0; i < habits_ary.length(); i++) {
                                JSONObject habitObject = habits_ary.getJSONObject(i);
                                habits.add(getHabitFromJson(habitObject));
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            Helper.showErrorAlertWithMessage("Unknown Error", getActivity());
                        }
                    } catch (JSONException e) {
                        // A parse error partway through leaves the list cleared and partly
                        // refilled, and the adapter is not notified.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(ANError anError) {
                    Helper.hideProgressDialog();
                    // Network and HTTP failures hide the dialog and show the library's error
                    // detail.
                    Helper.showErrorAlertWithMessage(anError.getErrorDetail(), getActivity());
                }
            });
        } else {
            Helper.showInternetError(getActivity());
        }
    }

    private void getHabits() {
        if (Helper.isConnected(getActivity())) {
            Helper.showProgressDialog(getActivity());

            DateTime today = DateTime.today(TimeZone.getDefault());
            DateTime weekStart = today.minusDays(6);

            Log.d("TImezone", TimeZone.getDefault().getDisplayName());

            String startDate = weekStart.format("YYYY-MM-DD");
            String endDate = today.format("YYYY-MM-DD");

            Log.d("HELP", "Done Dates");

            // Uses the same seven-day window as the archived request, with friend_id selecting
            // whose habits come back.
            AndroidNetworking.post(Params.BASE_URL + "/app/index.php/andapp/get_habits_friend")
                    .addBodyParameter("user_id", ""+Helper.getUserId(getActivity()))
                    .addBodyParameter("friend_id", userId)
                    .addBodyParameter("startdate", startDate)
                    .addBodyParameter("enddate", endDate)
                    .getResponseOnlyFromNetwork()
                    .setPriority(Priority.HIGH)
                    .setTag("GETHABITS")
                    .build().getAsJSONObject(new JSONObjectRequestListener() {
                @Override
                public void onResponse(JSONObject response) {
                    Helper.hideProgressDialog();
                    Log.d("HELP", response.toString());
                    try {
                        if (response.getInt("success") == 1) {
                            habits.clear();
                            JSONArray habits_ary = response.getJSONArray("habits");
                            for (int i = 0; i < habits_ary.length(); i++) {
                                JSONObject habitObject = habits_ary.getJSONObject(i);
                                habits.add(getHabitFromJson(habitObject));
                            }
                            adapter.notifyDataSetChanged();
                            // The empty-state views are only toggled after a successful response;
                            // on error they keep their previous visibility.
                            if (habits.size() == 0) {
                                noEntry.setVisibility(View.VISIBLE);
                                noView.setVisibility(View.VISIBLE);
                            }else{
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
                    Helper.showErrorAlertWithMessage(anError.getErrorDetail(), getActivity());
                }
            });
        } else {
            Helper.showInternetError(getActivity());
        }
    }

    // List fields arrive as bracketed, comma-separated strings; the brackets are stripped before splitting.
    private Habit getHabitFromJson(JSONObject habitObject) throws JSONException {

        String sb = habitObject.getString("shared_with");
        // Dropping the first and last characters strips the brackets: "[1, 5]" becomes "1, 5",
        // splits to "1" and " 5", and trims to "1" and "5". "[]" gives a list with one empty
        // string, and a value shorter than two characters throws.
        String[] shared_with = sb.substring(1, sb.length() - 1).split(",");

        List<String> shared = new ArrayList<>();
        for (String s : shared_with) {
            shared.add(s.trim());
        }

        String sd = habitObject.getString("freq_specific_days");
        String[] specific_days = sd.substring(1, sd.length()-1).split(",");

        List<String> days = new ArrayList<>();
        for (String s : specific_days) {
            days.add(s.trim());
        }

        String rd = habitObject.getString("habit_rem_days");
        String[] rem_days = rd.substring(1, rd.length()-1).split(",");

        List<String> rem = new ArrayList<>();
        for (String s : rem_days) {
            rem.add(s.trim());
        }

        // Check-ins come as a real JSON array of objects, unlike the bracketed string fields
        // above.
        JSONArray checkins_array = habitObject.getJSONArray("checkins");
        List<HabitCheckin> checkins = new ArrayList<>();

        for (int i = 0; i < checkins_array.length(); i++) {
            JSONObject check = checkins_array.getJSONObject(i);
            // Numeric fields are read with getString and parsed, which accepts JSON numbers and
            // numeric strings alike; a non-numeric value throws NumberFormatException, which the
            // callers' JSONException handlers do not catch.
            int entry_id = Integer.parseInt(check.getString("entry_id"));
            checkins.add(new HabitCheckin(entry_id,
                    check.getString("habit_entry_date"),
                    check.getString("habit_status"),
                    check.getString("habit_comment")));
        }

        // Any missing key makes getString throw JSONException, which the caller catches and logs.
        int id = Integer.parseInt(habitObject.getString("habit_id"));
        int freq_per_week = Integer.parseInt(habitObject.getString("freq_per_week"));
        int state = Integer.parseInt(habitObject.getString("habit_rem_state"));
        int status_code = Integer.parseInt(habitObject.getString("habit_status"));
        int accept_code = Integer.parseInt(habitObject.getString("habit_accept_status"));
        int priority = Integer.parseInt(habitObject.getString("habit_priority"));

        // Arguments are positional and must follow the Habit constructor's order; name,
        // description, category and frequency type are passed straight from the JSON strings.
        Habit habit = new Habit(  id
                , habitObject.getString("habit_name")
                , habitObject.getString("habit_desc")
                , habitObject.getString("habit_category")
                , habitObject.getString("freq_type")
                , days
                , freq_per_week
                , shared
                , state
                , habitObject.getString("habit_rem_time")
                , rem
                , status_code
                , accept_code
                , checkins
                , priority);

        return habit;
    }

    // habit_status: "0" success, "1" fail, "2" skip, "3" cleared
    private void sendCheckin(String habit_id, String habit_entry_date, String habit_status, String habit_comment) {
        // When offline nothing is queued or retried; the local change stays and only an alert is
        // shown.
        if (Helper.isConnected(getActivity())) {
            AndroidNetworking.post(Params.BASE_URL + "/app/index.php/andapp/add_checkin")
                    .addBodyParameter("habit_id", habit_id)
                    .addBodyParameter("habit_entry_date", habit_entry_date)
                    .addBodyParameter("habit_status", habit_status)
                    .addBodyParameter("habit_comment", habit_comment)
                    .setPriority(Priority.HIGH)
                    .setTag("CHECKIN_HABIT")
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // A reply without success 1 only shows an alert; the local check-in is not
                        // rolled back.
                        if (response.getInt("success") == 1) {
                            //do nothing
                        } else {
                            Helper.showErrorAlertWithMessage("This checkin can't be synced to server due to no unknown error", getActivity());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(ANError anError) {
                    // Every request error is reported as a lost connection, whatever the library's
                    // actual error detail.
                    Helper.showErrorAlertWithMessage("This checkin can't be synced to server due to no internet connection", getActivity());
                }
            });
        } else {
            Helper.showErrorAlertWithMessage("This checkin can't be synced to server due to no internet connection", getActivity());
        }
    }

}
