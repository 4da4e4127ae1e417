/*
 * Orders campaign info by campaignName, ignoring case, for alphabetical sorting.
 */
package app.payment;

import java.util.Comparator;

public class NameComparator implements Comparator<ConnectCampaignInfo>
{
    @Override
    public int compare(ConnectCampaignInfo info1, ConnectCampaignInfo info2)
    {
        // Lowercases both names and returns only -1, 0 or 1. A null campaignName throws
        // NullPointerException.
        if (info1.campaignName.toLowerCase().compareTo(info2.campaignName.toLowerCase()) > 0)
        {
            return 1;
        } else if (info1.campaignName.toLowerCase().compareTo(info2.campaignName.toLowerCase()) < 0)
        {
            return -1;
        } else
            { return 0; }
    }
}
