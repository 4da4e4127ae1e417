/*
 * Holds the SMS receipt switch and two receipt templates, one for single payments and one for
 * recurring payments. Templates contain placeholders such as {FN}, {$}, {Date}, {RPD}, {RIN} and
 * <Org name>, and the text "No" or "" stands for the default template. getStoreResponse and
 * setStoreResponse convert to and from a '~'-separated string. getSMSJson wraps toJsonArray's
 * object under the key SMSReceiptSettings, and the getSmsText methods fill in the organization
 * name from SwiperAppUtils.userAccount.
 */
package app.payment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.SwiperAppUtils;

public class SmsReceiptSettings
{
    public boolean smsReceiptOn = false;
    public String singlePaymentText = "";
    public String recurringPaymentText = "";

    public SmsReceiptSettings() {}

    /**
     * Both arguments must be non-null. "" or "No", in any case, is replaced by the default
     * template before the currency step.
     */
    public SmsReceiptSettings(String singlePaymentText,
                              String recurringPaymentText)
    {
        this.singlePaymentText = singlePaymentText;

        this.recurringPaymentText = recurringPaymentText;

        if (singlePaymentText.equalsIgnoreCase("") ||
                this.singlePaymentText.equalsIgnoreCase("No"))
        {
            this.singlePaymentText = "Thank you {FN} for your payment " +
                    "of {$} to <Org name> on {Date}";
        }

        if (this.recurringPaymentText.equalsIgnoreCase("") ||
                this.recurringPaymentText.equalsIgnoreCase("No"))
        {
            this.recurringPaymentText =
                    "Thank you {FN} for your payment of {$} to <Org name> on {Date} " +
                            "to be repeated every {RPD} for {RIN} times";
        }

        // Replaces every '$' character, so with the symbol "€" the token {$} becomes {€}. Only
        // this constructor does this; setStoreResponse does not.
        if (SwiperAppUtils.currencySymbol != null)
        {
            this.singlePaymentText = this.singlePaymentText.replace("$", SwiperAppUtils.currencySymbol);
            this.recurringPaymentText = this.recurringPaymentText.replace("$", SwiperAppUtils.currencySymbol);
        }
    }

