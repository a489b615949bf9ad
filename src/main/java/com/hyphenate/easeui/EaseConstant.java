/*
 * Collects the shared constants for the chat and job code in one holder. Integer codes cover chat
 * type, sort, salary unit, ad type, job source, launch mode and application status. String texts
 * cover extras, message attributes, filters, settings, cache counters, and user, store, location
 * and chat-account fields. The class has no methods or state, and every field is a static final
 * compile-time constant. Fields are grouped in nested interfaces or final static classes and read
 * as EaseConstant.GROUP.NAME. Java inlines such constants into the code that reads them, so a
 * changed value reaches another module only after that module is recompiled.
 */
package com.hyphenate.easeui;

public class EaseConstant {

    /**
     * Chat-type codes start at 1, so a zero or unset int matches none of the three types.
     */
    public static final int CHATTYPE_SINGLE = 1;
    public static final int CHATTYPE_GROUP = 2;
    public static final int CHATTYPE_CHATROOM = 3;

    public static final String EXTRA_CHAT_TYPE = "chatType";
    public static final String EXTRA_USER_ID = "userId";

    /**
     * These texts all differ, so a comparison against one never matches another;
     * ACCOUNT_CONFLICT's text is the bare word conflict, with no account prefix.
     */
    public static final String ACCOUNT_REMOVED = "account_removed";
    public static final String ACCOUNT_CONFLICT = "conflict";
    public static final String ACTION_CONTACT_CHANAGED = "action_contact_changed";
    public static final String ACTION_GROUP_CHANAGED = "action_group_changed";
    public static final String APP_VERSION_CODE = "app_version_code";
    public static final String QINIU_UPLOAD_TOKEN = "qiniu_upload_token";

    /**
     * The four item_ texts share a prefix that no other constant in this class uses.
     */
    public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
    public static final String GROUP_USERNAME = "item_groups";
    public static final String CHAT_ROOM = "item_chatroom";
    public static final String CHAT_ROBOT = "item_robots";
    /**
     * This attribute text is plain msgtype, while the other message attribute texts below carry an
     * em_ or is_ prefix.
     */
    public static final String MESSAGE_ATTR_ROBOT_MSGTYPE = "msgtype";
    public static final String MESSAGE_ATTR_EXPRESSION_ID = "em_expression_id";
    public static final String MESSAGE_ATTR_IS_BIG_EXPRESSION = "em_is_big_expression";
    public static final String MESSAGE_ATTR_AT_MSG = "em_at_message";
    public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
    public static final String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";
    /**
     * Fixed Chinese sentence; in English it says an interview invitation has been sent to you and
     * asks you to confirm it. As a literal it is inlined wherever it is read, so an edit reaches
     * only recompiled callers.
     */
    public static final String INTERVIEW_MESSAGE_TEXT = "给您发送了一个面试邀请，请确认。";

    public static final String EXTRA_ROBOT_MODE = "robot_mode";


    /**
     * Every extended attribute text begins with extend_, and all but IS_NOTICE_MESSAGE and
     * IS_POSITION_HISTORY begin with extend_attr_. Several come as sets, such as INTERVIEW with
     * its _ID, _DATE, _TITLE and _DESC companions.
     */
    public static final String EXTEND_ATTR_JOB_RECOMMEND = "extend_attr_job_recommend";
    public static final String EXTEND_ATTR_JOB_RECOMMEND_CONTENT = "extend_attr_job_recommend_content";
    public static final String EXTEND_ATTR_ROBOT = "extend_attr_robot";
    public static final String EXTEND_ATTR_ROBOT_CONTENT = "extend_attr_robot_content";
    public static final String EXTEND_ATTR_ROBOT_DONE = "extend_attr_robot_done";
    public static final String EXTEND_ATTR_INTERVIEW = "extend_attr_interview";
    public static final String EXTEND_ATTR_INTERVIEW_ID = "extend_attr_interview_id";
    public static final String EXTEND_ATTR_INTERVIEW_DATE = "extend_attr_interview_date";
    public static final String EXTEND_ATTR_INTERVIEW_TITLE = "extend_attr_interview_title";
    public static final String EXTEND_ATTR_INTERVIEW_DESC = "extend_attr_interview_desc";
    public static final String EXTEND_ATTR_ACCEPT_OFFER = "extend_attr_accept_offer";
    public static final String EXTEND_ATTR_ACCEPT_OFFER_OK = "extend_attr_accept_offer_ok";
    public static final String EXTEND_ATTR_IS_NOTICE_MESSAGE = "extend_is_notice_message";
    public static final String EXTEND_ATTR_FROM_DISPLAYNAME = "extend_attr_from_displayname";
    public static final String EXTEND_ATTR_FROM_AVATAR = "extend_attr_from_avatar";
    public static final String EXTEND_ATTR_TO_DISPLAYNAME = "extend_attr_to_displayname";
    public static final String EXTEND_ATTR_TO_AVATAR = "extend_attr_to_avatar";
    public static final String EXTEND_ATTR_IS_POSITION_HISTORY = "extend_is_position_history";
    public static final String EXTEND_ATTR_RICH_CONTENT_ATTR = "extend_attr_rich_content";
    public static final String EXTEND_ATTR_RICH_CONTENT_TYPE = "extend_attr_rich_content_type";
    public static final String EXTEND_ATTR_MESSAGE_TAG = "extend_attr_message_tag";

