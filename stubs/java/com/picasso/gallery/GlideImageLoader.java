// Stand-in for the com.picasso.gallery image picker (unpublished): GlideImageLoader, sets a local
// image file into an ImageView (decoded with BitmapFactory).
package com.picasso.gallery;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

public class GlideImageLoader {

    public void displayImage(Activity activity, String path, ImageView imageView) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
