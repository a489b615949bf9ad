// Stand-in for the JPush SDK's JPushInterface (a push service that can't be reached here): keeps
// the alias and tags the app sets and records every call (getCalls); openNotification(context,
// extras) taps a push notification, broadcasting to the app what JPush broadcasts then.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class JPushInterface {
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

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

    /**
     * This stub only records the call, whereas the JPush SDK's init starts the SDK and registers
     * the device with its push service.
     */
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

    /** Stand-in only: the user opens a push notification whose extras are the given JSON text. */
    public static void openNotification(Context context, String extras) {
        record("openNotification(" + extras + ")");
        context.sendBroadcast(new Intent(ACTION_NOTIFICATION_OPENED).setPackage(context.getPackageName())
                .addCategory(context.getPackageName()).putExtra(EXTRA_EXTRA, extras));
    }
}
