/*
 * Once the view exists, a tap on the login button runs the whole path: the form is checked
 * locally, then connectivity is checked, then the request is posted with a progress dialog shown.
 * A successful reply is stored through Helper before sendToken runs, because sendToken reads the
 * stored user id back. A global layout listener on the root view runs on its own and only toggles
 * the bottom links. The fields hold the views of the current layout and are read only when the
 * button is tapped.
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

/**
 * Log-in screen, the first one of LoginSignupActivity. It checks the form locally, posts it to
 * the login endpoint, and on success saves the user from the reply, sends the push token and
 * opens MainActivity. It links to SignUpFragment and ForgotPasswordFragment in the same container.
 */
public class LoginFragment extends Fragment {
    EditText emailEditText;
    EditText passwordEditText;

    Button loginUser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With the instance retained, onCreate runs once and is skipped on a configuration change,
        // while onCreateView and onViewCreated run again and rebind the fields to the new views.
        setRetainInstance(true);
        // Resizing the window for the keyboard shrinks the visible frame, which is what the layout
        // listener below measures to detect it.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AppCompatButton signUpBtn = (AppCompatButton) view.findViewById(R.id.button_goto_signup_screen);
        AppCompatButton forgotBtn = (AppCompatButton) view.findViewById(R.id.button_goto_forgot_screen);

        emailEditText = (EditText) view.findViewById(R.id.login_email);
        passwordEditText = (EditText) view.findViewById(R.id.login_password);

        loginUser = (Button) view.findViewById(R.id.button_login_user);
        loginUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time, so the values are whatever is in the fields when the button is
                // pressed.
                final String email = emailEditText.getText().toString();
                final String password = passwordEditText.getText().toString();

                // Same checks and message as the sign-up form: email 5 plus an "@", password 5.
                String invalidFields = "Invalid/Empty ";

                // For example, "a@b" fails on length and "abcde" fails on the missing "@", while
                // "ab@cd" passes. With email "abc" and password "1234" the message becomes
                // "Invalid/Empty Email, Password".
                if (email.length() < 5 || !email.contains("@")) {
                    invalidFields += "Email, ";
                }
                if (password.length() < 5) {
                    invalidFields += "Password";
                }

                // An unchanged prefix means both checks passed; any added field name sends the
                // message to the alert instead.
                if (!invalidFields.equalsIgnoreCase("Invalid/Empty ")) {
                    Helper.showErrorAlertWithMessage(invalidFields, getActivity());
                } else if (!Helper.isConnected(getActivity())) {
                    Helper.showErrorAlertWithMessage("No Internet Connection", getActivity());
                } else {
                    Helper.showProgressDialog(getActivity());
                    AndroidNetworking.post(Params.BASE_URL + "/app/index.php/andapp/login_user")
                            .addBodyParameter("email", email)
                            .addBodyParameter("password", password)
                            .setTag("Login")
                            .setPriority(Priority.MEDIUM)
                            .build()
                            .getAsJSONObject(new JSONObjectRequestListener() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    // The dialog is hidden first in both callbacks, so it is gone
                                    // whatever the reply holds.
                                    Helper.hideProgressDialog();

                                    Log.d("Response", response.toString());
                                    try {
                                        // Any value other than 1 gives the generic credentials
                                        // message; a missing key throws and lands in the catch
                                        // below.
                                        if (response.getInt("success") == 1) {
                                            // The user is saved before sendToken because
                                            // sendToken reads the stored user id.
                                            Helper.saveUserDetails(getActivity(), response.getInt("user_id"),
                                                    response.getString("firstname"), response.getString("lastname"),
                                                    response.getString("email"), response.getString("phoneno"),
                                                    response.getString("profile_pic"));

                                            sendToken(FirebaseInstanceId.getInstance().getToken());

                                            Intent intent = new Intent(getActivity(), MainActivity.class);
                                            startActivity(intent);
                                            // Back from MainActivity must not return to the login.
                                            getActivity().finish();
                                        } else {
                                            Helper.showErrorAlertWithMessage("Invalid Email or Password", getActivity());
                                        }
                                    } catch (JSONException e) {
                                        // Only the stack trace is printed: no alert is shown and
                                        // the screen stays as it is.
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError(ANError anError) {
                                    Helper.hideProgressDialog();
                                    Helper.showErrorAlertWithMessage("Network Error", getActivity());
                                }
                            });
                }
            }
        });

        // The replace is not added to the back stack, so Back from the sign-up screen leaves the
        // activity instead of coming back here.
        signUpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps this screen for SignUpFragment in the same container.
                getFragmentManager().beginTransaction().replace(R.id.login_signup_container, new SignUpFragment()).commit();
            }
        });

        // Same swap as for sign-up, with ForgotPasswordFragment, also kept off the back stack.
        forgotBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().beginTransaction().replace(R.id.login_signup_container, new ForgotPasswordFragment()).commit();
            }
        });

        final View bottomView = view.findViewById(R.id.bottom_view);

        // Hides the bottom links while the soft keyboard is up, detected from how much of the
        // screen is still visible (as in SignUpFragment).
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                view.getWindowVisibleDisplayFrame(r);
                // The root view's height is the full window height, which is compared with the
                // bottom of the visible frame.
                int screenHeight = view.getRootView().getHeight();

                // r.bottom is the position above soft keypad or device button.
                int keypadHeight = screenHeight - r.bottom;

                // The 15% threshold leaves room for the navigation bar. For example, with a 2000
                // px screen and r.bottom at 1400, the keypad is 600 > 300, so the links are
                // hidden; a 100 px navigation bar alone stays under 300, so they remain visible.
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
     * Posts the push token only when a user id is stored and the device is online; otherwise
     * nothing is sent and nothing is retried.
     */
    private void sendToken(String token) {
        if (Helper.getUserId(getActivity()) != 0 && Helper.isConnected(getActivity())) {
            AndroidNetworking.post(Params.BASE_URL + "/app/index.php/andapp/add_push_token")
                    .addBodyParameter("user_id", "" + Helper.getUserId(getActivity()))
                    .addBodyParameter("token", token)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {

                        // Both the reply and any error are ignored, so login goes on to
                        // MainActivity whether or not the token was registered.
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
