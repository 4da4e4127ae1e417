/*
 * Holds the settings for an optional additional payment with preset contribution amounts, plus a
 * surcharge, and converts them to and from delimited store strings and a JSON settings entry. Each
 * store getter writes its fields in a fixed order, and the matching setter reads them back by
 * position, so both sides of a pair must change together. In the additional-payment string, empty
 * text is written as the placeholder "No" and read back as empty. The JSON builders read only the
 * fields of the instance passed to them, not this one.
 */
package app.payment;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.SwiperAppUtils;

public class AdditionalPayment {
	public boolean paymentOn = false;
	public String title = "";
	public double amountValue;
	public String defaultAmount = "";
	public boolean optInPerOn = false;
	public boolean roundedOptOn = false;
	public String sku = "";
	public String campaign = "";
	public double taxAmount = 0.0;
	public double taxDedAmount = 0.0;
	/**
	 * Starts with four preset amounts. The store-string and JSON methods read and write exactly
	 * the first four entries, so this vector must keep at least four.
	 */
	public Vector<Amount> contributions = getDefaultCotribution();
	
	public boolean surchargeOn = false;
	public String surchargeTitle = "Additional Fee";
	public String surchargeSku = "";
	public double surchargeFixedAmount = 0.0;
	public double surchargeRate = 0.0;
	public boolean surchargeItemOn = true;
	public double surchargeTax = 0;
	public double surchargeTaxDed = 0;
	
	
	/**
	 * Overwrites the amounts of the first four contributions from a comma list such as
	 * "5,10,15,20". Fewer than four values changes nothing, values past the fourth are ignored,
	 * and a non-numeric value makes Double.parseDouble throw.
	 */
	public void getVecterValues(String str){
		String[] values = str.split(",");
		if(values == null || values.length < 4)
			return;
		for(int k=0;k<4;k++){
			contributions.get(k).amount = Double.parseDouble(values[k]);
		}
	}

	public Vector<Amount> getDefaultCotribution() {
		Vector<Amount> vecAmt = new Vector<Amount>();
		for(int k=0;k<4;k++){
			Amount amt = new Amount();
			int i = k+1; 
			// Amounts are (k+1)*5, giving 5, 10, 15 and 20.
			amt.amount = i*5;
			vecAmt.add(amt);
		}
		return vecAmt;
	}
	
	/**
	 * Builds ten ';'-separated fields in the order setStoreResponseAddPay reads them. With default
	 * fields the result is "false;No;No;false;false;0.0;0.0;5.0,10.0,15.0,20.0;No;No".
	 */
	public String getStoreResponseAddPay(){
		String valStr = "";
		
		String amountStr = defaultAmount;
		// The "No" placeholder keeps an empty last field from vanishing, since String.split drops
		// trailing empty strings, and setStoreResponseAddPay turns it back into an empty string.
		if(amountStr.equalsIgnoreCase(""))
			amountStr = "No";
		
		String skuStr = sku;
		if(skuStr.equalsIgnoreCase(""))
			skuStr = "No";
		
		String campaignStr = campaign;
		if(campaignStr.equalsIgnoreCase(""))
			campaignStr = "No";
		
		String addValue = "";
		// With fewer than four contributions this field stays empty, and getVecterValues ignores
		// it on reading.
		if((contributions != null) && (contributions.size()>3 ))
			for(int k=0;k<4 ;k++){
				addValue += contributions.get(k).amount+((k==3) ? "" : ",");
			}
		
		valStr = ""+(paymentOn ? "true" : "false")+";"
				+((!title.equalsIgnoreCase(""))?title:"No")+";"
				+amountStr+";"
				+(optInPerOn ? "true" : "false")+";"
				+(roundedOptOn ? "true" : "false")+";"
				+taxAmount+";"
				+taxDedAmount+";"
				+addValue+";"
				+skuStr+";"
				+campaignStr;
		
		return valStr;
	}
	