    public static final String PUSH_PARAMS_CONTENT = "push_params_content";

    /**
     * Sort preferences are the consecutive ints 0 to 4, so a value can index a five-element array.
     * TYPE_DISTANCE is 0, the same value an unset int field holds; TYPE_DEFAULT is 4.
     */
    public interface SORT {
        /**
         * 距离排序偏好
         */
        int TYPE_DISTANCE = 0;
        /**
         * 薪资排序偏好
         */
        int TYPE_SALARY = 1;
        /**
         * 时间排序偏好
         */
        int TYPE_TIME = 2;

        /**
         * 算法排序偏好
         */
        int TYPE_AUTO = 3;

        /**
         * 默认排序
         */
        int TYPE_DEFAULT = 4;
    }

    /**
     * Job types are the String codes "0", "1" and "2", not ints, so compare them with equals. A
     * string parsed or received at run time is a separate object, so == against these constants
     * can fail even when the text matches.
     */
    public interface JOBTYPE {
        String TYPE_ALL = "0";

        String TYPE_FULL = "1";

        String TYPE_PART = "2";
    }

    /**
     * Salary units are 1 for hour, 2 for month and 3 for day, so the numeric order does not follow
     * the length of the period, and there is no code 0.
     */
    public interface SALARY {
        int TYPE_HOUR = 1;
        int TYPE_MONTH = 2;
        int TYPE_DAY = 3;
    }

    /**
     * All AD texts start with ad_ except IS_JUMP_SEARCH. The ad type codes run from 1 to 7 with no
     * 0.
     */
    public interface AD {

        String SHOW_POSITION_ID = "ad_show_position_id";
        String SHOW_BRAND_ID = "ad_show_brand_id";
        String SHOW_DATA = "ad_show_data";
        String JUMP_AD_ID = "ad_jump_ad_id";
        String IS_JUMP_LIST = "ad_is_jump_list";
        String IS_JUMP_SEARCH = "is_jump_search";
        String IS_DAY_SHOW = "ad_is_day_show";

        //微信地图地理围栏位置入场广告
        int TYPE_MAP_POSTER = 1;
        //微信地图地理围栏悬浮按钮
        int TYPE_MAP_BUTTON = 2;
        //微信职位列表顶部图片
        int TYPE_LIST_BANNER = 3;
        //APP首页广告
        int TYPE_APP_ADVERTISEMENT = 4;
        //APP悬浮按钮
        int TYPE_APP_ADVERTISEMENT_BUTTON = 5;
        // APP 广告
        int TYPE_APP_APPLY = 6;
        // 微信广告
        int TYPE_WECHAT_APPY = 7;
    }

    /**
     * Filter texts share the gk_filter_ prefix; by name, SALARY_TYPE pairs with the SALARY codes
     * and SORT_TYPE with the SORT codes.
     */
    public interface FILTER {
        String TRADING_AREAS = "gk_filter_trading_areas";
        String JOB_TYPE = "gk_filter_job_type";
        String BRANDS = "gk_filter_brands";
        String SALARY_TYPE = "gk_filter_salary_type";
        String SALARY_VALUE = "gk_filter_salary_value";
        String SORT_TYPE = "gk_filter_sort_type";
    }


    /**
     * The location_current_ prefix keeps these texts distinct from the CurrentLoc texts, such as
     * current_latitude.
     */
    public interface LOCATION {
        String LATITUDE = "location_current_latitude";
        String LONGITUDE = "location_current_longitude";
        String NAME = "location_current_name";
        String TENCENT_ID = "location_current_tencent_id";
        String ADDRESS = "location_current_address";
    }

