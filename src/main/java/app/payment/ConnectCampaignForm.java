/*
 * Holds a campaign id, campaign name and form id, and converts them to and from one tilde-joined
 * string of the form id~name~formId.
 */
package app.payment;

public class ConnectCampaignForm {
    public String formId = "";
    public String campaignIdValue = "";
    public String campaignNameValue = "";

    public String getConnectCampaignForm() {
        String connectCampaignForm = "";
        // An empty campaign id means nothing is linked, so the result stays empty instead of
        // becoming bare separators.
        if(!campaignIdValue.equalsIgnoreCase("")) {
            connectCampaignForm +=  campaignIdValue + "~" + campaignNameValue + "~" + formId;
        }

        return connectCampaignForm;
    }

    /**
     * Fills a new object rather than this one; "C1~Spring~F9" gives id C1, name Spring and form
     * F9, while "C1~Spring~" splits into only two parts and leaves all three empty.
     */
    public ConnectCampaignForm setConnectCampaignForm(String campaignFormValue) {
        ConnectCampaignForm cForm = new ConnectCampaignForm();
        if(!campaignFormValue.equalsIgnoreCase("") && campaignFormValue.contains("~")) {
            String[] campaignParams = campaignFormValue.split("~");
            if(campaignParams != null && campaignParams.length > 2) {
                cForm.campaignIdValue = campaignParams[0];
                cForm.campaignNameValue  = campaignParams[1];
                cForm.formId = campaignParams[2];
            }
        }

        return cForm;
    }

    /**
     * Copies the three values of cForm into this instance, so a result parsed by the string
     * overload can be applied to an existing object.
     */
    public void setConnectCampaignForm(ConnectCampaignForm cForm) {
        this.campaignNameValue = cForm.campaignNameValue;
        this.campaignIdValue = cForm.campaignIdValue;
        this.formId = cForm.formId;
    }
}
