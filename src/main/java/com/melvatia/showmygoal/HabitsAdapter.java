/*
 * Shows a list of habits as cards, each with a strip of seven day buttons covering today and the
 * six days before it, coloured from the habit's check-ins. The constructor builds the seven date
 * strings and sets the static day7 and showOnly. Each ViewHolder reads those statics once, when it
 * is built, to label its buttons and to decide whether its day buttons respond to taps. Binding
 * resets the buttons, greys out days outside a weekly schedule, then paints each check-in that
 * falls in the window. Tapping a day opens an option panel whose buttons report the tapped date
 * and the card position to the OnDateListener.
 */
package com.melvatia.showmygoal;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.melvatia.showmygoal.custom.views.RatioButton;
import com.melvatia.showmygoal.datastructures.Habit;
import com.melvatia.showmygoal.datastructures.HabitCheckin;
import com.melvatia.showmygoal.interfaces.OnDateListener;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import mehdi.sakout.fancybuttons.FancyButton;

public class HabitsAdapter extends RecyclerView.Adapter<HabitsAdapter.ViewHolder> {

    /**
     * Handed to each holder as it is created and captured by its click listeners, so replacing
     * this field affects only holders created afterwards.
     */
    public OnDateListener listener;
    public Context mContext;
    /**
     * Static, and read only when a holder is constructed, not when it is bound: each adapter sets
     * it to its own value before it creates a holder.
     */
    public static boolean showOnly;
    /**
     * Per-instance copy of the constructor flag. When true, holders get no day-button listeners
     * and the strip only displays.
     */
    private final boolean showOnlyHere;
    /**
     * Today's date from whichever adapter was constructed last. Holders build their weekday labels
     * from it.
     */
    public static DateTime day7;
    private List<Habit> habits;
    /**
     * Seven "YYYY-MM-DD" strings, oldest first: index 0 is six days ago and index 6 is today,
     * matching day1Button to day7Button. Check-in dates are matched against these by exact string
     * equality, so check-ins must use the same format.
     */
    private List<String> dates;

    /**
     * The date window is computed once here, so it does not move forward at midnight while this
     * adapter is alive.
     */
    public HabitsAdapter(Context context, List<Habit> habits, OnDateListener listener, boolean showOnlyToday) {
        this.mContext = context;
        this.habits = habits;
        dates = new ArrayList<>();
        day7 = DateTime.today(TimeZone.getDefault());
        // "YYYY-MM-DD" is a date4j pattern, not a SimpleDateFormat one, and yields zero-padded
        // year, month and day.
        dates.add(day7.minusDays(6).format("YYYY-MM-DD"));
        dates.add(day7.minusDays(5).format("YYYY-MM-DD"));
        dates.add(day7.minusDays(4).format("YYYY-MM-DD"));
        dates.add(day7.minusDays(3).format("YYYY-MM-DD"));
        dates.add(day7.minusDays(2).format("YYYY-MM-DD"));
        dates.add(day7.minusDays(1).format("YYYY-MM-DD"));
        dates.add(day7.format("YYYY-MM-DD"));
        this.listener = listener;
        // The chained assignment sets both the shared static and this instance's copy to the same
        // flag.
        showOnly = showOnlyHere = showOnlyToday;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_habits_recycler_view, parent, false);
        // Restores this adapter's flag into the shared static just before the holder constructor
        // reads it, in case another adapter changed it meanwhile.
        showOnly = showOnlyHere;
        ViewHolder viewHolder = new ViewHolder(view, mContext, listener, dates);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The list is kept by reference from the constructor, so the caller must notify the
        // adapter after changing it.
        Habit habit = habits.get(position);

        // CHECK FOR REMINDER
        if(habit.getReminderState()==1)
        {
            holder.reimnderImageView.setVisibility(View.VISIBLE);
        }else{
            holder.reimnderImageView.setVisibility(View.GONE);
        }

