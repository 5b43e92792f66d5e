/*
 * Shows goal check-ins as cards in a RecyclerView, each with its date, comment and the amount
 * added. Each holder keeps the show-only flag and listener it was given when its row was inflated,
 * and binding only fills in text and closes the options panel. Tapping a card opens or closes its
 * clear/edit panel unless the adapter is show-only. The two buttons report the row's position to
 * the GoalCheckinOptionsListener.
 */
package com.melvatia.showmygoal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.melvatia.showmygoal.datastructures.GoalCheckin;
import com.melvatia.showmygoal.interfaces.GoalCheckinOptionsListener;

import java.util.List;
import java.util.Locale;

import mehdi.sakout.fancybuttons.FancyButton;

public class GoalCheckinsAdapter extends RecyclerView.Adapter<GoalCheckinsAdapter.ViewHolder> {

    public Context mContext;
    /**
     * Held by reference: the adapter reads the caller's list on every bind and count, so changes
     * the caller makes show up once RecyclerView is notified.
     */
    List<GoalCheckin> checkins;
    /**
     * Read only when a holder is created, so changing it later does not affect holders that
     * already exist.
     */
    boolean showOnly;
    private GoalCheckinOptionsListener mListener;

    public GoalCheckinsAdapter(Context mContext, GoalCheckinOptionsListener mListener, boolean showOnly, List<GoalCheckin> checkins) {
        this.mContext = mContext;
        this.mListener = mListener;
        this.showOnly = showOnly;
        this.checkins = checkins;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_goal_checkin_recycler_view, parent, false);


        ViewHolder vh = new ViewHolder(v, mContext, showOnly, mListener);
        return vh;

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Rows are recycled, so the options panel is closed first; otherwise a panel left open on
        // an earlier item would still show under this one.
        Helper.collapse(holder.optionsView);

        GoalCheckin checkin = checkins.get(position);

        holder.date.setText(checkin.getDateObj().format("DD MMMM YYYY", Locale.getDefault()));
        holder.comments.setText(checkin.getComment());
        // The amount is shown as a gain, so an amount of 3 reads "+3".
        holder.progress.setText("+" + (checkin.getAmount()));

    }

    @Override
    public int getItemCount() {
        return checkins.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        CardView mCardView;

        private TextView date;

        private TextView comments;

        private TextView progress;

        private Context ctx;

        private View optionsView;

        private FancyButton clear;
        private FancyButton edit;

        public ViewHolder(View v, final Context ctx, final boolean mShowOnly, final GoalCheckinOptionsListener listener) {
            super(v);
            this.ctx = ctx;
            mCardView = (CardView) v.findViewById(R.id.card_view);
            date = (TextView) v.findViewById(R.id.goal_item_date_text_view);
            comments = (TextView) v.findViewById(R.id.goal_item_comments_text_view);
            progress = (TextView) v.findViewById(R.id.goal_item_progress_text_view);
            optionsView = v.findViewById(R.id.goal_item_checkin_options_layout);
            clear = (FancyButton) v.findViewById(R.id.goal_item_checkin_clear);
            edit = (FancyButton) v.findViewById(R.id.goal_item_checkin_edit);

            mCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In show-only mode the card ignores taps, so the options panel is never
                    // toggled from here.
                    if (!mShowOnly)
                        Helper.toogleVisibility(optionsView);
                }
            });

            clear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time rather than fixed at bind time, so it
                    // follows the item after rows above it are inserted or removed.
                    listener.onClearClicked(getAdapterPosition());
                }
            });

            edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onEditClicked(getAdapterPosition());
                }
            });
        }
    }
}
