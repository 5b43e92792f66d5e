// Stand-in for Croperino (com.mikelau.croperino), not served by any registry:
// offers camera or gallery for a picture, then crops it to the aspect asked (centred) in place.
package com.mikelau.croperino;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * The flow, all reported through the calling activity's onActivityResult:
 * prepareChooser starts the camera (result REQUEST_TAKE_PHOTO, the photo written into
 * CroperinoFileUtil.getmFileTemp()) or the gallery (result REQUEST_PICK_FILE, then
 * CroperinoFileUtil.newGalleryFile copies the pick into the temp file); runCropImage crops the file
 * in place and reports REQUEST_CROP_PHOTO. The camera writes through a FileProvider with the
 * authority "<package>.croperino.fileprovider", which the app's manifest must declare with the
 * paths in res/xml/croperino_file_paths.xml; without it only the gallery works (from Android 7).
 */
public class Croperino {

    private static final String TAG = "Croperino";
    /** Appended to the package name: the authority of the FileProvider the camera writes through. */
    private static final String AUTHORITY_SUFFIX = ".croperino.fileprovider";
    /** The longest side of a cropped picture, in pixels. */
    private static final int MAX_SIDE = 1024;

    private Croperino() {
    }

    /** Shows a dialog titled with the message (on the colour) offering Camera and Gallery. */
    public static void prepareChooser(final Activity activity, String message, int color) {
        TextView title = new TextView(activity);
        title.setText(message);
        title.setTextColor(0xFFFFFFFF);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setBackgroundColor(color);
        int padding = Math.round(16 * activity.getResources().getDisplayMetrics().density);
        title.setPadding(padding, padding, padding, padding);
        new AlertDialog.Builder(activity)
                .setCustomTitle(title)
                .setItems(new CharSequence[] {"Camera", "Gallery"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            prepareCamera(activity);
                        } else {
                            prepareGallery(activity);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** Starts the camera writing into the temp file, for REQUEST_TAKE_PHOTO. */
    private static void prepareCamera(Activity activity) {
        if (CroperinoFileUtil.getmFileTemp() == null) {
            CroperinoFileUtil.setupDirectory(activity);
        }
        File file = CroperinoFileUtil.getmFileTemp();
        Uri output;
        try {
            output = FileProvider.getUriForFile(activity, activity.getPackageName() + AUTHORITY_SUFFIX, file);
        } catch (IllegalArgumentException e) {
            if (Build.VERSION.SDK_INT >= 24) {
                Log.w(TAG, "Can't hand " + file + " to the camera: is <package>" + AUTHORITY_SUFFIX
                        + " declared with croperino_file_paths?", e);
                Toast.makeText(activity, "The camera can't be used here; pick from the gallery",
                        Toast.LENGTH_LONG).show();
                return;
            }
            output = Uri.fromFile(file);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.setClipData(ClipData.newRawUri("output", output));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivityForResult(intent, CroperinoConfig.REQUEST_TAKE_PHOTO);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "No camera app found", Toast.LENGTH_SHORT).show();
        } catch (SecurityException e) {
            // the manifest declares CAMERA and it is not granted yet
            ActivityCompat.requestPermissions(activity, new String[] {Manifest.permission.CAMERA},
                    CroperinoConfig.REQUEST_PERMISSIONS);
            Toast.makeText(activity, "Allow the camera, then choose Camera again", Toast.LENGTH_LONG).show();
        }
    }

    /** Starts an image picker, for REQUEST_PICK_FILE. */
    private static void prepareGallery(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            activity.startActivityForResult(intent, CroperinoConfig.REQUEST_PICK_FILE);
        } catch (ActivityNotFoundException e) {
            Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            try {
                activity.startActivityForResult(pick, CroperinoConfig.REQUEST_PICK_FILE);
            } catch (ActivityNotFoundException e2) {
                Toast.makeText(activity, "No gallery app found", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Crops the picture in the file, here and now, to the largest centred rectangle of
     * aspectX:aspectY (turned upright by its EXIF orientation, longest side at most 1024 pixels) and
     * writes it back to the file as JPEG. Then the activity's onActivityResult gets
     * REQUEST_CROP_PHOTO with RESULT_OK (data: the file's Uri), or RESULT_CANCELED when the file
     * could not be read or written, from the main thread once the current callback has returned.
     * isScalable, color and bgColor concern the look of a crop screen; there is none.
     */
    public static void runCropImage(File file, final Activity ctx, boolean isScalable, int aspectX, int aspectY,
                                    int color, int bgColor) {
        boolean cropped = file != null && crop(file, aspectX > 0 ? aspectX : 1, aspectY > 0 ? aspectY : 1);
        final int resultCode = cropped ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
        final Intent data = new Intent();
        if (file != null) {
            data.setData(Uri.fromFile(file));
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                deliverResult(ctx, CroperinoConfig.REQUEST_CROP_PHOTO, resultCode, data);
            }
        });
    }

    private static boolean crop(File file, int aspectX, int aspectY) {
        String path = file.getAbsolutePath();
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            decode(file, bounds);
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                Log.w(TAG, "Not a picture: " + path);
                return false;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (Math.min(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            Bitmap source = decode(file, options);
            if (source == null) {
                return false;
            }
            int rotation = rotationOf(path);
            if (rotation != 0) {
                Matrix rotate = new Matrix();
                rotate.postRotate(rotation);
                Bitmap upright = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                        rotate, true);
                if (upright != source) {
                    source.recycle();
                }
                source = upright;
            }

            int width = source.getWidth();
            int height = source.getHeight();
            int cropWidth;
            int cropHeight;
            if ((long) width * aspectY > (long) height * aspectX) {
                cropHeight = height;
                cropWidth = Math.max(1, (int) ((long) height * aspectX / aspectY));
            } else {
                cropWidth = width;
                cropHeight = Math.max(1, (int) ((long) width * aspectY / aspectX));
            }
            float scale = Math.min(1f, MAX_SIDE / (float) Math.max(cropWidth, cropHeight));
            Matrix shrink = new Matrix();
            shrink.setScale(scale, scale);
            Bitmap result = Bitmap.createBitmap(source, (width - cropWidth) / 2, (height - cropHeight) / 2,
                    cropWidth, cropHeight, shrink, true);

            File temp = new File(path + ".crop");
            OutputStream out = new FileOutputStream(temp);
            boolean written;
            try {
                written = result.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
            if (result != source) {
                result.recycle();
            }
            source.recycle();
            if (!written) {
                temp.delete();
                return false;
            }
            if (!temp.renameTo(file)) {
                file.delete();
                if (!temp.renameTo(file)) {
                    temp.delete();
                    return false;
                }
            }
            return true;
        } catch (IOException | OutOfMemoryError | IllegalArgumentException e) {
            Log.w(TAG, "Can't crop " + path, e);
            return false;
        }
    }

    private static Bitmap decode(File file, BitmapFactory.Options options) throws IOException {
        InputStream in = new BufferedInputStream(new FileInputStream(file));
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    private static int rotationOf(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException | RuntimeException e) {
            // no readable EXIF: leave the picture as it is
            return 0;
        }
    }

    /**
     * Calls the activity's onActivityResult (a protected platform method, hence reflection), as the
     * system does when a started activity finishes.
     */
    private static void deliverResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (activity.isFinishing()) {
            return;
        }
        try {
            Method method = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
            method.setAccessible(true);
            method.invoke(activity, requestCode, resultCode, data);
        } catch (NoSuchMethodException | IllegalAccessException e) {
            throw new IllegalStateException("Can't report the crop result", e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new IllegalStateException(cause);
        }
    }
}
