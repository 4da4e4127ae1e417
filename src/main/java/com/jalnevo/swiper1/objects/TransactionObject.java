/*
 * Holds one payment transaction as flat string fields and converts between the delimited strings
 * they arrive in and separate values. The parsers split "~", ";;" and ":" encodings into fields,
 * while getTransactionId and getBillingAddress join fields back into ";;" strings. Later steps
 * read what earlier ones wrote: getSubTotalAmount and getTransactionReportItem use the
 * contribution title, price and surcharge that getadditionalPayment fills in.
 * getCustomerNameCampaign also recomputes source from products, so products should be set before
 * it runs.
 */
package com.jalnevo.swiper1.objects;

import android.graphics.Bitmap;

import com.jalnevo.swiper1.BaseMenuCardSipeICActivity;

import app.payment.Entity;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.util.Vector;

import app.SwiperAppUtils;

public class TransactionObject extends Entity implements Serializable {
    /**
     * String fields start as "" so the parsers can call equalsIgnoreCase and contains on them
     * without null checks; paymentType starts as the first entry of
     * SwiperAppUtils.paymentTypeNames.
     */
    public String cardType = "", vaultguid = "", transactionId = "", transactionDate = "",
            customerName = "", customerFname = "", customerLname = "", customerEmailId = "",
            paymentType = SwiperAppUtils.paymentTypeNames[0], cardNumber = "",
            subTotalAmount = "", totalAmount = "", isPrintReceipt = "",
            totalTax = "", totalTaxDeductible = "", additionalContributionTitle = "", addContributionPrice = "",
            addContributionTaxPrice = "", addContributionTaxdedPrice = "",
            additionalPayment = "", surcharge = "", contactInSalesForce = "", recurringText = "", cardExpDate = "",
            products = "", paymentStatus = "", loginEmailId = "",
            loginAccount = "", strCustumQuAns = "", isSignAvailable = "", recurringType = "", Periodicity = "",
            Installments = "", endofdate = "", reccuringInstallmentTotalCarged = "", trLocation = "", addContriDefaultSKU = "",
            strCampaign = "", customerNameAndCampign = "", Regid = "", transactionStatus = "", transactionMode = "";
    /**
     * Source reported for the additional contribution item; only a sixth ";;" field in the
     * additional payment string replaces this default.
     */
    private String addContriSource = "Cash Register";

    public long trId = 0;
    /**
     * PNG bytes of the signature, filled by getBytestreemBitmap.
     */
    public byte customerSign[] = null;

    /**
     * Default report source, replaced by getTransactionReportSource whenever
     * getCustomerNameCampaign runs.
     */
    public String source = "Store/Cash Register";
    public Billingaddressinfo billingaddressinfo = new Billingaddressinfo();

    /**
     * Parses additionalPayment, laid out as "contribution~surcharge" or as a bare contribution
     * string; "No" or an empty first part clears additionalPayment and leaves the contribution
     * fields untouched.
     */
    public void getadditionalPayment() {
        if (!additionalPayment.equalsIgnoreCase("")) {
            if (additionalPayment.contains("~")) {
                String[] spAdditionalPayment = additionalPayment.split("~", -1);
                // A limit of -1 keeps trailing empty strings, so "abc~" yields two elements and
                // the additional part is still parsed.
                if (spAdditionalPayment != null && spAdditionalPayment.length > 1) {
                    if (spAdditionalPayment[0].equalsIgnoreCase("No") || spAdditionalPayment[0].equalsIgnoreCase("")) {
                        additionalPayment = "";
                    } else {
                        getAddpayment(spAdditionalPayment[0]);
                    }

                    // An empty surcharge part keeps the previous surcharge, so "Gift;;5~" parses
                    // the contribution and leaves surcharge as it was.
                    if (!spAdditionalPayment[1].equalsIgnoreCase(""))
                        surcharge = spAdditionalPayment[1];

                } else {
                    additionalPayment = "";
                }
            } else {
                getAddpayment(additionalPayment);
            }
        }
    }

