/*
 * Declares what a login screen must handle for its controller: loading state, results of phone
 * code, binding and login requests, a service phone and the end of the config request.
 */
package com.zalsaro.contract;

import com.zalsaro.network.JsonObject;

/**
 * 登录界面与 LoginController 之间的约定
 */
public interface LoginContract {

    interface LoginView {

        void showLoading();

        void hideLoading();

        void onPhoneCodeSent(JsonObject data);

        void onBindPhoneRequired(JsonObject data);

        void onBindLoginSuccess(JsonObject data);

        void onLoginSuccess(JsonObject data);

        void onLoginError(JsonObject data);

        void showServicePhone(String phone);

        void onConfigRequestFinished();
    }
}
