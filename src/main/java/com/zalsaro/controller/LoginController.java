/*
 * Runs the login screen's server calls: sending a phone verification code, binding a third-party
 * account, logging in by password or by code, and reading the customer-service phone from config.
 * Each method shows the view's loading state, builds a UrlHelper for one endpoint and sends it
 * through a new HttpHelper, whose listener passes the parsed reply to a LoginView callback.
 * HttpHelper calls onFinished when a request ends, so the loading view is hidden there. It calls
 * onCacheResult only for non-zero states and failed requests, and a false return leaves
 * HttpHelper's default toasts and state handling in place.
 */
package com.zalsaro.controller;

import android.text.TextUtils;

import com.zalsaro.HSApplication;
import com.zalsaro.contract.LoginContract;
import com.zalsaro.network.HttpHelper;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.UrlHelper;
import com.zalsaro.util.PhoneUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class LoginController extends BaseController<LoginContract.LoginView> {


    /**
     * Sends the number with an empty code. The reply reaches onPhoneCodeSent only for state 0 or
     * 102, because HttpHelper handles every other state itself.
     */
    public void requestPhoneCode(String phoneStr) {
        getView().showLoading();

        UrlHelper helper = new UrlHelper("user/phoneCode");
        helper.putParam("phone", phoneStr);
        helper.putParam("code", "");

        HttpHelper httpHelper = new HttpHelper(getContext());
        httpHelper.request(helper, new HttpHelper.HttpListener() {
            @Override
            public void onResult(JsonObject data, int requestId) {
                getView().onPhoneCodeSent(data);
            }

            // Runs after success or failure, so hiding the loading view here covers both paths;
            // HttpHelper does not read the returned value.
            @Override
            public boolean onFinished(int requestId) {
                getView().hideLoading();
                return false;
            }

            @Override
            public boolean onCacheResult(JsonObject data, int requestId, boolean hasLocalCacheData) {
                /* Do Nothing */
                return false;
            }
        });
    }

    /**
     * Posts the third-party open id, avatar URL and nickname. UrlHelper.putParam drops null
     * values, so a null argument is simply not sent.
     */
    public void bindThirdParty(String openId, String imgUrl, String nickName) {
        getView().showLoading();
        UrlHelper helper = new UrlHelper("user/bindLogin");
        helper.putParam("open_id", openId);
        helper.putParam("headimgurl", imgUrl);
        helper.putParam("nickname", nickName);

        HttpHelper httpHelper = new HttpHelper(getContext());
        httpHelper.request(helper, new HttpHelper.HttpListener() {
            @Override
            public void onResult(JsonObject data, int requestId) {
                //返回结果中user_id为空与否分别回调
                if (TextUtils.isEmpty(data.get("user_id"))) {
                    // A reply with an empty user_id goes to onBindPhoneRequired with the whole
                    // reply; any non-empty id counts as a completed bind login.
                    getView().onBindPhoneRequired(data);
                } else {
                    getView().onBindLoginSuccess(data);
                }
            }

            @Override
            public boolean onFinished(int requestId) {
                getView().hideLoading();
                return false;
            }

            @Override
            public boolean onCacheResult(JsonObject data, int requestId, boolean hasLocalCacheData) {
                /* Do Nothing */
                return false;
            }
        });
    }

    /**
     * A type of 1 selects the password endpoint, and any other value selects quickLogin, which
     * sends the password argument as the verification code. For example, type 2 with password
     * "123456" sends password "" and code "123456".
     */
    public void login(String phoneNo, String password, String checkCode, final int type) {
        // 此处没有判断 phoneNo nor password 的合法性
        MobclickAgent.onProfileSignIn(phoneNo);

        getView().showLoading();

        String url = "user/login";
        if (type != 1) {
            url = "user/quickLogin";
        }
        HSApplication.getInstance();
        UrlHelper helper = new UrlHelper(url);
        helper.putParam("phone", phoneNo);
        // type为1时第二个参数是密码,否则是验证码
        helper.putParam("password", (type == 1 ? password : ""));
        // With type 1 the checkCode argument is sent as the code; for any other type, checkCode is
        // ignored.
        helper.putParam("code", (type != 1 ? password : checkCode));

        HttpHelper httpHelper = new HttpHelper(getContext());
        httpHelper.request(helper, new HttpHelper.HttpListener() {
            @Override
            public void onResult(JsonObject data, int requestId) {
                getView().onLoginSuccess(data);
            }

            @Override
            public boolean onFinished(int requestId) {
                getView().hideLoading();
                return false;
            }

            // This is reached for every non-zero state and every failed request, so each of these
            // reports onLoginError. Returning false still lets HttpHelper show its toast or dialog
            // for the state.
            @Override
            public boolean onCacheResult(JsonObject data, int requestId, boolean hasLocalCacheData) {
                getView().onLoginError(data);
                return false;
            }
        });
    }

    /**
     * 从系统配置里面获取客服电话
     */
    public void fetchServicePhone() {
        getView().showLoading();
        UrlHelper helper = new UrlHelper("config/config");
        HttpHelper httpHelper = new HttpHelper(getContext());
        httpHelper.request(helper, new HttpHelper.HttpListener() {
            @Override
            public void onResult(JsonObject data, int requestId) {
                // Only the first parsed number is shown. A null or empty result falls back to the
                // fixed number below.
                ArrayList<String> phoneArray = PhoneUtils.parsePhones(data.get("service_phone"));
                if (phoneArray != null && phoneArray.size() > 0) {
                    getView().showServicePhone(phoneArray.get(0));
                } else {
                    getView().showServicePhone("4000-000-000");
                }
            }

            @Override
            public boolean onFinished(int requestId) {
                // Unlike the other requests, completion is reported through
                // onConfigRequestFinished rather than hideLoading, so the view decides how to end
                // the loading shown above.
                getView().onConfigRequestFinished();
                return false;
            }

            @Override
            public boolean onCacheResult(JsonObject data, int requestId, boolean hasLocalCacheData) {
                /* Do Nothing */
                return false;
            }
        });
    }

}
