/*
 * Shows the user's friend list in a RecyclerView built from three chained POST requests: pending
 * friend requests, then accepted friends, then requests the user has sent. getFriendsRequests
 * clears the shared friendsList and starts the chain. Each successful step fills the same list,
 * notifies the shared adapter and calls the next step, so the call order decides the row order.
 * Accept, reject and delete actions from the adapter post the row's id and then restart the whole
 * chain from getFriendsRequests. The instance is retained across configuration changes, so the
 * list and adapter created in onCreate outlive each view, and if all three loads leave the list
 * empty the fragment replaces itself with AddFriendFragment.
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
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.melvatia.showmygoal.FriendsAdapter;
import com.melvatia.showmygoal.Helper;
import com.melvatia.showmygoal.Params;
import com.melvatia.showmygoal.R;
import com.melvatia.showmygoal.activities.ContactsActivity;
import com.melvatia.showmygoal.activities.FriendDetailsActivity;
import com.melvatia.showmygoal.datastructures.FriendEntries;
import com.melvatia.showmygoal.interfaces.OnFriendRequestChangeListener;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendsFragment extends Fragment {

    /**
     * Single backing list shared by reference with FriendsAdapter; loads change it in place and
     * then notify the adapter rather than assigning a new list, so the adapter keeps seeing the
     * current rows.
     */
    List<FriendEntries> friendsList=new ArrayList<>();
    /**
     * Callbacks handed to the adapter; each receives a row position that indexes friendsList, so
     * that position must match the list the adapter currently shows.
     */
    OnFriendRequestChangeListener listener;
    /**
     * Created once in onCreate and attached again to each new RecyclerView in onViewCreated.
     */
    FriendsAdapter friendsAdapter;
    @Override
    public void onResume() {
        // Sets the shared action bar title every time this fragment resumes, including when it
        // comes back from the back stack after AddFriendFragment; the cast requires the host to be
        // an AppCompatActivity with a support action bar.
        super.onResume();
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Friends");
    }

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With the instance retained, onCreate runs once per fragment instance rather than on
        // every rotation, so the first load starts once and the loaded list survives recreated
        // views.
        setRetainInstance(true);
        listener=new OnFriendRequestChangeListener() {
            @Override
            public void onAcceptClicked(final int pos) {
                // Each action checks connectivity first; without it nothing is posted and only the
                // internet error is shown.
                if(Helper.isConnected(getActivity()))
                {
                    Helper.showProgressDialog(getActivity());
                    // The request id is read from friendsList at pos when the button is tapped,
                    // before any reload can change the list.
                    AndroidNetworking.post(Params.BASE_URL + "/app/index.php/andapp/accept_request")
                            .addBodyParameter("req_id",friendsList.get(pos).getId())
                            .setTag("Accept")
                            .setPriority(Priority.MEDIUM)
                            .build()
                            .getAsJSONObject(new JSONObjectRequestListener() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    Helper.hideProgressDialog();
                                    try {

                                        // The toast appears only when success equals 1, but the
                                        // reload below runs whatever the value is, and also when
                                        // "success" is missing and getInt throws.
                                        if(response.getInt("success")==1)
                                        {
                                            Toast.makeText(getActivity(),"Friend Request Accepted",Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // Restarts the chain from pending requests, which clears
                                    // friendsList, so the rows reflect the server's state after
                                    // the accept.
                                    getFriendsRequests();
                                }

                                @Override
                                public void onError(ANError anError) {
                                    Helper.hideProgressDialog();
                                    // On a failed request the list is not reloaded; only the error
                                    // detail is shown.
                                    Helper.showErrorAlertWithMessage(anError.getErrorDetail(),getActivity());
                                }
                            });
                }
                else
                {
                    Helper.showInternetError(getActivity());
                }
            }

            @Override
            public void onRejectClicked(final int pos) {
                if(Helper.isConnected(getActivity()))
                {
                    Helper.showProgressDialog(getActivity());
                    AndroidNetworking.post(Params.BASE_URL + "/app/index.php/andapp/reject_request")
                            .addBodyParameter("req_id",friendsList.get(pos).getId())
                            .setTag("Accept")
                            .setPriority(Priority.MEDIUM)
                            .build()
                            .getAsJSONObject(new JSONObjectRequestListener() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    Helper.hideProgressDialog();
                                    try {

                                        if(response.getInt("success")==1)
                                        {
                                            Toast.makeText(getActivity(),"Friend Request Rejected",Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    getFriendsRequests();
                                }

                                @Override
                                public void onError(ANError anError) {
                                Helper.hideProgressDialog();
                                    Helper.showErrorAlertWithMessage(anError.getErrorDetail(),getActivity());
                                }
                            });
                }
                else
                {
                    Helper.showInternetError(getActivity());
                }
            }

            @Override
            public void onCardClicked(int pos) {
                // The whole FriendEntries object travels as the "FRIEND" extra, which putExtra
                // accepts only for Serializable or Parcelable values.
                Intent intent=new Intent(getActivity(), FriendDetailsActivity.class);
                intent.putExtra("FRIEND",friendsList.get(pos));
                getActivity().startActivity(intent);
            }

            @Override
            public  void onDelete(final int pos) {
                if(Helper.isConnected(getActivity()))
                {
                    Helper.showProgressDialog(getActivity());
                    AndroidNetworking.post(Params.BASE_URL + "/app/index.php/andapp/delete_friend_request")
                            .addBodyParameter("req_id",friendsList.get(pos).getId())
                            .setTag("Accept")
                            .setPriority(Priority.MEDIUM)
                            .build()
                            .getAsJSONObject(new JSONObjectRequestListener() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    Helper.hideProgressDialog();
                                    try {

                                        if(response.getInt("success")==1)
                                        {
                                            Toast.makeText(getActivity(),"Friend Removed",Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    getFriendsRequests();
                                }

                                @Override
                                public void onError(ANError anError) {
                                Helper.hideProgressDialog();
                                    Helper.showErrorAlertWithMessage(anError.getErrorDetail(),getActivity());
                                }
                            });
                }
                else
                {
                    Helper.showInternetError(getActivity());
                }
            }


        };
        // The adapter gets the same list and listener and exists before the first load starts, so
        // responses can notify it even before any view has been created.
        friendsAdapter=new FriendsAdapter(getActivity(),friendsList,listener);
        // Starts the three-step load; because onCreate runs once per retained instance, rotation
        // does not trigger another load.
        getFriendsRequests();
        // Without this call onCreateOptionsMenu is not invoked and the menu items never appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu( Menu menu,  MenuInflater inflater) {
        inflater.inflate(R.menu.menu_fragment_friends, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opens AddFriendFragment in the activity's main_container; the transaction goes on the
        // back stack so Back returns to this list.
        if(item.getItemId()==R.id.show_add_habit)
        {

            getFragmentManager().beginTransaction().replace(R.id.main_container,new AddFriendFragment(),"AddFRIEND").addToBackStack(null).commit();
            return true;
        }
        // The contacts item opens ContactsActivity on top of the current screen.
        if(item.getItemId()==R.id.show_contacts)
        {
            startActivity(new Intent(getActivity(), ContactsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_friends,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs for each new view, for example after rotation or a back stack return, while the
        // retained adapter keeps its data, so rows show without another load.
        RecyclerView recyclerView=(RecyclerView)view.findViewById(R.id.friends_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        recyclerView.setAdapter(friendsAdapter);
    }



    /**
     * Second step: loads the user's friends, sorts them by latest check-in, appends them after the
     * pending requests already in friendsList, then calls getFriendsSent. On success the progress
     * dialog stays up because the chain continues; every failure path hides it and ends the chain.
     */
    private void getFriends() {
        if(Helper.isConnected(getActivity()))
        {
            Helper.showProgressDialog(getActivity());
            AndroidNetworking.post(Params.BASE_URL + "/app/index.php/andapp/get_user_friends")
                    .addBodyParameter("user_id",""+Helper.getUserId(getActivity()))
                    .getResponseOnlyFromNetwork()
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d("RES",response.toString());
                            // Once the user has left this tab the chain ends here.
                            if(!isAdded())
                            {
                                Helper.hideProgressDialog();
                                return;
                            }
                            // Entries are collected in a local list so they can be sorted on their
                            // own, leaving the pending requests already in friendsList at the top.
                            final List<FriendEntries> entryList=new ArrayList<>();
                            try {
                                if(response.getInt("success")==1)
                                {
                                    JSONArray array=response.getJSONArray("friends");
                                    for(int i=0;i<array.length();i++)
                                    {

                                        JSONObject f=array.getJSONObject(i);

                                        String checkin=f.getString("lastcheckin");

                                        // A value containing "0000-" is replaced with a fixed
                                        // early timestamp, so such a friend sorts after any friend
                                        // with a later check-in.
                                        if(checkin.contains("0000-"))
                                            checkin="1889-10-10 00:00:00";
                                        String goalcheck=f.getString("lastcheckgoal");
                                        if(goalcheck.contains("0000-"))
                                            goalcheck="1889-10-10 00:00:00";
                                        // Every field is read with getString, so one missing key
                                        // throws JSONException and none of this response's entries
                                        // are added, because entryList is never appended.
                                        FriendEntries entry=new FriendEntries(f.getString("id"),
                                                f.getString("user1"),
                                                f.getString("user2"),
                                                f.getString("u1_firstname"),
                                                f.getString("u1_lastname"),
                                                f.getString("u2_firstname"),
                                                f.getString("u2_lastname"),
                                                f.getString("request_accepted"),
                                                f.getString("u1_profile_pic"),
                                                f.getString("u2_profile_pic"),
                                                new DateTime(checkin),
                                                new DateTime(goalcheck),
                                                f.getString("goals_shared"),
                                                f.getString("habits_shared"),
                                                f.getString("u1_email"),
                                                f.getString("u2_email"));
                                        entryList.add(entry);


                                    }
                                    // most recent check-in (goal or habit) first
                                    Collections.sort(entryList, new Comparator<FriendEntries>() {
                                        @Override
                                        public int compare( FriendEntries o1,  FriendEntries o2) {
                                            // Each side's key is the later of its goal and habit
                                            // check-ins; when the two are equal, gt is false and
                                            // the habit value is taken, which is the same instant.
                                            DateTime latest1;
                                            if(o1.getLastGoalCheckin().gt(o1.getLastHabitCheckin()))
                                                latest1=o1.getLastGoalCheckin();
                                            else
                                                latest1=o1.getLastHabitCheckin();

                                            DateTime latest2;
                                            if(o2.getLastGoalCheckin().gt(o2.getLastHabitCheckin()))
                                                latest2=o2.getLastGoalCheckin();
                                            else
                                                latest2=o2.getLastHabitCheckin();

                                            // Comparing latest2 to latest1 reverses the natural
                                            // order: if A's key is day 5 and B's is day 3,
                                            // B.compareTo(A) is negative, so A is placed before B.
                                            int result=latest2.compareTo(latest1);
                                            return result;
                                        }
                                    });





                                    // friendsList is not cleared here; this step relies on
                                    // getFriendsRequests having cleared it at the start of the
                                    // chain.
                                    friendsList.addAll(entryList);
                                    friendsAdapter.notifyDataSetChanged();

                                    // The chain continues, and the progress dialog is left for
                                    // getFriendsSent to hide.
                                    getFriendsSent();



                                }
                                else
                                {

                                    // The chain stops here, so the dialog is hidden now; sent
                                    // requests are not loaded.
                                    Helper.hideProgressDialog();
                                    Helper.showErrorAlertWithMessage("Error getting friends list\nPlease try again",getActivity());

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A JSON error also ends the chain, and the pending requests
                                // already in friendsList stay on screen.
                                Helper.hideProgressDialog();
                                Helper.showErrorAlertWithMessage("Error getting friends list\nPlease try again",getActivity());
                            }




                        }

                        @Override
                        public void onError(ANError anError) {
                            // A network failure ends the chain here, so sent requests are not
                            // loaded.
                            Helper.hideProgressDialog();
                            Helper.showErrorAlertWithMessage(anError.getErrorDetail(),getActivity());
                        }
                    });
        }
        else
        {
            // The chain stops when there is no connection, so the dialog shown by the previous
            // step is hidden here.
            Helper.hideProgressDialog();
            Helper.showErrorAlertWithMessage("No Internet Connection",getActivity());
        }
    }
    /**
     * Last step: appends sent friend requests in server order after the friends and decides
     * whether the screen has anything to show. It hides the progress dialog as soon as any
     * response arrives, because no later step follows.
     */
    private void getFriendsSent() {
        if(Helper.isConnected(getActivity()))
        {
            Helper.showProgressDialog(getActivity());
            AndroidNetworking.post(Params.BASE_URL + "/app/index.php/andapp/get_sent_friend_requests")
                    .addBodyParameter("user_id",""+Helper.getUserId(getActivity()))
                    .getResponseOnlyFromNetwork()
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d("RES",response.toString());
                            // Hiding the dialog before the isAdded check and before parsing means
                            // every response path leaves it hidden.
                            Helper.hideProgressDialog();
                            // Once the user has left this tab the chain ends here.
                            if(!isAdded())
                                return;
                            final List<FriendEntries> entryList=new ArrayList<>();
                            try {
                                if(response.getInt("success")==1)
                                {
                                    JSONArray array=response.getJSONArray("friends");
                                    for(int i=0;i<array.length();i++)
                                    {

                                        JSONObject f=array.getJSONObject(i);

                                        String checkin=f.getString("lastcheckin");

                                        if(checkin.contains("0000-"))
                                            checkin="1889-10-10 00:00:00";
                                        String goalcheck=f.getString("lastcheckgoal");
                                        if(goalcheck.contains("0000-"))
                                            goalcheck="1889-10-10 00:00:00";
                                        FriendEntries entry=new FriendEntries(f.getString("id"),
                                                f.getString("user1"),
                                                f.getString("user2"),
                                                f.getString("u1_firstname"),
                                                f.getString("u1_lastname"),
                                                f.getString("u2_firstname"),
                                                f.getString("u2_lastname"),
                                                f.getString("request_accepted"),
                                                f.getString("u1_profile_pic"),
                                                f.getString("u2_profile_pic"),
                                                new DateTime(checkin),
                                                new DateTime(goalcheck),
                                                f.getString("goals_shared"),
                                                f.getString("habits_shared"),
                                                f.getString("u1_email"),
                                                f.getString("u2_email"));
                                        entryList.add(entry);


                                    }






                                    friendsList.addAll(entryList);
                                    // An empty list here means none of the three steps returned a
                                    // row; the screen is then swapped for AddFriendFragment, and
                                    // this replace is not added to the back stack.
                                    if(friendsList.size()>0)
                                    friendsAdapter.notifyDataSetChanged();
                                    else
                                        getFragmentManager().beginTransaction().replace(R.id.main_container,new AddFriendFragment()).commit();



                                }
                                else
                                {

                                    // The dialog was already hidden above, so only the alert is
                                    // needed.
                                    Helper.showErrorAlertWithMessage("Error getting friends list\nPlease try again",getActivity());

                                }
                            } catch (JSONException e) {
                                // A JSON error here only prints the trace: no alert appears, and
                                // rows from the earlier steps stay on screen.
                                e.printStackTrace();
                            }




                        }

                        @Override
                        public void onError(ANError anError) {
                            Helper.hideProgressDialog();
                            Helper.showErrorAlertWithMessage(anError.getErrorDetail(),getActivity());
                        }
                    });
        }
        else
        {
            Helper.hideProgressDialog();
            Helper.showErrorAlertWithMessage("No Internet Connection",getActivity());
        }
    }
    /**
     * First step and the reload entry point used by onCreate and every row action: clears
     * friendsList, fills it with pending requests, notifies the adapter, then calls getFriends.
     */
    private void getFriendsRequests() {
        if(Helper.isConnected(getActivity()))
        {
            Helper.showProgressDialog(getActivity());
            AndroidNetworking.post(Params.BASE_URL + "/app/index.php/andapp/get_friend_requests")
                    .addBodyParameter("user_id",""+Helper.getUserId(getActivity()))
                    .getResponseOnlyFromNetwork()
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d("RES",response.toString());
                            // Once the user has left this tab the chain ends here.
                            if(!isAdded())
                            {
                                Helper.hideProgressDialog();
                                return;
                            }

                            try {
                                if(response.getInt("success")==1)
                                {
                                    JSONArray array=response.getJSONArray("friends");
                                    // The list is cleared only after success is 1 and the
                                    // "friends" array has been read, so a failed or malformed
                                    // response keeps the old rows instead of emptying the list.
                                    friendsList.clear();
                                    for(int i=0;i<array.length();i++)
                                    {
                                        JSONObject f=array.getJSONObject(i);

                                        String checkin=f.getString("lastcheckin");

                                        if(checkin.contains("0000-"))
                                            checkin="1889-10-10 00:00:00";
                                        String goalcheck=f.getString("lastcheckgoal");
                                        if(goalcheck.contains("0000-"))
                                            goalcheck="1889-10-10 00:00:00";
                                        FriendEntries entry=new FriendEntries(f.getString("id"),
                                                f.getString("user1"),
                                                f.getString("user2"),
                                                f.getString("u1_firstname"),
                                                f.getString("u1_lastname"),
                                                f.getString("u2_firstname"),
                                                f.getString("u2_lastname"),
                                                f.getString("request_accepted"),
                                                f.getString("u1_profile_pic"),
                                                f.getString("u2_profile_pic"),
                                                new DateTime(checkin),
                                                new DateTime(goalcheck),
                                                f.getString("goals_shared"),
                                                f.getString("habits_shared"),
                                                f.getString("u1_email"),
                                                f.getString("u2_email"));
                                        // Entries go straight into friendsList without sorting, so
                                        // a JSON error partway through leaves some of this
                                        // response's rows in the list.
                                        friendsList.add(entry);


                                    }
                                    // Notifying before getFriends lets the pending requests show
                                    // while the rest of the chain loads.
                                    friendsAdapter.notifyDataSetChanged();


getFriends();



                                }
                                else
                                {
                                    Helper.hideProgressDialog();
                                    Helper.showErrorAlertWithMessage("Error getting friends list\nPlease try again",getActivity());

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Helper.hideProgressDialog();
                                // The adapter is notified because the list may already be cleared
                                // or partly filled when the exception was thrown, and it must
                                // match the adapter.
                                friendsAdapter.notifyDataSetChanged();
                                Helper.showErrorAlertWithMessage("Error getting friends list\nPlease try again",getActivity());
                            }




                        }

                        @Override
                        public void onError(ANError anError) {
                            Helper.hideProgressDialog();
                            Helper.showErrorAlertWithMessage(anError.getErrorDetail(),getActivity());
                        }
                    });
        }
        else
        {
            // No dialog is shown before this branch in this method, so only the alert is needed
            // and no request chain starts.
            Helper.showErrorAlertWithMessage("No Internet Connection",getActivity());
        }
    }
}
