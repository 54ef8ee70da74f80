// Stand-in for the ad library's HTTP client: real HttpURLConnection requests on a background
// thread (POST form when params are given, else GET); replies reach the listener on the main thread.
package com.smart.adlibrary.net;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class HttpClient {
    private static final String TAG = "HttpClient";
    private static final HttpClient INSTANCE = new HttpClient();
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private HttpClient() {
    }

    public static HttpClient getInstance() {
        return INSTANCE;
    }

    public void request(String url, String params, HttpListener listener) {
        request(url, params, listener, null);
    }

    public void request(final String url, final String params, final HttpListener listener, final Object tag) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final HttpResponse response = send(url, params);
                    Log.d(TAG, tag + " " + url + " -> " + response.getCode());
                    if (listener != null) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onResponse(response);
                            }
                        });
                    }
                } catch (IOException e) {
                    Log.e(TAG, tag + " " + url + " failed", e);
                }
            }
        });
    }

    private static HttpResponse send(String url, String params) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (params != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(params.getBytes("UTF-8"));
                } finally {
                    out.close();
                }
            }
            int code = conn.getResponseCode();
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            if (in != null) {
                try {
                    byte[] b = new byte[4096];
                    int n;
                    while ((n = in.read(b)) != -1) {
                        buf.write(b, 0, n);
                    }
                } finally {
                    in.close();
                }
            }
            return new HttpResponse(code, buf.toString("UTF-8"));
        } finally {
            conn.disconnect();
        }
    }
}
