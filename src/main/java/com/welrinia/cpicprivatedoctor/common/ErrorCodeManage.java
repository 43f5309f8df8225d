/*
 * Maps server result codes to checks and user messages. Responses are parsed by resultToJson into
 * a JsonObject. isSuccess compares the whole code, while the token, uuid and other-phone checks
 * compare only its last three characters. getSpecialCodeMes, getSpecialCode and showErrMsg search
 * the codes list, which the static block fills with four entries, and fall back to the server's
 * own message when nothing matches.
 */
package com.welrinia.cpicprivatedoctor.common;

import android.content.Context;

import com.welrinia.common.base.JsonObject;
import com.welrinia.common.util.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ErrorCodeManage {

    /**
     * One shared Gson instance is reused by every resultToJson call.
     */
    private static Gson gson = new Gson();

    /**
     * Public and mutable. Searches walk it in insertion order and stop at the first match, so only
     * the four constants added in the static block can be found.
     */
    public static List<Code> codes = new ArrayList<Code>();

    public static boolean isSuccess(String code) {

        // An exact comparison, so only "100000000000" counts as success; a null code throws
        // NullPointerException.
        return code.equals(SUCCESS.CODE());
    }

    /**
     * 成功码
     */

    public static Code SUCCESS = new Code("100000000000", "成功");
    /**
     * 此账户在其他手机登陆
     */
    public static Code LOGIN_ON_OTHER = new Code("999", "此帐号在其他手机登陆");
    /**
     * 帐号异常
     */
    public static Code UUID_OUT = new Code("204", "该账户已经在其他地方登录");
    /**
     * 授权过期
     */
    public static Code TOKEN_OUT = new Code("202", "授权过期，请重新登录");
    /**
     * 登录信息失效
     */
    public static Code OTHER_LOGINED = new Code("408", "登录信息失效，请重新登录");
    /**
     * 未绑定
     */
    public static Code CODE_NOT_BIND_DOCTOR = new Code("501001747408", "还未为您添加医生，请稍后");

    public static boolean isSuccess(JsonObject jsonObject) {
        // A null object, for example from parsing an empty result, counts as failure instead of
        // throwing.
        return jsonObject == null ? false : isSuccess(jsonObject.getCode());
    }

    public static JsonObject resultToJson(String jsonResult) {
        Type type = new TypeToken<JsonObject>() {
        }.getType();

        // Gson returns null for null input, and isSuccess(JsonObject) treats that null as failure.
        return gson.fromJson(jsonResult, type);
    }


    public static boolean isTokenOut(String code) {

        // Suffix match: "100000000202" gives "202" and returns true, and so does "202" itself.
        return getCode_end(code).equals(TOKEN_OUT.CODE());
    }

    public static boolean isLoginOnOther(String code) {
        return getCode_end(code).equals(LOGIN_ON_OTHER.CODE());
    }

    public static boolean isUuidOut(String code) {
        return getCode_end(code).equals(UUID_OUT.CODE());
    }

    public static boolean isAutoLoginFail(String code) {


        // Unlike the three suffix checks above, this needs the whole code: "408" returns true, but
        // "100000000408" returns false.
        return code.equals(OTHER_LOGINED.CODE());
    }

    private static String getCode_end(String code) {


        // Keeps the last three characters, so "501001747408" gives "408". A shorter code, such as
        // "0", is kept whole.
        return code.length() < 3 ? code : code.substring(code.length() - 3);

    }

    public static String getSpecialCodeMes(String errorCode) {


        // Only the last three characters are looked up. For "100000000204" the message of UUID_OUT
        // is returned; with no match, the fallback text is followed by the full original code.
        String endCode = getCode_end(errorCode);

        for (Code code : codes) {
            if (code.CODE().equals(endCode)) {
                return code.MSG();
            }
        }

        return "未知错误信息：" + errorCode;
    }

    public static Code getSpecialCode(String errorCode) {

        // The first pass looks for the whole code, so "501001747408" returns CODE_NOT_BIND_DOCTOR.
        // Only a miss falls back to the suffix, where "100000000202" gives TOKEN_OUT. The result
        // is null when neither pass matches.
        Code specialCode = null;

        for (Code code : codes) {
            if (code.CODE().equals(errorCode)) {
                specialCode = code;
                break;
            }
        }

        if (specialCode != null) {
            return specialCode;
        } else {
            String endCode = getCode_end(errorCode);
            for (Code code : codes) {
                if (code.CODE().equals(endCode)) {
                    specialCode = code;
                    break;
                }
            }
            return specialCode;


        }
    }

    public static String getCodeMes(JsonObject jsonObject) {
        return jsonObject.getMsg();
    }

    public static void showErrMsg(Context context, JsonObject json) {
        // A locally known code wins over the server's msg; for any other code the server's text is
        // shown as is.
        Code code = ErrorCodeManage.getSpecialCode(json.getCode());
        if (code != null) {
            ToastUtils.showErrorToast(context, code.MSG());
        } else {
            ToastUtils.showErrorToast(context, json.getMsg());
        }
    }


    static {
        // Static initializers run in textual order, so this block must stay below the four Code
        // fields it adds; placed above them, it would add nulls.
        codes.add(TOKEN_OUT);
        codes.add(UUID_OUT);
        codes.add(OTHER_LOGINED);
        codes.add(CODE_NOT_BIND_DOCTOR);
    }


    /**
     * None of the constants from here down is in the codes list, so the lookups never return them.
     * FAILE and RUN_FAIL both use "0".
     */
    public static Code FAILE = new Code("0", "失败");


    public static Code LOGIN_SUCCESS = new Code("102", "登陆成功");
    public static Code LOGIN_FAIL = new Code("101", "登录失败");

    public static Code DB_CONNECT_FAIL = new Code("104", "数据库连接异常");
    public static Code PARAM_EXCEPTION = new Code("105", "参数异常执行失败");
    public static Code msgImgFailException = new Code("106", "图片上传失败");
    public static Code CLOUD_SPACE = new Code("107", "云空间已满");
    public static Code DEL_SUCCESS = new Code("103", "删除成功");
    public static Code RUN_SUCCESS = new Code("1", "执行成功");
    public static Code SAVE_SUCCESS = new Code("10", "保存成功");
    public static Code SAVE_FAIL = new Code("11", "保存失败");
    public static Code RUN_FAIL = new Code("0", "执行失败");
    public static Code SYS_FAIL = new Code("2", "系统异常");
    public static Code ERROR_CODE = new Code("501", "验证码错误");
    public static Code GET_TOKEN_FAIL = new Code("20", "系统标识key无效");
    public static Code UUID_AND_TOKEN_MISMATCH = new Code("30", "用户信息与token信息不匹配");
    public static Code PRIVATEKEY_MISMATCH = new Code("40", "privateKey不匹配");
    public static Code HX_REGISTER_FAIL = new Code("502", "手机号已注册");
    public static Code PHONE_REGISTERED = new Code("500", "手机号已注册");
    public static Code NO_THIS_USER = new Code("503", "用户不存在");
    public static Code EXSIT_CODE = new Code("112", "已经绑定该医生方案");
    public static Code RECHAGE_SCCESS = new Code("300", "付款成功");
    public static Code NO_USER = new Code("150", "用户不存在");
    public static Code NO_DOCTOR = new Code("309", "医生不存在");
    public static Code LOGIN_OUT_SUCCESS = new Code("504", "退出成功");


}
