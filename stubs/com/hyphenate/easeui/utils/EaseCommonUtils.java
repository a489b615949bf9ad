// Stand-in for the EaseUI library (com.hyphenate.easeui.utils.EaseCommonUtils): a message's digest,
// the text of the Hyphenate stand-in's text messages.
package com.hyphenate.easeui.utils;

import android.content.Context;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

public class EaseCommonUtils {
    public static String getMessageDigest(EMMessage message, Context context) {
        return ((EMTextMessageBody) message.getBody()).getMessage();
    }
}
