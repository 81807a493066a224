/*
 * A dialog that tells the user the app version is too old. Its button tries to open this package's
 * page in an app store, then closes.
 */
package com.zalsaro.ui.activity.general;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalsaro.R;
import com.zalsaro.common.CommonActivity;

/**
 * 版本过低，提示升级并打开应用商店页面
 */
public class UpgradeActivity extends CommonActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.tv_dialog_message)).setText("当前版本过低，请升级到最新版本");
        Button upgradeButton = (Button) findViewById(R.id.btn_dialog_ok);
        upgradeButton.setText("去升级");
        upgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A market: URI asks an installed store app for this package's details page.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                // The store runs in its own task, separate from this screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // With no app able to handle market: links, the launch is skipped instead of
                // throwing ActivityNotFoundException.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
                // The dialog closes whether or not the store opened.
                finish();
            }
        });
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_message_dialog;
    }
}
