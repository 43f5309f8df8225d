package com.welrinia.cpicprivatedoctor.bean;

public class EnumType {
	/**
	 * 文件类型
	 */
	public enum FileType {
		 FILE_SOUND,
		 FILE_TEXT,
		 FILE_XML,
		 FILE_BYTE
	}
	
	
	/**
	 * 设置的影像类别的标识
	 */
	public enum MedicalCaseType{
		/**
		 * Declaration order fixes each ordinal, so reordering changes ordinal() and values().
		 */
		XRAY,//X光
		CT,//CT
		HOLTER,//Holter
		HEART,//心脏超声
		ENDOSCOPE,//内窥镜
		MRI,//核磁共振
		XSTL,
		GMCT,//冠脉CT
		THXH,
		XT,//血糖
		XG3,
		XZCS,
		BC,//B超
		BCG,
		NCG,
		XCG,
		SHQT,
		GZDMZY;
	}
}
