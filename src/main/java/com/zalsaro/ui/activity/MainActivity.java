/*
 * Shows the main screen's tab bar from the config/tabs response and prefetches start-page ads.
 * onCreate sends two requests that share this activity as listener. onResult tells them apart by
 * request id: 1 marks the ads response, and any other id is treated as the tab list. Each tab's
 * title becomes a TextView, and a click hands its action and action_url to Utils.doAction.
 */
package com.zalsaro.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalsaro.R;
import com.zalsaro.common.CommonActivity;
import com.zalsaro.common.wrapper.AppImageLoader;
import com.zalsaro.network.HttpHelper;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.UrlHelper;
import com.zalsaro.util.PrefHelper;
import com.zalsaro.util.Utils;

/**
 * 主界面：加载 config/tabs，每个标签一项，点击后交给动作路由打开
 */
public class MainActivity extends CommonActivity implements HttpHelper.HttpListener {

    private LinearLayout mTabContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTabContainer = (LinearLayout) findViewById(R.id.ll_tabs);
        // The indicator stays up until the base class or HttpHelper hides it.
        showLoading();
        new HttpHelper(this).request(new UrlHelper("config/tabs"), this);
        // Request id 1 routes this response to the ad branch of onResult.
        new HttpHelper(1, this).request(new UrlHelper("config/startAds"), this);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_main;
    }

    @Override
    public void onResult(JsonObject data, int requestId) {
        if (requestId == 1) {
            // 启动页广告：保存后缓存图片，下次启动时显示
            PrefHelper.putString("start_ad_image_datas", data.toString());
            // Ads are read from the response's "list" array.
            for (JsonObject ad : data.getList()) {
                AppImageLoader.cacheImage(ad.get("image"));
            }
            return;
        }
        // Clearing first keeps a repeated response from adding a second set of tabs.
        mTabContainer.removeAllViews();
        for (final JsonObject tab : data.getList()) {
            // attachToRoot is false so the container's layout params apply, and the view is added
            // explicitly below.
            TextView tabView = (TextView) getLayoutInflater().inflate(R.layout.item_main_tab, mTabContainer, false);
            tabView.setText(tab.get("title"));
            tabView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each listener captures its own tab, so a click uses that tab's action and
                    // action_url.
                    Utils.doAction(MainActivity.this, tab.get("action"), tab.get("action_url"));
                }
            });
            mTabContainer.addView(tabView);
        }
    }
}
