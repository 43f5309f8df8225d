/*
 * Requests unread counts, paged lists and single records of small cases for a patient, and parses
 * their JSON replies. Each request puts its values into RequestParams, takes its endpoint from
 * AppConfig.baseURL plus a string resource, and lets the inherited http client deliver the raw
 * reply string to the callback. The caller then picks the parser whose type matches that reply: an
 * unread count, a list or single SmallCaseItemVO, or the SmallCaseAnswerVO overrides. Every parser
 * first reassigns the shared inherited type field and then parses, so the field only ever holds
 * the type of the latest parse.
 */
package com.welrinia.cpicprivatedoctor.model;

import android.content.Context;

import com.welrinia.common.base.BaseModel;
import com.welrinia.common.base.JsonObject;
import com.welrinia.cpicprivatedoctor.R;
import com.welrinia.cpicprivatedoctor.bean.smallCase.SmallCaseAnswerVO;
import com.welrinia.cpicprivatedoctor.bean.smallCase.SmallCaseItemVO;
import com.welrinia.cpicprivatedoctor.bean.smallCase.UnReadSmallCaseNum;
import com.welrinia.cpicprivatedoctor.manager.AppConfig;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

public class SmallCaseModel extends BaseModel<SmallCaseAnswerVO> {

    public SmallCaseModel(Context context) {
        this.context = context;
    }

    @Override
    public JsonObject<SmallCaseAnswerVO> resultToObject(String result) {
        type = new TypeToken<JsonObject<SmallCaseAnswerVO>>() {
        }.getType();
        return gson.fromJson(result, type);
    }

    public JsonObject<UnReadSmallCaseNum> resultToUnReadNum(String result){
        type = new TypeToken<JsonObject<UnReadSmallCaseNum>>() {
        }.getType();
        return gson.fromJson(result, type);
    }

    public JsonObject<List<SmallCaseItemVO>> resultToCaseList(String result){
        type = new TypeToken<JsonObject<List<SmallCaseItemVO>>>() {
        }.getType();
        return gson.fromJson(result, type);
    }

    public JsonObject<SmallCaseItemVO> resultToCase(String result){
        type = new TypeToken<JsonObject<SmallCaseItemVO>>() {
        }.getType();
        return gson.fromJson(result, type);
    }

    @Override
    public JsonObject<List<SmallCaseAnswerVO>> resultToObjList(String result) {
        type = new TypeToken<JsonObject<List<SmallCaseAnswerVO>>>() {
        }.getType();
        return gson.fromJson(result, type);
    }

    public void getUnreadSmallCaseNum(String patientID,RequestCallBack<String> callBack){
        RequestParams params = new RequestParams();
        params.addQueryStringParameterMd5("patientId",patientID);
        String url = super.getUrl(AppConfig.baseURL, R.string.getUnReadSmallCaseNum);
        http.send(HttpRequest.HttpMethod.GET, url, params, callBack);
    }

    /**
     * The request is sent as POST, but all four values still go into the query string. The Integer
     * arguments become text by string concatenation: isSend 1, requestNumber 10 and requestPage 2
     * are sent as "1", "10" and "2", and a null argument is sent as the text "null".
     */
    public void getSmallCaseByPatientId(Integer isSend,String patientID,Integer requestNumber,Integer requestPage,RequestCallBack<String> callBack){
        RequestParams params = new RequestParams();
        params.addQueryStringParameterMd5("isSend",""+isSend);
        params.addQueryStringParameterMd5("patientId",patientID);
        params.addQueryStringParameterMd5("requestNumber",""+requestNumber);
        params.addQueryStringParameterMd5("requestPage",""+requestPage);
        String url = super.getUrl(AppConfig.baseURL, R.string.getSmallCaseByPatientId);
        http.send(HttpRequest.HttpMethod.POST, url, params, callBack);
    }

    /**
     * Concatenating with "" leaves smallCaseId unchanged, except that a null id is sent as the
     * text "null".
     */
    public void getSmallCaseInfoByIdForMobile(String smallCaseId,RequestCallBack<String> callBack){
        RequestParams params = new RequestParams();
        params.addQueryStringParameterMd5("smallCaseId",""+smallCaseId);
        String url = super.getUrl(AppConfig.baseURL, R.string.getSmallCaseInfoByIdForMobile);
        http.send(HttpRequest.HttpMethod.POST, url, params, callBack);
    }

}
