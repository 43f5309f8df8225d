/*
 * Holds one chat message for display: its direction, sender, send state, type code and payload.
 * The payload's class depends on type: TextMessage for TEXT, PAY and LIGHT_CASE, VoiceMessage for
 * VOICE and ImageMesage for IMAGE. The time is kept as a string of epoch milliseconds and parsed
 * again on every read.
 */
package com.welrinia.common.im;

import com.easemob.util.DateUtils;

import java.util.Date;

/**
 * 聊天信息Object 聊天时文本消息，语音消息，图片消息封装成这个对象实体来区分
 *      获取时间的步骤
 *      	1.message.getMsgTime()获取毫秒形式的时间
 * 			2.DateUtils.getTimestampString(new Date获取日期(LONG)得到正常的时间
 *
 * 
 */
public class IMMessageItem {
	/**
	 * Values for sendState.
	 */
	public static final int SEND_SUCCESS=1;//消息已发送成功
	public static final int SEND_FAIL=2;  //消息发送失败
	public static final int SEND_INPROGRESS=3;//消息发送中
	
	//信息的类别
	public static final int TEXT=1;
	/**
	 * These type codes are not the same as the TextMessage codes; IMManage converts between them,
	 * for example PAY_MSG 2 becomes PAY 4.
	 */
	public static final int VOICE=2;
	public static final int IMAGE=3;
	public static final int PAY=4;
	public static final int LIGHT_CASE=5;//光瞥类型
	
	private String hxGroupId;//环信组Id
	private String chartId;//聊天id
	
	private boolean isSend;//发送方or接收方 true代表发送方，false代表接收方
	private String fromUserName;//发送方的用户username
	private String userHead;//用户的头像的信息
	private int sendState;//发送状态,成功，失败，发送中
	private Integer type;//信息的类别
	private Object message;//信息实体
	
	/**
	 * Must hold epoch milliseconds as decimal text, for example "1500000000000"; the time getters
	 * parse it, so a null or non-numeric value throws NumberFormatException.
	 */
	private  String  msgTime;//发送的信息时间
	
	
	/**
	 * Held on the item so the adapter can reach the handler for a failed send.
	 */
	private IMMessageAdapter.ImmessageSendListener immessageSendListener;//发送失败的处理，需要有一个可以供Adapter调用
	
	
	public String getHxGroupId() {
		return hxGroupId;
	}

	public void setHxGroupId(String hxGroupId) {
		this.hxGroupId = hxGroupId;
	}

	public String getChartId() {
		return chartId;
	}

	public void setChartId(String chartId) {
		this.chartId = chartId;
	}

	public String getMsgTime() {
		// Parses the millisecond string into a Date and formats it with the SDK's DateUtils for
		// display.
		return DateUtils.getTimestampString(new Date(Long.parseLong(msgTime)));
	}
	
	//返回Date类型
	public Date  getMsgDate(){
		return new Date(Long.parseLong(msgTime));
	}
	public long msgTime(){
		return Long.parseLong(msgTime);
	}

	public void setMsgTime(String msgTime) {
		this.msgTime = msgTime;
	}

	public boolean isSend() {
		return isSend;
	}

	public void setSend(boolean isSend) {
		this.isSend = isSend;
	}

	public int getSendState() {
		return sendState;
	}

	public void setSendState(int sendState) {
		this.sendState = sendState;
	}

	public IMMessageAdapter.ImmessageSendListener getImmessageSendListener() {
		return immessageSendListener;
	}

	public void setImmessageSendListener(IMMessageAdapter.ImmessageSendListener immessageSendListener) {
		this.immessageSendListener = immessageSendListener;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public Object getMessage() {
		return message;
	}

	public void setMessage(Object message) {
		this.message = message;
	}

	public String getFromUserName() {
		return fromUserName;
	}

	public void setFromUserName(String fromUserName) {
		this.fromUserName = fromUserName;
	}

	public String getUserHead() {
		return userHead;
	}

	public void setUserHead(String userHead) {
		this.userHead = userHead;
	}

	/**
	 * These casts succeed only when the payload matches the type; the wrong getter throws
	 * ClassCastException.
	 */
	public TextMessage getTextMessage(){
		return (TextMessage)message;
	}
	public VoiceMessage getVoiceMessage(){
		return (VoiceMessage)message;
	}
	public ImageMesage getImageMessage(){
		return (ImageMesage)message;
	}
}
