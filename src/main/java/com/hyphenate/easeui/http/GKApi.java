/*
 * Holds every server endpoint as a public static String that starts as a bare path and is
 * rewritten at class load into HOST plus that path. The static block records each such path, then
 * setHost joins the chosen host with every recorded path. Later setHost calls redo this from the
 * recorded paths, so hosts never pile up. Callers fill the %s slots with String.format in the
 * order the slots appear.
 */
package com.hyphenate.easeui.http;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 服务端接口地址。每个常量是 HOST 加上它的路径；带 %s 的按调用处的参数个数和顺序 String.format。
 * HOST 是设置项：默认取系统属性 gk.server，否则指向本机 (loopback)；setHost 改换后所有常量随之更新。
 */
public class GKApi {

    /**
     * Final, so the static block leaves it out of the rewritten fields.
     */
    public static final String DEFAULT_HOST = "http://127.0.0.1:8765/";
    public static String HOST;

    /**
     * Its path is empty, so after setHost it equals HOST itself.
     */
    public static String SERVER_1 = "";

    // 启动、上报、版本
    public static String APP_INIT = "app/init";
    public static String APP_REPORT = "app/report?type=%s&lng=%s&lat=%s";
    public static String APP_VERSION = "app/version";

    // 登录
    public static String POST_AUTH_CODE = "auth/code";
    public static String POST_LOGIN = "login";
    public static String POST_LOGOUT = "logout";
    public static String WX_LOTTERY = "wx/lottery";

    // 用户
    public static String PUT_USER_INFO = "user/info";
    public static String PUT_SET_INFO = "user/setting";
    public static String GET_UPLAOD_TOKEN = "upload/token";
    public static String GET_USER_APPLY = "user/apply";
    public static String GET_ROBOT_APPLY = "robot/apply";

    // 城市、区域、品牌、搜索
    public static String GET_CITY_LIST = "city/list";
    /**
     * For example, String.format(GET_DISTRICT_LIST, cityId) fills the single city slot of the
     * already prefixed URL.
     */
    public static String GET_DISTRICT_LIST = "district/list?city=%s";
    public static String GET_FAMOUS_AREA = "famous_area/list?city=%s";
    public static String GET_BRAND_LIST = "brand/list?city=%s";
    public static String GET_SEARCH_ADVICE = "search/advice?city=%s&keyword=%s";
    public static String GET_ADVERTISEMENT = "advertisement/list?city=%s";

    // 门店与职位
    public static String GET_STORE_LIST = "store/list?lng=%s&lat=%s&max_distance=%s";
    public static String GET_STORE_LIST_3 = "store/cluster/list?lng=%s&lat=%s&max_distance=%s&zoom=%s";
    public static String GET_STORE_LIST_NEW = "store/list?city=%s&lng=%s&lat=%s&position_type=%s";
    public static String GET_STORE_DETAIL_LIST_3 = "store/cluster/detail?cluster=%s&zoom=%s";
    public static String GET_STORE_DETAIL_NEW = "store/detail/%s";
    public static String GET_STORE_INFO = "store/info?";
    public static String GET_JOB_LIST = "job/list?page=1";
    public static String GET_JOB_LIST_FOLDING = "job/list/folding?page=1";
    public static String GET_FAVORITES = "favorites";
    public static String POST_FAVORITES = "favorites";

    // 申请、面试
    public static String POST_APPLY_JOB = "job/apply";
    public static String POST_REAPPLY_JOB = "job/reapply";
    public static String POST_JOB_CHECK = "job/check";
    public static String ROBOT_INTERVIEW = "robot/interview";
    public static String ROBOT_IM_HISTORY = "robot/im_history?username=%s&tag=%s";
    public static String APPLICATION_OPERATE = "application/operate";
    public static String GET_APPLICATION_STATUS = "application/status";
    public static String GET_INTERVIEW_LIST = "interview/list?application=%s";
    public static String GET_IM_POSITION_DATA = "im/position?application=%s&username=%s";
    public static String POST_IM_CALL_EVENT = "im/call_event";
    public static String EVENT_FEEDBACK = "event/feedback";
    public static String EVENT_OVERTIME = "event/overtime";

    // 奖品
    public static String GET_PRIZE_LIST = "prize/list";
    public static String GET_PRIZE_RESULT = "prize/result";

    // 分享
    public static String GET_SHARE_RULE_PIC = "share/rule_pic";
    public static String SHARE_STATIC = "share/static?domain=%s&store=%s&position=%s";
    public static String SHARE_STATIC_POSTER = "share/poster";
    public static String SHARE_URL = "share/job?company=%s&job=%s&domain=%s";
    public static String SHARE_URL_PRIZE = "share/prize?candidate=%s&name=%s&icon=%s&job=%s&brand=%s&store=%s&position=%s";

    /** 各常量的路径（不含 HOST），setHost 据此重新拼出完整地址。 */
    private static final Map<Field, String> PATHS = new LinkedHashMap<>();

    static {
        // Static initializers run in textual order, so this runs after all the field initializers
        // above and each field still holds its bare path here. Only public, non-final String
        // fields other than HOST are picked up, so a new endpoint must be declared that way to get
        // the host prefix.
        try {
            for (Field field : GKApi.class.getFields()) {
                if (field.getType() == String.class && !Modifier.isFinal(field.getModifiers())
                        && !"HOST".equals(field.getName())) {
                    PATHS.put(field, (String) field.get(null));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        // The system property gk.server takes precedence over DEFAULT_HOST.
        setHost(System.getProperty("gk.server", DEFAULT_HOST));
    }

    /** 换服务端地址（以 / 结尾），例如测试在本机选定的端口上启动服务时。 */
    public static void setHost(String host) {
        HOST = host.endsWith("/") ? host : host + "/";
        try {
            for (Map.Entry<Field, String> entry : PATHS.entrySet()) {
                // Built from the stored path rather than the current field value, so calling
                // setHost twice still yields host plus path only once.
                entry.getKey().set(null, HOST + entry.getValue());
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
