/*
 * Requests a patient's paged message list and unread message count, then parses the replies. Both
 * requests are GETs with Md5-variant query parameters, sent through the inherited http client to
 * endpoints resolved with AppConfig.baseURL. The raw reply reaches the caller's callback. Messages
 * are parsed with resultToObject or resultToObjList, and the count reply is parsed with
 * resultToObjectNum into the nested UnReadNum.
 */
package com.welrinia.cpicprivatedoctor.model;

import android.content.Context;

import com.welrinia.common.base.BaseModel;
import com.welrinia.common.base.JsonObject;
import com.welrinia.cpicprivatedoctor.R;
import com.welrinia.cpicprivatedoctor.bean.Message;
import com.welrinia.cpicprivatedoctor.manager.AppConfig;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

/**
 * 消息Model
 */
public class MessageModel extends BaseModel<Message> {
    
    public MessageModel(Context context) {
        this.context = context;
    }
    
    /**
     * 获取 消息列表
     *
     * @param patientId
     * @param requestPage
     * @param requestNumber
     * @param callBack
     */
    public void getMessages(String patientId, int requestPage, int requestNumber,  RequestCallBack<String> callBack) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameterMd5("patientId", patientId);
        // Paging values are sent as decimal text, for example page 1 with 20 per page sends
        // requestPage "1" and requestNumber "20".
        params.addQueryStringParameterMd5("requestNumber", "" + requestNumber);
        params.addQueryStringParameterMd5("requestPage", "" + requestPage);
        http.send(HttpRequest.HttpMethod.GET, getUrl(AppConfig.baseURL, R.string.getMessages),
                params, callBack);
    }
    public void getUnreadMsgNum(String patientId,  RequestCallBack<String> callBack) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameterMd5("patientId", patientId);
        http.send(HttpRequest.HttpMethod.GET, getUrl(AppConfig.baseURL, R.string.findUnreadNumber),
                params, callBack);
    }
    
    
    @Override
    public JsonObject<Message> resultToObject(String result) {
        type = new TypeToken<JsonObject<Message>>() {
        }.getType();
        return gson.fromJson(result, type);
    }
    
    @Override
    public JsonObject<List<Message>> resultToObjList(String result) {
        type = new TypeToken<JsonObject<List<Message>>>() {
        }.getType();
        return gson.fromJson(result, type);
    }
    /**
     * The count reply is parsed into UnReadNum instead of Message, and the count is kept as a
     * String, not a number.
     */
    public JsonObject<UnReadNum> resultToObjectNum(String result) {
        type = new TypeToken<JsonObject<UnReadNum>>() {
        }.getType();
        return gson.fromJson(result, type);
    }
    public class UnReadNum{
        /**
         * The upper-case name matters: by default Gson matches JSON keys to field names exactly as
         * written, so renaming this field would leave it unfilled.
         */
        private String UNREADNUMBER;

        public void setUNREADNUMBER(String UNREADNUMBER) {
            this.UNREADNUMBER = UNREADNUMBER;
        }

        public String getUNREADNUMBER() {
            return UNREADNUMBER;
        }
    }
}
