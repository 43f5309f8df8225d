/*
 * Fetches the list of help packages and sends a help request for one patient and label, then
 * parses replies into HelpType wrappers. Both request methods send a GET to an endpoint resolved
 * through getUrl with AppConfig.baseURL. The response string goes to the caller's callback, to be
 * parsed with resultToObject or resultToObjList.
 */
package com.welrinia.cpicprivatedoctor.model;

import android.content.Context;

import com.welrinia.common.base.BaseModel;
import com.welrinia.common.base.JsonObject;
import com.welrinia.cpicprivatedoctor.R;
import com.welrinia.cpicprivatedoctor.bean.HelpType;
import com.welrinia.cpicprivatedoctor.manager.AppConfig;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

public class HelpTypeModel extends BaseModel<HelpType> {
    
    public HelpTypeModel(Context context) {
        this.context = context;
    }
    
    /**
     * 获取 助诊包列表
     *
     * @param callBack
     */
    public void getHelpTypes(RequestCallBack<String> callBack) {
        // This uses the send overload without RequestParams, so the request carries no query
        // parameters.
        http.send(HttpRequest.HttpMethod.GET, getUrl(AppConfig.baseURL, R.string.getHelpTypes), callBack);
    }
    
    public void sendHelp(String patientId, String dicLabelId, RequestCallBack<String> callBack) {
        RequestParams params = new RequestParams();
        // dicLabelId is already text here, unlike the int label id that CaseModel converts; both
        // values use the Md5 variant.
        params.addQueryStringParameterMd5("dicLabelId", dicLabelId);
        params.addQueryStringParameterMd5("patientId", patientId);
        http.send(HttpRequest.HttpMethod.GET, getUrl(AppConfig.baseURL, R.string.sendHelp), params, callBack);
    }
    
    
    @Override
    public JsonObject<HelpType> resultToObject(String result) {
        type = new TypeToken<JsonObject<HelpType>>() {
        }.getType();
        return gson.fromJson(result, type);
    }
    
    @Override
    public JsonObject<List<HelpType>> resultToObjList(String result) {
        type = new TypeToken<JsonObject<List<HelpType>>>() {
        }.getType();
        return gson.fromJson(result, type);
    }
}
