package com.welrinia.common.im;

import com.welrinia.common.base.BaseModel;
import com.lidroid.xutils.http.callback.RequestCallBack;

/*
 * 封装信息聊天中http的实体类 注：需要自己实现此类
 */
public abstract class IMHttpModel<T> extends BaseModel<T> {
	/**
	 * Success and failure payloads are untyped varargs, so each implementation and its caller must
	 * agree on the order and types of objs.
	 */
	public interface IMHttpRequestCallBack{
		/*
		 * 当发送http请求成功时回调
		 */
		void onSuccess(Object... objs);
		
		
		/*
		 * 当失败的回调
		 */
		void onFail(Object... objs);
	}
	
	/**
	 * 获取发送第一条信息的费用
	 * @param hxId 环信的id
	 */
	public abstract void initFee(String hxId, IMHttpRequestCallBack callBack);
	
	/**
	 * 创建chat 存到数据库中
	 */
	public abstract void createChart(String userName, IMHttpRequestCallBack callBack);
	
	/**
	 * 检查是否已经支付
	 * @param hxId
	 * @param callBack
	 */
	public abstract void getPayState(String hxId,String loginName,IMHttpModel.IMHttpRequestCallBack callBack);
	
	public abstract void pay(String hxId, IMHttpRequestCallBack callBack);
	/**
	 * 邀请成员加入
	 * @param newHxId 环信组的id
	 */
	public abstract void inviteMembers(String newHxId, String[] userNames, IMHttpRequestCallBack callBack);
	
	/*
	 * 发送第一条信息报价的模型
	 */
	public abstract void sendMsgFirst(String userName, IMHttpRequestCallBack callBack);
	
	/*
	 * 结束聊天
	 */
	public abstract void endChart(String userName, IMHttpRequestCallBack callBack);
	
	/**
	 * Unlike the other requests, this takes an xUtils RequestCallBack<String> directly, so the
	 * caller receives the raw response text.
	 */
	public abstract void getMsgHistory(String hxId,String UserId,int size,RequestCallBack<String> callBack);
	
	/**
	 * 根据id获取用户信息
	 * @param userId
	 * @param callBack
	 */
	public abstract void getUserInfoByName(String userId,IMHttpRequestCallBack callBack);
	
	/**
	 * 根据id获取完整的用户信息
	 * @param userId
	 * @param callBack
	 */
	public abstract void getIMUserInfoByName(String userId,IMHttpRequestCallBack callBack);

}
