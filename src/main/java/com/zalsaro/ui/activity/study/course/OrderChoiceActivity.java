/*
 * Loads the list at the url extra and shows each item's title as a tappable row. The item whose
 * uid equals the address_id extra gets a tick. Tapping a row posts a CommenEvent through EventBus
 * and closes the screen, so the result reaches subscribers rather than going through setResult.
 */
package com.zalsaro.ui.activity.study.course;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalsaro.R;
import com.zalsaro.common.CommonActivity;
import com.zalsaro.event.CommenEvent;
import com.zalsaro.network.HttpHelper;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.UrlHelper;
import com.zalsaro.util.Utils;

import org.greenrobot.eventbus.EventBus;

/**
 * 下单页的选择页（收货地址、分期）：列出 url 返回的 list，点选后以 CommenEvent(type) 回传并关闭。
 * type 36 回传所选地址本身，type 19 回传所选分期的新订单地址（action_url）。
 */
public class OrderChoiceActivity extends CommonActivity implements HttpHelper.HttpListener {

    private LinearLayout mChoiceList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mChoiceList = (LinearLayout) findViewById(R.id.ll_choice_list);
        showLoading();
        // A missing url extra is passed to UrlHelper as null.
        new HttpHelper(this).request(new UrlHelper(getIntent().getStringExtra("url")), this);
    }

    @Override
    public void onResult(JsonObject data, int requestId) {
        setTitle(data.get("title"));
        // Read inside onResult, so the chosen type applies to every row of this response.
        final int type = getIntent().getIntExtra("type", 0);
        // May be absent; then no row is ticked.
        String selectedId = getIntent().getStringExtra("address_id");
        mChoiceList.removeAllViews();
        for (final JsonObject item : data.getList()) {
            TextView view = new TextView(this);
            // Converts 14 dp to pixels so the padding keeps the same physical size on all screen
            // densities.
            int padding = Utils.dpToPx(this, 14);
            view.setPadding(padding, padding, padding, padding);
            // For example, with address_id "7", the item with uid "7" and title "Home" shows "✓
            // Home", and the others show their plain titles.
            view.setText((!TextUtils.isEmpty(selectedId) && selectedId.equals(item.get("uid")) ? "✓ " : "") + item.get("title"));
            mChoiceList.addView(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For type 19 only the item's action_url string is sent; every other type
                    // sends the whole item object.
                    EventBus.getDefault().post(type == 19 ? new CommenEvent<String>(19, item.get("action_url"))
                            : new CommenEvent<JsonObject>(type, item));
                    finish();
                }
            });
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_order_choice;
    }
}
