package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.FileInputStream;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Stand-in for the payment service (Endpoints.paymentUrl): Operation takes a CnPAPI order, checks that
 * the AccountGuid belongs to the AccountID, and approves or declines it by the payment it names: a
 * card by its Luhn check, its expiry and the issuer's declines in data/payments.json; an eCheck by its
 * routing number's checksum on an account with Ach on; a custom payment type on an account that has
 * them; a reference transaction by the vault entry of the same account and order. A zero total is a
 * pre-authorization: the card goes into the vault only. Approved cards and checks go into the vault;
 * every order is kept with its reply, and a receipt goes to the billing e-mail when asked for.
 */
public class PaymentService implements StandInServer.Service {

    static final String PATH = "/PaymentService/PaymentService.svc";
    static final Map<String, JSONObject> vault = new HashMap<>();
    static final JSONArray orders = new JSONArray();
    final JSONObject rules;
    final SecureRandom random = new SecureRandom();
    int orderNumber = 100000;

    PaymentService() throws Exception {
        rules = new JSONObject(StandInServer.read(new FileInputStream(new File(StandInServer.DIR, "data/payments.json"))));
    }

    public String answer(HttpExchange exchange, String body) throws Exception {
        if (!exchange.getRequestURI().getPath().equals(PATH))
            return null;
        Element call = StandInServer.soapCall(body);
        if (!call.getLocalName().equals("Operation"))
            return null;
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Element order = factory.newDocumentBuilder()
                .parse(new InputSource(new StringReader(StandInServer.text(call, "instruction").trim()))).getDocumentElement();
        String reply;
        synchronized (orders) {
            reply = process(order);
        }
        return StandInServer.soapReply(exchange, "https://service.example/PaymentService/", "Operation", reply);
    }

    String process(Element order) throws Exception {
        String accountId = StandInServer.text(order, "AccountID");
        JSONObject account = null;
        for (int i = 0; i < StandInServer.accounts.length(); i++)
            if (StandInServer.accounts.getJSONObject(i).getString("AccountID").equals(accountId))
                account = StandInServer.accounts.getJSONObject(i);
        Element method = first(order, "PaymentMethod");
        double total = Double.parseDouble(StandInServer.text(order, "Total"));
        String type = StandInServer.text(order, "TransactionType");
        JSONObject kept = new JSONObject().put("AccountID", accountId).put("TransactionType", type).put("Total", total)
                .put("PaymentType", method == null ? "" : StandInServer.text(method, "PaymentType"))
                .put("Installment", StandInServer.text(order, "Installment"))
                .put("Periodicity", StandInServer.text(order, "Periodicity")).put("RecurringMethod", StandInServer.text(order, "RecurringMethod"))
                .put("Items", items(order)).put("CampaignAlias", StandInServer.text(order, "ConnectCampaignAlias"))
                .put("CustomFields", fields(order, "CustomField", "FieldName", "FieldValue"))
                .put("Parameters", fields(order, "Parameter", "Field", "Value"));
        String decline = null;
        JSONObject stored = null;
        if (account == null || !account.getString("AccountGuid").equals(StandInServer.text(order, "AccountGuid")))
            decline = "Invalid account credentials";
        else if (method == null)
            decline = "No payment method";
        else if (first(method, "CreditCard") != null) {
            String number = StandInServer.text(method, "CardNumber");
            kept.put("Card", number.length() > 4 ? number.substring(number.length() - 4) : number);
            if (!luhn(number))
                decline = "Invalid card number";
            else if (!future(StandInServer.text(method, "ExpirationDate")))
                decline = "Card expired";
            else if (contains(rules.getJSONArray("declinedCards"), number))
                decline = "Card declined by issuer";
            else
                stored = new JSONObject().put("card", number).put("expiry", StandInServer.text(method, "ExpirationDate"));
        } else if (first(method, "Check") != null) {
            String routing = StandInServer.text(method, "RoutingNumber");
            kept.put("Check", StandInServer.text(method, "CheckNumber"));
            if (!account.optBoolean("Ach"))
                decline = "eCheck not enabled for this account";
            else if (!routing(routing) || StandInServer.text(method, "AccountNumber").isEmpty())
                decline = "Invalid routing or account number";
            else
                stored = new JSONObject().put("routing", routing).put("account", StandInServer.text(method, "AccountNumber"));
        } else if (first(method, "CustomPaymentType") != null) {
            kept.put("CustomPaymentName", StandInServer.text(method, "CustomPaymentName"))
                    .put("CustomPaymentNumber", StandInServer.text(method, "CustomPaymentNumber"));
            if (!account.optBoolean("CustomPaymentType") || StandInServer.text(method, "CustomPaymentName").isEmpty())
                decline = "Custom payment type not accepted";
        } else if (first(method, "ReferenceTransaction") != null) {
            JSONObject entry = vault.get(StandInServer.text(method, "VaultGUID"));
            kept.put("Reference", StandInServer.text(method, "VaultGUID"));
            if (entry == null || !entry.getString("AccountID").equals(accountId)
                    || !entry.getString("OrderNumber").equals(StandInServer.text(method, "OrderNumber")))
                decline = "Reference transaction not found";
        } else {
            decline = "Unknown payment method";
        }
        if (decline == null && total > rules.getDouble("approvalLimit"))
            decline = "Amount over the approval limit, declined";
        if (decline == null && type.equals("PreAuthorization") && stored == null)
            decline = "Pre-authorization needs a card";

        String number = String.valueOf(++orderNumber);
        StringBuilder reply = new StringBuilder();
        if (decline != null) {
            kept.put("Result", decline);
            reply.append(StandInServer.element("ResultCode", 1)).append(StandInServer.element("ResultData", "Declined: " + decline));
        } else {
            String guid = "";
            if (stored != null) {
                guid = UUID.randomUUID().toString();
                vault.put(guid, stored.put("AccountID", accountId).put("OrderNumber", number));
            }
            kept.put("Result", "Approved").put("TransactionNumber", number).put("VaultGUID", guid);
            reply.append(StandInServer.element("AuthorizationCode", String.format("%06d", random.nextInt(1000000))))
                    .append(StandInServer.element("ResultCode", 0))
                    .append(StandInServer.element("ResultData", type + " processed successfully"))
                    .append(StandInServer.element("TransactionNumber", number)).append(StandInServer.element("VaultGUID", guid));
            if (StandInServer.text(order, "SendReceipt").equals("true") && !StandInServer.text(order, "BillingEmail").isEmpty())
                StandInServer.mail(StandInServer.text(order, "BillingEmail"), "Receipt for order " + number + ": "
                        + String.format("%.2f", total) + " " + account.getString("CurrencyCode") + " to " + account.getString("AccountName"));
        }
        orders.put(kept);
        return reply.toString();
    }

