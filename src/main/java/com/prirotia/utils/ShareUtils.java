/*
 * Adapts the older SnsPostListener callback to GKShareUtils. It picks the WeChat target from type,
 * calls onStart before sharing and reports each outcome through onComplete.
 */
package com.prirotia.utils;

import android.app.Activity;

import com.hyphenate.easeui.utils.GKShareUtils;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;

/**
 * 旧界面的微信分享：type 100 分享给好友，101 分享到朋友圈；经 GKShareUtils 分享，
 * 结果按旧接口交给 SnsPostListener（200 为成功）
 */
public class ShareUtils {

    public static void share(Activity activity, int type, final String title, UMImage image, String content,
                             String url, final SocializeListeners.SnsPostListener listener) {
        // Any type other than 101, not only 100, shares to a WeChat friend.
        SHARE_MEDIA platform = type == 101 ? SHARE_MEDIA.WEIXIN_CIRCLE : SHARE_MEDIA.WEIXIN;
        if (listener != null) {
            listener.onStart();
        }
        // With no listener, null is passed instead of a wrapper, and onStart is skipped as well.
        GKShareUtils.share(activity, platform, title, content, image, url, listener == null ? null : new UMShareListener() {
            @Override
            public void onResult(SHARE_MEDIA platform) {
                listener.onComplete(platform, 200, new SocializeEntity(title));
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
                // Errors and cancellations both report 40000, so the listener cannot tell them
                // apart; only onResult gives 200.
                listener.onComplete(platform, 40000, new SocializeEntity(title));
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                listener.onComplete(platform, 40000, new SocializeEntity(title));
            }
        });
    }
}
