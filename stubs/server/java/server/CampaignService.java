package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.FileInputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;

/**
 * Stand-in for the campaign service (Endpoints.auth2Url): GetActiveCampaignList lists the active
 * campaigns of the account, GetActiveFormList the active forms of the campaign with the alias sent,
 * both from data/campaigns.json and only when the API username and password sent are the account's
 * there; otherwise the list is empty.
 */
class CampaignService implements StandInServer.Service {

    final JSONObject data;

    CampaignService() throws Exception {
        data = new JSONObject(StandInServer.read(new FileInputStream(new File(StandInServer.DIR, "data/campaigns.json"))));
    }

    public String answer(HttpExchange exchange, String body) throws Exception {
        Element call = StandInServer.soapCall(body);
        String operation = call.getLocalName();
        if (!operation.equals("GetActiveCampaignList") && !operation.equals("GetActiveFormList"))
            return null;
        JSONObject account = data.optJSONObject(StandInServer.text(call, "accountId"));
        JSONArray campaigns = account != null && account.getString("ApiUsername").equals(StandInServer.text(call, "username"))
                && account.getString("ApiPassword").equals(StandInServer.text(call, "password"))
                ? account.getJSONArray("Campaigns") : new JSONArray();
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < campaigns.length(); i++) {
            JSONObject campaign = campaigns.getJSONObject(i);
            if (!campaign.getBoolean("active"))
                continue;
            if (operation.equals("GetActiveCampaignList")) {
                result.append("<connectCampaign>").append(StandInServer.element("alias", campaign.get("alias")))
                        .append(StandInServer.element("name", campaign.get("name")))
                        .append(StandInServer.element("organizationAlias", campaign.get("organizationAlias"))).append("</connectCampaign>");
            } else if (campaign.getString("alias").equals(StandInServer.text(call, "campaignAlias"))) {
                JSONArray forms = campaign.getJSONArray("forms");
                for (int j = 0; j < forms.length(); j++)
                    if (forms.getJSONObject(j).getBoolean("active"))
                        result.append("<form>").append(StandInServer.element("formGUID", forms.getJSONObject(j).get("formGUID")))
                                .append(StandInServer.element("formID", forms.getJSONObject(j).get("formID")))
                                .append(StandInServer.element("formName", forms.getJSONObject(j).get("formName"))).append("</form>");
            }
        }
        return StandInServer.soapReply(exchange, "https://service.example/AuthService/", operation, result.toString());
    }
}
