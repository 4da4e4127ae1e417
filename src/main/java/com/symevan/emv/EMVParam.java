package com.symevan.emv;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 *  类功能说明： 此类为对传入EMV时所需数据的分装
 */
public class EMVParam {
	//  输入的参数
	private EMV_Param param;  
	//  交易数据
	private EMV_TransData transData;  
	// 应用列表
	private List<EMVApp> apps;  
	// 认证中心公钥列表
	private List<EMVCapk> capks;  
	// 撤回的公钥列表
	private List<EMVRevoc> revocs;             
	// 0 slot1  1 slot2
	private byte slot = 0;     
	// 1:只读 0:读写
	private boolean readOnly = false;           

	/**
	 * Every holder and list is created here, so the getters never return null unless a setter
	 * replaces them.
	 */
	public EMVParam() {
		this.param = new EMV_Param();
		this.transData = new EMV_TransData();
		apps = new ArrayList<EMVApp>();
		capks = new ArrayList<EMVCapk>();
		revocs = new ArrayList<EMVRevoc>();
	}

	/**
	 * get emv param
	 * @return
	 */
	public EMV_Param getParam() {
		// Returns the live EMV_Param. The delegating setters below write into this same object.
		return param;
	}
	
	/**
	 * add emvApp param
	 * @param app
	 */
	public void addApp(EMVApp app) {
		// Duplicates are allowed, and the list keeps insertion order.
		apps.add(app);
	}

	/**
	 * add CAPK param
	 * @param capk
	 */
	public void addCapk(EMVCapk capk) {
		capks.add(capk);
	}
	
	/**
	 * add a recovk param
	 * @param recov
	 */
	public void addRecov(EMVRevoc recov) {
		revocs.add(recov);
	}

	/**
	 * get TransData
	 * @return
	 */
	public EMV_TransData getTransData() {
		return transData;
	}

	/**
	 * delete a APP param
	 * @param app
	 */
	public void delApp(EMVApp app) {
		// Removes only the first element equal to app by equals(). An absent element leaves the
		// list unchanged.
		apps.remove(app);
	}

	/**
	 * delete a ACPK param
	 * @param capk
	 */
	public void delCapk(EMVCapk capk) {
		capks.remove(capk);
	}
	
	/**
	 * delete a recovk param
	 * @param recov
	 */
	public void delRecov(EMVRevoc recov) {
		revocs.remove(recov);
	}
	
	/**
	 * get List<EMVApp>
	 * @return
	 */
	public List<EMVApp> getApps() {
		// Returns the internal list itself, so changes made by the caller alter this parameter
		// set.
		return this.apps;
	}
	
	/**
	 * get authAmnt
	 * @return
	 */
	public int getAuthAmnt() {
		return transData.getAuthAmnt();
	}
	
	/**
	 * get capability
	 * @return
	 */
	public String getCapability() {
		return param.getCapability();
	}
	
	/**
	 * get ACPK
	 * @return
	 */
	public List<EMVCapk> getCapks() {
		// Returns the internal list itself. Adds and removes through it bypass addCapk and
		// delCapk.
		return this.capks;
	}
	
	/**
	 * get CountryCode
	 * @return
	 */
	public String getCountryCode() {
		return param.getCountryCode();
	}
	
	/**
	 * get ExCapability
	 * @return
	 */
	public String getExCapability() {
		return param.getExCapability();
	}
	
	/**
	 * get MerchCateCode
	 * @return
	 */
	public String getMerchCateCode() {
		return param.getMerchCateCode();
	}
	
	/**
	 * get merchId
	 * @return
	 */
	public String getMerchId() {
		return param.getMerchId();
	}
	
	/**
	 * get MerchName
	 * @return
	 */
	public String getMerchName() {
		return param.getMerchName();
	}
	
	/**
	 * get OtherAmnt
	 * @return
	 */
	public int getOtherAmnt() {
		return transData.getOtherAmnt();
	}
	
