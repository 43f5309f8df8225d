package com.welrinia.common.im;

import android.app.Activity;

/**
 * 具体的可是作为ASK接口的参考
 * 
 *聊天基础包含的界面的功能
 * 
 * 
 * 具体的Activtiy需要继承此类
 * 
 *
 */
public abstract class BaseImActivity extends Activity{
	/**
	 * 聊天的id
	 */
	protected String chartId;
	
	/**
	 * 获取聊天信息
	 * @param requestCallBack
	 */
	public abstract void getChatInfo(IMHttpModel.IMHttpRequestCallBack requestCallBack);
	
	/**
	 * 需要导入一个可以报价的activty
	 */
	public abstract void toLightCaseActivity(String chartId);
	
	/**
	 * 跳转至查看用户详情的界面
	 * @param userName
	 */
	public abstract void toMemberInfoActivity(String userName);
	
	/**
	 * 跳转会显示当前聊天列表的Activity
	 * @param chartId
	 */
	public abstract void toMemberListActivity(String chartId);
	
	/**
	 * 跳转会到支付界面
	 * @param userId
	 */
	public abstract void toPayActivity(int userId);
	
}
