// Stand-in for the Easemob 2 SDK (com.easemob.util.DateUtils): chat time stamps, as the Hyphenate 3
// stand-in makes them.
package com.easemob.util;

public class DateUtils extends com.hyphenate.util.DateUtils {
}
