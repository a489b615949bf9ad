// Stand-in for Umeng share (6 API) ShareAction: records the share and reports it to the listener as
// the service does: an error when the platform has no keys or its app is not installed, otherwise
// done (the installed app is taken to finish it). The result comes on the main thread.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {

    private final Activity mActivity;
    private SHARE_MEDIA mPlatform;
    private UMWeb mMedia;
    private UMShareListener mListener;

    public ShareAction(Activity activity) {
        mActivity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        mPlatform = platform;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        mMedia = web;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        mListener = listener;
        return this;
    }

    public void share() {
        final SHARE_MEDIA platform = mPlatform;
        final String error = !PlatformConfig.isConfigured(platform) ? "没有配置" + platform + "的 key"
                : !UMShareAPI.get(mActivity).isInstall(mActivity, platform) ? "没有安装应用" : null;
        UMShareAPI.record(platform + " " + mMedia
                + " -> " + (error == null ? "done" : error));
        final UMShareListener listener = mListener;
        if (listener == null) {
            return;
        }
        // No platform app is opened here, and an installed app counts as a finished share, whereas
        // Umeng's share opens that app and reports what it returns.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    listener.onResult(platform);
                } else {
                    listener.onError(platform, new Throwable(error));
                }
            }
        });
    }
}