    /**
     * Expects "title;;price;;tax;;taxDeductible;;SKU[;;source]"; e.g. "Gift;;10;;0;;0;;000" sets
     * title Gift, price 10, both taxes 0 and SKU 000, and keeps the default source.
     */
    public void getAddpayment(String additionalPayment) {
        if (additionalPayment.contains(";;")) {
            // Without a limit, split drops trailing empty fields, so a value ending in ";;" can
            // fall under the length thresholds below.
            String[] spAddpayment = additionalPayment.split(";;");
            if (spAddpayment != null && spAddpayment.length > 1) {
                additionalContributionTitle = spAddpayment[0];
                addContributionPrice = spAddpayment[1];
            }
            // Tax, tax-deductible and SKU are taken only as a group, and only when at least five
            // fields are present.
            if (spAddpayment != null && spAddpayment.length > 4) {
                addContributionTaxPrice = spAddpayment[2];
                addContributionTaxdedPrice = spAddpayment[3];
                addContriDefaultSKU = spAddpayment[4];
            }
            if (spAddpayment != null && spAddpayment.length > 5) {
                addContriSource = spAddpayment[5];
            }
        }
    }

    /**
     * Turns both "" and the "No" placeholder into "", the inverse of noIfEmpty; unlike noIfEmpty
     * it also accepts null.
     */
    public final String blankIfEmptyOrNo(String value) {
        if (value != null && !value.equalsIgnoreCase("") && !value.equalsIgnoreCase("No"))
            return value;
        return "";
    }

    /**
     * Joins seven fields with ";;" in the order setBillingAddress reads them, writing "No" for
     * each empty one; a missing zipcode falls back to billingPostalcode, so a round trip through
     * setBillingAddress keeps the postal code.
     */
    public String getBillingAddress() {
        return noIfEmpty(billingaddressinfo.address) + ";;" + noIfEmpty(billingaddressinfo.city) + ";;" +
                noIfEmpty(billingaddressinfo.country) + ";;" +
                noIfEmpty(billingaddressinfo.countrycode) + ";;" +
                noIfEmpty(billingaddressinfo.state) + ";;" +
                noIfEmpty(billingaddressinfo.zipcode.equalsIgnoreCase("") ? billingaddressinfo.billingPostalcode : billingaddressinfo.zipcode) + ";;" +
                noIfEmpty(billingaddressinfo.phoneNo);
    }

    /**
     * The value must not be null, because equalsIgnoreCase is called on it.
     */
    public final String noIfEmpty(String value) {
        if (value.equalsIgnoreCase(""))
            return "No";
        else
            return value;
    }

    public void getBytestreemBitmap(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        customerSign = stream.toByteArray();
    }

    /**
     * Only a non-empty date replaces transactionDate; the stored form is whatever
     * SwiperAppUtils.getCurrentTimeStampNosec returns for it.
     */
    public void gettransactionDate(String strTransactionDate) {
        if (strTransactionDate != null && !strTransactionDate.equalsIgnoreCase(""))
            this.transactionDate = SwiperAppUtils.getCurrentTimeStampNosec(strTransactionDate);
    }

    /**
     * Needs all seven fields written by getBillingAddress; with fewer, nothing is changed. Each
     * "No" placeholder becomes "".
     */
    public void setBillingAddress(String billingAddress) {
        if (billingAddress.contains(";;")) {
            String[] spBilling = billingAddress.split(";;");
            if (spBilling != null && spBilling.length > 6) {
                billingaddressinfo.address = blankIfEmptyOrNo(spBilling[0]);
                billingaddressinfo.city = blankIfEmptyOrNo(spBilling[1]);
                billingaddressinfo.country = blankIfEmptyOrNo(spBilling[2]);
                billingaddressinfo.countrycode = blankIfEmptyOrNo(spBilling[3]);
                billingaddressinfo.state = blankIfEmptyOrNo(spBilling[4]);
                billingaddressinfo.billingPostalcode = blankIfEmptyOrNo(spBilling[5]);
                billingaddressinfo.phoneNo = blankIfEmptyOrNo(spBilling[6]);
            }
        }
    }

    public String getTransactionId() {
        // The result is transactionId unchanged when the field is the same object as defaultPin;
        // otherwise vaultguid is appended as "id;;guid" when it is set, the same layout
        // setTransactionId parses.
        return transactionId == BaseMenuCardSipeICActivity.defaultPin ? transactionId : this.transactionId + (!vaultguid.equalsIgnoreCase("") ? ";;" + vaultguid : "");
    }

