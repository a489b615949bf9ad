/*
 * Reports an ad display or click by posting ad_id and type to GKApi.HOST plus "ad/statistic"
 * through the shared GKHttpApi.
 */
package com.prirotia.utils;

import com.hyphenate.easeui.http.GKApi;
import com.hyphenate.easeui.http.GKHttpApi;

import java.util.HashMap;
import java.util.Map;

/**
 * 广告统计：广告展示或点击时上报广告 id 和位置类型（1 地图海报 … 7 微信投递，见 Constants.AD）
 */
public class GKStatistic {

    // 服务端的广告统计地址（在 GKApi.HOST 上）
    private static final String AD_STATISTIC = "ad/statistic";

    public static void notifyAD(String adId, int type) {
        Map<String, Object> params = new HashMap<>();
        params.put("ad_id", adId);
        params.put("type", type);
        GKHttpApi.getInstance().post(null, GKApi.HOST + AD_STATISTIC, params, "AD_STATISTIC", true, null);
    }
}
