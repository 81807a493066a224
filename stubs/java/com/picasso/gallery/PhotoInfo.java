// Stand-in for the com.picasso.gallery image picker (unpublished): PhotoInfo, one picked image file.
package com.picasso.gallery;

public class PhotoInfo {

    private final String photoPath;

    public PhotoInfo(String photoPath) {
        this.photoPath = photoPath;
    }

    public String getPhotoPath() {
        return photoPath;
    }
}
