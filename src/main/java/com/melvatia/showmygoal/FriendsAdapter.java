/*
 * RecyclerView adapter that binds each FriendEntries to a friend card. When the request flag is
 * "1", the card shows the latest check-in date and the shared habit and goal counts. Otherwise it
 * shows "Pending", with accept and reject options expanded only when the other user sent the
 * request. The friend side is chosen by comparing user1's id with the logged-in id. Card clicks,
 * accept, reject and a confirmed long-press removal are passed to OnFriendRequestChangeListener
 * with the holder's current position. The adapter never edits the list itself, so the caller must
 * change it and notify.
 */
package com.melvatia.showmygoal;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.melvatia.showmygoal.datastructures.FriendEntries;
import com.melvatia.showmygoal.interfaces.OnFriendRequestChangeListener;
import com.squareup.picasso.Picasso;

import hirondelle.date4j.DateTime;

import java.util.List;
import java.util.Locale;

import mehdi.sakout.fancybuttons.FancyButton;

public class FriendsAdapter extends RecyclerView.Adapter<FriendsAdapter.ViewHolder> {

    public Context mContext;
    public OnFriendRequestChangeListener listener;
    /**
     * Held by reference, not copied.
     */
    private List<FriendEntries> friendsList;
    private String myUserId;

    private ColorGenerator generator;

    public FriendsAdapter(Context mContext, List<FriendEntries> friendsList, OnFriendRequestChangeListener listener) {

        this.mContext = mContext;
        this.listener = listener;
        this.friendsList = friendsList;
        // The logged-in id as text, compared ignoring case against each entry's user1 id.
        myUserId = "" + Helper.getUserId(this.mContext);
        generator = ColorGenerator.MATERIAL;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v =  LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_friends_recycler_view, parent, false);

