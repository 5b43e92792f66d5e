/*
 * Drives the profile screens end to end under Robolectric. Each test signs up a fresh user through
 * AccountTest, waits on the main screen until no progress dialog shows, and then opens a screen by
 * clicking the drawer's account header and one of the entries it lists. Edits are checked twice:
 * in the user details Helper stores, and again after those details are wiped and the user logs in,
 * so the values must come back from the server. The picture tests grant the requested storage
 * permission and feed a written PNG back as the camera or gallery result. They then fetch the
 * uploaded file over HTTP to check its size. Most click helpers idle the main looper afterwards,
 * so posted UI work has run before the next assertion.
 */
package com.melvatia.showmygoal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.melvatia.showmygoal.activities.ChnagePasswordActivity;
import com.melvatia.showmygoal.activities.EditProfileActivity;
import com.melvatia.showmygoal.activities.MainActivity;
import com.amulyakhare.textdrawable.TextDrawable;
import com.mikelau.croperino.CroperinoFileUtil;
import com.mikepenz.fastadapter.FastAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Edit profile, profile picture and change password, run from the drawer's account header. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test, because every test signs up or logs in and so needs the backend
        // and Firebase set up by TestSupport.
        TestSupport.useBackend();
        TestSupport.useFirebase();
    }

    // ---- driving the main screen

    static void idle() {
        // Runs every task queued on the main looper. Under Robolectric's paused looper, work
        // posted by a click would otherwise stay pending.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Helper's "Please Wait" spinner is up. */
    static boolean busy() {
        // Checks every dialog recorded as shown, not only the latest, so a progress dialog behind
        // another dialog still counts. A dismissed one fails the isShowing test.
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing());
    }

    /** A new user signed up through the sign-up screen, on the main screen once its start-up calls are answered. */
    static MainActivity openMain(String email) throws Exception {
        // The fixed password secret1 given at sign-up is what the change-password tests type as
        // the current password.
        MainActivity main = TestSupport.follow(AccountTest.signUp(email, "secret1"), MainActivity.class);
        // Once the spinner is gone, the main screen's start-up requests have been answered, so
        // later clicks do not race them.
        TestSupport.waitFor(() -> !busy());
        return main;
    }

    /** Clicks the view of the drawer item (or, after the header was clicked, the profile item) with this identifier. */
    static void clickDrawerItem(Activity main, long identifier) {
        // FastAdapter maps the drawer item identifier to its adapter position.
        RecyclerView list = main.findViewById(R.id.material_drawer_recycler_view);
        int position = ((FastAdapter<?>) list.getAdapter()).getPosition(identifier);
        // Scrolling and idling first makes the RecyclerView bind that row.
        // findViewHolderForAdapterPosition returns null for rows that are not laid out.
        list.scrollToPosition(position);
        idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /** Opens an entry of the account header: a click on the header lists them in the drawer. */
    static <T extends Activity> T open(MainActivity main, long headerItem, Class<T> screen) {
        // Clicking the header switches the drawer list to the header's own entries, which
        // clickDrawerItem then finds by identifier.
        main.findViewById(R.id.material_drawer_account_header).performClick();
        idle();
        clickDrawerItem(main, headerItem);
        return TestSupport.follow(main, screen);
    }

    // ---- the jobs

    @Test
    public void editProfileSavesNameAndPhoneOnTheServerAndHere() throws Exception {
        String email = AccountTest.newEmail();
        // The header entry with identifier 100001 leads to the edit screen, whose first-name field
        // starts with the name given at sign-up.
        EditProfileActivity edit = open(openMain(email), 100001, EditProfileActivity.class);
        assertEquals("Ann", ((EditText) edit.findViewById(R.id.profile_fname_edit_text)).getText().toString());

        AccountTest.type(edit, R.id.profile_fname_edit_text, "Anna");
        AccountTest.type(edit, R.id.profile_phone_edit_text, "555999888");
        edit.findViewById(R.id.edit_profile_button).performClick();
        // The save is asynchronous, so the test waits for any toast and only then checks its text.
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);

        assertEquals("Profile Updated", ShadowToast.getTextOfLatestToast());
        assertEquals("Anna 555999888", Helper.getUserFName(edit) + " " + Helper.getUserPhone(edit));
        // Wiping the stored details before logging in again means the values checked next can only
        // have been filled in from the login reply.
        Helper.saveUserDetails(edit, 0, "", "", "", "", "");
        TestSupport.follow(AccountTest.logIn(email, "secret1"), MainActivity.class); // as the server has them
        assertEquals("Anna 555999888", Helper.getUserFName(edit) + " " + Helper.getUserPhone(edit));
    }

    /** The edit screen of a new user, after the host granted the storage permission it asks for. */
    static EditProfileActivity pictureScreen(MainActivity main) throws Exception {
        EditProfileActivity edit = open(main, 100001, EditProfileActivity.class);
        ImageView picture = edit.findViewById(R.id.profile_image_view);
        // The picture stays disabled until a permission result arrives. The screen asks with
        // request code 100.
        assertFalse(picture.isEnabled());
        ShadowActivity.PermissionsRequest asked = shadowOf(edit).getLastRequestedPermission();
        assertEquals(100, asked.requestCode);
        // Robolectric does not answer permission requests itself. The permissions are granted on
        // the shadow application first, and then the callback is called by hand with two GRANTED
        // results.
        shadowOf(edit.getApplication()).grantPermissions(asked.requestedPermissions);
        edit.onRequestPermissionsResult(100, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(picture.isEnabled());
        return edit;
    }

    /** Taps the picture and picks Camera (0) or Gallery (1) in Croperino's chooser. */
    static ShadowActivity.IntentForResult choose(EditProfileActivity edit, int item) {
        edit.findViewById(R.id.profile_image_view).performClick();
        // The chooser is an AlertDialog with an item list. Clicking an item fires the camera or
        // gallery intent, which Robolectric records instead of launching.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        // Pops the recorded intent together with its request code. The tests expect 2 for the
        // gallery and 1 for the camera.
        return shadowOf(edit).getNextStartedActivityForResult();
    }

    static void writePicture(File file, int width, int height) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes a blank ARGB bitmap as a full-quality PNG. Callers pass non-square sizes, so
            // the 200 by 200 result checked in uploaded shows the picture was reshaped on the way.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Waits for the upload's reply; the stored picture is then served square by the stand-in. */
    static void uploaded(EditProfileActivity edit) throws Exception {
        // The upload ends with this toast. By then the progress dialog must be gone.
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Profile Pic Updated", ShadowToast.getTextOfLatestToast());
        assertFalse(busy());
        String name = Helper.getProfilePic(edit);
        // The stored name must be IMG_, then digits, then .jpg. The name itself is the failure
        // message.
        assertTrue(name, name.matches("IMG_\\d+\\.jpg"));
        // Fetches the file straight from the uploads path under Params.BASE_URL with a plain URL
        // stream, apart from the app's own image loading, and decodes it to read its size.
        byte[] served = new URL(Params.BASE_URL + "/uploads/" + name).openStream().readAllBytes();
        Bitmap square = BitmapFactory.decodeByteArray(served, 0, served.length);
        assertEquals(200, square.getWidth());
        assertEquals(200, square.getHeight());
    }

    @Test
    public void aPictureFromTheGalleryIsCroppedUploadedAndThenLoadedFromTheServer() throws Exception {
        MainActivity main = openMain(AccountTest.newEmail());
        EditProfileActivity edit = pictureScreen(main);
        ShadowActivity.IntentForResult pick = choose(edit, 1);
        assertEquals(2, pick.requestCode);
        File photo = new File(edit.getCacheDir(), "photo.png");
        writePicture(photo, 300, 200);
        // The gallery result carries the picture's file URI as its data, which is how a gallery
        // pick reports its choice.
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        uploaded(edit);

        // back on the main screen the drawer header loads it from the server, as does the edit screen opened again
        edit.finish();
        // Pausing and then resuming the main activity by hand makes its onResume run again, which
        // the header check below needs.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        // The header and the reopened edit screen both load the picture asynchronously, so
        // waitForPicture polls.
        waitForPicture(main.findViewById(R.id.material_drawer_account_header_current));
        waitForPicture(open(main, 100001, EditProfileActivity.class).findViewById(R.id.profile_image_view));
    }

    @Test
    public void aPhotoFromTheCameraIsCroppedAndUploaded() throws Exception {
        EditProfileActivity edit = pictureScreen(openMain(AccountTest.newEmail()));
        ShadowActivity.IntentForResult shot = choose(edit, 0);
        assertEquals(1, shot.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // The camera result below carries no data intent, so the shot is written to Croperino's
        // temp file before the result is delivered.
        writePicture(CroperinoFileUtil.getmFileTemp(), 200, 300);
        shadowOf(edit).receiveResult(shot.intent, Activity.RESULT_OK, null);
        uploaded(edit);
    }

    @Test
    public void withoutAStoredPictureTheAvatarIsALetter() throws Exception {
        MainActivity main = openMain(AccountTest.newEmail());
        // With no uploaded picture, the drawer header shows a TextDrawable tile instead of a
        // bitmap.
        assertTrue(((ImageView) main.findViewById(R.id.material_drawer_account_header_current)).getDrawable()
                instanceof TextDrawable);
        EditProfileActivity edit = open(main, 100001, EditProfileActivity.class);
        assertTrue(((ImageView) edit.findViewById(R.id.profile_image_view)).getDrawable() instanceof TextDrawable);

        // a first name saved empty: both screens still draw the tile, with no letter on it
        AccountTest.type(edit, R.id.profile_fname_edit_text, "");
        edit.findViewById(R.id.edit_profile_button).performClick();
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        // The empty first name is stored as given, and the edit screen is then opened again with
        // it.
        assertEquals("", Helper.getUserFName(edit));
        edit.finish();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        edit = open(main, 100001, EditProfileActivity.class);
        assertTrue(((ImageView) edit.findViewById(R.id.profile_image_view)).getDrawable() instanceof TextDrawable);
    }

    /**
     * Fills the three fields in order and clicks once. A rejected field shows an alert straight
     * away, while a valid form goes to the server, so callers wait for that reply themselves.
     */
    static void changePassword(ChnagePasswordActivity c, String current, String next, String confirm) {
        AccountTest.type(c, R.id.current_password_edit_text, current);
        AccountTest.type(c, R.id.new_password_edit_text, next);
        AccountTest.type(c, R.id.new_confirm_password_edit_text, confirm);
        c.findViewById(R.id.button_chnage_password).performClick();
        idle();
    }

    @Test
    public void changePasswordThenTheNewOneLogsIn() throws Exception {
        String email = AccountTest.newEmail();
        // The header entry with identifier 100002 leads to the change-password screen.
        ChnagePasswordActivity c = open(openMain(email), 100002, ChnagePasswordActivity.class);

        changePassword(c, "secret1", "newpass1", "newpass1");
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);

        assertEquals("Password Updated", ShadowToast.getTextOfLatestToast());
        // A successful change closes the screen.
        assertTrue(c.isFinishing());
        Helper.saveUserDetails(c, 0, "", "", "", "", "");
        // The old password now fails with the general login error, and the new one reaches the
        // main screen.
        AccountTest.logIn(email, "secret1");
        assertEquals("Invalid Email Or Password", AccountTest.alert());
        TestSupport.follow(AccountTest.logIn(email, "newpass1"), MainActivity.class);
    }

    @Test
    public void changePasswordChecksTheFieldsInOrderThenShowsTheServersMessage() throws Exception {
        ChnagePasswordActivity c = open(openMain(AccountTest.newEmail()), 100002, ChnagePasswordActivity.class);

        // Each call passes the checks before the one it breaks, which shows the order the checks
        // run in. A 4-character value fails for either password, 7 or 8 characters pass, and
        // mismatched confirmations fail last.
        changePassword(c, "1234", "12", "x");
        assertEquals("Current Password Empty/invalid", AccountTest.alert());
        changePassword(c, "wrong12", "1234", "x");
        assertEquals("New Password Empty/invalid", AccountTest.alert());
        changePassword(c, "wrong12", "newpass1", "newpass2");
        assertEquals("New Password Doesnt Match", AccountTest.alert());

        changePassword(c, "wrong12", "newpass1", "newpass1");
        // Only a form that passes every local check reaches the server. Its refusal shows as an
        // alert, the screen stays open, and no toast appears.
        TestSupport.waitFor(() -> "Current Password Is Wrong".equals(AccountTest.alert()));
        assertFalse(c.isFinishing());
        assertNull(ShadowToast.getLatestToast());
    }

    /** Waits for Picasso to show a 200 x 200 picture (its batches wait on the clock, so the clock is moved on). */
    static void waitForPicture(ImageView view) throws Exception {
        // Each poll moves the main looper's clock on by 100 ms before checking that the view holds
        // a 200-pixel-wide BitmapDrawable. The letter tile is never one.
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return view.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == 200;
        });
    }
}
