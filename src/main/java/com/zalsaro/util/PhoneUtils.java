/*
 * Extracts phone-like numbers from text: runs of digits, optionally joined by hyphens, kept only
 * when they hold at least seven digits.
 */
package com.zalsaro.util;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 电话号码工具
 */
public class PhoneUtils {

    /**
     * 数字串，中间可带 '-'
     */
    private static final Pattern PHONE_PATTERN = Pattern.compile("\\d+(?:-\\d+)*");

    /**
     * 至少 7 位数字才算电话号码
     */
    private static final int MIN_DIGITS = 7;

    /**
     * 按出现顺序取出文字中的电话号码；没有时返回空列表，text 为 null 时返回 null
     */
    public static ArrayList<String> parsePhones(String text) {
        if (text == null) {
            return null;
        }
        ArrayList<String> phones = new ArrayList<>();
        Matcher matcher = PHONE_PATTERN.matcher(text);
        while (matcher.find()) {
            String phone = matcher.group();
            // Hyphens do not count toward the minimum: "12-345-67" has seven digits and is kept,
            // while "123-456" has six and is dropped.
            if (phone.replace("-", "").length() >= MIN_DIGITS) {
                phones.add(phone);
            }
        }
        return phones;
    }
}
