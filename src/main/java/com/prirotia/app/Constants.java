/*
 * Central store of constant keys and codes. Each nested interface or class groups either string
 * keys (settings, user profile, IM account, filters, location, store, parameter names, ads, cache,
 * app info, lottery) or integer codes (sort order, salary unit, ad placement, application status,
 * launch mode, limits). Nothing here runs; other code reads the fields, as GKApplication reads
 * Settings.IS_LBS_OPEN through GKPreferences. Every field is a compile-time constant, so Java
 * inlines it into each class that uses it, and a changed value takes effect only in code
 * recompiled against it.
 */
package com.prirotia.app;

public class Constants {

    /**
     * GKApplication checks IS_LBS_OPEN at startup, with true as the default when nothing is
     * stored, to decide whether location tracking starts.
     */
    public interface Settings {
        String CAN_PUSH = "can_push";
        String IS_LBS_OPEN = "is_lbs_enable";

        String IS_FIRST_OPEN_SETTING = "is_firsh_open_setting";

        String CAN_NEW_JOB_PUSH = "can_new_job_push";

        String NEW_JOB_CITY_ID = "new_job_city_id";
        String NEW_JOB_CITY = "new_job_city";
    }

    /**
     * Values are preference keys: GKIMHelper reads ICON and REAL_NAME through GKPreferences.
     * Renaming a field is harmless, but changing a string orphans data already stored under the
     * old one.
     */
    public interface UserInfo {
        String USER_ID = "user_id";

        String ICON = "icon";

        String EMAIL = "email";

        String REAL_NAME = "real_name";

        String ACCOUNT_NAME = "account_name";

        String PHONE = "phone";

        String COMPANY_ID = "username";

        String TOKEN = "token";

        String LAST_ACCESS_TIME = "last_access_time";

        String IS_FIRSH_IN = "is_first_in";
        String NEED_COMPLETE = "need_complete_profile";

        String IS_FIRSH_IN_USER_SETTING = "is_first_in_user_setting";

        String EXPECTED_JOB_TYPE = "expected_job_type";
        String CITY = "city";

        String GENDER = "gender";
        String EDUCATION = "education";
        String HAS_LOCAL_RESIDENCE = "has_local_residence";
        String BIRTHDAY = "birthday";
        String WORK_YEAR = "working_year";
        String HAS_DRIVER_CERT = "has_driver_cert";
        String HOME_ADRESS = "home_adress";
        String WORK_EXPERIENCES = "work_experiences";
        String HAS_HEALTHY_CERT = "has_healthy_cert";
        String SELF_ASSESSMENT = "self_assessment";
        String ASSESSMENT_OPTIONS = "self_assessment_options";

        String IS_UPDATED = "is_updated";

        String SHOW_GUIDE = "show_guide";
        String SHOW_FAVORITE_TIPS = "show_favorite_TIPS";

        String USER_TYPE = "gk_user_type";

        String SHOW_STORE_ANIM = "show_store_anim";

        String SHOW_ONGOING = "show_ongoing_data";
    }

    /**
     * Keys for an IM account's name and password and the name last logged in, followed by a
     * separate id, name and icon set under the LITTLE_GIKOOER prefix.
     */
    public interface IM {
        String USERNAME = "ease_username";
        String PASSWORD = "ease_password";
        String LOGGED_USERNAME = "logged_ease_username";

        String LITTLE_GIKOOER_USER_ID = "little_gikooer_im_id";
        String LITTLE_GIKOOER_USER_NAME= "little_gikooer_im_username";
        String LITTLE_GIKOOER_USER_ICON = "little_gikooer_im_icon";
    }

    /**
     * Every filter key shares the gk_filter_ prefix, so none of them equals a key in another group
     * here.
     */
    public interface FILTER {
        String JOB_TYPE = "gk_filter_job_type";
        String SORT_TYPE = "gk_filter_sort_type";
        String SALARY_TYPE = "gk_filter_salary_type";
        String SALARY_VALUE = "gk_filter_salary_value";
        String TRADING_AREAS = "gk_filter_trading_areas";

        String BRANDS = "gk_filter_brands";
    }

    /**
     * Field names mix lowercase (latitude, longitude) with uppercase; only the string values
     * matter to stored data.
     */
    public interface CurrentLoc {
        String latitude = "current_latitude";
        String longitude = "current_longitude";
        String TENCENT_ID = "tencent_id";
        String CITY = "current_city";
    }

    /**
     * Every key here carries the location_current_ prefix, so none equals a CurrentLoc key and the
     * two groups keep separate coordinates, ids and names.
     */
    public interface LOCATION {
        String LATITUDE = "location_current_latitude";
        String LONGITUDE = "location_current_longitude";
        String TENCENT_ID = "location_current_tencent_id";
        String NANE = "location_current_name";
        String ADDRESS = "location_current_address";
    }

    /**
     * Codes 0 through 4 are each used once, but not in declaration order: TYPE_SALARY is 1
     * although it is declared last. Compare against these constants rather than relying on their
     * order.
     */
    public interface SORT {
        int TYPE_DISTANCE = 0;
        // 报名时间
        int TYPE_TIME = 2;
        // 自动排序
        int TYPE_AUTO = 3;

        // 默认排序
        int TYPE_DEFAULT = 4;
        int TYPE_SALARY = 1;
    }

    /**
     * Job types are strings rather than ints, so comparisons need equals(). TYPE_ALL takes "0",
     * below the two specific types.
     */
    public interface JOBTYPE {
        String TYPE_FULL = "1";
        String TYPE_PART = "2";
        String TYPE_ALL = "0";
    }

    /**
     * Salary-unit codes start at 1, so unlike SORT there is no zero code.
     */
    public interface SALARY {
        int TYPE_HOUR = 1;
        int TYPE_MONTH = 2;
        int TYPE_DAY = 3;
    }

