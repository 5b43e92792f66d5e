/*
 * Shows a full-screen popup of pending habit requests, each of which the user can accept or
 * reject. The caller supplies the request list, and the RecyclerView adapter is built over it. A
 * click maps the row position to a habit id and posts an accept or reject call. Each success
 * triggers getHabitsRequests, which refetches all pending requests into the same list. It then
 * refreshes the adapter, or closes the popup when nothing is left.
 */
package com.melvatia.showmygoal.custom.views;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.melvatia.showmygoal.HabitRequestsAdapter;
import com.melvatia.showmygoal.Helper;
import com.melvatia.showmygoal.Params;
import com.melvatia.showmygoal.R;
import com.melvatia.showmygoal.datastructures.HabitRequest;
import com.melvatia.showmygoal.interfaces.OnRequestOptionsClickedListener;

import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HabitRequestPopupWindow extends PopupWindow {
    Context mContext;
    /**
     * Holds the caller's own list object, so the clear and refill in getHabitsRequests also change
     * the list the caller passed in.
     */
    List<HabitRequest> mRequests;
    HabitRequestsAdapter adapter;
    /**
     * Gives the adapter a callback that reports a row position when that row's accept or reject
     * control is pressed.
     */
    OnRequestOptionsClickedListener mListener;
    public HabitRequestPopupWindow(Context context, List<HabitRequest> requests){
        super(context);
        this.mContext = context;
        this.mRequests = requests;
        View view = LayoutInflater.from(mContext).inflate(R.layout.popup_window_requests,null);
        setContentView(view);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        FancyButton dismiss_button = view.findViewById(R.id.button_dismiss);
        dismiss_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TextView title_textView = view.findViewById(R.id.title_text_view);
        // Only the title text distinguishes this popup from the goal version, since both inflate
        // popup_window_requests.
        title_textView.setText("Habit Requests");
        mListener = new OnRequestOptionsClickedListener() {
            @Override
            public void onAcceptClicked(int position) {
                // position indexes mRequests directly, so it has to match that list's current
                // order.
                acceptRequest(mRequests.get(position).getId());
            }

            @Override
            public void onRejectClicked(int position) {
                rejectRequest(mRequests.get(position).getId());
            }
        };
        RecyclerView requests_recycler_view = view.findViewById(R.id.requests_recycler_view);
        requests_recycler_view.setLayoutManager(new LinearLayoutManager(mContext));
        adapter = new HabitRequestsAdapter(mContext,mListener,mRequests);
        requests_recycler_view.setAdapter(adapter);
    }
    /**
     * Gravity.TOP with zero offsets places the full-size popup at the top of the anchor's window.
     */
    public void show(View anchorView){
        showAtLocation(anchorView, Gravity.TOP,0,0);
    }
    /**
     * Posts habit_id to the accept endpoint and, on success, reloads the whole list rather than
     * removing the row locally.
     */
    private void acceptRequest(String habitId){
        if (Helper.isConnected(mContext))
        {
            Helper.showProgressDialog(mContext);
            //-----------------------  #Networking Stuff
            AndroidNetworking.post(Params.BASE_URL + "/app/index.php/andapp/accept_habit_request")
                    .addBodyParameter("habit_id",habitId)
                    .getResponseOnlyFromNetwork()
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Helper.hideProgressDialog();
                            try {
                                // Any success value other than 1 is ignored silently, with the
                                // dialog already hidden and the list unchanged.
                                int success = response.getInt("success");
                                if(success == 1){
                                    //Accepted the request
                                    getHabitsRequests();
                                }
                            }
                            catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            Helper.hideProgressDialog();
                            // Network or HTTP failures show the library's error detail in an
                            // alert.
                            Helper.showErrorAlertWithMessage(anError.getErrorDetail(),mContext);
                        }
                    });
            //-----------------------  #End Networking
        }
        else{
            // Without a connection nothing is posted, and the request remains listed.
            Helper.showInternetError(mContext);
        }
    }
    /**
     * Mirrors acceptRequest against the reject endpoint; a successful reply also triggers a full
     * reload.
     */
    private void rejectRequest(String habitId){
        if (Helper.isConnected(mContext))
        {
            Helper.showProgressDialog(mContext);
            //-----------------------  #Networking Stuff
            AndroidNetworking.post(Params.BASE_URL + "/app/index.php/andapp/reject_habit_request")
                    .addBodyParameter("habit_id",habitId)
                    .getResponseOnlyFromNetwork()
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Helper.hideProgressDialog();
                            try {
                                int success = response.getInt("success");
                                if(success == 1){
                                    //Rejected the request
                                    getHabitsRequests();
                                }
                            }
                            catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            Helper.hideProgressDialog();
                            Helper.showErrorAlertWithMessage(anError.getErrorDetail(),mContext);
                        }
                    });
            //-----------------------  #End Networking
        }
        else{
            Helper.showInternetError(mContext);
        }

    }
    /**
     * Reloads every pending habit request for the current user and rebuilds mRequests from the
     * habits array. The adapter is then refreshed, or the popup is dismissed when the server
     * returns none.
     */
    private void getHabitsRequests(){
        if(Helper.isConnected(mContext)){
            Helper.showProgressDialog(mContext);
            //-----------------------  #Networking Stuff
            AndroidNetworking.post(Params.BASE_URL + "/app/index.php/andapp/get_habits_requests")
                    .addBodyParameter("user_id","" + Helper.getUserId(mContext))
                    .getResponseOnlyFromNetwork()
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // Hides this reload's own progress dialog; the accept or reject dialog
                            // was hidden in its own callback.
                            Helper.hideProgressDialog();
                            try {
                                int success = response.getInt("success");
                                if(success == 1){
                                    //True response
                                    JSONArray jsonArray = response.getJSONArray("habits");
                                    // Clearing before parsing means a JSONException partway
                                    // through leaves only the entries read so far.
                                    mRequests.clear();
                                    for(int i=0;i<jsonArray.length();i++){
                                        JSONObject temp = jsonArray.getJSONObject(i);
                                        // Habit requests carry no dates or target, unlike goal
                                        // requests. The sender name is firstname, one space, then
                                        // lastname.
                                        HabitRequest habitRequest = new HabitRequest(temp.getString("habit_id"),
                                                temp.getString("habit_name"),
                                                temp.getString("habit_desc"),
                                                temp.getString("habit_category"),
                                                temp.getString("firstname") + " " + temp.getString("lastname"));
                                        mRequests.add(habitRequest);
                                    }
                                    if(mRequests.size() > 0) {
                                        // A non-empty list refreshes the rows; an empty one
                                        // dismisses the popup, which happens once the final
                                        // request is accepted or rejected.
                                        adapter.notifyDataSetChanged();
                                    }
                                    else{
                                        //No notifications left
                                        dismiss();
                                    }
                                }
                            }

                            catch (JSONException e) {
                                // Parse errors are only logged, and no alert is shown.
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            Helper.hideProgressDialog();
                            Helper.showErrorAlertWithMessage(anError.getErrorDetail(),mContext);
                        }
                    });
            //----------------------- #End Networking
        }
        else{
            Helper.showInternetError(mContext);
        }
    }
}
