/*
 * Checks name input against character rules. It also installs a StringLengthFilter on an EditText,
 * which shows a toast with the given message whenever it rejects input.
 */
package com.prirotia.utils;

import android.content.Context;
import android.text.InputFilter;
import android.widget.EditText;
import android.widget.Toast;

import com.prirotia.filter.StringLengthFilter;

/**
 * 姓名输入的检查和长度限制
 */
public class StringUtils {

    /** 纯中文或纯英文（可含空格） */
    public static boolean isNameString(String text) {
        return StringLengthFilter.isMatched(StringLengthFilter.CHAR_TYPE.ZH, text)
                || StringLengthFilter.isMatched(StringLengthFilter.CHAR_TYPE.EN, text);
    }

    /** 只由中文和英文字母（可含空格）组成 */
    public static boolean isZhAndENString(String text) {
        // The range is the CJK Unified Ideographs block, and \s allows any whitespace. Null and
        // empty strings return false.
        return text != null && text.matches("[a-zA-Z\u4e00-\u9fa5\\s]+");
    }

    public static void lengthFilter(Context context, EditText editText, int limit, String errorMsg) {
        // Uses the same limit for Chinese and English input.
        lengthFilter(context, editText, limit, limit, errorMsg);
    }

    /** 中文最多 zhLimit 个字，英文最多 enLimit 个字母，超出时提示 errorMsg */
    public static void lengthFilter(final Context context, EditText editText, int zhLimit, int enLimit,
                                    final String errorMsg) {
        // setFilters replaces every filter the field already had, including a maxLength set in
        // XML.
        editText.setFilters(new InputFilter[]{new StringLengthFilter(zhLimit, enLimit,
                new StringLengthFilter.OnFilterStatusListener() {
                    @Override
                    public void onError() {
                        // The listener keeps a reference to context for as long as the EditText
                        // holds the filter.
                        Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
                    }
                })});
    }
}
