/*
 * Keeps two static sets of day-of-month numbers, signed and unsigned, which CalendarView reads
 * while drawing. The sets carry no month or year, so days from an earlier month stay until the
 * clear methods run. Adding a day twice has no effect.
 */
package com.zalsaro.widget.calendar;

import java.util.HashSet;
import java.util.Set;

/**
 * 签到日历当前显示月份的已签到日与漏签日（日期为月中的第几天）
 */
public class DayManager {

    private static final Set<Integer> sSignedDays = new HashSet<>();
    private static final Set<Integer> sUnsignedDays = new HashSet<>();

    public static void addSignedDay(int day) {
        sSignedDays.add(day);
    }

    public static void addUnsignedDay(int day) {
        sUnsignedDays.add(day);
    }

    public static void clearSignedDays() {
        sSignedDays.clear();
    }

    public static void clearUnsignedDays() {
        sUnsignedDays.clear();
    }

    public static boolean isSigned(int day) {
        return sSignedDays.contains(day);
    }

    public static boolean isUnsigned(int day) {
        return sUnsignedDays.contains(day);
    }
}
