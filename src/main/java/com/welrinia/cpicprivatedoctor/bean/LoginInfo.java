/*
 * Serializable holder for five login-related strings: ID, PASSWORD, TOKEN, UUID and phoneNum.
 * Every accessor simply returns or assigns its field, so nothing is validated and unset values
 * stay null.
 */
package com.welrinia.cpicprivatedoctor.bean;

import java.io.Serializable;

public class LoginInfo implements Serializable{
	private String ID,PASSWORD,TOKEN;

	private String UUID,phoneNum;
	
	public String getUUID() {
		return UUID;
	}

	public void setUUID(String uUID) {
		UUID = uUID;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getTOKEN() {
		return TOKEN;
	}

	public void setTOKEN(String tOKEN) {
		TOKEN = tOKEN;
	}

	public String getPASSWORD() {
		return PASSWORD;
	}

	public void setPASSWORD(String pASSWORD) {
		PASSWORD = pASSWORD;
	}

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}
}
