/*
 * Builds the text bodies of outgoing service requests: SOAP envelopes for login, campaign and form
 * lists, contact search, card payments, registration saves, attendee lists and check-in sync, plus
 * the JSON documents some of them embed. Most builders take little from their parameters and read
 * shared static state in SwiperAppUtils instead, so that state must be filled in before a request
 * is built. paymentRequest is the largest path: it first sets the installment fields and then
 * formats one nested XML document from many small helpers, each returning either a fragment or an
 * empty string. Registration saving joins buildRegistrationJson, buildRegListJson and
 * buildEventUserJson, while check-in sync starts at getJSONObject, which opens the CheckInDao
 * stored in attendeeDatabase that the nested array builders then read.
 */
package app.net;

import app.SwiperAppUtils;
import app.database.CheckInDao;
import app.payment.FormField;
import app.payment.QuestionAnswer;
import app.payment.RegistrationField;

import com.jalnevo.swiper1.objects.EventAttendeeCheckin;
import com.jalnevo.swiper1.objects.EventLevel;
import com.jalnevo.swiper1.objects.TransactionItem;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so all callers share the three fields below, and each builder returns a
 * new String rather than holding results.
 */
public class RequestBuilder {
    /**
     * Assigned by getJSONObject and then read by buildAttendeeJsonArray and
     * buildAttendeeCheckInJsonArray, so those two need getJSONObject to have run first or they
     * dereference null.
     */
    public static CheckInDao attendeeDatabase;
    /**
     * Set at the start of each paymentRequest call and read by getOrderItemList and
     * getConvenienceFeeXml, which choose recurring amounts over one-off amounts when it is true.
     */
    public static boolean isInstallment = false;
    /**
     * Divisor for per-installment unit amounts; paymentRequest writes it only in installment mode,
     * so it keeps its last value otherwise, which is harmless because it is read only while
     * isInstallment is true.
     */
    public static int installmentCount = 1;

    public static String loginRequest(String username, String password, String accountId){
        // Username and password go inside CDATA so markup characters in them pass through
        // unparsed, while accountId is inserted as-is and must already be plain text.
        String request = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Header/><soapenv:Body><tem:Swiper1Login><tem:accountId>"+accountId+"</tem:accountId><tem:username><![CDATA["+username+"]]></tem:username><tem:password><![CDATA["+password+"]]></tem:password></tem:Swiper1Login></soapenv:Body></soapenv:Envelope>";
        return request;
    }

    public static String loginRequestGetCode(String email, String accountId){
        // Same envelope shape as loginRequest but sends only the email, so a code can be requested
        // before a verification call.
        String request = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Header/><soapenv:Body><tem:Swiper1LoginRequestCode><tem:accountId>"+accountId+"</tem:accountId><tem:email><![CDATA["+email+"]]></tem:email></tem:Swiper1LoginRequestCode></soapenv:Body></soapenv:Envelope>";
        return request;
    }

    public static String loginRequestVerificationCode(String email,String code,String accountId){
        // Second step after loginRequestGetCode: the email and the received code both go in CDATA.
        String request = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Header/><soapenv:Body><tem:Swiper1LoginVerifyCode><tem:accountId>"+accountId+"</tem:accountId><tem:email><![CDATA["+email+"]]></tem:email><tem:Code><![CDATA["+code+"]]></tem:Code></tem:Swiper1LoginVerifyCode></soapenv:Body></soapenv:Envelope>";
        return request;
    }

    public static String connectCampaignFormRequestSOAP(String accountId, String campaignAlias){
        // String.format fills the four %s slots in order: account id, the two fixed credential
        // values, then the campaign alias in CDATA.
        return String.format("<x:Envelope xmlns:x=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:aut=\"https://service.example/AuthService/\"><x:Header/><x:Body><aut:GetActiveFormList><aut:accountId>%s</aut:accountId><aut:username>%s</aut:username><aut:password>%s</aut:password><aut:campaignAlias><![CDATA[%s]]></aut:campaignAlias></aut:GetActiveFormList></x:Body></x:Envelope>",
                accountId, "YOUR_API_USERNAME", "YOUR_API_PASSWORD", campaignAlias);
    }

    public static String connectCampaignRequestSOAP(String accountId){
        // Same as connectCampaignFormRequestSOAP without the alias, so it asks for the account's
        // campaigns rather than one campaign's forms.
        return String.format("<x:Envelope xmlns:x=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:aut=\"https://service.example/AuthService/\"><x:Header/><x:Body><aut:GetActiveCampaignList><aut:accountId>%s</aut:accountId><aut:username>%s</aut:username><aut:password>%s</aut:password></aut:GetActiveCampaignList></x:Body></x:Envelope>",
                accountId, "YOUR_API_USERNAME", "YOUR_API_PASSWORD");
    }

    public static String contactSearchRequest(String sessionId, String firstName, String lastName){
        // Session id and names go in without CDATA or escaping, and the Email element is always
        // sent empty, so the search is by first and last name only.
        return String.format("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:cnp=\"http://soap.sforce.com/schemas/class/CnP_PaaS/CnP_InfoService\"><soapenv:Header><cnp:SessionHeader><cnp:sessionId>%s</cnp:sessionId></cnp:SessionHeader></soapenv:Header><soapenv:Body><cnp:ContactSearch><cnp:CC_FirstName>%s</cnp:CC_FirstName><cnp:CC_LastName>%s</cnp:CC_LastName><cnp:Email></cnp:Email></cnp:ContactSearch></soapenv:Body></soapenv:Envelope>",
                sessionId, firstName, lastName);
    }

    public static String convertNewlinesToBr(String value){
        // Only "\n" is replaced, so "a\r\nb" becomes "a\r<br/>b"; a null value throws
        // NullPointerException.
        String result = value.replace("\n", "<br/>");
        return  result;
    }

    // Removes a trailing character that is not alphanumeric, '?', '%', '^', ';' or whitespace.
    public static String stripTrailingChar(String value){
        // Trimming first means the checked last character is never whitespace, and an empty or
        // all-blank value makes the substring call below throw StringIndexOutOfBoundsException.
        String trimmed = value.trim();
        String lastChar = trimmed.substring(trimmed.length() - 1, trimmed.length());
        if(!lastChar.equalsIgnoreCase("?") && !lastChar.matches("[a-zA-Z0-9^;[:space:]]+") && !lastChar.equalsIgnoreCase("%")){
            // String.replace drops every occurrence of that character, not only the final one:
            // "a#b#" becomes "ab".
            return trimmed.replace(lastChar, "");
        }
        return trimmed;
    }

    public static String getCampaignAliasXml(String campaignAlias, String  campaignConnectOption){
        String  result="";
        // A campaign option with this prefix always yields the GiveBigCampaignAlias element, even
        // when the alias is empty or null (a null alias is written as the text "null").
        if(campaignConnectOption!=null && campaignConnectOption.startsWith("GiveBig:")){
            result+="<GiveBigCampaignAlias><![CDATA["+campaignAlias+"]]></GiveBigCampaignAlias>";
        }else {
            // Otherwise an alias is optional and a null or empty one gives an empty string, so no
            // alias element is added to the order.
            if(campaignAlias!=null && !campaignAlias.equalsIgnoreCase("")){
                result+="<ConnectCampaignAlias><![CDATA["+campaignAlias+"]]></ConnectCampaignAlias>";
            }
        }

        return result;
    }
    public static String getCardHolderDetails(){
        String  result="";
        // cardDetails and its string fields must be non-null here; empty names fall back to fixed
        // placeholder names so the billing name elements are never empty.
        String firstName = SwiperAppUtils.cardDetails.firstName.equalsIgnoreCase("")?"FName":SwiperAppUtils.cardDetails.firstName;
        String lastName = SwiperAppUtils.cardDetails.lastName.equalsIgnoreCase("")?"Lname":SwiperAppUtils.cardDetails.lastName;

        String contact="";
        if(!SwiperAppUtils.cardDetails.email.equalsIgnoreCase("")){
            contact+="<BillingEmail><![CDATA["+SwiperAppUtils.cardDetails.email+"]]></BillingEmail>";
        }
        // Only names, email and phone sit inside BillingInformation; address, custom field list,
        // payment method and custom parameters follow it as siblings, all ending up inside the
        // CardHolder element of paymentRequest.
        result=String.format("<BillingInformation><BillingFirstName><![CDATA[%s]]></BillingFirstName><BillingLastName><![CDATA[%s]]></BillingLastName>%s%s</BillingInformation>%s%s%s%s",firstName,lastName,
               contact,getBillingPhoneXml(),getBillingAddressXml(),getCustomFieldListXml(),getPaymentMethodXml(),getCustomParametersXml());
    return result;
    }

