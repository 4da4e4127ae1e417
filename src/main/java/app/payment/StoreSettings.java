/*
 * Holds a store's payment settings and converts them between three forms: a semicolon-separated
 * positional string, a ":::"-joined campaign string nested inside it, and a JSON settings payload.
 * getStoreResponse writes fields 0 to 13, with empty strings written as "No". setStoreResponse
 * reads the same positions back and turns "No" into empty strings. Field 8 is produced by
 * campaignString and parsed by setCampaignGiveBigConnect, which replaces connectCampaign and
 * campaignForm with new objects. buildSettingsArray and getGeneralsettingJson read a passed-in
 * StoreSettings rather than this instance, and they encode booleans as "1" or "0".
 */
package app.payment;

import app.SwiperAppUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreSettings {
    public boolean storeOn = false;

    public boolean signOn = false;

    public boolean salesTaxDedOn = false;
    public boolean salesTaxOn = false;
    public boolean skuOn = true;
    public boolean addBillingAddress = false;
    public boolean preauthorization = false;

    public double salesTaxAmount = 0d;
    public double salesTaxDedAmount = 0d;

    /**
     * Kept as text; an empty value is written as "No" in the response string, and a "No" value is
     * sent as "" in the JSON.
     */
    public String requiredAmountForSignature = "";
    public String defaultSku = "";
    public String tracker = "";
    public String campaign = "";
    /**
     * Defaults to "7", but a "No" read by setStoreResponse sets it to "3" rather than back to this
     * default.
     */
    public String preauthorizationNumberOfDays = "7";

    /**
     * Replaced, not updated, when setCampaignGiveBigConnect parses a campaign string that has a
     * second part; campaignForm is likewise replaced when there is a third part.
     */
    public ConnectCampaignInfo connectCampaign = new ConnectCampaignInfo();
    public ConnectCampaignForm campaignForm = new ConnectCampaignForm();

    // campaign, connect campaign and campaign form joined by ":::", empty parts written as "No"
    public final String campaignString() {
        String campaignStr = campaign;
        if(campaignStr.equalsIgnoreCase("")){
            campaignStr = "No";
        }

        String connectCampaignStr = connectCampaign.getConnectCampaign();
        if(connectCampaignStr.equalsIgnoreCase("")){
            connectCampaignStr = "No";
        }

        String connectCampaignFromStr = campaignForm.getConnectCampaignForm();
        if(connectCampaignFromStr.equalsIgnoreCase("")){
            connectCampaignFromStr = "No";
        }

        // The ":::" separator keeps all three parts inside the single field 8 of getStoreResponse,
        // because the joined text adds no ";". For example, all-empty parts give "No:::" followed
        // by two more "No" parts.
        return campaignStr + ":::" + connectCampaignStr + ":::" + connectCampaignFromStr;
    }

    /**
     * Maps null and any casing of "No" to an empty string and returns every other value unchanged,
     * undoing the "No" placeholder used in the response string.
     */
    public final String normalize(String str){
        if(str!= null && (str==null || !str.equalsIgnoreCase("No"))){
            return str;
        }
        return "";
    }

    /**
     * Builds a one-element JSON array whose single object carries the settings of store. Each put
     * sits in its own try, so a failing key is logged and skipped while the remaining keys are
     * still written.
     */
    public final JSONArray buildSettingsArray(StoreSettings store) {
        JSONArray arrt = new JSONArray();
        JSONObject itobj = new JSONObject();
        try {
            itobj.put("UserInfo", SwiperAppUtils.userAccount.getUserInfo());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // Booleans go out as the strings "1" and "0", chosen by comparing the boolean's text
            // with "true".
            itobj.put("salesTaxOn", (store.salesTaxOn + "").equalsIgnoreCase("true") ? "1" : "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // Amounts are put as JSON numbers, unlike the flags.
            itobj.put("salesTaxAmt", store.salesTaxAmount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            itobj.put("salesTaxDedOn", (store.salesTaxDedOn + "").equalsIgnoreCase("true") ? "1" : "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            itobj.put("salesTaxDedAmt", store.salesTaxDedAmount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            itobj.put("signOn", (store.signOn + "").equalsIgnoreCase("true") ? "1" : "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // "No" is the empty-value placeholder of the response string, so it becomes "" here.
        if (store.requiredAmountForSignature.equalsIgnoreCase("No")) {
            try {
                itobj.put("requiredAmountForSignature", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                itobj.put("requiredAmountForSignature", store.requiredAmountForSignature);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (store.tracker.equalsIgnoreCase("No")) {
            try {
                itobj.put("tracker", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                itobj.put("tracker", store.tracker);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // campaign is sent as a flag: "No", or any value other than "true", gives "0". For
        // example, an empty campaign yields "0" and "TRUE" yields "1".
        if (store.campaign.equalsIgnoreCase("No")) {
            try {
                itobj.put("campaign", "0");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                itobj.put("campaign", store.campaign.equalsIgnoreCase("true") ? "1" : "0");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // An empty campaignId sends "" instead of the text from getConnectCampaign.
        if (store.connectCampaign.campaignId.equalsIgnoreCase("")) {
            try {
                itobj.put("connectCampaign", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                itobj.put("connectCampaign", store.connectCampaign.getConnectCampaign());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (store.campaignForm.campaignIdValue.equalsIgnoreCase("")) {
            try {
                itobj.put("campaignForm", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                itobj.put("campaignForm", store.campaignForm.getConnectCampaignForm());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        try {
            itobj.put("SKUOn", (store.skuOn + "").equalsIgnoreCase("true") ? "1" : "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (!store.defaultSku.equalsIgnoreCase("No")){
            try {itobj.put("defSKU", store.defaultSku);
            } catch (JSONException e) { e.printStackTrace(); }
        }else{
            try { itobj.put("defSKU", ""); } catch (JSONException e) { e.printStackTrace(); }
        }

        try { itobj.put("preauthorization", (store.preauthorization + "").equalsIgnoreCase("true") ? "1" : "0");
        } catch (JSONException e) { e.printStackTrace(); }

        try { itobj.put("Addbillingaddress", (store.addBillingAddress + "").equalsIgnoreCase("true") ? "1" : "0");
        } catch (JSONException e) { e.printStackTrace(); }

        // Sent as the stored string, without the "1"/"0" conversion used for the flags.
        try{ itobj.put("preauthorizationnumberofdays", store.preauthorizationNumberOfDays);
        } catch (JSONException e){ e.printStackTrace(); }

        // contactlookup is filled from SwiperAppUtils.isContactLookupEnabled, not from this object.
        try { itobj.put("contactlookup", "" + SwiperAppUtils.isContactLookupEnabled);
        } catch (JSONException e) { e.printStackTrace(); }

        // The array always holds exactly this one object.
        arrt.put(itobj);

        return arrt;
    }

    /**
     * Wraps the settings array as an object with Key "GeneralSettings" and Value set to the array;
     * a failing put leaves a partly filled object rather than throwing.
     */
    public JSONObject getGeneralsettingJson(StoreSettings store) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("Key", "GeneralSettings");
            obj.put("Value", buildSettingsArray(store));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Writes 14 fields, indexes 0 to 13, separated by ";" with none after the last. Empty strings
     * become "No" so no field is blank. Doubles use Java's text form, so 8.25 is written "8.25"
     * and zero as "0.0", which setStoreResponse parses back.
     */
    public String getStoreResponse() {
        StringBuilder response = new StringBuilder();

        //0
        response.append(storeOn ? "true":"false");
        response.append(";");

        //1
        response.append(salesTaxOn ? "true":"false");
        response.append(";");

        //2
        response.append(salesTaxAmount);
        response.append(";");

        //3
        response.append(salesTaxDedOn ? "true":"false");
        response.append(";");

        //4
        response.append(salesTaxDedAmount);
        response.append(";");

        //5
        response.append(signOn ? "true":"false");
        response.append(";");

        //6
        response.append(requiredAmountForSignature.equalsIgnoreCase("")?"No":requiredAmountForSignature);
        response.append(";");

        //7
        response.append(tracker.equalsIgnoreCase("") ? "No":tracker);
        response.append(";");

        //8
        response.append(campaignString());
        response.append(";");

        //9
        response.append(skuOn ? "true":"false");
        response.append(";");

        //10
        response.append(defaultSku.equalsIgnoreCase("") ? "No" : defaultSku);
        response.append(";");

        //11
        response.append(addBillingAddress ? "true" : "false");
        response.append(";");

        //12
        response.append(preauthorization ? "true" : "false");
        response.append(";");

        //13
        response.append(!preauthorizationNumberOfDays.equalsIgnoreCase("") ? preauthorizationNumberOfDays : "No");

        return response.toString();
    }

    /**
     * Cuts tracker to its first 50 characters, then strips every ";" so it cannot split the
     * response string; the result may therefore be shorter than 50. It changes the field itself as
     * well as returning it.
     */
    public String getTracker() {
        if(tracker.length()>50) tracker=tracker.substring(0,50);
        tracker = tracker.replace(";","");
        return tracker;
    }

    public void setCampaignGiveBigConnect(String strCampaign){
        // Null or empty input leaves all three campaign values as they were.
        if(strCampaign == null || strCampaign.equalsIgnoreCase("")) return;
        // Example: "No:::abc:::No" gives campaign "" through normalize and passes "abc" and "No"
        // to new ConnectCampaignInfo and ConnectCampaignForm objects. Missing parts leave the
        // existing objects in place.
        String[] campaignArr = strCampaign.split(":::");
        if(campaignArr != null && campaignArr.length > 0) {
            campaign = normalize(campaignArr[0]);
        }

        if(campaignArr != null && campaignArr.length > 1){
            connectCampaign = new ConnectCampaignInfo().setConnectCampaign(campaignArr[1]);
        }
        if(campaignArr != null && campaignArr.length > 2){
            campaignForm = new ConnectCampaignForm().setConnectCampaignForm(campaignArr[2]);
        }
    }

    /**
     * Reads the positional format of getStoreResponse. Nothing changes unless there are at least
     * 11 fields; fields 11 to 13 are optional. split drops trailing empty fields.
     * Double.parseDouble throws NumberFormatException if field 2 or 4 is not numeric, and by then
     * earlier fields are already set.
     */
    public void setStoreResponse(String response){
        if(response.equalsIgnoreCase("")) return;
        String[] resp = response.split(";");

        if(resp!=null && resp.length>10) {
            storeOn = resp[0].equalsIgnoreCase("true");
            salesTaxOn = resp[1].equalsIgnoreCase("true");
            salesTaxAmount = Double.parseDouble(resp[2]);
            salesTaxDedOn = resp[3].equalsIgnoreCase("true");
            salesTaxDedAmount = Double.parseDouble(resp[4]);
            signOn = resp[5].equalsIgnoreCase("true");
            if(resp[6].equalsIgnoreCase("No")) requiredAmountForSignature = "";
            else requiredAmountForSignature = resp[6];
            if(resp[7].equalsIgnoreCase("No"))	tracker = "";
            else tracker = resp[7];
            // A bare "No" clears only campaign and leaves connectCampaign and campaignForm
            // unchanged. Anything longer, such as "No:::No:::No", goes to
            // setCampaignGiveBigConnect.
            if(resp[8].equalsIgnoreCase("No")) campaign = "";
            else {
                this.setCampaignGiveBigConnect(resp[8]);
            }
            // Field 9 is not read; skuOn is always set to true here.
            skuOn = true;
            defaultSku = (resp[10].equalsIgnoreCase("No") ? "" : resp[10]) ;
            if(resp.length>11){
                addBillingAddress = resp[11].equalsIgnoreCase("true");
            }
            if(resp.length>12){
                preauthorization = resp[12].equalsIgnoreCase("true");
            }
            if(resp.length>13){
                // A "No" here gives "3" days.
                preauthorizationNumberOfDays = resp[13].equalsIgnoreCase("No") ? "3" : resp[13];
            }
        }
    }
}
