/*
 * Stores draft strings in preferences under the given key prefixed with "draft_", so get reads
 * what put last wrote.
 */
package com.zalsaro.common;

import com.zalsaro.util.PrefHelper;

/**
 * 草稿：存在偏好设置里，页面关闭后仍在
 */
public class DraftCache {

    /**
     * 没有草稿时为 ""
     */
    public static String get(String key) {
        return PrefHelper.getString("draft_" + key);
    }

    public static void put(String key, String value) {
        PrefHelper.putString("draft_" + key, value);
    }
}