    /**
     * PARAM is a final static class rather than an interface, so its fields spell out public
     * static final, but they are read the same way, as EaseConstant.PARAM.NAME.
     */
    public final static class PARAM {
        public static final String FILTER_TYPE = "filter_type";
        public static final String FILTER_EXTRA = "filter_extra";
        public static final String JOB_EVENT = "job_event";
        public static final String JOB_APPLICATION = "job_application";
        public static final String SELECTED_ITEM = "selected_item";
        public static final String SELECTED_ID = "selected_id";
        public static final String INTERVIEW_ADDRESS = "interview_address";
        public static final String IS_FROM_APPLY = "is_from_apply";
        public static final String ROBOT_INTERVIEW_ENABLE = "robot_interview_enable";
        public static final String SOTRE_IMAGES = "store_images";
        public static final String STORE_ABOUT = "store_about";
        public static final String BRAND_LIST = "brand_list";
        public static final String BRAND_NAME = "brand_name";
        public static final String BRAND_LOGO = "brand_logo";
        public static final String BRAND_ABOUT = "brand_about";
        public static final String BRAND_IMAGES = "brand_images";
        /**
         * Its text, store_id, equals StoreInfo.storeId, so either name matches the same entry
         * wherever the text is compared.
         */
        public static final String STORE_ID = "store_id";
        public static final String JOB_ID = "job_id";
        public static final String JOB_SHARE_TYPE = "job_share_type";
        public static final String JOB_SHARE_CONTENT = "job_share_content";
        public static final String JOB_SHARE_TITLE = "job_share_title";
        public static final String JOB_SHARE_LOGO = "job_share_logo";
        public static final String JOB_SHARE_URL = "job_share_url";
        public static final String CITY_ITEM = "city_item";
        public static final String CITY_ID = "city_id";
        public static final String JOB_QUERY = "job_query";
        public static final String JOB_RECOMMEND = "job_recommend";
        public static final String FROM_MODULE = "from_module";
        public static final String JUMP_BRAND_IDS = "jump_brand_ids";
        public static final String JUMP_POSITION_ID = "jump_position_id";
        public static final String JUMP_SEARCH_FILTER = "jump_search_filter";
    }

    /**
     * Settings holds only texts, with no default values, so whoever reads a flag such as CAN_PUSH
     * or IS_LBS_OPEN decides what an absent entry means.
     */
    public interface Settings {
        String IS_FIRST_OPEN_SETTING = "is_firsh_open_setting";
        String CAN_PUSH = "can_push";
        String IS_LBS_OPEN = "is_lbs_enable";
        String NEW_JOB_CITY = "new_job_city";
        String NEW_JOB_CITY_ID = "new_job_city_id";

        String CAN_NEW_JOB_PUSH = "can_new_job_push";
    }

    /**
     * Two counter texts plus two int limits. The total of 25 equals five days at the daily limit
     * of 5.
     */
    public final static class CACHE {
        public static final String APPLICATION_TODAY = "application_today";
        public static final String APPLICATION_TOTAL = "application_total";

        // 当日最大职位投递次数
        public static final int APPLICATION_LIMIT_TODAY = 5;
        // 总的职位投递次数
        public static final int APPLICATION_LIMIT_TOTAL = 25;
    }

    /**
     * Most UserInfo texts are snake_case forms of the constant name. COMPANY_ID's text is username
     * and USER_TYPE's is gk_user_type, so those two do not match their names.
     */
    public interface UserInfo {
        String USER_ID = "user_id";
        String USER_TYPE = "gk_user_type";
        String COMPANY_ID = "username";
        String CANDIDATE_ID = "candidate_id";
        String TOKEN = "token";
        String ICON = "icon";
        String REAL_NAME = "real_name";
        String PHONE = "phone";
        String WORK_YEAR = "working_year";
        String EDUCATION = "education";
        String SELF_ASSESSMENT = "self_assessment";
        String EMAIL = "email";
        String WORK_EXPERIENCES = "work_experiences";
        String GENDER = "gender";
        String BIRTHDAY = "birthday";
        String ASSESSMENT_OPTIONS = "self_assessment_options";
        String CITY = "city";
        String HOME_ADRESS = "home_adress";
        String NEED_COMPLETE = "need_complete_profile";
        String EXPECTED_JOB_TYPE = "expected_job_type";

