/*
 * Serializable summary of one medical image category, stored in the MedicalLibTypeVO table through
 * xUtils. setData fills the full time string, icon URL and image count in one call, while
 * setFullTime and setIconDrawable change one field each. userID is read from
 * GlobalVarManage.getPatientID() as each instance is created, so it holds whatever that returns at
 * construction time.
 */
package com.welrinia.cpicprivatedoctor.bean;

import com.welrinia.cpicprivatedoctor.common.GlobalVarManage;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

@Table(name="MedicalLibTypeVO")
public class MedicalLibTypeVO implements Serializable{
	private int id;
	public int getId(){return  id;}
	public void setId(int id1){ id=id1;}
	private int drawableID;//类型图标的ID
	private String NAME;//影像名称
	private String fullTime;//完整的时间字符串
	private String ICON_URL;//图标URL
	private int DICLABELID;//类型ID
	private int IMAGECOUNT=0;//数量
	public String userID = GlobalVarManage.getPatientID();
	
	public int getDrawableId(){
		return drawableID;
	}
	public String getName(){
		return NAME;
	}
	/**
	 * The date and time getters split fullTime on spaces. While fullTime is still null they throw,
	 * and getTimeStr also throws when the string has no space.
	 */
	public String getDateStr(){
		return fullTime.split(" ")[0];
	}
	public int getCaseType(){
		return DICLABELID;
	}
	public int getIMAGECOUNT(){
		return IMAGECOUNT;
	}
	public MedicalLibTypeVO(){}
	public void setData(String time,String url,int count){
		fullTime=time;
		ICON_URL=url;
		IMAGECOUNT=count;
	}
	
	public String getIconUrl(){
		return ICON_URL;
	}
	public void setIconDrawable(int drawaleID){
		this.drawableID = drawaleID;
	}
	/**
	 * Returns the same drawableID field as getDrawableId.
	 */
	public int getIconDrawable(){
		return this.drawableID;
	}
	public void setFullTime(String timefull){
		this.fullTime=timefull;
	}
	
	public String getFullTimeStr(){
		return fullTime;
	}
	
	public String getTimeStr(){
		return fullTime.split(" ")[1];
	}
	
	
}
