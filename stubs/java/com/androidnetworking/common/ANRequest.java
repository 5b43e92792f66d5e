// Stand-in for Fast Android Networking (com.androidnetworking), not served by any registry:
// a built request and its two builders (form POST and multipart upload). The HTTP is done with
// java.net.HttpURLConnection on a background thread; callbacks come on the main thread.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Sends each request with HttpURLConnection on one of four daemon worker threads and posts the
 * outcome to the main thread through a Handler made on first use, unlike the library, which uses
 * OkHttp. build() copies the builder's maps, so later calls on the builder leave a built request
 * unchanged. A multipart upload reports progress as it writes its fixed-length body.
 */
public class ANRequest {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS = 30000;
    private static final int CHUNK = 8192;

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(4, new ThreadFactory() {
        private int count;

        @Override
        public synchronized Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "AndroidNetworking-" + (++count));
            thread.setDaemon(true);
            return thread;
        }
    });

    private static Handler mainHandler;

    private final String url;
    private final boolean multipart;
    private final Map<String, String> bodyParameters;
    private final Map<String, String> multipartParameters;
    private final Map<String, File> multipartFiles;
    private UploadProgressListener uploadProgressListener;
    private long lastReported;

    ANRequest(Builder<?> builder) {
        this.url = builder.url;
        this.multipart = builder instanceof MultiPartBuilder;
        this.bodyParameters = new LinkedHashMap<>(builder.bodyParameters);
        this.multipartParameters = new LinkedHashMap<>(builder.multipartParameters);
        this.multipartFiles = new LinkedHashMap<>(builder.multipartFiles);
    }

    /** Reports the bytes of the multipart body sent so far; returns this request for chaining. */
    public ANRequest setUploadProgressListener(UploadProgressListener listener) {
        this.uploadProgressListener = listener;
        return this;
    }

    /**
     * Sends the request in the background. The reply must be a JSON object; it goes to onResponse.
     * HTTP status 400 or more, a connection failure or another body goes to onError.
     */
    public void getAsJSONObject(final JSONObjectRequestListener listener) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject response = null;
                ANError error = null;
                try {
                    response = execute();
                } catch (ANError e) {
                    error = e;
                } catch (RuntimeException e) {
                    error = new ANError(0, null, ANError.CONNECTION_ERROR, e);
                }
                final JSONObject finalResponse = response;
                final ANError finalError = error;
                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        if (listener == null) {
                            return;
                        }
                        if (finalError != null) {
                            listener.onError(finalError);
                        } else {
                            listener.onResponse(finalResponse);
                        }
                    }
                });
            }
        });
    }

    private JSONObject execute() throws ANError {
        String body;
        int status;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Accept", "application/json");
            if (multipart) {
                writeMultipart(connection);
            } else {
                writeForm(connection);
            }
            status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            body = in == null ? "" : readAll(in);
        } catch (IOException e) {
            throw new ANError(0, null, ANError.CONNECTION_ERROR, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        if (status >= 400) {
            throw new ANError(status, body, ANError.RESPONSE_FROM_SERVER_ERROR, null);
        }
        try {
            Object value = new JSONTokener(body).nextValue();
            if (value instanceof JSONObject) {
                return (JSONObject) value;
            }
            throw new ANError(0, body, ANError.PARSE_ERROR, null);
        } catch (JSONException e) {
            throw new ANError(0, body, ANError.PARSE_ERROR, e);
        }
    }

    private void writeForm(HttpURLConnection connection) throws IOException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> entry : bodyParameters.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            form.append('=');
            form.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        byte[] bytes = form.toString().getBytes(UTF_8);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        connection.setFixedLengthStreamingMode(bytes.length);
        OutputStream out = connection.getOutputStream();
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
    }

    /** Writes the text parts, then the file parts, reporting the bytes sent as it goes. */
    private void writeMultipart(HttpURLConnection connection) throws IOException {
        String boundary = "AN-" + UUID.randomUUID().toString();
        ByteArrayOutputStream texts = new ByteArrayOutputStream();
        for (Map.Entry<String, String> entry : multipartParameters.entrySet()) {
            texts.write(("--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"" + quote(entry.getKey()) + "\"\r\n"
                    + "Content-Type: text/plain; charset=UTF-8\r\n\r\n").getBytes(UTF_8));
            texts.write(entry.getValue().getBytes(UTF_8));
            texts.write("\r\n".getBytes(UTF_8));
        }
        List<File> files = new ArrayList<>();
        List<byte[]> fileHeads = new ArrayList<>();
        long total = texts.size();
        for (Map.Entry<String, File> entry : multipartFiles.entrySet()) {
            File file = entry.getValue();
            if (file == null || !file.isFile()) {
                throw new IOException("Cannot read file for part " + entry.getKey() + ": " + file);
            }
            String type = URLConnection.guessContentTypeFromName(file.getName());
            byte[] head = ("--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"" + quote(entry.getKey())
                    + "\"; filename=\"" + quote(file.getName()) + "\"\r\n"
                    + "Content-Type: " + (type == null ? "application/octet-stream" : type) + "\r\n\r\n")
                    .getBytes(UTF_8);
            files.add(file);
            fileHeads.add(head);
            total += head.length + file.length() + 2;
        }
        byte[] end = ("--" + boundary + "--\r\n").getBytes(UTF_8);
        total += end.length;

        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        connection.setFixedLengthStreamingMode(total);
        OutputStream out = connection.getOutputStream();
        long sent = 0;
        lastReported = -1;
        try {
            out.write(texts.toByteArray());
            sent += texts.size();
            reportProgress(sent, total);
            byte[] buffer = new byte[CHUNK];
            for (int i = 0; i < files.size(); i++) {
                out.write(fileHeads.get(i));
                sent += fileHeads.get(i).length;
                InputStream in = new FileInputStream(files.get(i));
                try {
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        sent += n;
                        reportProgress(sent, total);
                    }
                } finally {
                    in.close();
                }
                out.write("\r\n".getBytes(UTF_8));
                sent += 2;
            }
            out.write(end);
            sent += end.length;
            out.flush();
        } finally {
            out.close();
        }
        reportProgress(sent, total);
    }

    /** Posts the progress when it has grown by a hundredth of the total since the last post, or is complete. */
    private void reportProgress(final long sent, final long total) {
        final UploadProgressListener listener = uploadProgressListener;
        if (listener == null || sent == lastReported
                || (sent < total && lastReported >= 0 && sent - lastReported < total / 100)) {
            return;
        }
        lastReported = sent;
        postToMain(new Runnable() {
            @Override
            public void run() {
                listener.onProgress(sent, total);
            }
        });
    }

    private static String quote(String value) {
        return value.replace("\"", "%22").replace("\r", "").replace("\n", "");
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[CHUNK];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            return new String(bytes.toByteArray(), UTF_8);
        } finally {
            in.close();
        }
    }

    private static synchronized void postToMain(Runnable runnable) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(runnable);
    }

    /** What both builders share; every method returns the builder, in any order before build(). */
    public abstract static class Builder<T extends Builder<T>> {
        final String url;
        final Map<String, String> bodyParameters = new LinkedHashMap<>();
        final Map<String, String> multipartParameters = new LinkedHashMap<>();
        final Map<String, File> multipartFiles = new LinkedHashMap<>();

        Builder(String url) {
            this.url = url;
        }

        abstract T self();

        /** Accepted; the stand-in does not cancel requests by tag. */
        public T setTag(Object tag) {
            return self();
        }

        /** Accepted; every request runs as soon as a worker thread is free. */
        public T setPriority(Priority priority) {
            return self();
        }

        /** Accepted; the stand-in never caches, so every answer comes from the network. */
        public T getResponseOnlyFromNetwork() {
            return self();
        }

        public ANRequest build() {
            return new ANRequest(this);
        }
    }

    /** A form POST (application/x-www-form-urlencoded). */
    public static class PostRequestBuilder extends Builder<PostRequestBuilder> {

        public PostRequestBuilder(String url) {
            super(url);
        }

        @Override
        PostRequestBuilder self() {
            return this;
        }

        /** Adds a form field; a null value is sent as an empty string. */
        public PostRequestBuilder addBodyParameter(String key, String value) {
            if (key != null) {
                bodyParameters.put(key, value == null ? "" : value);
            }
            return this;
        }
    }

    /** A multipart/form-data POST. */
    public static class MultiPartBuilder extends Builder<MultiPartBuilder> {

        public MultiPartBuilder(String url) {
            super(url);
        }

        @Override
        MultiPartBuilder self() {
            return this;
        }

        /** Adds a text part; a null value is sent as an empty string. */
        public MultiPartBuilder addMultipartParameter(String key, String value) {
            if (key != null) {
                multipartParameters.put(key, value == null ? "" : value);
            }
            return this;
        }

        /** Adds a file part, sent with the file's name. */
        public MultiPartBuilder addMultipartFile(String key, File file) {
            if (key != null) {
                multipartFiles.put(key, file);
            }
            return this;
        }
    }
}