    public static String getPaymentMethodXml(){
        String  result="";
       // Precedence is reference transaction, then card, then check, then custom type;
       // getPaymentTypeName and getPaymentMethodXmlForAmount test the same fields in the same
       // order, so a change to one branch must be mirrored there. Here securityCode fills
       // OrderNumber and phone fills VaultGUID.
       if(!SwiperAppUtils.cardDetails.securityCode.equalsIgnoreCase("") && !SwiperAppUtils.cardDetails.phone.equalsIgnoreCase("")){
           result+=String.format("<PaymentMethod><PaymentType><![CDATA[%s]]></PaymentType><ReferenceTransaction><OrderNumber><![CDATA[%s]]></OrderNumber><VaultGUID><![CDATA[%s]]></VaultGUID></ReferenceTransaction></PaymentMethod>","ReferenceTransaction",SwiperAppUtils.cardDetails.securityCode,SwiperAppUtils.cardDetails.phone);
       }else if(!SwiperAppUtils.cardDetails.cardNumber.equalsIgnoreCase("")){
           String tracData="";
           // Track data is attached only when it is longer than 17 characters and contains '^';
           // shorter or caret-free data sends the typed card fields alone.
           if(!SwiperAppUtils.cardDetails.trackData.equalsIgnoreCase("") && SwiperAppUtils.cardDetails.trackData.length()>17 &&  SwiperAppUtils.cardDetails.trackData.contains("^")){
              tracData= "<TrackData><![CDATA["+stripTrailingChar(SwiperAppUtils.cardDetails.trackData)+"]]></TrackData>";
           }
           // Slots in order: paymentType, getFullName1() as name on card, cardNumber, billingCity
           // as Cvv2, expiryDate, then the optional track data fragment.
           result+=String.format("<PaymentMethod><PaymentType><![CDATA[%s]]></PaymentType><CreditCard><NameOnCard><![CDATA[%s]]></NameOnCard><CardNumber>%s</CardNumber><Cvv2>%s</Cvv2><ExpirationDate>%s</ExpirationDate>%s</CreditCard></PaymentMethod>",SwiperAppUtils.cardDetails.paymentType,SwiperAppUtils.cardDetails.getFullName1(),SwiperAppUtils.cardDetails.cardNumber,SwiperAppUtils.cardDetails.billingCity,SwiperAppUtils.cardDetails.expiryDate, tracData);
       }else  if(!SwiperAppUtils.cardDetails.company.equalsIgnoreCase("")){
           // For a check, company is the account number, track2 the routing number, maskedNumber
           // the check number and note the account name; maxLength 0 selects SavingsAccount and
           // minLength 0 selects Company, any other value the other option.
           result+=String.format("<PaymentMethod><PaymentType><![CDATA[%s]]></PaymentType><Check><AccountNumber><![CDATA[%s]]></AccountNumber><AccountType><![CDATA[%s]]></AccountType><RoutingNumber><![CDATA[%s]]></RoutingNumber><CheckNumber><![CDATA[%s]]></CheckNumber><CheckType><![CDATA[%s]]></CheckType><NameOnAccount><![CDATA[%s]]></NameOnAccount></Check></PaymentMethod>","Check",SwiperAppUtils.cardDetails.company,SwiperAppUtils.cardDetails.maxLength==0?"SavingsAccount":"CheckingAccount",SwiperAppUtils.cardDetails.track2, SwiperAppUtils.cardDetails.maskedNumber,SwiperAppUtils.cardDetails.minLength==0?"Company":"Personal",SwiperAppUtils.cardDetails.note);
       }else  if(!SwiperAppUtils.cardDetails.customName.equalsIgnoreCase("")){
           // The custom payment number element is added only when altCardNumber is neither null,
           // empty nor the text "null".
           result+=String.format("<PaymentMethod><PaymentType><![CDATA[%s]]></PaymentType><CustomPaymentType><CustomPaymentName><![CDATA[%s]]></CustomPaymentName>%s</CustomPaymentType></PaymentMethod>","CustomPaymentType",SwiperAppUtils.cardDetails.customName,getCustomPaymentNumberXml(SwiperAppUtils.cardDetails.altCardNumber));
       }
        // When none of the four branches match, the result stays empty and the order carries no
        // PaymentMethod element.
        return result;
        }

    public static String getPaymentTypeName(double paymentAmount){
      String  result="CreditCard";
      // Amounts above zero default to "CreditCard"; it changes to "ReferenceTransaction" when both
      // reference fields are set, or, only when no card number was entered, to "eCheck" or the
      // custom type name. A card number with nothing else set keeps "CreditCard".
      if(paymentAmount>0){
          if(!SwiperAppUtils.cardDetails.securityCode.equalsIgnoreCase("") && !SwiperAppUtils.cardDetails.phone.equalsIgnoreCase("")){
              result="ReferenceTransaction";
          }else if(SwiperAppUtils.cardDetails.cardNumber.equalsIgnoreCase("")){
              if(!SwiperAppUtils.cardDetails.company.equalsIgnoreCase("")){
                  result="eCheck";
              }else if(!SwiperAppUtils.cardDetails.customName.equalsIgnoreCase("")) {
                  result = SwiperAppUtils.cardDetails.customName;
              }
          }
      }else {
          // Zero or negative amounts use the account memo unless it is empty or the literal text
          // "null" (any case), else "Free"; for example a 0.00 registration with memo "null" is
          // reported as "Free".
          if(!SwiperAppUtils.accountInfo.accountMemo.equalsIgnoreCase("") && !SwiperAppUtils.accountInfo.accountMemo.equalsIgnoreCase("null")) {
                 result=SwiperAppUtils.accountInfo.accountMemo;
          }else {
              result="Free";
          }
      }
       return  result;
    }

    public static String getCustomPaymentNumberXml(String paymentCode){
        String  result="";
        // Treats null, "" and the text "null" alike as no number, giving an empty string so the
        // caller can splice the result in unconditionally.
        if(paymentCode!=null && !paymentCode.equalsIgnoreCase("")&& !paymentCode.equalsIgnoreCase("null")) {
            result = "<CustomPaymentNumber><![CDATA[" + paymentCode + "]]></CustomPaymentNumber>";
        }
        return result;
    }
    public static boolean isContactField(String fieldName){
        boolean result=false;

        // Nine names are recognised, compared ignoring case; a null fieldName throws
        // NullPointerException because the comparison is called on it.
        if(fieldName.equalsIgnoreCase("FirstName")){
            result=true;
        }else if(fieldName.equalsIgnoreCase("LastName")){
            result=true;
        }else if(fieldName.equalsIgnoreCase("Phone")){
            result=true;
        }else if(fieldName.equalsIgnoreCase("Email")){
            result=true;
        }else if(fieldName.equalsIgnoreCase("MailingStreet")){
            result=true;
        }else if(fieldName.equalsIgnoreCase("MailingCity")){
            result=true;
        }else if(fieldName.equalsIgnoreCase("MailingCountry")){
            result=true;
        }else if(fieldName.equalsIgnoreCase("MailingState")){
            result=true;
        }else if(fieldName.equalsIgnoreCase("MailingPostalCode")){
            result=true;
        }

        return  result;
    }
    public static String getSalesforceContactParams(){
        String result = "";
        // Emits one bare Parameter per selected contact, meant to sit inside an enclosing
        // CustomParameters element; no selected contacts gives an empty string.
        if(SwiperAppUtils.contacts != null && SwiperAppUtils.contacts.size()>0 ) {
            for (int i = 0; i < SwiperAppUtils.contacts.size(); i++) {
                if (SwiperAppUtils.contacts.get(i).selected) {
                    result += String.format("<Parameter><Field>SalesforceContactID</Field><Value><![CDATA[%s]]></Value></Parameter>", SwiperAppUtils.contacts.get(i).id + "");
                }
            }
        }

        return  result;
    }
    public static Object getCustomParametersXml(){
        String result = "";
        // Unlike getSalesforceContactParams, this also requires isContactLookupEnabled and wraps
        // each selected contact in its own CustomParameters element, so two selected contacts
        // produce two such elements.
        if(SwiperAppUtils.contacts != null && SwiperAppUtils.contacts.size()>0 && SwiperAppUtils.isContactLookupEnabled ) {
            for (int i = 0; i < SwiperAppUtils.contacts.size(); i++) {
                if (SwiperAppUtils.contacts.get(i).selected) {
                    result += String.format("<CustomParameters><Parameter><Field>SalesforceContactID</Field><Value><![CDATA[%s]]></Value></Parameter></CustomParameters>", SwiperAppUtils.contacts.get(i).id + "");
                }
            }
        }

        return  result;
    }
    public static String getContactDataXml(Vector<RegistrationField> fields, boolean isSalesforcePayments){
        String contactXml = "";
        String parametersXml = "";
        for(int i=0;fields!=null && i<fields.size();i++){
            if(fields != null && isContactField(fields.get(i).fieldName)){
                // Recognised contact fields become elements named with fieldName exactly as stored
                // (case kept), and only the value is escaped; for example value "A&B" under
                // "Email" gives <Email>A&amp;B</Email>.
                contactXml+="<"+fields.get(i).fieldName+">"+escapeXml(fields.get(i).getFValue())+"</"+fields.get(i).fieldName+">";
            }else {
                // Every other field becomes a Parameter with both name and value escaped, so
                // arbitrary form labels cannot break the markup.
                parametersXml+="<Parameter><Field>"+escapeXml(fields.get(i).fieldName)+"</Field><Value>"+escapeXml(fields.get(i).getFValue())+"</Value></Parameter>";
            }
        }
        // A null field list still yields empty Contact and CustomParameters elements; when the
        // flag is set, the selected contact id parameters are appended after the form parameters.
        return "<Contact>"+contactXml+"</Contact><CustomParameters>"+(isSalesforcePayments?parametersXml+getSalesforceContactParams():parametersXml)+"</CustomParameters>";
    }
    public static String getContactAndQuestionsXml( Vector<RegistrationField> contact,Vector<FormField> questions,boolean  isSalesforcePayments ){
        String result = "";

        // The contact block comes first and the custom questions second, both wrapped for the
        // receiving service.
        result=String.format("<ContactData>%s</ContactData><CustomQuestions>%s</CustomQuestions>",getContactDataXml(contact,isSalesforcePayments),getCustomQuestionsXml(questions));


        return  result;
    }

