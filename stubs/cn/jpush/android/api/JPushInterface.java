// Stand-in for the JPush SDK's JPushInterface (a push service that can't be reached here): keeps
// the alias and tags the app sets and records every call (getCalls).
package cn.jpush.android.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class JPushInterface {

    private static final List<String> CALLS = new ArrayList<>();
    private static String sAlias;
    private static Set<String> sTags = new LinkedHashSet<>();

    private static synchronized void record(String call) {
        CALLS.add(call);
        System.out.println("JPush: " + call);
    }

    public static synchronized List<String> getCalls() {
        return new ArrayList<>(CALLS);
    }

    public static void setDebugMode(boolean debug) {
        record("setDebugMode(" + debug + ")");
    }

    public static void init(Context context) {
        record("init");
    }

    public static void onResume(Context context) {
        record("onResume(" + context.getClass().getSimpleName() + ")");
    }

    public static void onPause(Context context) {
        record("onPause(" + context.getClass().getSimpleName() + ")");
    }

    /** Keeps alias and tags (null leaves one unchanged) and answers 0, the service's success code. */
    public static void setAliasAndTags(Context context, String alias, Set<String> tags,
                                       TagAliasCallback callback) {
        if (alias != null) {
            sAlias = alias;
        }
        if (tags != null) {
            sTags = new LinkedHashSet<>(tags);
        }
        record("setAliasAndTags(" + alias + ", " + tags + ")");
        if (callback != null) {
            callback.gotResult(0, sAlias, sTags);
        }
    }
}
