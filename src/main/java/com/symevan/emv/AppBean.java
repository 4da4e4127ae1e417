/*
 * Holds one candidate EMV application for selection, sorted by priority and displayed by its best
 * available name.
 */
package com.symevan.emv;

/**
 * 
 *  类功能说明： 此类为对EMV中AID申请的分装
 */
public class AppBean implements Comparable<AppBean>{
	// 应用优先级(此字节的低4位指定了某一应用和其它应用进行选择时的优先级)
	private int priority;
	// 应用标签
	private String appLabel;
	// 首选名称
	private String appPreName;
	// 应用标识
	private String AID;
	// 爆出信息
	public String content;


	/**
	 * Only the low 4 bits of priority are compared, in ascending order, so 0x12 and 0x02 tie and
	 * 0x01 sorts before 0x03.
	 */
	@Override
	public int compareTo(AppBean bean) {
		// 按数值从小到大排序
		return (new Integer(this.priority&0xf)).compareTo(new Integer(bean.priority&0xf));
	}

	/**
	 * Tries the preferred name, then the label, then the AID, skipping null or empty values, and
	 * finally returns content, which may be null.
	 */
	@Override
	public String toString() {
		if(null!=appPreName && !"".equals(appPreName)){
			return "appPreName: "+appPreName;
		}
		if(null!=appLabel && !"".equals(appLabel)){
			return "appLabel: "+appLabel;
		}
		if(null!=AID && !"".equals(AID)){
			return "AID: "+AID;
		}
		return content;
	}
}
