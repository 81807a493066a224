/*
 * A form that sets a new login password in one of two ways. The reg_type extra, default 1, picks
 * the mode: reset with phone plus SMS code through user/resetPwd, or change with the old password
 * through user/changePwd. It also decides which inputs are shown. The get-code button requests an
 * SMS code, and submit sends the chosen form. onResult shows the server msg for both requests and
 * tells them apart by request id.
 */
package com.zalsaro.ui.activity.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zalsaro.R;
import com.zalsaro.common.CommonActivity;
import com.zalsaro.network.HttpHelper;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.UrlHelper;
import com.zalsaro.widget.CustomToast;

/**
 * 设置登录密码。reg_type 1：手机验证码 + 新密码；2：原密码 + 新密码
 */
public class AccountPwdSetActivity extends CommonActivity implements HttpHelper.HttpListener {

    /**
     * Response to the get-code request; the screen stays open after it.
     */
    private static final int REQ_CODE_PHONE_CODE = 1;

    /**
     * Response to the submit request; the screen closes after it.
     */
    private static final int REQ_CODE_SET_PWD = 2;

    /**
     * Any value other than 1 shows the old-password form.
     */
    private int mRegType;

    private EditText mEtPhone;

    private EditText mEtCode;

    private EditText mEtOldPwd;

    private EditText mEtNewPwd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRegType = getIntent().getIntExtra("reg_type", 1);
        mEtPhone = (EditText) findViewById(R.id.et_pwd_phone);
        mEtCode = (EditText) findViewById(R.id.et_pwd_code);
        mEtOldPwd = (EditText) findViewById(R.id.et_old_pwd);
        mEtNewPwd = (EditText) findViewById(R.id.et_new_pwd);
        boolean byPhone = mRegType == 1;
        setTitle(byPhone ? "通过手机验证码修改" : "通过原密码修改");
        // Phone mode shows the phone and code inputs and hides the old-password input; the other
        // mode does the reverse.
        findViewById(R.id.ll_pwd_by_phone).setVisibility(byPhone ? View.VISIBLE : View.GONE);
        mEtOldPwd.setVisibility(byPhone ? View.GONE : View.VISIBLE);
        findViewById(R.id.tv_pwd_get_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPhoneCode();
            }
        });
        findViewById(R.id.btn_pwd_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void requestPhoneCode() {
        String phone = mEtPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            CustomToast.show("请输入手机号");
            return;
        }
        UrlHelper urlHelper = new UrlHelper("user/phoneCode");
        urlHelper.putParam("phone", phone);
        // The phone-code request is sent without a loading indicator.
        new HttpHelper(REQ_CODE_PHONE_CODE, this).request(urlHelper, this);
    }

    private void submit() {
        String newPwd = mEtNewPwd.getText().toString().trim();
        UrlHelper urlHelper;
        // The endpoint and its extra parameters are chosen before the new password is checked.
        if (mRegType == 1) {
            urlHelper = new UrlHelper("user/resetPwd");
            urlHelper.putParam("phone", mEtPhone.getText().toString().trim());
            urlHelper.putParam("code", mEtCode.getText().toString().trim());
        } else {
            urlHelper = new UrlHelper("user/changePwd");
            urlHelper.putParam("old_password", mEtOldPwd.getText().toString().trim());
        }
        // Only the new password is checked here; phone, code and old password are sent as typed.
        if (TextUtils.isEmpty(newPwd)) {
            CustomToast.show("请输入新密码");
            return;
        }
        urlHelper.putParam("password", newPwd);
        showLoading();
        // The request id is how onResult knows this is the submit response and closes the screen.
        new HttpHelper(REQ_CODE_SET_PWD, this).request(urlHelper, this);
    }

    @Override
    public void onResult(JsonObject data, int requestId) {
        // Shows "" when the response has no msg.
        CustomToast.show(data.get("msg"));
        if (requestId == REQ_CODE_SET_PWD) {
            finish();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_account_pwd_set;
    }
}
