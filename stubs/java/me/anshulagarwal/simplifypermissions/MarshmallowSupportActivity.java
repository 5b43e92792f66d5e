// Stand-in for Simplify-Permissions (me.anshulagarwal.simplifypermissions), not served by any
// registry: an AppCompatActivity that asks for runtime permissions and reports the outcome.
package me.anshulagarwal.simplifypermissions;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * requestAppPermissions reports onPermissionGranted at once when every permission is already held;
 * otherwise it asks the system and reports from onRequestPermissionsResult. After a refusal it shows
 * the rationale dialog (which can ask again) or, after "don't ask again", the settings dialog (on
 * return from Settings the permissions are checked again), when the Permission enables them.
 */
public abstract class MarshmallowSupportActivity extends AppCompatActivity {

    private static final String DEFAULT_RATIONAL_MESSAGE = "This feature needs the permission to work.";
    private static final String DEFAULT_SETTING_MESSAGE =
            "Allow the permission in the app's settings to use this feature.";

    private final SparseArray<Permission> pending = new SparseArray<>();
    private Permission awaitingSettings;

    public void requestAppPermissions(Permission permission) {
        if (allHeld(permission.getPermissions())) {
            granted(permission);
            return;
        }
        pending.put(permission.getRequestCode(), permission);
        ActivityCompat.requestPermissions(this, permission.getPermissions(), permission.getRequestCode());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Permission permission = pending.get(requestCode);
        if (permission == null) {
            return;
        }
        pending.remove(requestCode);
        if (allHeld(permission.getPermissions())) {
            granted(permission);
        } else if (grantResults.length == 0) {
            // the request was interrupted before the user answered
            denied(permission);
        } else if (canAskAgain(permission.getPermissions())) {
            if (permission.hasRationalDialog()) {
                showRationalDialog(permission);
            } else {
                denied(permission);
            }
        } else if (permission.hasSettingDialog()) {
            showSettingDialog(permission);
        } else {
            removed(permission);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (awaitingSettings != null) {
            Permission permission = awaitingSettings;
            awaitingSettings = null;
            if (allHeld(permission.getPermissions())) {
                granted(permission);
            } else {
                removed(permission);
            }
        }
    }

    private void showRationalDialog(final Permission permission) {
        new AlertDialog.Builder(this)
                .setTitle(permission.getRationalTitle())
                .setMessage(orDefault(permission.getRationalMessage(), DEFAULT_RATIONAL_MESSAGE))
                .setPositiveButton("Ask again", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        pending.put(permission.getRequestCode(), permission);
                        ActivityCompat.requestPermissions(MarshmallowSupportActivity.this,
                                permission.getPermissions(), permission.getRequestCode());
                    }
                })
                .setNegativeButton("Not now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        denied(permission);
                    }
                })
                .setCancelable(false)
                .show();
    }

    private void showSettingDialog(final Permission permission) {
        new AlertDialog.Builder(this)
                .setTitle(permission.getSettingTitle())
                .setMessage(orDefault(permission.getSettingMessage(), DEFAULT_SETTING_MESSAGE))
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        awaitingSettings = permission;
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", getPackageName(), null));
                        try {
                            startActivity(intent);
                        } catch (android.content.ActivityNotFoundException e) {
                            awaitingSettings = null;
                            removed(permission);
                        }
                    }
                })
                .setNegativeButton("Not now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removed(permission);
                    }
                })
                .setCancelable(false)
                .show();
    }

    private boolean allHeld(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** True when every refused permission may still be asked for (none has "don't ask again"). */
    private boolean canAskAgain(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED
                    && !ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                return false;
            }
        }
        return true;
    }

    private static String orDefault(String text, String fallback) {
        return text == null || text.trim().isEmpty() ? fallback : text;
    }

    private static void granted(Permission permission) {
        if (permission.getCallback() != null) {
            permission.getCallback().onPermissionGranted(permission.getRequestCode());
        }
    }

    private static void denied(Permission permission) {
        if (permission.getCallback() != null) {
            permission.getCallback().onPermissionDenied(permission.getRequestCode());
        }
    }

    private static void removed(Permission permission) {
        if (permission.getCallback() != null) {
            permission.getCallback().onPermissionAccessRemoved(permission.getRequestCode());
        }
    }
}