	/**
	 * Reads fields by position in the getStoreResponseAddPay format. At least nine fields are
	 * needed for any to be applied, and the tenth (campaign) is read only when present, so
	 * nine-field strings still load.
	 */
	public void setStoreResponseAddPay(String payResp){
		if(payResp != null && !payResp.equalsIgnoreCase(""))
		{
			String[] values = payResp.split(";");
			if(values != null && values.length>8){
				paymentOn = values[0].equalsIgnoreCase("true");
				title = values[1];
				if(values[1].equalsIgnoreCase("No"))
					title = "";
				if(values[2].equalsIgnoreCase("No"))
					defaultAmount = "";
				else
					defaultAmount = values[2];
				optInPerOn = values[3].equalsIgnoreCase("true");
				roundedOptOn = values[4].equalsIgnoreCase("true");
				// A non-numeric tax field makes Double.parseDouble throw, after the earlier fields
				// have already been updated.
				taxAmount = Double.parseDouble(values[5]);
				taxDedAmount = Double.parseDouble(values[6]);
				getVecterValues(values[7]);
				if(values[8].equalsIgnoreCase("No"))
					sku = "";
				else
					sku = values[8];
			}
			if(values != null && values.length>9){
				if(values[9].equalsIgnoreCase("No"))
					campaign = "";
				else
					campaign = values[9];
			}
		}
		else{
			// Null or empty input resets the title, amount, options, taxes and sku; paymentOn,
			// contributions and campaign keep their values.
			title = "";
			defaultAmount = "";
			optInPerOn = false;
			roundedOptOn = false;
			taxAmount = 0.0;
			taxDedAmount = 0.0;
			sku = "";
			getStoreResponseAddPay();
		}
	}

	/**
	 * Three ';'-separated fields (on flag, fixed amount, rate), e.g. "false;0.0;0.0" by default,
	 * read back by setStoreResponseAddSur.
	 */
	public String getStoreResponseAddSur() {
		String valStr = "";
		valStr = ""+(surchargeOn ? "true" : "false")+";"
				+surchargeFixedAmount+";"
				+surchargeRate;
		
		return valStr;
	}
	
	public void setStoreResponseAddSur(String sResp){
		if(sResp == null || sResp.equalsIgnoreCase(""))
			return;
		String addSeTokens[] = sResp.split(";");
		// Fewer than three tokens leaves every surcharge value unchanged.
		if(addSeTokens != null && addSeTokens.length>2 ){
			surchargeOn = addSeTokens[0].equalsIgnoreCase("true");
			surchargeFixedAmount = Double.parseDouble(addSeTokens[1]);
			surchargeRate = Double.parseDouble(addSeTokens[2]);
		}
	}

	/**
	 * Same four-value comma list as the contribution field of getStoreResponseAddPay, but for the
	 * given instance; it is empty when that instance has fewer than four contributions.
	 */
	public String getvecvaluesforoptions(AdditionalPayment addPay) {
		String addValue = "";
		if((addPay.contributions != null) && (addPay.contributions.size()>3 ))
			for(int k=0;k<4 ;k++){
				addValue += addPay.contributions.get(k).amount+((k==3) ? "" : ",");
			}
		return addValue;
	}

