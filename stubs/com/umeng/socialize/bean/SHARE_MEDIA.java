// Stand-in for Umeng share's SHARE_MEDIA: the share platforms the app names, with the app each needs.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN("com.tencent.mm"),
    WEIXIN_CIRCLE("com.tencent.mm"),
    SINA("com.sina.weibo"),
    /**
     * Four platforms only; Umeng's enum lists many more.
     */
    QQ("com.tencent.mobileqq");

    private final String mAppPackage;

    SHARE_MEDIA(String appPackage) {
        mAppPackage = appPackage;
    }

    /** The package of the app that carries out a share to this platform. */
    public String getAppPackage() {
        return mAppPackage;
    }
}
