/*
 * Base class for models that build request URLs from two string resources and parse JSON responses
 * into JsonObject wrappers with Gson. Subclasses set context, and optionally progress, before
 * calling getUrl. They also implement the single-object and list parsers for their own payload
 * type T, while the parsers for strings, string lists and untyped objects are shared.
 */
package com.welrinia.common.base;

import android.content.Context;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils_2;

import java.lang.reflect.Type;
import java.util.List;

public abstract class BaseModel<T>{
	
	public HttpUtils_2 http;
	public ProgressBar progress;
	public Context context;
	public Gson gson = new Gson();
	public Type type;
	public BaseModel() {
		 // Each model gets its own HTTP helper, so a progress bar handed to it affects only this
		 // model's requests.
		 http = new HttpUtils_2();
	}
	
	/**
	 * 获取访问的全路径URL
	 * @param iAddress
	 * @param iUri
	 */
	public String getUrl(int iAddress, int iUri) {
		// Copies the current progress bar onto the HTTP helper as a side effect, so progress must
		// be assigned before getUrl is called.
		http.progress = progress;
		// The two resources are joined with no separator added, e.g. "base/" and "path" give
		// "base/path".
		return context.getResources().getString(iAddress) + context.getResources().getString(iUri);
	}

	///////////////////////////////////////
	//  ----------结果解析--------------- //
	///////////////////////////////////////
	/**
	 * 解析普通字符串
	 * @param result
	 * @return
	 */
	public JsonObject<String> resultToStr(String result){
		// An anonymous TypeToken subclass keeps the full generic type despite erasure. The shared
		// type field is overwritten by each parser, so it holds the last one used.
		type = new TypeToken<JsonObject<String>>(){}.getType();
		// Gson returns null for a null input string, so callers must handle a null result.
		return gson.fromJson(result, type);
	}

	/**
	 * 解析String数组
	 * @param result
	 * @return
	 */
	public JsonObject<List<String>> resultToStrList(String result) {
		type = new TypeToken<JsonObject<List<String>>>(){}.getType();
		return gson.fromJson(result, type);
	}
	
	/**
	 * 解析Object对象
	 * @param result
	 * @return
	 */
	public abstract JsonObject<T> resultToObject(String result);
	
	/**
	 * 解析list
	 * @param result
	 * @return
	 */
	public abstract JsonObject<List<T>> resultToObjList(String result);
	
	/**
	 * 解析任意对象
	 * @param result
	 * @return
	 */
	public JsonObject<Object> resultToObj(String result) {
		type = new TypeToken<JsonObject<Object>>(){}.getType();
		return gson.fromJson(result, type);
	}
	///////////////////////////////////////
	//  __________结果解析_________________//
	///////////////////////////////////////
}