    /** The orders this service has been sent, oldest first, as JSON. */
    public static String orders() throws Exception {
        Method running = StandInServer.onSystemLoader("start");
        if (running != null)
            return (String) ClassLoader.getSystemClassLoader().loadClass(PaymentService.class.getName()).getMethod("orders").invoke(null);
        synchronized (orders) {
            return orders.toString();
        }
    }

    static JSONArray items(Element order) {
        JSONArray items = new JSONArray();
        NodeList list = order.getElementsByTagNameNS("*", "OrderItem");
        for (int i = 0; i < list.getLength(); i++) {
            Element item = (Element) list.item(i);
            items.put(StandInServer.text(item, "ItemName") + " x" + StandInServer.text(item, "Quantity") + " @"
                    + StandInServer.text(item, "UnitPrice") + " tax " + StandInServer.text(item, "UnitTax"));
        }
        return items;
    }

    static JSONObject fields(Element order, String tag, String name, String value) throws Exception {
        JSONObject fields = new JSONObject();
        NodeList list = order.getElementsByTagNameNS("*", tag);
        for (int i = 0; i < list.getLength(); i++)
            fields.put(StandInServer.text((Element) list.item(i), name), StandInServer.text((Element) list.item(i), value));
        return fields;
    }

    static Element first(Element parent, String name) {
        NodeList found = parent.getElementsByTagNameNS("*", name);
        return found.getLength() == 0 ? null : (Element) found.item(0);
    }

    static boolean contains(JSONArray list, String value) {
        for (int i = 0; i < list.length(); i++)
            if (list.optString(i).equals(value))
                return true;
        return false;
    }

    static boolean luhn(String number) {
        if (!number.matches("\\d{12,19}"))
            return false;
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1 && (digit *= 2) > 9)
                digit -= 9;
            sum += digit;
        }
        return sum % 10 == 0;
    }

    /** MM/YY, valid to the end of that month. */
    static boolean future(String expiry) {
        if (!expiry.matches("\\d{2}/\\d{2}"))
            return false;
        String month = "20" + expiry.substring(3) + expiry.substring(0, 2);
        return month.compareTo(new SimpleDateFormat("yyyyMM").format(new Date())) >= 0;
    }

    /** An ABA routing number: nine digits whose weighted sum (3, 7, 1) is a multiple of 10. */
    static boolean routing(String number) {
        if (!number.matches("\\d{9}"))
            return false;
        int sum = 0;
        for (int i = 0; i < 9; i++)
            sum += (number.charAt(i) - '0') * new int[]{3, 7, 1}[i % 3];
        return sum % 10 == 0;
    }
}
