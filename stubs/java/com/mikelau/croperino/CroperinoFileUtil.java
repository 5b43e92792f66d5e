// Stand-in for Croperino (com.mikelau.croperino), not served by any registry:
// the temp picture file of the pick-and-crop flow and the storage permission check.
package com.mikelau.croperino;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CroperinoFileUtil {

    private static final String TAG = "Croperino";
    private static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private static File mFileTemp;

    private CroperinoFileUtil() {
    }

    /**
     * True when both storage permissions are held; otherwise asks for them (request code
     * CroperinoConfig.REQUEST_PERMISSIONS) and returns false.
     */
    public static boolean verifyStoragePermissions(Activity activity) {
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        for (String permission : STORAGE_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, STORAGE_PERMISSIONS,
                        CroperinoConfig.REQUEST_PERMISSIONS);
                return false;
            }
        }
        return true;
    }

    /**
     * Makes the picture folder and points the temp file at the configured image name in it. The
     * folder is the configured absolute one when it lies in the shared storage and can be written,
     * else the configured relative folder under the app's external files (or, without external
     * storage, internal files). Each of these is among the FileProvider paths the camera writes to.
     */
    public static void setupDirectory(Context context) {
        File folder = null;
        String raw = CroperinoConfig.getRawDirectory();
        if (raw != null) {
            File candidate = new File(raw);
            if (isInside(candidate, Environment.getExternalStorageDirectory())
                    && (candidate.isDirectory() || candidate.mkdirs()) && candidate.canWrite()) {
                folder = candidate;
            }
        }
        String relative = CroperinoConfig.getDirectory() == null ? "" : CroperinoConfig.getDirectory();
        if (folder == null) {
            File external = context.getExternalFilesDir(null);
            if (external != null) {
                File candidate = new File(external, relative);
                if ((candidate.isDirectory() || candidate.mkdirs()) && candidate.canWrite()) {
                    folder = candidate;
                }
            }
        }
        if (folder == null) {
            folder = new File(context.getFilesDir(), relative);
            folder.mkdirs();
        }
        String name = CroperinoConfig.getImageName();
        if (name == null) {
            name = "IMG_" + System.currentTimeMillis() + ".jpg";
        }
        mFileTemp = new File(folder, name);
    }

    private static boolean isInside(File file, File root) {
        if (root == null) {
            return false;
        }
        try {
            return file.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /** The picture file of the current pick (null before setupDirectory). */
    public static File getmFileTemp() {
        return mFileTemp;
    }

    /**
     * Copies the image picked in the gallery (the Intent's data Uri) into the temp file and returns
     * it, or returns null when it cannot be read.
     */
    public static File newGalleryFile(Intent data, Context context) {
        Uri uri = data == null ? null : data.getData();
        if (uri == null) {
            return null;
        }
        if (mFileTemp == null) {
            setupDirectory(context);
        }
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            OutputStream out = new FileOutputStream(mFileTemp);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
                out.close();
            }
            return mFileTemp;
        } catch (IOException | SecurityException e) {
            Log.w(TAG, "Can't copy the picked image " + uri, e);
            mFileTemp.delete();
            return null;
        }
    }
}
