/*
 * Sends the login requests: getting a client token, asking for a verification code, logging in
 * with that code, applying for a uuid with a hidden password, and logging in with the hidden
 * password. Each method fills parameters and sends them through the inherited http client to an
 * endpoint resolved with AppConfig.baseURL. The raw reply comes back through the callback. It is
 * parsed into LoginInfo with resultToObject or resultToObjList, or into MsgCode with resultToMsg
 * for replies that carry only a message code.
 */
package com.welrinia.cpicprivatedoctor.model;

import android.content.Context;

import com.welrinia.common.base.BaseModel;
import com.welrinia.common.base.JsonObject;
import com.welrinia.cpicprivatedoctor.R;
import com.welrinia.cpicprivatedoctor.bean.LoginInfo;
import com.welrinia.cpicprivatedoctor.manager.AppConfig;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

public class LoginModel extends BaseModel<LoginInfo> {
    
    public LoginModel(Context context) {
        this.context = context;
    }
    
    /**
     * 获取 Token 用于登陆
     *
     * @param unifiedAskCode
     * @param callBack
     */
    public void getToken(String unifiedAskCode, RequestCallBack<String> callBack) {
        RequestParams params = new RequestParams();
        // The argument is sent as a GET query parameter under the key clientKey.
        params.addQueryStringParameterMd5("clientKey", unifiedAskCode);
        http.send(HttpRequest.HttpMethod.GET, getUrl(AppConfig.baseURL, R.string.getToken), params, callBack);
    }
    
    /**
     * 获取 验证码 用于登陆
     *
     * @param phoneNum
     * @param callBack
     */
    public void getCode(String phoneNum,  RequestCallBack<String> callBack) {
        RequestParams params = new RequestParams();
        // Unlike getToken, this is a POST, so the phone number travels in the body under
        // phoneNumber.
        params.addBodyParameterMd5("phoneNumber", phoneNum);
        http.send(HttpRequest.HttpMethod.POST, getUrl(AppConfig.baseURL, R.string.getVCode), params, callBack);
    }

    /**
     * 使用验证码 进行登陆
     *
     * @param phoneNum
     * @param code
     * @param callBack
     */
    public void loginCode(String phoneNum, String code, String alias,  RequestCallBack<String> callBack) {
        RequestParams params = new RequestParams();
        // alias is the only plain body parameter; the code and the phone number use the Md5
        // variant, and the phone number is sent under userName.
        params.addBodyParameter("alias", alias);
        params.addBodyParameterMd5("ccode", code);
        params.addBodyParameterMd5("userName", phoneNum);
        http.send(HttpRequest.HttpMethod.POST, getUrl(AppConfig.baseURL, R.string.loginByVCode), params, callBack);
    }

    /**
     * 获取 登陆所需的 隐藏密码
     *
     * @param phoneNum
     * @param hiddenPassword
     * @param callBack
     */
    public void getUuid(String phoneNum, String hiddenPassword,  RequestCallBack<String> callBack) {
        RequestParams params = new RequestParams();
        params.addBodyParameterMd5("password", hiddenPassword);
        params.addBodyParameterMd5("userName", phoneNum);
        // userType is fixed to "2" for every uuid request.
        params.addBodyParameterMd5("userType", "2");
        http.send(HttpRequest.HttpMethod.POST, getUrl(AppConfig.baseURL, R.string.applyUuid), params, callBack);
    }

    /**
     * 登陆用户名和密码 （隐藏密码）
     *
     * @param phoneNum
     * @param hiddenPassword
     * @param callBack
     */
    public void loginByHiddenPassword(String phoneNum, String hiddenPassword, String alias,  RequestCallBack<String> callBack) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("alias", alias);
        // The hidden password is sent under hidePassword here, while getUuid sends it under
        // password.
        params.addBodyParameterMd5("hidePassword", hiddenPassword);
        params.addBodyParameterMd5("userName", phoneNum);
        http.send(HttpRequest.HttpMethod.POST, getUrl(AppConfig.baseURL, R.string.loginByHiddenPassword), params, callBack);
    }


    @Override
    public JsonObject<LoginInfo> resultToObject(String result) {
        type = new TypeToken<JsonObject<LoginInfo>>() {
        }.getType();
        return gson.fromJson(result, type);
    }

    @Override
    public JsonObject<List<LoginInfo>> resultToObjList(String result) {
        type = new TypeToken<JsonObject<List<LoginInfo>>>() {
        }.getType();
        return gson.fromJson(result, type);
    }
    public JsonObject<MsgCode> resultToMsg(String result) {
        type = new TypeToken<JsonObject<MsgCode>>() {
        }.getType();
        return gson.fromJson(result, type);
    }
    /**
     * Gson fills messageCode from the reply key with the same name, because by default it matches
     * fields by name.
     */
    public class MsgCode{
        private String messageCode;

        public String getMessageCode() {
            return messageCode;
        }

        public void setMessageCode(String messageCode) {
            this.messageCode = messageCode;
        }
    }


}
