/*
 * Lists one tab of site messages from message/list?type=<pagerKey> and pages on the uid of the
 * last loaded item. When built with refresh true, it reloads every time the page is resumed again,
 * but not on its first resume.
 */
package com.zalsaro.ui.fragment;

import android.os.Bundle;

import com.zalsaro.common.BaseListFragment;
import com.zalsaro.network.JsonObject;

import java.util.Map;

/**
 * 一个标签（key 为 read / send）的站内信，新的在前；refresh 为 true 时每次回到页面都重新加载
 */
public class MessageListFragment extends BaseListFragment {

    private boolean mResumed;

    public static MessageListFragment newInstance(boolean refresh, String pagerKey) {
        MessageListFragment fragment = new MessageListFragment();
        Bundle args = new Bundle();
        args.putString("url", "message/list?type=" + pagerKey);
        args.putBoolean("refresh", refresh);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected boolean shouldLoadFirstPage() {
        return true;
    }

    @Override
    protected void putExtraParams(Map<String, String> map, JsonObject lastItem) {
        map.put("last_id", lastItem.get("uid"));
    }

    @Override
    public void onResume() {
        super.onResume();
        // mResumed is still false on the first resume, so refresh(false) runs only from the second
        // resume onward.
        if (mResumed && getArguments().getBoolean("refresh")) {
            refresh(false);
        }
        mResumed = true;
    }
}
