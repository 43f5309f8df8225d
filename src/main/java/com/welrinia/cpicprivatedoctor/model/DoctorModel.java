/*
 * Requests the doctor information for a patient and parses the JSON reply into Doctor objects.
 * getDoctorInfo sends a GET with patientId through the inherited http client. The caller passes
 * the response string to resultToObject or resultToObjList, which build the Gson type for a
 * wrapped Doctor or a wrapped list.
 */
package com.welrinia.cpicprivatedoctor.model;

import android.content.Context;

import com.welrinia.common.base.BaseModel;
import com.welrinia.common.base.JsonObject;
import com.welrinia.cpicprivatedoctor.R;
import com.welrinia.cpicprivatedoctor.bean.Doctor;
import com.welrinia.cpicprivatedoctor.manager.AppConfig;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

public class DoctorModel extends BaseModel<Doctor> {

    /**
     * Only the context is stored; unlike CaseModel, no progress bar is attached to http.
     */
    public DoctorModel(Context context) {
        this.context =context;
    }

    /**
     * 获取医生信息
     */
    public void getDoctorInfo(String patiendId, RequestCallBack<String> callBack) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameterMd5("patientId", patiendId);
        http.send(HttpRequest.HttpMethod.GET, getUrl(AppConfig.baseURL, R.string.getDoctorInfo), params, callBack);
    }

    @Override
    public JsonObject<Doctor> resultToObject(String result) {
        type = new TypeToken<JsonObject<Doctor>>() {
        }.getType();
        return gson.fromJson(result, type);
    }

    @Override
    public JsonObject<List<Doctor>> resultToObjList(String result) {
        type = new TypeToken<JsonObject<List<Doctor>>>() {
        }.getType();
        return gson.fromJson(result, type);
    }

}
