/*
 * Shows a full-screen popup of pending goal requests, each of which the user can accept or reject.
 * The caller supplies the request list, and the RecyclerView adapter is built over it. The row
 * listener maps a clicked position to a goal id and posts an accept or reject call. After either
 * succeeds, getGoalsRequests refetches all pending requests into the same list and refreshes the
 * adapter. It closes the popup once none remain.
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
import com.melvatia.showmygoal.GoalRequestsAdapter;
import com.melvatia.showmygoal.Helper;
import com.melvatia.showmygoal.Params;
import com.melvatia.showmygoal.R;
import com.melvatia.showmygoal.datastructures.GoalRequest;
import com.melvatia.showmygoal.interfaces.OnRequestOptionsClickedListener;

import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoalRequestPopupWindow extends PopupWindow {
    Context mContext;
    /**
     * Holds the caller's list object, so the clear and refill in getGoalsRequests also change the
     * list the caller passed in.
     */
    List<GoalRequest> mRequests;
    GoalRequestsAdapter adapter;
    /**
     * Bridges row buttons to the network calls; the adapter receives it and reports a row position
     * on each click.
     */
    OnRequestOptionsClickedListener mListener;
    public GoalRequestPopupWindow(Context context, List<GoalRequest> requests){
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
        // Only the title text differs from the habit version; both inflate the same
        // popup_window_requests layout.
        title_textView.setText("Goal Requests");
        mListener = new OnRequestOptionsClickedListener() {
            @Override
            public void onAcceptClicked(int position) {
                // position is used as an index into mRequests, so it must match the order of that
                // list at click time.
                acceptRequest(mRequests.get(position).getId());
            }

            @Override
            public void onRejectClicked(int position) {
                rejectRequest(mRequests.get(position).getId());
            }
        };
        RecyclerView requests_recycler_view = view.findViewById(R.id.requests_recycler_view);
        requests_recycler_view.setLayoutManager(new LinearLayoutManager(mContext));
        adapter = new GoalRequestsAdapter(mContext,mListener,mRequests);
        requests_recycler_view.setAdapter(adapter);
    }
    /**
     * Gravity.TOP with zero offsets places the full-size popup at the top of the anchor's window.
     */
    public void show(View anchorView){
        showAtLocation(anchorView, Gravity.TOP,0,0);
    }
    /**
     * Posts goal_id to the accept endpoint. On success the list is reloaded rather than edited
     * locally, so it always mirrors the server.
     */
    private void acceptRequest(String goalId){
        if (Helper.isConnected(mContext))
        {
            Helper.showProgressDialog(mContext);
            //-----------------------  #Networking Stuff
            AndroidNetworking.post(Params.BASE_URL + "/app/index.php/andapp/accept_goal_request")
                    .addBodyParameter("goal_id",goalId)
                    .getResponseOnlyFromNetwork()
                    .build()
            .getAsJSONObject(new JSONObjectRequestListener() {
                @Override
                public void onResponse(JSONObject response) {
                    Helper.hideProgressDialog();
                    try {
                        // A reply without success == 1 is ignored silently. The progress dialog is
                        // already hidden and the list is left unchanged.
                        int success = response.getInt("success");
                        if(success == 1){
                            //Accepted the request
                            getGoalsRequests();
                        }
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(ANError anError) {
                    Helper.hideProgressDialog();
                    // Transport or HTTP failures surface the library's error detail in an alert.
                    Helper.showErrorAlertWithMessage(anError.getErrorDetail(),mContext);
                }
            });
            //-----------------------  #End Networking
        }
        else{
            // With no connection nothing is posted, and the request stays in the list.
            Helper.showInternetError(mContext);
        }
    }
    /**
     * Same flow as acceptRequest but against the reject endpoint; success also triggers a full
     * reload.
     */
    private void rejectRequest(String goalId){
        if (Helper.isConnected(mContext))
        {
            Helper.showProgressDialog(mContext);
            //-----------------------  #Networking Stuff
            AndroidNetworking.post(Params.BASE_URL + "/app/index.php/andapp/reject_goal_request")
                    .addBodyParameter("goal_id",goalId)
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
                                    getGoalsRequests();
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
        else {
            Helper.showInternetError(mContext);
        }
    }
    /**
     * Reloads every pending goal request for the current user. A success reply rebuilds mRequests
     * entry by entry. The adapter is then refreshed, or the popup is dismissed when the list comes
     * back empty.
     */
    private void getGoalsRequests(){
        if(Helper.isConnected(mContext)){
            Helper.showProgressDialog(mContext);
            //-----------------------  #Networking Stuff
                AndroidNetworking.post(Params.BASE_URL + "/app/index.php/andapp/get_goals_requests")
                        .addBodyParameter("user_id","" + Helper.getUserId(mContext))
                        .getResponseOnlyFromNetwork()
                        .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The dialog shown by acceptRequest or rejectRequest was already hidden in
                        // their callbacks; this hides the one shown for the reload itself.
                        Helper.hideProgressDialog();
                        try {
                            int success = response.getInt("success");
                            if(success == 1){
                                //True response
                                Helper.ME_HABIT_ADDED = true;
                                JSONArray jsonArray = response.getJSONArray("goals");
                                // Cleared before parsing, so a JSONException midway leaves only
                                // the entries read up to that point.
                                mRequests.clear();
                                for(int i=0;i<jsonArray.length();i++){
                                    JSONObject temp = jsonArray.getJSONObject(i);
                                    // The sender name joins firstname and lastname with a single
                                    // space, for example "Ann" and "Lee" give "Ann Lee".
                                    GoalRequest goalRequest = new GoalRequest(temp.getString("goal_id"),
                                            temp.getString("goal_name"),
                                            temp.getString("goal_desc"),
                                            temp.getString("goal_category"),
                                            temp.getString("goal_startdate"),
                                            temp.getString("goal_enddate"),
                                            temp.getString("goal_target"),
                                            temp.getString("firstname") + " " + temp.getString("lastname")); //sender_name
                                    mRequests.add(goalRequest);
                                }
                                if(mRequests.size() > 0) {
                                    // Refresh only when rows remain; an empty result dismisses the
                                    // popup instead, which happens after the last request is
                                    // handled.
                                    adapter.notifyDataSetChanged();
                                }
                                else{
                                    //No notifications left
                                    dismiss();
                                }
                            }
                        }

                        catch (JSONException e) {
                            // Parse failures are only logged, with no alert, so the user sees the
                            // list as it stood before the failure.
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
