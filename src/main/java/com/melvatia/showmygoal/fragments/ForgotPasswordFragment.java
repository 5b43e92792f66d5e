/*
 * Shows the forgot-password screen: an email field, a button that asks the server to send a reset
 * link, and links to the login and sign-up screens. onViewCreated binds the views and wires the
 * clicks. The send button only calls forgotPass when the email contains an "@". forgotPass checks
 * connectivity and shows a progress dialog that both network callbacks hide. A layout listener
 * hides the two bottom views while the soft keyboard takes up the screen.
 */
package com.melvatia.showmygoal.fragments;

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
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.melvatia.showmygoal.Helper;
import com.melvatia.showmygoal.Params;
import com.melvatia.showmygoal.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordFragment extends Fragment {
  View bottomView, bottomView1;
  Button forgotPassButton;
  EditText email;
  AppCompatButton login, signUp;


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Keeps this fragment instance across configuration changes such as rotation.
    setRetainInstance(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_forgot_password, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Initialization
    email = view.findViewById(R.id.forgot_email_edit_text);
    forgotPassButton = view.findViewById(R.id.button_forgot_user);
    signUp = view.findViewById(R.id.button_goto_signup_screen);
    login = view.findViewById(R.id.button_goto_login_screen);
    bottomView = view.findViewById(R.id.bottom_view);
    bottomView1 = view.findViewById(R.id.bottom_view1);

    // Click Listeners
    login.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Replaced without a back-stack entry, so Back does not return to this screen.
        getFragmentManager().beginTransaction().replace(R.id.login_signup_container, new LoginFragment()).commit();
      }
    });

    signUp.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        getFragmentManager().beginTransaction().replace(R.id.login_signup_container, new SignUpFragment()).commit();
      }
    });

    forgotPassButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        String emailStr = email.getText().toString();
        // The only check before sending is that the text contains an "@".
        if (!emailStr.contains("@")) {
          Helper.showErrorAlertWithMessage("Invalid Email", getActivity());
        } else {
          forgotPass();
        }
      }
    });

    // Runs on every layout pass, so the bottom views follow the keyboard as it opens and closes.
    view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        Rect r = new Rect();
        view.getWindowVisibleDisplayFrame(r);
        int screenHeight = view.getRootView().getHeight();

        // r.bottom is the position above soft keypad or device button.
        // if keypad is shown, the r.bottom is smaller than that before.
        int keypadHeight = screenHeight - r.bottom;

        // Example: with a root height of 2000 and r.bottom at 1200, the keypad height is 800,
        // above 300, so the views are hidden; with r.bottom at 1950 the height is 50 and they stay
        // shown.
        if (keypadHeight > screenHeight * 0.15) { // 0.15 ratio is perhaps enough to determine keypad height.
          // keyboard is opened
          bottomView.setVisibility(View.GONE);
          bottomView1.setVisibility(View.GONE);
        } else {
          // keyboard is closed
          bottomView.setVisibility(View.VISIBLE);
          bottomView1.setVisibility(View.VISIBLE);
        }
      }
    });

    // ADJUST_RESIZE shrinks the visible frame when the keyboard opens, which the listener above
    // measures; STATE_HIDDEN keeps the keyboard closed when the screen first appears.
    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
  }

  private void forgotPass() {
    if (Helper.isConnected(getActivity())) {
      Helper.showProgressDialog(getActivity());
      // Sends the email field's current text as a form body parameter.
      AndroidNetworking.post(Params.BASE_URL + "/app/index.php/andapp/forgot_password").addBodyParameter("email", email.getText().toString()).setTag("Login").setPriority(Priority.MEDIUM).build().getAsJSONObject(new JSONObjectRequestListener() {
        @Override
        public void onResponse(JSONObject response) {
          Helper.hideProgressDialog();
          Log.d("Response", response.toString());
          try {
            // A success value of 1 means the reset mail was accepted; any other value shows an
            // error alert. If "success" is missing, the JSONException is only printed, with the
            // dialog already hidden.
            if (response.getInt("success") == 1) {

              Toast.makeText(getActivity(), "Please check email for reset link", Toast.LENGTH_SHORT).show();

            } else {
              Helper.showErrorAlertWithMessage("Invalid Email or Password", getActivity());
            }
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }

        @Override
        public void onError(ANError anError) {
          Helper.hideProgressDialog();
          Helper.showErrorAlertWithMessage("Network Error", getActivity());
        }
      });
    } else {
      Helper.showErrorAlertWithMessage("No Internet Connection", getActivity());
    }
  }

}
