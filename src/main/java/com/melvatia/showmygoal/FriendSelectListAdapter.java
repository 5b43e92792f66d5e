/*
 * Shows the user's friendships as a checkbox list and reports which friends are selected. Each
 * FriendEntries links two users. The side whose id does not match the logged-in id (compared
 * ignoring case) is the friend shown, and both getters pick ids and names the same way. Selection
 * is stored on the FriendEntries objects through setSelected, so it survives row recycling. An id
 * preselected at construction takes effect only when its row is first bound, so the getters do not
 * count a preselected friend whose row was never shown.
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
import com.melvatia.showmygoal.datastructures.FriendEntries;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class FriendSelectListAdapter extends BaseAdapter {

    Context mContext;
    List<FriendEntries> friends;
    String myUserId = "";
    List<String> alreadyChecked;

    private ColorGenerator generator;

    public FriendSelectListAdapter(Context context, List<FriendEntries> friends, List<String> alreadyChecked) {
        this.mContext = context;
        this.friends = friends;
        generator = ColorGenerator.MATERIAL;
        // Concatenating with "" turns the returned id into text for the equalsIgnoreCase checks
        // below.
        myUserId = "" + Helper.getUserId(mContext);

        // A null list is treated as nothing preselected. A copy is kept, since each preselected id
        // is taken out of it once applied.
        if(alreadyChecked == null){
            this.alreadyChecked = new ArrayList<>();
        }else {
            this.alreadyChecked = new ArrayList<>(alreadyChecked);
        }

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

    /**
     * Builds a new list on each call, in friends-list order. For example, if user1 is "7", user2
     * is "12" and my id is "7", a selected entry yields "12".
     */
    public List<String> getSelectedFriendsIds() {
        List<String> selectedFriendsIds = new ArrayList<>();
        for (FriendEntries friend : friends) {

            if (friend.isSelected()) {
                if (friend.getUser1Id().equalsIgnoreCase(myUserId)) {
                    selectedFriendsIds.add(friend.getUser2Id());
                } else {
                    selectedFriendsIds.add(friend.getUser1Id());
                }
            }
        }
        return selectedFriendsIds;
    }

    /**
     * Uses the same side rule as the id getter, so names line up with ids by index, formatted
     * "First Last".
     */
    public List<String> getSelectedFriendsNames(){
        List<String> selectedFriendsNames = new ArrayList<>();
        for (FriendEntries friend : friends) {

            if (friend.isSelected()) {
                if (friend.getUser1Id().equalsIgnoreCase(myUserId)) {
                    selectedFriendsNames.add(friend.getU2fName()+" "+friend.getU2lName());
                } else {
                    selectedFriendsNames.add(friend.getU1fName()+" "+friend.getU1lName());
                }
            }
        }
        return selectedFriendsNames;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {


        if (convertView == null){
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.item_friends_list_view, parent, false);
            ViewHolder holder = new ViewHolder(convertView);
            // Attached once per inflated view, not per bind. It finds its entry through the
            // position in the checkbox tag, so it always updates the entry the row currently
            // shows.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    int pos = (int) buttonView.getTag();
                    friends.get(pos).setSelected(buttonView.isChecked());
                }
            });

            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder)convertView.getTag();


        FriendEntries friend = friends.get(position);
        String friendName;
        String friendId;
        String profilePic;

        if (friend.getUser1Id().equalsIgnoreCase(myUserId)) {
            friendName = friend.getU2fName()+" "+friend.getU2lName();
            friendId = friend.getUser2Id();
            profilePic = friend.getU2ProfilePic();
        } else {
            friendName = friend.getU1fName()+" "+friend.getU1lName();
            friendId = friend.getUser1Id();
            profilePic = friend.getU1ProfilePic();
        }

        // This must come before setChecked. A bind that changes the check state fires the
        // listener, and a stale tag would write the flag into the previously shown entry.
        holder.checkBox.setTag(position);
        // A preselected friend is marked selected on the row's first bind only, so a later redraw
        // shows the user's own choice. setChecked fires the listener only when the state actually
        // changes, and then writes the same flag back.
        if (alreadyChecked.remove(friendId)){
            friend.setSelected(true);
        }
        holder.checkBox.setChecked(friends.get(position).isSelected());
        holder.nameTextView.setText(friendName);

        // The photo URL is BASE_URL + "/uploads/" + file name, cropped to a circle. An empty name
        // shows an initial badge instead.
        if (profilePic.length() > 0) {
            Picasso.with(mContext).load(Params.BASE_URL + "/uploads/"+ profilePic)
                    .transform(new CircleTransformation())
                    .into(holder.initalImageView);
        } else {
            // A photo still loading for the friend this row showed before must not land here.
            Picasso.with(mContext).cancelRequest(holder.initalImageView);
            // friendName needs at least three characters here, e.g. "A B". The color comes from
            // its first three characters and the letter from its first.
            int color1 = generator.getColor(friendName.substring(0, 3));
            TextDrawable drawable1 = TextDrawable.builder().buildRound(friendName.substring(0, 1), color1);
            holder.initalImageView.setImageDrawable(drawable1);
        }

        return convertView;
    }

    /**
     * Caches the row's three child views; the check listener is attached alongside it when the row
     * is inflated.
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
