// Stand-in for the EaseUI 2 library (com.easemob.easeui.utils.EaseSmileUtils): emoji codes in a text
// become emoji characters.
package com.easemob.easeui.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;

public class EaseSmileUtils {
    private static final String[][] EMOJI = {{"[):]", "\uD83D\uDE0A"}, {"[:D]", "\uD83D\uDE03"},
            {"[;)]", "\uD83D\uDE09"}, {"[:-o]", "\uD83D\uDE2E"}, {"[:(]", "\uD83D\uDE1E"}};

    public static Spannable getSmiledText(Context context, CharSequence text) {
        String smiled = text == null ? "" : text.toString();
        for (String[] pair : EMOJI) {
            smiled = smiled.replace(pair[0], pair[1]);
        }
        return new SpannableString(smiled);
    }
}
