/*
 * Shows images either from a local file, decoded at once on the calling thread, or from a URL,
 * handled on a new thread per call. The URL path formats the address, looks for the md5-named file
 * in the image cache, downloads it through fetch only when missing, then decodes it off the main
 * thread and posts the bitmap to the main handler. cacheImage reuses this path with no view, so
 * only the download happens.
 */
package com.zalsaro.common.wrapper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.zalsaro.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads images into views. URLs are fetched on a background thread into Utils.getImageCacheDir(),
 * named by Md5FileNameGenerator after the formatted URL; a cached file is used as it is. A failed
 * load leaves the view unchanged.
 */
public class AppImageLoader {

    /**
     * Bound to the main looper, so bitmaps decoded on worker threads are set on the UI thread.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public static void loadImage(Context context, ImageView imageView, File file) {
        if (file == null || !file.exists()) {
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Same as the next method with the URL and view arguments swapped.
     */
    public static void loadImage(Context context, String url, ImageView imageView) {
        loadImage(context, imageView, url);
    }

    public static void loadImage(Context context, final ImageView imageView, String url) {
        final String fullUrl = Utils.formatUrl(url);
        // An empty formatted URL ends the call before any thread is started.
        if (TextUtils.isEmpty(fullUrl)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The file name depends only on the formatted URL, so every later load of that URL
                // finds the same file.
                File file = new File(Utils.getImageCacheDir(), Md5FileNameGenerator.getInstance().generate(fullUrl));
                if (!file.exists()) {
                    fetch(fullUrl, file);
                }
                // A null view comes from cacheImage: the file is kept but nothing is decoded.
                if (imageView == null || !file.exists()) {
                    return;
                }
                final Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                if (bitmap != null) {
                    sMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Saves the image of url into the cache in the background, for a later screen to show.
     */
    public static void cacheImage(String url) {
        loadImage(null, null, url);
    }

    /**
     * Downloads url into file, through a temporary file so that a broken download leaves none.
     */
    private static void fetch(String url, File file) {
        File tmp = new File(file.getAbsolutePath() + ".tmp");
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // Any status other than 200 returns here; the finally block still disconnects and
            // deletes the temporary file.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return;
            }
            in = connection.getInputStream();
            out = new FileOutputStream(tmp);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            // Closed before the rename so all bytes are written; setting it to null keeps the
            // finally block from closing it again.
            out.close();
            out = null;
            tmp.renameTo(file);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (connection != null) {
                connection.disconnect();
            }
            // After a successful rename no temporary file is left; after any failure this removes
            // the partial one.
            tmp.delete();
        }
    }
}
