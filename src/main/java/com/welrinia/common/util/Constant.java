/*
 * Shared app-wide values: request status codes, SharedPreferences and cache keys, photo counters,
 * record type codes and fixed prompt and button text. Many fields are static but not final, so any
 * class can reassign them at runtime and every reader then sees the new value. exit, NUM_CURRENT
 * and NUM_PICTRUE in particular act as shared mutable state rather than constants.
 */
package com.welrinia.common.util;

/**
 * @description 常量
 */
public class Constant {
    /**
     * 请求成功
     */
    public static final int SUCCESS = 200;
    /**
     * 请求失败
     */
    public static final int FAILED = 0;
    /**
     * 用来区分进入app是不是进入主界面 true表示第一次启动，默认进入APP启动页，
     */
    public static boolean exit = true;

    /**
     * 参数
     */
    public static String PATIENTINFO = "patientInfo";
    /**
     * Not final, unlike the status codes above, so other code can reassign it along with
     * PATIENTINFO.
     */
    public static String SCHEME = "scheme";
    public static int NUM = 20;
    /**
     * 初始化Task根据SercherId 加载图片时需要的用来区分的宽度值
     */
    public static final int FACE_TOTAL = 60;

    /**
     *  1医生、2病人、3药材商
     */
    public static final int ROLE = 2;

    /**
     * 病症图片的限制数量
     */
    public static final int NUM_PAGE = 3;
    /**
     * SharedPreferences的key
     */
    public static final String SHARE_USERINFO = "userInfo";
    /**
     * These user keys are plain static strings, while SHARE_USERINFO, SHARE_DOCTORINFO and
     * SHARE_CODE are final; a reassigned key would read or write a different preference entry.
     */
    public static String SHARE_USERID = "userId";
    public static String SHARE_USERNAME = "username";
    public static String SHARE_PHONENUMBER = "phoneNumber";
    public static String SHARE_USERHEAD = "userHeadUrl";
    public static String SHARE_PASSWORD = "password";
    public static String SHARE_TOKEN = "token";
    public static String SHARE_ISFIRST = "isFirst";
    public static String SHARE_INDEXDATA = "index_data";
    public static final String SHARE_DOCTORINFO = "doctorInfo";
    public static final String SHARE_CODE = "checkCode";

    /**
     * Also non-final, so reassigning it changes the key used everywhere that reads it.
     */
    public static String SHARE_SESSION_ID = "sessionId";

    /**
     * 缓存key
     */
    public static String SCHEME_ID = "schemeId";
    /**
     * GROUP_ID and DOCTOR_ID join SCHEME_ID as cache keys and can likewise be reassigned.
     */
    public static String GROUP_ID = "groupId";
    public static String DOCTOR_ID = "doctorId";

    /**
     * 相片当前数量,最大数量
     */
    public static int NUM_CURRENT = 0;
    public static int NUM_MAX = 9;
    /**
     * Gallery中选中的图片数量
     */
    public static int NUM_PICTRUE = 0;

    /**
     * 设置手势密码
     */
    public static String GESTUREPASSSWITCH = "gesturePasswrod";
    public static String GESTUREPASSSSET = "gesturePasswrodSet";

    /**
     * Plain ints rather than an enum, so callers compare against 1 and 2 directly.
     */
    public static int STATUS_OPNE = 1;
    public static int STATUS_CLOSE = 2;

    /**
     * 档案类型 1：门诊处方、2：体检报告、3：检查检测报告
     */
    public static String RECORD_TYPE_1 ="1";
    /**
     * Record type codes are strings, so they must be compared with equals, not ==.
     */
    public static String RECORD_TYPE_2 ="2";
    public static String RECORD_TYPE_3 ="3";


    /**
     *  充值相关
     */

    // 充值
    public static String CHARGE = "充值";
    // 三方支付
    public static String CHARGE_OTHER = "三方支付";
    // 余额支付
    public static String CHARGE_BALANCE = "余额支付";


    /**
     * 激活状态
     */
    public static String ACTIVATION_STATUE = "activation";

    /**
     * 复制粘贴标志 请求码
     */
    public static final int REQUEST_CODE_COPY_AND_PASTE = 11;
    /**
     * 复制图片放置文件夹
     */
    public static final String COPY_IMAGE = "EASEMOBIMG";
    /**
     * "您的指标有异常，是否去问诊",
     */
    public static final String TO_DOCTOR = "您的指标有异常，是否去问诊";
    //"您的指标有异常，是否去问诊",
    public static final String ERROR_INDICATOR = "您的指标有异常，是否去问诊";

    /**
     * The string "2" marks an abnormal indicator, kept as text like the record type codes.
     */
    public static final String ABNORMAL_INDICATOR = "2";
    // "问诊"
    public static final String SEE_DOCTOR = "问诊";
    // "不问诊"
    public static final String NO_SEE_DOCTOR = "不问诊";
    // "问诊" yes
    public static final String SEE_DOCTOR_YES = "问诊";
    // "不问诊" no
    public static final String SEE_DOCTOR_NO = "不问诊";


    // 缓存 所见病症
    public static final String CASE_STATUS_CACHE = "case_status_cache";

    // 每日指标
    public static final String DAILY_INDICATOR_CACHE = "daily_indicator_cache";

}
