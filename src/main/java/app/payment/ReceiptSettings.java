/*
 * Holds settings for emailed and printed receipts and converts them into three forms. The JSON
 * objects are keyed "EmailReceiptSettings" or "PrintReceiptSettings", each with a one-element
 * array as its value. The store string is "%"-separated and can be parsed back. Notification
 * addresses are kept as a vector and written as a comma-joined list, with "No" standing for none.
 * When a parsed store string leaves terms or the custom note empty, SwiperAppUtils.termsSettings
 * can supply the storeId instead.
 */
package app.payment;

import java.util.Vector;

import app.SwiperAppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReceiptSettings {

    public boolean printReceiptOn = false;
    public boolean printPaymentInfoOn = false;
    public boolean emailReceiptOn = true;
    public boolean receiptEnabled = false;
    public String receiptHeader = "";
    public String receiptFooter = "";
    public String thankYouMessage = "";
    public String organizationInfo = "";
    public String termsAndConditions = "";
    public String customNote = "";
    public Vector<String> emailIds = new Vector<String>();

    /**
     * Builds one JSON object from the receiptSettings argument, not from this instance, holding
     * the email flag, organization info, thank-you message, notification emails and terms. Each
     * put has its own catch, so one failed key does not stop the rest.
     */
    public final JSONArray buildEmailReceiptArray(ReceiptSettings receiptSettings) {
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();

        try {
            // The boolean is turned into text and then mapped to "1" for true and "0" for false.
            String value = "" + receiptSettings.emailReceiptOn;
            if(value.equalsIgnoreCase("true")) {
                value = "1";
            } else {
                value = "0";
            }
            jsonObject.put("emailReceiptOn", value);
        }catch (JSONException e){
            e.printStackTrace();
        }

        try {
            jsonObject.put("organizationInfo", receiptSettings.organizationInfo);
        }catch (JSONException e){
            e.printStackTrace();
        }
        try {
            jsonObject.put("thankYouMessage", receiptSettings.thankYouMessage);
        }catch (JSONException e){
            e.printStackTrace();
        }
        try {
            // Sends the comma-joined address list, or "No" when there are no addresses.
            jsonObject.put("notificationEmails", receiptSettings.getNotificationEmails());
        }catch (JSONException e){
            e.printStackTrace();
        }
        try {
            jsonObject.put("TandC", receiptSettings.termsAndConditions);
        }catch (JSONException e){
            e.printStackTrace();
        }

        jsonArray.put(jsonObject);

        return jsonArray;
    }
    public void addEmailIds(String emailIds){
        String emails = emailIds;
        this.emailIds = new Vector<String>();
        if (emails != null && !emails.equalsIgnoreCase("") && !emails.equalsIgnoreCase("No")) {
            int i = 0;
            String[] emailArray = emails.split(",");
            if (emailArray != null) {
                for (i = 0; i < emailArray.length; i++) {
                    if (!emailArray[i].equalsIgnoreCase("No")) {
                        this.emailIds.add(emailArray[i]); }
                }
            }
        }

    }

    public final String getNotificationEmails() {
        int i = 0;
        String emails = "";
        if (this.emailIds != null && this.emailIds.size() > 0) {
            for (i = 0; i < this.emailIds.size(); i++) {
                emails += this.emailIds.get(i) + (i == this.emailIds.size() - 1 ? "" : ",");
            }
        }
        if (emails.equalsIgnoreCase("")) {
            emails = "No";
        }
        return emails;
    }

    /**
     * Builds the printed receipt object from the argument: the print flag and payment info flag as
     * "1" or "0", then header, footer and terms, with one guarded put per key.
     */
    public final JSONArray buildPrintReceiptArray(ReceiptSettings receiptSettings) {
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();

        try {
            String value = "" + receiptSettings.printReceiptOn;
            if(value.equalsIgnoreCase("true")) {
                value = "1";
            } else {
                value = "0";
            }
            jsonObject.put("printReceiptOn", value);
        }catch (JSONException e){
            e.printStackTrace();
        }

        try {
            String value = "" + receiptSettings.printPaymentInfoOn;
            if(value.equalsIgnoreCase("true")) {
                value = "1";
            } else {
                value = "0";
            }
            jsonObject.put("printPaymentInfoOn", value);
        }catch (JSONException e){
            e.printStackTrace();
        }

        try {
            jsonObject.put("receiptHeader", receiptSettings.receiptHeader);
        }catch (JSONException e){
            e.printStackTrace();
        }

        try {
            jsonObject.put("receiptFooter", receiptSettings.receiptFooter);
        }catch (JSONException e){
            e.printStackTrace();
        }
        try {
            jsonObject.put("TandC", receiptSettings.termsAndConditions);
        }catch (JSONException e){
            e.printStackTrace();
        }

        jsonArray.put(jsonObject);

        return jsonArray;
    }

    /**
     * Wraps the email array as {"Key":"EmailReceiptSettings","Value":[ {...} ]}.
     */
    public JSONObject getEmailrecriptJSON(ReceiptSettings receiptSettings) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Key", "EmailReceiptSettings");
        }catch (JSONException e){
            e.printStackTrace();
        }
        try{
            jsonObject.put("Value", buildEmailReceiptArray(receiptSettings));
        }catch (JSONException e){
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Wraps the print array the same way, under the key "PrintReceiptSettings".
     */
    public JSONObject getPrintReceiptJSON(ReceiptSettings receiptSettings) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Key", "PrintReceiptSettings");
        }catch (JSONException e){
            e.printStackTrace();
        }
        try{
            jsonObject.put("Value", buildPrintReceiptArray(receiptSettings));
        }catch (JSONException e){
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Writes eleven "%"-separated fields in a fixed order: four booleans as "true" or "false",
     * then header, footer, thank-you message, emails, organization info, terms and custom note.
     * setStoreResponse reads the same positions, so the two methods must change together.
     */
    public String getStoreResponse() {
        String response = "";

        response += ((emailReceiptOn) ? "true" : "false") + "%";
        response += ((receiptEnabled) ? "true" : "false") + "%";
        response += ((printReceiptOn) ? "true" : "false") + "%";
        response += ((printPaymentInfoOn) ? "true" : "false") + "%";
        // Empty text is written as "No" so every slot keeps a placeholder; because of this, a
        // header that is literally "No" reads back as empty.
        response += ((receiptHeader.equalsIgnoreCase("")) ? "No" : receiptHeader) + "%";
        response += ((receiptFooter.equalsIgnoreCase("")) ? "No" : receiptFooter) + "%";
        response += ((thankYouMessage.equalsIgnoreCase("")) ? "No" : thankYouMessage) + "%";
        response += getNotificationEmails() + "%";
        response += ((organizationInfo.equalsIgnoreCase("")) ? "No" : organizationInfo) + "%";
        response += ((termsAndConditions.equalsIgnoreCase("")) ? "No" : termsAndConditions) + "%";
        response += ((customNote.equalsIgnoreCase("")) ? "No" : customNote);

        return response;
    }

    /**
     * Applies a store string only when it has at least eight fields; empty input or shorter input
     * leaves every setting unchanged. Fields nine to eleven are optional and are read only when
     * present.
     */
    public void setStoreResponse(String response) {
        if (response != null && !response.equalsIgnoreCase("")) {

            String segment = "%";
            // Uses "~" as the separator when no "%" is present.
            if (!response.contains(segment)) {
                segment = "~";
            }
            String[] param = response.split(segment);

            if (param != null && param.length > 7) {
                emailReceiptOn = param[0].equalsIgnoreCase("true");
                receiptEnabled = param[1].equalsIgnoreCase("true");
                printReceiptOn = param[2].equalsIgnoreCase("true");
                printPaymentInfoOn = param[3].equalsIgnoreCase("true");
                receiptHeader = (param[4].equalsIgnoreCase("No")) ? "" : param[4];
                receiptFooter = (param[5].equalsIgnoreCase("No")) ? "" : param[5];
                thankYouMessage = (param[6].equalsIgnoreCase("No")) ? "" : param[6];
                // A "No" email field clears the list; any other value is rebuilt into the list
                // through addEmailIds.
                if (param[7].equalsIgnoreCase("No")) {
                    this.emailIds = new Vector<String>();
                } else {
                    addEmailIds(param[7]);
                }
                if (param.length > 8) {
                    organizationInfo = (param[8].equalsIgnoreCase("No")) ? "" : param[8];
                }
                if (param.length > 9) {
                    termsAndConditions = (param[9].equalsIgnoreCase("No")) ? "" : param[9];
                }
                // If terms are still empty after parsing, and termsSettings has emailReceipt on
                // and a non-empty storeId, that storeId becomes the terms text.
                if (termsAndConditions.equalsIgnoreCase("")) {
                    if (SwiperAppUtils.termsSettings.emailReceipt && !SwiperAppUtils.termsSettings.storeId.equalsIgnoreCase(""))
                        termsAndConditions += SwiperAppUtils.termsSettings.storeId;
                }
                if (param.length > 10) {
                    customNote = (param[10].equalsIgnoreCase("No")) ? "" : param[10];
                }
                // The custom note is filled the same way, but this depends on
                // termsSettings.printReceipt.
                if (customNote.equalsIgnoreCase("")) {
                    if (SwiperAppUtils.termsSettings.printReceipt && !SwiperAppUtils.termsSettings.storeId.equalsIgnoreCase(""))
                        customNote += SwiperAppUtils.termsSettings.storeId;
                }
            }
        }
    }
}
