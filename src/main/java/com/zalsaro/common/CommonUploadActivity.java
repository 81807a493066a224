/*
 * Lets a subclass screen attach up to nine images: each picked photo gets a thumbnail at once and
 * is uploaded, and only names returned by successful uploads enter the list that getImages joins.
 * mImages, mUploading and the thumbnail row are shared by picking, uploading, draft loading and
 * submit handling, and replacing or clearing the list also clears the row. onCreate wires the back
 * and add buttons and then calls initDraftKey, which a subclass overrides to call loadDraft;
 * onStop then writes the joined names back under the same prefix.
 */
package com.zalsaro.common;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.picasso.gallery.GalleryFinal;
import com.picasso.gallery.OnHanlderResultCallback;
import com.picasso.gallery.PhotoInfo;
import com.zalsaro.R;
import com.zalsaro.common.wrapper.AppImageLoader;
import com.zalsaro.network.HttpHelper;
import com.zalsaro.network.UrlHelper;
import com.zalsaro.util.Utils;
import com.zalsaro.widget.CustomToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 带图片上传的编辑页：iv_add_image 从图库选图并逐张上传（调用号 11），上传得到的文件名由 getImages
 * 以逗号连接；图片草稿在 onStop 时保存，键前缀由子类在 initDraftKey 里交给 loadDraft（编辑模式 is_edit 不读不存草稿）
 */
public abstract class CommonUploadActivity extends CommonActivity {

    /**
     * Cap on uploaded plus in-flight images, checked in pickImages.
     */
    private static final int MAX_IMAGES = 9;
    private final List<String> mImages = new ArrayList<>();
    /**
     * Uploads started but not yet answered; they count toward MAX_IMAGES, so picking again during
     * uploads cannot pass the cap.
     */
    private int mUploading;
    /**
     * Stays null in edit mode or when no subclass calls loadDraft, and onStop then saves nothing.
     */
    private String mDraftKeyPrefix;
    private LinearLayout mImageContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mImageContainer = (LinearLayout) findViewById(R.id.ll_upload_images);
        View back = findViewById(R.id.iv_back_common);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePage();
            }
        });
        findViewById(R.id.iv_add_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImages();
            }
        });
        // Runs after mImageContainer is found, so loadDraft called from this hook can fill the
        // thumbnail row.
        initDraftKey();
    }

    public void initDraftKey() {
    }

    public void loadDraft(String keyPrefix) {
        // Returning before the prefix is set keeps edit mode from both reading and writing the
        // draft.
        if (getIntent().getBooleanExtra("is_edit", false)) {
            return;
        }
        mDraftKeyPrefix = keyPrefix;
        // An absent draft reads as an empty string, which showImages treats as no images.
        showImages(DraftCache.get(keyPrefix + "images"));
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mDraftKeyPrefix != null) {
            // Saves the comma-joined names, e.g. ["a.jpg","b.jpg"] becomes "a.jpg,b.jpg"; after
            // releaseRequest the saved value is empty.
            DraftCache.put(mDraftKeyPrefix + "images", getImages());
        }
    }

    private void pickImages() {
        // Room left: with 3 uploaded and 2 still uploading, 9 - 3 - 2 = 4 more photos may be
        // picked.
        int count = MAX_IMAGES - mImages.size() - mUploading;
        if (count <= 0) {
            CustomToast.show("最多上传" + MAX_IMAGES + "张图片");
            return;
        }
        GalleryFinal.openGallery(1, count, new OnHanlderResultCallback() {
            @Override
            public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList) {
                // Each chosen photo starts its own upload, and they run independently.
                for (PhotoInfo photo : resultList) {
                    upload(photo.getPhotoPath());
                }
            }

            @Override
            public void onHanlderFailure(int requestCode, String errorMsg) {
                CustomToast.show(errorMsg);
            }
        });
    }

    private ImageView addThumb() {
        // Appends a 60dp square view with an 8dp right gap to the row and returns it for the
        // caller to fill.
        ImageView thumb = new ImageView(this);
        int size = Utils.dpToPx(this, 60);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.rightMargin = Utils.dpToPx(this, 8);
        mImageContainer.addView(thumb, params);
        return thumb;
    }

    private void upload(String path) {
        // The thumbnail shows the local file before the upload answers, and the count rises before
        // the request so isUploading is already true.
        final ImageView thumb = addThumb();
        AppImageLoader.loadImage(this, thumb, new File(path));
        mUploading++;
        new HttpHelper(11, this).upload(new UrlHelper("upload/image"), path, new HttpHelper.UploadListener() {
            @Override
            public void onUploaded(String filename, int requestId, String filePath) {
                mUploading--;
                // Only a successful upload adds its server file name to the list that getImages
                // returns.
                mImages.add(filename);
            }

            @Override
            public boolean onUploadFailure(int requestId, String filePath) {
                mUploading--;
                // A failed upload removes its thumbnail, so the row shows only images that can be
                // submitted.
                mImageContainer.removeView(thumb);
                return false;
            }
        });
    }

    /**
     * 显示已上传的图片（逗号分隔的文件名），替换现有图片
     */
    public void showImages(String images) {
        // Replaces rather than appends: both the list and the row are emptied first.
        mImages.clear();
        mImageContainer.removeAllViews();
        if (!TextUtils.isEmpty(images)) {
            // Each comma-separated name gets a thumbnail loaded through the URL loader;
            // "a.jpg,b.jpg" yields two.
            for (String name : images.split(",")) {
                mImages.add(name);
                AppImageLoader.loadImage(this, addThumb(), name);
            }
        }
    }

    public String getImages() {
        return TextUtils.join(",", mImages);
    }

    public boolean isUploading() {
        // True while any upload started by upload has no answer yet.
        return mUploading > 0;
    }

    /**
     * 开始提交：显示不可取消的进度
     */
    public void clearUploadState() {
        showProgress(false);
    }

    public void hideProgress() {
        dismissProgress();
    }

    /**
     * 提交成功：清掉图片，草稿随之清空
     */
    public void releaseRequest() {
        mImages.clear();
        mImageContainer.removeAllViews();
    }

    public void onRequestFailed() {
        hideProgress();
    }

    public Context getRequestContext() {
        return this;
    }

    public void setRightButton(int stringRes, View.OnClickListener listener) {
        TextView menu = (TextView) findViewById(R.id.tv_menu_text);
        menu.setText(stringRes);
        menu.setOnClickListener(listener);
    }

    public void closePage() {
        finish();
    }
}
