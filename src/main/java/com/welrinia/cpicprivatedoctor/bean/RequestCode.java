/*
 * Holds one shared int constant, 1000, so every caller that matches this request uses the same
 * value.
 */
package com.welrinia.cpicprivatedoctor.bean;

/***************************************************************
  * 类   说 明：  startActivityForResult时使用的请求码
 ***************************************************************/
public class RequestCode {
	public static final int SETTING_INFO = 1000;//修改个人信息
}
