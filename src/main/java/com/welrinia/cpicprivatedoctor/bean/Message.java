/*
 * Serializable record of one pushed message. It holds string fields for the id, push time,
 * content, doctor details and push type, plus a separate long push time. Getters and setters pass
 * values through unchanged, except getPUSHTIME, which trims the stored string. Three public string
 * constants hold "1", "2" and "3".
 */
package com.welrinia.cpicprivatedoctor.bean;

import java.io.Serializable;

public class Message implements Serializable{
	public static final String MSG_DOCTOR="1";
	public static final String MSG_NURSE="2";
	public static final String MSG_SYS="3";
	private String ID,PUSHTIME,PUSHCONTENT,DOCTORID,LASTNAME,DOCTORSEX,HEADURL,PUSHTYPE;
	/**
	 * Set on its own, apart from PUSHTIME; nothing here keeps the two values in step.
	 */
	private long PUSHTIMELONG;
	
	public String getPUSHTYPE() {
		return PUSHTYPE;
	}
	public void setPUSHTYPE(String pUSHTYPE) {
		PUSHTYPE = pUSHTYPE;
	}
	public String getID() {
		return ID;
	}
	public void setID(String iD) {
		ID = iD;
	}
	public long getPUSHTIMELONG() {
		return PUSHTIMELONG;
	}
	public void setPUSHTIMELONG(long pUSHTIMELONG) {
		PUSHTIMELONG = pUSHTIMELONG;
	}
	/**
	 * substring throws when the stored time is shorter than 16 characters, and a null time throws
	 * as well. A 19-character value in the form yyyy-MM-dd HH:mm:ss comes back as yyyy-MM-dd
	 * HH:mm.
	 */
	public String getPUSHTIME() {
		// keeps the first 16 characters of the push time, dropping the seconds
		return PUSHTIME.substring(0, 16);
	}
	public void setPUSHTIME(String pUSHTIME) {
		PUSHTIME = pUSHTIME;
	}
	public String getPUSHCONTENT() {
		return PUSHCONTENT;
	}
	public void setPUSHCONTENT(String pUSHCONTENT) {
		PUSHCONTENT = pUSHCONTENT;
	}
	public String getDOCTORID() {
		return DOCTORID;
	}
	public void setDOCTORID(String dOCTORID) {
		DOCTORID = dOCTORID;
	}
	public String getLASTNAME() {
		return LASTNAME;
	}
	public void setLASTNAME(String lASTNAME) {
		LASTNAME = lASTNAME;
	}
	public String getDOCTORSEX() {
		return DOCTORSEX;
	}
	public void setDOCTORSEX(String dOCTORSEX) {
		DOCTORSEX = dOCTORSEX;
	}
	public String getHEADURL() {
		return HEADURL;
	}
	public void setHEADURL(String hEADURL) {
		HEADURL = hEADURL;
	}
	
}
