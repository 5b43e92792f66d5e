/*
 * Drives a screen that finds another user by email, then sends them either a friend request or, if
 * no account matches, an email invitation; it can also share a plain-text invite through any app.
 * Typing an address enables the search button, which posts to find_friend. On a match it stores
 * the result's user id in friendUserId and shows a friend card, and addFriendButton then posts
 * that id to add_friend. On a miss it reveals an invite panel whose button posts to send_invite.
 * Each request checks connectivity first, shows a progress dialog and hides it in both the
 * response and the error callback.
 */
package com.melvatia.showmygoal.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.android.material.textfield.TextInputEditText;
import com.melvatia.showmygoal.Helper;
import com.melvatia.showmygoal.Params;
import com.melvatia.showmygoal.R;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddFriendFragment extends Fragment {

    FancyButton addFriendButton;
    FancyButton sendInviteButton;

    TextInputEditText searchEmailEditText;

    LinearLayout friendLayout;
    LinearLayout sendInviteLayout;
    LinearLayout inviteFriendsLayout;
    AppCompatButton searchButton;

    ImageView friendInitialImageView;
    TextView friendNameTextView;
    TextView friendEmailTextView;
    TextView inviteTextView;

    /**
     * Colour source for the initial tile. It is set in onViewCreated, before any search result can
     * use it.
     */
    private ColorGenerator generator;

    /**
     * Id of the user found by the last successful search; 0 means none yet, and while it is 0 the
     * add button sends nothing. Only a successful search assigns it: the miss branch and a sent
     * request leave the previous value in place.
     */
    int friendUserId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance across configuration changes such as rotation, so
        // friendUserId and the generator survive while the views are found again in onViewCreated.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_friend, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        generator = ColorGenerator.MATERIAL;

        searchButton = view.findViewById(R.id.search_friend_button);
        // Starts disabled so that no search can run until the text watcher below sees an @ in the
        // text.
        searchButton.setEnabled(false);
        addFriendButton = view.findViewById(R.id.add_friend_button);
        sendInviteButton = view.findViewById(R.id.send_invite_button);

        friendLayout = view.findViewById(R.id.friend_layout);
        sendInviteLayout = view.findViewById(R.id.send_invite_layout);
        inviteFriendsLayout = view.findViewById(R.id.invite_friends);

        searchEmailEditText = view.findViewById(R.id.friend_email_edit_text);

        inviteTextView = view.findViewById(R.id.invite_text_view);
        friendInitialImageView = view.findViewById(R.id.friend_initial_image_view);
        friendNameTextView = view.findViewById(R.id.friend_name_text_view);
        friendEmailTextView = view.findViewById(R.id.friend_email_text_view);

        // Builds a share intent holding the current user's first name and email plus a store link
        // for this app's package, then lets the user pick the sending app through a chooser.
        inviteFriendsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String shareBody = "You can use ‘ShowMyGoal’ to track Goals & Habits in different areas (like Physical, Mental, Financial, Social and Spiritual) to create a Successful Balanced Life. i’m lovin’ it –\n" +
                        Helper.getUserFName(getActivity()) + "( " + Helper.getUserEmail(getActivity()) + " )" +
                        "\nDownload here - "+ "\nhttp://play.google.com/store/apps/details?id=" + getActivity().getPackageName();
                sendIntent.putExtra(Intent.EXTRA_TEXT,shareBody);
                sendIntent.setType("text/plain");

                startActivity(Intent.createChooser(sendIntent, "Invite via"));
            }
        });

        sendInviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the field's current text, which is the address the invite panel was built
                // from, unless the user has edited it since the search.
                sendInvite(searchEmailEditText.getText().toString());
            }
        });

        searchEmailEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An @ anywhere in the text is enough, for example after typing "a@". Nothing in
                // this listener sets the button back to disabled.
                if(s.toString().contains("@")){
                    searchButton.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        addFriendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked before the friend id, so when offline the error alert
                // appears even if no user has been found.
                if(Helper.isConnected(getActivity())){
                    if(friendUserId != 0) {
                        Helper.showProgressDialog(getActivity());
                        // Sends the signed-in user as user1 and the found user as user2, both
                        // converted to decimal strings.
                        AndroidNetworking
                                .post(Params.BASE_URL + "/app/index.php/andapp/add_friend")
                                .addBodyParameter("user1", Helper.getUserId(getActivity()) + "")
                                .addBodyParameter("user2", friendUserId + "")
                                .build()
                                .getAsJSONObject(new JSONObjectRequestListener() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        Helper.hideProgressDialog();
                                        // The user has left this screen meanwhile.
                                        if (!isAdded()) return;
                                        try {
                                            int success = response.getInt("success");
                                            // Only success == 1 gives feedback. Any other value
                                            // shows no message and leaves the friend card open.
                                            if (success == 1) {
                                                Toast.makeText(getActivity(), "Friend Request Sent!", Toast.LENGTH_SHORT).show();
                                                searchEmailEditText.setText("");
                                                Helper.collapse(friendLayout);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onError(ANError anError) {
                                        Helper.hideProgressDialog();
                                        // Shows the networking library's error detail text rather
                                        // than a fixed message.
                                        Helper.showErrorAlertWithMessage(anError.getErrorDetail(), getActivity());
                                    }
                                });
                    }
                }else {
                    Helper.showErrorAlertWithMessage("No Internet Connection", getActivity());
                }
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Helper.isConnected(getActivity())){
                    Helper.showProgressDialog(getActivity());
                    // The search sends the field text exactly as typed, without trimming.
                    AndroidNetworking
                            .post(Params.BASE_URL + "/app/index.php/andapp/find_friend")
                            .addBodyParameter("email", searchEmailEditText.getText().toString())
                            .build()
                            .getAsJSONObject(new JSONObjectRequestListener() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    Helper.hideProgressDialog();
                                    // The user has left this screen meanwhile.
                                    if (!isAdded()) return;
                                    try {
                                        int success = response.getInt("success");
                                        if(success == 1){
                                            // Only the first entry of results is read, so any
                                            // further matching accounts are ignored.
                                            JSONArray results = response.getJSONArray("results");
                                            JSONObject firstResult = results.getJSONObject(0);
                                            friendUserId = firstResult.getInt("user_id");
                                            // The display name is the first and last name joined
                                            // by a space. For example, Ann and Lee give "Ann Lee",
                                            // and its first character "A" becomes the letter on
                                            // the tile.
                                            String name = firstResult.getString("firstname") +" "+firstResult.getString("lastname");
                                            // The tile colour is derived from the result's email
                                            // string, so the same address gets the same colour on
                                            // each search.
                                            int color = generator.getColor(firstResult.getString("email"));

                                            TextDrawable drawable = TextDrawable.builder()
                                                    .buildRect(name.substring(0,1), color);
                                            friendInitialImageView.setImageDrawable(drawable);

                                            friendNameTextView.setText(name);
                                            friendEmailTextView.setText(firstResult.getString("email"));


                                            // A search that finds the signed-in user shows them as
                                            // "You" with a disabled grey button, so they cannot
                                            // send a request to themselves. Any other match
                                            // re-enables Add, which matters because the button
                                            // keeps whatever state an earlier search left it in.
                                            if(friendUserId == Helper.getUserId(getActivity())){
                                                addFriendButton.setEnabled(false);
                                                addFriendButton.setText("You");
                                                addFriendButton.setBackgroundColor(getResources().getColor(R.color.button_gray_bg));
                                            }else{
                                                addFriendButton.setEnabled(true);
                                                addFriendButton.setText("Add");
                                                addFriendButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                                            }
                                            // Only one of the two panels stays open: a match shows
                                            // the friend card and hides the invite panel.
                                            Helper.collapse(sendInviteLayout);
                                            Helper.expand(friendLayout);

                                        }else{
                                            // On a miss, the invite_text string resource is filled
                                            // with the searched email and rendered as HTML.
                                            String htmlText = getResources().getString(R.string.invite_text, searchEmailEditText.getText().toString());
                                            inviteTextView.setText(Html.fromHtml(htmlText));

                                            Helper.expand(sendInviteLayout);
                                            Helper.collapse(friendLayout);

                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError(ANError anError) {
                                    Helper.hideProgressDialog();
                                    Helper.showErrorAlertWithMessage(anError.getErrorDetail(), getActivity());
                                }
                            });
                }else {
                    Helper.showErrorAlertWithMessage("No Internet Connection", getActivity());
                }
            }
        });
    }

    /**
     * Posts an invitation from the signed-in user to the address that is in the email field at
     * send time.
     */
    private void sendInvite(String email){
        if(Helper.isConnected(getActivity())){
            Helper.showProgressDialog(getActivity());
            AndroidNetworking
                    .post(Params.BASE_URL + "/app/index.php/andapp/send_invite")
                    .addBodyParameter("user_id", Helper.getUserId(getActivity())+"")
                    .addBodyParameter("email", searchEmailEditText.getText().toString())
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Helper.hideProgressDialog();
                            try {
                                int success = response.getInt("success");
                                // On success the field is cleared and both panels close, returning
                                // the screen to its empty state. Any other success value leaves
                                // the screen as it is.
                                if(success == 1){
                                    searchEmailEditText.setText("");
                                    Helper.collapse(sendInviteLayout);
                                    Helper.collapse(friendLayout);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            Helper.hideProgressDialog();
                            Helper.showErrorAlertWithMessage(anError.getErrorDetail(), getActivity());
                        }
                    });
        }else {
            Helper.showErrorAlertWithMessage("No Internet Connection", getActivity());
        }
    }
}
