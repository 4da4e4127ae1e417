/*
 * Holds recurring-payment defaults and seven per-period options, and converts them to and from two
 * string forms and one JSON settings entry. getStoreResponserecurring and
 * setStoreResponserecurring use a single ';'-separated string: six scalar fields followed by each
 * option's getValue text. The setisselected methods read ';'-separated lists of enabled flags and
 * detail strings into the options. The jointotal methods write those lists back in the same order.
 * getDefaultRecurringJson wraps toJsonArray's single object under the key
 * RecurringPaymentSettings.
 */
package app.payment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecurringSettings
{
    public boolean recurringPaymentOn = false;
    public String defaultRecurringMethod = "Subscription";
    public String defaultPeriodicity = "";
    /**
     * -1 means the interval is unset; toJsonArray sends it as 0.
     */
    public int defaultInterval = -1;
    public boolean setToIndefinite = false;
    public boolean lockOptions = false;

    /**
     * Seven slots in a fixed order, each starting enabled with an empty detail. Every method here
     * indexes them by position, so any list read or written must keep this order.
     */
    public FlaggedValue[] periodOptions = {
            new FlaggedValue(true, ""),
            new FlaggedValue(true, ""),
            new FlaggedValue(true, ""),
            new FlaggedValue(true, ""),
            new FlaggedValue(true, ""),
            new FlaggedValue(true, ""),
            new FlaggedValue(true, "")
    };


    /**
     * Sets each option's enabled flag from a list such as "1;0;1;1;1;1;1", where only "1" turns an
     * option on. split drops trailing empty entries, so Values must yield at least seven entries;
     * otherwise ArrayIndexOutOfBoundsException is thrown.
     */
    public void setisselectedPc(String Values)
    {
        String[] selectedValues = Values.split(";");

        periodOptions[0].enabled = selectedValues[0].equalsIgnoreCase("1");
        periodOptions[1].enabled = selectedValues[1].equalsIgnoreCase("1");
        periodOptions[2].enabled = selectedValues[2].equalsIgnoreCase("1");
        periodOptions[3].enabled = selectedValues[3].equalsIgnoreCase("1");
        periodOptions[4].enabled = selectedValues[4].equalsIgnoreCase("1");
        periodOptions[5].enabled = selectedValues[5].equalsIgnoreCase("1");
        periodOptions[6].enabled = selectedValues[6].equalsIgnoreCase("1");
    }

    public void setisselectedPcSKU(String Values)
    {
        // The -1 limit keeps trailing empty entries, so "a;b;;;;;" still yields seven entries and
        // clears the last five details.
        String[] selectedValues = Values.split(";", -1);

        // With fewer than six entries, every detail is left unchanged.
        if (selectedValues != null && selectedValues.length > 5)
        {
            periodOptions[0].detail = selectedValues[0];
            periodOptions[1].detail = selectedValues[1];
            periodOptions[2].detail = selectedValues[2];
            periodOptions[3].detail = selectedValues[3];
            periodOptions[4].detail = selectedValues[4];
            periodOptions[5].detail = selectedValues[5];

            // the seventh entry may be absent
            if (selectedValues.length > 6)
            {
                periodOptions[6].detail = selectedValues[6];
            }
        }
    }


    /**
     * Joins each option's getValue with ';' and no trailing separator, so seven options give six
     * separators. This forms the tail of getStoreResponserecurring.
     */
    public final String jointotal()
    {
        String returnValue = "";

        for (int i = 0; i < periodOptions.length; i++)
        {
            String selectedValues = periodOptions[i].getValue();
            returnValue += selectedValues + (i == periodOptions.length - 1? "": ";");
        }

        return returnValue;
    }

    /**
     * Joins the detail strings the same way, producing the format that setisselectedPcSKU reads
     * back.
     */
    public final String jointotalSKU()
    {
        String returnValue = "";

        for (int i = 0; i < periodOptions.length; i++)
        {
            String selectedValues = periodOptions[i].detail;
            returnValue += selectedValues + (i == periodOptions.length - 1? "": ";");
        }

        return returnValue;
    }

    /**
     * Writes the enabled flags as "1" or "0" in option order, the format that setisselectedPc
     * parses.
     */
    public final String jointotalSelected()
    {
        String returnValue = "";

        for (int i = 0; i < periodOptions.length; i++)
        {
            String selectedValues = ("" + periodOptions[i].enabled).equalsIgnoreCase("true")? "1": "0";
            returnValue += selectedValues + (i == periodOptions.length - 1? "": ";");
        }

        return returnValue;
    }

    /**
     * Reads from the argument, not from this instance, and returns an array holding a single
     * object with booleans written as "1" or "0".
     */
    public final JSONArray toJsonArray(RecurringSettings recurringSettings)
    {
        JSONArray jsonArray = new JSONArray();

        JSONObject jsonObject = new JSONObject();

        try
        {
            jsonObject.put("recurringPaymentOn",
                    ("" + recurringSettings.recurringPaymentOn).equalsIgnoreCase("true")? "1": "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try
        {
            jsonObject.put("defaultrecurringmethod", recurringSettings.defaultRecurringMethod);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try
        {
            jsonObject.put("defRecurringPeriodicity", recurringSettings.defaultPeriodicity);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try
        {
            // Example: defaultInterval -1 is sent as 0, and 4 is sent as 4.
            jsonObject.put("defRecurringInterval",
                    recurringSettings.defaultInterval == -1? 0: recurringSettings.defaultInterval);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try
        {
            jsonObject.put("lockOptions",
                    ("" + recurringSettings.lockOptions).equalsIgnoreCase("true")? "1": "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try
        {
            jsonObject.put("setToIndefinite",
                    ("" + recurringSettings.setToIndefinite).equalsIgnoreCase("true")? "1": "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try
        {
            jsonObject.put("recurringPeriodOptions", recurringSettings.jointotalSelected());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try
        {
            jsonObject.put("recurringPeriodsSKU", recurringSettings.jointotalSKU());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        jsonArray.put(jsonObject);

        return jsonArray;
    }

    /**
     * The result has the shape {"Key":"RecurringPaymentSettings","Value":[{...}]}, where the array
     * comes from toJsonArray.
     */
    public JSONObject getDefaultRecurringJson(RecurringSettings recurringSettings)
    {
        JSONObject storedValue = new JSONObject();

        try
        {
            storedValue.put("Key", "RecurringPaymentSettings");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try
        {
            storedValue.put("Value", toJsonArray(recurringSettings));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return storedValue;
    }

    /**
     * Example: on, "Subscription", "Monthly", interval 3, not indefinite and unlocked gives
     * "true;Subscription;Monthly;3;false;false;" followed by the seven option values.
     */
    public String getStoreResponserecurring()
    {
        return recurringPaymentOn
                + ";" + defaultRecurringMethod
                + ";" + defaultPeriodicity
                + ";" + defaultInterval
                + ";" + setToIndefinite
                + ";" + lockOptions
                + ";" + jointotal();
    }

    /**
     * Reverses getStoreResponserecurring. Null or empty input changes nothing.
     */
    public void setStoreResponserecurring(String encodedValue)
    {
        if (encodedValue != null && !encodedValue.equalsIgnoreCase(""))
        {
            // split drops trailing empty entries, so empty option values at the end lower the
            // count.
            String[] temp = encodedValue.split(";");

            // All six scalar fields are required; a shorter string leaves every field as it was.
            if (temp != null && temp.length > 5)
            {
                recurringPaymentOn = Boolean.parseBoolean(temp[0]);
                defaultRecurringMethod = temp[1];
                defaultPeriodicity = temp[2];
                // A non-numeric interval throws NumberFormatException out of this method.
                defaultInterval = Integer.parseInt(temp[3]);
                setToIndefinite = Boolean.parseBoolean(temp[4]);
                lockOptions = Boolean.parseBoolean(temp[5]);

                // Options are restored only when all of the first six are present, which means
                // twelve or more entries. The seventh is optional, so a string with six options
                // still loads.
                if (temp.length > 11)
                {
                    periodOptions[0] = new FlaggedValue(temp[6]);
                    periodOptions[1] = new FlaggedValue(temp[7]);
                    periodOptions[2] = new FlaggedValue(temp[8]);
                    periodOptions[3] = new FlaggedValue(temp[9]);
                    periodOptions[4] = new FlaggedValue(temp[10]);
                    periodOptions[5] = new FlaggedValue(temp[11]);

                    if (temp.length > 12)
                    {
                        periodOptions[6] = new FlaggedValue(temp[12]);
                    }
                }
            }

            // "Select Period" is a placeholder, not a real periodicity
            if(defaultPeriodicity != null && defaultPeriodicity.equalsIgnoreCase("Select Period"))
                defaultPeriodicity = "";
        }

    }
}
