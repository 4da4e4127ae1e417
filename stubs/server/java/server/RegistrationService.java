package server;

import java.io.StringReader;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Stand-in for event registration on the account's instance (MobileClass calls answered through
 * InstanceService): SaveRegistrantAttendee checks the event, its mode (data/sites.json) and that the
 * C&P account named (AccountType) is the event account's; a paid registration is charged by the
 * payment service's rules (PaymentService) for its TotalAmount. Once approved, a free one at once, the
 * registrant is kept on the event with the outcome and its attendees are added with new ids, ticket
 * numbers and ticket codes, so the next GetAttendeeList lists them. generateRegistrantResponse answers
 * the outcome kept under the RegId.
 */
class RegistrationService {

    static String save(JSONObject account, Element call) throws Exception {
        JSONObject registrant = json(call, "regJson").getJSONArray("RegList").getJSONObject(0).getJSONArray("singleTable").getJSONObject(0);
        JSONArray tables = json(call, "attJson").getJSONArray("RegList");
        JSONObject event = InstanceService.event(account, registrant.getString("Eventname"));
        JSONObject site = event == null ? null : SiteService.sites.optJSONObject(event.getString("eid"));
        if (site == null)
            return reply(1, "", "Event not found");
        if (site.getString("Mode").toLowerCase().contains("inactive"))
            return reply(342060, "", site.getString("Mode"));
        if (!registrant.getString("AccountType").equals(account.getString("AccountGuid")))
            return reply(1, "", "The payment account does not belong to this event");
        String regId = String.format("a0R%012d", ++InstanceService.records);
        double total = Double.parseDouble(registrant.getString("TotalAmount"));
        JSONObject outcome = new JSONObject().put("Regid", regId).put("OrderNUmber", "").put("VaultGUID", "")
                .put("PaymentMethod", registrant.getString("PaymentType")).put("CardType", "");
        String decline = null;
        if (total > 0) {
            Element order = xml("<CnPAPI><Authentication><AccountGuid>" + account.getString("AccountGuid") + "</AccountGuid><AccountID>"
                    + account.getString("AccountID") + "</AccountID></Authentication><Order><TransactionType>Payment</TransactionType><Total>"
                    + total + "</Total>" + registrant.getString("RegistrationXMLData") + "</Order></CnPAPI>");
            PaymentService payments = (PaymentService) StandInServer.services.get("paas.payments.example");
            Element result;
            synchronized (PaymentService.orders) {
                result = xml("<Reply>" + payments.process(order) + "</Reply>");
                outcome.put("OrderNUmber", String.valueOf(payments.orderNumber));
            }
            String number = StandInServer.text(order, "CardNumber");
            outcome.put("VaultGUID", StandInServer.text(result, "VaultGUID")).put("CardType", number.isEmpty() ? ""
                    : number.startsWith("4") ? "Visa" : number.startsWith("34") || number.startsWith("37") ? "American Express"
                    : number.startsWith("5") || number.startsWith("2") ? "MasterCard" : number.startsWith("6") ? "Discover" : "JCB");
            if (!StandInServer.text(result, "ResultCode").equals("0"))
                decline = StandInServer.text(result, "ResultData").replaceFirst("^Declined: ", "");
        }
        if (decline == null) {
            outcome.put("Status", "Approved").put("ResponseDetail", "Registration processed successfully");
            for (int i = 0; i < tables.length(); i++) {
                JSONArray attendees = tables.getJSONObject(i).optJSONArray(tables.getJSONObject(i).has("groupTable") ? "groupTable" : "singleTable");
                for (int j = 0; j < attendees.length(); j++)
                    event.append("Attendees", new JSONObject().put("AID", String.format("a0A%012d", ++InstanceService.records))
                            .put("ANAME", attendees.getJSONObject(j).getString("name")).put("LID", attendees.getJSONObject(j).getString("Levelname"))
                            .put("TNO", String.format("%s-%04d", site.getString("TicketPrefix"), event.getJSONArray("Attendees").length() + 1))
                            .put("TGUID", UUID.randomUUID().toString()).put("CheckInNotes", "").put("CheckIOList", new JSONArray()));
            }
        } else {
            outcome.put("Status", "Declined").put("ResponseDetail", decline);
        }
        event.append("Registrants", new JSONObject().put("RegId", regId).put("Name", registrant.getString("name"))
                .put("TotalAmount", total).put("Outcome", outcome));
        return reply(0, regId, "");
    }

    /** The outcome kept for a registration on one of the account's events. */
    static String result(JSONObject account, Element call) throws Exception {
        String regId = StandInServer.text(call, "regid");
        JSONArray events = InstanceService.eventData(account).getJSONArray("Events");
        for (int i = 0; i < events.length(); i++) {
            JSONArray registrants = events.getJSONObject(i).optJSONArray("Registrants");
            for (int j = 0; registrants != null && j < registrants.length(); j++)
                if (registrants.getJSONObject(j).getString("RegId").equals(regId))
                    return registrants.getJSONObject(j).getJSONObject("Outcome").toString();
        }
        return new JSONObject().put("Regid", regId).put("Status", "Unknown").put("ResponseDetail", "Registration not found")
                .put("OrderNUmber", "").toString();
    }

    static String reply(int code, String regId, String error) throws Exception {
        return new JSONObject().put("ResultCode", code).put("RegId", regId).put("ErrorData", error).toString();
    }

    /** A JSON argument of the call, sent XML-escaped inside its CDATA. */
    static JSONObject json(Element call, String name) throws Exception {
        return new JSONObject(StandInServer.text(call, name).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&amp;", "&"));
    }

    static Element xml(String text) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(new InputSource(new StringReader(text))).getDocumentElement();
    }
}
