/*
 * Renders each goal as a card with its name, a reminder icon, an HTML-styled details line and a
 * progress bar filled from the target and current progress. onBindViewHolder builds the details
 * string from the sharing count, a colored category label, the end date and the target. It then
 * parses the string with Html.fromHtml so the font and bold tags show as styling. Holders created
 * with the show-only flag hide the add-progress button, and both card taps and add taps reach the
 * OnAddProgressClickedListener as adapter positions.
 */
package com.melvatia.showmygoal;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.melvatia.showmygoal.datastructures.Goal;
import com.melvatia.showmygoal.interfaces.OnAddProgressClickedListener;
import com.dravinex.customprogressbar.CustomProgressBar;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import mehdi.sakout.fancybuttons.FancyButton;

public class GoalsAdapter extends RecyclerView.Adapter<GoalsAdapter.ViewHolder> {

    public Context mContext;
    List<Goal> goals;
    /**
     * Read only when holders are created, so it fixes the plus button's visibility for the life of
     * each holder.
     */
    boolean showOnly;
    private OnAddProgressClickedListener mListener;

    public GoalsAdapter(Context mContext, OnAddProgressClickedListener mListener, boolean showOnly, List<Goal> goals) {
        this.mContext = mContext;
        this.mListener = mListener;
        this.showOnly = showOnly;
        this.goals = goals;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_goals_recycler_view, parent, false);

        ViewHolder vh = new ViewHolder(v, mContext, showOnly, mListener);
        return vh;

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        Goal goal = goals.get(position);

        holder.goalName.setText(goal.getName());

        // Only a reminder state of 1 shows the icon and every other value hides it. Both branches
        // set visibility because a recycled row may still carry the previous item's state.
        if (goal.getReminderState() == 1) {
            holder.reminderImageView.setVisibility(View.VISIBLE);
        } else
            holder.reminderImageView.setVisibility(View.GONE);

        int friends_count = goal.getSharedWith().size();

        String shared_with = "";

        // For example, no shared friends gives "Private", one gives "1 Friend" and three give "3
        // Friends".
        if (friends_count == 0)
            shared_with =      "Private";
        else if (friends_count == 1)
            shared_with = friends_count+" Friend";
        else
            shared_with = friends_count +" Friends";

        
        String category = goal.getCategory();

        String spaning ="";

        // Matching ignores case, but the label keeps the category's own spelling. A category that
        // matches none of these checks leaves the label empty, so the details line then begins
        // with " | ".
        if(category.equalsIgnoreCase("physical"))
        {
            spaning = "<font color='#4caf50'>"+category+"</font>";
        }

        if(category.equalsIgnoreCase("mental"))
        {
            spaning = "<font color='#f44336'>"+category+"</font>";
        }

        if(category.equalsIgnoreCase("financial"))
        {
            spaning = "<font color='#2196f3'>"+category+"</font>";
        }

        if(category.equalsIgnoreCase("spiritual"))
        {
            spaning = "<font color='#ff9800'>"+category+"</font>";
        }

        if(category.equalsIgnoreCase("social"))
        {
            spaning = "<font color='#9c27b0'>"+category+"</font>";
        }

        if(category.equalsIgnoreCase("Choose Later"))
        {
            spaning = "No Category";
        }


        // US symbols keep a dot as the decimal separator whatever the device locale, and "#.#"
        // drops a zero fraction, so a target of 10 prints as "10" and 2.5 as "2.5".
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
        NumberFormat mNumberFormat = new DecimalFormat("#.#", symbols);

        String text = spaning+" | "+shared_with+" | "+goal.geteDate().format("DD/MM/YY", Locale.getDefault());
        text += " | <b><font color='#4285f4'>Target: "+mNumberFormat.format(goal.getTarget())+"</font></b>";

        // Turns the font and b tags into styled spans, so the category color and the bold blue
        // target show in the TextView.
        Spanned htmlText = Html.fromHtml(text);
        holder.goalDetails.setText(htmlText);



        // The bar is scaled to the target. The achieved-date label below uses Locale.ENGLISH, so
        // its month names stay English, while the end date in the details line follows the device
        // locale.
        holder.progressBar.setMaxProgress(goal.getTarget());
        holder.progressBar.setCurrentProgress(goal.getCurrentProgress());

        // Years before 2001 mean the goal has no check-in yet
        if(goal.getLastCheckin().getYear() < 2001)
            holder.progressBar.setAchivedDate("");
        else
            holder.progressBar.setAchivedDate(goal.getLastCheckin().format("DD MMM YYYY", Locale.ENGLISH));
    }

    @Override
    public int getItemCount() {
        return goals.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        CardView mCardView;

        private CustomProgressBar progressBar;

        private TextView goalName;

        private TextView goalDetails;

        ImageView reminderImageView;

        private FancyButton plusButton;

        private Context ctx;

        public ViewHolder(View v, final Context ctx, boolean showOnly, final OnAddProgressClickedListener listener) {
            super(v);
            this.ctx = ctx;
            mCardView = (CardView) v.findViewById(R.id.card_view);
            progressBar = (CustomProgressBar) v.findViewById(R.id.customprogressbar);
            goalName = (TextView) v.findViewById(R.id.goal_name_item_text_view);
            goalDetails = (TextView) v.findViewById(R.id.goal_details_text_view);
            reminderImageView = v.findViewById(R.id.reminderImageView);
            plusButton = (FancyButton) v.findViewById(R.id.plus_button);

            // The button's click listener is still attached, but a view that is gone receives no
            // taps.
            if (showOnly)
                plusButton.setVisibility(View.GONE);

            plusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.addClicked(getAdapterPosition());
                }
            });

            // Unlike the check-in cards, card taps are forwarded here even in show-only mode.
            mCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.cardClicked(getAdapterPosition());
                }
            });

        }
    }

}
