// Stand-in for Croperino (com.mikelau.croperino), not served by any registry:
// the picture name and folders for the next pick, and the request codes the flow reports with.
package com.mikelau.croperino;

/**
 * Making a CroperinoConfig stores its arguments for CroperinoFileUtil.setupDirectory: the picture's
 * file name, a folder relative to the app's storage and an absolute folder tried first.
 */
public class CroperinoConfig {

    /** onActivityResult request code: the camera wrote its photo into CroperinoFileUtil.getmFileTemp(). */
    public static final int REQUEST_TAKE_PHOTO = 1;
    /** onActivityResult request code: a gallery image was picked (pass the Intent to newGalleryFile). */
    public static final int REQUEST_PICK_FILE = 2;
    /** onActivityResult request code: runCropImage has cropped the picture in place. */
    public static final int REQUEST_CROP_PHOTO = 3;
    /** Request code of the storage and camera permission requests Croperino makes itself. */
    public static final int REQUEST_PERMISSIONS = 3170;

    private static String imageName;
    private static String directory;
    private static String rawDirectory;

    public CroperinoConfig(String imageName, String directory, String rawDirectory) {
        CroperinoConfig.imageName = imageName;
        CroperinoConfig.directory = directory;
        CroperinoConfig.rawDirectory = rawDirectory;
    }

    public static String getImageName() {
        return imageName;
    }

    public static String getDirectory() {
        return directory;
    }

    public static String getRawDirectory() {
        return rawDirectory;
    }
}