        String HAS_HEALTHY_CERT = "has_healthy_cert";
        String HAS_DRIVER_CERT = "has_driver_cert";
        String HAS_LOCAL_RESIDENCE = "has_local_residence";

        String IS_FIRSH_IN_USER_SETTING = "is_first_in_user_setting";
        String IS_FIRSH_IN = "is_first_in";
        String LAST_ACCESS_TIME = "last_access_time";
        String IS_UPDATED = "is_updated";
        /**
         * Text comparison is case-sensitive, so the upper-case TIPS in this value must match
         * exactly.
         */
        String SHOW_FAVORITE_TIPS = "show_favorite_TIPS";
        String SHOW_STORE_ANIM = "show_store_anim";
        String SHOW_ONGOING = "show_ongoing_data";
        String SHOW_GUIDE = "show_guide";

        String ACCOUNT_NAME = "account_name";
    }

    /**
     * Most StoreInfo fields use lower camel case names, but as interface fields they are still
     * public static final constants.
     */
    public interface StoreInfo {
        String info = "store_info";
        String latitude = "store_latitude";
        String longitude = "store_longitude";
        String storeId = "store_id";
        String SHOW_TIPS = "show_tips";
    }

    //职位来源
    public interface JOB_FROM {
        //列表
        int FROM_RN = 0;
        //地图
        int FROM_MAP = 1;
        //消息
        int FROM_IM = 2;
    }


    /**
     * These texts carry no group prefix, unlike the location_ or gk_filter_ groups.
     */
    public interface LotteryInfo {
        String TODAY_SHARE_TIMES = "today_share_times";
        String RESUME_LOTTERY = "resume_lottery";
        String INSTALL_LOTTERY = "install_lottery";
        String BIND_WECHAT = "bind_wechat";
        String SHARE_LOTTERY = "share_lottery";

        String IS_LOTTERY_SHOW = "is_lottery_show";
        String RESUME_FINISHED = "resume_finished";
    }

    public interface AppInfo {
        String APP_LAUNCH_MODE = "app_launch_mode";
        String LOTTERY_ENABLE = "lottery_enable";
        String SHARE_COUNT_LIMIT = "share_count_limit";
        String ACTIVE_CITY = "active_city";
        String LOCATION_REPORT = "location_report";
    }

    /**
     * Launch modes run 0 to 2, with NORMAL as 0, the value an unset int has.
     */
    public interface LaunchMode {
        int NORMAL = 0;
        int AD_WX = 1;
        int AD_APP = 2;
    }

    public interface CurrentLoc {
        String latitude = "current_latitude";
        String longitude = "current_longitude";
        String CITY = "current_city";
        String TENCENT_ID = "tencent_id";
    }

    /**
     * The login texts carry the ease_ prefix. LOGGED_USERNAME is a separate text from USERNAME, so
     * the two can hold different values side by side; the TO_USER texts share the cace_to_user_
     * prefix.
     */
    public interface IM {
        String USERNAME = "ease_username";
        String PASSWORD = "ease_password";

        String LOGGED_USERNAME = "logged_ease_username";


        String LITTLE_GIKOOER_USER_ID = "little_gikooer_im_id";
        String LITTLE_GIKOOER_USER_NAME = "little_gikooer_im_username";
        String LITTLE_GIKOOER_USER_ICON = "little_gikooer_im_icon";

        String TO_USER_ID = "cace_to_user_id";
        String TO_USER_APP_ID = "cace_to_user_app_id";
        String TO_USER_NAME = "cace_to_user_name";
        String TO_USER_ICON = "cace_to_user_icon";
        String TO_USER_IS_CACE = "cace_to_user_cace";
    }

    /**
     * Status codes run from -1 to 6. Because STATUS_UN_SUBMIT is -1, a test such as status >=
     * STATUS_SUBMITTED selects every code except STATUS_UN_SUBMIT; STATUS_RECOMMEND is the largest
     * code.
     */
    public interface ApplyStatusCode {
        int STATUS_UN_SUBMIT = -1;
        int STATUS_SUBMITTED = 0;
        int STATUS_UNDER_EVALUATION = 1;
        int STATUS_ON_HOLD = 2;
        int STATUS_HIRED = 3;
        int STATUS_REJECTED = 4;
        int STATUS_WITHDRAW = 5;
        int STATUS_RECOMMEND = 6;
    }
}
