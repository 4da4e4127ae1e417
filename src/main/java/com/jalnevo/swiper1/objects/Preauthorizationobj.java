/*
 * A serializable preauthorization record of card holder, card and billing details. It is filled
 * from a TransactionObject together with that transaction's billing address. It then reports
 * whether it holds a vault id and gives masked forms of the card number and CVV. Its type name
 * defaults to the third entry of SwiperAppUtils.paymentTypeNames and its payment mode to "Test".
 */
package com.jalnevo.swiper1.objects;

import java.io.Serializable;

import app.SwiperAppUtils;

public class Preauthorizationobj implements Serializable {
    public String preauthorization_type_name = SwiperAppUtils.paymentTypeNames[2];
    public String fnameoncard = "";
    public String lnameoncard = "";
    public String fnamebyuser = "";
    public String lnamebyuser = "";
    public String cardType = "";
    public String cardnumber = "";
    public String expirydate = "";
    public String cvv = "";
    public String emailaddress = "";
    public String address = "";
    public String city = "";
    public String state = "";
    public String country = "";
    public String countrycode = "";
    public String phone = "";
    public String zipcode = "";
    public String billingPostalCode = "";
    public String transactionnumber = "";
    public String vaultguid = "";
    public String username = "";
    public String accountid = "";
    public String expireOn = "";
    public String paymentMode = "Test";
    public String paymentType = "";

    public boolean isNotEmpty() {
        // A record counts as non-empty only once vaultguid is set, and all other fields are
        // ignored here.
        return !vaultguid.equalsIgnoreCase("");
    }

    /**
     * Reads the transaction's billingaddressinfo without a null check, so both txnObj and its
     * billing address must be non-null.
     */
    public void getDataFromTransaction(TransactionObject txnObj,
                                       String expireInDays) {
        this.username = txnObj.loginEmailId;
        this.accountid = txnObj.loginAccount;
        this.fnameoncard = txnObj.customerFname;
        this.lnameoncard = txnObj.customerLname;
        this.cardnumber = txnObj.cardNumber;
        this.cardType = txnObj.cardType;
        this.paymentType = txnObj.paymentType;
        this.transactionnumber = txnObj.transactionId;
        this.vaultguid = txnObj.vaultguid;
        // When the card type matches the fifth payment type name, the expiry date is not copied
        // and keeps its prior value.
        if (!this.cardType.equalsIgnoreCase(SwiperAppUtils.paymentTypeNames[4])) {
            this.expirydate = txnObj.cardExpDate;
        }
        this.emailaddress = txnObj.customerEmailId;
        Billingaddressinfo objbillingaddressinfo = txnObj.billingaddressinfo;
        this.city = objbillingaddressinfo.city;
        this.country = objbillingaddressinfo.country;
        this.state = objbillingaddressinfo.state;
        this.address = objbillingaddressinfo.address;
        this.zipcode = objbillingaddressinfo.zipcode;
        this.billingPostalCode = objbillingaddressinfo.billingPostalcode;
        this.countrycode = objbillingaddressinfo.countrycode;
        this.expireOn = expireInDays;
        this.phone = objbillingaddressinfo.phoneNo;
    }

    public String getFormatedCardNumber() {
        try {
            String cnumer = "";
            // Keeps the last four characters: for cardnumber "12345678" and cardType "C" the
            // result is "C-5678". Numbers of three or fewer characters are shown whole.
            if (this.cardnumber.length() > 3) {
                cnumer = this.cardnumber.substring(
                        this.cardnumber.length() - 4, this.cardnumber.length());
            } else {
                cnumer = this.cardnumber;
            }
            return this.cardType + "-" + cnumer;
        } catch (Exception e) {
            return "";
        }

    }

    public String getformatedCVV() {
        String strCvv = "";
        // Any non-empty CVV becomes the fixed mask "xxxx" whatever its length, and an empty one
        // stays empty.
        if (!this.cvv.equalsIgnoreCase("")) {
            strCvv = "xxxx";
        }
        return strCvv;
    }
}
