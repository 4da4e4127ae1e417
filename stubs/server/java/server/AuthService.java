package server;

import com.sun.net.httpserver.HttpExchange;

import java.security.SecureRandom;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;

/**
 * Stand-in for the auth service (Endpoints.authUrl): Swiper1Login checks the password the account
 * holds; Swiper1LoginRequestCode mails a one-time code, kept on the account, that
 * Swiper1LoginVerifyCode checks. A login issues new tokens, kept on the account, and replies with the
 * account's data as LoginXmlHandler and LoginVerifyXmlHandler read it.
 */
class AuthService implements StandInServer.Service {

    static final String[] REPLY = {"Access_token", "Refresh_token", "Token_id", "ConsumerKey", "ConsumerSecret",
            "InstanceURL", "AccountGuid", "AccountName", "CurrencyCode", "Description", "Signature", "Visa", "Master",
            "Amex", "Discover", "Jcb", "Ach", "Invoice", "PO", "CustomPaymentType", "ShoutOutEnabled"};

    final SecureRandom random = new SecureRandom();

    public String answer(HttpExchange exchange, String body) throws Exception {
        Element call = StandInServer.soapCall(body);
        String operation = call.getLocalName();
        String email = StandInServer.text(call, operation.equals("Swiper1Login") ? "username" : "email");
        JSONObject account = StandInServer.account(StandInServer.text(call, "accountId"), email);
        String result;
        if (operation.equals("Swiper1Login")) {
            boolean known = account != null && account.getString("Password").equals(StandInServer.text(call, "password"));
            result = login(known ? account : null);
        } else if (operation.equals("Swiper1LoginRequestCode")) {
            if (account != null) {
                String code = String.format("%06d", random.nextInt(1000000));
                account.put("LoginCode", code);
                StandInServer.mail(email, "Your login code is " + code);
            }
            result = StandInServer.element("ResultCode", account != null ? 1 : 0);
        } else if (operation.equals("Swiper1LoginVerifyCode")) {
            boolean known = account != null && account.optString("LoginCode").equals(StandInServer.text(call, "Code"))
                    && account.remove("LoginCode") != null;
            result = login(known ? account : null);
        } else {
            return null;
        }
        return StandInServer.soapReply(exchange, "http://tempuri.org/", operation, result);
    }

    String login(JSONObject account) throws JSONException {
        if (account == null)
            return StandInServer.element("ResultCode", 0);
        account.put("Access_token", UUID.randomUUID().toString());
        account.put("Refresh_token", UUID.randomUUID().toString());
        account.put("Token_id", UUID.randomUUID().toString());
        StringBuilder reply = new StringBuilder(StandInServer.element("ResultCode", 1));
        for (String name : REPLY)
            reply.append(StandInServer.element(name, account.get(name)));
        reply.append("<ShoutOUTPermission>").append(StandInServer.element("Record", account.get("Record")))
                .append(StandInServer.element("Send", account.get("Send"))).append("</ShoutOUTPermission><SMSAccountList>");
        JSONArray sms = account.getJSONArray("SMSAccounts");
        for (int i = 0; i < sms.length(); i++)
            reply.append("<SMSAccount>").append(StandInServer.element("Name", sms.getJSONObject(i).get("Name")))
                    .append(StandInServer.element("Phone", sms.getJSONObject(i).get("Phone"))).append("</SMSAccount>");
        return reply.append("</SMSAccountList>").toString();
    }
}
