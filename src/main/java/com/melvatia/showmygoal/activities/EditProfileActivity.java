/*
 * Profile editing screen. It fills the name and phone fields and the avatar from the user data
 * held by Helper, lets the user take or pick a picture, crop it with Croperino and upload it, and
 * posts edited text fields in a separate request. The avatar view starts disabled and is enabled
 * only when storage permission is granted, so the picture flow cannot start before that.
 * onActivityResult drives chooser, then crop, then upload: camera and gallery results start the
 * cropper on the shared temp file, and the crop result shows and uploads that same file. Each
 * successful response also writes the new values back through Helper.
 */
package com.melvatia.showmygoal.activities;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;
import com.google.android.material.textfield.TextInputEditText;
import com.mikelau.croperino.Croperino;
import com.mikelau.croperino.CroperinoConfig;
import com.mikelau.croperino.CroperinoFileUtil;
import com.melvatia.showmygoal.CircleTransformation;
import com.melvatia.showmygoal.Helper;
import com.melvatia.showmygoal.Params;
import com.melvatia.showmygoal.R;
import com.squareup.picasso.Picasso;

import java.io.File;

import me.anshulagarwal.simplifypermissions.MarshmallowSupportActivity;
import me.anshulagarwal.simplifypermissions.Permission;

import org.json.JSONException;
import org.json.JSONObject;

public class EditProfileActivity extends MarshmallowSupportActivity {


    ImageView profileImageView;
    TextInputEditText fNameEditText, lNameEditText, phoneEditText;
    TextView nameTextView;
    Permission.PermissionCallback mPermissionCallback;
    AppCompatButton editProfileButton;