    /**
     * "id;;guid" sets both parts, skipping empty ones; "No" clears the id; any other non-empty
     * value is stored as is, and an empty argument changes nothing.
     */
    public void setTransactionId(String transactionId) {
        if (!transactionId.equalsIgnoreCase("")) {
            if (transactionId.contains(";;")) {
                String[] spTransactionId = transactionId.split(";;");
                if (spTransactionId != null && spTransactionId.length > 1) {
                    if (!spTransactionId[0].equalsIgnoreCase(""))
                        this.transactionId = spTransactionId[0];
                    if (!spTransactionId[1].equalsIgnoreCase(""))
                        vaultguid = spTransactionId[1];
                }
            } else if (transactionId.equalsIgnoreCase("No")) {
                this.transactionId = "";
            } else {
                this.transactionId = transactionId;
            }
        }

    }

    /**
     * Works on a copy and sets no fields: ":" becomes a space and only the part before "~" is
     * kept, so "John:Smith~Spring" yields "John Smith" and "~Spring" yields "".
     */
    public String getcustomerName() {
        String strCustomerName = "";
        if (!customerNameAndCampign.equalsIgnoreCase("")) {
            strCustomerName = customerNameAndCampign.replace(":", " ");
            if (strCustomerName.contains("~")) {
                String[] spcustomerName = strCustomerName.split("~");
                if (spcustomerName != null && spcustomerName.length > 1) {
                    if (!spcustomerName[0].equalsIgnoreCase("")) {
                        strCustomerName = spcustomerName[0];
                    } else {
                        strCustomerName = "";
                    }
                }
            }
        }
        return strCustomerName;
    }

    /**
     * Splits customerNameAndCampign into customerName and strCampaign at "~", then splits the name
     * into first and last parts, and finally recomputes source from products even when the name
     * string is empty.
     */
    public void getCustomerNameCampaign() {

        if (!customerNameAndCampign.equalsIgnoreCase("")) {


            if (customerNameAndCampign.contains("~")) {
                // A limit of -1 keeps the empty campaign in "John~", so the length check passes
                // and customerName is still set.
                String[] spcustomerName = customerNameAndCampign.split("~", -1);
                if (spcustomerName != null && spcustomerName.length > 1) {
                    if (!spcustomerName[0].equalsIgnoreCase(""))
                        customerName = spcustomerName[0];

                    if (!spcustomerName[1].equalsIgnoreCase(""))

                        strCampaign = spcustomerName[1];

                }
            } else {
                customerName = customerNameAndCampign;
            }


            // A ":" separates first and last name exactly, so "John:Smith" gives "John" and
            // "Smith".
            if (customerName.contains(":")) {
                String[] spcustomerName = customerName.split(":");
                if (spcustomerName != null && spcustomerName.length > 1) {

                    if (!spcustomerName[0].equalsIgnoreCase(""))
                        customerFname = spcustomerName[0];

                    if (!spcustomerName[1].equalsIgnoreCase(""))
                        customerLname = spcustomerName[1];


                }
            } else if (customerName.contains(" ")) {

                String[] spcustomerName = customerName.split(" ");
                if (spcustomerName != null && spcustomerName.length > 1) {

                    if (!spcustomerName[0].equalsIgnoreCase(""))
                        customerFname = spcustomerName[0];
                    // Removes every occurrence of the first name from the full name, so "John
                    // Smith" leaves " Smith" with its leading space.
                    customerLname = customerName.replace(customerFname, "");

                }

            }
            // customerName is stored with ":" turned into a space, matching what getcustomerName
            // returns.
            customerName = customerName.replace(":", " ");
        }
        source = getTransactionReportSource();

    }

