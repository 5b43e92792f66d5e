/*
 * Shows a full-screen popup that lists the current user's accepted friends so some can be picked,
 * then passes the picks back through a FriendsSelectListener. Both constructors build the same
 * view, attach an adapter over the friends list and start getFriends at once. getFriends posts the
 * user id to the server and refills that list when the reply arrives. Selection lives in the
 * adapter. The Done button reads the selected names and ids from it and gives them to the
 * listener, together with this window and the friendsFor value captured at construction.
 */
package com.melvatia.showmygoal.custom.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.melvatia.showmygoal.FriendSelectListAdapter;
import com.melvatia.showmygoal.Helper;
import com.melvatia.showmygoal.Params;
import com.melvatia.showmygoal.R;
import com.melvatia.showmygoal.activities.AddHabitActivity;
import com.melvatia.showmygoal.datastructures.FriendEntries;
import com.melvatia.showmygoal.interfaces.FriendsSelectListener;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendsPickerPopupWindow extends PopupWindow {
    Context mContext;
    /**
     * Never reassigned, so the list handed to the adapter is the same object that getFriends
     * clears and refills.
     */
    List<FriendEntries> friends;
    FriendSelectListAdapter adapter;
    FriendsSelectListener listener;
    /**
     * Builds the picker with no preselection: the adapter receives null where the other
     * constructor passes selectedFriends.
     */
    public FriendsPickerPopupWindow(Context context, FriendsSelectListener pListener, AddHabitActivity.SelectFriendsFor friendsFor){
        super(context);
        this.mContext = context;
        this.listener = pListener;
        friends = new ArrayList<>();
        View view = LayoutInflater.from(mContext).inflate(R.layout.popup_window_friends_picker,null);
        setContentView(view);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        adapter = new FriendSelectListAdapter(mContext,friends, null);
        FancyButton done_button = view.findViewById(R.id.button_done);
        done_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Names and ids are read from the adapter at click time, so they reflect ticks
                // made after the list finished loading.
                listener.onDoneClicked(FriendsPickerPopupWindow.this,adapter.getSelectedFriendsNames(),adapter.getSelectedFriendsIds(), friendsFor);
            }
        });
        ListView friends_list_view = view.findViewById(R.id.friends_list_view);
        friends_list_view.setAdapter(adapter);
        // Focusable gives the popup's list and button input. Outside-touchable, with the
        // transparent background drawable set below, lets a touch outside the content close the
        // window.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        update();
        // The fetch starts inside the constructor, so the progress dialog can appear before show
        // is called, and the list is empty until the reply lands.
        getFriends();

    }
    /**
     * Identical setup to the first constructor except that selectedFriends is forwarded to the
     * adapter instead of null.
     */
    public FriendsPickerPopupWindow(Context context, FriendsSelectListener pListener, AddHabitActivity.SelectFriendsFor friendsFor, List<String> selectedFriends){
        super(context);
        this.mContext = context;
        this.listener = pListener;
        friends = new ArrayList<>();
        View view = LayoutInflater.from(mContext).inflate(R.layout.popup_window_friends_picker,null);
        setContentView(view);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        adapter = new FriendSelectListAdapter(mContext,friends,selectedFriends);
        FancyButton done_button = view.findViewById(R.id.button_done);
        done_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDoneClicked(FriendsPickerPopupWindow.this,adapter.getSelectedFriendsNames(),adapter.getSelectedFriendsIds(), friendsFor);
            }
        });
        ListView friends_list_view = view.findViewById(R.id.friends_list_view);
        friends_list_view.setAdapter(adapter);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        update();
        getFriends();
    }
    /**
     * Gravity.TOP with zero offsets pins the full-size popup to the top of the anchor's window.
     */
    public void show(View anchor){
        showAtLocation(anchor, Gravity.TOP,0,0);
    }
    /**
     * With no connection it only shows an alert, and the list stays empty.
     */
    private void getFriends(){
        if (Helper.isConnected(mContext)) {
            Helper.showProgressDialog(mContext);
            AndroidNetworking.post(Params.BASE_URL + "/app/index.php/andapp/get_user_friends")
                    .addBodyParameter("user_id", "" + Helper.getUserId(mContext))
                    .getResponseOnlyFromNetwork()
                    .build()
            .getAsJSONObject(new JSONObjectRequestListener() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.d("RES",response.toString());
                    Helper.hideProgressDialog();
                    try {
                        // Only success == 1 counts; any other value shows a generic retry alert. A
                        // missing key makes getInt throw, which lands in the catch below.
                        if(response.getInt("success")==1){
                            //Successfull Request
                            JSONArray friends_array = response.getJSONArray("friends");
                            // Clearing first means a repeated fetch replaces the entries rather
                            // than appending duplicates.
                            friends.clear();
                            for(int i=0;i<friends_array.length();i++){
                                JSONObject temp = friends_array.getJSONObject(i);
                                String accepted = temp.getString("request_accepted");
                                // The comparison ignores case; any other value, for example "0",
                                // skips the entry, so only confirmed friendships are listed.
                                if(accepted.equalsIgnoreCase("1")) {
                                    // Every field goes through getString, which throws when a key
                                    // is absent. One malformed entry therefore ends the loop via
                                    // the catch and keeps only the entries added before it.
                                    FriendEntries friendEntries = new FriendEntries(temp.getString("id"), temp.getString("user1"),
                                            temp.getString("user2"), temp.getString("u1_firstname"),
                                            temp.getString("u1_lastname"), temp.getString("u2_firstname"),
                                            temp.getString("u2_lastname"), temp.getString("request_accepted"),
                                            temp.getString("u1_profile_pic"), temp.getString("u2_profile_pic"),
                                            new DateTime(temp.getString("lastcheckin")), new DateTime(temp.getString("lastcheckgoal")),
                                            temp.getString("goals_shared"), temp.getString("habits_shared"), temp.getString("u1_email"),
                                            temp.getString("u2_email"));
                                    friends.add(friendEntries);
                                }
                            }
                            //Check if need to update list
                            if(friends.size() > 0){
                                // The adapter is told to refresh only when at least one accepted
                                // friend was found; with zero it keeps its previous state.
                                adapter.notifyDataSetChanged();
                            }
                        }
                        else{
                            Helper.showErrorAlertWithMessage("Error getting friends list\nPlease try again",mContext);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(ANError anError) {
                    // The progress dialog is hidden on both the success and error paths before any
                    // alert is shown.
                    Helper.hideProgressDialog();
                    Helper.showErrorAlertWithMessage(anError.getErrorDetail(),mContext);
                }
            });
        }
        else
            Helper.showErrorAlertWithMessage("No Internet Connection",mContext);
    }
}
