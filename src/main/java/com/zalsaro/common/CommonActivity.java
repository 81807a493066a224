/*
 * Base activity that sets its layout from getLayoutResId, mirrors the title into a header view,
 * and shows a centred progress spinner over the content frame. The many loading and hiding methods
 * all come down to showProgress and dismissProgress, which post to the UI thread so they can be
 * called from any thread. bindUrl shows cached JSON through handleQuestionData when a cache entry
 * exists and otherwise calls requestData, which here only shows the spinner; subclasses send the
 * request themselves.
 */
package com.zalsaro.common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalsaro.R;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.UrlHelper;

import org.json.JSONObject;

/**
 * 所有界面的基类：设置布局、标题、加载进度，并提供绑定 url 的数据加载
 */
public abstract class CommonActivity extends AppCompatActivity {

    private ProgressBar mLoadingView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A layout id of 0, the default from getLayoutId, leaves the content view unset so a
        // subclass can set its own.
        int layoutResId = getLayoutResId();
        if (layoutResId != 0) {
            setContentView(layoutResId);
            // Re-applies the current title after the layout is in place, so the header TextView
            // picks it up.
            setTitle(getTitle());
        }
    }

    public int getLayoutId() {
        return 0;
    }

    public int getLayoutResId() {
        return getLayoutId();
    }

    /**
     * Returns this activity; the getters below all resolve to the same object.
     */
    public Activity getActivity() {
        return this;
    }

    public Context getContext() {
        return getActivity();
    }

    public Activity getHostActivity() {
        return getActivity();
    }

    public Activity getOwnerActivity() {
        return getActivity();
    }

    public Activity getCurrentActivity() {
        return getActivity();
    }

    public Activity getBaseActivity() {
        return getActivity();
    }

    /**
     * 标题同时写入标题栏
     */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        View titleView = findViewById(R.id.tv_title_common);
        // Layouts without a tv_title_common TextView only get the window title.
        if (titleView instanceof TextView) {
            ((TextView) titleView).setText(title);
        }
    }

    /**
     * 在标题栏的菜单区域添加一个图标按钮
     */
    public void addMenuButton(int drawableRes, View.OnClickListener listener) {
        ViewGroup menu = (ViewGroup) findViewById(R.id.ll_menu);
        // Does nothing when the layout has no ll_menu.
        if (menu != null) {
            ImageView button = new ImageView(this);
            button.setImageResource(drawableRes);
            button.setOnClickListener(listener);
            menu.addView(button);
        }
    }

    public void showProgress(final boolean cancelable) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Created once and added centred to the content frame; later calls only reuse and
                // show it.
                if (mLoadingView == null) {
                    mLoadingView = new ProgressBar(CommonActivity.this);
                    ((FrameLayout) findViewById(android.R.id.content)).addView(mLoadingView,
                            new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                }
                // 可取消时点击进度圈即隐藏
                mLoadingView.setOnClickListener(cancelable ? new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissProgress();
                    }
                } : null);
                mLoadingView.setVisibility(View.VISIBLE);
            }
        });
    }

    public void dismissProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Nothing to hide if showProgress never ran.
                if (mLoadingView != null) {
                    mLoadingView.setVisibility(View.GONE);
                }
            }
        });
    }

    public void showLoading() {
        showProgress(true);
    }

    public void hideLoading() {
        dismissProgress();
    }

    /**
     * HttpHelper.HttpListener 的默认实现（界面声明实现该接口时沿用）：不处理缓存结果
     */
    public boolean onCacheResult(JsonObject data, int requestId, boolean hasLocalCacheData) {
        return false;
    }

    /**
     * HttpHelper.HttpListener 的默认实现：请求结束时隐藏加载进度
     */
    public boolean onFinished(int requestId) {
        hideLoading();
        return false;
    }

    public void dismissLoading() {
        dismissProgress();
    }

    public void finishLoading() {
        dismissProgress();
    }

    public void showLoadingDialog() {
        // Non-cancelable: tapping the spinner does nothing.
        showProgress(false);
    }

    public void dismissLoadingDialog() {
        dismissProgress();
    }

    public void showContent() {
        dismissProgress();
    }

    /**
     * 绑定界面的数据地址：有未过期的缓存时先显示缓存，否则请求网络
     */
    public void bindUrl(UrlHelper urlHelper) {
        LocalJsonCache.CacheData cacheData = LocalJsonCache.getCache(urlHelper);
        // A missing entry and an entry without JSON both count as no cache.
        JSONObject cache = cacheData == null ? null : cacheData.getJson();
        if (cache != null) {
            // Cached data goes straight to handleQuestionData, which does nothing here, and no
            // request is made.
            handleQuestionData(new JsonObject(cache));
        } else {
            requestData(false);
        }
    }

    /**
     * 重新绑定地址，useCache 为 false 时直接请求网络
     */
    public void reloadUrl(UrlHelper urlHelper, boolean useCache) {
        if (useCache) {
            bindUrl(urlHelper);
        } else {
            requestData(false);
        }
    }

    /**
     * 请求绑定地址的数据，子类发出请求
     */
    public void requestData(boolean isDirectRefresh) {
        // Only shows the spinner here; an override that sends the request must also dismiss it,
        // for example through onFinished.
        showLoading();
    }

    public void loadData(UrlHelper urlHelper) {
        // Ignores the given urlHelper and only shows the spinner through reload.
        reload(true);
    }

    public void reload(boolean first) {
        showLoading();
    }

    public void onReload(boolean isManualReload) {
        showLoading();
    }

    public void onInitData(boolean reload) {
        // A reload keeps the current screen without the spinner; only a first initialisation shows
        // it.
        if (!reload) {
            showLoading();
        }
    }

    public void onRefresh() {
        requestData(true);
    }

    public void reloadActivity() {
        // Recreates the activity, which runs onCreate again.
        recreate();
    }

    public void handleQuestionData(JsonObject data) {
    }

    public void onContentLoaded() {
        dismissProgress();
    }

    public void showHotWords(JsonObject data) {
    }

    public void showWxBindStatus(JsonObject data) {
        // Only hides the spinner here.
        showContent();
    }

    public void requestAccountInfo(boolean showLoading) {
        if (showLoading) {
            showLoading();
        }
    }
}
