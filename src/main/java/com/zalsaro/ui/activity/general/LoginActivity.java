/*
 * Runs the login screen. mLoginType picks password or SMS-code mode, and updateLoginMode restyles
 * the second input, title and buttons to match. Bound view callbacks validate input and call
 * LoginController. Results come back through the LoginView methods: code sent, bind-phone
 * required, success or error. A 60-second CountDownTimer locks the get-code button, and a non-null
 * timer also serves as the "counting down" flag. On success the user is stored and the main screen
 * replaces this one.
 */
package com.zalsaro.ui.activity.general;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.constraint.Barrier;
import android.support.constraint.Group;
import android.support.design.widget.TextInputLayout;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsaro.HSApplication;
import com.zalsaro.R;
import com.zalsaro.common.CommonActivity;
import com.zalsaro.contract.LoginContract;
import com.zalsaro.controller.LoginController;
import com.zalsaro.entity.User;
import com.zalsaro.network.JsonObject;
import com.zalsaro.ui.activity.MainActivity;
import com.zalsaro.ui.activity.mine.AccountPwdSetActivity;
import com.zalsaro.util.Utils;
import com.zalsaro.widget.CustomToast;

import java.util.HashMap;

import butterknife.ButterKnife;
import butterknife.Unbinder;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.wechat.friends.Wechat;

/**
 * 登录：密码登录(type 1) / 验证码快捷登录(type 2)、微信登录、客服电话。
 * 视图由 LoginActivity_ViewBinding 绑定，字段和方法不能是 private。
 */
public class LoginActivity extends CommonActivity implements LoginContract.LoginView {

    /**
     * 密码登录
     */
    private static final int TYPE_PWD_LOGIN = 1;

    /**
     * 验证码快捷登录
     */
    private static final int TYPE_QUICK_LOGIN = 2;

    /**
     * 再次获取验证码前的等待时间
     */
    private static final long CODE_COUNT_DOWN_MILLIS = 60 * 1000L;

    /**
     * ButterKnife fills these views, so they are null until bind() runs in onCreate.
     */
    TextView tvSwitchLoginMode;
    TextView tvLoginTitle;
    EditText etLoginPhone;
    TextInputLayout tilPhoneArea;
    EditText etLoginPwd;
    TextInputLayout tilPwdArea;
    TextView tvGetCode;
    Barrier barrierInputArea;
    TextView tvForgetPwd;
    Button btnLoginAction;
    TextView tvThirdLoginTitle;
    ImageView ivWxLogin;
    TextView tvLoginProtocol;
    Group groupThirdLoginArea;
    ImageView ivPhoneClear;
    TextView tvQuickLoginTip;

    /**
     * Released in onDestroy after the controller is detached.
     */
    private Unbinder mUnbinder;

    /**
     * Attached in onCreate and detached in onDestroy, so callbacks stop once the screen is gone.
     */
    private LoginController mController;

    /**
     * Also changed by onBindPhoneRequired, not only by the switch button.
     */
    private int mLoginType = TYPE_PWD_LOGIN;

    /**
     * Null until the controller reports it via showServicePhone; callService refuses to dial while
     * it is empty.
     */
    private String mServicePhone;

    /**
     * Non-null exactly while a countdown runs; getIntCode uses this to block new requests.
     */
    private CountDownTimer mCountDownTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before updateLoginMode and updateInputState, which touch the bound views.
        mUnbinder = ButterKnife.bind(this);

        mController = new LoginController();
        mController.attachView(this, this);

