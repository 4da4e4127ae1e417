/*
 * Extends Entity with merchant, terminal and device settings. It packs the base order mode, two
 * option flags and a custom payment list into one string joined by "::". getOrderModeCustomPayemnt
 * parses such a string back into those parts. getCustomPayment splits the custom payment list on
 * ";;" into TextHolder entries.
 */
package app.payment;

import java.util.Vector;

public class OrderSettings extends Entity {

    public String accountId = "";
    public String terminalId = "";
    public String deviceSerial = "";
    public String baseOrderMode = "Production";
    public String merchantName = "";
    public String merchantEmail = "";
    public String merchantPhone = "";
    public String merchantAddress = "";
    public String merchantCountry = "";
    public String customPaymentList = "";

    public String orderOption1 = "false";
    public String orderOption2 = "false";

    public String deviceType = "Swiper1-Bluetooth";

    public OrderSettings() {}

    public OrderSettings(String value) {}

    /**
     * Appends each non-empty part after the base mode; the defaults give
     * "Production::false::false", and a custom list "Cash;;Check" adds "::Cash;;Check".
     */
    public String getOrderMode(){
        String ordMode = baseOrderMode;
        if(!orderOption1.equalsIgnoreCase("")) {
            ordMode += "::" + orderOption1;
        }

        if(!orderOption2.equalsIgnoreCase("")) {
            ordMode += "::" + orderOption2;
        }

        if(!customPaymentList.equalsIgnoreCase("")) {
            ordMode += "::" + customPaymentList;
        }

        return ordMode;
    }

    public void getOrderModeCustomPayemnt(String ordMode) {

        // Without "::" the whole input becomes the base mode, and the options and custom list keep
        // their current values.
        if(ordMode.contains("::")) {
            String[] modeStrings = ordMode.split("::");
            if(modeStrings != null) {
                baseOrderMode = modeStrings[0];
                // Three or more parts set both options, and a fourth part sets the custom list;
                // exactly two parts treat the second as the custom list and leave the options
                // unchanged.
                if(modeStrings.length > 2) {
                    orderOption1 = modeStrings[1];
                    orderOption2 = modeStrings[2];
                    if(modeStrings.length > 3) {
                        customPaymentList = modeStrings[3];
                    }
                } else if(modeStrings.length > 1) {
                    customPaymentList = modeStrings[1];
                }
            }
        } else {
            baseOrderMode = ordMode;
        }
    }

    /**
     * Builds a new vector on every call with one TextHolder per ";;"-separated entry; an empty
     * list gives an empty vector.
     */
    public Vector<TextHolder> getCustomPayment() {
        Vector<TextHolder> customPaymentnotes = new Vector<TextHolder>();

        if(!customPaymentList.equalsIgnoreCase("")) {
            String[] arrPaymenNotes = customPaymentList.split(";;");
            if(arrPaymenNotes != null && arrPaymenNotes.length > 0) {
                for(int i = 0; i < arrPaymenNotes.length; i++) {
                    TextHolder tHolder = new TextHolder(arrPaymenNotes[i]);
                    customPaymentnotes.add(tHolder);
                }
            }
        }

        return customPaymentnotes;
    }

}
