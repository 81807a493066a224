/*
 * Shows an account security screen with a password-change row and a WeChat binding button that
 * reflects server state. onCreate binds the views, sets up the title bar, adds the password row
 * and requests account info. Each HttpHelper response comes back through onResult, keyed by the
 * request code that was passed in. Tapping the bind button starts authorization through
 * Utils.authorize. On success, the returned union id is posted to the binding endpoint, and the
 * reply switches the button to a disabled, grey, bound state. unbinder is set in onCreate and
 * released in onDestroy.
 */
package com.zalsaro.ui.activity.mine;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.wechat.friends.Wechat;

import com.zalsaro.HSApplication;
import com.zalsaro.R;
import com.zalsaro.common.CommonActivity;
import com.zalsaro.network.HttpHelper;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.UrlHelper;
import com.zalsaro.router.HsRouter;
import com.zalsaro.util.Utils;
import com.zalsaro.widget.CustomDialog;
import com.zalsaro.widget.CustomToast;
import com.zalsaro.widget.SettingItem;

import java.util.HashMap;

public class AccountSecurityActivity extends CommonActivity implements HttpHelper.HttpListener {

    @BindView(R.id.iv_back_common)
    ImageView mIvBackCommon;
    @BindView(R.id.tv_menu_text)
    TextView mTvMenuText;
    @BindView(R.id.iv_menu_common_title)
    ImageView mIvMenuCommonTitle;
    @BindView(R.id.tv_title_common)
    TextView mTvTitleCommon;
    @BindView(R.id.tv_wx_bind)
    TextView tvWxBind;
    /**
     * Set by ButterKnife.bind in onCreate; onDestroy calls unbind on it, so it must be assigned
     * before the activity can be destroyed.
     */
    private Unbinder unbinder;

    @BindView(R.id.ll_account_container)
    LinearLayout mLlAccountContainer;

    @BindView(R.id.ll_account_bind_container)
    LinearLayout mLlAccountBindContainer;

    /**
     * Always requests with the loading indicator shown.
     */
    private void loadAccountInfo() {
        requestAccountInfo(true);
    }


