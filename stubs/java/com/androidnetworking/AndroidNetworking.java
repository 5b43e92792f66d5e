// Stand-in for Fast Android Networking (com.androidnetworking), not served by any registry:
// the entry point that starts POST and multipart upload requests.
package com.androidnetworking;

import android.content.Context;

import com.androidnetworking.common.ANRequest;

public class AndroidNetworking {

    private AndroidNetworking() {
    }

    /** Accepted; requests need no context. */
    public static void initialize(Context context) {
    }

    /** A POST whose body is the form fields added with addBodyParameter. */
    public static ANRequest.PostRequestBuilder post(String url) {
        return new ANRequest.PostRequestBuilder(url);
    }

    /** A multipart/form-data POST with text parts and file parts. */
    public static ANRequest.MultiPartBuilder upload(String url) {
        return new ANRequest.MultiPartBuilder(url);
    }
}
