/*
 * Replaces xUtils3's HTTP manager (x.http(); not served by Maven Central): post runs
 * the request on a background thread with HttpURLConnection and calls the callback on the main
 * thread. An IOException or an HTTP status >= 400 goes to onError; onFinished always comes last.
 */
package org.xutils.http;

import android.os.Handler;
import android.os.Looper;

import org.xutils.common.Callback;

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
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class HttpManager {

    private static final int TIMEOUT_MS = 15 * 1000;
    private static final String UTF8 = "UTF-8";

    private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "xutils-http");
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * Unlike xUtils3, whose post is generic in the result type and returns a Callback.Cancelable,
     * this stub takes only a String callback and returns nothing, so a caller gets no handle to
     * cancel the request.
     */
    public void post(RequestParams params, Callback.CommonCallback<String> callback) {
        executor.execute(new Task(params, callback));
    }

    private static final class Task implements Runnable {
        private final RequestParams params;
        private final Callback.CommonCallback<String> callback;
        private final Handler main = new Handler(Looper.getMainLooper());

        Task(RequestParams params, Callback.CommonCallback<String> callback) {
            this.params = params;
            this.callback = callback;
        }

        @Override
        public void run() {
            String result = null;
            Throwable error = null;
            try {
                result = execute(params);
            } catch (Throwable e) {
                error = e;
            }
            final String finalResult = result;
            final Throwable finalError = error;
            main.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (finalError != null) {
                            callback.onError(finalError, false);
                        } else {
                            try {
                                callback.onSuccess(finalResult);
                            } catch (Throwable e) {
                                callback.onError(e, true);
                            }
                        }
                    } finally {
                        callback.onFinished();
                    }
                }
            });
        }
    }

    static String execute(RequestParams params) throws IOException {
        String url = params.uri;
        if (!params.queryParams.isEmpty()) {
            url += (url.contains("?") ? "&" : "?") + encode(params.queryParams);
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            if (params.isMultipart()) {
                String boundary = "----xutils" + System.nanoTime();
                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                writeMultipart(conn.getOutputStream(), params.bodyParams, boundary);
            } else {
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + UTF8);
                OutputStream out = conn.getOutputStream();
                out.write(encode(params.bodyParams).getBytes(UTF8));
                out.close();
            }
            int code = conn.getResponseCode();
            String body = read(code >= 400 ? conn.getErrorStream() : conn.getInputStream());
            if (code >= 400) {
                throw new IOException("HTTP " + code + " " + conn.getResponseMessage() + ": " + body);
            }
            return body;
        } finally {
            conn.disconnect();
        }
    }

    private static String encode(List<? extends Map.Entry<String, ?>> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, ?> param : params) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(param.getKey(), UTF8)).append('=')
                    .append(URLEncoder.encode(String.valueOf(param.getValue()), UTF8));
        }
        return sb.toString();
    }

    private static void writeMultipart(OutputStream out, List<Map.Entry<String, Object>> params,
                                       String boundary) throws IOException {
        for (Map.Entry<String, Object> param : params) {
            StringBuilder head = new StringBuilder("--").append(boundary)
                    .append("\r\nContent-Disposition: form-data; name=\"").append(param.getKey()).append('"');
            if (param.getValue() instanceof File) {
                File file = (File) param.getValue();
                String type = URLConnection.guessContentTypeFromName(file.getName());
                head.append("; filename=\"").append(file.getName()).append("\"\r\nContent-Type: ")
                        .append(type != null ? type : "application/octet-stream").append("\r\n\r\n");
                out.write(head.toString().getBytes(UTF8));
                InputStream in = new FileInputStream(file);
                try {
                    copy(in, out);
                } finally {
                    in.close();
                }
            } else {
                head.append("\r\n\r\n").append(param.getValue());
                out.write(head.toString().getBytes(UTF8));
            }
            out.write("\r\n".getBytes(UTF8));
        }
        out.write(("--" + boundary + "--\r\n").getBytes(UTF8));
        out.close();
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            copy(in, out);
        } finally {
            in.close();
        }
        return out.toString(UTF8);
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
