/*
 * Sends the medical-record HTTP requests for one patient: record pages, disease subcategory
 * labels, split and unsplit image pages, deletion of processed images and upload of a new record
 * image. Each request method fills RequestParams and sends them through the inherited http client
 * to getUrl(AppConfig.baseURL, endpoint resource). The raw response String goes to the caller's
 * callback. The caller then turns it into typed data with a resultTo method, which sets the
 * inherited type field to a Gson TypeToken and parses with the inherited gson.
 */
package com.welrinia.cpicprivatedoctor.model;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.ProgressBar;

import com.welrinia.common.base.BaseModel;
import com.welrinia.common.base.JsonObject;
import com.welrinia.cpicprivatedoctor.R;
import com.welrinia.cpicprivatedoctor.bean.MedicalCaseVO;
import com.welrinia.cpicprivatedoctor.bean.MedicalLibTypeVO;
import com.welrinia.cpicprivatedoctor.common.UploadRequestCallBack;
import com.welrinia.cpicprivatedoctor.manager.AppConfig;
import com.welrinia.cpicprivatedoctor.utils.PictureUtil;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

public class CaseModel extends BaseModel<MedicalCaseVO> {
    // 获取病历库疾病小类
    public void findImageDicLabel(String patientId, RequestCallBack<String> callBack) {
        RequestParams params = new RequestParams();
        // patientId is sent as a GET query parameter through the Md5 variant, as is every query
        // parameter in this class.
        params.addQueryStringParameterMd5("patientId", patientId);
        http.send(HttpRequest.HttpMethod.GET, getUrl(AppConfig.baseURL, R.string.findImageDicLabel), params, callBack);
    }
    
    //删除病历库已经加工的影像
    public void deleteImageByIds(String imageIds,RequestCallBack<String> callBack){
    	RequestParams params = new RequestParams();
        // The ids arrive as one string and are sent unchanged under the capitalized key ImageIds;
        // they are also logged at error level.
        params.addQueryStringParameterMd5("ImageIds", imageIds);
        Log.e("ddd", imageIds);
        http.send(HttpRequest.HttpMethod.GET, getUrl(AppConfig.baseURL, R.string.deleteImageByIds), params, callBack);
    }
    
    // 根据上面的小类--查询该类别下的已经录入了的上传图片 信息
    public void getOneSplitImageList(String patientId, int type, int requestPage, int requestNumber, RequestCallBack<String> callBack){
        RequestParams params = new RequestParams();
        // The int label id is sent as decimal text, for example type 7 becomes "7".
        params.addQueryStringParameterMd5("dicLabelId", "" + type);
        params.addQueryStringParameterMd5("patientId", patientId);
        // Paging is by page index and page size, both sent as text: page 2 with 10 per page sends
        // requestPage "2" and requestNumber "10". getUnSplitImageList sends the same pair without
        // a label.
        params.addQueryStringParameterMd5("requestNumber", String.valueOf(requestNumber));
        params.addQueryStringParameterMd5("requestPage", String.valueOf(requestPage));
        http.send(HttpRequest.HttpMethod.GET, getUrl(AppConfig.baseURL, R.string.getOneSplitImageList), params, callBack);
    }
    // 查询未拆分图片列表
    public void getUnSplitImageList(String patientId, int requestPage, int requestNumber, RequestCallBack<String> callBack){
        RequestParams params = new RequestParams();
        params.addQueryStringParameterMd5("patientId", patientId);
        params.addQueryStringParameterMd5("requestNumber", String.valueOf(requestNumber));
        params.addQueryStringParameterMd5("requestPage", String.valueOf(requestPage));
        http.send(HttpRequest.HttpMethod.GET, getUrl(AppConfig.baseURL, R.string.getUnSplitImageList), params, callBack);
    }
    
    public void loadCaseListByPage(String patientId, int requestPage, int requestNumber, RequestCallBack<String> callBack) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameterMd5("patientId", patientId);
        params.addQueryStringParameterMd5("requestPage", "" + requestPage);
        params.addQueryStringParameterMd5("requestNumber", "" + requestNumber);
        http.send(HttpRequest.HttpMethod.GET, getUrl(AppConfig.baseURL, R.string.getMedRecordList), params, callBack);
    }
    
    /**
     * Inside an Activity, the view with id pb_title is attached to the http client as its progress
     * bar. Any exception, such as that view not being a ProgressBar, is swallowed so that
     * construction still succeeds. A context that is not an Activity sets no progress bar.
     */
    public CaseModel(Context context) {
        this.context = context;
        if (context instanceof Activity) {
            try {
                progress = (ProgressBar) ((Activity) context).findViewById(R.id.pb_title);
                http.progress = progress;
            } catch (Exception e) {

            }
        }
    }

    /**
     * The image at imgPath is encoded on the calling thread before the request is sent. imageUrl
     * uses the plain body parameter, while patientId uses the Md5 variant.
     */
    public void saveSickRecord(String patientId, String imgPath, UploadRequestCallBack callBack) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("imageUrl", PictureUtil.bitmapToStringByFile(imgPath));
        params.addBodyParameterMd5("patientId", patientId);
        // This is the only POST in this class, so its values travel in the request body rather
        // than the query string.
        http.send(HttpRequest.HttpMethod.POST, getUrl(AppConfig.baseURL, R.string.saveSickRecord), params, callBack);
    }

    @Override
    public JsonObject<MedicalCaseVO> resultToObject(String result) {
        // type is an inherited field that every resultTo method overwrites before it parses, so
        // its value belongs only to the call that just set it.
        type = new TypeToken<JsonObject<MedicalCaseVO>>() {
        }.getType();
        return gson.fromJson(result, type);
    }

    @Override
    public JsonObject<List<MedicalCaseVO>> resultToObjList(String result) {
        type = new TypeToken<JsonObject<List<MedicalCaseVO>>>() {
        }.getType();
        return gson.fromJson(result, type);
    }
    /**
     * Parses a reply whose data is a list of MedicalLibTypeVO instead of this model's
     * MedicalCaseVO.
     */
    public JsonObject<List<MedicalLibTypeVO>> resultToMedicalLibTypeVOList(String result) {
        type = new TypeToken<JsonObject<List<MedicalLibTypeVO>>>() {
        }.getType();
        return gson.fromJson(result, type);
    }




}