    private void initViews() {
        mTvTitleCommon.setText("账户安全");
        mIvBackCommon.setVisibility(View.VISIBLE);
        mIvMenuCommonTitle.setVisibility(View.GONE);
        mTvMenuText.setVisibility(View.GONE);
        mIvBackCommon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_account_security;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        unbinder = ButterKnife.bind(this);
        initViews();

        // The row's click listener inflates a new dialog on every tap; no dialog is kept between
        // taps.
        SettingItem pwdSet = new SettingItem(0, "修改登录密码", null, true,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        View dialogRoot = LayoutInflater.from(getActivity()).inflate(R.layout.layout_edit_pwd_method, null);
                        View byPhone = dialogRoot.findViewById(R.id.tv_edit_pwd_by_phone);
                        View byPwd = dialogRoot.findViewById(R.id.tv_edit_pwd_by_pwd);
                        final CustomDialog customDialog = new CustomDialog.Builder(getActivity()).create(dialogRoot);
                        Window window = customDialog.getWindow();
                        WindowManager.LayoutParams lp = window.getAttributes();
                        // The dialog width is four fifths of the screen width in integer pixels.
                        // For a 1080 px screen, 1080 * 4 / 5 = 864.
                        lp.width = HSApplication.getScreenWidth() * 4 / 5;
                        window.setAttributes(lp);
                        customDialog.show();

                        // Both options dismiss the dialog and open AccountPwdSetActivity. They
                        // differ only in the reg_type extra: 1 for the phone option, 2 for the
                        // password option.
                        byPhone.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                customDialog.dismiss();
                                HsRouter.with(getActivity())
                                        .to(AccountPwdSetActivity.class)
                                        .putExtra("reg_type", 1)
                                        .start();

                            }
                        });

                        byPwd.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                customDialog.dismiss();
                                HsRouter.with(getActivity())
                                        .to(AccountPwdSetActivity.class)
                                        .putExtra("reg_type", 2)
                                        .start();
                            }
                        });
                    }
                });

        pwdSet.attachTo(mLlAccountContainer);
        // Runs after the row is attached; the account info reply later updates only tvWxBind.
        loadAccountInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the ButterKnife bindings created in onCreate, after the superclass has handled
        // its own teardown.
        unbinder.unbind();
    }

    /**
     * Code 2 tags the WeChat binding response and code 1 the account info response.
     */
    private static final int REQ_CODE_BIND_WX = 2;
    private static final int REQ_CODE_ACCOUNT_INFO = 1;


    @Override
    public boolean onCacheResult(JsonObject object, int action, boolean hasLocalCacheData) {
        // Cached responses are not applied to the views. The method returns false without reading
        // object.
        return false;
    }

    @Override
    public void onResult(JsonObject object, int action) {
        // action is the request code given to HttpHelper. Any code other than the two handled here
        // changes nothing.
        switch (action) {
            case REQ_CODE_ACCOUNT_INFO:
                showWxBindStatus(object);
                break;
            case REQ_CODE_BIND_WX:
                // Shows the server's msg, then applies the same grey, disabled look that
                // showWxBindStatus uses when status is true.
                CustomToast.show(object.get("msg"));
                // mutate() keeps the colour to this view; the resource's shared state stays blue.
                GradientDrawable drawable = (GradientDrawable) getResources().getDrawable(R.drawable.blue_bg_normal).mutate();
                drawable.setColor(Utils.getColor(R.color.color_e6e6e6));
                drawable.setStroke(1,Utils.getColor(R.color.color_e6e6e6));
                tvWxBind.setBackground(drawable);
                tvWxBind.setText("已绑定");
                tvWxBind.setEnabled(false);
                break;
        }
    }

    @Override
    public boolean onFinished(int action) {
        // Ends the loading indicator when any request finishes, including the bind request started
        // from wxBind.
        finishLoading();
        return false;
    }

    @OnClick(R.id.tv_wx_bind)
    public void wxBind(View view) {
        // The loading dialog is dismissed here on error or cancel. On success it stays up while
        // the bind request runs, until onFinished calls finishLoading.
        showLoadingDialog();
        PlatformActionListener wxAuthListener = new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {

                PlatformDb platDB = platform.getDb();//获取平台数据DB
                //通过DB获取各种数据
                String unionId = platDB.get("unionid");
                platDB.getUserIcon();
                platDB.getUserName();

                UrlHelper urlHelper = new UrlHelper("user/bindingWx");
                urlHelper.putParam("union_id",unionId);

                // REQ_CODE_BIND_WX routes this response into the bind branch of onResult.
                HttpHelper httpHelper = new HttpHelper(REQ_CODE_BIND_WX,getActivity());
                httpHelper.request(urlHelper,AccountSecurityActivity.this);

            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                dismissLoadingDialog();
                CustomToast.show(throwable.getMessage());
            }

            @Override
            public void onCancel(Platform platform, int i) {
                dismissLoadingDialog();
                CustomToast.show("取消登录");
            }
        };
        Utils.authorize(Wechat.NAME, wxAuthListener);
    }

    @Override
    public void showWxBindStatus(JsonObject object){
        super.showWxBindStatus(object);

        // Expects a "wx" object with a boolean "status". If true, the button turns grey (e6e6e6),
        // shows the bound label and is disabled. If false, it turns blue (05c0fd), shows the bind
        // label and stays enabled.
        JsonObject wxBindObj = object.getJsonObject("wx");

        GradientDrawable drawable = (GradientDrawable) getResources().getDrawable(R.drawable.blue_bg_normal).mutate();
        int bindColor = wxBindObj.getBool("status") ? Utils.getColor(R.color.color_e6e6e6) : Utils.getColor(R.color.color_05c0fd);
        drawable.setColor(bindColor);
        tvWxBind.setBackground(drawable);
        // The stroke is set after setBackground, but it still takes effect because the view holds
        // this same drawable instance.
        drawable.setStroke(1,bindColor);
        tvWxBind.setText(wxBindObj.getBool("status") ? "已绑定" : "绑定");
        tvWxBind.setEnabled(!wxBindObj.getBool("status"));
    }

    @Override
    public void requestAccountInfo(boolean showLoading) {
        // Sends the superclass's request first, then fetches account info under
        // REQ_CODE_ACCOUNT_INFO, whose reply reaches showWxBindStatus through onResult.
        super.requestAccountInfo(showLoading);

        UrlHelper urlHelper = new UrlHelper("user/accountManager");
        HttpHelper httpHelper = new HttpHelper(REQ_CODE_ACCOUNT_INFO,getActivity());
        httpHelper.request(urlHelper,this);

    }
}
