// Stand-in for Fast Android Networking (com.androidnetworking), not served by any registry:
// the progress callback of a multipart upload, called on the main thread.
package com.androidnetworking.interfaces;

public interface UploadProgressListener {

    /** The last call has bytesUploaded == totalBytes. */
    void onProgress(long bytesUploaded, long totalBytes);
}