        // The context and listener go to the holder so click handlers are wired once per holder,
        // not on each bind.
        return new ViewHolder(v, mContext, listener);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {


        FriendEntries friend = friendsList.get(position);
        String friendName = "";
        String profilePic = "";
        if(friend.getRequestAccepted().equalsIgnoreCase("1")){
            // Collapsed here because a recycled holder may come from a received request whose
            // options were expanded.
            Helper.collapse(holder.requestOptionsLayout);
            holder.statusTextView.setVisibility(View.GONE);
            holder.checkinLayout.setVisibility(View.VISIBLE);
            holder.habitsSharedTextView.setText(friend.getSharedHabits());
            holder.goalsSharedTextView.setText(friend.getSharedGoals());
            DateTime LastHabitCheckin  = friend.getLastHabitCheckin();
            DateTime LastGoalCheckin = friend.getLastGoalCheckin();
            // The later of the two check-ins is shown; when they are equal, the habit date wins.
            if(LastHabitCheckin.gteq(LastGoalCheckin)){
                // date4j's "DD MMM YYYY" gives a two-digit day, a short month name and a
                // four-digit year. Locale.ENGLISH fixes the month names.
                holder.checkinDateTextView.setText(LastHabitCheckin.format("DD MMM YYYY", Locale.ENGLISH));
                // Any year before 1990 is displayed as "Never" instead of the formatted date.
                if(LastHabitCheckin.getYear() < 1990){
                    holder.checkinDateTextView.setText("Never");
                }
            }else{
                holder.checkinDateTextView.setText(LastGoalCheckin.format("DD MMM YYYY", Locale.ENGLISH));
                if(LastGoalCheckin.getYear() < 1990){
                    holder.checkinDateTextView.setText("Never");
                }
            }

            if (friend.getUser1Id().equalsIgnoreCase(myUserId)) {
                friendName = friend.getU2fName()+" "+friend.getU2lName();
                profilePic = friend.getU2ProfilePic();

            } else {
                friendName = friend.getU1fName()+" "+friend.getU1lName();
                profilePic = friend.getU1ProfilePic();
            }

        }else{
            holder.checkinLayout.setVisibility(View.GONE);
            holder.statusTextView.setVisibility(View.VISIBLE);
            // The user is user1, so the request was sent by the user and the friend is user2.
            if (friend.getUser1Id().equalsIgnoreCase(myUserId)) {
                friendName = friend.getU2fName()+" "+friend.getU2lName();
                holder.statusTextView.setText("Pending");
                // A request the user sent has no accept or reject options.
                Helper.collapse(holder.requestOptionsLayout);
                profilePic = friend.getU2ProfilePic();

            } else {
                friendName = friend.getU1fName()+" "+friend.getU1lName();
                holder.statusTextView.setText("Pending");
                // The friend sent this request, so the user gets accept and reject options.
                Helper.expand(holder.requestOptionsLayout);
                profilePic = friend.getU1ProfilePic();

            }

        }
        holder.nameTextView.setText(friendName);


        // The photo URL is BASE_URL + "/uploads/" + file name, cropped to a circle. An empty name
        // shows an initial badge.
        if (profilePic.length() > 0) {
            Picasso.with(mContext).load(Params.BASE_URL + "/uploads/"+ profilePic)
                    .transform(new CircleTransformation())
                    .into(holder.initalsImageView);
        } else {
            // A photo still loading for the friend this holder showed before must not land here.
            Picasso.with(mContext).cancelRequest(holder.initalsImageView);
            // friendName needs at least three characters here, e.g. "A B". The color comes from
            // the first three and the letter from the first.
            int color1 = generator.getColor(friendName.substring(0, 3));
            TextDrawable drawable1 = TextDrawable.builder().buildRound(friendName.substring(0, 1), color1);
            holder.initalsImageView.setImageDrawable(drawable1);
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // Logs on every call, and the layout manager calls this often.
        Log.d("COUNTSSS", "CHECKING");
        Log.d("COUNTSSS", friendsList.size()+"");
        return friendsList.size();
    }

    /**
     * Looks up each card view once. The click handlers read getAdapterPosition() when they fire,
     * so they report where the item is now after moves. That value is NO_POSITION (-1) while the
     * holder is being removed, and it is passed on as is.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{

        private Context ctx;
        ImageView initalsImageView;
        TextView nameTextView;
        TextView statusTextView;
        TextView checkinDateTextView;
        TextView goalsSharedTextView;
        TextView habitsSharedTextView;
        FancyButton accept;
        FancyButton reject;
        View checkinLayout;
        LinearLayout requestOptionsLayout;
        CardView mCardView;

        public ViewHolder(View v, Context ctx, final OnFriendRequestChangeListener listener){
            super(v);
            this.ctx = ctx;
            mCardView = (CardView) v.findViewById(R.id.card_view);
            accept  = (FancyButton)v.findViewById(R.id.accept_friend_request_button);
            reject = (FancyButton)v.findViewById(R.id.reject_friend_request_button);
            checkinLayout = v.findViewById(R.id.checkinLayout);
            checkinDateTextView = (TextView)v.findViewById(R.id.lastCheckinDateTime);
            habitsSharedTextView = (TextView)v.findViewById(R.id.sharedHabitsCount);
            goalsSharedTextView = (TextView)v.findViewById(R.id.sharedGoalsCount);
            this.initalsImageView = (ImageView)v.findViewById(R.id.friend_initial_image_view);
            this.nameTextView = (TextView)v.findViewById(R.id.friend_name_text_view);
            this.statusTextView = (TextView)v.findViewById(R.id.request_status_text_view);
            requestOptionsLayout = (LinearLayout)v.findViewById(R.id.friend_request_options_layout);

            this.mCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onCardClicked(getAdapterPosition());
                }
            });

            accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAcceptClicked(getAdapterPosition());
                }
            });
            reject.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onRejectClicked(getAdapterPosition());
                }
            });

            mCardView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Removal is offered only while the request options are not VISIBLE. Otherwise
                    // the long press is not consumed.
                    if (requestOptionsLayout.getVisibility() != View.VISIBLE ){
                        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                        // Yes reads the position at confirm time, so the item may have moved since
                        // the press. A null listener on No just dismisses.
                        builder.setTitle("Remove").setMessage("Are you sure ?").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                listener.onDelete(getAdapterPosition());
                            }
                        }).setNegativeButton("No", null);

                        AlertDialog dialog = builder.create();
                        dialog.show();
                        // Returning true consumes the long press, so no ordinary click fires after
                        // it.
                        return true;
                    }else{
                        return false;
                    }
                }
            });
        }
    }
}
