/*
 * Reads an event's JSON response into the static managers in SwiperAppUtils: the anonymous flag,
 * mode, user status, start and end dates, donations, levels, registration fields, grouped
 * questions and payment accounts. parse is the entry point. It fetches each top-level value first,
 * then walks each array and builds one Donation, EventLevel, RegistrationField, FormField or
 * AccountInfo per element, using parseFieldList for a level's attendee labels. Every JSONException
 * is printed and skipped, so a malformed response yields partial data instead of an exception. The
 * user status is also saved to event settings through SettingsDao, and the first account in the
 * shared list ends up selected.
 */
package app.parser;

import android.content.Context;

import com.jalnevo.swiper1.objects.EventLevel;

import app.SwiperAppUtils;
import app.database.SettingsDao;
import app.payment.AccountInfo;
import app.payment.Donation;
import app.payment.FormField;
import app.payment.RegistrationField;
import app.payment.Token;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses the Context constructor and the getString and stringToInt helpers that it inherits from
 * BaseXmlHandler, applying them to the text fields below.
 */
public class EventParser extends BaseXmlHandler {

    public EventParser(Context context) {
        super(context);
    }

    /**
     * Builds one Token per array index, in array order, with the value taken from that element's
     * "value" entry. If an element is not an object, jobj stays the empty object created above.
     * The "value" lookup then fails and a Token with its value unset is still added, so the result
     * has fieldList.length() entries.
     */
    public final Vector<Token> parseFieldList(JSONArray fieldList) {
        Vector<Token> result = new Vector<Token>();
        for (int i = 0; i < fieldList.length(); i++) {
            JSONObject jobj = new JSONObject();
            try {
                jobj = fieldList.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (jobj != null) {
                Token token = new Token();
                // the "Field" entry is read but not stored
                try {
                    getString(jobj.getString("Field"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    token.value = getString(jobj.getString("value"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                result.add(token);
            }
        }
        return result;
    }

    /**
     * The match on "true" ignores case. Null and any other text, such as "yes" or "1", give false.
     */
    public final boolean parseBoolean(String value) {
        return value != null && value.equalsIgnoreCase("true");
    }

    /**
     * Fills the shared attendee and event managers from one event response. Each scalar field is
     * read in its own try, so one missing key does not stop the rest. A missing "Donation",
     * "LevelList", "ECNFields", "ECQFields" or "EventAccounts" array leaves its variable an empty
     * array, so the matching loop below adds nothing.
     */
    public void parse(JSONObject jsonObj) {
        try {
            // Only a value whose text equals true, ignoring case, turns enabled on. A missing key
            // leaves enabled as it was.
            SwiperAppUtils.attendeeManager.enabled = parseBoolean(jsonObj.getString("Anonymous"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            SwiperAppUtils.attendeeManager.environment = jsonObj.getString("Mode");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            SwiperAppUtils.attendeeManager.status = jsonObj.getString("UserStatus");
            // "Access Denied", in any case, puts a not-found message in the first answer and
            // blanks the other three. Any other status becomes the first answer as it stands.
            if (SwiperAppUtils.attendeeManager.status.equalsIgnoreCase("Access Denied")) {
                SwiperAppUtils.eventManager.firstAnswer = "User does not exist";
                SwiperAppUtils.eventManager.fourthAnswer = "";
                SwiperAppUtils.eventManager.secondAnswer = "";
                SwiperAppUtils.eventManager.thirdAnswer = "";
            } else {
                SwiperAppUtils.eventManager.firstAnswer = "" + SwiperAppUtils.attendeeManager.status;
            }
            // The event manager is saved only after UserStatus was read. A missing key jumps to
            // the catch and skips the save.
            new SettingsDao().setEventSettings(SwiperAppUtils.eventManager);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            SwiperAppUtils.attendeeManager.endDate = jsonObj.getString("Edate");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            SwiperAppUtils.attendeeManager.startDate = jsonObj.getString("Sdate");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray donationList = new JSONArray();
        try {
            donationList = jsonObj.getJSONArray("Donation");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONArray LevelList = new JSONArray();
        try {
            LevelList = jsonObj.getJSONArray("LevelList");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONArray ecnList = new JSONArray();
        try {
            ecnList = jsonObj.getJSONArray("ECNFields");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONArray ecqList = new JSONArray();
        try {
            ecqList = jsonObj.getJSONArray("ECQFields");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONArray account = new JSONArray();
        try {
            account = jsonObj.getJSONArray("EventAccounts");
            // The old account list is cleared only when "EventAccounts" exists. Without it,
            // accounts from an earlier parse stay in the list, and the selection at the end of
            // parse reuses them.
            SwiperAppUtils.accountInfoList.clear();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Unlike the loops below, the element lookup and all its field reads sit inside one outer
        // try. An element that is not an object is therefore skipped entirely instead of producing
        // a Donation with default fields.
        for (int i = 0; i < donationList.length(); i++) {
            Donation donation = new Donation();
            JSONObject Accounts = new JSONObject();
            try {
                Accounts = donationList.getJSONObject(i);

                try {
                    donation.donationId = getString(Accounts.getString("Label"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    donation.donorName = getString(Accounts.getString("SKU"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    donation.registeredFeeRate = Accounts.getDouble("DefaultAmount");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    donation.taxDeductiblePercent = Accounts.getDouble("TaxDed");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {

                    donation.isRecurring = getString(Accounts.getString("LDA"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    donation.donationNote = getString(Accounts.getString("Cname"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Each finished donation is handed to the attendee theme; this method keeps no
                // list of donations of its own.
                SwiperAppUtils.attendeeManager.theme.getDonation(donation);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        // Levels are appended to attendeeManager.levels without clearing it first, so a second
        // call to parse adds its levels after the first call's. formFields and questions are
        // handled the same way.
        for (int i = 0; i < LevelList.length(); i++) {
            EventLevel level = new EventLevel();
            JSONObject Accounts = new JSONObject();
            try {
                // A non-object element leaves Accounts as the empty object. Every lookup below
                // then fails, and a level with default field values is still added.
                Accounts = LevelList.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                level.LID = getString(Accounts.getString("LID"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                // "Order" and "AINV" are read as text and converted with the inherited
                // stringToInt, while "TINV" and "TIN" are read directly as longs.
                level.Order = stringToInt(Accounts.getString("Order"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                level.LName = getString(Accounts.getString("LName"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                level.CName = getString(Accounts.getString("CName"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                level.TINV = Accounts.getLong("TINV");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                level.AINV = stringToInt(Accounts.getString("AINV"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                level.Sdate = getString(Accounts.getString("Sdate"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                level.Edate = getString(Accounts.getString("Edate"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                level.TIN = Accounts.getLong("TIN");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                level.Price = Accounts.getDouble("Price");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                level.Taxp = Accounts.getDouble("Taxp");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                // The level's Taxdp comes from the "TaxDed" key, the same key the donation loop
                // reads for taxDeductiblePercent.
                level.Taxdp = Accounts.getDouble("TaxDed");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                level.AddFee = Accounts.getDouble("AddFee");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                // Each label entry becomes one Token through parseFieldList. Without
                // "AttendeeLabels", the level keeps whatever vctAttendeeLabels held after
                // construction.
                level.vctAttendeeLabels = parseFieldList(Accounts.getJSONArray("AttendeeLabels"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            SwiperAppUtils.attendeeManager.levels.add(level);
        }

        // Adds one RegistrationField per "ECNFields" element, in array order. "Order" is kept as
        // text in sequence and is not converted to a number.
        for (int i = 0; i < ecnList.length(); i++) {
            RegistrationField registrationField = new RegistrationField();
            JSONObject Accounts = new JSONObject();
            try {
                Accounts = ecnList.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                registrationField.label = getString(Accounts.getString("FLabel"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                registrationField.fieldName = getString(Accounts.getString("FName"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                registrationField.hint = getString(Accounts.getString("FType"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                registrationField.sequence = getString(Accounts.getString("Order"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                registrationField.defaultValue = getString(Accounts.getString("DValue"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                registrationField.mandatory = Accounts.getBoolean("Req");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                registrationField.visible = Accounts.getBoolean("Vis");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                // Unlike the neighbouring text fields, "Options" is stored exactly as returned,
                // without passing through getString.
                registrationField.options = Accounts.getString("Options");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            SwiperAppUtils.attendeeManager.formFields.add(registrationField);
        }

        // Declared outside the loop but reset for each group, so a group with no "Questions"
        // array adds no questions.
        JSONArray jsonarray = null;
        // Questions from all groups are flattened into attendeeManager.questions: every question
        // of the first group, then those of the second, and so on. For example, groups holding 2
        // and 3 questions add 5 FormFields, and the group objects themselves add nothing else.
        for (int i = 0; i < ecqList.length(); i++) {

            JSONObject Accounts = new JSONObject();
            try {
                Accounts = ecqList.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            jsonarray = new JSONArray();
            try {
                jsonarray = Accounts.getJSONArray("Questions");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            for (int j = 0; j < jsonarray.length(); j++) {
                FormField formField = new FormField();
                JSONObject subAccounts = new JSONObject();
                try {
                    subAccounts = jsonarray.getJSONObject(j);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    // Each question keeps "Order" as position and "SOrder" as page, both as text;
                    // this method does not sort the questions.
                    formField.label = getString(subAccounts.getString("FLabel"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    formField.hintText = getString(subAccounts.getString("FType"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    formField.position = getString(subAccounts.getString("Order"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    formField.rawValue = getString(subAccounts.getString("DValue"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    formField.mandatory = subAccounts.getBoolean("Req");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    formField.visible = subAccounts.getBoolean("Vis");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    formField.type = getString(subAccounts.getString("Foptions"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    formField.format = getString(subAccounts.getString("Sname"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    formField.page = getString(subAccounts.getString("SOrder"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    formField.key = getString(subAccounts.getString("Id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                SwiperAppUtils.attendeeManager.questions.add(formField);
            }

        }

        // Builds one AccountInfo per "EventAccounts" element. As in the other loops, a non-object
        // element still yields an item with default fields before the name check below.
        for (int i = 0; i < account.length(); i++) {
            AccountInfo accountitem = new AccountInfo();
            JSONObject Accounts = new JSONObject();
            try {
                Accounts = account.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                accountitem.accountName = getString(Accounts.getString("Accountno"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                accountitem.accountNumber = getString(Accounts.getString("AccountName"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                accountitem.accountType = getString(Accounts.getString("AccountGUID"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                accountitem.accountEmail = getString(Accounts.getString("CurrencyCode"));
                // The currency symbol is derived from the code read just above, so if
                // "CurrencyCode" is missing, both fields stay unset.
                accountitem.currencySymbol = SwiperAppUtils.getcurrencysymbol(accountitem.accountEmail);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                // Each card and payment flag comes from its own boolean key. A missing key leaves
                // that flag at its default rather than setting it to false.
                accountitem.creditCardEnabled = Accounts.getBoolean("CreditCard");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                accountitem.visaEnabled = Accounts.getBoolean("Visa");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                accountitem.amexEnabled = Accounts.getBoolean("EmEx");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                // Both "EmEx" and "Amex" write amexEnabled, so whenever "Amex" is present its value
                // is the one kept.
                accountitem.amexEnabled = Accounts.getBoolean("Amex");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                accountitem.discoverEnabled = Accounts.getBoolean("Discover");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                accountitem.masterCardEnabled = Accounts.getBoolean("MasterCard");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                accountitem.jcbEnabled = Accounts.getBoolean("JCB");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                accountitem.achEnabled = Accounts.getBoolean("Ach");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                accountitem.customPayEnabled = Accounts.getBoolean("CustomPay");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                accountitem.accountNote = getString(Accounts.getString("CustomNames"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                accountitem.accountMemo = getString(Accounts.getString("FreePayment"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                accountitem.invoiceEnabled = Accounts.getBoolean("INvoice");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                accountitem.purchaseOrderEnabled = Accounts.getBoolean("PurchaseOrder");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // An account is kept only when its accountName is neither empty nor the text null in
            // any case; for example, "NULL" is dropped.
            if (!accountitem.accountName.equalsIgnoreCase("") && !accountitem.accountName.equalsIgnoreCase("null")) {
                SwiperAppUtils.accountInfoList.add(accountitem);
            }
        }
        // Selects the first account in the list. If "EventAccounts" was missing, this may be an
        // account left over from an earlier parse. With an empty list, nothing is selected here
        // and the previous selection stays.
        if (SwiperAppUtils.accountInfoList.size() > 0) {
            SwiperAppUtils.accountInfo.selectedAccount(SwiperAppUtils.accountInfoList.get(0));
        }


    }

}
