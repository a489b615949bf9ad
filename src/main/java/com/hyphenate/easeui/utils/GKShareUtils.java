/*
 * Shares a web link through the Umeng social SDK to a chosen platform. initShare registers the app
 * keys for WeChat, Sina Weibo and QQ and must run before share. Each share overload turns its
 * thumbnail source, either a URL or a drawable resource, into a UMImage and ends in the last
 * overload. That overload wraps the title, description and thumbnail into a UMWeb and starts the
 * share action.
 */
package com.hyphenate.easeui.utils;

import android.app.Activity;

import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

/**
 * 友盟分享：把一个网页（标题、描述、缩略图）分享到微信、朋友圈、微博、QQ
 */
public class GKShareUtils {

    // 各分享平台给本应用的 key（设置项，发布时换成申请到的值）
    public static final String WX_APP_ID = "gk-wx-app-id";
    private static final String WX_APP_SECRET = "gk-wx-app-secret";
    private static final String SINA_APP_KEY = "gk-sina-app-key";
    private static final String SINA_APP_SECRET = "gk-sina-app-secret";
    private static final String SINA_REDIRECT_URL = "http://127.0.0.1/sina/callback";
    private static final String QQ_APP_ID = "gk-qq-app-id";
    private static final String QQ_APP_KEY = "gk-qq-app-key";

    public static void initShare() {
        PlatformConfig.setWeixin(WX_APP_ID, WX_APP_SECRET);
        PlatformConfig.setSinaWeibo(SINA_APP_KEY, SINA_APP_SECRET, SINA_REDIRECT_URL);
        PlatformConfig.setQQZone(QQ_APP_ID, QQ_APP_KEY);
    }

    public static void share(Activity activity, SHARE_MEDIA platform, String title, String desc,
                             String picUrl, String url) {
        // No listener, so share results are not reported back.
        share(activity, platform, title, desc, picUrl, url, null);
    }

    public static void share(Activity activity, SHARE_MEDIA platform, String title, String desc,
                             String picUrl, String url, UMShareListener listener) {
        share(activity, platform, title, desc, new UMImage(activity, picUrl), url, listener);
    }

    public static void share(Activity activity, SHARE_MEDIA platform, String title, String desc,
                             int drawableRes, String url) {
        // Takes the thumbnail from a local drawable; this overload also passes no listener.
        share(activity, platform, title, desc, new UMImage(activity, drawableRes), url, null);
    }

    public static void share(Activity activity, SHARE_MEDIA platform, String title, String desc,
                             UMImage thumb, String url, UMShareListener listener) {
        UMWeb web = new UMWeb(url);
        web.setTitle(title);
        web.setDescription(desc);
        web.setThumb(thumb);
        // The listener may be null, as the shorter overloads pass it, and goes to setCallback
        // unchanged.
        new ShareAction(activity).setPlatform(platform).withMedia(web).setCallback(listener).share();
    }
}