    /**
     * storeId holds the same string as PARAM.STORE_ID, so wherever both are used in one key-value
     * store they address the same entry.
     */
    public interface StoreInfo {
        String info = "store_info";
        String storeId = "store_id";
        String longitude = "store_longitude";
        String latitude = "store_latitude";
        String SHOW_TIPS = "show_tips";
    }

    /**
     * Unlike the interfaces, PARAM spells out public static final on each field; the fields behave
     * the same as implicit interface constants.
     */
    public static final class PARAM {
        public static final String JUMP_SEARCH_FILTER = "jump_search_filter";
        public static final String JUMP_POSITION_ID = "jump_position_id";
        public static final String JUMP_BRAND_IDS = "jump_brand_ids";
        public static final String IS_FROM_APPLY = "is_from_apply";
        public static final String SELECTED_ID = "selected_id";
        public static final String SELECTED_ITEM = "selected_item";
        public static final String CITY_ITEM = "city_item";
        public static final String BRAND_ABOUT = "brand_about";
        public static final String BRAND_IMAGES = "brand_images";
        public static final String BRAND_NAME = "brand_name";
        public static final String BRAND_LOGO = "brand_logo";
        public static final String BRAND_LIST = "brand_list";
        public static final String STORE_ABOUT = "store_about";
        public static final String SOTRE_IMAGES = "store_images";
        public static final String STORE_ID = "store_id";
        public static final String CITY_ID = "city_id";
        public static final String JOB_ID = "job_id";
        public static final String JOB_QUERY = "job_query";
        public static final String JOB_EVENT = "job_event";
        public static final String FILTER_TYPE = "filter_type";
        public static final String FROM_MODULE = "from_module";
        public static final String FILTER_EXTRA = "filter_extra";
        public static final String JOB_APPLICATION = "job_application";
        public static final String JOB_SHARE_LOGO = "job_share_logo";
        public static final String JOB_SHARE_TYPE = "job_share_type";
        public static final String JOB_SHARE_TITLE = "job_share_title";
        public static final String JOB_SHARE_URL = "job_share_url";
        public static final String JOB_SHARE_CONTENT = "job_share_content";
        public static final String ROBOT_INTERVIEW_ENABLE = "robot_interview_enable";
        public static final String JOB_RECOMMEND = "job_recommend";
        public static final String INTERVIEW_ADDRESS = "interview_address";
    }

    public static final String APP_VERSION_CODE = "app_version_code";

    /**
     * The int placement codes 1 through 7 and the string keys below share this interface but are
     * separate kinds of constant.
     */
    public static interface AD {
        public static final int TYPE_MAP_POSTER = 1;
        public static final int TYPE_MAP_BUTTON = 2;
        public static final int TYPE_LIST_BANNER = 3;
        public static final int TYPE_APP_ADVERTISEMENT = 4 ;
        public static final int TYPE_APP_ADVERTISEMENT_BUTTON = 5;
        public static final int TYPE_APP_APPLY = 6;
        public static final int TYPE_WECHAT_APPY = 7 ;

        public static final String SHOW_POSITION_ID = "ad_show_position_id";
        public static final String SHOW_BRAND_ID = "ad_show_brand_id";
        public static final String IS_DAY_SHOW = "ad_is_day_show";

        public static final String IS_JUMP_LIST = "ad_is_jump_list";
        public static final String IS_JUMP_SEARCH = "is_jump_search";
        public static final String JUMP_AD_ID = "ad_jump_ad_id";

        public static final String SHOW_DATA = "ad_show_data";

    }

    /**
     * Codes span -1 to 6. STATUS_UN_SUBMIT is the only negative code and STATUS_SUBMITTED is 0, so
     * any code above 0 is one of the six commented states.
     */
    public interface ApplyStatusCode {
        int STATUS_UNDER_EVALUATION = 1; //审核中
        int STATUS_ON_HOLD = 2;         // 预约
        int STATUS_HIRED = 3;           // 录用
        int STATUS_REJECTED = 4;        // 淘汰
        int STATUS_WITHDRAW = 5;        // 剔除
        int STATUS_RECOMMEND = 6;       // 推荐
        int STATUS_SUBMITTED = 0;
        int STATUS_UN_SUBMIT = -1;
    }

    /**
     * Two key strings paired with two int limits; APPLICATION_LIMIT_TOTAL (25) is five times
     * APPLICATION_LIMIT_TODAY (5).
     */
    public static final class CACHE {
        public static final String APPLICATION_TODAY = "application_today";
        public static final String APPLICATION_TOTAL = "application_total";
        public static final int APPLICATION_LIMIT_TODAY = 5;
        public static final int APPLICATION_LIMIT_TOTAL = 25;
    }

    public interface AppInfo {
        String APP_LAUNCH_MODE = "app_launch_mode";
        String LOCATION_REPORT = "location_report";
        String SHARE_COUNT_LIMIT = "share_count_limit";
        String LOTTERY_ENABLE = "lottery_enable";
        String ACTIVE_CITY = "active_city";
    }

    public interface LaunchMode{
        int NORMAL = 0;
        int AD_WX = 1;
        int AD_APP = 2;
    }

    public interface LotteryInfo{
        String RESUME_LOTTERY = "resume_lottery";
        String INSTALL_LOTTERY = "install_lottery";
        String IS_LOTTERY_SHOW ="is_lottery_show";

        /**
         * 今日分享次数
         */
        String TODAY_SHARE_TIMES="today_share_times";
        String SHARE_LOTTERY="share_lottery";
        String BIND_WECHAT="bind_wechat";

        String RESUME_FINISHED="resume_finished";

    }

}
