/*
 * A dialog screen that shows the msg field from a JSON string passed in the "json" extra, and
 * closes on OK.
 */
package com.zalsaro.ui.activity.general;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalsaro.R;
import com.zalsaro.common.CommonActivity;
import com.zalsaro.network.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器要求弹出的错误提示，显示返回数据 json 中的 msg，确定后关闭
 */
public class ErrorDialogActivity extends CommonActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stays null when the extra is missing or is not valid JSON.
        JSONObject json = null;
        try {
            // A missing extra or malformed text is caught below, so the screen still opens.
            json = new JSONObject(getIntent().getStringExtra("json"));
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.tv_dialog_message)).setText(new JsonObject(json).get("msg"));
        // OK only closes the dialog; nothing is sent back to the caller.
        findViewById(R.id.btn_dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_message_dialog;
    }
}