    /**
     * "Credit;;MC" sets paymentType Credit and cardType MasterCard; "Cash;;" splits to one field
     * and sets paymentType Cash; ";;" splits to no fields and changes nothing; a value without
     * ";;" becomes paymentType whole.
     */
    public void getCardPaymentType(String paymentmethodtype) {
        if (!paymentmethodtype.equalsIgnoreCase("")) {
            if (paymentmethodtype.contains(";;")) {

                String[] spPaymentMethodType = paymentmethodtype.split(";;");
                if (spPaymentMethodType != null && spPaymentMethodType.length > 1) {
                    if (!spPaymentMethodType[0].equalsIgnoreCase(""))
                        paymentType = spPaymentMethodType[0];
                    if (!spPaymentMethodType[1].equalsIgnoreCase("")) {
                        cardType = expandCardType(spPaymentMethodType[1]);
                    }
                    return;
                }
                if (spPaymentMethodType == null || spPaymentMethodType.length <= 0 || spPaymentMethodType[0].equalsIgnoreCase(""))
                    return;
                paymentmethodtype = spPaymentMethodType[0];
            }
            paymentType = paymentmethodtype;
        }

    }

    /**
     * The match is case sensitive, and any abbreviation not listed here is returned unchanged.
     */
    public final String expandCardType(String cardTypeAbbrv) {
        String strCardType = cardTypeAbbrv;
        if (cardTypeAbbrv.equals("Disc")) {
            strCardType = "Discover";
        } else if (cardTypeAbbrv.equals("MC")) {
            strCardType = "MasterCard";
        } else if (cardTypeAbbrv.equals("Amex")) {
            strCardType = "American Express";
        }
        return strCardType;

    }

    /**
     * Expects "type~periodicity~installments[~endDate[~totalCharged]]"; fewer than three parts
     * leave all recurring fields as they were.
     */
    public void setRecuuringDetails() {
        String recuringDetails[];
        if (!recurringText.equalsIgnoreCase("")) {
            recuringDetails = recurringText.split("~");
            if (recuringDetails != null && recuringDetails.length > 2) {
                recurringType = recuringDetails[0];
                Periodicity = recuringDetails[1];
                Installments = recuringDetails[2];

                if (recuringDetails.length > 3)
                    endofdate = recuringDetails[3];
                if (recuringDetails.length > 4)
                    reccuringInstallmentTotalCarged = recuringDetails[4];
            }
        }
    }

    /**
     * Subtracts contribution, surcharge and tax from the total; e.g. total 25, contribution 5,
     * surcharge 1.5 and tax 2 give 16.5, formatted by getTwoDecimalPlacesValue. totalAmount must
     * hold a number, since parseDouble throws on an empty or non-numeric string.
     */
    public void getSubTotalAmount() {
        double dobAdditionalcontriAmount = 0.0, dobSurcharge = 0.0, dobTotalTax = 0.0;
        if (!addContributionPrice.equalsIgnoreCase(""))
            dobAdditionalcontriAmount = Double.parseDouble(addContributionPrice);
        if (!surcharge.equalsIgnoreCase(""))
            dobSurcharge = Double.parseDouble(surcharge);
        if (!totalTax.equalsIgnoreCase(""))
            dobTotalTax = Double.parseDouble(totalTax);
        double dobSubTotalAmount = (Double.parseDouble(totalAmount) - (dobAdditionalcontriAmount + dobSurcharge + dobTotalTax));

        subTotalAmount = SwiperAppUtils.getTwoDecimalPlacesValue(dobSubTotalAmount) + "";

    }

