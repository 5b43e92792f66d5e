// Stand-in for Simplify-Permissions (me.anshulagarwal.simplifypermissions), not served by any
// registry: a runtime permission request (permissions, request code, callback, dialog options).
package me.anshulagarwal.simplifypermissions;

/** What MarshmallowSupportActivity.requestAppPermissions asks for; made with PermissionBuilder. */
public class Permission {

    /** The outcome of a request, called on the main thread with the request code. */
    public interface PermissionCallback {
        /** Every permission is held. */
        void onPermissionGranted(int requestCode);

        /** At least one permission was refused and may be asked for again. */
        void onPermissionDenied(int requestCode);

        /** At least one permission was refused with "don't ask again" (only Settings can give it). */
        void onPermissionAccessRemoved(int requestCode);
    }

    private final String[] permissions;
    private final int requestCode;
    private final PermissionCallback callback;
    private final boolean rationalDialog;
    private final String rationalTitle;
    private final String rationalMessage;
    private final boolean settingDialog;
    private final String settingTitle;
    private final String settingMessage;

    private Permission(PermissionBuilder builder) {
        permissions = builder.permissions.clone();
        requestCode = builder.requestCode;
        callback = builder.callback;
        rationalDialog = builder.rationalDialog;
        rationalTitle = builder.rationalTitle;
        rationalMessage = builder.rationalMessage;
        settingDialog = builder.settingDialog;
        settingTitle = builder.settingTitle;
        settingMessage = builder.settingMessage;
    }

    String[] getPermissions() {
        return permissions;
    }

    int getRequestCode() {
        return requestCode;
    }

    PermissionCallback getCallback() {
        return callback;
    }

    boolean hasRationalDialog() {
        return rationalDialog;
    }

    String getRationalTitle() {
        return rationalTitle;
    }

    String getRationalMessage() {
        return rationalMessage;
    }

    boolean hasSettingDialog() {
        return settingDialog;
    }

    String getSettingTitle() {
        return settingTitle;
    }

    String getSettingMessage() {
        return settingMessage;
    }

    public static class PermissionBuilder {
        private final String[] permissions;
        private final int requestCode;
        private final PermissionCallback callback;
        private boolean rationalDialog;
        private String rationalTitle;
        private String rationalMessage;
        private boolean settingDialog;
        private String settingTitle;
        private String settingMessage;

        /** requestCode must fit in 16 bits (a FragmentActivity rule). */
        public PermissionBuilder(String[] permissions, int requestCode, PermissionCallback callback) {
            this.permissions = permissions == null ? new String[0] : permissions;
            this.requestCode = requestCode;
            this.callback = callback;
        }

        /** After a refusal that may be asked again, explain in a dialog that offers to ask again. */
        public PermissionBuilder enableDefaultRationalDialog(String title, String message) {
            rationalDialog = true;
            rationalTitle = title;
            rationalMessage = message;
            return this;
        }

        /** After a "don't ask again" refusal, show a dialog that opens the app's settings. */
        public PermissionBuilder enableDefaultSettingDialog(String title, String message) {
            settingDialog = true;
            settingTitle = title;
            settingMessage = message;
            return this;
        }

        public Permission build() {
            return new Permission(this);
        }
    }
}
