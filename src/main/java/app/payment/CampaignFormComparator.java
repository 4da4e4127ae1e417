/*
 * Orders ConnectCampaignForm objects alphabetically by campaign name, ignoring case by lowercasing
 * both names before comparing them.
 */
package app.payment;

import java.util.Comparator;

public class CampaignFormComparator implements Comparator<ConnectCampaignForm>{
    @Override
    public int compare(ConnectCampaignForm a,ConnectCampaignForm b)
    {
        if(a.campaignNameValue.toLowerCase().compareTo(b.campaignNameValue.toLowerCase()) > 0) {
            return 1;
        }
        if(a.campaignNameValue.toLowerCase().compareTo(b.campaignNameValue.toLowerCase()) < 0) {
            return -1;
        }

        // Names that differ only in case, such as "Gala" and "GALA", compare as equal.
        return 0;
    }
}
