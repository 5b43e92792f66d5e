/*
 * Process-wide setup that runs once when the app process starts, before any activity, service or
 * receiver. It clears the notifications the app has posted, initializes the networking library,
 * routes the navigation drawer's image loading through Picasso, and starts the Facebook SDK with
 * its app-activation event.
 */
package com.melvatia.showmygoal;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import androidx.core.app.NotificationManagerCompat;

import com.androidnetworking.AndroidNetworking;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.mikepenz.materialdrawer.util.AbstractDrawerImageLoader;
import com.mikepenz.materialdrawer.util.DrawerImageLoader;
import com.squareup.picasso.Picasso;

public class ShowMyGoals extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        NotificationManagerCompat.from(this).cancelAll();
        AndroidNetworking.initialize(getApplicationContext());

        // The drawer calls set for each image and cancel when an ImageView is reused or dropped,
        // so a late load does not land in the wrong view.
        DrawerImageLoader.init(new AbstractDrawerImageLoader() {
            @Override
            public void set(ImageView imageView, Uri uri, Drawable placeholder) {
                Picasso.with(imageView.getContext()).load(uri).placeholder(placeholder).into(imageView);
            }

            @Override
            public void cancel(ImageView imageView) {
                Picasso.with(imageView.getContext()).cancelRequest(imageView);
            }

        });

        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);

    }
}
