/*
 * Backs a checkbox list of contacts, with the choice tracked as user ids. Each toggle reports the
 * new count and list to an OnSelectedCountChangeListener. getView records the row's id in
 * friendsIds at its position and restores the checkbox from selectedFriendsIds. It hides the
 * checkbox for contacts whose flag is "1" and shows a profile photo or a round initial badge.
 * getSelectedFriendsIds returns the same live list the adapter edits.
 */
package com.melvatia.showmygoal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.melvatia.showmygoal.datastructures.ContactUser;
import com.melvatia.showmygoal.interfaces.OnSelectedCountChangeListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ContactSelectListAdapter extends BaseAdapter {

    Context mContext;
    /**
     * Held by reference, so the caller's later changes show after a data-set change notice.
     */
    List<ContactUser> friends;
    /**
     * Position-indexed ids, filled only as rows are bound; the check listener reads them.
     */
    List<String> friendsIds;
    /**
     * Checked ids. The check listener is detached while the state is restored, so rebinding a row
     * adds no duplicate.
     */
    List<String> selectedFriendsIds;
    String myUserId = "";
    /**
     * Must not be null, because every toggle calls it.
     */
    OnSelectedCountChangeListener mListener;

    private ColorGenerator generator;

    public ContactSelectListAdapter(Context context, List<ContactUser> friends, OnSelectedCountChangeListener listener) {
        this.mContext = context;
        this.friends = friends;
        friendsIds = new ArrayList<>();
        selectedFriendsIds = new ArrayList<>();
        mListener = listener;
        generator = ColorGenerator.MATERIAL;
    }

    @Override
    public int getCount() {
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

    public List<String> getSelectedFriendsIds() {
        return selectedFriendsIds;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {


        // Inflate only when there is no recycled view; the holder rides in the view's tag so later
        // binds skip findViewById.
        if (convertView == null){
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.item_friends_list_view, parent, false);
            convertView.setTag(new ViewHolder(convertView));
        }

        ViewHolder holder = (ViewHolder)convertView.getTag();


        ContactUser contact = friends.get(position);
        String friendName = contact.getFirstName() + " " + contact.getLastName();
        String friendId = contact.getUserId();
        String profilePic = contact.getProfilePic();

        // Rows above the first bound one get an empty slot, so add(position, …) finds position equal
        // to the current size; each slot is set when its row is bound.
        while (friendsIds.size() < position) {
            friendsIds.add("");
        }
        if (position < friendsIds.size()) {
            friendsIds.set(position, friendId);
        } else {
            friendsIds.add(position, friendId);
        }

        // drop the listener of a recycled row before restoring its checked state
        holder.checkBox.setOnCheckedChangeListener(null);
        // The check state follows the contact's id, not the recycled view, so scrolling does not
        // carry a tick to another contact.
        if (selectedFriendsIds.contains(friendsIds.get(position))){
            holder.checkBox.setChecked(true);
        }else{
            holder.checkBox.setChecked(false);
        }

        // The captured position is the one this bind was for; the id is looked up when the user
        // clicks.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    selectedFriendsIds.add(friendsIds.get(position));
                }else {
                    // remove(Object) drops the first equal id string.
                    selectedFriendsIds.remove(friendsIds.get(position));
                }
                // The listener gets the live list, not a snapshot.
                mListener.onSelected(selectedFriendsIds.size(), selectedFriendsIds);
            }
        });

        // Contacts whose flag is "1" get no checkbox, so they cannot be picked from this row.
        if (contact.getisFriend().equals("1")){
            holder.checkBox.setVisibility(View.GONE);
        }else {
            holder.checkBox.setVisibility(View.VISIBLE);
        }

        holder.nameTextView.setText(friendName);
        // The photo URL is BASE_URL + "/uploads/" + file name, cropped to a circle. An empty name
        // falls through to the badge.
        if (profilePic.length() > 0) {
            Picasso.with(mContext).load(Params.BASE_URL + "/uploads/"+profilePic)
                    .transform(new CircleTransformation())
                    .into(holder.initalImageView);
        } else {
            // A photo still loading for the contact this row showed before must not land here.
            Picasso.with(mContext).cancelRequest(holder.initalImageView);
            // Names longer than three characters pick the color from their first three characters,
            // e.g. "Jo Li" uses "Jo " and draws "J". Shorter names use the first character for
            // both. The space joining first and last name keeps the length at least 1.
            if (friendName.length() > 3) {
                int color1 = generator.getColor(friendName.substring(0, 3));
                TextDrawable drawable1 = TextDrawable.builder().buildRound(friendName.substring(0, 1), color1);
                holder.initalImageView.setImageDrawable(drawable1);
            } else {
                int color1 = generator.getColor(friendName.substring(0, 1));
                TextDrawable drawable1 = TextDrawable.builder().buildRound(friendName.substring(0, 1), color1);
                holder.initalImageView.setImageDrawable(drawable1);
            }

        }

        return convertView;
    }

    /**
     * Caches the row's three child views once per inflated row.
     */
    private static class ViewHolder{
        ImageView initalImageView;
        TextView nameTextView;
        AppCompatCheckBox checkBox;

        public ViewHolder(View v){
            this.initalImageView = (ImageView)v.findViewById(R.id.friend_initial_image_view);
            this.nameTextView = (TextView)v.findViewById(R.id.friend_name_text_view);
            this.checkBox = (AppCompatCheckBox) v.findViewById(R.id.friend_select_checkbox);
        }
    }
}
