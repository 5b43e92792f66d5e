package com.melvatia.showmygoal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import backend.BackendServer;

/** What the tests share: the backend stand-in on this machine, waiting for replies, following started screens. */
public class TestSupport {

    /**
     * Starts the backend stand-in once for the whole run and points Params.BASE_URL at it (before Params loads).
     */
    public static void useBackend() throws Exception {
        // Replies to an earlier test's requests may still reach the main looper, and Helper keeps its progress
        // dialog in a static: both are let through and closed before this test starts.
        awaitReplies();
        Helper.hideProgressDialog();
        if (System.getProperty("showmygoal.server") == null) {
            BackendServer server = BackendServer.start(0);
            System.setProperty("showmygoal.server", "http://127.0.0.1:" + server.port());
        }
    }

    /** Runs the main looper until the condition holds: network replies arrive from a background thread. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
        }
    }

    /**
     * Whether no request is being sent or waits to be: the screens share one spinner, so another request's reply
     * can hide it while a chain still runs.
     */
    public static boolean requestsDone() throws Exception {
        Field pool = com.androidnetworking.common.ANRequest.class.getDeclaredField("EXECUTOR");
        pool.setAccessible(true);
        ThreadPoolExecutor executor = (ThreadPoolExecutor) pool.get(null);
        return executor.getActiveCount() == 0 && executor.getQueue().isEmpty();
    }

    /** Runs the main looper until every request, also one that a reply sends, is answered and its reply handled. */
    public static void awaitReplies() throws Exception {
        do {
            waitFor(TestSupport::requestsDone);
            shadowOf(Looper.getMainLooper()).idle();
        } while (!requestsDone());
    }

    /** Creates, starts and resumes the activity that the given one started last. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + next);
        }
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /**
     * Plays the host's part for Firebase: on a device FirebaseInitProvider (in the manifest) creates the default
     * FirebaseApp at process start; Robolectric runs no content providers, so the tests do it (once per JVM).
     */
    public static void useFirebase() {
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        if (com.google.firebase.FirebaseApp.getApps(app).isEmpty()) {
            com.google.firebase.FirebaseApp.initializeApp(app);
        }
    }
}