        // A recycled holder may still have its option panel open from the previous habit.
        // Collapsing it and hiding the anchor starts each bind closed, while onDay and currDate
        // are left as they were.
        Helper.collapse(holder.optionLayout);
        holder.anchorLayout.setVisibility(View.GONE);

        holder.nameTextView.setText(habit.getName());


        // The friend count comes from the size of the shared-with list: 0 gives "Private", 1 gives
        // "1 Friend", 3 gives "3 Friends".
        String sharedText = "";
        int total = habit.getSharedWith().size();
        if (total == 0) {
            sharedText = "Private";
        }else if (total==1){
            sharedText = total + " Friend";
        }else {
            sharedText = total + " Friends";
        }

        // These checks run one after another, not as else-if. After a match, category holds the
        // tagged HTML string, so no later check matches it again. Each known category is wrapped
        // in a font tag with its own colour, and Html.fromHtml renders it, e.g. "mental" becomes
        // red text followed by " | 2 Friends".
        String category = habit.getCategory();
        if(category.equalsIgnoreCase("physical")) {
            category = "<font color='#4caf50'>" + category + "</font>";
            String details = category + " | " + sharedText;
            holder.detailsTextView.setText(Html.fromHtml(details));
        }

        if(category.equalsIgnoreCase("mental")) {
            category = "<font color='#f44336'>" + category + "</font>";
            String details = category + " | " + sharedText;
            holder.detailsTextView.setText(Html.fromHtml(details));
        }

        if(category.equalsIgnoreCase("financial")) {
            category = "<font color='#2196f3'>" + category + "</font>";
            String details = category + " | " + sharedText;
            holder.detailsTextView.setText(Html.fromHtml(details));
        }

        if(category.equalsIgnoreCase("spiritual")) {
            category = "<font color='#ff9800'>" + category + "</font>";
            String details = category + " | " + sharedText;
            holder.detailsTextView.setText(Html.fromHtml(details));
        }

        if(category.equalsIgnoreCase("social")) {
            category = "<font color='#9c27b0'>" + category + "</font>";
            String details = category + " | " + sharedText;
            holder.detailsTextView.setText(Html.fromHtml(details));
        }

        // "Choose Later" is shown as plain "No Category" with no colour markup.
        if(category.equalsIgnoreCase("Choose Later")) {
            category = "No Category";
            String details = category + " | " + sharedText;
            holder.detailsTextView.setText(Html.fromHtml(details));
        }

        // Every button is first reset to the plain background, since any status other than 0, 1, 2
        // or 5 falls through to it, and enabled. This clears colours and greying left on a recycled
        // holder.
        setBackground(holder.day1Button, "3", "");
        setBackground(holder.day2Button, "3", "");
        setBackground(holder.day3Button, "3", "");
        setBackground(holder.day4Button, "3", "");
        setBackground(holder.day5Button, "3", "");
        setBackground(holder.day6Button, "3", "");
        setBackground(holder.day7Button, "3", "");
        // Enabling every button undoes the disabling a weekly schedule may have left on this
        // holder from an earlier bind.
        holder.day1Button.setEnabled(true);
        holder.day2Button.setEnabled(true);
        holder.day3Button.setEnabled(true);
        holder.day4Button.setEnabled(true);
        holder.day5Button.setEnabled(true);
        holder.day6Button.setEnabled(true);
        holder.day7Button.setEnabled(true);

