/*
 * Carries the body of a text chat message as a type code plus content, and turns it into JSON and
 * back with Gson. IMManage sends toJsonStr() as the SDK text, and builds a received message again
 * with the String constructor.
 */
package com.welrinia.common.im;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * 自定义的消息，封装的文本消息的实体类
 *     type: 1 1为公聊消息
 *          2         支付提醒消息
 *          3         光瞥
 *          
 *          1与3消息内容为String类型  2消息内容为一个支付数额
 * 
 *         content相对应的消息内容（Json）
 *         
 *         <p><b>和服务器实现同一样的形式</b>
 */
public class TextMessage {
	/**
	 * PUB_MSG, PAY_MSG and LIGHT_CASE_MSG are the type codes found in the JSON; IMManage maps them
	 * to the item types.
	 */
	public static final int PUB_MSG=1;
	public static final int PAY_MSG=2;
	public static final int LIGHT_CASE_MSG=3;
	
	private Integer type;
	private String content;//消息内容
	
	
	public TextMessage(Integer type,String content) {
		this.type=type;
		this.content=content;
	}
	
	//直接将json字符转换为TextMessage
	public TextMessage(String jsonStr){
		fromJsonStr(jsonStr);
	}
	
	public String toJsonStr(){
		Gson  gson=new Gson();
		// Gson writes the two fields, for example new TextMessage(1,"hi") becomes
		// {"type":1,"content":"hi"}; Gson leaves out null fields.
		return gson.toJson(this);
	}
	
	private void fromJsonStr(String jsonStr){
		Type type=new TypeToken<TextMessage>(){}.getType();
		// A temporary object is parsed and its fields are copied over, because a constructor
		// cannot replace this; fields missing from the JSON stay null.
		TextMessage textMsg=new Gson().fromJson(jsonStr,type);
		this.content=textMsg.content;
		this.type=textMsg.type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}
	
	
	
}
