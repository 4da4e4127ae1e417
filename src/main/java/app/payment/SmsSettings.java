/*
 * Holds account, OAuth client and payment-type settings plus a list of SMS accounts, and converts
 * them to and from compact delimited strings and a JSON configuration. Flags are kept as strings:
 * getBooleanInfo packs them in a fixed order into a ':'-joined list, and setBooleanInfo unpacks
 * them. SMS accounts are packed as "name:phone" pairs joined by "::" and unpacked by
 * setSMSAccountListValues. parseShoutoutConfig fills the shout-out flags and SMS accounts from
 * JSON, and getShoutoutStatus requires three of those flags to be "true".
 */
package app.payment;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.SwiperAppUtils;

public class SmsSettings extends BaseSettings { 
	public String accountId = "";
	public String userId = "";
	public String authCode = "";
	public String accountGuid = "";
	public String accountName = "";
	public String clientId = "";
	public String clientSecret = "";
	public String description = "";
	public String instanceUrl = "";
	public String refreshToken = "";
	public String resultCode = "";
	public String signature = "";
	public String tokenId = "";
	public String currencyCode = "";
	public String region = "";
	public String achEnabled = "";
	public String amexEnabled = "";
	public String discoverEnabled = "";
	public String jcbEnabled = "";
	public String masterEnabled = "";
	public String poEnabled = "";
	public String visaEnabled = "";
	public String customPaymentType = "";
	public String invoiceEnabled = "";
	public String shoutoutRecord = "";
	public String shoutoutSend = "";
	public String shoutoutAuto = "";
	public Vector<DisplayPair> smsAccounts = new Vector<DisplayPair>();

	public String shoutoutEnabled = "";
	
	/**
	 * Joins user and account with '~', unlike the '/' form of getAccountIDwithUser and the
	 * separator-free getUserIDandAcc.
	 */
	public String getUserInfo(){
		return userId+"~"+accountId;
	}
	// Set user ID and account ID from a "user/account" value
	public void setAccountIDwithUser(String userIDAcc){
		String[] items = userIDAcc.split("/");
		if(items != null){
			try{
				// Only the first two parts are used, and input with no '/' leaves both IDs
				// unchanged; for example, "u1/a2/x" sets user u1 and account a2.
				if(items.length>1){
					this.userId = items[0];
					this.accountId = items[1];
				}
			}catch(Exception e){}
		}
	}
	
	public String getAccountIDwithUser(){
		return userId+"/"+accountId;
	}
	
		
	/**
	 * Returns a query-string fragment starting with '&', e.g. "&ano=A&Userid=U", so it follows
	 * parameters already on a URL.
	 */
	public String getUserIDHeader(){
		return "&ano="+accountId+"&Userid="+userId;
	}
	
	/**
	 * The lower-cased user ID goes through SwiperAppUtils.getEncodeBytes, while the account ID is
	 * added as is; path is appended with no separator.
	 */
	public String getUserPath(String path){
		return SwiperAppUtils.getEncodeBytes(userId.toLowerCase())+"/"+accountId + path;
	}
	
	
	/**
	 * Writes thirteen flags in the fixed order setBooleanInfo reads them: ach, amex, discover,
	 * jcb, master, po, visa, invoice, custom payment type, shout-out enabled, record, send and
	 * auto. Any value other than "true" (case ignored) is written as "false", so empty flags
	 * become "false".
	 */
	public String getBooleanInfo(){	
		String valueInfo = "";
		if(achEnabled.equalsIgnoreCase("true"))
			valueInfo += "true";
		else
			valueInfo += "false";
		if(amexEnabled.equalsIgnoreCase("true"))
			valueInfo += ":true";
		else
			valueInfo += ":false";
		if(discoverEnabled.equalsIgnoreCase("true"))
			valueInfo += ":true";
		else
			valueInfo += ":false";
		if(jcbEnabled.equalsIgnoreCase("true"))
			valueInfo += ":true";
		else
			valueInfo += ":false";
		if(masterEnabled.equalsIgnoreCase("true"))
			valueInfo += ":true";
		else
			valueInfo += ":false";
		if(poEnabled.equalsIgnoreCase("true"))
			valueInfo += ":true";
		else
			valueInfo += ":false";
		if(visaEnabled.equalsIgnoreCase("true"))
			valueInfo += ":true";
		else
			valueInfo += ":false";
		if(invoiceEnabled.equalsIgnoreCase("true"))
			valueInfo += ":true";
		else
			valueInfo += ":false";
		if(customPaymentType.equalsIgnoreCase("true"))
			valueInfo += ":true";
		else
			valueInfo += ":false";
		if(shoutoutEnabled.equalsIgnoreCase("true"))
			valueInfo += ":true";
		else
			valueInfo += ":false";
		if(shoutoutRecord.equalsIgnoreCase("true"))
			valueInfo += ":true";
		else
			valueInfo += ":false";
		if(shoutoutSend.equalsIgnoreCase("true"))
			valueInfo += ":true";
		else
			valueInfo += ":false";
		if(shoutoutAuto.equalsIgnoreCase("true"))
			valueInfo += ":true";
		else
			valueInfo += ":false";
		
		return valueInfo;
	}
	