    Toolbar mToolbar;
    /**
     * TextDrawable's material palette, used to color the letter avatar; the same key text always
     * maps to the same color.
     */
    private ColorGenerator generator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);


        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        // setSupportActionBar on the line above is what makes getSupportActionBar non-null here.
        getSupportActionBar().setTitle("Edit Profile");

        generator = ColorGenerator.MATERIAL;

        profileImageView = findViewById(R.id.profile_image_view);
        nameTextView = findViewById(R.id.profile_name_text_view);
        // Kept disabled until onPermissionGranted runs. A denied or removed permission leaves the
        // avatar unclickable, because those callbacks are empty.
        profileImageView.setEnabled(false);


        mPermissionCallback = new Permission.PermissionCallback() {
            @Override
            public void onPermissionGranted(int requestCode) {
                profileImageView.setEnabled(true);
            }

            @Override
            public void onPermissionDenied(int requestCode) {

            }

            @Override
            public void onPermissionAccessRemoved(int requestCode) {

            }
        };

        // Both storage permissions are asked for in one request with code 100. The library's
        // default rationale and settings dialogs use the titles given below.
        String PERMISSION[] = new String[2];
        PERMISSION[0] = Manifest.permission.READ_EXTERNAL_STORAGE;
        PERMISSION[1] = Manifest.permission.WRITE_EXTERNAL_STORAGE;

        this.requestAppPermissions(new Permission.PermissionBuilder(PERMISSION, 100, mPermissionCallback)
                        .enableDefaultRationalDialog("Read/Write Storage", "")
                        .enableDefaultSettingDialog("Enable Read/Write Storage", "")
                        .build()
        );

        fNameEditText = findViewById(R.id.profile_fname_edit_text);
        lNameEditText = findViewById(R.id.profile_lname_edit_text);
        phoneEditText = findViewById(R.id.profile_phone_edit_text);
        editProfileButton = findViewById(R.id.edit_profile_button);


        nameTextView.setText(Helper.getUserFName(EditProfileActivity.this) + " " + Helper.getUserLName(EditProfileActivity.this));
        fNameEditText.setText(Helper.getUserFName(EditProfileActivity.this));
        lNameEditText.setText(Helper.getUserLName(EditProfileActivity.this));
        phoneEditText.setText(Helper.getUserPhone(EditProfileActivity.this));

        // A stored picture name is loaded from BASE_URL/uploads/<name> and cropped to a circle.
        // Otherwise a round letter avatar is built from the first name.
        if (Helper.getProfilePic(EditProfileActivity.this).length() > 0) {
            Picasso
                    .with(EditProfileActivity.this)
                    .load(Params.BASE_URL + "/uploads/" + Helper.getProfilePic(EditProfileActivity.this))
                    .transform(new CircleTransformation())
                    .into(profileImageView);
        } else {
            String firstName = Helper.getUserFName(EditProfileActivity.this);
            // The color is keyed on up to the first three letters and the badge shows the first
            // letter. Math.min keeps substring in range for short names; for example, "Al" gives
            // key "Al" and letter "A".
            int color1 = generator.getColor(firstName.substring(0, Math.min(3, firstName.length())));
            TextDrawable drawable1 = TextDrawable.builder()
                    .buildRound(firstName.substring(0, Math.min(1, firstName.length())), color1);
            profileImageView.setImageDrawable(drawable1);
        }


        profileImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each picture gets a new name from the current time, such as IMG_<millis>.jpg, in
                // the ShowMyGoal/Pictures directory. The config is set, then the directory is
                // prepared, then the chooser is shown.
                new CroperinoConfig("IMG_" + System.currentTimeMillis() + ".jpg", "/ShowMyGoal/Pictures", "/sdcard/ShowMyGoal/Pictures");
                CroperinoFileUtil.verifyStoragePermissions(EditProfileActivity.this);
                CroperinoFileUtil.setupDirectory(EditProfileActivity.this);
                Croperino.prepareChooser(EditProfileActivity.this, "Profile Pic from...", ContextCompat.getColor(EditProfileActivity.this, R.color.colorPrimary));
            }
        });

        editProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No checks are made here; the three fields are sent as typed, empty values
                // included.
                updateProfile(fNameEditText.getText().toString(), lNameEditText.getText().toString(), phoneEditText.getText().toString());
            }
        });


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, and any result other than RESULT_OK, is ignored.
        switch (requestCode) {
            case CroperinoConfig.REQUEST_TAKE_PHOTO: // photo taken with the camera
                if (resultCode == RESULT_OK) {
                    Croperino.runCropImage(CroperinoFileUtil.getmFileTemp(), this, true, 1, 1, R.color.colorPrimary, 0);
                }
                break;
            case CroperinoConfig.REQUEST_PICK_FILE: // file picked from the gallery
                if (resultCode == RESULT_OK) {
                    // For a gallery pick, the picked Intent data is handed to newGalleryFile
                    // before the cropper is started on the same temp file that the camera path
                    // uses.
                    CroperinoFileUtil.newGalleryFile(data, EditProfileActivity.this);
                    Croperino.runCropImage(CroperinoFileUtil.getmFileTemp(), this, true, 1, 1, R.color.colorPrimary, 0);
                }
                break;
            case CroperinoConfig.REQUEST_CROP_PHOTO: // cropping finished
                if (resultCode == RESULT_OK) {
                    // The cropped file is shown at once, before the upload is answered, so the
                    // preview changes even if the upload later fails.
                    Uri picUri = Uri.fromFile(CroperinoFileUtil.getmFileTemp());
                    Picasso.with(EditProfileActivity.this).load(picUri).transform(new CircleTransformation()).into(profileImageView);
                    updateProfilePic(CroperinoFileUtil.getmFileTemp());
                }
                break;
        }
    }

    /**
     * Sends the cropped file as a multipart upload together with the user id. The dialog is hidden
     * from the progress callback once the uploaded bytes reach the total, so it closes before the
     * server replies; onResponse does not hide it.
     */
    private void updateProfilePic(final File pic) {
        if (Helper.isConnected(EditProfileActivity.this)) {

            Helper.showProgressDialog(EditProfileActivity.this);
            AndroidNetworking.upload(Params.BASE_URL + "/app/index.php/andapp/upload_profilepic")
                    .addMultipartParameter("user_id", Helper.getUserId(EditProfileActivity.this) + "")
                    .addMultipartFile("profile_pic", pic)
                    .setTag("UP_PP")
                    .setPriority(Priority.HIGH)
                    .build()
                    .setUploadProgressListener(new UploadProgressListener() {
                        @Override
                        public void onProgress(long bytesUploaded, long totalBytes) {
                            Log.d("TOTAL:" + totalBytes, "PRO: " + bytesUploaded);
                            if (bytesUploaded >= totalBytes) {
                                Helper.hideProgressDialog();
                            }
                        }
                    })
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d("RESPONSE", response.toString());
                            try {
                                if (response.getInt("success") == 1) {
                                    Toast.makeText(EditProfileActivity.this, "Profile Pic Updated", Toast.LENGTH_SHORT).show();
                                    // Stores the local file name, such as IMG_<millis>.jpg.
                                    // onCreate later appends that name to the uploads path.
                                    Helper.setProfilePic(EditProfileActivity.this, pic.getName());
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError error) {
                            Helper.hideProgressDialog();
                            Helper.showErrorAlertWithMessage("Network Error", EditProfileActivity.this);
                        }
                    });
        } else {
            Helper.showInternetError(EditProfileActivity.this);
        }
    }

    /**
     * Posts the edited names and phone number. It uses the same "UP_PP" tag as the picture upload.
     */
    private void updateProfile(final String firstname, final String lastname, final String phone) {
        if (Helper.isConnected(EditProfileActivity.this)) {

            Helper.showProgressDialog(EditProfileActivity.this);
            AndroidNetworking.post(Params.BASE_URL + "/app/index.php/andapp/edit_profile")
                    .addBodyParameter("user_id", Helper.getUserId(EditProfileActivity.this) + "")
                    .addBodyParameter("firstname", firstname)
                    .addBodyParameter("lastname", lastname)
                    .addBodyParameter("phoneno", phone)
                    .setTag("UP_PP")
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Helper.hideProgressDialog();
                            Log.d("RESPONSE", response.toString());
                            try {
                                if (response.getInt("success") == 1) {
                                    Toast.makeText(EditProfileActivity.this, "Profile Updated", Toast.LENGTH_SHORT).show();
                                    // Saves the values captured at click time, not the current
                                    // field contents. The header name text is not refreshed here.
                                    Helper.updateProfile(EditProfileActivity.this, firstname, lastname, phone);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError error) {
                            Helper.hideProgressDialog();
                            Helper.showErrorAlertWithMessage("Network Error", EditProfileActivity.this);

                        }
                    });
        } else {
            Helper.showInternetError(EditProfileActivity.this);
        }
    }

}
