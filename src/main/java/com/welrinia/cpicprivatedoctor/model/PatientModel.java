/*
 * Builds and sends the patient HTTP requests (fetch info, upload a new head picture, log out) and
 * turns the JSON replies back into typed wrappers. Each request method fills a RequestParams,
 * resolves its endpoint by joining AppConfig.baseURL with a string resource through getUrl, and
 * hands it to the inherited http client. The caller's callback receives the raw string and passes
 * it to the resultTo method whose type matches the reply. Those methods share the inherited type
 * field, so each sets it right before parsing.
 */
package com.welrinia.cpicprivatedoctor.model;

import android.content.Context;

import com.welrinia.common.base.BaseModel;
import com.welrinia.common.base.JsonObject;
import com.welrinia.cpicprivatedoctor.R;
import com.welrinia.cpicprivatedoctor.bean.Patient;
import com.welrinia.cpicprivatedoctor.common.UploadRequestCallBack;
import com.welrinia.cpicprivatedoctor.manager.AppConfig;
import com.welrinia.cpicprivatedoctor.utils.PictureUtil;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

public class PatientModel extends BaseModel<Patient>{

    public PatientModel(Context context) {
        this.context = context;
    }

    /**
     * Sent as a GET request. The patient id goes into the query string through
     * addQueryStringParameterMd5.
     */
    public void getPatientInfo(String patiendId, RequestCallBack<String> callBack){
        RequestParams params = new RequestParams();
        params.addQueryStringParameterMd5("patientId",patiendId);
        String url = super.getUrl(AppConfig.baseURL, R.string.getPatientInfo);
        http.send(HttpRequest.HttpMethod.GET, url, params, callBack);

    }

    /**
     * Sent as a POST request. The picture at path is turned into a string by
     * PictureUtil.bitmapToString and sent as the headUrl body field, so this conversion runs on
     * the calling thread before the request is sent.
     */
    public void updatePatientHead(String patientId, String path,UploadRequestCallBack callBack){
        RequestParams params = new RequestParams();
        params.addBodyParameter("headUrl", PictureUtil.bitmapToString(path));
        params.addBodyParameterMd5("patientId", patientId);
        String url = super.getUrl(AppConfig.baseURL, R.string.updatePatientHead);
        http.send(HttpRequest.HttpMethod.POST, url, params, callBack);
    }

    public void logout(String phoneNum,RequestCallBack<String> callBack){
        RequestParams params = new RequestParams();
        params.addBodyParameterMd5("userName", phoneNum);
        String url = super.getUrl(AppConfig.baseURL, R.string.log_out);
        http.send(HttpRequest.HttpMethod.POST, url, params, callBack);
    }
    @Override
    public JsonObject<Patient> resultToObject(String result) {
        type = new TypeToken<JsonObject<Patient>>() {
        }.getType();
        return gson.fromJson(result, type);
    }

    /**
     * Handles replies whose data part is a plain boolean, which the Patient-typed resultToObject
     * cannot read.
     */
    public JsonObject<Boolean> resultToBoolean(String result) {
        type = new TypeToken<JsonObject<Boolean>>() {
        }.getType();
        return gson.fromJson(result, type);
    }

    @Override
    public JsonObject<List<Patient>> resultToObjList(String result) {
        type = new TypeToken<JsonObject<List<Patient>>>() {
        }.getType();
        return gson.fromJson(result, type);
    }

}
