// Stand-in for the EaseUI 2 library (com.easemob.easeui.utils.EaseSmileUtils): emoji codes in a text
// become emoji characters, as in the EaseUI 3 stand-in.
package com.easemob.easeui.utils;

public class EaseSmileUtils extends com.hyphenate.easeui.utils.EaseSmileUtils {
}