	/**
	 * Takes tokens by position. At least eight are needed for anything to be applied, and tokens
	 * nine to thirteen are read only when present, so a shorter string sets the first flags and
	 * leaves the rest unchanged. Tokens are stored exactly as given.
	 */
	public void setBooleanInfo(String values){
		if(values == null || values.equalsIgnoreCase(""))
			return;
		String[] items = values.split(":");
		if(items.length>7){
			this.achEnabled	= items[0];
			this.amexEnabled	= items[1];
			this.discoverEnabled	= items[2];
			this.jcbEnabled	= items[3];
			this.masterEnabled		= items[4];
			this.poEnabled	= items[5];
			this.visaEnabled	= items[6];
			this.invoiceEnabled	= items[7];
			if(items.length>8)
				this.customPaymentType	= items[8];
			if(items.length>9)
				this.shoutoutEnabled	= items[9];
			if(items.length>10)
				this.shoutoutRecord	= items[10];
			if(items.length>11)
				this.shoutoutSend	= items[11];
			if(items.length>12)
				this.shoutoutAuto	= items[12];
		}
	}
	
	
	public String getUserIDandAcc(){
		return ""+userId+accountId;
	}
	
	/**
	 * Get instance refresh Token Url 
	 */
	public String getinstRefreshTokenUrl(){
		// Joins the decoded instance URL with the token endpoint path, adding the client ID,
		// client secret and refresh token as query parameters.
		return getinstanceUrl()+"/services/oauth2/token?grant_type=refresh_token&client_id="+clientId+"&client_secret="+clientSecret+"&refresh_token="+refreshToken;
	}
	/**
	 * Parse and return instance Url 
	 */
	public String getinstanceUrl(){
		String tokenUrl = instanceUrl;
		tokenUrl = tokenUrl.replace("%3A", ":");
		tokenUrl = tokenUrl.replace("%2F", "/");
		tokenUrl = tokenUrl.replace("%2D", "-");
		return tokenUrl;
	}
	
	
	/**
	 * Each lookup has its own try, so a missing key is logged and later sections are still read.
	 * org.json's getJSONObject throws rather than returning null, so a missing
	 * ShoutOutMessageTemplate ends parsing in the outer catch.
	 */
	public void parseShoutoutConfig(JSONObject jsonObject){
		try {
			JSONObject shoutJobj = jsonObject.getJSONObject("ShoutOutMessageTemplate");
			if(shoutJobj == null)
				return;
			try {
				shoutoutEnabled = shoutJobj.getString("ShoutOutEnabled");	
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				JSONObject permJobj = shoutJobj.getJSONObject("ShoutOUTPermission");	
				if(permJobj != null){
					try {
						shoutoutRecord = permJobj.getString("Record");	
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						shoutoutSend = permJobj.getString("Send");	
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				JSONObject smJobj = shoutJobj.getJSONObject("SMSAccountList");	
				if(smJobj == null)
					return;
				JSONArray platArry = smJobj.getJSONArray("SMSAccount");
				if(platArry == null)
					return;
				// The list is cleared only once the SMSAccount array is found, so a config without
				// it keeps the accounts loaded before.
				smsAccounts.clear();
				for (int m = 0; m < platArry.length(); m++) {
					String phn;
					String nam;
					DisplayPair dPr = new DisplayPair();
					JSONObject dpJson = new JSONObject();
					try {
						JSONObject pr = platArry.getJSONObject(m);
						if (pr == null)
							continue;
						try {
							nam = pr.getString("Name");
							dPr.key = nam;
						} catch (JSONException e) {
							e.printStackTrace();
						}
						try{
							phn = pr.getString("Phone");
							dPr.value = phn;
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// An entry is kept only when its phone value is non-blank; a missing Name
						// is logged and does not by itself drop the entry.
						if(!dPr.value.trim().equalsIgnoreCase("")){
							smsAccounts.add(dPr);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Clears the list first, so null or empty input leaves it empty. Input such as "A:1::B:2" is
	 * split on "::" and each entry is parsed by addSmsAccount; an entry that throws is skipped and
	 * parsing goes on.
	 */
	public void setSMSAccountListValues(String valStr) {
		smsAccounts.clear();
		if(valStr == null || valStr.equalsIgnoreCase("")){
			return;
		}
		String[] items = valStr.split("::");
		for(int k=0;k<items.length;k++){
			try{
				addSmsAccount(items[k]);
			}catch(Exception e){}
		}
	}
	// Parses a "name:phone" entry
	public final void addSmsAccount(String smNum) {
		if(smNum == null || smNum.equalsIgnoreCase(""))
			return;
		String[] items = smNum.split(":");
		// Only the first two ':'-separated parts are used; an entry with no ':' throws
		// ArrayIndexOutOfBoundsException, which setSMSAccountListValues catches.
		DisplayPair dPr = new DisplayPair(items[0],items[1]);
		smsAccounts.add(dPr);
	}

	/**
	 * Produces the "::"-joined "name:phone" entries that setSMSAccountListValues reads back, or an
	 * empty string when there are no accounts.
	 */
	public String getSMSaccountDetails(){
		String valStr = "";
		if(smsAccounts.size()>0){
			for(int k=0;k<smsAccounts.size();k++){
				valStr += formatSmsAccount(smsAccounts.get(k),k);
			}
		}
		return valStr;
	}

	/**
	 * The "::" separator goes before every entry except the first (k == 0), so the joined string
	 * neither starts nor ends with one.
	 */
	public final String formatSmsAccount(DisplayPair disPl, int k) {
		String valStr = "";
		if(k == 0){
			valStr = "";
		}else
			valStr = "::";
		valStr += disPl.key+":"+disPl.value;
		return valStr;
	}

	/**
	 * True only when shout-out is enabled and both record and send are "true"; shoutoutAuto plays
	 * no part.
	 */
	public boolean getShoutoutStatus() {
		return shoutoutEnabled.equalsIgnoreCase("true") && shoutoutRecord.equalsIgnoreCase("true") && shoutoutSend.equalsIgnoreCase("true");
	}
	
}
