// Stand-in for the com.picasso.gallery image picker (unpublished; its one-letter names kept):
// GalleryFinal keeps the configuration given to a(CoreConfig); openGallery hands back the image
// files on the device (Pictures, DCIM and the app's own Pictures folder), newest first.
package com.picasso.gallery;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GalleryFinal {

    private static CoreConfig sCoreConfig;

    /** init */
    public static void a(CoreConfig coreConfig) {
        sCoreConfig = coreConfig;
    }

    public static CoreConfig getCoreConfig() {
        return sCoreConfig;
    }

    public static void openGallery(final int requestCode, int maxSize, final OnHanlderResultCallback callback) {
        List<File> roots = new ArrayList<File>();
        roots.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        roots.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
        Context context = sCoreConfig == null ? null : sCoreConfig.getContext();
        if (context != null) {
            roots.add(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
        }
        List<File> images = new ArrayList<File>();
        for (File root : roots) {
            collectImages(root, images);
        }
        Collections.sort(images, new Comparator<File>() {
            @Override
            public int compare(File lhs, File rhs) {
                long l = lhs.lastModified();
                long r = rhs.lastModified();
                return l > r ? -1 : (l < r ? 1 : 0);
            }
        });
        final List<PhotoInfo> result = new ArrayList<PhotoInfo>();
        for (File image : images) {
            if (maxSize > 0 && result.size() >= maxSize) {
                break;
            }
            result.add(new PhotoInfo(image.getAbsolutePath()));
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (result.isEmpty()) {
                    callback.onHanlderFailure(requestCode, "没有图片");
                } else {
                    callback.onHanlderSuccess(requestCode, result);
                }
            }
        });
    }

    private static void collectImages(File dir, List<File> images) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (file.isDirectory()) {
                collectImages(file, images);
            } else if ((name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))
                    && !images.contains(file)) {
                images.add(file);
            }
        }
    }
}
