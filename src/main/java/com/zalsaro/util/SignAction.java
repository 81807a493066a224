/*
 * Performs the sign-in action without opening a screen. It sends one HTTP request to the action
 * URL and posts the result on the default EventBus as an EmptyEventWithResult for whichever
 * subscriber is listening.
 */
package com.zalsaro.util;

import android.content.Context;

import com.zalsaro.event.EmptyEventWithResult;
import com.zalsaro.network.HttpHelper;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.UrlHelper;

import org.greenrobot.eventbus.EventBus;

/**
 * 动作 "sign_in"：向服务器签到，成功后把结果（score、money、checkin_score）以
 * EmptyEventWithResult 发给签到日历；失败时 HttpHelper 提示服务器的消息
 */
public class SignAction {

    public static final String ACTION = "sign_in";

    public static void signIn(Context context, String actionUrl) {
        new HttpHelper(context).request(new UrlHelper(actionUrl), new HttpHelper.HttpListener() {
            @Override
            public boolean onCacheResult(JsonObject data, int requestId, boolean hasLocalCacheData) {
                // No event is posted for cached data; only onResult posts.
                return false;
            }

            @Override
            public void onResult(JsonObject data, int requestId) {
                // Each result is posted as a new event that is not sticky, so a subscriber that is
                // not registered at that moment does not receive it.
                EventBus.getDefault().post(new EmptyEventWithResult(data));
            }

            @Override
            public boolean onFinished(int requestId) {
                return false;
            }
        });
    }
}
