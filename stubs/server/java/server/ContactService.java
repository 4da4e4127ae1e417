package server;

import java.io.File;
import java.io.FileInputStream;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;

/**
 * Stand-in for the instance's ContactSearch call (CnP_InfoService, answered through InstanceService
 * for the account of the session): the account's contacts in data/contacts.json whose first and last
 * names begin with the CC_FirstName and CC_LastName sent (any case), one result element each.
 */
class ContactService {

    static JSONObject contacts;

    static synchronized String search(JSONObject account, Element call) throws Exception {
        if (contacts == null)
            contacts = new JSONObject(StandInServer.read(new FileInputStream(new File(StandInServer.DIR, "data/contacts.json"))));
        JSONArray list = contacts.optJSONArray(account.getString("AccountID"));
        String first = StandInServer.text(call, "CC_FirstName").trim().toLowerCase();
        String last = StandInServer.text(call, "CC_LastName").trim().toLowerCase();
        StringBuilder result = new StringBuilder();
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject contact = list.getJSONObject(i);
            if (!contact.getString("SF_FirstName").toLowerCase().startsWith(first) || !contact.getString("SF_LastName").toLowerCase().startsWith(last))
                continue;
            result.append("<result>");
            for (Iterator<String> fields = contact.keys(); fields.hasNext(); ) {
                String field = fields.next();
                result.append(StandInServer.element(field, contact.get(field)));
            }
            result.append("</result>");
        }
        return result.toString();
    }
}
