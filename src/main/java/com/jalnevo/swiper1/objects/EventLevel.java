package com.jalnevo.swiper1.objects;

import app.SwiperAppUtils;
import app.payment.Attendee;
import app.payment.Entity;
import app.payment.Token;

import java.io.Serializable;
import java.util.Vector;

public class EventLevel extends Entity implements Serializable {

    // ** Variable for API parameters start
    public String LID = "";
    public int Order = -1;
    public String LName = "";
    public String CName = "";
    /**
     * -1 for TINV and AINV means the inventory has not been set.
     */
    public long TINV = -1;// total Inventory
    public long AINV = -1;// Available Inventory
    public String Sdate = "";    // start date
    public String Edate = "";      // end date
    /**
     * TIN is the number of attendees per ticket; totals divide the attendee count by it.
     */
    public long TIN = 1;
    public double Price = 0.0;
    public double Taxp = 0.0d;
    public double Taxdp = 0.0;
    public double AddFee = 0.0;
    public long qty = 0;
    public int pos = 0;
    // ** Variable for API parameters End

    // ** Variable for Self values

    // attendees available for this level
    public Vector<Attendee> vctCPAttendee = new Vector<Attendee>();

    public Vector<Token> vctAttendeeLabels = new Vector<Token>();

    public String sku = "";
    // attendees bought for this level
    public Vector<Attendee> vctAttendees = new Vector<Attendee>();

    public EventLevel() {
    }

    /**
     * Price plus additional fee
     */
    public double getprice() {
        // Price and fee are rounded to two decimals through a string and parsed back, e.g. 10.005
        // + 0 gives a value of about 10.0 or 10.01, depending on the formatter.
        return Double.parseDouble(SwiperAppUtils
                .getTwoDecimalPlacesValue((Price + AddFee)));
    }

    /**
     * Tax deducible fair market value
     */
    public double taxDedPrice() {
        return Double.parseDouble(SwiperAppUtils
                .getTwoDecimalPlacesValue(Taxdp));
    }

    /**
     * Tax price
     */
    public double taxPrice() {
        // The tax percentage is applied to the rounded price: price 20.00 with Taxp 7.5 gives
        // 1.50.
        return Double.parseDouble(SwiperAppUtils
                .getTwoDecimalPlacesValue((getprice() * Taxp / 100.0)));
    }

    /**
     * Total price = total quantity * price of per item .
     */
    public double totalPrice() {
        // When attendees are not counted one by one, quantity is attendees divided by TIN using
        // integer division, so 5 attendees with TIN 2 give qty 2. This also overwrites the qty
        // field.
        qty = (!SwiperAppUtils.attendeeManager.enabled && TIN > 1) ? (vctAttendees
                .size() / TIN) : vctAttendees.size();
        return Double.parseDouble(SwiperAppUtils
                .getTwoDecimalPlacesValue(qty * getprice()));
    }

    /**
     * return total price + tax
     */
    public double totalPriceText() {
        // Recomputes qty the same way as totalPrice, then adds qty times the tax on each item: qty
        // 2 at 20.00 with 7.5% gives 43.00.
        qty = (!SwiperAppUtils.attendeeManager.enabled && TIN > 1) ? (vctAttendees
                .size() / TIN) : vctAttendees.size();

        return Double.parseDouble(SwiperAppUtils
                .getTwoDecimalPlacesValue((qty * getprice())
                        + (qty * (getprice() * Taxp / 100.0))));
    }

    /**
     * Total price of Tax deducible amount
     */
    public double totalTaxDedPrice() {
        // Uses qty as last stored without recomputing it, so it reflects the latest call to
        // totalPrice, totalPriceText or totalTaxPrice.
        return Double.parseDouble(SwiperAppUtils
                .getTwoDecimalPlacesValue((qty * Taxdp)));
    }

    /**
     * Total price of Tax price = quantity * (total price *tax price/100)
     */
    public double totalTaxPrice() {
        qty = (!SwiperAppUtils.attendeeManager.enabled && TIN > 1) ? (vctAttendees
                .size() / TIN) : vctAttendees.size();
        return Double.parseDouble(SwiperAppUtils
                .getTwoDecimalPlacesValue((qty * (getprice() * Taxp / 100.0))));
    }
}
