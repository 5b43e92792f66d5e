/*
 * Finds which of the device's phone contacts are users of the service and lets the user invite
 * some of them. onCreate binds the list adapter to usersList and asks for READ_CONTACTS. The grant
 * callback reads every contact number into numbersFromContacts and calls sendContacts, whose
 * response fills usersList and redraws the list. The adapter's selection listener turns the send
 * button on or off. sendInvites posts the adapter's selected ids and closes the screen on success.
 * A denied permission runs no code, so no request is made and the list stays empty.
 */
package com.melvatia.showmygoal.activities;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.melvatia.showmygoal.ContactSelectListAdapter;
import com.melvatia.showmygoal.Helper;
import com.melvatia.showmygoal.Params;
import com.melvatia.showmygoal.R;
import com.melvatia.showmygoal.datastructures.ContactUser;
import com.melvatia.showmygoal.interfaces.OnSelectedCountChangeListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.anshulagarwal.simplifypermissions.MarshmallowSupportActivity;
import me.anshulagarwal.simplifypermissions.Permission;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactsActivity extends MarshmallowSupportActivity {

    ListView contactsList;
    Button sendRequestButton;
    TextView noTextView;
    OnSelectedCountChangeListener mListener;
    Permission.PermissionCallback mPermissionCallback;
    ContactSelectListAdapter adapter;
    /**
     * Raw number strings exactly as the contacts provider stores them; all of them go to the
     * server in one request.
     */
    private ArrayList<String> numbersFromContacts = new ArrayList<>();
    /**
     * Passed to the adapter when it is built. sendContacts adds to this list and then calls
     * notifyDataSetChanged so the rows are redrawn.
     */
    private ArrayList<ContactUser> usersList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);

        contactsList = findViewById(R.id.contactsList);
        sendRequestButton = findViewById(R.id.send_request_button);
        noTextView= findViewById(R.id.no_text_view);


        sendRequestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendInvites();
            }
        });

        // Only the count is used: the button is enabled for one or more selected rows and disabled
        // at zero. The selectedNumbers argument is not read here.
        mListener = new OnSelectedCountChangeListener() {
            @Override
            public void onSelected(int selected, List<String> selectedNumbers) {
                if (selected > 0) {
                    sendRequestButton.setEnabled(true);
                } else {
                    sendRequestButton.setEnabled(false);
                }
            }
        };

        adapter = new ContactSelectListAdapter(ContactsActivity.this, usersList, mListener );
        contactsList.setAdapter(adapter);

        // One permission, requested with code 1. The callbacks receive that code but do not read
        // it.
        String PERMISSION[] = new String[1];
        PERMISSION[0] = "android.permission.READ_CONTACTS";
        mPermissionCallback = new Permission.PermissionCallback() {
            @Override
            public void onPermissionGranted(int requestCode) {
                // The projection asks only for the NUMBER column, which is why getString(0) reads
                // the number. A null cursor skips both the loop and the close.
                Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
                while (phones != null && phones.moveToNext()) numbersFromContacts.add(phones.getString(0));
                if (phones != null) phones.close();
                // Called only after the cursor is fully read, so the request carries the whole
                // list. With no contacts it sends "[]".
                sendContacts();
            }
            @Override
            public void onPermissionDenied(int requestCode) {
            }
            @Override
            public void onPermissionAccessRemoved(int requestCode) {
            }
        };
        requestAppPermissions(new Permission.PermissionBuilder(PERMISSION, 1, mPermissionCallback).build());

    }


    private void sendContacts() {
        if (Helper.isConnected(ContactsActivity.this)) {
            Helper.showProgressDialog(ContactsActivity.this);

            // Arrays.toString joins the numbers as "[a, b]". For example, the numbers 5551234 and
            // 5559876 are sent as "[5551234, 5559876]".
            AndroidNetworking.post(Params.BASE_URL + "/app/index.php/andapp/get_contacts_new")
                    .addBodyParameter("mycontacts", Arrays.toString(numbersFromContacts.toArray()))
                    .addBodyParameter("user_id", Helper.getUserId(ContactsActivity.this) + "")
                    .setPriority(Priority.HIGH)
                    .getResponseOnlyFromNetwork()
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Helper.hideProgressDialog();
                            try {
                                if (response.getInt("success") == 1) {
                                    JSONArray usersArray = response.getJSONArray("users");
                                    for (int i = 0; i < usersArray.length(); i++) {
                                        JSONObject userObj = usersArray.getJSONObject(i);
                                        // Drops the current user's own entry. Ids are compared as
                                        // strings, ignoring case.
                                        if (!userObj.getString("user_id").equalsIgnoreCase(Helper.getUserId(ContactsActivity.this) + "")) {
                                            ContactUser user = new ContactUser(
                                                    userObj.getString("user_id"),
                                                    userObj.getString("firstname"),
                                                    userObj.getString("lastname"),
                                                    userObj.getString("profile_pic"),
                                                    userObj.getString("is_friend")
                                            );
                                            usersList.add(user);
                                        }
                                    }
                                    // The empty case is chosen from the server array, not from
                                    // usersList. If the array holds only the current user, that
                                    // entry is skipped, the adapter is notified with no rows, and
                                    // the "no" text stays hidden.
                                    if (usersArray.length() > 0) {
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        contactsList.setVisibility(View.GONE);
                                        sendRequestButton.setVisibility(View.GONE);
                                        noTextView.setVisibility(View.VISIBLE);

                                    }

                                } else {
                                    // A success flag other than 1 shows a fixed message; the
                                    // server's message is not read.
                                    Helper.showErrorAlertWithMessage("Error Getting Data from Server", ContactsActivity.this);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onError(ANError error) {
                            Helper.hideProgressDialog();
                            // getErrorDetail is logged before the alert so the cause of the
                            // failure can be seen in logcat.
                            Log.d("ERROR", error.getErrorDetail());
                            Helper.showErrorAlertWithMessage("Network Error", ContactsActivity.this);
                        }
                    });

        } else {
            Helper.showInternetError(ContactsActivity.this);
        }
    }

    private void sendInvites() {
        if (Helper.isConnected(ContactsActivity.this)) {
            Helper.showProgressDialog(ContactsActivity.this);

            AndroidNetworking.post(Params.BASE_URL + "/app/index.php/andapp/invite_contacts")
                    .addBodyParameter("invitecontacts", Arrays.toString(adapter.getSelectedFriendsIds().toArray()))
                    .addBodyParameter("user_id", Helper.getUserId(ContactsActivity.this) + "")
                    .setPriority(Priority.HIGH)
                    .getResponseOnlyFromNetwork()
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.w("TAGGER", response.toString());
                            Helper.hideProgressDialog();
                            try {
                                if (response.getInt("success") == 1) {
                                    Toast.makeText(ContactsActivity.this, "Invites Sent", Toast.LENGTH_SHORT).show();
                                    // The screen closes only when the flag is 1. Otherwise it
                                    // stays open so the user can retry with the same selection.
                                    finish();
                                } else {
                                    Helper.showErrorAlertWithMessage("Error Getting Data from Server", ContactsActivity.this);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onError(ANError error) {
                            Helper.hideProgressDialog();
                            Log.d("ERROR", error.getErrorDetail());
                            Helper.showErrorAlertWithMessage("Network Error", ContactsActivity.this);
                        }
                    });

        } else {
            Helper.showInternetError(ContactsActivity.this);
        }
    }


    /**
     * Writes content to logcat line by line, splitting at '\n', and cuts any line longer than 4000
     * characters into pieces. For example, one 9000-character line is logged as 4000, 4000 and
     * 1000 characters. For "a\n", only "a" is logged, because start then equals the length.
     */
    public void log(String content, String tag) {
        int maxLogSize = 4000;
        int length = content.length();
        int start = 0;
        while (start < length) {
            int lineEnd = content.indexOf('\n', start);
            if (lineEnd == -1) {
                lineEnd = length;
            }
            // log each line in chunks that fit the logcat entry limit
            while (true) {
                // end never passes the line end or 4000 characters past start. With start 0 and
                // lineEnd 9000, end is 4000.
                int end = Math.min(lineEnd, start + maxLogSize);
                Log.d(tag, content.substring(start, end));
                if (end >= lineEnd) {
                    // The +1 steps past the newline itself, so the '\n' is never logged.
                    start = end + 1;
                    break;
                }
                // The same line continues from where this chunk stopped, with no character
                // skipped.
                start = end;
            }
        }
    }

}
