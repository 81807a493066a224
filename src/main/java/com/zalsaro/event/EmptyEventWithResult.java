/*
 * Carries the server's JsonObject result to subscribers; the result is set once at construction.
 */
package com.zalsaro.event;

import com.zalsaro.network.JsonObject;

/**
 * 携带服务器返回结果的事件（签到结果）
 */
public class EmptyEventWithResult {

    private JsonObject result;

    public EmptyEventWithResult(JsonObject result) {
        this.result = result;
    }

    public JsonObject getResult() {
        return result;
    }
}
