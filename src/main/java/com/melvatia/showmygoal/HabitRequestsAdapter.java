/*
 * Lists pending habit requests as cards showing the habit name and one line of category and
 * requester. It shares its row layout and its OnRequestOptionsClickedListener with
 * GoalRequestsAdapter. Each holder reports accept and reject taps only as the row's current
 * adapter position.
 */
package com.melvatia.showmygoal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.melvatia.showmygoal.datastructures.HabitRequest;
import com.melvatia.showmygoal.interfaces.OnRequestOptionsClickedListener;

import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

public class HabitRequestsAdapter extends RecyclerView.Adapter<HabitRequestsAdapter.ViewHolder> {

    /**
     * Passed into each holder at creation, so replacing it afterwards leaves existing holders
     * calling the old listener.
     */
    public OnRequestOptionsClickedListener listener;
    public Context mContext;
    /**
     * Held by reference, so additions or removals by the caller show up once RecyclerView is
     * notified.
     */
    private List<HabitRequest> requests;


    public HabitRequestsAdapter(Context ctx, OnRequestOptionsClickedListener Listener, List<HabitRequest> habitRequestList) {
        mContext = ctx;
        listener = Listener;
        requests = habitRequestList;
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
        HabitRequest request = requests.get(position);

        holder.nameTextView.setText(request.getName());

        // Unlike goal requests, no date range or target is shown, so this text is a single line.
        holder.detailsTextView.setText(request.getCategory() + " | Request by " + request.getRequestBy());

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
                    // The position is taken at click time, so it still matches the row after
                    // earlier rows are added or removed.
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
