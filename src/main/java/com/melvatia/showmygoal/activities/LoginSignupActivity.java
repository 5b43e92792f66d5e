package com.melvatia.showmygoal.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.melvatia.showmygoal.R;
import com.melvatia.showmygoal.fragments.LoginFragment;

/**
 * Hosts the login, sign-up and forgot-password screens. They swap each other in
 * R.id.login_signup_container with the support FragmentManager; the login screen comes first.
 */
public class LoginSignupActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_signup);

        // On recreation the FragmentManager restores whichever screen was showing.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.login_signup_container, new LoginFragment()).commit();
        }
    }
}
