/*
 * Wraps SimpleDateFormat with a new formatter for each call, using the China locale. Parse
 * failures and null input become null, or the original text, instead of exceptions.
 */
package com.prirotia.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期解析和格式化
 */
public class DateUtils {

    /** 解析失败返回 null */
    public static Date parse(String format, String text) {
        try {
            return new SimpleDateFormat(format, Locale.CHINA).parse(text);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    /** date 为 null 时返回 "" */
    public static String format(String format, Date date) {
        return date == null ? "" : new SimpleDateFormat(format, Locale.CHINA).format(date);
    }

    /** 服务器时间 "yyyy-MM-dd HH:mm[:ss]" 显示为 "MM月dd日 HH:mm"，无法解析时原样返回 */
    public static CharSequence convert(String time) {
        // The pattern has no seconds, but parse(String) stops once the pattern is matched and
        // ignores trailing characters, so a value ending in ":ss" still parses.
        Date date = parse("yyyy-MM-dd HH:mm", time);
        return date == null ? time : format("MM月dd日 HH:mm", date);
    }
}
