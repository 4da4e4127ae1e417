package com.jalnevo.swiper1.objects;

import app.payment.Entity;

import java.io.Serializable;

public class OptionsObject extends Entity implements Serializable {

    public int OrderNum = -1;
    public int OrderNumName = -1;
    public String optionId = "";
    public String title = "";
    public String type = "";
    public boolean IsActive = true;
    public int selctedPosition = -1;
    public double selctedAmount = 0.0;
    public String selctedText = "";
    public double unitprice = 0.0;
    public double FMV = 0.0;
    public String imageid = "";
    public String productName = "";
    public int optOrder = 0;
    public String SKU = "";

    public OptionsObject() {
    }

    public String getIsActiveSKU() {
        // Stores both values as "true;;SKU" and is read back by setIsActiveSKU.
        return (IsActive ? "true" : "false") + ";;" + SKU;
    }

    public void setIsActiveSKU(String text) {
        // With ";;" but an empty SKU part, such as "false;;", the trailing empty string is kept,
        // so IsActive still changes and SKU is left as it is.
        if (text.contains(";;")) {
            String array[] = text.split(";;", -1);
            if (array != null && array.length > 1) {
                // Any value other than "true", ignoring case, makes the option inactive.
                IsActive = array[0].equalsIgnoreCase("true");
                if (array[1] != null && !array[1].equalsIgnoreCase("")) {
                    SKU = array[1];
                }
            }
        } else {
            // Text without the separator sets only IsActive and leaves SKU untouched.
            IsActive = text.equalsIgnoreCase("true");
        }
    }

}
