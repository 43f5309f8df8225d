/*
 * Type entry pairing a numeric id with a display name and a drawable resource id. The fields are
 * set only by the constructors and are read through getters.
 */
package com.welrinia.cpicprivatedoctor.bean;

/**
 * 医疗类型
 * @ClassName: MedicalTypeDictVo 
 * @Description: 医疗类型
 */
public class MedicalTypeDictVo{
	
	private int typeID;
	private String typeName;
	private int drawableID;
	
	public int getDrawID() {
		return drawableID;
	}
	
	public int getTypeID() {
		return typeID;
	}
	
	public String getName() {
		return typeName;
	}
	
	public MedicalTypeDictVo(int type, String name, int drawID) {
		this.typeID = type;
		this.typeName = name;
		this.drawableID = drawID;
	}
	
	/**
	 * drawableID keeps the int default of 0 here, so getDrawID returns 0.
	 */
	public MedicalTypeDictVo(int type, String name) {
		this.typeID = type;
		this.typeName = name;
	}
}
