// Stand-in for Umeng analytics' MobclickAgent (a statistics service that can't be reached here):
// keeps the settings the app makes.
package com.umeng.analytics;

public class MobclickAgent {

    private static boolean sDebugMode;
    private static boolean sActivityDurationTrack = true;

    public static void setDebugMode(boolean debug) {
        // Only stored; Umeng's SDK also turns on its logs.
        sDebugMode = debug;
    }

    public static void openActivityDurationTrack(boolean track) {
        sActivityDurationTrack = track;
    }
}
