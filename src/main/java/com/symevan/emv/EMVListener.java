package com.symevan.emv;

import java.util.List;

/**
 * EMV监听类,当EMV事件执行到以下流程中对应方法即调用
 * 
 */
public interface EMVListener {

    /**
     *  是否存在刷卡/插卡动作
     *  
     *  @return true/false 存在返回true，不存在返回false
     */
	boolean onReadData();

    /**
     *  交易数值确认，等待用户确认
     *  
     */
	void onConfirmData();
	
	/**
     *  提交联机结果，等待联机结果
     *  
     */
	EMVResponse onSubmitData();
	
	/**
     *  发起冲正，冲正交易
     *  
     */
	void onReversalData();
	
	/**
     *  输入密码
     *  
     */
	String onReadPin(int minLen, int maxLen);

    /**
     *  选择借记卡或者贷记卡
     *  @param listApp  list应用集合，传入的为 String集合 ，eg: 借记卡 贷记卡
     *  @return  选择的链表的下标位置
     */
	int onSelectApp(List<String> listApp);
}