        // Frequency type "1" limits the habit to chosen weekdays. Every button is disabled first,
        // then only buttons whose weekday tag appears in getFreqDays are re-enabled. The others
        // get the status "5" background. For example, freq days ["1","3"] leave only the Monday
        // and Wednesday buttons active, wherever they fall in the strip.
        if (habit.getFrequencyType().equalsIgnoreCase("1")) {
            holder.day1Button.setEnabled(false);
            holder.day2Button.setEnabled(false);
            holder.day3Button.setEnabled(false);
            holder.day4Button.setEnabled(false);
            holder.day5Button.setEnabled(false);
            holder.day6Button.setEnabled(false);
            holder.day7Button.setEnabled(false);

            // contains compares by equals, so these must be the same strings tagger sets ("0"
            // Sunday to "6" Saturday). A button with no tag never matches.
            List<String> enabledDays = habit.getFreqDays();

            if (enabledDays.contains(holder.day1Button.getTag())) {
                holder.day1Button.setEnabled(true);
            } else {
                setBackground(holder.day1Button, "5", "");
            }

            if (enabledDays.contains(holder.day2Button.getTag())) {
                holder.day2Button.setEnabled(true);
            } else {
                setBackground(holder.day2Button, "5", "");
            }

            if (enabledDays.contains(holder.day3Button.getTag())) {
                holder.day3Button.setEnabled(true);
            } else {
                setBackground(holder.day3Button, "5", "");
            }

            if (enabledDays.contains(holder.day4Button.getTag())) {
                holder.day4Button.setEnabled(true);
            } else {
                setBackground(holder.day4Button, "5", "");
            }

            if (enabledDays.contains(holder.day5Button.getTag())) {
                holder.day5Button.setEnabled(true);
            } else {
                setBackground(holder.day5Button, "5", "");
            }

            if (enabledDays.contains(holder.day6Button.getTag())) {
                holder.day6Button.setEnabled(true);
            } else {
                setBackground(holder.day6Button, "5", "");
            }

            if (enabledDays.contains(holder.day7Button.getTag())) {
                holder.day7Button.setEnabled(true);
            } else {
                setBackground(holder.day7Button, "5", "");
            }


        }


