// Stand-in for Umeng share (6 API) PlatformConfig: keeps the platforms' app keys; a share to a
// platform without keys fails (ShareAction).
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class PlatformConfig {

    private static final Map<SHARE_MEDIA, String> KEYS = new HashMap<>();

    public static void setWeixin(String appId, String appSecret) {
        // appSecret is ignored here, unlike Umeng's PlatformConfig, which keeps it.
        KEYS.put(SHARE_MEDIA.WEIXIN, appId);
        KEYS.put(SHARE_MEDIA.WEIXIN_CIRCLE, appId);
    }

    public static void setSinaWeibo(String appKey, String appSecret, String redirectUrl) {
        KEYS.put(SHARE_MEDIA.SINA, appKey);
    }

    public static void setQQZone(String appId, String appKey) {
        KEYS.put(SHARE_MEDIA.QQ, appId);
    }

    static boolean isConfigured(SHARE_MEDIA platform) {
        return KEYS.get(platform) != null;
    }
}
