package com.cydanex.lib;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The SDK's requests: each GET runs on its own thread and its answer body is logged under the tag.
 * When the app defines the string resource "shadow_host" (e.g. "http://127.0.0.1:8765/"), it
 * replaces the scheme and host of every URL, so runs reach that machine and not the named hosts.
 */
public class ShadowNetwork {

    private static final String TAG = "*** SHADOW ***:";

    private static ShadowNetwork network;

    public static synchronized ShadowNetwork sharedInstance() {
        if (network == null) {
            network = new ShadowNetwork();
        }
        return network;
    }

    public void get(Context context, final String url) {
        final String target = localUrl(context, url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream()
                            : connection.getErrorStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    int n;
                    while (in != null && (n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                    connection.disconnect();
                    Log.d(TAG, url + " -> " + out.toString("UTF-8"));
                } catch (Exception e) {
                    Log.w(TAG, "request failed: " + target, e);
                }
            }
        }).start();
    }

    private static String localUrl(Context context, String url) {
        int id = context.getResources().getIdentifier("shadow_host", "string", context.getPackageName());
        if (id == 0) {
            return url;
        }
        String host = context.getString(id).replaceAll("/+$", "");
        return host + url.replaceFirst("^[a-z]+://[^/]*", "");
    }
}