        // Check-ins are applied after the schedule step, so a check-in on an unscheduled day
        // replaces the greyed background but the button stays disabled. A date outside the window
        // gives index -1, which no case matches, so it is skipped. When two check-ins share a
        // date, the later one in the list wins.
        for (HabitCheckin checkin : habit.getCheckins()) {


            int dayIndex = dates.indexOf(checkin.getDate());
            switch (dayIndex) {
                case 0:
                    setBackground(holder.day1Button, checkin.getStatus(), checkin.getComment());
                    break;
                case 1:
                    setBackground(holder.day2Button, checkin.getStatus(), checkin.getComment());
                    break;
                case 2:
                    setBackground(holder.day3Button, checkin.getStatus(), checkin.getComment());
                    break;
                case 3:
                    setBackground(holder.day4Button, checkin.getStatus(), checkin.getComment());
                    break;
                case 4:
                    setBackground(holder.day5Button, checkin.getStatus(), checkin.getComment());
                    break;
                case 5:
                    setBackground(holder.day6Button, checkin.getStatus(), checkin.getComment());
                    break;
                case 6:
                    setBackground(holder.day7Button, checkin.getStatus(), checkin.getComment());
                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        // One card per habit.
        return habits.size();
    }

    /**
     * Maps a status string to a circle drawable. A non-empty comment picks the "_comment" variant
     * for statuses 0, 1 and 2. Status 5 uses the same disabled drawable whether or not there is a
     * comment. Any other status, including the "3" used for resetting, falls through to the normal
     * background.
     */
    private void setBackground(View view, String status, String comment) {
        if (status.equalsIgnoreCase("0")) {
            if (comment.length()>0) {
                view.setBackgroundResource(R.drawable.circle_bg_green_comment);
            }else{
                view.setBackgroundResource(R.drawable.circle_bg_green);
            }
        }else if (status.equalsIgnoreCase("1")) {
            if (comment.length()>0) {
                view.setBackgroundResource(R.drawable.circle_bg_red_comment);
            }else{
                view.setBackgroundResource(R.drawable.circle_bg_red);
            }
        }else if (status.equalsIgnoreCase("2")) {
            if (comment.length()>0) {
                view.setBackgroundResource(R.drawable.circle_bg_skip_comment);
            }else{
                view.setBackgroundResource(R.drawable.circle_bg_skip);
            }
        }else if (status.equalsIgnoreCase("5")) {
            if (comment.length()>0) {
                view.setBackgroundResource(R.drawable.circle_bg_disabled);
            }else{
                view.setBackgroundResource(R.drawable.circle_bg_disabled);
            }
        }else{
            view.setBackgroundResource(R.drawable.circle_bg_normal);
        }
    }

    /**
     * Holds one card's views. Its two fields onDay and currDate carry the tapped-day state that
     * the click listeners share.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        CardView mCardView;

        public RatioButton day1Button;
        public RatioButton day2Button;
        public RatioButton day3Button;
        public RatioButton day4Button;
        public RatioButton day5Button;
        public RatioButton day6Button;
        public RatioButton day7Button;

        FancyButton successButton, failButton, skipButton, emptyButton, commentButton;

        public LinearLayout optionLayout;
        public RelativeLayout anchorLayout;

        /**
         * Index 0 to 6 of the last tapped day. Together with the anchor's visibility, it decides
         * whether a tap closes the panel or moves the anchor.
         */
        public int onDay = 0;
        /**
         * Date string of the last tapped day, sent with every option-button callback. It is empty
         * until a day button is tapped.
         */
        String currDate = "";

        TextView nameTextView;
        TextView detailsTextView;
        ImageView reimnderImageView;

        private Context ctx;

        /**
         * Requires the static day7 and showOnly to be set already. The adapter constructor and
         * onCreateViewHolder set them before any holder is built.
         */
        public ViewHolder(View view, Context ctx, final OnDateListener onDateListener, final List<String> dates) {
            super(view);

            this.ctx = ctx;
            mCardView = (CardView) view.findViewById(R.id.card_view);
            optionLayout = (LinearLayout) view.findViewById(R.id.option_view);
            anchorLayout = (RelativeLayout) view.findViewById(R.id.anchor_viewer);

            day1Button = (RatioButton) view.findViewById(R.id.item_button_day1);
            day2Button = (RatioButton) view.findViewById(R.id.item_button_day2);
            day3Button = (RatioButton) view.findViewById(R.id.item_button_day3);
            day4Button = (RatioButton) view.findViewById(R.id.item_button_day4);
            day5Button = (RatioButton) view.findViewById(R.id.item_button_day5);
            day6Button = (RatioButton) view.findViewById(R.id.item_button_day6);
            day7Button = (RatioButton) view.findViewById(R.id.item_button_day7);

            nameTextView = (TextView) view.findViewById(R.id.habit_name_item_text_view);
            detailsTextView = (TextView) view.findViewById(R.id.habit_details_item_text_view);
            reimnderImageView = (ImageView) view.findViewById(R.id.reminderImageView);

            successButton = (FancyButton) view.findViewById(R.id.button_success);
            failButton = (FancyButton) view.findViewById(R.id.button_fail);
            skipButton = (FancyButton) view.findViewById(R.id.button_skip);
            emptyButton = (FancyButton) view.findViewById(R.id.button_empty);
            commentButton = (FancyButton) view.findViewById(R.id.button_comment);

            // Each option button reports currDate and the current adapter position.
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the item is being
            // removed, and listeners receive that value unchanged.
            successButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDateListener.onSuccessSelected(currDate, getAdapterPosition());
                }
            });

            failButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDateListener.onFailSelected(currDate, getAdapterPosition());
                }
            });

            skipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDateListener.onSkipSelected(currDate, getAdapterPosition());
                }
            });

            emptyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDateListener.onEmptySelected(currDate, getAdapterPosition());
                }
            });

            commentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDateListener.onCommentsClicked(currDate, getAdapterPosition());
                }
            });

            // date4j "WWW" gives the locale's abbreviated weekday name, and the first two letters
            // are kept and uppercased. For example, an English "Mon" becomes "MO". The rightmost
            // button is today and the leftmost is six days earlier.
            day7Button.setText(day7.format("WWW", Locale.getDefault()).substring(0,2).toUpperCase());
            day6Button.setText(day7.minusDays(1).format("WWW", Locale.getDefault()).substring(0,2).toUpperCase());
            day5Button.setText(day7.minusDays(2).format("WWW", Locale.getDefault()).substring(0,2).toUpperCase());
            day4Button.setText(day7.minusDays(3).format("WWW", Locale.getDefault()).substring(0,2).toUpperCase());
            day3Button.setText(day7.minusDays(4).format("WWW", Locale.getDefault()).substring(0,2).toUpperCase());
            day2Button.setText(day7.minusDays(5).format("WWW", Locale.getDefault()).substring(0,2).toUpperCase());
            day1Button.setText(day7.minusDays(6).format("WWW", Locale.getDefault()).substring(0,2).toUpperCase());

            // Must run after setText, because tagger reads the label to choose the tag. Only the
            // seven English two-letter labels get a tag; any other label leaves the tag unset.
            this.tagger(day1Button);
            this.tagger(day2Button);
            this.tagger(day3Button);
            this.tagger(day4Button);
            this.tagger(day5Button);
            this.tagger(day6Button);
            this.tagger(day7Button);

            // Read only here, so whether a holder's day buttons respond is fixed when the holder
            // is built, not when it is bound.
            if(!showOnly){
                day1Button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Tapping the day that is already open, with the anchor visible, closes
                        // the panel. Tapping any other day shows the anchor and moves it under
                        // that button. onCardExpanded fires only when the panel was closed before
                        // the tap. For example: tap Tuesday and the panel opens; tap Thursday and
                        // only the anchor moves; tap Thursday again and the panel closes. The
                        // single & evaluates both sides, which gives the same result as && here.
                        currDate = dates.get(0);
                        if (anchorLayout.getVisibility() == View.VISIBLE & onDay == 0) {
                            anchorLayout.setVisibility(View.GONE);
                            Helper.collapse(optionLayout);
                        } else {
                            anchorLayout.setVisibility(View.VISIBLE);
                            if (optionLayout.getVisibility() != View.VISIBLE) {
                                Helper.expand(optionLayout);
                                onDateListener.onCardExpanded(getAdapterPosition());
                            }
                            fixAnchor(day1Button, anchorLayout);
                        }
                        onDay = 0;
                    }
                });

                day2Button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // After a bind, the anchor is hidden while onDay keeps its old value, so
                        // tapping that same day reopens the panel instead of closing it.
                        currDate = dates.get(1);
                        if (anchorLayout.getVisibility() == View.VISIBLE & onDay == 1) {
                            anchorLayout.setVisibility(View.GONE);
                            Helper.collapse(optionLayout);
                        } else {
                            anchorLayout.setVisibility(View.VISIBLE);
                            if (optionLayout.getVisibility() != View.VISIBLE) {
                                Helper.expand(optionLayout);
                                onDateListener.onCardExpanded(getAdapterPosition());
                            }
                            fixAnchor(day2Button, anchorLayout);
                        }
                        onDay = 1;
                    }
                });

                day3Button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        currDate = dates.get(2);
                        if (anchorLayout.getVisibility() == View.VISIBLE & onDay == 2) {
                            anchorLayout.setVisibility(View.GONE);
                            Helper.collapse(optionLayout);
                        } else {
                            anchorLayout.setVisibility(View.VISIBLE);
                            if (optionLayout.getVisibility() != View.VISIBLE) {
                                Helper.expand(optionLayout);
                                onDateListener.onCardExpanded(getAdapterPosition());
                            }
                            fixAnchor(day3Button, anchorLayout);
                        }
                        onDay = 2;
                    }
                });

                day4Button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        currDate = dates.get(3);
                        if (anchorLayout.getVisibility() == View.VISIBLE & onDay == 3) {
                            anchorLayout.setVisibility(View.GONE);
                            Helper.collapse(optionLayout);
                        } else {
                            anchorLayout.setVisibility(View.VISIBLE);
                            if (optionLayout.getVisibility() != View.VISIBLE) {
                                Helper.expand(optionLayout);
                                onDateListener.onCardExpanded(getAdapterPosition());
                            }
                            fixAnchor(day4Button, anchorLayout);
                        }
                        onDay = 3;
                    }
                });

                day5Button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        currDate = dates.get(4);
                        if (anchorLayout.getVisibility() == View.VISIBLE & onDay == 4) {
                            anchorLayout.setVisibility(View.GONE);
                            Helper.collapse(optionLayout);
                        } else {
                            anchorLayout.setVisibility(View.VISIBLE);
                            if (optionLayout.getVisibility() != View.VISIBLE) {
                                Helper.expand(optionLayout);
                                onDateListener.onCardExpanded(getAdapterPosition());
                            }
                            fixAnchor(day5Button, anchorLayout);
                        }
                        onDay = 4;
                    }
                });

                day6Button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        currDate = dates.get(5);
                        if (anchorLayout.getVisibility() == View.VISIBLE & onDay == 5) {
                            anchorLayout.setVisibility(View.GONE);
                            Helper.collapse(optionLayout);
                        } else {
                            anchorLayout.setVisibility(View.VISIBLE);
                            if (optionLayout.getVisibility() != View.VISIBLE) {
                                Helper.expand(optionLayout);
                                onDateListener.onCardExpanded(getAdapterPosition());
                            }
                            fixAnchor(day6Button, anchorLayout);
                        }
                        onDay = 5;
                    }
                });

                day7Button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        currDate = dates.get(6);
                        if (anchorLayout.getVisibility() == View.VISIBLE & onDay == 6) {
                            anchorLayout.setVisibility(View.GONE);
                            Helper.collapse(optionLayout);
                        } else {
                            anchorLayout.setVisibility(View.VISIBLE);
                            if (optionLayout.getVisibility() != View.VISIBLE) {
                                Helper.expand(optionLayout);
                                onDateListener.onCardExpanded(getAdapterPosition());
                            }
                            fixAnchor(day7Button, anchorLayout);
                        }
                        onDay = 6;
                    }
                });
            }

            // A tap on the card body goes to the listener independently of the day strip and panel
            // state.
            mCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onDateListener.onCardClicked(getAdapterPosition());
                }
            });
        }

        /**
         * Turns a two-letter label into a weekday code from "0" (Sunday) to "6" (Saturday), the
         * same codes onBindViewHolder looks for in getFreqDays. The comparison ignores case.
         */
        private void tagger(RatioButton button) {
            if (button.getText().toString().equalsIgnoreCase("su")) button.setTag("0");
            else if (button.getText().toString().equalsIgnoreCase("mo")) button.setTag("1");
            else if (button.getText().toString().equalsIgnoreCase("tu")) button.setTag("2");
            else if (button.getText().toString().equalsIgnoreCase("we")) button.setTag("3");
            else if (button.getText().toString().equalsIgnoreCase("th")) button.setTag("4");
            else if (button.getText().toString().equalsIgnoreCase("fr")) button.setTag("5");
            else if (button.getText().toString().equalsIgnoreCase("sa")) button.setTag("6");
        }

        /**
         * Sets the anchor's X to the button's centre minus a quarter of Helper.dpToPx(ctx, 25).
         * For example, a button at x = 100 with width 40 has its centre at 120; if dpToPx returns
         * 50, the anchor goes to 120 - 12.5 = 107.5. It runs on a tap, when the button has already
         * been laid out, so getX and getWidth hold real values.
         */
        private void fixAnchor(View v, View anchor) {
            float locX = v.getX() + v.getWidth() / 2.0F - (Helper.dpToPx(ctx, 25) / 4.0F);
            anchor.setX(locX);
        }
    }
}
