/*
 * Launches SplashActivity under Robolectric and follows each activity it starts until one starts
 * nothing more. Then it prints that last screen's class name and every visible text view under its
 * window.
 */
package com.melvatia.showmygoal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvatia.showmygoal.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): Robolectric, the host, launches SplashActivity, follows it to the screen it
 * opens and prints that screen: its activity and the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    @SuppressWarnings("unchecked")
    public void launch() throws Exception {
        Activity screen = Robolectric.setupActivity(SplashActivity.class);
        Intent next;
        // Each started intent names its activity by class name. That activity is built with the
        // same intent so its extras reach it. The loop ends on the first screen whose
        // started-activity queue is empty.
        while ((next = shadowOf(screen).getNextStartedActivity()) != null) {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            screen = Robolectric.buildActivity(type, next).setup().get();
        }
        // Runs queued main-thread work so anything posted during setup is on screen before
        // printing.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A hidden view ends the walk for its whole subtree, because isShown is false whenever any
        // ancestor is hidden.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Empty text falls back to the hint in brackets, and a null hint prints as "(null)"
            // through string concatenation.
            String shown = text.getText().length() > 0 ? text.getText().toString() : "(" + text.getHint() + ")";
            System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