    public static String getBillingPhoneXml(){
        String result = "";
        // Phone is sent only with billing address collection on and at least ten characters, so
        // "555-1234" (8 characters) is dropped.
        if(SwiperAppUtils.billingAddress != null && SwiperAppUtils.storeSettings.addBillingAddress && SwiperAppUtils.billingAddress.phoneNo.length()>9){
            result+="<BillingPhone><![CDATA["+SwiperAppUtils.billingAddress.phoneNo+"]]></BillingPhone>";
        }
        return  result;
    }
    public static String getBillingAddressXml(){
        String result = "";
        // Both branches always emit a BillingAddress element, possibly empty, and both dereference
        // billingAddress without a null check, so it must be set before a payment is built.
        if(SwiperAppUtils.storeSettings.addBillingAddress){
            result="<BillingAddress>";
            // The postal code falls back to billingPostalcode when zipcode is empty, and the
            // element is omitted if both are empty.
            String zipCode = SwiperAppUtils.billingAddress.zipcode.equalsIgnoreCase("")? SwiperAppUtils.billingAddress.billingPostalcode: SwiperAppUtils.billingAddress.zipcode;
            result+=SwiperAppUtils.billingAddress.address.equalsIgnoreCase("")?"":"<BillingAddress1><![CDATA["+SwiperAppUtils.billingAddress.address+"]]></BillingAddress1>";
            result+=SwiperAppUtils.billingAddress.city.equalsIgnoreCase("")?"":"<BillingCity><![CDATA["+SwiperAppUtils.billingAddress.city +"]]></BillingCity>";
            result+=SwiperAppUtils.billingAddress.state.equalsIgnoreCase("")?"":"<BillingStateProvince><![CDATA["+SwiperAppUtils.billingAddress.state +"]]></BillingStateProvince>";
            result+=zipCode.equalsIgnoreCase("")?"":"<BillingPostalCode><![CDATA["+zipCode+"]]></BillingPostalCode>";

            // The check is on the country name but the code is what gets written.
            result+=SwiperAppUtils.country.name.equalsIgnoreCase("")?"":"<BillingCountryCode>"+SwiperAppUtils.country.code+"</BillingCountryCode>";

            result+="</BillingAddress>";
        }else {
            // With billing address collection off, only a postal code can be sent.
            result="<BillingAddress>";
            result+=SwiperAppUtils.billingAddress.billingPostalcode.equalsIgnoreCase("")?"":"<BillingPostalCode><![CDATA["+SwiperAppUtils.billingAddress.billingPostalcode+"]]></BillingPostalCode>";

            result+="</BillingAddress>";
        }

        return  result;
    }

    public static String getCustomQuestionsXml(Vector<FormField> fields){
        String result = "";
        for(int i=0;fields!=null && i<fields.size();i++){

            // FieldName is always left empty; label, type, entered value, key and page fill the
            // other elements, each escaped.
            result+="<Parameter><Label>"+escapeXml(fields.get(i).label)+"</Label><FieldName></FieldName><FieldType>"+escapeXml(fields.get(i).type)+"</FieldType><FieldValues>"+escapeXml(fields.get(i).getEntryValue())+"</FieldValues><Questionid>"+escapeXml(fields.get(i).key)+"</Questionid><SectionName>"+escapeXml(fields.get(i).page)+"</SectionName></Parameter>";

        }
        return  result;
    }

