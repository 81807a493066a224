// Stand-in for the com.picasso.gallery image picker (unpublished): OnHanlderResultCallback, how
// the picker hands back its result (the library's own spelling).
package com.picasso.gallery;

import java.util.List;

public interface OnHanlderResultCallback {

    void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList);

    void onHanlderFailure(int requestCode, String errorMsg);
}
