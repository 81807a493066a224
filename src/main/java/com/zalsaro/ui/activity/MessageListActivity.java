/*
 * Shows the message list as a tabbed pager whose pages are MessageListFragment instances created
 * by key. The "read" tab is always present, and the "send" tab is added only when HSApplication
 * reports a logged-in user.
 */
package com.zalsaro.ui.activity;

import android.app.Activity;

import com.zalsaro.HSApplication;
import com.zalsaro.R;
import com.zalsaro.common.CommonFragment;
import com.zalsaro.common.CommonPagerActivity;
import com.zalsaro.ui.fragment.MessageListFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 站内信列表Activity
 */
public class MessageListActivity extends CommonPagerActivity {

    @Override
    public int getLayoutResId() {
        return R.layout.common_pager_activity_view;
    }

    @Override
    public CommonFragment createFragment(String pagerKey) {
        // Every page gets the "refresh" extra, false when absent, together with its own key.
        return MessageListFragment.newInstance(getIntent().getBooleanExtra("refresh", false), pagerKey);
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    protected void initTabs() {
        setTitle(R.string.title_message_list);
        List<PagerItem> pagerItems = new ArrayList<>();
        pagerItems.add(new PagerItem(getString(R.string.message_tab_item_personal), "read"));
        if (HSApplication.isLogin()) {
            pagerItems.add(new PagerItem(getString(R.string.message_tab_item_send), "send"));
        }
        setPagerItems(pagerItems);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start and end are paired in onResume and onPause because automatic activity
        // duration tracking is turned off during app setup.
        MobclickAgent.onPageStart("MessageListActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MessageListActivity");
        MobclickAgent.onPause(this);
    }
}
