/*
 * Shows the sign-in result as an activity. It fills two text views from the string extras score
 * and money; a missing extra appears as the text null, because Java string concatenation writes
 * null that way. Tapping the close view finishes the activity.
 */
package com.zalsaro.widget;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalsaro.R;

/**
 * 签到成功弹窗：显示本次获得的积分（extra "score"）和奖励金额（extra "money"），点击关闭
 */
public class SignDialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_dialog);
        ((TextView) findViewById(R.id.tv_sign_dialog_score)).setText("+" + getIntent().getStringExtra("score") + " 积分");
        ((TextView) findViewById(R.id.tv_sign_dialog_money)).setText("获得奖励 " + getIntent().getStringExtra("money") + " 元");
        findViewById(R.id.tv_sign_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Called right after finish, so this pair of animations replaces the default exit
                // transition.
                overridePendingTransition(R.anim.keep_activity, R.anim.exit_to_down);
            }
        });
    }
}
