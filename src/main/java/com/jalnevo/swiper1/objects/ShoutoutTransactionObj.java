/*
 * Holds one shoutout transaction for a customer and turns it into JSON request bodies. Contact and
 * order fields come from parse or setValues, and file fields from setInternalFileNameValues plus
 * the public RecordingId and Filesize fields. Message fields come from setupdateFileObj or
 * setSendMessageObj. The three get...InputRequest methods only read these fields, together with
 * shared state in SwiperAppUtils (accountId, userAccount, isAudio, shoutOutSettings). The setters
 * must therefore run first, or the requests carry the defaults: empty strings, StatusId 1 and
 * MessageTypeId 1. The remaining methods derive display values: a dialable phone, a full name,
 * initials, a type code and a sent-on text.
 */
package com.jalnevo.swiper1.objects;

import android.content.Context;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import app.SwiperAppUtils;

public class ShoutoutTransactionObj implements Serializable {

    /**
     * Starts at -1 and is sent unchanged in the message request if nothing assigns it.
     */
    public long TransactionID = -1;
    public String OrderNumber = "", FirstName = "", LastName = "", Email = "", MobilePhone = "",
            SFContactId = "", SFOpportunityId = "", OrderDate = "", Amount = "",nameLetters="",
            profilePic="",dateTitle="",OrganizationID = "", FileType= "", MediaType = "", CreatedBy = "",
            RecordingId = "",FileNameInternalUse = "",Tag = "",FileNameCategory = "",SentBy = "",
            SentToAddress = "",MessageSubject = "",MessageBody = "",Category = "",SendToName = "",
            SentFrom = "";
    /**
     * TemplateId starts at 222 and no method here changes it, so the message request carries that
     * value unless a caller assigns another.
     */
    public long  Filesize = 0, TemplateId = 222;
    /**
     * StatusId starts at 1 and both setup methods set it to 2. MessageTypeId is 1 unless the
     * Twilio branch sets 0. shoutoutType holds the 0, 1 or 2 code written by getShoutoutType.
     */
    public int ShoutOutCount = 0,AudioSent = 0, VedioSent = 0,shoutoutType = 0,StatusId = 1,MessageTypeId = 1;
    public String AudioSentDate = "", VedioSentDate = "",cNpAccountno = "";

    /**
     * Assigned only on the Twilio branch of setSendMessageObj, so otherwise it keeps its earlier
     * value, which is null on a fresh object.
     */
    private String TwilioNumber;
    private Context context;


    /**
     * Reads the fields in a fixed order with getString, which throws on a missing key. The catch
     * then ends the method, so fields before the failing key hold parsed values and later ones
     * keep what they had.
     */
    public void parse(JSONObject certificate){
        try {
            cNpAccountno = certificate.getString("f1");
            FirstName = certificate.getString("f2");
            LastName = certificate.getString("f3");
            Email = certificate.getString("f4");
            MobilePhone = certificate.getString("f5");
            SFContactId = certificate.getString("f6");
            SFOpportunityId = certificate.getString("f7");
            OrderNumber = certificate.getString("f8");
            Amount = certificate.getString("f9");
            OrderDate = certificate.getString("f10");
            // The raw order date is replaced by the SwiperAppUtils helper's result, so OrderDate
            // holds that converted form rather than the JSON text.
            OrderDate = SwiperAppUtils.getShoutoutCurrentTimeStampScanCode(OrderDate);
        }catch (Exception e){e.toString();}
    }

    /**
     * Prepares the object for the file-details update: status 2, the current user's id as sender,
     * and a category taken from the global audio/video flag.
     */
    public void setupdateFileObj(){
        StatusId = 2;
        SentBy = SwiperAppUtils.userAccount.userId + "";
        Category = (SwiperAppUtils.isAudio) ? "Audio" : "Video";
    }

