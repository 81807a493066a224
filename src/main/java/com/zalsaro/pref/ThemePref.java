/*
 * Reads the day or night setting that PrefHelper stores under theme_mode, defaulting to 0, so any
 * value other than 1 counts as day mode.
 */
package com.zalsaro.pref;

import android.content.Context;

import com.zalsaro.util.PrefHelper;

/**
 * 日间/夜间模式，保存在偏好设置 theme_mode 中（1 为夜间）
 */
public class ThemePref {

    private static final String KEY_THEME_MODE = "theme_mode";

    public static int getThemeMode(Context context) {
        return PrefHelper.getInt(KEY_THEME_MODE, 0);
    }

    public static boolean isDayMode(Context context) {
        return getThemeMode(context) != 1;
    }
}
