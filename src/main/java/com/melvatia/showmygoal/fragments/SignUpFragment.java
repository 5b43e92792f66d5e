/*
 * Registration screen that checks five typed fields locally, posts them as form parameters to the
 * register_user endpoint and, on success, stores the returned user id and details through Helper
 * and opens MainActivity. A push token is sent afterwards by sendToken, which relies on the user
 * id just saved. A link button swaps this fragment for LoginFragment in the same container. A
 * layout listener hides a bottom view whenever the soft keyboard takes more than 15% of the root
 * view's height.
 */
package com.melvatia.showmygoal.fragments;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.melvatia.showmygoal.Helper;
import com.melvatia.showmygoal.Params;
import com.melvatia.showmygoal.R;
import com.melvatia.showmygoal.activities.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpFragment extends Fragment {
    /**
     * The form fields and register button are bound in onViewCreated and read only when the
     * register button is clicked.
     */
    EditText fNameEditText;
    EditText lNameEditText;
    EditText emailEditText;
    EditText passwordEditText;
    EditText phoneEditText;

    Button registerUser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps this fragment instance across configuration changes instead of recreating it.
        setRetainInstance(true);
        // Makes the window resize when the keyboard opens, which causes a new layout pass that the
        // global layout listener below reacts to.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sign_up, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AppCompatButton loginBtn = (AppCompatButton) view.findViewById(R.id.button_login_signup_screen);

        fNameEditText = (EditText) view.findViewById(R.id.register_first_name);
        lNameEditText = (EditText) view.findViewById(R.id.register_last_name);
        emailEditText = (EditText) view.findViewById(R.id.register_email);
        passwordEditText = (EditText) view.findViewById(R.id.register_password);
        phoneEditText = (EditText) view.findViewById(R.id.register_phone_no);

        registerUser = (Button) view.findViewById(R.id.button_register_user);
        registerUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are final so the response callback can use them after the request
                // finishes.
                final String fName = fNameEditText.getText().toString();
                final String lName = lNameEditText.getText().toString();
                final String email = emailEditText.getText().toString();
                final String password = passwordEditText.getText().toString();
                final String phone = phoneEditText.getText().toString();

                // Each failing check appends its field name to this prefix, so the text is
                // unchanged only when every field passes. For example, fName "Al" (length 2) alone
                // gives "Invalid/Empty First Name, ".
                String invalidFields = "Invalid/Empty ";

                if(fName.length() < 3) {
                    invalidFields += "First Name, ";
                }
                if(lName.length() < 3) {
                    invalidFields += "Last Name, ";
                }
                // An email needs at least 5 characters and must contain "@"; no other format check
                // is done.
                if(email.length() < 5 || !email.contains("@")) {
                    invalidFields += "Email, ";
                }
                if(password.length() < 5) {
                    invalidFields += "Password, ";
                }
                if(phone.length() < 9) {
                    invalidFields += "Phone";
                }

                // A message that differs from the bare prefix means at least one check failed.
                if (!invalidFields.equalsIgnoreCase("Invalid/Empty ")) {
                    Helper.showErrorAlertWithMessage(invalidFields, getActivity());
                } else {
                    // The progress dialog is shown before the connectivity check, so both the
                    // offline branch and both callbacks hide it again.
                    Helper.showProgressDialog(getActivity());
                    if(Helper.isConnected(getActivity())) {
                        // Fields go as form body parameters; the "Register" tag lets the request
                        // be referred to by that tag.
                        AndroidNetworking.post(Params.BASE_URL + "/app/index.php/andapp/register_user")
                                .addBodyParameter("firstname", fName)
                                .addBodyParameter("lastname", lName)
                                .addBodyParameter("email", email)
                                .addBodyParameter("password", password)
                                .addBodyParameter("phoneno", phone)
                                .setTag("Register")
                                .setPriority(Priority.MEDIUM)
                                .build()
                                .getAsJSONObject(new JSONObjectRequestListener() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        Helper.hideProgressDialog();
                                        // The user has left this screen meanwhile.
                                        if (!isAdded()) return;

                                        Log.d("Response", response.toString());
                                        try {
                                            // A "success" of 1 means registration went through;
                                            // any other value is reported as an already registered
                                            // email.
                                            if (response.getInt("success") == 1) {
                                                // The user id must be saved before sendToken, which
                                                // reads it back through Helper.getUserId and sends
                                                // nothing while it is 0.
                                                Helper.saveUserDetails(getActivity(), response.getInt("user_id"), fName, lName, email, phone, "");

                                                sendToken(FirebaseInstanceId.getInstance().getToken());

                                                Intent intent = new Intent(getActivity(), MainActivity.class);
                                                startActivity(intent);
                                                // Finishing the host activity removes the sign-up
                                                // screen once MainActivity starts.
                                                getActivity().finish();
                                            } else {
                                                Helper.showErrorAlertWithMessage("This Email is already registered with us.", getActivity());

                                            }
                                        } catch (JSONException e) {
                                            // If "success" or "user_id" is missing, the stack
                                            // trace is printed and no alert is shown; the dialog
                                            // is already hidden.
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onError(ANError anError) {
                                        // Any request failure gets the same generic message.
                                        Helper.hideProgressDialog();
                                        Helper.showErrorAlertWithMessage("Network Error", getActivity());
                                    }
                                });
                    } else {
                        Helper.hideProgressDialog();
                        Helper.showErrorAlertWithMessage("No Internet Connection", getActivity());
                    }

                }

            }
        });

        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces this fragment in the shared container without adding to the back stack.
                getFragmentManager().beginTransaction().replace(R.id.login_signup_container, new LoginFragment()).commit();
            }
        });


        final View bottomView = view.findViewById(R.id.bottom_view);

        // Runs on every layout pass of the fragment's view, comparing the visible window frame
        // with the root view's height.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                view.getWindowVisibleDisplayFrame(r);
                int screenHeight = view.getRootView().getHeight();

                // r.bottom is the position above soft keypad or device button.
                // if keypad is shown, the r.bottom is smaller than that before.
                int keypadHeight = screenHeight - r.bottom;

                Log.d("ContentValues", "keypadHeight = " + keypadHeight);

                // With a root height of 2000 and r.bottom at 1200, keypadHeight is 800, above the
                // 300 threshold, so the bottom view is hidden; with r.bottom at 1900 it is 100 and
                // the view shows.
                if (keypadHeight > screenHeight * 0.15) {
                    // keyboard is opened
                    bottomView.setVisibility(View.GONE);
                } else {
                    // keyboard is closed
                    bottomView.setVisibility(View.VISIBLE);

                }
            }
        });
    }

    /**
     * Registers the device push token for the saved user; the response and errors are both
     * ignored.
     */
    private void sendToken(String token) {
        // Skips the request when no user id is stored (0) or the device is offline.
        if(Helper.getUserId(getActivity()) != 0 && Helper.isConnected(getActivity())) {
            AndroidNetworking.post(Params.BASE_URL + "/app/index.php/andapp/add_push_token")
                    .addBodyParameter("user_id", "" + Helper.getUserId(getActivity()))
                    .addBodyParameter("token", token)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {

                        @Override
                        public void onResponse(JSONObject response) {

                        }

                        @Override
                        public void onError(ANError anError) {

                        }
                    });
        }
    }

}
