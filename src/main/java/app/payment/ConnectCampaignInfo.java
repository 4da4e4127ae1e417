/*
 * Holds a campaign id, name and optional option value, written as id~name, or id~name~option when
 * the option is not empty, and parsed back from that form.
 */
package app.payment;

public class ConnectCampaignInfo {
    public String campaignId = "";
    public String campaignName = "";
    public String campaignOption = "";

    public String getConnectCampaign() {
        String campaign = "";
        // With no campaign id the result is empty; an empty option is left off, so id "7" and name
        // "Walk" give "7~Walk".
        if(!campaignId.equalsIgnoreCase("")) {
            campaign += campaignId + "~" + campaignName
                    + ((!campaignOption.equalsIgnoreCase("")) ? "~" + campaignOption : "");

        }

        return campaign;
    }

    public ConnectCampaignInfo setConnectCampaign(String connectCampaign) {
        ConnectCampaignInfo cInfo = new ConnectCampaignInfo();
        if(!connectCampaign.equalsIgnoreCase("") && connectCampaign.contains("~")) {
            String[] campaignParams = connectCampaign.split("~");
            // Only id and name are required; a third part becomes the option, so "7~Walk~monthly"
            // sets all three, and "7~Walk" leaves the option empty.
            if(campaignParams != null && campaignParams.length > 1) {
                cInfo.campaignId = campaignParams[0];
                cInfo.campaignName  = campaignParams[1];
                if(campaignParams.length > 2 && campaignParams[2] != null) {
                    cInfo.campaignOption = campaignParams[2];
                }
            }
        }

        return cInfo;
    }

    /**
     * Copies all three values of cInfo into this instance.
     */
    public void setConnectCampaign(ConnectCampaignInfo cInfo) {
        this.campaignId = cInfo.campaignId;
        this.campaignName = cInfo.campaignName;
        this.campaignOption = cInfo.campaignOption;
    }
}
