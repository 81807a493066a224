/*
 * Base fragment that loads data through HttpHelper with request id 1 and passes results for that
 * id to onDataLoaded. Loading indicators are delegated to the host activity when it is a
 * CommonActivity, and the last UrlHelper is kept so refresh can repeat the request.
 */
package com.zalsaro.common;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.zalsaro.network.HttpHelper;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.UrlHelper;

/**
 * 所有页面碎片的基类：请求数据（调用号 1）并交给 onDataLoaded
 */
public class CommonFragment extends Fragment implements HttpHelper.HttpListener {

    protected UrlHelper mUrlHelper;

    public Activity getHostActivity() {
        return getActivity();
    }

    public void loadData(UrlHelper urlHelper, boolean showLoading) {
        mUrlHelper = urlHelper;
        if (showLoading) {
            showLoading();
        }
        new HttpHelper(1, getHostActivity()).request(urlHelper, this);
    }

    public void refresh(boolean showProgress) {
        // Does nothing until loadData has been called once.
        if (mUrlHelper != null) {
            loadData(mUrlHelper, showProgress);
        }
    }

    public void showLoading() {
        // Hosts that are not a CommonActivity, or no host at all, show no indicator.
        if (getHostActivity() instanceof CommonActivity) {
            ((CommonActivity) getHostActivity()).showLoading();
        }
    }

    public void hideLoading() {
        if (getHostActivity() instanceof CommonActivity) {
            ((CommonActivity) getHostActivity()).hideLoading();
        }
    }

    public void finishLoading() {
        hideLoading();
    }

    public void onDataLoaded(JsonObject data) {
    }

    /**
     * 选中本页的第 index 个小题
     */
    public void selectItem(int index) {
    }

    /**
     * 显示模式变化后重绘本页
     */
    public void refreshView() {
    }

    @Override
    public boolean onCacheResult(JsonObject data, int requestId, boolean hasLocalCacheData) {
        return false;
    }

    @Override
    public void onResult(JsonObject data, int requestId) {
        // Results with any other id are ignored here.
        if (requestId == 1) {
            onDataLoaded(data);
        }
    }

    @Override
    public boolean onFinished(int requestId) {
        // Hides the host's indicator after each request, whatever its id.
        finishLoading();
        return false;
    }
}
