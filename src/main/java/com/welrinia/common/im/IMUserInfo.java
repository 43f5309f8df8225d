/*
 * Read-only holder. With no setters or constructor, both fields stay null unless filled
 * reflectively.
 */
package com.welrinia.common.im;

/**
 * 聊天中显示的用户信息（昵称、头像），由IMHttpModel.getIMUserInfoByName返回
 */
public class IMUserInfo {
	private String userName;//昵称
	private String headUrl;//头像地址

	public String getUserName() {
		return userName;
	}

	public String getHeadUrl() {
		return headUrl;
	}
}