	/**
	 * Returns a one-element array holding a single object with every additional-payment and
	 * surcharge setting of addPay. Booleans are written as the strings "1" or "0", and a "No"
	 * placeholder becomes an empty string. Each put has its own try, so a failing key is only
	 * logged and the other keys are still added.
	 */
	public final JSONArray toJsonArray(AdditionalPayment addPay) {
		JSONArray arr = new JSONArray();

		JSONObject addDetObj = new JSONObject(); 
		try {
			addDetObj.put("paymentOn", (addPay.paymentOn+"").equalsIgnoreCase("true") ? "1" : "0" );
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			addDetObj.put("title", addPay.title);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			if(addPay.defaultAmount.equalsIgnoreCase("No"))
				addDetObj.put("addDefAmt", "");
			else
				addDetObj.put("addDefAmt", addPay.defaultAmount);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			addDetObj.put("addOptInPerOn", (addPay.optInPerOn+"").equalsIgnoreCase("true") ? "1" : "0" );
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			addDetObj.put("addRoundedOptOn", (addPay.roundedOptOn+"").equalsIgnoreCase("true") ? "1" : "0" );
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			addDetObj.put("addTaxAmt", addPay.taxAmount);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			addDetObj.put("addTaxDedAmt", addPay.taxDedAmount);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			addDetObj.put("addDefOptions", getvecvaluesforoptions(addPay));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			if(addPay.sku.equalsIgnoreCase("No"))
				addDetObj.put("addSKU", "");
			else
				addDetObj.put("addSKU", addPay.sku);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			if(addPay.campaign.equalsIgnoreCase("No"))
				addDetObj.put("addCampaign", "");
			else
				addDetObj.put("addCampaign", addPay.campaign);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			addDetObj.put("surchargeOn", (addPay.surchargeOn+"").equalsIgnoreCase("true") ? "1" : "0" );
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			addDetObj.put("surchargeFixedAmt", addPay.surchargeFixedAmount );
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			addDetObj.put("surchargeRated", addPay.surchargeRate);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			addDetObj.put("surchargeItemOn", (addPay.surchargeItemOn+"").equalsIgnoreCase("true") ? "1" : "0" );
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			addDetObj.put("surchargeTitle", addPay.surchargeTitle);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			addDetObj.put("surchargeTax", addPay.surchargeTax);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			addDetObj.put("surchargeTaxDed", addPay.surchargeTaxDed);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			addDetObj.put("surchargeSKU", addPay.surchargeSku);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		arr.put(addDetObj);
		return arr;
	}
	
	
	/**
	 * Produces {"Key":"AdditionalPaymentSettings","Value":[{...}]}; a failed put is logged and
	 * that key is left out.
	 */
	public JSONObject getAdditionalpaymentJSON(AdditionalPayment addPay) {
		JSONObject jsonObject = new JSONObject();
		{
			try {
				jsonObject.put("Key", "AdditionalPaymentSettings");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// prepare array
			try {
				jsonObject.put("Value", toJsonArray(addPay));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
			
	
		return jsonObject;
	}
	
	
	/**
	 * Joins five fields with ";;". With defaults this gives "true;;Additional Fee;;0.0;;0.0;;",
	 * whose empty trailing sku is dropped by String.split on reading, leaving four tokens.
	 */
	public String getSItemValu(){
		return ""+(surchargeItemOn?"true" : "false")+";;"+surchargeTitle+";;"+surchargeTax+";;"+surchargeTaxDed+";;"+surchargeSku;
	}

	/**
	 * sResp must not be null. Fewer than four ";;" tokens leaves every field unchanged, and an
	 * empty string resets the item fields to their defaults.
	 */
	public void setSItemDetails(String sResp) {
		if(!sResp.equalsIgnoreCase("")){
			String addSeTokens[] = sResp.split(";;");
			if(addSeTokens == null || addSeTokens.length <= 3)
				return;
			surchargeItemOn = addSeTokens[0].equalsIgnoreCase("true");
			surchargeItemOn = true;
			// An empty title token falls back to the default title.
			if(addSeTokens[1].equalsIgnoreCase(""))
				surchargeTitle = "Additional Fee";
			else
				surchargeTitle = addSeTokens[1];
			surchargeTax = Double.parseDouble(addSeTokens[2]);
			surchargeTaxDed = Double.parseDouble(addSeTokens[3]);
			// When a fifth token is present, the sku is set, trimmed, only if that token is
			// non-empty, and the method then returns. With exactly four tokens, as in the default
			// string, execution reaches the end and clears the sku.
			if(addSeTokens.length>4){
				if(addSeTokens[4] != null && !addSeTokens[4].equalsIgnoreCase(""))
					surchargeSku = addSeTokens[4].trim();
				return;
			}
		}
		else{
			surchargeItemOn = true;
			surchargeTitle = "Additional Fee";
			surchargeTax = 0.0;
			surchargeTaxDed = 0.0;
		}
		surchargeSku = "";
	}
	
	/**
	 * Appends the installment periodicity SKU and the answered-question SKUs, then caps the result at 255
	 * characters.
	 */
	public String getItemSKU() {
		String skuStr = sku;
		if(SwiperAppUtils.selectedInstallment != null)
			skuStr += SwiperAppUtils.selectedInstallment.periodicity;
		if(SwiperAppUtils.termsSettings != null){
			skuStr += SwiperAppUtils.termsSettings.questionSkus;
		}
		// Example: a 250-character sku plus a 10-character suffix is cut to its first 255
		// characters.
		if(skuStr.length()>255){
			skuStr = skuStr.substring(0, 255);
		}
		return skuStr;
	}
}
