/*
 * Builds the disclaimer screen in code, with no layout resource: a vertical LinearLayout holds the
 * fixed text and a close button, and tapping the button finishes the activity.
 */
package com.cydanex.lib;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The SDK's disclaimer page: its text and a button that closes it.
 */
public class ShadowDisclaimerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Converts 16 dp to pixels for the padding; at a density of 2.0 this gives 32 px, and the
        // int cast drops any fraction.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        TextView text = new TextView(this);
        text.setText("免责声明\n\n本页面内容由第三方提供，仅供参考，不代表本应用的观点；"
                + "因使用这些内容产生的任何后果，本应用不承担责任。");
        layout.addView(text);
        Button close = new Button(this);
        close.setText("关闭");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        layout.addView(close);
        setContentView(layout);
    }
}