    private static String escapeXml(Object value){
        String text = String.valueOf(value);
        // Ampersand is replaced first so the entities added by the later replacements are not
        // escaped again; reversing the order would turn "<" into "&amp;lt;". A null value becomes
        // the text "null".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }

    public static Object getIpAddress(){
        String IPaddress = SwiperAppUtils.ipAddress == null || SwiperAppUtils.ipAddress.equalsIgnoreCase("") ?"0.0.0.0":SwiperAppUtils.ipAddress;

        return IPaddress;
    }
    public static String getOrderItemList(){
        // cartItems must be non-null; an empty cart yields only the optional additional-payment
        // and surcharge rows.
        int itemsCount = SwiperAppUtils.cartItems.size();
        String result = "";
        for(int i=0;i<itemsCount;i++) {

            TransactionItem item = SwiperAppUtils.cartItems.get(i);

            double unitPrice = item.untPrice;
            // In installment mode each unit price is one installment's share, rounded through
            // getTwoDecimalPlacesValue: 100.00 over 3 installments is sent as about 33.33.
            if (isInstallment) {
                unitPrice = Double.parseDouble(SwiperAppUtils.getTwoDecimalPlacesValue(unitPrice / installmentCount));
            }
            double unitDeductible = 0;
            if (SwiperAppUtils.storeSettings.salesTaxDedOn) {
                // The one-off deductible comes from item.taxDeductible, but the installment share
                // is derived from taxDeductibleValue(), a different member of the item.
                unitDeductible = item.taxDeductible;
                if (isInstallment) {
                    unitDeductible = Double.parseDouble(SwiperAppUtils.getTwoDecimalPlacesValue(item.taxDeductibleValue() / installmentCount));
                }

            }
            double unitTax = 0;
            if (SwiperAppUtils.storeSettings.salesTaxOn) {
                // Tax follows the same pattern: item.tax once, or getTaxValue() divided by
                // installmentCount.
                unitTax = item.tax ;
                if (isInstallment) {
                    unitTax = Double.parseDouble(SwiperAppUtils.getTwoDecimalPlacesValue(item.getTaxValue() / installmentCount));
                }

            }
            // Item ids start at 401001 and follow cart order, so the third item is 401003; the
            // discount is always 0.
            result+=String.format("<OrderItem><ItemID>%s</ItemID><ItemName><![CDATA[%s]]></ItemName><Quantity>%s</Quantity><UnitPrice>%s</UnitPrice><UnitDeductible>%s</UnitDeductible><UnitTax>%s</UnitTax><UnitDiscount>0</UnitDiscount><SKU><![CDATA[%s]]></SKU></OrderItem>",(401000L+i+1)+"",item.getItemName(),item.qty+"",SwiperAppUtils.decForm(unitPrice)+"",SwiperAppUtils.decForm(unitDeductible)+"",SwiperAppUtils.decForm(unitTax)+"",item.getItemSKU());
        }
        // The additional payment row uses the next id after the cart items; its deductible and tax
        // are the amount times a percentage, so a base of 50 with taxDedAmount 80 gives a
        // deductible of 40.
        if(SwiperAppUtils.additionalPayment.paymentOn && ((!isInstallment && SwiperAppUtils.baseAmount>0 )|| (isInstallment && SwiperAppUtils.recurringBaseAmount>0 ))){
            result+=String.format("<OrderItem><ItemID>%s</ItemID><ItemName><![CDATA[%s]]></ItemName><Quantity>%s</Quantity><UnitPrice>%s</UnitPrice><UnitDeductible>%s</UnitDeductible><UnitTax>%s</UnitTax><UnitDiscount>0</UnitDiscount><SKU><![CDATA[%s]]></SKU></OrderItem>",(itemsCount+401000L+1)+"",SwiperAppUtils.additionalPayment.title,"1",SwiperAppUtils.decForm(isInstallment?SwiperAppUtils.recurringBaseAmount:SwiperAppUtils.baseAmount)+"",SwiperAppUtils.decForm(SwiperAppUtils.getStringFormat2(SwiperAppUtils.storeSettings.salesTaxDedOn?(isInstallment?SwiperAppUtils.recurringBaseAmount:SwiperAppUtils.baseAmount)*(Double.parseDouble(SwiperAppUtils.additionalPayment.taxDedAmount+"")/100):0))+"",SwiperAppUtils.decForm(SwiperAppUtils.getStringFormat2(SwiperAppUtils.storeSettings.salesTaxOn?(isInstallment?SwiperAppUtils.recurringBaseAmount:SwiperAppUtils.baseAmount)*(Double.parseDouble(SwiperAppUtils.additionalPayment.taxAmount+"")/100):0))+"",SwiperAppUtils.additionalPayment.getItemSKU());

        }
        // The surcharge id is always two past the last cart item even when no additional payment
        // row was written, so ids can skip a number.
        if(SwiperAppUtils.additionalPayment.surchargeItemOn && ((!isInstallment && SwiperAppUtils.feeAmount>0)|| (isInstallment && SwiperAppUtils.recurringFee>0))){
            result+=String.format("<OrderItem><ItemID>%s</ItemID><ItemName><![CDATA[%s]]></ItemName><Quantity>%s</Quantity><UnitPrice>%s</UnitPrice><UnitDeductible>%s</UnitDeductible><UnitTax>%s</UnitTax><UnitDiscount>0</UnitDiscount><SKU><![CDATA[%s]]></SKU></OrderItem>",(itemsCount+401000L+2)+"",SwiperAppUtils.additionalPayment.surchargeTitle,"1",SwiperAppUtils.decForm(isInstallment?SwiperAppUtils.recurringFee:SwiperAppUtils.feeAmount)+"",SwiperAppUtils.decForm(SwiperAppUtils.getStringFormat2(SwiperAppUtils.storeSettings.salesTaxDedOn?(isInstallment?SwiperAppUtils.recurringFee:SwiperAppUtils.feeAmount)*(Double.parseDouble(SwiperAppUtils.additionalPayment.surchargeTaxDed+"")/100):0))+"",SwiperAppUtils.decForm(SwiperAppUtils.getStringFormat2(SwiperAppUtils.storeSettings.salesTaxOn?(isInstallment?SwiperAppUtils.recurringFee:SwiperAppUtils.feeAmount)*(Double.parseDouble(SwiperAppUtils.additionalPayment.surchargeTax+"")/100):0))+"",SwiperAppUtils.additionalPayment.surchargeSku);

        }
        return result;
    }
    public static String getThankYouMessageXml(){
        String result = "";
        // Like the other receipt helpers, this returns an empty string unless email receipts are
        // on and the text is non-empty.
        if(SwiperAppUtils.receiptSettings.emailReceiptOn) {
            if (SwiperAppUtils.receiptSettings.thankYouMessage != null && !SwiperAppUtils.receiptSettings.thankYouMessage.equalsIgnoreCase("")) {
                result = "<ThankYouMessage><![CDATA[" + SwiperAppUtils.receiptSettings.thankYouMessage + "]]></ThankYouMessage>";
            }
        }
        return  result;
    }
    public static String getOrganizationInfoXml(){
        String result = "";
        if(SwiperAppUtils.receiptSettings.emailReceiptOn) {
            if (SwiperAppUtils.receiptSettings.organizationInfo != null && !SwiperAppUtils.receiptSettings.organizationInfo.equalsIgnoreCase("")) {
                result = "<OrganizationInformation><![CDATA[" + SwiperAppUtils.receiptSettings.organizationInfo + "]]></OrganizationInformation>";
            }
        }
        return  result;
    }

    public static String getTermsConditionXml(){
        String result = "";
        if(SwiperAppUtils.receiptSettings.emailReceiptOn) {
            if (SwiperAppUtils.receiptSettings.termsAndConditions != null && !SwiperAppUtils.receiptSettings.termsAndConditions.equalsIgnoreCase("")) {
                // Terms text keeps its line breaks in the receipt by turning newlines into <br/>
                // inside the CDATA.
                result = "<TermsCondition><![CDATA[" + convertNewlinesToBr(SwiperAppUtils.receiptSettings.termsAndConditions) + "]]></TermsCondition>";
            }
        }
        return  result;
    }
    public static String getNotificationEmailsXml(){
        String result = "";
        if(SwiperAppUtils.receiptSettings.emailReceiptOn) {
            // Emits nothing for a null or empty list instead of an empty EmailNotificationList
            // element.
            if (SwiperAppUtils.receiptSettings.emailIds != null && SwiperAppUtils.receiptSettings.emailIds.size() > 0) {
                result += "<EmailNotificationList>";
                for (int i = 0; i < SwiperAppUtils.receiptSettings.emailIds.size(); i++) {
                    result += String.format("<NotificationEmail><![CDATA[%s]]></NotificationEmail>",SwiperAppUtils.receiptSettings.emailIds.get(i)+"");
                }

                result += "</EmailNotificationList>";
            }
        }
        return  result;
    }
    public static String getCustomFieldListXml(){
        String result = "";
        // Pre-authorized payments send no custom field list at all, even if terms questions exist.
        if(SwiperAppUtils.isPreAuthorized){

            return  result;
        }

         if(SwiperAppUtils.termsSettings !=null && SwiperAppUtils.termsSettings.questions != null && SwiperAppUtils.termsSettings.questions.size()>0) {
                result += "<CustomFieldList>";
                QuestionAnswer qa;
                for (int i = 0; i < SwiperAppUtils.termsSettings.questions.size(); i++) {
                     qa = SwiperAppUtils.termsSettings.questions.get(i);

                    // Questions and answers go in CDATA, so they are not escaped with escapeXml
                    // like the registration fields.
                    result += "<CustomField><FieldName><![CDATA[" + qa.question + "]]></FieldName><FieldValue><![CDATA[" + qa.answer + "]]></FieldValue></CustomField>";
                }

                result += "</CustomFieldList>";
            }

        return  result;
    }
    public static String getConvenienceFeeXml(){
        String result = "";
        // The fee is sent here only when it is not already an order item row, so it appears once,
        // either as the surcharge row or as this element.
        if(SwiperAppUtils.additionalPayment.surchargeOn && !SwiperAppUtils.additionalPayment.surchargeItemOn) {
            result+="<TransactionConvenienceFee>"+ SwiperAppUtils.decForm(isInstallment?SwiperAppUtils.recurringFee:SwiperAppUtils.feeAmount)+"</TransactionConvenienceFee>";
        }
        return  result;
    }
    public static String getRecurringXml(){
        String result = "";
        // Quantity becomes the installment count, productCode the periodicity and planName the
        // recurring method; paymentRequest also treats planName "Installment" as installment mode.
        if(SwiperAppUtils.selectedInstallment != null && SwiperAppUtils.recurringSettings != null && SwiperAppUtils.recurringSettings.recurringPaymentOn ) {
            result+=String.format("<Recurring><Installment>%s</Installment><Periodicity>%s</Periodicity><RecurringMethod><![CDATA[%s]]></RecurringMethod></Recurring>",SwiperAppUtils.selectedInstallment.quantity+"",SwiperAppUtils.selectedInstallment.productCode,SwiperAppUtils.selectedInstallment.planName);

        }
        return  result;
    }
    public static String getPaymentWidgetParamXml(String value){
        String result = "";
        // value must be non-null; an empty form id adds no widget parameter.
        if(!value.equalsIgnoreCase("")) {
            result = "<Parameter><Field>PaymentWidgetID</Field><Value>"+value+"</Value></Parameter>";

        }
        return  result;
    }
    public static String getProcessedByXml(String deviceName){
        // The ProcessedBy value is whatever the caller passes; paymentRequest passes the user id.
        String result = "<CustomParameters><Parameter><Field><![CDATA[ProcessedBy]]></Field><Value><![CDATA["+deviceName+"]]></Value></Parameter>"+ getPaymentWidgetParamXml(SwiperAppUtils.campaignForm.formId)+"</CustomParameters>";
        return  result;
    }
    public static String paymentRequest(String readerName){
        String result = "";
         // Reset on every call so an earlier installment payment does not leak its flag into a
         // one-off payment.
         isInstallment = false;
        if(SwiperAppUtils.selectedInstallment!=null && SwiperAppUtils.selectedInstallment.planName.equalsIgnoreCase("Installment")){
            isInstallment = true;
            installmentCount = SwiperAppUtils.selectedInstallment.quantity;
        }
        result = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:pay=\"https://service.example/PaymentService/\"><soapenv:Header/><soapenv:Body><pay:Operation><pay:instruction>";
        // The isInstallment assignment above must run before this call, since getOrderItemList,
        // getConvenienceFeeXml and the totals read it while the format arguments are evaluated. A
        // total of exactly 0 makes the transaction type PreAuthorization instead of Payment. The
        // inner document passes through SwiperAppUtils.convertRequestFormat before being placed
        // inside the instruction element.
        result += SwiperAppUtils.convertRequestFormat(String.format("<?xml version=\"1.0\" encoding=\"utf-8\"?><CnPAPI xmlns=\"urn:APISchema.xsd\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"urn:APISchema.xsd\">"
                + "<Version>%s</Version><Engine><Application><ID>Android</ID><Name><![CDATA[%s]]></Name><Version>%s</Version></Application><Request><Operation><OperationType><![CDATA[%s]]></OperationType><IPAddress><![CDATA[%s]]></IPAddress><DeclineFraud>%s</DeclineFraud><UrlReferrer><![CDATA[%s]]></UrlReferrer></Operation><Authentication><AccountGuid><![CDATA[%s]]></AccountGuid><AccountID>%s</AccountID></Authentication>"
                + "<Order><OrderMode><![CDATA[%s]]></OrderMode><Tracker><![CDATA[%s]]></Tracker>%s<CardHolder>%s</CardHolder><OrderItemList>%s</OrderItemList><Receipt><SendReceipt>%s</SendReceipt><Language>ENG</Language>%s%s%s%s</Receipt>"
                + "<Transaction><TransactionType><![CDATA[%s]]></TransactionType><DynamicDescriptor><![CDATA[%s]]></DynamicDescriptor>%s<CurrentTotals><TotalDiscount>0</TotalDiscount><TotalTax>%s</TotalTax><TotalDeductible>%s</TotalDeductible><Total>%s</Total></CurrentTotals>%s%s</Transaction></Order></Request>"
                + "</Engine></CnPAPI>", SwiperAppUtils.formVersion,SwiperAppUtils.appName,SwiperAppUtils.appVersionName,"Transaction",getIpAddress(),"false",buildTransactionReference(),SwiperAppUtils.userAccount.accountGuid,SwiperAppUtils.userAccount.accountId,SwiperAppUtils.environmentName,
                SwiperAppUtils.storeSettings.getTracker(),getCampaignAliasXml(SwiperAppUtils.campaignInfo.campaignId, SwiperAppUtils.campaignInfo.campaignOption),getCardHolderDetails(),getOrderItemList(),SwiperAppUtils.receiptSettings.emailReceiptOn?"true":"false",getOrganizationInfoXml(),getThankYouMessageXml(),getTermsConditionXml(),getNotificationEmailsXml(),
                SwiperAppUtils.totalAmount==0?"PreAuthorization":"Payment",SwiperAppUtils.defaultCampaign,getRecurringXml(),SwiperAppUtils.decForm(isInstallment?SwiperAppUtils.recurringTax:SwiperAppUtils.totalTax),SwiperAppUtils.decForm(isInstallment?SwiperAppUtils.recurringTaxDeductible:SwiperAppUtils.totalTaxDeductible),SwiperAppUtils.decForm(isInstallment?SwiperAppUtils.recurringTotal:Double.parseDouble(SwiperAppUtils.getTwoDecimalPlacesValue(SwiperAppUtils.totalAmount))),getConvenienceFeeXml(),getProcessedByXml(SwiperAppUtils.userAccount.userId)));
            result += "</pay:instruction></pay:Operation></soapenv:Body></soapenv:Envelope>";
        return result;
    }

    // Splits the level price across its tickets; every TIN-th attendee takes the rounding remainder.
    public static double getAttendeePrice(EventLevel level,int count){
        double attendeeAmount =0;
        // A single-ticket level or a free level needs no splitting and returns the whole price.
        if(level.TIN==1 || level.getprice() ==0){

            return level.getprice();
        }
        // count is the attendee's index, so indexes 0, TIN, 2·TIN and so on start a group and take
        // the remainder: with price 100 and TIN 3, a rounded share of 33.33 times 3 is 99.99, so
        // the first share becomes 33.34.
        if(count%level.TIN==0){
            attendeeAmount = Double.parseDouble(SwiperAppUtils.getTwoDecimalPlacesValue(level.getprice()/level.TIN));
            attendeeAmount+=(level.getprice()- (attendeeAmount*level.TIN));

        }else {
            // Other members get the unrounded quotient here (100 / 3 = 33.333...), and the caller
            // then formats it to two places.
            attendeeAmount = (level.getprice()/level.TIN);
        }
        return attendeeAmount;
    }
    public static double getAttendeeTax(EventLevel level,int count){
        double attendeeAmount =0;
        // The zero test is on Taxp, but the early return gives taxPrice(), the same value the
        // split below divides.
        if(level.TIN==1 || level.Taxp ==0){

            return level.taxPrice();
        }
        if(count%level.TIN==0){
            attendeeAmount = Double.parseDouble(SwiperAppUtils.getTwoDecimalPlacesValue(level.taxPrice()/level.TIN));
            attendeeAmount+= (level.taxPrice()- (attendeeAmount*level.TIN));

        }else {
            // Unlike getAttendeePrice, non-first members also get the rounded share.
            attendeeAmount = Double.parseDouble(SwiperAppUtils.getTwoDecimalPlacesValue(level.taxPrice()/level.TIN));
        }
        return attendeeAmount;
    }
    public static double getAttendeeTaxDeductible(EventLevel level,int count){
        double attendeeAmount =0;
        if(level.TIN==1 || level.Taxdp ==0){

            // Same split as getAttendeeTax, applied directly to the Taxdp field instead of a
            // method.
            return level.Taxdp;
        }
        if(count%level.TIN==0){
            attendeeAmount = Double.parseDouble(SwiperAppUtils.getTwoDecimalPlacesValue(level.Taxdp/level.TIN));
            attendeeAmount+=(level.Taxdp- (attendeeAmount*level.TIN));

        }else {
            attendeeAmount = Double.parseDouble(SwiperAppUtils.getTwoDecimalPlacesValue(level.Taxdp/level.TIN));
        }
        return attendeeAmount;
    }
    public static double getReceiptTotalAmount(){
        double result = 0.0;
        // The theme amount is added once before the per-level totals; it is also reported as
        // AdditionalDonation in buildRegistrationJson.
        result+=SwiperAppUtils.attendeeManager.theme.amount;
        for(int i=0;i<SwiperAppUtils.attendeeManager.levels.size();i++){
            result+=SwiperAppUtils.attendeeManager.levels.get(i).totalPriceText();
        }

        return  result;
    }
    public static double getReceiptTotalTaxDedAmount(){
        double result = 0.0;
        result+=SwiperAppUtils.attendeeManager.theme.getTaxDed();
        for(int i=0;i<SwiperAppUtils.attendeeManager.levels.size();i++){
            result+=SwiperAppUtils.attendeeManager.levels.get(i).totalTaxDedPrice();
        }

        return  result;
    }
    public static String buildRegistrationJson(){
        String attendees = "";

        double totalAmount = getReceiptTotalAmount();
        double totalTaxDed = getReceiptTotalTaxDedAmount();
        // Seventeen placeholders filled in order; the contact block comes from the registrant's
        // form fields with contact id parameters included, PaymentType and RegistrationXMLData are
        // both driven by the summed total, and IPaddress uses the raw ipAddress rather than the
        // getIpAddress fallback.
        attendees =  String.format("{\"name\":\"%s\",\"Eventname\":\"%s\",\"ContactData\":\"%s\",\"Status\":\"%s\",\"TotalAmount\":\"%s\",\"TotalDiscount\":\"0\",\"AdditionalDonation\":\"%s\",\"TotalTaxDeductible\":\"%s\",\"PaymentType\":\"%s\",\"AccountType\":\"%s\",\"RegistrationType\":\"%s\",\"RegistrationSite\":\"%s\",\"MobileOS\":\"%s\",\"VersionName\":\"%s\",\"IPaddress\":\"%s\",\"UrlReferrer\":\"%s\",\"RegistrationXMLData\":\"%s\",\"ProcessedBy\":\"%s\"}",SwiperAppUtils.attendeeManager.fullName,SwiperAppUtils.currentEvent.eid,getContactAndQuestionsXml(SwiperAppUtils.attendeeManager.formFields,SwiperAppUtils.attendeeManager.questions,true),"Pending",SwiperAppUtils.getTwoDecimalPlacesValue(totalAmount),SwiperAppUtils.getTwoDecimalPlacesValue(SwiperAppUtils.attendeeManager.theme.amount),SwiperAppUtils.getTwoDecimalPlacesValue(totalTaxDed),getPaymentTypeName( totalAmount),SwiperAppUtils.accountInfo.accountType,SwiperAppUtils.attendeeManager.environment,SwiperAppUtils.salesforceAppName,SwiperAppUtils.eventSourceId,SwiperAppUtils.appVersionName,SwiperAppUtils.ipAddress,buildTransactionReference(),getPaymentMethodXmlForAmount(totalAmount),SwiperAppUtils.userAccount.userId);
        // The single registrant record is wrapped in the same RegList and singleTable shape that
        // buildRegListJson produces for attendees.
        String registration = String.format("{\"RegList\":[{\"singleTable\":[%s]}]}",attendees);

        return registration;
    }

    public static String getPaymentMethodXmlForAmount(double amount){
        String  result="";
        // Mirrors getPaymentMethodXml for positive amounts but also tolerates a null cardDetails,
        // returning an empty string when nothing matches.
        if(amount>0){
            if(SwiperAppUtils.cardDetails != null && !SwiperAppUtils.cardDetails.securityCode.equalsIgnoreCase("") && !SwiperAppUtils.cardDetails.phone.equalsIgnoreCase("")){
                result+=String.format("<PaymentMethod><PaymentType><![CDATA[%s]]></PaymentType><ReferenceTransaction><OrderNumber><![CDATA[%s]]></OrderNumber><VaultGUID><![CDATA[%s]]></VaultGUID></ReferenceTransaction></PaymentMethod>","ReferenceTransaction",SwiperAppUtils.cardDetails.securityCode,SwiperAppUtils.cardDetails.phone);
            }else if(SwiperAppUtils.cardDetails != null && !SwiperAppUtils.cardDetails.cardNumber.equalsIgnoreCase("")){
                String tracData="";
                if(!SwiperAppUtils.cardDetails.trackData.equalsIgnoreCase("") && SwiperAppUtils.cardDetails.trackData.length()>17 &&  SwiperAppUtils.cardDetails.trackData.contains("^")){
                    tracData= "<TrackData><![CDATA["+stripTrailingChar(SwiperAppUtils.cardDetails.trackData)+"]]></TrackData>";
                }
                result+=String.format("<PaymentMethod><PaymentType><![CDATA[%s]]></PaymentType><CreditCard><NameOnCard><![CDATA[%s]]></NameOnCard><CardNumber>%s</CardNumber><Cvv2>%s</Cvv2><ExpirationDate>%s</ExpirationDate>%s</CreditCard></PaymentMethod>",SwiperAppUtils.cardDetails.paymentType,SwiperAppUtils.cardDetails.getFullName1(),SwiperAppUtils.cardDetails.cardNumber,SwiperAppUtils.cardDetails.billingCity,SwiperAppUtils.cardDetails.expiryDate, tracData);
            }else  if(SwiperAppUtils.cardDetails != null && !SwiperAppUtils.cardDetails.company.equalsIgnoreCase("")){
                result+=String.format("<PaymentMethod><PaymentType><![CDATA[%s]]></PaymentType><Check><AccountNumber><![CDATA[%s]]></AccountNumber><AccountType><![CDATA[%s]]></AccountType><RoutingNumber><![CDATA[%s]]></RoutingNumber><CheckNumber><![CDATA[%s]]></CheckNumber><CheckType><![CDATA[%s]]></CheckType><NameOnAccount><![CDATA[%s]]></NameOnAccount></Check></PaymentMethod>","Check",SwiperAppUtils.cardDetails.company,SwiperAppUtils.cardDetails.maxLength==0?"SavingsAccount":"CheckingAccount",SwiperAppUtils.cardDetails.track2, SwiperAppUtils.cardDetails.maskedNumber,SwiperAppUtils.cardDetails.minLength==0?"Company":"Personal",SwiperAppUtils.cardDetails.note);
            }else  if(SwiperAppUtils.cardDetails !=null && !SwiperAppUtils.cardDetails.customName.equalsIgnoreCase("")){
                result+=String.format("<PaymentMethod><PaymentType><![CDATA[%s]]></PaymentType><CustomPaymentType><CustomPaymentName><![CDATA[%s]]></CustomPaymentName>%s</CustomPaymentType></PaymentMethod>","CustomPaymentType",SwiperAppUtils.cardDetails.customName,getCustomPaymentNumberXml(SwiperAppUtils.cardDetails.altCardNumber));
            }
        }else {
            // A zero or negative total always sends a custom payment type named by the account
            // memo or "Free", with no payment number, regardless of card details.
            result+=String.format("<PaymentMethod><PaymentType><![CDATA[%s]]></PaymentType><CustomPaymentType><CustomPaymentName><![CDATA[%s]]></CustomPaymentName>%s</CustomPaymentType></PaymentMethod>","CustomPaymentType",!SwiperAppUtils.accountInfo.accountMemo.equalsIgnoreCase("") && !SwiperAppUtils.accountInfo.accountMemo.equalsIgnoreCase("null") ?SwiperAppUtils.accountInfo.accountMemo:"Free","" );
        }



    return  result;
    }

    public static String buildRegListJson(){
        JSONObject regListObject = new JSONObject();
        try {
            // A JSONException leaves RegList absent and the object prints as "{}".
            regListObject.put("RegList", buildRegistrationGroupsJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Every backslash is removed from the serialized text, which undoes org.json's escaping of
        // "</" in the embedded contact XML and also removes any other backslash escapes in values.
        return regListObject.toString().replace("\\","");
    }
    public static JSONArray buildRegistrationGroupsJson(){

        JSONArray registrationGroups = new JSONArray();

        // Single-ticket attendees are collected across all levels into one array that is appended
        // as the last element of the result.
        JSONArray singleTable = new JSONArray();

        // The result is a list of objects keyed "groupTable" for multi-ticket groups, followed by
        // at most one object keyed "singleTable".
        for(int i=0;i<SwiperAppUtils.attendeeManager.levels.size();i++){
            JSONArray groupTable = new JSONArray();
            for(int j=0;j<SwiperAppUtils.attendeeManager.levels.get(i).vctAttendees.size();j++){
            try {
                // With the manager's enabled flag off, each stored attendee produces one record
                // built from that attendee's own names, contact fields and questions.
                if(!SwiperAppUtils.attendeeManager.enabled) {
                JSONObject attendeeObj = new JSONObject();
                        attendeeObj.put("name",SwiperAppUtils.attendeeManager.levels.get(i).vctAttendees.get(j).getFullName());
                        attendeeObj.put("Eventname",SwiperAppUtils.currentEvent.eid);
                        attendeeObj.put("Levelname",SwiperAppUtils.attendeeManager.levels.get(i).LID);
                        attendeeObj.put("ContactData",getContactAndQuestionsXml(SwiperAppUtils.attendeeManager.levels.get(i).vctAttendees.get(j).extra.fields,SwiperAppUtils.attendeeManager.levels.get(i).vctAttendees.get(j).extra.questionList,false));
                        attendeeObj.put("FirstName",SwiperAppUtils.attendeeManager.levels.get(i).vctAttendees.get(j).firstName);
                        attendeeObj.put("LastName",SwiperAppUtils.attendeeManager.levels.get(i).vctAttendees.get(j).lastName);
                        attendeeObj.put("Status","Pending");
                        // j is the index within the level, so amounts are split per group: with
                        // TIN 2, indexes 0 and 2 take the rounding remainders.
                        attendeeObj.put("TotalAmount",SwiperAppUtils.getTwoDecimalPlacesValue(getAttendeePrice( SwiperAppUtils.attendeeManager.levels.get(i),j)));
                        attendeeObj.put("TotalDiscount","0");
                        attendeeObj.put("AttendeeRole",SwiperAppUtils.attendeeManager.levels.get(i).vctAttendees.get(j).getAttendeeRole());
                        attendeeObj.put("TotalTax",SwiperAppUtils.getTwoDecimalPlacesValue(getAttendeeTax( SwiperAppUtils.attendeeManager.levels.get(i),j)));
                        attendeeObj.put("TotalTaxDeductible",SwiperAppUtils.getTwoDecimalPlacesValue(getAttendeeTaxDeductible( SwiperAppUtils.attendeeManager.levels.get(i),j)));
                        attendeeObj.put("DiscountPlan","");
                        // TIN 1 means one ticket per attendee, so the record goes to the shared
                        // single list instead of a group.
                        if(SwiperAppUtils.attendeeManager.levels.get(i).TIN==1) {
                            singleTable.put(attendeeObj);
                        }else {
                            groupTable.put(attendeeObj);
                        }


                    // After each flush groupTable is replaced, so its length never exceeds TIN and
                    // this test fires exactly when a group is full: with TIN 4, after j reaches 3.
                    if(SwiperAppUtils.attendeeManager.levels.get(i).TIN !=1 && groupTable.length()>0 && groupTable.length()%(SwiperAppUtils.attendeeManager.levels.get(i).TIN)==0) {
                        JSONObject groupObject = new JSONObject();

                        groupObject.put("groupTable", groupTable);

                        registrationGroups.put(groupObject);
                        groupTable = new JSONArray();
                    }


                }else {

                    // With the flag on, each stored attendee expands into TIN records that all
                    // carry the registrant's name and an empty ContactData, so a level with TIN 2
                    // and two attendees produces two groups of two records.
                    JSONArray sGroupTable = new JSONArray();
                    for (int k = 0; k < SwiperAppUtils.attendeeManager.levels.get(i).TIN; k++) {
                        JSONObject attendeeObj = new JSONObject();
                        attendeeObj.put("name", SwiperAppUtils.attendeeManager.fullName);
                        attendeeObj.put("Eventname", SwiperAppUtils.currentEvent.eid);
                        attendeeObj.put("Levelname", SwiperAppUtils.attendeeManager.levels.get(i).LID);
                        attendeeObj.put("ContactData", "");
                        attendeeObj.put("FirstName", SwiperAppUtils.attendeeManager.firstName);
                        attendeeObj.put("LastName", SwiperAppUtils.attendeeManager.lastName);
                        attendeeObj.put("Status", "Pending");
                        // k restarts at 0 for each attendee, so the first record of every expanded
                        // group takes the rounding remainder.
                        attendeeObj.put("TotalAmount", SwiperAppUtils.getTwoDecimalPlacesValue(getAttendeePrice(SwiperAppUtils.attendeeManager.levels.get(i), k)));
                        attendeeObj.put("TotalDiscount", "0");
                        // The role still comes from the stored attendee j, shared by all TIN
                        // copies.
                        attendeeObj.put("AttendeeRole", SwiperAppUtils.attendeeManager.levels.get(i).vctAttendees.get(j).getAttendeeRole());
                        attendeeObj.put("TotalTax", SwiperAppUtils.getTwoDecimalPlacesValue(getAttendeeTax(SwiperAppUtils.attendeeManager.levels.get(i), k)));
                        attendeeObj.put("TotalTaxDeductible", SwiperAppUtils.getTwoDecimalPlacesValue(getAttendeeTaxDeductible(SwiperAppUtils.attendeeManager.levels.get(i), k)));
                        attendeeObj.put("DiscountPlan", "");
                    if(SwiperAppUtils.attendeeManager.levels.get(i).TIN==1) {
                        singleTable.put(attendeeObj);
                    }else {
                        sGroupTable.put(attendeeObj);
                    }

                    }
                    // Each attendee's expanded records become their own group at once, unlike the
                    // other branch, which waits until TIN records accumulate.
                    if(SwiperAppUtils.attendeeManager.levels.get(i).TIN !=1 && sGroupTable.length()>0) {

                        JSONObject groupObject = new JSONObject();

                        groupObject.put("groupTable", sGroupTable);

                        registrationGroups.put(groupObject);
                    }
                }
            } catch (JSONException e) {
                // A failure is logged and the loop moves on to the next attendee, so one bad
                // record does not stop the rest.
                e.printStackTrace();
            }
        }

        }
        // The singleTable object is added only when at least one single-ticket record exists.
        if(singleTable.length()>0) {
            JSONObject sigleTableObj = new JSONObject();
            try {
                sigleTableObj.put("singleTable", singleTable);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            registrationGroups.put(sigleTableObj);
        }



        return registrationGroups;
    }
    public static String buildEventUserJson(String accountId,String userId,String eventId){
        // Built by concatenation, so the three values must not contain quotes or backslashes to
        // stay valid JSON.
        String getAttendeeList = "{\"AccountID\":\""+accountId+"\",\"UserName\":\""+userId+"\",\"EventId\":\""+eventId+"\"}";
        return getAttendeeList;
    }
    public static String generateRegistrantResponse(String sessionId,String regId){
        String request = String.format("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:mob=\"http://soap.sforce.com/schemas/class/CnP_PaaS_EVT/MobileClass\"><soapenv:Header><mob:SessionHeader><mob:sessionId>%s</mob:sessionId></mob:SessionHeader></soapenv:Header>" +
                "<soapenv:Body><mob:generateRegistrantResponse><mob:regid><![CDATA[%s]]></mob:regid></mob:generateRegistrantResponse></soapenv:Body></soapenv:Envelope>",sessionId,regId);

    return  request;
    }

    public static String SendEventSaveRegistrantAttendeeRequest(String sessionId){


        // Three JSON payloads are each passed through convertRequestFormat and placed in CDATA;
        // building them reads the attendee manager, current event and account state.
        String getAttendeeList = String.format("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:mob=\"http://soap.sforce.com/schemas/class/CnP_PaaS_EVT/MobileClass\"><soapenv:Header><mob:SessionHeader><mob:sessionId>%s</mob:sessionId></mob:SessionHeader></soapenv:Header><soapenv:Body><mob:SaveRegistrantAttendee><mob:regJson><![CDATA[%s]]></mob:regJson><mob:attJson><![CDATA[%s]]></mob:attJson><mob:value1><![CDATA[%s]]></mob:value1></mob:SaveRegistrantAttendee></soapenv:Body></soapenv:Envelope>",sessionId,SwiperAppUtils.convertRequestFormat(buildRegistrationJson()),SwiperAppUtils.convertRequestFormat(buildRegListJson()),SwiperAppUtils.convertRequestFormat(buildEventUserJson(SwiperAppUtils.userAccount.accountId,SwiperAppUtils.userAccount.userId,SwiperAppUtils.currentEvent.eid)));

        return  getAttendeeList;
    }
    public static String SendEventAttendeeListRequest(String sessionId,String deviceAddress,String eventId,String lastSyncDate){
        String getAttendeeList = String.format("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:mob=\"http://soap.sforce.com/schemas/class/CnP_PaaS_EVT/MobileClass\"><soapenv:Header><mob:SessionHeader><mob:sessionId>%s</mob:sessionId></mob:SessionHeader></soapenv:Header><soapenv:Body><mob:GetAttendeeList><mob:DeviceAddress><![CDATA[%s]]></mob:DeviceAddress><mob:EventId>%s</mob:EventId><mob:AccountNo>%s</mob:AccountNo><mob:UserID>%s</mob:UserID><mob:LastSync>%s</mob:LastSync></mob:GetAttendeeList></soapenv:Body></soapenv:Envelope>",sessionId,deviceAddress,eventId,SwiperAppUtils.userAccount.accountId,SwiperAppUtils.userAccount.userId,lastSyncDate);

        return  getAttendeeList;
    }

    public static String SendAttendeesCheckInOut(String sessionId,String registrantId,String lastSyncDate){
        // The registrantId argument fills the DeviceAddress element, and the check-in JSON from
        // getJSONObject goes in without CDATA through its toString.
        String getAttendeeList = String.format("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:mob=\"http://soap.sforce.com/schemas/class/CnP_PaaS_EVT/MobileClass\"><soapenv:Header><mob:SessionHeader><mob:sessionId>%s</mob:sessionId></mob:SessionHeader></soapenv:Header><soapenv:Body><mob:SaveCheckedRecords><mob:DeviceAddress><![CDATA[%s]]></mob:DeviceAddress><mob:JsonObject>%s</mob:JsonObject><mob:AccountNo>%s</mob:AccountNo><mob:UserID>%s</mob:UserID><mob:LastSync>%s</mob:LastSync></mob:SaveCheckedRecords></soapenv:Body></soapenv:Envelope>",sessionId,registrantId,getJSONObject(),SwiperAppUtils.userAccount.accountId,SwiperAppUtils.userAccount.userId,lastSyncDate);

        return  getAttendeeList;
    }
    public static String SendAttendeesCheckInOutforsingleevent(String sessionId,String registrantId,String lastSyncDate,JSONObject jsonObject){
        // Same envelope as SendAttendeesCheckInOut, but the caller supplies the JSON instead of
        // gathering every stored check-in.
        String getAttendeeList = String.format("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:mob=\"http://soap.sforce.com/schemas/class/CnP_PaaS_EVT/MobileClass\"><soapenv:Header><mob:SessionHeader><mob:sessionId>%s</mob:sessionId></mob:SessionHeader></soapenv:Header><soapenv:Body><mob:SaveCheckedRecords><mob:DeviceAddress><![CDATA[%s]]></mob:DeviceAddress><mob:JsonObject>%s</mob:JsonObject><mob:AccountNo>%s</mob:AccountNo><mob:UserID>%s</mob:UserID><mob:LastSync>%s</mob:LastSync></mob:SaveCheckedRecords></soapenv:Body></soapenv:Envelope>",sessionId,registrantId,jsonObject,SwiperAppUtils.userAccount.accountId,SwiperAppUtils.userAccount.userId,lastSyncDate);

        return  getAttendeeList;
    }
    public static String SendEventsListRequest(String sessionId,String deviceAddress,String lastSyncDate){
        String getEventsList = String.format("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:mob=\"http://soap.sforce.com/schemas/class/CnP_PaaS_EVT/MobileClass\"><soapenv:Header><mob:SessionHeader><mob:sessionId>%s</mob:sessionId></mob:SessionHeader></soapenv:Header><soapenv:Body><mob:GetEventList><mob:DeviceAddress>%s</mob:DeviceAddress><mob:AccountNo>%s</mob:AccountNo><mob:UserID>%s</mob:UserID><mob:LastSync>%s</mob:LastSync></mob:GetEventList></soapenv:Body></soapenv:Envelope>",sessionId,deviceAddress,SwiperAppUtils.userAccount.accountId,SwiperAppUtils.userAccount.userId,lastSyncDate);

        return  getEventsList;
    }
    public static String SendEventsAuthorizeRequest(String sessionId,String deviceAddress){
        // The Name element is always sent as "test"; only the user, account and device values
        // vary.
        String getAuthorizeUser = String.format("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:mob=\"http://soap.sforce.com/schemas/class/CnP_PaaS_EVT/MobileClass\"><soapenv:Header><mob:SessionHeader><mob:sessionId>%s</mob:sessionId></mob:SessionHeader></soapenv:Header><soapenv:Body><mob:AuthenticateMobile><mob:Name><![CDATA[%s]]></mob:Name><mob:UserID><![CDATA[%s]]></mob:UserID><mob:AccountNo>%s</mob:AccountNo><mob:DeviceAddress><![CDATA[%s]]></mob:DeviceAddress></mob:AuthenticateMobile></soapenv:Body></soapenv:Envelope>",sessionId,"test",SwiperAppUtils.userAccount.userId,SwiperAppUtils.userAccount.accountId,deviceAddress);

        return  getAuthorizeUser;
    }
    public static JSONObject getJSONObject(){

        Vector<String> eventsList;
        JSONObject checkInObject = new JSONObject();
        try {
            // A new DAO is created on every call and stored in the shared field for the nested
            // builders called below.
            attendeeDatabase = new CheckInDao();

             eventsList = attendeeDatabase.SelectAllEentsinChedinRecords(SwiperAppUtils.userAccount.accountId);
            // Shape: {"DID": ..., "EventList": [{"EID": ..., "AttendeeList": [{"AID": ...,
            // "CheckIOList": [{"Checktime", "isCheckin"}]}]}]}.
            checkInObject.put("DID", SwiperAppUtils.eventManager.fourthAnswer);
            checkInObject.put("EventList", buildAttendeeJsonArray(eventsList));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return  checkInObject;
    }
    public static JSONArray buildAttendeeJsonArray( Vector<String> eventsList ){
        JSONArray eventsArray = new JSONArray();
        try {
        // The try surrounds the whole loop, so one JSONException ends it and the events already
        // added are returned.
        for (int k = 0; k < eventsList.size(); k++) {
            Vector<String>AttendeList  = attendeeDatabase.SelectAllattendeinaeventChedinRecords(eventsList.get(k),SwiperAppUtils.userAccount.accountId);

            JSONObject eventObject = new JSONObject();
            eventObject.put("EID",eventsList.get(k));
                eventObject.put("AttendeeList", buildAttendeeCheckInJsonArray(AttendeList));
                eventsArray.put(eventObject);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }




        return eventsArray;
    }
    public static JSONArray buildAttendeeCheckInJsonArray( Vector<String> AttendeList ){
        JSONArray AttendeeArray = new JSONArray();

        for (int j = 0; j < AttendeList.size(); j++) {
        // Each attendee id triggers its own query for that attendee's check-in and check-out
        // records.
        Vector<EventAttendeeCheckin> checkInList  = attendeeDatabase.SelectAllChedinRecordseventattendee(AttendeList.get(j));


            JSONObject AttendeeObject = new JSONObject();
            // Here the try sits inside the loop, so a failure skips only that attendee.
            try {
                AttendeeObject.put("AID",AttendeList.get(j));
                AttendeeObject.put("CheckIOList", buildCheckInJsonArray(checkInList));
                AttendeeArray.put(AttendeeObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }

        return AttendeeArray;
    }
    public static JSONArray buildCheckInJsonArray( Vector<EventAttendeeCheckin> checkInList ){
        JSONArray checkInArray = new JSONArray();

        for (int i=0;i<checkInList.size();i++){
            try {
        JSONObject checkInObject = new JSONObject();
            checkInObject.put("Checktime", checkInList.get(i).time);
                // isCheckin is 1 only for a status equal to "true" ignoring case, else 0; a null
                // status throws NullPointerException.
                checkInObject.put("isCheckin", checkInList.get(i).status.equalsIgnoreCase("true") ?1:0);

                checkInArray.put(checkInObject);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return checkInArray;
    }
    public static String getPaymentPrefix(){
        // Without card details the custom prefix is used, unless accountInfo is also null, which
        // selects the manual prefix.
        String prefix ="Swiper1-CUS-";
        String cardPrefix = "Swiper1-MAN-";

        if(SwiperAppUtils.cardDetails !=null) {
            // A non-empty extraText of at most 19 characters with a known reader name uses that
            // name plus "-BT1-" as the card prefix.
            if(SwiperAppUtils.cardDetails != null && !SwiperAppUtils.cardDetails.extraText.equalsIgnoreCase("") && SwiperAppUtils.cardDetails.extraText.length()<=19  && !SwiperAppUtils.readerName.equalsIgnoreCase("")){
                cardPrefix =SwiperAppUtils.readerName+"-BT1-";
            }
            // Swiped cards with no extraText choose a prefix by reader type; an unrecognised type
            // keeps the manual card prefix.
            if(SwiperAppUtils.cardDetails != null && SwiperAppUtils.cardDetails.extraText.equalsIgnoreCase("") && SwiperAppUtils.cardDetails.trackData.length()>0){
                if(SwiperAppUtils.readerType.equalsIgnoreCase("Swiper1-I")){
                    cardPrefix = "Swiper1-AJ1-";
                }else if(SwiperAppUtils.readerType.equalsIgnoreCase("Swiper1-II")) {
                    cardPrefix = "Swiper1-AJ2-";
                }else if(SwiperAppUtils.readerType.equalsIgnoreCase("Swiper1-III")) {
                    cardPrefix = "Swiper1-AJ3-";
                }

            }

            // Custom payment types keep the default prefix.
            if(SwiperAppUtils.cardDetails.customName.equalsIgnoreCase("")) {
                // A non-empty company means a check payment, whose prefix overrides any card
                // prefix.
                prefix = !SwiperAppUtils.cardDetails.company.equalsIgnoreCase("") ? "Swiper1-ACH-" : cardPrefix;
            }
            // A stored pre-authorization with a vault id overrides all earlier choices, including
            // custom types, when its type name equals entry 3 or entry 2 of paymentTypeNames.
            if(SwiperAppUtils.preAuthorization != null && !SwiperAppUtils.preAuthorization.vaultguid.equalsIgnoreCase("")){
                if(SwiperAppUtils.preAuthorization.preauthorization_type_name.equalsIgnoreCase(SwiperAppUtils.paymentTypeNames[3])){
                    prefix = "Swiper1-COF-";
                }else if(SwiperAppUtils.preAuthorization.preauthorization_type_name.equalsIgnoreCase(SwiperAppUtils.paymentTypeNames[2])){
                    prefix = "Swiper1-QRP-";
                }

            }
        }else if (SwiperAppUtils.accountInfo == null){
            prefix = "Swiper1-MAN-";
        }

        return prefix;
    }
    public static String buildTransactionReference(){
        // Pieces are joined with hyphens: prefix "P-", version "2.1", lastMessage "42", device
        // "D7" and user "u1" give "P-2.1-AND-42-D7-u1"; the result is sent as UrlReferrer.
        String result = getPaymentPrefix()+SwiperAppUtils.appVersionName+"-AND-"+SwiperAppUtils.lastMessage+"-";
        // The device segment and its hyphen are skipped when deviceId is null or empty, giving
        // "P-2.1-AND-42-u1".
        if(SwiperAppUtils.deviceId != null && !SwiperAppUtils.deviceId.equalsIgnoreCase("")){
            result+=SwiperAppUtils.deviceId +"-";
        }
        result+=SwiperAppUtils.userAccount.userId;
        return  result;
    }

}