        // Applies the initial password-mode layout and the disabled login button before any input.
        updateLoginMode();
        updateInputState();
        // The result arrives later through showServicePhone.
        mController.fetchServicePhone();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops onTick and onFinish from touching views after unbind.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        mController.detachView();
        mUnbinder.unbind();
        super.onDestroy();
    }

    /**
     * 标题、提示、输入类型和验证码按钮跟随登录方式
     */
    private void updateLoginMode() {
        // The second input holds a password in this mode and an SMS code in the other.
        if (mLoginType == TYPE_PWD_LOGIN) {
            tvLoginTitle.setText(R.string.login_title_pwd);
            tvSwitchLoginMode.setText(R.string.login_title_quick);
            tilPwdArea.setHint(getString(R.string.login_pwd_hint));
            // The password variation masks the typed text.
            etLoginPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            tvGetCode.setVisibility(View.GONE);
            tvForgetPwd.setVisibility(View.VISIBLE);
            tvQuickLoginTip.setVisibility(View.GONE);
        } else {
            tvLoginTitle.setText(R.string.login_title_quick);
            tvSwitchLoginMode.setText(R.string.login_title_pwd);
            tilPwdArea.setHint(getString(R.string.login_code_hint));
            // Number input brings up a digit keyboard for the code.
            etLoginPwd.setInputType(InputType.TYPE_CLASS_NUMBER);
            tvGetCode.setVisibility(View.VISIBLE);
            tvForgetPwd.setVisibility(View.GONE);
            tvQuickLoginTip.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 手机号有内容时显示清除按钮，手机号和密码(验证码)都有内容时才能登录
     */
    private void updateInputState() {
        boolean hasPhone = etLoginPhone.getText().length() > 0;
        boolean hasPwd = etLoginPwd.getText().length() > 0;
        ivPhoneClear.setVisibility(hasPhone ? View.VISIBLE : View.GONE);
        // The button is enabled only when both fields are non-empty; trimming and the final checks
        // happen in loginAction.
        btnLoginAction.setEnabled(hasPhone && hasPwd);
    }

    private String getPhoneInput() {
        return etLoginPhone.getText().toString().trim();
    }

    private void startCodeCountDown() {
        tvGetCode.setEnabled(false);
        // Ticks once per second for the 60-second lock.
        mCountDownTimer = new CountDownTimer(CODE_COUNT_DOWN_MILLIS, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds the remaining time up. For example, 59,400 ms gives (59400+999)/1000 = 60
                // seconds, and 400 ms gives 1, so it never shows 0 while still locked.
                tvGetCode.setText((millisUntilFinished + 999) / 1000 + "秒后重新获取");
            }

            @Override
            public void onFinish() {
                // Clearing the field lets getIntCode request a new code again.
                mCountDownTimer = null;
                tvGetCode.setText(R.string.login_get_code);
                tvGetCode.setEnabled(true);
            }
        };
        mCountDownTimer.start();
    }

    /**
     * 保存登录用户并进入主界面
     */
    private void loginAndEnter(JsonObject data) {
        // The token and user_id from the login response become the stored user.
        HSApplication.setUser(new User(data.get("token"), data.get("user_id")));
        startActivity(new Intent(this, MainActivity.class));
        // Finishing removes login from the back stack, so Back does not return here.
        finish();
    }

    void switchLoginMode(View view) {
        mLoginType = mLoginType == TYPE_PWD_LOGIN ? TYPE_QUICK_LOGIN : TYPE_PWD_LOGIN;
        // The field switches meaning between password and code, so old input is dropped.
        etLoginPwd.setText("");
        updateLoginMode();
    }

    void phoneFocusChange(View view, boolean hasFocus) {
        updateInputState();
    }

    void phoneChange(CharSequence text) {
        updateInputState();
    }

    void pwdFocusChange(View view, boolean hasFocus) {
        updateInputState();
    }

    void pwdChange(CharSequence text) {
        updateInputState();
    }

    void getIntCode(View view) {
        // 倒计时结束前不能再次获取
        if (mCountDownTimer != null) {
            return;
        }
        String phone = getPhoneInput();
        if (TextUtils.isEmpty(phone)) {
            CustomToast.show("请输入手机号");
            return;
        }
        // The countdown starts only when onPhoneCodeSent confirms the send, not here.
        mController.requestPhoneCode(phone);
    }

    void forgetPwd(View view) {
        Intent intent = new Intent(this, AccountPwdSetActivity.class);
        // reg_type 1 opens the reset-by-SMS-code form in AccountPwdSetActivity.
        intent.putExtra("reg_type", 1);
        startActivity(intent);
    }

    void loginAction(View view) {
        String phone = getPhoneInput();
        String pwd = etLoginPwd.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            CustomToast.show("请输入手机号");
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            CustomToast.show(mLoginType == TYPE_PWD_LOGIN ? "请输入密码" : "请输入验证码");
            return;
        }
        // 快捷登录时第二个参数是验证码
        mController.login(phone, pwd, "", mLoginType);
    }

    void wxloginAction(View view) {
        // Hidden again on error or cancel; on success control passes to bindThirdParty.
        showLoading();
        Utils.authorize(Wechat.NAME, new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
                PlatformDb platDB = platform.getDb();
                // The WeChat user id, avatar and nickname are passed on to the server binding.
                mController.bindThirdParty(platDB.getUserId(), platDB.getUserIcon(), platDB.getUserName());
            }

            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
                hideLoading();
                CustomToast.show("微信授权失败");
            }

            @Override
            public void onCancel(Platform platform, int action) {
                hideLoading();
                CustomToast.show("取消登录");
            }
        });
    }

    void checkUserProtocol(View view) {
        Utils.doAction(this, "web", "page/agreement");
    }

    void clearPhoneContent(View view) {
        etLoginPhone.setText("");
    }

    void loginSuggest(View view) {
        Bundle extra = new Bundle();
        extra.putInt("type", 3);
        extra.putString("refer_text", "请描述您遇到的问题或建议");
        Utils.startActionWithBundle(this, "comment", "user/feedback", extra, null);
    }

    void callService(View view) {
        if (TextUtils.isEmpty(mServicePhone)) {
            CustomToast.show("暂未获取到客服电话");
            return;
        }
        // ACTION_DIAL only fills in the dialer; the user still places the call.
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mServicePhone)));
    }

    @Override
    public void onPhoneCodeSent(JsonObject data) {
        String msg = data.get("msg");
        // The server's msg is preferred; the default text is used when it is empty.
        CustomToast.show(TextUtils.isEmpty(msg) ? "验证码已发送" : msg);
        startCodeCountDown();
    }

    @Override
    public void onBindPhoneRequired(JsonObject data) {
        // Switches to code mode only if needed, so code already typed in quick mode is kept.
        if (mLoginType != TYPE_QUICK_LOGIN) {
            mLoginType = TYPE_QUICK_LOGIN;
            etLoginPwd.setText("");
            updateLoginMode();
        }
        CustomToast.show("请用手机号验证码登录以绑定微信");
    }

    @Override
    public void onBindLoginSuccess(JsonObject data) {
        loginAndEnter(data);
    }

    @Override
    public void onLoginSuccess(JsonObject data) {
        loginAndEnter(data);
    }

    /**
     * state 1、2、4 的 msg 已由 HttpHelper 提示，请求失败时 HttpHelper 也已提示，这里只提示其余的 msg
     */
    @Override
    public void onLoginError(JsonObject data) {
        // getInt gives -1 when state is missing, so a response with msg but no state shows its
        // msg.
        int state = data.getInt("state");
        String msg = data.get("msg");
        if (!TextUtils.isEmpty(msg) && state != 1 && state != 2 && state != 4) {
            CustomToast.show(msg);
        }
    }

    @Override
    public void showServicePhone(String phone) {
        mServicePhone = phone;
    }

    @Override
    public void onConfigRequestFinished() {
        // Hides the indicator shown by the WeChat login path or by the base screen.
        hideLoading();
    }
}
