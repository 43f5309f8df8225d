/*
 * Plain serializable holder for six string fields that describe a doctor. Each field is read and
 * written only through its own getter and setter, with no checks or conversion, so any field that
 * is never set stays null.
 */
package com.welrinia.cpicprivatedoctor.bean;

import java.io.Serializable;

public class Doctor implements Serializable {
	private String ID,PROFESSIONAL,DEPTNAME,HOSPITALNAME,DOCTORNAME,HEADURL;

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getPROFESSIONAL() {
		return PROFESSIONAL;
	}

	public void setPROFESSIONAL(String pROFESSIONAL) {
		PROFESSIONAL = pROFESSIONAL;
	}

	public String getDEPTNAME() {
		return DEPTNAME;
	}

	public void setDEPTNAME(String dEPTNAME) {
		DEPTNAME = dEPTNAME;
	}

	public String getHOSPITALNAME() {
		return HOSPITALNAME;
	}

	public void setHOSPITALNAME(String hOSPITALNAME) {
		HOSPITALNAME = hOSPITALNAME;
	}

	public String getDOCTORNAME() {
		return DOCTORNAME;
	}

	public void setDOCTORNAME(String dOCTORNAME) {
		DOCTORNAME = dOCTORNAME;
	}

	public String getHEADURL() {
		return HEADURL;
	}

	public void setHEADURL(String hEADURL) {
		HEADURL = hEADURL;
	}
}
