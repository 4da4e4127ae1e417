/*
 * Reads a subset of a ShoutOutSettingDetails JSON object into five string fields. Each key is read
 * in its own try block, so a missing or mistyped key leaves only that field at its previous value,
 * and parsing continues. A missing ShoutOutSettingDetails object skips every field.
 */
package app.payment;

import org.json.JSONException;
import org.json.JSONObject;

public class ShoutOutSettings {
    public String sentFromEmail = "";
    public String emailSubject = "";
    /**
     * Kept when the parsed result has no usable DefaultPhoneThirdPartyID.
     */
    public String defaultPhoneId = "12042";
    public String defaultMessage = "";
    public String accountNickName = "";

    public ShoutOutSettings(){

    }

    /**
     * Fills sentFromEmail, emailSubject, defaultPhoneId, defaultMessage and accountNickName from
     * the ShoutOutSettingDetails object inside jResult.
     */
    public void parse(JSONObject jResult){
        try {
            jResult.getString("status");
        }catch (JSONException e){
            e.printStackTrace();
        }

        JSONObject jDetail = null;
        try{
            // If this object is missing, control jumps to the outer catch and all five fields keep
            // their current values.
            jDetail = jResult.getJSONObject("ShoutOutSettingDetails");
            try {
                jDetail.getLong("ShoutOutSettingsID");
            }catch (JSONException e){
                e.printStackTrace();
            }
            try {
                jDetail.getInt("MessageExpirationDays");
            }catch (JSONException e){
                e.printStackTrace();
            }
            try {
                jDetail.getBoolean("Swiper1Enabled");
            }catch (JSONException e){
                e.printStackTrace();
            }
            try {
                jDetail.getString("FromName");
            }catch (JSONException e){
                e.printStackTrace();
            }
            try {
                sentFromEmail = jDetail.getString("SentFromEmail");
            }catch(JSONException e){
                e.printStackTrace();
            }
            try {
                jDetail.getString("ReplyToEmail");
            }catch (JSONException e){
                e.printStackTrace();
            }
            try {
                emailSubject= jDetail.getString("EmailSubject");
            }catch (JSONException e){
                e.printStackTrace();
            }
            try {
                // On failure this keeps "12042" or whatever value an earlier parse set.
                defaultPhoneId = jDetail.getString("DefaultPhoneThirdPartyID");
            }catch (JSONException e){
                e.printStackTrace();
            }
            try {
                defaultMessage = jDetail.getString("DefaultMessage");
            }catch (JSONException e){
                e.printStackTrace();
            }

            try {
                accountNickName = jDetail.getString("AccountNickName");
            }catch (JSONException e){
                e.printStackTrace();
            }
            try {
                jDetail.getString("SharedContent");
            }catch (JSONException e){
                e.printStackTrace();
            }

        }catch (JSONException e){
            e.printStackTrace();
        }
    }
}
