/*
 * Holds the filter, sort and paging settings for a donation list and moves them between three
 * forms. prepareFilterSortInput builds a request object and adds the organization ID from the
 * shared SwiperAppUtils.accountId. setFilterSortBackup writes a smaller snapshot string that
 * getParse reads back; the snapshot covers the amounts, day range, ShortOutSent and the three sort
 * orders, but not the name, record ID or page. setShoutoutFilterSortObj copies every field from
 * another instance. Each JSON key is written or read in its own try block, so a failing key leaves
 * the other keys unaffected.
 */
package app.payment;

import org.json.JSONException;
import org.json.JSONObject;

import app.SwiperAppUtils;

public class DonationFilterSort
{
    /**
     * Fields are public and set directly by callers. Their initial values stay in place until
     * getParse or setShoutoutFilterSortObj overwrites them.
     */
    public String searchName = "";
    public long recordId = 0;
    public double minAmount = 0;
    /**
     * A negative value, -1 by default, means there is no upper limit. Both JSON writers send it as
     * an empty string instead of a number.
     */
    public double maxAmount = -1;
    public int pageSize = 25;
    public int pageNo = 1;
    /**
     * prepareFilterSortInput sends zero or a negative value as 99, but setFilterSortBackup stores
     * it unchanged.
     */
    public int lastNoOfDays = 10;
    public int shortOutSent = 0;
    /**
     * This is the only sort order that starts non-empty. When the key is missing, getParse resets
     * it to "" rather than "ASC".
     */
    public String orderByDonation = "ASC";
    public String orderByAlphabetically = "";
    public String orderByDate = "";

    public DonationFilterSort() {}

