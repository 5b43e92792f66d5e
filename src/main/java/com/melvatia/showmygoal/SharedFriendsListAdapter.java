/*
 * Adapts a list of SharedFriend records to rows showing name, email and an avatar. Rows are
 * recycled through a ViewHolder kept in each view's tag. The avatar is either the friend's
 * uploaded picture, loaded by Picasso from BASE_URL/uploads, or a round letter drawable when the
 * friend has no picture.
 */
package com.melvatia.showmygoal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.melvatia.showmygoal.datastructures.SharedFriend;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SharedFriendsListAdapter extends BaseAdapter {

    Context mContext;
    List<SharedFriend> friends;
    private ColorGenerator generator;
    String myUserId="";

    public SharedFriendsListAdapter(Context mContext, List<SharedFriend> friends) {
        this.mContext = mContext;
        this.friends = friends;
        generator = ColorGenerator.MATERIAL;
        myUserId = ""+Helper.getUserId(mContext);
    }

    @Override
    public int getCount() {
        // The list is read on each call, so changes to it appear once the adapter is told its data
        // changed.
        return friends.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        SharedFriendsListAdapter.ViewHolder holder = null;
        // Only a newly inflated row gets a new holder; a recycled row already carries one in its
        // tag.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_shared_friends_list_view, viewGroup, false);
            holder = new SharedFriendsListAdapter.ViewHolder(view);
            view.setTag(holder);
        }

        holder = (SharedFriendsListAdapter.ViewHolder) view.getTag();

        SharedFriend friend = friends.get(position);
        holder.nameTextView.setText(friend.getFirstName()+" "+friend.getLastName());
        holder.emailTextView.setText(friend.getEmail());

        holder.emailTextView.setText(friend.getEmail());
        // getProfilePic() must not be null; an empty name selects the initials avatar.
        if(friend.getProfilePic().length()>0) {
            Picasso.with(mContext).load(Params.BASE_URL + "/uploads/"+ friend.getProfilePic()).transform(new CircleTransformation()).into(holder.initalImageView);
        }else {
            // A photo still loading for the friend this row showed before must not land here.
            Picasso.with(mContext).cancelRequest(holder.initalImageView);
            // Colour picked from the first letters of the name, drawn behind its initial
            int color1 = generator.getColor(friend.getFirstName().substring(0, Math.min(3, friend.getFirstName().length())));
            // The initial is the first character of the first name, so an empty first name throws
            // here. The colour key above is up to three characters ("Alexander" gives "Ale", "Jo"
            // gives "Jo"), and ColorGenerator returns the same colour for the same key.
            TextDrawable drawable = TextDrawable.builder()
                    .buildRound(friend.getFirstName()
                            .substring(0, 1), color1);

            holder.initalImageView.setImageDrawable(drawable);
        }

        return view;
    }


    /**
     * Caches the three child views so findViewById runs once per inflated row instead of on every
     * getView.
     */
    private static class ViewHolder {
        ImageView initalImageView;
        TextView nameTextView;
        TextView emailTextView;

        public ViewHolder(View view) {
            initalImageView = (ImageView) view.findViewById(R.id.shared_friend_initial_image_view);
            nameTextView = (TextView) view.findViewById(R.id.shared_friend_name_text_view);
            emailTextView = (TextView) view.findViewById(R.id.shared_friend_email_text_view);
        }
    }
}
