/*
 * Serializable record of one uploaded medical image, stored in the MedicalCaseVO table through
 * xUtils annotations. SetData fills the upload time and the small and big image URLs together.
 * setData does the same after setting ID, and the three-argument constructor calls SetData.
 */
package com.welrinia.cpicprivatedoctor.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

@Table(name="MedicalCaseVO")
public class MedicalCaseVO implements Serializable {
	/**
	 * def_id is the table key that getId and setId use. It is separate from ID, which only getID
	 * and setData touch.
	 */
	@Id(column = "def_id")
	private int def_id;
	public int getId(){return  def_id;}
	public void setId(int def_id1){ def_id=def_id1;}
	private int ID;
	private String UPLOADETIME;
	private String SMALLURL;
	private String BIGURL;
	public String belongModule;
	public String userID;
	
	public boolean selected=false;//选中标志
	
	
	public int getID() {
		return ID;
	}
	/**
	 * Splits the upload time on spaces and returns the first piece, so a null time throws;
	 * getTimeStr takes the second piece and throws when the string holds no space.
	 */
	public String getDateStr(){
		return UPLOADETIME.split(" ")[0];
	}
	public String getSmallImgUrl(){
		return SMALLURL;
	}
	public String getBigImgUrl(){
		return BIGURL;
	}

	public MedicalCaseVO(){}
	public MedicalCaseVO(String date,String smallUrl,String bigUrl){
		SetData(date, smallUrl, bigUrl);
	}
	public void setData(String date,int id,String smallUrl,String bigUrl){
		ID=id;
		SetData(date, smallUrl, bigUrl);
	}
	public void SetData(String date,String smallurl,String bigUrl){
		UPLOADETIME=date;
		SMALLURL=smallurl;
		BIGURL=bigUrl;
	}
	public String getFullTimeStr(){
		return UPLOADETIME;
	}
	public String getTimeStr(){
		return UPLOADETIME.split(" ")[1];
	}
}
