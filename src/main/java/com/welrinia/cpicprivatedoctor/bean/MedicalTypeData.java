/*
 * Fixed lookup from a medical type code, given as a decimal string, to its MedicalTypeDictVo. The
 * constructor fills a map with eighteen entries for codes 9 through 26, each keyed by the string
 * form of its own typeID, and getMedicalDictVoByType reads from that map.
 */
package com.welrinia.cpicprivatedoctor.bean;

import java.util.HashMap;

/**
 * 医疗类型数据
 * @ClassName: MedicalTypeData 
 * @Description: 医疗类型数据
 */
public class MedicalTypeData{
	
	private HashMap<String, MedicalTypeDictVo> typeMap;
	
	public MedicalTypeData() {
		
		typeMap = new HashMap<String, MedicalTypeDictVo>();
		
		// Every entry uses the two-argument constructor, so the drawableID of each entry stays 0.
		typeMap.put("9", new MedicalTypeDictVo(9, "生化全套"));
		typeMap.put("10", new MedicalTypeDictVo(10, "血常规"));
		typeMap.put("11", new MedicalTypeDictVo(11, "尿常规"));
		typeMap.put("12", new MedicalTypeDictVo(12, "便常规"));
		typeMap.put("13", new MedicalTypeDictVo(13, "心电图"));
		typeMap.put("14", new MedicalTypeDictVo(14, "心脏超声"));
		typeMap.put("15", new MedicalTypeDictVo(15, "Holter"));
		typeMap.put("16", new MedicalTypeDictVo(16, "心梗三项"));
		typeMap.put("17", new MedicalTypeDictVo(17, "血糖"));
		typeMap.put("18", new MedicalTypeDictVo(18, "糖化血红蛋白"));
		typeMap.put("19", new MedicalTypeDictVo(19, "冠状动脉造影"));
		typeMap.put("20", new MedicalTypeDictVo(20, "冠脉CT"));
		typeMap.put("21", new MedicalTypeDictVo(21, "血栓弹力图"));
		typeMap.put("22", new MedicalTypeDictVo(22, "X线"));
		typeMap.put("23", new MedicalTypeDictVo(23, "CT"));
		typeMap.put("24", new MedicalTypeDictVo(24, "核磁共振成像MRI"));
		typeMap.put("25", new MedicalTypeDictVo(25, "内窥镜"));
		typeMap.put("26", new MedicalTypeDictVo(26, "B超"));
	}
	
	public MedicalTypeDictVo getMedicalDictVoByType(String type){
		
		// Any key not in the map gives null, including a padded form such as "09" or a null key,
		// so callers must check the result.
		return typeMap.containsKey(type) ? typeMap.get(type) : null;
	}
}
