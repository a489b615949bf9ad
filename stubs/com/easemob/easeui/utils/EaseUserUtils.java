// Stand-in for the EaseUI 2 library (com.easemob.easeui.utils.EaseUserUtils): loads an avatar, as the
// EaseUI 3 stand-in does.
package com.easemob.easeui.utils;

public class EaseUserUtils extends com.hyphenate.easeui.utils.EaseUserUtils {
}
