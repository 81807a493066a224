/*
 * Shows a fixed purchase-failed message; the button only closes the screen.
 */
package com.zalsaro.ui.activity.study.course;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalsaro.R;
import com.zalsaro.common.CommonActivity;

/**
 * 购买失败，按钮关闭
 */
public class PayFailActivity extends CommonActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("购买失败");
        ((TextView) findViewById(R.id.tv_pay_result)).setText("购买失败，请稍后重试");
        // Closing returns to the previous screen without a retry.
        findViewById(R.id.btn_pay_result).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_pay_result;
    }
}
