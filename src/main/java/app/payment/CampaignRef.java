/*
 * Holds a single campaign name and has no behaviour of its own.
 */
package app.payment;

public class CampaignRef {

    /**************************************VARIABLES*****************************************/
    public String campaignName;

}