    /**
     * Fills every field the message request reads except the file and recording fields. Call it
     * before getSendMessageInputRequest.
     */
    public void setSendMessageObj(boolean isSendToTwilio, String senderOrNumber, String subject, String body, String sentToFirstName, String sentToLastName,String destinationPhoneNumber){

        StatusId = 2;
        if (isSendToTwilio){
            MessageTypeId = 0;
            TwilioNumber = destinationPhoneNumber;
        } else {
            MessageTypeId = 1;
        }

        SentBy = SwiperAppUtils.userAccount.userId + "";
        // SentToAddress takes senderOrNumber; destinationPhoneNumber is used only as the Twilio
        // number.
        SentToAddress = senderOrNumber;
        MessageSubject = subject;
        MessageBody = body;
        FirstName = sentToFirstName;
        LastName = sentToLastName;
        SendToName = sentToFirstName + " " + sentToLastName;
        String send = "";
        // Use the configured sender when present, otherwise fall back to the account
        if (!SwiperAppUtils.shoutOutSettings.sentFromEmail.equalsIgnoreCase("")) {
             send = SwiperAppUtils.shoutOutSettings.sentFromEmail;
        }
        else{
            send = SwiperAppUtils.userAccount.userId + "";
        }
        SentFrom = send;
        Category = (SwiperAppUtils.isAudio) ? "Audio" : "Video";

    }

    /**
     * Tag is set to the same internal file name, so both keys in the requests carry that name.
     */
    public void setInternalFileNameValues(String internalFileName, String category){
        this.FileNameInternalUse = internalFileName;
        this.FileNameCategory = category;
        this.Tag = internalFileName;

    }

