package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;

/**
 * Stand-in for the account's CRM instance (instance.crm.example, the InstanceURL of the login reply).
 * /services/oauth2/token refreshes the session: the client id, secret and refresh token must be the
 * account's, and a new access token is issued. Every SOAP call is answered by the entry of `calls`
 * named as the first element of the Body, for the account whose current access token is in the
 * SessionHeader (else an INVALID_SESSION_ID fault); its text goes back as {call}Response/result.
 * The event calls of MobileClass answer from data/events.json: AuthenticateMobile records the device
 * with the status and authorization window of the account's policy, GetEventList and GetAttendeeList
 * list the account's events and attendees to a known device, and SaveCheckedRecords appends the
 * check-ins and outs it is sent to the attendees' history, so the next GetAttendeeList shows them.
 */
class InstanceService implements StandInServer.Service, HttpHandler {

    interface Call {
        /** The text of the reply's result element. */
        String answer(JSONObject account, Element call) throws Exception;
    }

    /** A call that answers a list of records: its text is the result elements themselves. */
    interface Records extends Call {
    }

    static final Map<String, Call> calls = new HashMap<>();
    static JSONObject data;
    static int records;

    static {
        calls.put("AuthenticateMobile", InstanceService::authenticate);
        calls.put("GetEventList", InstanceService::eventList);
        calls.put("GetAttendeeList", InstanceService::attendeeList);
        calls.put("SaveCheckedRecords", InstanceService::saveChecked);
        calls.put("SaveRegistrantAttendee", RegistrationService::save);
        calls.put("generateRegistrantResponse", RegistrationService::result);
        calls.put("ContactSearch", (Records) ContactService::search);
    }

    InstanceService() throws Exception {
        data = new JSONObject(StandInServer.read(new FileInputStream(new File(StandInServer.DIR, "data/events.json")))).getJSONObject("accounts");
    }

    public void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String reply;
        try {
            reply = answer(exchange, StandInServer.read(exchange.getRequestBody()));
            if (reply == null)
                status = 404;
        } catch (Refused e) {
            status = e.status;
            reply = e.getMessage();
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            reply = null;
        }
        byte[] bytes = reply == null ? new byte[0] : reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public String answer(HttpExchange exchange, String body) throws Exception {
        if (exchange.getRequestURI().getPath().equals("/services/oauth2/token"))
            return refresh(exchange);
        Element call = StandInServer.soapCall(body);
        Call answer = calls.get(call.getLocalName());
        if (answer == null)
            return null;
        JSONObject account = session(StandInServer.text(call.getOwnerDocument().getDocumentElement(), "sessionId"));
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        if (account == null)
            throw new Refused(500, "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body><soapenv:Fault>"
                    + "<faultcode>sf:INVALID_SESSION_ID</faultcode><faultstring>INVALID_SESSION_ID: Invalid Session ID found in SessionHeader"
                    + "</faultstring></soapenv:Fault></soapenv:Body></soapenv:Envelope>");
        String result = answer.answer(account, call);
        if (!(answer instanceof Records))
            result = "<result>" + result.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;") + "</result>";
        return "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body><" + call.getLocalName()
                + "Response xmlns=\"" + call.getNamespaceURI() + "\">" + result + "</" + call.getLocalName()
                + "Response></soapenv:Body></soapenv:Envelope>";
    }

    /** The account whose current access token this is, or null. */
    static JSONObject session(String token) {
        for (int i = 0; i < StandInServer.accounts.length(); i++) {
            JSONObject account = StandInServer.accounts.optJSONObject(i);
            if (!token.isEmpty() && token.equals(account.optString("Access_token")))
                return account;
        }
        return null;
    }

    String refresh(HttpExchange exchange) throws Exception {
        Map<String, String> query = new HashMap<>();
        for (String pair : String.valueOf(exchange.getRequestURI().getRawQuery()).split("&"))
            query.put(pair.replaceFirst("=.*", ""), URLDecoder.decode(pair.replaceFirst("^[^=]*=?", ""), "UTF-8"));
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        for (int i = 0; i < StandInServer.accounts.length(); i++) {
            JSONObject account = StandInServer.accounts.optJSONObject(i);
            if ("refresh_token".equals(query.get("grant_type")) && account.optString("ConsumerKey").equals(query.get("client_id"))
                    && account.optString("ConsumerSecret").equals(query.get("client_secret"))
                    && account.has("Refresh_token") && account.getString("Refresh_token").equals(query.get("refresh_token"))) {
                account.put("Access_token", UUID.randomUUID().toString());
                return new JSONObject().put("access_token", account.get("Access_token")).put("instance_url", account.get("InstanceURL"))
                        .put("id", account.get("InstanceURL") + "/id/" + account.get("AccountID")).put("token_type", "Bearer")
                        .put("issued_at", String.valueOf(System.currentTimeMillis())).toString();
            }
        }
        throw new Refused(400, "{\"error\":\"invalid_grant\",\"error_description\":\"expired access/refresh token\"}");
    }

