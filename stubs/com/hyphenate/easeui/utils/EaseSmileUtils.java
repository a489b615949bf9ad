// Stand-in for the EaseUI library (com.hyphenate.easeui.utils): turns the chat's smiley codes
// into emoji characters.
package com.hyphenate.easeui.utils;

import android.content.Context;
import android.text.Spannable;

public class EaseSmileUtils {
    private static final String[][] SMILEYS = {
            {"[):]", "\uD83D\uDE0A"}, {"[:D]", "\uD83D\uDE03"}, {"[;)]", "\uD83D\uDE09"},
            {"[:-o]", "\uD83D\uDE2E"}, {"[:p]", "\uD83D\uDE1B"}, {"[(H)]", "\uD83D\uDE0E"},
            {"[:@]", "\uD83D\uDE21"}, {"[:s]", "\uD83D\uDE16"}, {"[:$]", "\uD83D\uDE33"},
            {"[:(]", "\uD83D\uDE1E"}, {"[:'(]", "\uD83D\uDE22"}, {"[:|]", "\uD83D\uDE10"},
    };

    public static Spannable getSmiledText(Context context, CharSequence text) {
        String smiled = text.toString();
        for (String[] smiley : SMILEYS) {
            smiled = smiled.replace(smiley[0], smiley[1]);
        }
        return Spannable.Factory.getInstance().newSpannable(smiled);
    }
}
