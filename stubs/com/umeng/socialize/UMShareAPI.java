// Stand-in for Umeng share (6 API) UMShareAPI: tells whether a platform's app is installed (from the
// PackageManager, as the service does) and keeps the record of shares made (getShares).
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;

public class UMShareAPI {

    private static final List<String> SHARES = new ArrayList<>();
    private static UMShareAPI sInstance;

    public static synchronized UMShareAPI get(Context context) {
        if (sInstance == null) {
            sInstance = new UMShareAPI();
        }
        return sInstance;
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        try {
            activity.getPackageManager().getPackageInfo(platform.getAppPackage(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** No platform app runs here, so no result comes back through the activity. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    static synchronized void record(String share) {
        // Only this stub keeps and prints this list; Umeng's UMShareAPI has no such record.
        SHARES.add(share);
        System.out.println("Umeng share: " + share);
    }

    /** The shares made so far with their outcomes, oldest first. */
    public static synchronized List<String> getShares() {
        return new ArrayList<>(SHARES);
    }
}