    /**
     * Builds one report item per ";;"-separated product, plus one for the additional contribution;
     * with no products the list is empty even when a contribution exists.
     */
    public Vector<TransactionReportItem> getTransactionReportItem() {
        Vector<TransactionReportItem> listtransactionReportItems = new Vector<>();
        if (!products.equalsIgnoreCase("")) {
            String[] individuletranReporeitem = products.split(";;");
            if (individuletranReporeitem != null && individuletranReporeitem.length > 0) {
                for (int i = 0; i < individuletranReporeitem.length; i++) {

                    // Products whose fields are separated by "::" are converted to the "~~" layout
                    // first, so both encodings parse the same way.
                    if (individuletranReporeitem[i] != null && !individuletranReporeitem[i].contains("~~"))
                        individuletranReporeitem[i] = individuletranReporeitem[i].replace("::", "~~");
                    String[] spTransactionReporeitem = individuletranReporeitem[i].split("~~");
                    // Products with fewer than seven fields are skipped; index 1 is never read.
                    if (spTransactionReporeitem != null && spTransactionReporeitem.length > 6) {

                        TransactionReportItem objTransactionReportItem = new TransactionReportItem();
                        String strSource = "";
                        if (spTransactionReporeitem.length > 7) {
                            strSource = spTransactionReporeitem[7];
                            // "", ":" and ":Cash Register" map to "Cash Register" and ":Store" to
                            // "Store"; any other value is kept, and products with only seven
                            // fields get an empty source.
                            if (strSource != null && (strSource.equalsIgnoreCase("") || strSource.equalsIgnoreCase(":") || strSource.equalsIgnoreCase(":Cash Register"))) {
                                strSource = "Cash Register";
                            } else if (strSource != null && (strSource.equalsIgnoreCase("") || strSource.equalsIgnoreCase(":") || strSource.equalsIgnoreCase(":Store"))) {
                                strSource = "Store";
                            }
                        }
                        // Maps field 0 to item, 6 to SKU, 5 to unit price, 2 to quantity, 3 to tax
                        // and 4 to tax deductible, following getProductInfo's parameter order.
                        objTransactionReportItem.getProductInfo(spTransactionReporeitem[0], spTransactionReporeitem[6], spTransactionReporeitem[5], spTransactionReporeitem[2], spTransactionReporeitem[3], spTransactionReporeitem[4], strSource);
                        listtransactionReportItems.add(objTransactionReportItem);
                    }
                }

            }


            if (!additionalContributionTitle.equalsIgnoreCase("")) {
                TransactionReportItem othertransactionReportItem = new TransactionReportItem();
                // The contribution always counts as quantity 1 at its own price.
                othertransactionReportItem.getProductInfo(additionalContributionTitle, addContriDefaultSKU, addContributionPrice, "1", addContributionTaxPrice, addContributionTaxdedPrice, addContriSource);
                listtransactionReportItems.add(othertransactionReportItem);
            }
        }

        return listtransactionReportItems;
    }

    /**
     * Returns the first product source outside the known set, "Store/Cash Register" when products
     * differ in source or a contribution is added to Store products, "Cash Register" when a
     * contribution is added to any other case, and otherwise the last normalized source, or ""
     * when products is empty.
     */
    public String getTransactionReportSource() {
        String strSource = "";
        if (!products.equalsIgnoreCase("")) {
            String[] individuletranReporeitem = products.split(";;");
            if (individuletranReporeitem != null && individuletranReporeitem.length > 0) {
                String strSourceValue = "";

                for (int i = 0; i < individuletranReporeitem.length; i++) {
                    if (individuletranReporeitem[i] != null && !individuletranReporeitem[i].contains("~~"))
                        individuletranReporeitem[i] = individuletranReporeitem[i].replace("::", "~~");
                    String[] spTransactionReporeitem = individuletranReporeitem[i].split("~~");
                    // Only products with a source field, eight or more parts, take part; the
                    // others are ignored.
                    if (spTransactionReporeitem != null && spTransactionReporeitem.length > 7) {
                        strSource = spTransactionReporeitem[7];

                        if (strSource != null && !strSource.equalsIgnoreCase("") && !strSource.equalsIgnoreCase("Cash Register")
                                && !strSource.equalsIgnoreCase("Store") && !strSource.equalsIgnoreCase(":Cash Register")) {

                            return strSource;
                        } else if (strSource != null && (strSource.equalsIgnoreCase("") || strSource.equalsIgnoreCase(":") || strSource.equalsIgnoreCase(":Cash Register"))) {
                            strSource = "Cash Register";
                        } else if (strSource != null && (strSource.equalsIgnoreCase("") || strSource.equalsIgnoreCase(":") || strSource.equalsIgnoreCase(":Store"))) {
                            strSource = "Store";
                        }

                        // Items coming from different sources make a mixed source
                        if (!strSourceValue.equalsIgnoreCase("") && !strSource.equalsIgnoreCase(strSourceValue))
                            return "Store/Cash Register";
                        // Remembers the source of the previous counted product, so that the next
                        // one can be compared with it.
                        strSourceValue = strSource;
                    }
                }

                // An additional contribution counts as a cash register item
                if (!additionalContributionTitle.equalsIgnoreCase("") && !strSourceValue.equalsIgnoreCase("") && strSourceValue.equalsIgnoreCase("Store"))
                    return "Store/Cash Register";

                if (!additionalContributionTitle.equalsIgnoreCase(""))
                    return "Cash Register";


            }
        }
        return strSource;
    }

}
