/*
 * Lets the signed-in user change their password. A button click checks the three text fields on
 * the device, and only when all checks pass does changePass post the stored user id with the
 * current and new password to the server's change_password endpoint. A success flag of 1 shows a
 * toast and closes the screen, any other flag shows the server's own message, and a transport
 * failure shows a generic network alert. The progress dialog opened before the request is hidden
 * in both callbacks, before anything else runs.
 */
package com.melvatia.showmygoal.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.android.material.textfield.TextInputEditText;
import com.melvatia.showmygoal.Helper;
import com.melvatia.showmygoal.Params;
import com.melvatia.showmygoal.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ChnagePasswordActivity extends AppCompatActivity {

    Toolbar mToolbar;
    /**
     * These fields are read when the button is clicked and read again inside changePass, so the
     * request carries whatever they hold at that moment.
     */
    TextInputEditText newPass, currentPass, confirmPass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chnage_password);

        mToolbar = findViewById(R.id.toolbar);

        mToolbar.setTitle("Change Password");
        setSupportActionBar(mToolbar);

        currentPass = findViewById(R.id.current_password_edit_text);
        newPass = findViewById(R.id.new_password_edit_text);
        confirmPass = findViewById(R.id.new_confirm_password_edit_text);

        AppCompatButton chnageButton = findViewById(R.id.button_chnage_password);



        chnageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The checks run in order (current, new, confirm) and the first failure stops the
                // rest. "More than 4" means at least five characters, so "abcd" is rejected and
                // "abcde" passes; spaces count toward the length.
                if (currentPass.getText().toString().length() > 4) {
                    if (newPass.getText().toString().length() > 4) {

                        // The comparison is exact and case-sensitive, so "Secret1" and "secret1"
                        // are treated as a mismatch.
                        if (newPass.getText().toString().equals(confirmPass.getText().toString())){
                            changePass();
                        }else{
                            Helper.showErrorAlertWithMessage("New Password doesnt match",ChnagePasswordActivity.this);
                        }


                    } else {
                        Helper.showErrorAlertWithMessage("New Password empty/invalid", ChnagePasswordActivity.this);
                    }
                } else {
                    Helper.showErrorAlertWithMessage("Current Password empty/invalid", ChnagePasswordActivity.this);
                }
            }
        });


    }

    private void changePass(){
        // When offline, only the internet error is shown; no dialog is opened and nothing is sent.
        if (Helper.isConnected(ChnagePasswordActivity.this)) {
            Helper.showProgressDialog(ChnagePasswordActivity.this);
            AndroidNetworking.post(Params.BASE_URL + "/app/index.php/andapp/change_password")
                    .addBodyParameter("user_id", Helper.getUserId(ChnagePasswordActivity.this) + "")
                    .addBodyParameter("c_password", currentPass.getText().toString())
                    .addBodyParameter("n_password", newPass.getText().toString())
                    .getResponseOnlyFromNetwork()
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Helper.hideProgressDialog();

                            try {
                                // getInt throws JSONException if "success" is missing or not
                                // numeric. The catch below only prints the trace, and the dialog
                                // is already hidden, so the screen stays open with no message.
                                if (response.getInt("success") == 1) {
                                    Toast.makeText(ChnagePasswordActivity.this, "Password Updated", Toast.LENGTH_SHORT).show();
                                    ChnagePasswordActivity.this.finish();

                                } else {
                                    Helper.showErrorAlertWithMessage(response.getString("message"), ChnagePasswordActivity.this);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError error) {
                            Helper.hideProgressDialog();
                            Helper.showErrorAlertWithMessage("Network Error", ChnagePasswordActivity.this);
                        }
                    });
        } else {
            Helper.showInternetError(ChnagePasswordActivity.this);
        }
    }


}