    /**
     * Reads from the argument, not from this instance. A "No" template is sent as "", and any
     * other text, including an empty one, is sent unchanged.
     */
    public final JSONArray toJsonArray(SmsReceiptSettings smsReceiptSettings)
    {
        JSONArray jsonArray = new JSONArray();

        JSONObject jsonObject = new JSONObject();

        try
        {
            // The boolean is sent as the string "1" or "0".
            jsonObject.put("SMSReceiptOn",
                    ("" + smsReceiptSettings.smsReceiptOn).equalsIgnoreCase("true")? "1": "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (smsReceiptSettings.singlePaymentText.equalsIgnoreCase("No"))
        {
            try
            {
                jsonObject.put("singlePaymentText", "");
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        } else
        {
            try
            {
                jsonObject.put("singlePaymentText", smsReceiptSettings.singlePaymentText);
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        if (smsReceiptSettings.recurringPaymentText.equalsIgnoreCase("No"))
        {
            try
            {
                jsonObject.put("recurringpaymentText", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else
        {
            try
            {
                jsonObject.put("recurringpaymentText", smsReceiptSettings.recurringPaymentText);
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        jsonArray.put(jsonObject);

        return jsonArray;
    }

    public JSONObject getSMSJson(SmsReceiptSettings smsReceiptSettings)
    {
        JSONObject storedValue = new JSONObject();

        try
        {
            storedValue.put("Key", "SMSReceiptSettings");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try
        {
            storedValue.put("Value", toJsonArray(smsReceiptSettings));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return storedValue;
    }

    /**
     * Replaces "<Org name>" with the account name, or with "" when no account or name is set. The
     * result is stored back into singlePaymentText, so later calls and getStoreResponse see the
     * filled-in name.
     */
    public String getSmsText()
    {
        if (this.singlePaymentText.contains("<Org name>") ||
                this.singlePaymentText.contains("<org name>"))
        {
            String orgName = "";

            if (SwiperAppUtils.userAccount != null &&
                    SwiperAppUtils.userAccount.accountName != null)
            {
                orgName = "" + SwiperAppUtils.userAccount.accountName;
            }

            this.singlePaymentText = this.singlePaymentText.replace("<Org name>", orgName);
        }

        return this.singlePaymentText;
    }

    /**
     * Builds the default single-payment text with the organization name and leaves the fields
     * untouched. SwiperAppUtils.userAccount must be non-null, because it is read without a check.
     */
    public String getSmsTextDeafult()
    {
        String orgName = "" + SwiperAppUtils.userAccount.accountName;

        String defaultText = "Thank you {FN} for your payment " +
                "of {$} to <Org name> on {Date}".replace("<Org name>", orgName);

        return defaultText;
    }

    /**
     * Recurring version of getSmsTextDeafult, with the same requirement that userAccount is
     * non-null.
     */
    public String getSmsTextDeafultRecurring()
    {
        String orgName = "" + SwiperAppUtils.userAccount.accountName;
        String defaultrecurringText = "Thank you {FN} for your payment of {$} to <Org name> on {Date} to be repeated every {RPD} for {RIN} times".replace("<Org name>", orgName);

        return defaultrecurringText;
    }

    /**
     * Fills in and writes back the name the same way as getSmsText, applied to
     * recurringPaymentText.
     */
    public String getSmsTextRecurring()
    {
        if (this.recurringPaymentText.contains("<Org name>") ||
                this.recurringPaymentText.contains("<org name>"))
        {
            String orgName = "";

            if (SwiperAppUtils.userAccount != null &&
                    SwiperAppUtils.userAccount.accountName != null)
            {
                orgName = "" + SwiperAppUtils.userAccount.accountName;
            }

            this.recurringPaymentText = this.recurringPaymentText.replace("<Org name>", orgName);
        }

        return this.recurringPaymentText;
    }

    /**
     * Empty texts are stored as "No" so that every part stays non-empty and split in
     * setStoreResponse still finds three parts. Example: on, "" and "Hi" give "true~No~Hi".
     */
    public String getStoreResponse()
    {
        String storedValue = smsReceiptOn? "true": "false";
        storedValue += "~" + (singlePaymentText.equalsIgnoreCase("")?
                "No": singlePaymentText);
        storedValue += "~" + (recurringPaymentText.equalsIgnoreCase("")?
                "No": recurringPaymentText);

        return storedValue;
    }

    /**
     * Null or empty input resets both texts to their defaults and leaves smsReceiptOn as it was.
     */
    public void setStoreResponse(String encodedValue)
    {
        if (encodedValue != null && !encodedValue.equalsIgnoreCase(""))
        {
            String[] temp = encodedValue.split("~");

            // With two or more parts, the switch and the single-payment text are set, and "No" in
            // any case becomes the default template.
            if (temp != null && temp.length > 1)
            {
                smsReceiptOn = temp[0].equalsIgnoreCase("true");
                singlePaymentText = !temp[1].equalsIgnoreCase("No")? temp[1]:
                        "Thank you {FN} for your payment of {$} to <Org name> on {Date}";
            }

            // The recurring text changes only when a third part exists; otherwise it keeps its
            // current value.
            if (temp != null && temp.length > 2)
            {
                if (!temp[2].equalsIgnoreCase("No"))
                { recurringPaymentText = temp[2]; }
                else
                    recurringPaymentText = "Thank you {FN} for your payment of {$} " +
                            "to <Org name> on {Date} to be repeated every {RPD} for {RIN} times";

            }
        } else
        {
            singlePaymentText = "Thank you {FN} for your payment of {$} to <Org name> on {Date}";
            recurringPaymentText = "Thank you {FN} for your payment of {$} " +
                    "to <Org name> on {Date} to be repeated every {RPD} for {RIN} times";
        }
    }
}
