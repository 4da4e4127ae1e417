package com.symevan.ble;

import com.symevan.CommandStrings;
import com.symevan.Settings;

/**
 * Complete pin pad open commands, one for each pin encryption type.
 */
public class PinPadEvent {

    /**
     * Built once from Settings when the class loads.
     */
    public static String PIN_TYPE_3DES = pinOpen(Settings.PIN_TYPE_3DES);
    public static String PIN_TYPE_DUKPT = pinOpen(Settings.PIN_TYPE_DUKPT);
    public static String PIN_TYPE_PLAIN = pinOpen(Settings.PIN_TYPE_PLAIN_TEXT);

    private static String pinOpen(int type) {
        // The command, then the pin type byte, then a 00 byte, separated by spaces that
        // writeCipherCode strips.
        return CommandStrings.pinOpenCommand + " " + Settings.getHexString(type) + " 00";
    }
}