    /** The events data of the account (data/events.json), or null. */
    static JSONObject eventData(JSONObject account) {
        return data.optJSONObject(account.optString("AccountID"));
    }

    /** The account's event with this id, or null. */
    static JSONObject event(JSONObject account, String eid) throws Exception {
        JSONArray events = eventData(account).getJSONArray("Events");
        for (int i = 0; i < events.length(); i++)
            if (events.getJSONObject(i).getString("eid").equals(eid))
                return events.getJSONObject(i);
        return null;
    }

    static String now(long plusDays) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis() + plusDays * 86400000L));
    }

    /** The account's device recorded under this address or device id, or null. */
    static JSONObject device(JSONObject account, String address) throws Exception {
        JSONArray devices = eventData(account).optJSONArray("Devices");
        for (int i = 0; devices != null && i < devices.length(); i++) {
            JSONObject device = devices.getJSONObject(i);
            if (!address.isEmpty() && (device.getString("Address").equals(address) || device.getString("DeviceID").equals(address)))
                return device;
        }
        return null;
    }

    /** The device fields every MobileClass reply carries; an enabled device past its end date is "Enabled but expired". */
    static JSONObject deviceReply(JSONObject device) throws Exception {
        String status = device.getString("DeviceStatus");
        if (status.equals("Enabled") && device.getString("EndDate").compareTo(now(0)) < 0)
            status = "Enabled but expired";
        return new JSONObject().put("DeviceStatus", status).put("DeviceID", device.get("DeviceID"))
                .put("StartDate", device.get("StartDate")).put("EndDate", device.get("EndDate"));
    }

    /** Records an unknown device under the account's policy; a known one keeps its status and window. */
    static String authenticate(JSONObject account, Element call) throws Exception {
        JSONObject events = eventData(account);
        if (events == null || !events.getBoolean("Swiper1"))
            return new JSONObject().put("DeviceStatus", "In C&P settings Swiper1 is not checked.").put("DeviceID", "").put("StartDate", "").toString();
        String address = StandInServer.text(call, "DeviceAddress");
        JSONObject device = device(account, address);
        if (device == null) {
            device = new JSONObject().put("Address", address).put("DeviceID", String.format("a0D%012d", ++records))
                    .put("UserID", StandInServer.text(call, "UserID")).put("DeviceStatus", events.getString("DeviceStatus"))
                    .put("StartDate", now(0)).put("EndDate", now(events.getLong("AuthorizedDays")));
            events.append("Devices", device);
        }
        return deviceReply(device).toString();
    }

    /** The plain-text refusal of an event call, or null when the account and device may sync. */
    static String refusal(JSONObject account, JSONObject device) {
        JSONObject events = eventData(account);
        if (events == null || !events.optBoolean("Swiper1"))
            return "In C&P settings Swiper1 is not checked.";
        return device == null ? "Device does not exist" : null;
    }

    static boolean authorized(JSONObject reply) throws Exception {
        String status = reply.getString("DeviceStatus");
        return status.equals("Enabled") || status.contains("Authorized");
    }

    static String eventList(JSONObject account, Element call) throws Exception {
        JSONObject device = device(account, StandInServer.text(call, "DeviceAddress"));
        String refused = refusal(account, device);
        if (refused != null)
            return refused;
        JSONObject reply = deviceReply(device).put("SincDate", now(0));
        if (authorized(reply)) {
            JSONArray events = eventData(account).getJSONArray("Events");
            reply.put("EventList", new JSONArray());
            for (int i = 0; i < events.length(); i++) {
                JSONObject event = events.getJSONObject(i);
                JSONObject listed = new JSONObject();
                for (String key : new String[]{"eid", "ename", "enameinternal", "StartTime", "EndTime", "EventAddress", "EventStatus", "SiteURL"})
                    listed.put(key, event.get(key));
                reply.append("EventList", listed);
            }
        }
        return reply.toString();
    }

    /** Each attendee with its level names and its status and last time taken from its latest check record. */
    static String attendeeList(JSONObject account, Element call) throws Exception {
        JSONObject device = device(account, StandInServer.text(call, "DeviceAddress"));
        String refused = refusal(account, device);
        if (refused != null)
            return refused;
        JSONObject reply = deviceReply(device);
        JSONObject event = event(account, StandInServer.text(call, "EventId"));
        if (event == null || !authorized(reply))
            return reply.toString();
        reply.put("eid", event.get("eid")).put("EventStatus", event.get("EventStatus")).put("SiteURL", event.get("SiteURL"))
                .put("EventStartDate", event.get("StartTime")).put("EventEndDate", event.get("EndTime")).put("AttendeeList", new JSONArray());
        JSONArray attendees = event.getJSONArray("Attendees");
        for (int i = 0; i < attendees.length(); i++) {
            JSONObject attendee = attendees.getJSONObject(i);
            JSONObject level = new JSONObject();
            for (int j = 0; j < event.getJSONArray("Levels").length(); j++)
                if (event.getJSONArray("Levels").getJSONObject(j).getString("LID").equals(attendee.getString("LID")))
                    level = event.getJSONArray("Levels").getJSONObject(j);
            JSONArray history = attendee.getJSONArray("CheckIOList");
            JSONObject last = history.length() == 0 ? null : history.getJSONObject(history.length() - 1);
            reply.append("AttendeeList", new JSONObject().put("AID", attendee.get("AID")).put("ANAME", attendee.get("ANAME"))
                    .put("LNAME", level.optString("LName")).put("LNAMEREPORTS", level.optString("LNameReports"))
                    .put("TNO", attendee.get("TNO")).put("TGUID", attendee.get("TGUID"))
                    .put("CurrentStatus", last == null ? "" : last.getString("IsCheckIn"))
                    .put("LastCheckTime", last == null ? "" : last.getString("CheckTime"))
                    .put("CheckInNotes", attendee.get("CheckInNotes")).put("CheckIOList", history));
        }
        return reply.put("SincDate", now(0)).toString();
    }

    /** Appends each record sent to its attendee's history, in time order; an unknown attendee is named in SyncStatus. */
    static String saveChecked(JSONObject account, Element call) throws Exception {
        JSONObject sent = new JSONObject(StandInServer.text(call, "JsonObject"));
        JSONObject device = device(account, StandInServer.text(call, "DeviceAddress"));
        if (device == null)
            device = device(account, sent.optString("DID"));
        String refused = refusal(account, device);
        if (refused != null)
            return refused;
        JSONObject reply = deviceReply(device);
        if (!authorized(reply))
            return reply.put("SyncStatus", "Device not authorized").toString();
        String status = "Sucessfully sent";
        JSONArray events = sent.getJSONArray("EventList");
        for (int i = 0; i < events.length(); i++) {
            JSONObject event = event(account, events.getJSONObject(i).getString("EID"));
            JSONArray sentAttendees = events.getJSONObject(i).getJSONArray("AttendeeList");
            for (int j = 0; j < sentAttendees.length(); j++) {
                JSONObject attendee = null;
                for (int k = 0; event != null && k < event.getJSONArray("Attendees").length(); k++)
                    if (event.getJSONArray("Attendees").getJSONObject(k).getString("AID").equals(sentAttendees.getJSONObject(j).getString("AID")))
                        attendee = event.getJSONArray("Attendees").getJSONObject(k);
                if (attendee == null) {
                    status = "Unknown attendee " + sentAttendees.getJSONObject(j).getString("AID");
                    continue;
                }
                JSONArray checks = sentAttendees.getJSONObject(j).getJSONArray("CheckIOList");
                for (int k = 0; k < checks.length(); k++) {
                    JSONObject record = new JSONObject().put("SFRID", String.format("a0C%012d", ++records))
                            .put("CheckTime", checks.getJSONObject(k).getString("Checktime"))
                            .put("IsCheckIn", String.valueOf(checks.getJSONObject(k).getInt("isCheckin"))).put("DID", device.get("DeviceID"));
                    JSONArray history = attendee.getJSONArray("CheckIOList");
                    int at = history.length();
                    while (at > 0 && history.getJSONObject(at - 1).getString("CheckTime").compareTo(record.getString("CheckTime")) > 0)
                        at--;
                    for (int m = history.length(); m > at; m--)
                        history.put(m, history.get(m - 1));
                    history.put(at, record);
                }
            }
        }
        return reply.put("SyncStatus", status).toString();
    }

    /** A reply with another status than 200. */
    static class Refused extends Exception {
        final int status;

        Refused(int status, String body) {
            super(body);
            this.status = status;
        }
    }
}
