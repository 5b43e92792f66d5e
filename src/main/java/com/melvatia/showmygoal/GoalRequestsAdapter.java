/*
 * Lists pending goal requests as cards, each showing the goal name and a two-line summary of
 * category, requester, date range and target. Rows come from the same request layout that
 * HabitRequestsAdapter uses. Each holder sends taps on its accept and reject buttons to the
 * OnRequestOptionsClickedListener, along with the row's current adapter position.
 */
package com.melvatia.showmygoal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.melvatia.showmygoal.datastructures.GoalRequest;
import com.melvatia.showmygoal.interfaces.OnRequestOptionsClickedListener;

import java.util.List;
import java.util.Locale;

import mehdi.sakout.fancybuttons.FancyButton;

public class GoalRequestsAdapter extends RecyclerView.Adapter<GoalRequestsAdapter.ViewHolder> {

    /**
     * Handed to each holder when the holder is created, so assigning a new listener here later
     * does not reach holders that already exist.
     */
    public OnRequestOptionsClickedListener listener;
    public Context mContext;
    /**
     * Held by reference, so the caller's changes to the list appear once RecyclerView is notified.
     */
    private List<GoalRequest> requests;


    public GoalRequestsAdapter(Context ctx, OnRequestOptionsClickedListener Listener, List<GoalRequest> goalRequestList) {
        mContext = ctx;
        listener = Listener;
        requests = goalRequestList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_requests_recycler_view, parent, false);


        ViewHolder vh = new ViewHolder(v, listener);
        return vh;

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        GoalRequest goal = requests.get(position);

        holder.nameTextView.setText(goal.getName());

        String dates = "";

        // The start date leaves out the year and the end date includes it, so the range reads as
        // "day month - day month year".
        dates += goal.getsDate().format("DD MMM", Locale.getDefault()) + " - ";
        dates += goal.geteDate().format("DD MMM YYYY", Locale.getDefault());

        // The newline splits the text into two lines: category and requester first, then the date
        // range and target.
        holder.detailsTextView.setText(goal.getCategory() + " | Request by " + goal.getRequestBy()
                + "\n" + dates + " | Target: " + goal.getTarget());


    }

    @Override
    public int getItemCount() {
        return requests.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        CardView mCardView;

        TextView nameTextView;

        TextView detailsTextView;

        FancyButton accept;

        FancyButton reject;

        public ViewHolder(View v, final OnRequestOptionsClickedListener Listener) {
            super(v);

            mCardView = (CardView) v.findViewById(R.id.card_view);

            accept = v.findViewById(R.id.accept_request_button);
            reject = v.findViewById(R.id.reject_request_button);
            nameTextView = (TextView) v.findViewById(R.id.request_name_text_view);
            detailsTextView = v.findViewById(R.id.request_details_text_view);

            accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a position is passed, so the listener has to look it up in the same
                    // list this adapter shows.
                    Listener.onAcceptClicked(getAdapterPosition());
                }
            });

            reject.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Listener.onRejectClicked(getAdapterPosition());
                }
            });
        }
    }
}