    /**
     * Note that the "Category" key here carries FileNameCategory, not the audio/video Category
     * field that the message request sends.
     */
    public JSONObject getUpdateShoutOutFileDetailsInputRequest() {
        JSONObject request = new JSONObject();
        try {
            // Each put has its own try so that one failed key does not stop the later keys from
            // being added.
            request.put("OrganizationID", SwiperAppUtils.accountId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            request.put("RecordingId", RecordingId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            request.put("FileNameInternalUse", FileNameInternalUse);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            request.put("Tag", Tag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            request.put("Filesize", Filesize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            request.put("StatusId", StatusId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            request.put("Category", FileNameCategory);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return request;
    }

    /**
     * Builds its body only from SwiperAppUtils state, not from this object's fields. For example,
     * with isAudio true it sends FileType "mp3" and MediaType "Audio".
     */
    public JSONObject getRecordingIdInputRequest() {
        JSONObject request = new JSONObject();
        try {
            request.put("OrganizationID", SwiperAppUtils.accountId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            request.put("CreatedBy", SwiperAppUtils.userAccount.userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String fileType = (SwiperAppUtils.isAudio) ? "mp3" : "mp4";
        try {
            request.put("FileType", fileType);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String mediaType = SwiperAppUtils.isAudio ? "Audio" : "Video";
        try {
            request.put("MediaType", mediaType);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return request;
    }


    /**
     * Combines the file fields, the message fields from setSendMessageObj and the contact fields
     * from parse or setValues into one body. It sends both FileNameCategory and the audio/video
     * Category.
     */
    public JSONObject getSendMessageInputRequest() {
        JSONObject request = new JSONObject();
        try {
            request.put("OrganizationID", SwiperAppUtils.accountId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            request.put("RecordingId", RecordingId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            request.put("FileNameInternalUse", FileNameInternalUse);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            request.put("Tag", Tag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            request.put("FileNameCategory", FileNameCategory);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            request.put("Filesize", Filesize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            request.put("StatusId", StatusId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            request.put("TemplateId", TemplateId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            request.put("TransactionID", TransactionID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            request.put("MessageTypeId", MessageTypeId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            request.put("SentBy", SentBy);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // With Android's JSONObject, putting a null value removes the key, so TwilioNumber is
        // absent when the Twilio branch never ran on this object.
        try {
            request.put("TwilioNumber", TwilioNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            request.put("SentToAddress", SentToAddress);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            request.put("MessageSubject", MessageSubject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            request.put("MessageBody", MessageBody);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            request.put("Category", Category);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            request.put("SendToName", SendToName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            request.put("SentFrom", SentFrom);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            request.put("OrderNumber", OrderNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            request.put("FirstName", FirstName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            request.put("LastName", LastName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            request.put("SFContactId", SFContactId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            request.put("SFOpportunityId", SFOpportunityId);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return request;
    }

    /**
     * Copies only the contact, order and display fields plus TransactionID. File, message, status
     * and sent-date fields of this object stay as they were.
     */
    public void setValues(ShoutoutTransactionObj aShoutoutTransactionObj) {
        this.TransactionID = aShoutoutTransactionObj.TransactionID;
        this.cNpAccountno = aShoutoutTransactionObj.cNpAccountno;
        this.FirstName = aShoutoutTransactionObj.FirstName;
        this.LastName = aShoutoutTransactionObj.LastName;
        this.Email = aShoutoutTransactionObj.Email;
        this.MobilePhone = aShoutoutTransactionObj.MobilePhone;
        this.SFContactId = aShoutoutTransactionObj.SFContactId;
        this.SFOpportunityId = aShoutoutTransactionObj.SFOpportunityId;
        this.OrderNumber = aShoutoutTransactionObj.OrderNumber;
        this.Amount = aShoutoutTransactionObj.Amount;
        this.OrderDate = aShoutoutTransactionObj.OrderDate;
        this.nameLetters = aShoutoutTransactionObj.nameLetters;
        this.profilePic = aShoutoutTransactionObj.profilePic;
        this.shoutoutType = aShoutoutTransactionObj.shoutoutType;
    }

    /**
     * Trims and stores MobilePhone, then adds "+" only when it has no "+" and is longer than 10
     * characters. For example, "12345678901" becomes "+12345678901", while "2345678901" is
     * returned unchanged.
     */
    public String getPhoneNumber(){
        MobilePhone = MobilePhone.trim();
        if (MobilePhone.contains("+") || MobilePhone.length() <= 10){
            return MobilePhone;
        }
        else {
            return "+"+MobilePhone;
        }
    }
    /**
     * Returns an empty string whenever FirstName is empty, even if LastName is set. "Ann" with an
     * empty last name gives "Ann " with a trailing space.
     */
    public String getFullName(){
        String fullName = "";
        if (!FirstName.equalsIgnoreCase("")){
            fullName = FirstName + " " + LastName;
        }
        return fullName;
    }
    /**
     * Stores initials rather than returning them. For example, "Ann" and "Lee" give "AL", an empty
     * first name with "Lee" gives "L", and two empty names give "".
     */
    public void getNameLetters(){
        String nametest = "";
        if (!FirstName.equalsIgnoreCase("")){
            nametest = FirstName.charAt(0) + "";
            if (!LastName.equalsIgnoreCase("")){
                nametest = nametest + LastName.charAt(0);
            }
        }
        else if (!LastName.equalsIgnoreCase("")){
            nametest = LastName.charAt(0) + "";
        }
        this.nameLetters = nametest;
    }

    /**
     * Writes 0 when both sent dates are empty. It writes 2 when SwiperAppUtils.compareTo ranks the
     * audio date above the video date, and 1 in every other case.
     */
    public void getShoutoutType() {

        if (AudioSentDate.equalsIgnoreCase("") && VedioSentDate.equalsIgnoreCase("")){
            this.shoutoutType =  0;
        }
        else if (SwiperAppUtils.compareTo(AudioSentDate, VedioSentDate) > 0){
            this.shoutoutType =  2;
        }
        else {
            this.shoutoutType =  1;
        }
    }

    /**
     * Returns "" when both dates are empty. Otherwise it picks the audio date under the same
     * compareTo test used by getShoutoutType, and the video date in every other case.
     */
    public String getDescription(){
        String strDesc = "";
        if (!AudioSentDate.equalsIgnoreCase("") || !VedioSentDate.equalsIgnoreCase("")){
            if (SwiperAppUtils.compareTo(AudioSentDate, VedioSentDate) > 0){
                strDesc =  "Shoutout sent on " + AudioSentDate;
            }
            else {
                strDesc =  "Shoutout sent on " + VedioSentDate;
            }
        }
        return strDesc;
    }
}
