/*
 * Mutable record for one city or province row in the offline map list, shared by reference.
 */
package com.telvetec.childwatch.activity.settings.syssetting.offlinemap;

/**
 * 城市对象
 */

public class cityBean {
	public String cName;// 城市名称
	public String code;
	public int fraction;
	public int complete;
	public int status;// 下载状态

	/**
	 * 状态的对应描述
	 */
	public String description = "";
	public long citysize = 0;
}
