/*
 * Serializable holder for six string fields that describe a patient: the id, name, phone, sex,
 * head image URL and HURRYMAN. Each getter returns its field and each setter assigns it directly,
 * with no validation, so unset fields remain null.
 */
package com.welrinia.cpicprivatedoctor.bean;

import java.io.Serializable;

public class Patient implements Serializable{
	private String ID,PATIENTNAME,PATIENTPHONE,PATIENTSEX,HURRYMAN,HEADURL;

	public String getHEADURL() {
		return HEADURL;
	}

	public void setHEADURL(String hEADURL) {
		HEADURL = hEADURL;
	}

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getPATIENTNAME() {
		return PATIENTNAME;
	}

	public void setPATIENTNAME(String pATIENTNAME) {
		PATIENTNAME = pATIENTNAME;
	}

	public String getPATIENTPHONE() {
		return PATIENTPHONE;
	}

	public void setPATIENTPHONE(String pATIENTPHONE) {
		PATIENTPHONE = pATIENTPHONE;
	}

	public String getPATIENTSEX() {
		return PATIENTSEX;
	}

	public void setPATIENTSEX(String pATIENTSEX) {
		PATIENTSEX = pATIENTSEX;
	}

	public String getHURRYMAN() {
		return HURRYMAN;
	}

	public void setHURRYMAN(String hURRYMAN) {
		HURRYMAN = hURRYMAN;
	}
}
