/*
 * Keeps a view and its context from attachView until detachView; afterwards both getters return
 * null, so callers check before using them.
 */
package com.zalsaro.controller;

import android.content.Context;

/**
 * 控制器基类：持有界面及其上下文
 */
public class BaseController<V> {

    private V mView;

    private Context mContext;

    public void attachView(V view, Context context) {
        mView = view;
        mContext = context;
    }

    public void detachView() {
        mView = null;
        mContext = null;
    }

    public V getView() {
        return mView;
    }

    public Context getContext() {
        return mContext;
    }
}
