/*
 * Starts the WeChat sign-in authorization used to bind an account. It registers the app id with
 * the WeChat SDK and sends an authorization request for the user-info scope, tagged with
 * STATE_BIND so the reply can be recognised as a bind.
 */
package com.prirotia.wxapi;

import android.app.Activity;
import android.widget.Toast;

import com.hyphenate.easeui.utils.GKShareUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信登录授权：绑定微信时向微信请求用户授权，授权结果由微信回调本应用
 */
public class WXUtils {

    /** 绑定微信的授权请求带上的 state，回调时据此认出是绑定 */
    public static final String STATE_BIND = "gk_bind_wechat";

    public static void bindWx(Activity activity) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, GKShareUtils.WX_APP_ID, true);
        // Without the WeChat app installed, the user gets a toast and no request is sent.
        if (!api.isWXAppInstalled()) {
            Toast.makeText(activity, "请先安装微信", Toast.LENGTH_SHORT).show();
            return;
        }
        // Registers the app id before sending, so WeChat accepts the request.
        api.registerApp(GKShareUtils.WX_APP_ID);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = STATE_BIND;
        api.sendReq(req);
    }
}
