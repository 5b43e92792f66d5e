package com.melvatia.showmygoal.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.melvatia.showmygoal.Helper;

/**
 * Launcher entry point, also opened by the daily reminder notification. It shows nothing itself:
 * a stored user (id not 0) goes straight to MainActivity, anyone else to the login screen.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent;
        if (Helper.getUserId(this) != 0) {
            intent = new Intent(SplashActivity.this, MainActivity.class);
        } else {
            intent = new Intent(SplashActivity.this, LoginSignupActivity.class);
        }
        startActivity(intent);
        // Finished so that Back from the next screen leaves the app instead of returning here.
        finish();
    }
}