	/**
	 * get List<EMVRevoc>
	 * @return
	 */
	public List<EMVRevoc> getRevocs() {
		// Returns the internal list itself, not a copy.
		return this.revocs;
	}
	
	/**
	 * get slot
	 * @return
	 */
	public byte getSlot() {
		return this.slot;
	}
	
	/**
	 * get TermIFDSn
	 * @return
	 */
	public String getTermIFDSn() {
		return param.getTermIFDSn();
	}
	
	/**
	 * get termId
	 */
	public String getTermId() {
		return param.getTermId();
	}
	
	/**
	 * get TerminalType
	 */
	public byte getTerminalType() {
		return param.getTerminalType();
	}
	
	/**
	 * get TransCurrCode
	 */
	public String getTransCurrCode() {
		return param.getTransCurrCode();
	}
	
	/**
	 * get TransCurrExp
	 */
	public byte getTransCurrExp() {
		return param.getTransCurrExp();
	}
	
	/**
	 * get TransDate
	 */
	public String getTransDate() {
		return transData.getTransDate();
	}
	
	/**
	 * get TransTime
	 */
	public String getTransTime() {
		return transData.getTransTime();
	}
	
	/**
	 * get transType
	 */
	public byte getTransType() {
		return param.getTransType();
	}
	
	/**
	 * get ReadOnly
	 */
	public boolean isReadOnly() {
		// True stands for the read-only mode that the field note marks as 1.
		return this.readOnly;
	}
	
	/**
	 * set authAmnt
	 */
	public void setAuthAmnt(int authAmnt) {
		transData.setAuthAmnt(authAmnt);
	}
	
	/**
	 * set capability
	 */
	public void setCapability(String capability) {
		param.setCapability(capability);
	}
	
	/**
	 * set CountryCode
	 */
	public void setCountryCode(String countryCode) {
		param.setCountryCode(countryCode);
	}
	
	/**
	 * set ExCapability
	 */
	public void setExCapability(String exCapability) {
		param.setExCapability(exCapability);
	}
	
	/**
	 * set MerchCateCode
	 */
	public void setMerchCateCode(String merchCateCode) {
		param.setMerchCateCode(merchCateCode);
	}
	
	/**
	 * set MerchId
	 */
	public void setMerchId(String merchId) {
		param.setMerchId(merchId);
	}
	
	/**
	 * set MerchName
	 */
	public void setMerchName(String merchName) {
		param.setMerchName(merchName);
	}
	
	/**
	 * set OtherAmnt
	 */
	public void setOtherAmnt(int otherAmnt) {
		transData.setOtherAmnt(otherAmnt);
	}
	
	/**
	 * set ReadOnly
	 */
	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}
	
	/**
	 * set slot
	 */
	public void setSlot(byte slot) {
		// 0 selects slot 1 and 1 selects slot 2, as the field note says.
		this.slot = slot;
	}
	
	/**
	 * set TermIFDSn
	 */
	public void setTermIFDSn(String termIFDSn) {
		param.setTermIFDSn(termIFDSn);
	}
	
	/**
	 * set TermId
	 */
	public void setTermId(String termId) {
		param.setTermId(termId);
	}
	
	/**
	 * set TerminalType
	 */
	public void setTerminalType(byte terminalType) {
		param.setTerminalType(terminalType);
	}
	
	/**
	 * set TransCurrCode
	 */
	public void setTransCurrCode(String transCurrCode) {
		param.setTransCurrCode(transCurrCode);
	}
	
	/**
	 * set TransCurrExp
	 */
	public void setTransCurrExp(byte transCurrExp) {
		param.setTransCurrExp(transCurrExp);
	}
	
	/**
	 * set TransDate
	 */
	public void setTransDate(String transDate) {
		transData.setTransDate(transDate);
	}
	
	/**
	 * set TransTime
	 */
	public void setTransTime(String transTime) {
		transData.setTransTime(transTime);
	}
	
	/**
	 * set TransType
	 */
	public void setTransType(byte transType) {
		param.setTransType(transType);
	}


}