    /**
     * Expects the string written by setFilterSortBackup. jsonObject must not be null, because
     * equalsIgnoreCase is called on it first.
     */
    public void getParse(String jsonObject)
    {
        if (!jsonObject.equalsIgnoreCase(""))
        {
            if (jsonObject.contains("{"))
                {}
        }

        try
        {
            // Invalid JSON throws here and jumps to the outer catch, so no field is changed.
            JSONObject json = new JSONObject(jsonObject);

            try
            {
                // getDofuble throws JSONException for a missing key or a non-numeric value, which
                // sends each bad key to its own default without affecting the rest.
                minAmount = json.getDouble("MinAmount");
            } catch (JSONException ex)
            {
                ex.printStackTrace();

                minAmount = 0;
            }

            try
            {
                maxAmount = json.getDouble("MaxAmount");
            } catch (JSONException ex)
            {
                ex.printStackTrace();

                // A missing or empty MaxAmount becomes -1, so the upper limit is left open.
                maxAmount = -1;
            }

            try
            {
                // A missing or non-integer value resets the window to its initial 10 days.
                lastNoOfDays = json.getInt("LastNoOfDays");
            } catch (JSONException ex)
            {
                ex.printStackTrace();

                lastNoOfDays = 10;
            }

            try
            {
                shortOutSent = json.getInt("ShortOutSent");
            } catch (JSONException ex)
            {
                ex.printStackTrace();

                shortOutSent = 0;
            }

            try
            {
                // Each of the three sort strings falls back to "", meaning no order for that
                // column.
                orderByDonation = json.getString("OrderByDonation");
            } catch (JSONException ex)
            {
                ex.printStackTrace();

                orderByDonation = "";
            }

            try
            {
                orderByAlphabetically = json.getString("OrderByAlphabetically");
            } catch (JSONException ex)
            {
                ex.printStackTrace();

                orderByAlphabetically = "";
            }

            try
            {
                orderByDate = json.getString("OrderByDate");
            } catch (JSONException ex)
            {
                ex.printStackTrace();

                orderByDate = "";
            }
        } catch (JSONException ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Builds a fresh object from the current fields on each call. recordId is not included.
     */
    public JSONObject prepareFilterSortInput()
    {
        JSONObject json = new JSONObject();

        try
        {
            json.put("Name",  searchName);
        } catch (JSONException ex)
        {
            ex.printStackTrace();
        }

        try
        {
            // Reads the shared account ID at call time, so it must be set before the request is
            // built.
            json.put("OrganizationID",  SwiperAppUtils.accountId);
        } catch (JSONException ex)
        {
            ex.printStackTrace();
        }

        try
        {
            json.put("MinAmount",  minAmount);
        } catch (JSONException ex)
        {
            ex.printStackTrace();
        }

        try
        {
            // Example: maxAmount 500 is sent as 500.0, and maxAmount -1 is sent as "", so the
            // request carries no upper bound.
            json.put("MaxAmount",  (maxAmount >= 0)? maxAmount: "");
        } catch (JSONException ex)
        {
            ex.printStackTrace();
        }

        try
        {
            json.put("PageSize", pageSize);
        } catch (JSONException ex)
        {
            ex.printStackTrace();
        }

        try
        {
            json.put("PageNo", pageNo);
        } catch (JSONException ex)
        {
            ex.printStackTrace();
        }

        try
        {
            // Example: lastNoOfDays of 0 or -5 is sent as 99, while 30 is sent as 30.
            json.put("LastNoOfDays", (lastNoOfDays <= 0)? 99: lastNoOfDays);
        } catch (JSONException ex)
        {
            ex.printStackTrace();
        }

        try
        {
            json.put("ShortOutSent", shortOutSent);
        } catch (JSONException ex)
        {
            ex.printStackTrace();
        }

        try
        {
            json.put("OrderByDonation", orderByDonation);
        } catch (JSONException ex)
        {
            ex.printStackTrace();
        }

        try
        {
            json.put("OrderByAlphabetically", orderByAlphabetically);
        } catch (JSONException ex)
        {
            ex.printStackTrace();
        }

        try
        {
            json.put("OrderByDate", orderByDate);
        } catch (JSONException ex)
        {
            ex.printStackTrace();
        }

        return json;
    }

    /**
     * Writes only the keys getParse reads back. searchName, recordId, pageSize and pageNo are left
     * out, so a restore keeps their current values.
     */
    public String setFilterSortBackup()
    {
        JSONObject json = new JSONObject();

        try
        {
            json.put("MinAmount",  minAmount);
        } catch (JSONException ex)
        {
            ex.printStackTrace();
        }

        try
        {
            // The "" written for a negative limit fits getParse, whose getDouble fails on "" and
            // so sets maxAmount back to -1.
            json.put("MaxAmount",  (maxAmount >= 0)? maxAmount: "");
        } catch (JSONException ex)
        {
            ex.printStackTrace();
        }

        try
        {
            // Stored as it is, without the 99 substitution, so a restore gets the same value back.
            json.put("LastNoOfDays", lastNoOfDays);
        } catch (JSONException ex)
        {
            ex.printStackTrace();
        }

        try
        {
            json.put("ShortOutSent", shortOutSent);
        } catch (JSONException ex)
        {
            ex.printStackTrace();
        }

        try
        {
            json.put("OrderByDonation", orderByDonation);
        } catch (JSONException ex)
        {
            ex.printStackTrace();
        }

        try
        {
            json.put("OrderByAlphabetically", orderByAlphabetically);
        } catch (JSONException ex)
        {
            ex.printStackTrace();
        }

        try
        {
            json.put("OrderByDate", orderByDate);
        } catch (JSONException ex)
        {
            ex.printStackTrace();
        }

        return json.toString();
    }

    /**
     * Copies all eleven fields from the given instance, which must not be null. A later assignment
     * on either object replaces only that object's reference.
     */
    public void setShoutoutFilterSortObj(DonationFilterSort shoutoutFilterSortObj)
    {
        this.recordId = shoutoutFilterSortObj.recordId;
        this.minAmount = shoutoutFilterSortObj.minAmount;
        this.maxAmount = shoutoutFilterSortObj.maxAmount;
        this.pageSize = shoutoutFilterSortObj.pageSize;
        this.pageNo = shoutoutFilterSortObj.pageNo;
        this.lastNoOfDays = shoutoutFilterSortObj.lastNoOfDays;
        this.shortOutSent = shoutoutFilterSortObj.shortOutSent;
        this.orderByDonation = shoutoutFilterSortObj.orderByDonation;
        this.orderByAlphabetically = shoutoutFilterSortObj.orderByAlphabetically;
        this.orderByDate = shoutoutFilterSortObj.orderByDate;
        this.searchName = shoutoutFilterSortObj.searchName;
    }
}
