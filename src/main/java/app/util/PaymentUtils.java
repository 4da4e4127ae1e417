/*
 * Classifies card numbers by leading digits and numeric ranges, checks a card's brand against
 * per-account enable flags, and formats dates and input fields for payment screens.
 * getCreditCardType and the two validity methods test prefixes in the same order and fall back to
 * isDiscoverRange and isJcbRange for ranges a short prefix can't decide. Enable flags come from
 * the static SwiperAppUtils.userAccount, held as strings, or SwiperAppUtils.accountInfo, held as
 * booleans, so those fields must be populated before the validity and list methods run. The
 * EditText helpers install input filters and a counter listener that stay attached to the view.
 */
package app.util;

import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import app.SwiperAppUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PaymentUtils {

    /**
     * Returns true if card is in discover card number range.
     */
    public static boolean isDiscoverRange(String cardNumberString) {

        // A 622 number counts only within these 16-digit bounds; a shorter string such as "6221"
        // parses to 6221.0, falls below the start and returns false.
        if (cardNumberString.startsWith("622")) {
            double startRange = 6221260000000000.00;
            double endRange = 6229259999999999.00;
            // Double.parseDouble throws NumberFormatException if the string holds anything but a
            // number, such as spaces or dashes.
            double cardNumber = Double.parseDouble(cardNumberString);
            if (cardNumber >= startRange && cardNumber <= endRange) return true;
        } else if (cardNumberString.startsWith("64")) {
            double startRange = 6440000000000000.00;
            double endRange = 6499999999999999.00;
            double cardNumber = Double.parseDouble(cardNumberString);
            if (cardNumber >= startRange && cardNumber <= endRange) return true;
        }

        return false;
    }

    /**
     * Returns true if card is in JCB card number range.
     */
    public static boolean isJcbRange(String cardNumberString) {

        // Bounds are inclusive: 3528000000000000 returns true, while prefix 3527 or any number
        // shorter than 16 digits falls outside.
        if (cardNumberString.startsWith("35")) {
            double startJcbRange = 3528000000000000.00;
            double endJcbRange = 3589999999999999.00;
            double cardNumber = Double.parseDouble(cardNumberString);
            if (cardNumber >= startJcbRange && cardNumber <= endJcbRange) return true;
        }

        return false;
    }

    /**
     * Builds a comma-separated list of the brands whose userAccount flag equals "true" ignoring
     * case, always in the order Visa, MasterCard, Discover, American Express, JCB.
     */
    public static String cardTypesValid() {
        String cardTypes = "";
        if (SwiperAppUtils.userAccount.visaEnabled.equalsIgnoreCase("true"))
            cardTypes += "Visa, ";
        if (SwiperAppUtils.userAccount.masterEnabled.equalsIgnoreCase("true"))
            cardTypes += "MasterCard, ";
        if (SwiperAppUtils.userAccount.discoverEnabled.equalsIgnoreCase("true"))
            cardTypes += "Discover, ";
        if (SwiperAppUtils.userAccount.amexEnabled.equalsIgnoreCase("true"))
            cardTypes += "American Express, ";
        if (SwiperAppUtils.userAccount.jcbEnabled.equalsIgnoreCase("true"))
            cardTypes += "JCB, ";

        // Strips the trailing separator, so Visa plus JCB gives "Visa, JCB". The emptiness check
        // keeps substring from getting a negative index when nothing is enabled, in which case an
        // empty string is returned.
        if(!cardTypes.equalsIgnoreCase("") && cardTypes.substring(cardTypes.length() - 2, cardTypes.length()).equalsIgnoreCase(", "))
            cardTypes = cardTypes.substring(0, cardTypes.length() - 2);
        return cardTypes;
    }

    /**
     * Same list as cardTypesValid, but read from the boolean flags on accountInfo.
     */
    public static String cardTypesValidEventAccount() {
        String cardTypes = "";
        if (SwiperAppUtils.accountInfo.visaEnabled)
            cardTypes += "Visa, ";
        if (SwiperAppUtils.accountInfo.masterCardEnabled)
            cardTypes += "MasterCard, ";
        if (SwiperAppUtils.accountInfo.discoverEnabled)
            cardTypes += "Discover, ";
        if (SwiperAppUtils.accountInfo.amexEnabled)
            cardTypes += "American Express, ";
        if (SwiperAppUtils.accountInfo.jcbEnabled)
            cardTypes += "JCB, ";

        if(!cardTypes.equalsIgnoreCase("") && cardTypes.substring(cardTypes.length() - 2, cardTypes.length()).equalsIgnoreCase(", "))
            cardTypes = cardTypes.substring(0, cardTypes.length() - 2);
        return cardTypes;
    }


    /**
     * Formats the current time in the default locale and time zone, with a 12-hour clock and AM/PM
     * marker.
     */
    public static String currentDateReport() {
        Date todayDate = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy hh:mm aa");
        return sdf.format(todayDate);
    }

    /**
     * Caps editname at maxLength characters, limits it to the character set chosen by type, and
     * keeps char_left showing how many characters remain.
     */
    public static void filtertoedittext(final EditText editname, final TextView char_left, final int maxLength, final String type) {
        editname.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(maxLength),
                new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence src, int start,
                                               int end, Spanned dst, int dstart, int dend) {
                        // Deletions arrive as an empty source and must pass, or backspace would be
                        // blocked.
                        if (src.equals("")) { // for backspace
                            return src;
                        }
                        // Each type allows a different set: "camp" allows &, "tracker" leaves it
                        // out, "TandC" adds $, and "urlCamp" allows only letters, digits,
                        // underscore and hyphen. A type matching none of these rejects all typed
                        // input.
                        if (type.equalsIgnoreCase("camp")) {
                            if (src.toString().matches("[a-zA-Z0-9,.#&'\\-\\s]+")) {
                                return src;
                            }
                        } else if (type.equalsIgnoreCase("tracker")) {
                            if (src.toString().matches("[a-zA-Z0-9,.#'\\-\\s]+")) {
                                return src;
                            }
                        } else if (type.equalsIgnoreCase("TandC")) {
                            if (src.toString().matches("[a-zA-Z0-9,.$#'\\-\\s]+")) {
                                return src;
                            }
                        } else if (type.equalsIgnoreCase("urlCamp")) {
                            if (src.toString().matches("[a-zA-Z0-9_-]+")) {
                                return src;
                            }
                        }

                        // Returning an empty string discards the whole inserted chunk, so a paste
                        // with one disallowed character is dropped entirely.
                        return "";
                    }
                }
        });

        editname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Text made only of whitespace still shows the full maxLength left, even though
                // those spaces count against the length filter.
                if (editname.getText().toString().trim().equalsIgnoreCase("")) {
                    char_left.setText(maxLength + " chars left");
                } else {
                    // With maxLength 50 and text "abc", this shows "47 chars left".
                    int maxLength1 = maxLength - (editname.getText().length());
                    char_left.setText(maxLength1 + " chars left");
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Tests prefixes in order and returns the first brand that matches; an unmatched number yields
     * an empty string.
     */
    public static String getCreditCardType(String cardNumber) {

        if (cardNumber.startsWith("4")) {
            return "Visa";
        }
        if (cardNumber.startsWith("51") || cardNumber.startsWith("52") || cardNumber.startsWith("53") || cardNumber.startsWith("54") || cardNumber.startsWith("55")) {
            return "MasterCard";
        }
        // Discover is tested before American Express and Diners, and isDiscoverRange can throw on
        // non-numeric input that starts with 622 or 64.
        if (cardNumber.startsWith("6011") || cardNumber.startsWith("65") || isDiscoverRange(cardNumber)) {
            return "Discover";

        }
        if (cardNumber.startsWith("34") || cardNumber.startsWith("37")) {
            return "American Express";
        }
        if (cardNumber.startsWith("30") || cardNumber.startsWith("36") || cardNumber.startsWith("38")) {
            return "Diners";
        }
        // No earlier test covers prefix 35, so JCB is decided only by range here.
        if (isJcbRange(cardNumber))
            return "JCB";

        return "";
    }

    /**
     * Allows at most six characters, each a digit or a dot, so an amount like 1234.5 fits but
     * 12345.67 cannot be entered in full.
     */
    public static void getFilterNumber(EditText editamount) {

        editamount.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(6),
                new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence src, int start,
                                               int end, Spanned dst, int dstart, int dend) {
                        if (src.equals("")) { // for backspace
                            return src;
                        }
                        if (src.toString().matches("[0-9.]+")) {
                            return src;
                        }

                        return "";
                    }
                }
        });
    }

    /**
     * Converts a 24-hour "yyyy-MM-dd HH:mm:ss" string to the display format used by
     * currentDateReport, so a time of 13:05:00 is shown as 01:05 PM.
     */
    public static String getFormatedDateForeventsdates(String datestring) {

        SimpleDateFormat inFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat outFormat = new SimpleDateFormat("MMM dd, yyyy hh:mm aa");

        try {

            // Parsing the date
            Date date = inFormat.parse(datestring);

            //formatting the dateString to convert it into a String
            datestring = outFormat.format(date);

            return datestring;

        } catch (ParseException e) {
            // On a parse failure the trace is printed and the input string is returned unchanged.
            e.printStackTrace();
        }

        return datestring;
    }

    public static boolean hasAbovMarshmallowe() {

        // The comparison is strict: API level M itself returns false, and only later levels return
        // true.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.M;

    }

    /**
     * Finds the brand by prefix, in the same order as getCreditCardType, and returns that brand's
     * userAccount flag. A null userAccount, a Diners prefix or any unmatched number returns false.
     */
    public static boolean isCreditCardTypeValid(String cardNumber) {

        boolean isValidCreditCardtype = false;
        if (SwiperAppUtils.userAccount != null) {
            if (cardNumber.startsWith("4")) {
                if (SwiperAppUtils.userAccount.visaEnabled.equalsIgnoreCase("true")) {
                    isValidCreditCardtype = true;
                } else
                    isValidCreditCardtype = false;
            } else if (cardNumber.startsWith("2") || cardNumber.startsWith("51") || cardNumber.startsWith("52") || cardNumber.startsWith("53") || cardNumber.startsWith("54") || cardNumber.startsWith("55")) {
                // Reached for prefix 2 as well as 51 to 55, so a number starting with 2 is checked
                // against the MasterCard flag.
                if (SwiperAppUtils.userAccount.masterEnabled.equalsIgnoreCase("true")) {
                    isValidCreditCardtype = true;
                } else
                    isValidCreditCardtype = false;
            } else if (cardNumber.startsWith("6011") || cardNumber.startsWith("65") || isDiscoverRange(cardNumber)) {
                if (SwiperAppUtils.userAccount.discoverEnabled.equalsIgnoreCase("true")) {
                    isValidCreditCardtype = true;
                } else
                    isValidCreditCardtype = false;
            } else if (cardNumber.startsWith("34") || cardNumber.startsWith("37")) {
                if (SwiperAppUtils.userAccount.amexEnabled.equalsIgnoreCase("true")) {
                    isValidCreditCardtype = true;
                } else
                    isValidCreditCardtype = false;
            } else if (isJcbRange(cardNumber)) {
                // Reached only when no prefix above matched and isJcbRange holds.
                if (SwiperAppUtils.userAccount.jcbEnabled.equalsIgnoreCase("true")) {
                    isValidCreditCardtype = true;
                } else
                    isValidCreditCardtype = false;
            }
        }
        return isValidCreditCardtype;
    }

    /**
     * Mirrors isCreditCardTypeValid but reads boolean flags from accountInfo and has no prefix-2
     * MasterCard branch, so such numbers return false.
     */
    public static boolean isCreditCardTypeValidEventAccount(String cardNumber) {

        boolean isValidCreditCardtype = false;
        // Only userAccount is null-checked, yet the flags are read from accountInfo.
        if (SwiperAppUtils.userAccount != null) {
            if (cardNumber.startsWith("4")) {
                if (SwiperAppUtils.accountInfo.visaEnabled) {
                    isValidCreditCardtype = true;
                } else
                    isValidCreditCardtype = false;
            } else if (cardNumber.startsWith("51") || cardNumber.startsWith("52") || cardNumber.startsWith("53") || cardNumber.startsWith("54") || cardNumber.startsWith("55")) {
                if (SwiperAppUtils.accountInfo.masterCardEnabled) {
                    isValidCreditCardtype = true;
                } else
                    isValidCreditCardtype = false;
            } else if (cardNumber.startsWith("6011") || cardNumber.startsWith("65") || isDiscoverRange(cardNumber)) {
                if (SwiperAppUtils.accountInfo.discoverEnabled) {
                    isValidCreditCardtype = true;
                } else
                    isValidCreditCardtype = false;
            } else if (cardNumber.startsWith("34") || cardNumber.startsWith("37")) {
                if (SwiperAppUtils.accountInfo.amexEnabled) {
                    isValidCreditCardtype = true;
                } else
                    isValidCreditCardtype = false;
            } else if (isJcbRange(cardNumber)) {
                if (SwiperAppUtils.accountInfo.jcbEnabled) {
                    isValidCreditCardtype = true;
                } else
                    isValidCreditCardtype = false;
            }

        }
        return isValidCreditCardtype;
    }

}
