/*
 * Shows a purchase-success screen whose text and button action come from static fields set before
 * it starts. It copies them into locals and then clears them.
 */
package com.zalsaro.ui.activity.study.course;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zalsaro.R;
import com.zalsaro.common.CommonActivity;
import com.zalsaro.util.Utils;

/**
 * 购买成功：显示下单时留下的 hint，按钮执行 action/actionUrl（没有时关闭）
 */
public class PaySuccessActivity extends CommonActivity {

    /**
     * Shared by all instances and set before this screen starts; if hint is empty, the default
     * text is shown.
     */
    public static String hint, action, actionUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("购买成功");
        // 读取后清空，免得下一单显示这一单的内容
        final String pendingAction = action, pendingActionUrl = actionUrl;
        ((TextView) findViewById(R.id.tv_pay_result)).setText(TextUtils.isEmpty(hint) ? "购买成功" : hint);
        // After this, the click listener depends only on the local copies.
        hint = action = actionUrl = null;
        findViewById(R.id.btn_pay_result).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without an action the button just closes the screen; with one it starts that
                // action first, then closes.
                if (!TextUtils.isEmpty(pendingAction)) {
                    Utils.startAction(PaySuccessActivity.this, pendingAction, pendingActionUrl);
                }
                finish();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_pay_result;
    }
}
