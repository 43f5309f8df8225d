/*
 * Serializable help-package type from the type list; DICLABELID is what a send request carries,
 * and NAME is for display.
 */
package com.welrinia.cpicprivatedoctor.bean;

import java.io.Serializable;

/**
 * 助诊包类型（getHelpTypes 列表项），sendHelp 传它的 DICLABELID
 */
public class HelpType implements Serializable {
	private String DICLABELID;//类型ID
	private String NAME;//类型名称

	public String getDICLABELID() {
		return DICLABELID;
	}

	public String getNAME() {
		return NAME;
	}
}
