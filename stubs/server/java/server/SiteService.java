package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.FileInputStream;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the events' registration sites (sites.crm.example, the SiteURL of each event):
 * {site}/CnP_PaaS_EVT__MobileEventRegistration?eid=..&ano=..&Userid=.. answers the event's
 * registration settings from data/sites.json (mode, donation, registrant form) with its levels from
 * data/events.json, each with the inventory its registered attendees leave, and the event's C&P
 * account with the payment types of accounts.json; with &lid=.. it answers that level's attendee form.
 * A user who is not the event account's gets "Access Denied" and nothing to register for.
 */
class SiteService implements StandInServer.Service {

    static JSONObject sites;

    SiteService() throws Exception {
        sites = new JSONObject(StandInServer.read(new FileInputStream(new File(StandInServer.DIR, "data/sites.json")))).getJSONObject("events");
    }

    public String answer(HttpExchange exchange, String body) throws Exception {
        Map<String, String> query = new HashMap<>();
        for (String pair : String.valueOf(exchange.getRequestURI().getRawQuery()).split("&"))
            query.put(pair.replaceFirst("=.*", ""), URLDecoder.decode(pair.replaceFirst("^[^=]*=?", ""), "UTF-8"));
        JSONObject account = owner(String.valueOf(query.get("eid")));
        JSONObject event = account == null ? null : InstanceService.event(account, query.get("eid"));
        if (event == null || !exchange.getRequestURI().getPath()
                .equals(event.getString("SiteURL").replaceFirst("^https?://[^/]*", "") + "/CnP_PaaS_EVT__MobileEventRegistration"))
            return null;
        JSONObject site = sites.getJSONObject(event.getString("eid"));
        boolean user = account.getString("AccountID").equals(query.get("ano")) && account.getString("Email").equalsIgnoreCase(query.get("Userid"));
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        JSONObject reply = new JSONObject().put("Mode", site.get("Mode")).put("UserStatus", user ? "Enabled" : "Access Denied");
        if (query.containsKey("lid")) {
            if (!site.getJSONObject("Levels").has(query.get("lid")))
                return null;
            return reply.put("Lid", query.get("lid")).put("LCNFields", user ? site.get("LCNFields") : new JSONArray())
                    .put("LCQFields", user ? site.get("LCQFields") : new JSONArray()).toString();
        }
        reply.put("Anonymous", site.get("Anonymous")).put("Sdate", "").put("Edate", event.get("StartTime"))
                .put("Donation", new JSONArray()).put("LevelList", new JSONArray()).put("ECNFields", new JSONArray())
                .put("ECQFields", new JSONArray()).put("EventAccounts", new JSONArray());
        if (!user)
            return reply.toString();
        reply.put("Donation", site.get("Donation")).put("ECNFields", site.get("ECNFields")).put("ECQFields", site.get("ECQFields"));
        JSONArray levels = event.getJSONArray("Levels");
        for (int i = 0; i < levels.length(); i++) {
            JSONObject level = new JSONObject(site.getJSONObject("Levels").getJSONObject(levels.getJSONObject(i).getString("LID")).toString());
            int sold = 0;
            for (int j = 0; j < event.getJSONArray("Attendees").length(); j++)
                if (event.getJSONArray("Attendees").getJSONObject(j).getString("LID").equals(levels.getJSONObject(i).getString("LID")))
                    sold++;
            reply.append("LevelList", level.put("LID", levels.getJSONObject(i).get("LID")).put("LName", levels.getJSONObject(i).get("LName"))
                    .put("AINV", level.getLong("TINV") < 0 ? -1 : level.getLong("TINV") - sold / level.getLong("TIN"))
                    .put("Sdate", "").put("Edate", event.get("StartTime")).put("AttendeeLabels", new JSONArray()));
        }
        boolean card = account.getBoolean("Visa") || account.getBoolean("Master") || account.getBoolean("Amex") || account.getBoolean("Discover") || account.getBoolean("Jcb");
        reply.append("EventAccounts", new JSONObject().put("Accountno", account.get("AccountID")).put("AccountName", account.get("AccountName"))
                .put("AccountGUID", account.get("AccountGuid")).put("CurrencyCode", account.get("CurrencyCode")).put("CreditCard", card)
                .put("Visa", account.get("Visa")).put("EmEx", account.get("Amex")).put("Amex", account.get("Amex")).put("Discover", account.get("Discover"))
                .put("MasterCard", account.get("Master")).put("JCB", account.get("Jcb")).put("Ach", account.get("Ach"))
                .put("CustomPay", account.get("CustomPaymentType")).put("CustomNames", site.get("CustomNames")).put("FreePayment", "")
                .put("INvoice", account.get("Invoice")).put("PurchaseOrder", account.get("PO")));
        return reply.toString();
    }

    /** The account whose events (data/events.json) hold this event id, or null. */
    static JSONObject owner(String eid) throws Exception {
        if (!sites.has(eid))
            return null;
        for (Iterator<String> ids = InstanceService.data.keys(); ids.hasNext(); ) {
            String id = ids.next();
            for (int i = 0; i < StandInServer.accounts.length(); i++) {
                JSONObject account = StandInServer.accounts.getJSONObject(i);
                if (account.getString("AccountID").equals(id) && InstanceService.event(account, eid) != null)
                    return account;
            }
        }
        return null;
    }
}
