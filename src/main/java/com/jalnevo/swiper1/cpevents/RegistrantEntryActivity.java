/*
 * Builds a registrant form from the shared attendee manager's form fields and custom questions,
 * checks what was entered, and then either opens a payment screen or submits a free registration
 * and polls for its outcome. initializes inflates one row per field and one per question in list
 * order. validateEntryFiels later reads those rows back by the same index, so the lists and the
 * layouts must stay aligned. For a free registration, paymentRequest stores a pending transaction
 * and sends the request on a worker thread. The reply reaches getEventRegistrationResult, which
 * may refresh the token and resend once, show an error, or call getRegistResponse to poll for the
 * final status. Much of the state is shared through static SwiperAppUtils fields such as country,
 * customerName, lastStatus and retryAttempts.
 */
package com.jalnevo.swiper1.cpevents;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalnevo.swiper1.BaseMenuActivity;
import com.jalnevo.swiper1.BaseMenuCardSipeICActivity;
import com.jalnevo.swiper1.R;
import com.jalnevo.swiper1.objects.EventLevel;
import com.jalnevo.swiper1.objects.TransactionObject;

import adapters.SpinnerArrayAdapter;

import app.EventRegistrationListener;
import app.SwiperAppUtils;
import app.database.CountryDao;
import app.database.StateDao;
import app.database.TransactionDao;
import app.net.RequestBuilder;
import app.net.SalesForceClient;
import com.symevan.utils.NetUtils;
import app.parser.EventRegistrationHandler;
import app.parser.OAuthHandler;
import app.payment.AccountInfo;
import app.payment.Country;
import app.payment.FormField;
import app.payment.NamePair;
import app.payment.RegistrationField;
import app.ui.ListPickerDialog;
import app.util.PaymentUtils;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is registered as the EventRegistrationListener on the handler and client objects
 * created in paymentRequest and getRegistResponse, so server replies come back through
 * getEventRegistrationResult.
 */
public class RegistrantEntryActivity extends BaseMenuActivity implements EventRegistrationListener {
    public LinearLayout entryRootLayout, fieldsLayout, customQuestionsLayout;
    /**
     * lastQuestionLabel holds the page of the previously built custom question, so
     * buildCustomQuestion shows a page header only when the page changes. validateEntryFiels fills
     * firstName, lastName and email, which are then copied into transaction records and the
     * payment intent.
     */
    public String firstName, lastName, email, lastQuestionLabel = "";
    public TextView billingTitleView, totalAmountView, attendeesCountView, stateView;
    public CountryDao countryManager = new CountryDao();
    public StateDao stateManager = new StateDao();
    /**
     * Holds the country name last set by buildField for the MailingCountry row. The state picker
     * refuses to open while it is null or empty.
     */
    public String country = "United States";
    /**
     * Counts the result polls made by getRegistResponse for the current registration; the sixth
     * poll stops retrying. getEventRegistrationResult sets it back to zero before polling starts,
     * and the give-up path resets it too.
     */
    public int registrationAttempts = 0;
    /**
     * Milliseconds that getRegistResponse sleeps before each poll. With six polls this adds up to
     * 30 seconds of waiting.
     */
    public long retryDelayMillis = 5000;
    public TransactionDao transactionUpdater = new TransactionDao();
    /**
     * Set to 1 after the first empty reply that is followed by a token refresh and a resend. While
     * it is 1, later empty replies record a pending transaction instead of resending.
     */
    public int networkRetryCount = 0;
    /**
     * errorData and resultCode are cleared and then refilled from each JSON reply by
     * parseRegistrationResponse, and getEventRegistrationResult reads them right after.
     */
    public String errorData = "";
    public int resultCode=0;


    /**
     * Opens a single-choice country list with the shared SwiperAppUtils.country preselected. If
     * the row is still blank, United States is first written into the shared country and shown in
     * the row, so the list opens with it marked. Picking a country updates the shared object in
     * place through setCountryobj, shows the name, and clears the state row, because a state
     * chosen for the earlier country no longer applies.
     */
    public final void showCountryDialog(final Vector<Country> list, final TextView countryView) {
        final ListPickerDialog dialog = new ListPickerDialog(this, getResources().getString(R.string.countryList), true);
        if (countryView.getText() != null && countryView.getText().toString().equalsIgnoreCase("")) {
            Country temp = new Country();
            temp.setCountryobj("United States", "US", "840", "1", "1", "1");
            SwiperAppUtils.country.setCountryobj(temp);
            countryView.setText(temp.name);
            if (stateView != null)
                stateView.setText("");
        }
        dialog.setSingleChoiceItems(list, SwiperAppUtils.country, new ListPickerDialog.OnSelectListener() {
            @Override
            public void onClick(ListPickerDialog dialog, Object item) {
                // Items of any other type are ignored and leave the dialog open.
                if (item instanceof Country) {
                    Country temp = (Country) item;
                    String name = "";
                    name = temp.name;
                    SwiperAppUtils.country.setCountryobj(temp);
                    countryView.setText(name);
                    if (stateView != null)
                        stateView.setText("");
                    dialog.dismiss();
                }
            }
        }, true);
        dialog.show();
    }

    /**
     * Opens the state list with nothing preselected. The chosen label is only shown in stateView,
     * and validateEntryFiels later reads it back from that view's text.
     */
    public final void showStateDialog(final Vector<NamePair> list) {
        final ListPickerDialog dialog = new ListPickerDialog(this, getResources().getString(R.string.stateList), true);
        dialog.setSingleChoiceItems(list, null, new ListPickerDialog.OnSelectListener() {
            @Override
            public void onClick(ListPickerDialog dialog, Object item) {
                if (item instanceof NamePair) {
                    NamePair temp = (NamePair) item;
                    String name = temp.label;
                    if (stateView != null)
                        stateView.setText(name);
                    dialog.dismiss();
                }
            }
        }, true);
        dialog.show();
    }

    /**
     * Inflates one row for a registration field and picks the layout by the field's hint, ignoring
     * case. Most layouts put the label at child 0 and the input at child 1. The picklist puts its
     * label at child 1 and its spinner at child 2, and the checkbox row puts the box at child 0
     * and its text at child 1. validateEntryFiels reads these same positions. A hint that matches
     * no branch yields an empty LinearLayout that is still added to the form, so row indexes stay
     * aligned with formFields.
     */
    public final LinearLayout buildField(RegistrationField field) {
        LinearLayout entryLayout = new LinearLayout(RegistrantEntryActivity.this);
        if (field.hint.equalsIgnoreCase("STRING") || field.hint.equalsIgnoreCase("URL")) {
            // Country and state are not typed in. They use a selection row whose child 1 is a
            // plain TextView that opens a picker on tap.
            if (field.fieldName.equalsIgnoreCase("MailingCountry") || field.fieldName.equalsIgnoreCase("MailingState")) {
                entryLayout = (LinearLayout) layoutInflater.inflate(
                        R.layout.countrystate_selection, null);
                ((TextView) entryLayout.getChildAt(0))
                        .setTypeface(SwiperAppUtils.boldFont);
                ((TextView) entryLayout.getChildAt(0)).setText(field.getFLable(this));
                ((TextView) entryLayout.getChildAt(1))
                        .setTypeface(SwiperAppUtils.regularFont);
                ((TextView) entryLayout.getChildAt(1)).setText(field.getDefaultRegtValue());
                ((TextView) entryLayout.getChildAt(1)).setHint(field.label);
                if (field.fieldName.equalsIgnoreCase("MailingCountry")) {
                    // The country list is reloaded from the country table into the shared
                    // SwiperAppUtils.countries each time a country row is built, and the tap
                    // handler reads that shared list when it fires.
                    SwiperAppUtils.countries = countryManager.SelectAll();
                    ((TextView) entryLayout.getChildAt(1)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showCountryDialog(SwiperAppUtils.countries, (TextView) v);
                        }
                    });
                    String countryName;
                    // An empty country defaults to United States and the shared country is
                    // updated to match.
                    if (((TextView) entryLayout.getChildAt(1)).getText() != null && ((TextView) entryLayout.getChildAt(1)).getText().toString().equalsIgnoreCase("")) {
                        Country temp = new Country();
                        temp.setCountryobj("United States", "US", "840", "1", "1", "1");
                        SwiperAppUtils.country.setCountryobj(temp);
                        ((TextView) entryLayout.getChildAt(1)).setText(temp.name);
                        countryName = temp.name;
                    } else {
                        // A stored default name is looked up in the country table. The result
                        // replaces SwiperAppUtils.country outright instead of updating the
                        // existing object in place.
                        SwiperAppUtils.country = countryManager
                                .getCountryObj(field.getDefaultRegtValue());
                        // If the stored default name is not found in the country table, United
                        // States is used for country. The displayed name and the country
                        // field still hold the default value, because country is overwritten just
                        // after.
                        if (SwiperAppUtils.country == null) {
                            SwiperAppUtils.country = new Country();
                            Country temp = new Country();
                            temp.setCountryobj("United States", "US", "840", "1", "1", "1");
                            SwiperAppUtils.country.setCountryobj(temp);
                            country = temp.name;
                        }
                        countryName = field.getDefaultRegtValue();
                    }
                    // Whichever branch ran, country ends up holding the name shown in the row, and
                    // the state picker checks that name before opening.
                    country = countryName;
                }
                if (field.fieldName.equalsIgnoreCase("MailingState")) {
                    // stateView is kept so the country picker can clear it and the state picker
                    // can fill it. If there is more than one MailingState field, only the last one
                    // built is kept.
                    stateView = ((TextView) entryLayout.getChildAt(1));
                    ((TextView) entryLayout.getChildAt(1)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The check uses the country field set while building, not the current
                            // text of the country row.
                            if (country == null || country.equalsIgnoreCase("")) {
                                showDialogMessageOK("", "Please select Country.");
                                return;
                            }
                            // The state list is fetched again on each tap and also stored in
                            // SwiperAppUtils.states.
                            Vector<NamePair> list = stateManager.getstatesforcountry();
                            SwiperAppUtils.states = list;
                            showStateDialog(list);
                        }
                    });
                }
            } else {
                entryLayout = (LinearLayout) layoutInflater.inflate(
                        R.layout.field_entry1, null);
                ((TextView) entryLayout.getChildAt(0))
                        .setTypeface(SwiperAppUtils.boldFont);
                ((TextView) entryLayout.getChildAt(0)).setText(field.getFLable(this));
                ((EditText) entryLayout.getChildAt(1))
                        .setTypeface(SwiperAppUtils.regularFont);
                // The edit box is set up through SwiperAppUtils.getFilterProductName with 250 and
                // "personName". INTEGER rows are set up with 250 and "Phone", and text areas and
                // question text boxes with 255 and "TandC".
                SwiperAppUtils.getFilterProductName((EditText) entryLayout.getChildAt(1), 250, "personName");
                ((EditText) entryLayout.getChildAt(1)).setText(field.getDefaultRegtValue());
                ((EditText) entryLayout.getChildAt(1)).setHint(field.label);
            }
        } else if (field.hint.equalsIgnoreCase("DATETIME") || field.hint.equalsIgnoreCase("DATE")) {
            // Date and date-time fields reuse the selection row. The value goes both into the text
            // and into the tag, and validateEntryFiels reads the tag, not the visible text.
            entryLayout = (LinearLayout) layoutInflater.inflate(
                    R.layout.countrystate_selection, null);
            ((TextView) entryLayout.getChildAt(0))
                    .setTypeface(SwiperAppUtils.boldFont);
            ((TextView) entryLayout.getChildAt(0)).setText(field.getFLable(this));
            ((TextView) entryLayout.getChildAt(1))
                    .setTypeface(SwiperAppUtils.regularFont);
            ((TextView) entryLayout.getChildAt(1)).setText(field.getFValue());
            ((TextView) entryLayout.getChildAt(1)).setTag(field.getFValue());
            ((TextView) entryLayout.getChildAt(1)).setHint(field.label);
            ((TextView) entryLayout.getChildAt(1)).setCompoundDrawablesWithIntrinsicBounds(
                    0, 0, R.drawable.datetime_icon, 0);
            // DATE fields open dialogDateTime with mode 1, and DATETIME fields with mode 0.
            if (field.hint.equalsIgnoreCase("DATE")) {
                ((TextView) entryLayout.getChildAt(1)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogDateTime((TextView) v, 1);
                    }
                });
            } else {
                ((TextView) entryLayout.getChildAt(1)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogDateTime((TextView) v, 0);
                    }
                });
            }
        } else if (field.hint.equalsIgnoreCase("EMAIL")) {
            entryLayout = (LinearLayout) layoutInflater.inflate(
                    R.layout.field_entry2, null);
            ((TextView) entryLayout.getChildAt(0))
                    .setTypeface(SwiperAppUtils.boldFont);
            ((TextView) entryLayout.getChildAt(0)).setText(field.getFLable(this));
            ((EditText) entryLayout.getChildAt(1))
                    .setTypeface(SwiperAppUtils.regularFont);
            ((EditText) entryLayout.getChildAt(1)).setText(field.getDefaultRegtValue());
            ((EditText) entryLayout.getChildAt(1)).setHint(field.label);
        } else if (field.hint.equalsIgnoreCase("PHONE")) {
            // PHONE and INTEGER share the field_entry3 layout; only INTEGER also gets the "Phone"
            // filter setup.
            entryLayout = (LinearLayout) layoutInflater.inflate(
                    R.layout.field_entry3, null);
            ((TextView) entryLayout.getChildAt(0))
                    .setTypeface(SwiperAppUtils.boldFont);
            ((TextView) entryLayout.getChildAt(0)).setText(field.getFLable(this));
            ((EditText) entryLayout.getChildAt(1))
                    .setTypeface(SwiperAppUtils.regularFont);
            ((EditText) entryLayout.getChildAt(1)).setText(field.getDefaultRegtValue());
            ((EditText) entryLayout.getChildAt(1)).setHint(field.label);
        } else if (field.hint.equalsIgnoreCase("INTEGER")) {
            entryLayout = (LinearLayout) layoutInflater.inflate(
                    R.layout.field_entry3, null);
            ((TextView) entryLayout.getChildAt(0))
                    .setTypeface(SwiperAppUtils.boldFont);
            ((TextView) entryLayout.getChildAt(0)).setText(field.getFLable(this));
            ((EditText) entryLayout.getChildAt(1))
                    .setTypeface(SwiperAppUtils.regularFont);
            ((EditText) entryLayout.getChildAt(1)).setText(field.getDefaultRegtValue());
            ((EditText) entryLayout.getChildAt(1)).setHint(field.label);
            SwiperAppUtils.getFilterProductName((EditText) entryLayout.getChildAt(1), 250, "Phone");

        } else if (field.hint.equalsIgnoreCase("DOUBLE")) {
            // DOUBLE rows start from getFValue() instead of the default value, and an
            // AmountTextWatcher is attached to the box.
            entryLayout = (LinearLayout) layoutInflater.inflate(
                    R.layout.field_entry_double, null);
            ((TextView) entryLayout.getChildAt(0))
                    .setTypeface(SwiperAppUtils.boldFont);
            ((TextView) entryLayout.getChildAt(0)).setText(field.getFLable(this));
            ((EditText) entryLayout.getChildAt(1))
                    .setTypeface(SwiperAppUtils.regularFont);
            ((EditText) entryLayout.getChildAt(1)).setText(field.getFValue());
            ((EditText) entryLayout.getChildAt(1)).setHint(field.label);
            ((EditText) entryLayout.getChildAt(1))
                    .addTextChangedListener(new AmountTextWatcher((EditText) entryLayout.getChildAt(1)));
        } else if (field.hint.equalsIgnoreCase("TEXTAREA") || field.hint.equalsIgnoreCase("Text box")) {
            entryLayout = (LinearLayout) layoutInflater.inflate(
                    R.layout.field_entry4, null);
            ((TextView) entryLayout.getChildAt(0))
                    .setTypeface(SwiperAppUtils.boldFont);
            ((TextView) entryLayout.getChildAt(0)).setText(field.getFLable(this));
            ((EditText) entryLayout.getChildAt(1))
                    .setTypeface(SwiperAppUtils.regularFont);
            SwiperAppUtils.getFilterProductName((EditText) entryLayout.getChildAt(1), 255, "TandC");
            ((EditText) entryLayout.getChildAt(1)).setText(field.getDefaultRegtValue());
            ((EditText) entryLayout.getChildAt(1)).setHint(field.label);
        } else if (field.hint.equalsIgnoreCase("PICKLIST")) {
            entryLayout = (LinearLayout) layoutInflater.inflate(
                    R.layout.question_entry_picklist, null);
            ((TextView) entryLayout.getChildAt(1)).setTypeface(SwiperAppUtils.regularFont);
            ((TextView) entryLayout.getChildAt(1)).setText(field.getFLable(this));
            // An empty options string leaves the spinner without an adapter, so validation sees no
            // selected item. Otherwise one extra entry is appended: the saved value with its
            // semicolons stripped, or the default option text when nothing is saved. Splitting on
            // runs of semicolons drops empty middle entries, so options "A;;B" with no saved value
            // give [A, B, default].
            if (!field.options.equals("")) {
                String[] values;
                if (!field.getFValue().equalsIgnoreCase(""))
                    values = (field.options + ";" + field.getFValue().replace(";", "")).split("[;]+");
                else
                    values = (field.options + ";" + SwiperAppUtils.defaultOptionText).split("[;]+");
                SpinnerArrayAdapter pickListAdapter = new SpinnerArrayAdapter(RegistrantEntryActivity.this, values, android.R.layout.simple_spinner_item);
                pickListAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                ((Spinner) entryLayout.getChildAt(2)).setAdapter(pickListAdapter);
                // A displayIndex of -1 means the position is not known yet. It is then searched
                // for by a trimmed, case-insensitive match with the saved value, and the loop
                // stops at the first hit. With options "A;B" and saved "B", values are [A, B, B],
                // and the index becomes 1, not the appended copy at 2.
                if (field.displayIndex == -1) {
                    if (!field.getFValue().equalsIgnoreCase(""))
                        for (int i = 0; values != null && i < values.length; i++) {
                            if (values[i] != null && values[i].trim().equalsIgnoreCase(field.getFValue()))
                                field.displayIndex = i;
                            if (field.displayIndex >= 0)
                                break;
                        }
                }
                // validateEntryFiels writes the chosen position back into displayIndex, so a
                // rebuilt form reselects it here through selectSpinnerItem.
                if (values.length > field.displayIndex && field.displayIndex >= 0)
                    selectSpinnerItem(((Spinner) entryLayout.getChildAt(2)), field.displayIndex);
                else
                    ((Spinner) entryLayout.getChildAt(2)).setSelection(pickListAdapter.getCount());
            }
        } else if (field.hint.equalsIgnoreCase("BOOLEAN") || field.hint.equalsIgnoreCase("CHECKBOX") || field.hint.equalsIgnoreCase("Check box")) {
            entryLayout = (LinearLayout) layoutInflater.inflate(
                    R.layout.field_entry_checkbox, null);
            // The checked state lives in the row's tag (1 or 0), not in the box view's tag. The
            // click handler and validateEntryFiels both read the row tag.
            entryLayout.getChildAt(0).setTag(0);
            if (field.getFValue().equalsIgnoreCase("true")) {
                entryLayout.getChildAt(0).setBackgroundResource(R.drawable.checkbox_on);
                entryLayout.setTag(1);
            } else {
                entryLayout.getChildAt(0).setBackgroundResource(R.drawable.checkbox_off);
                entryLayout.setTag(0);
            }
            entryLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is compared through toString, so the Integer 1 set by this code
                    // counts as checked.
                    if (v.getTag() != null && v.getTag().toString().equalsIgnoreCase("1")) {
                        ((LinearLayout) v).getChildAt(0).setBackgroundResource(R.drawable.checkbox_off);
                        v.setTag(0);
                    } else {
                        ((LinearLayout) v).getChildAt(0).setBackgroundResource(R.drawable.checkbox_on);
                        v.setTag(1);
                    }
                }
            });
            ((TextView) entryLayout.getChildAt(1)).setTypeface(SwiperAppUtils.regularFont);
            ((TextView) entryLayout.getChildAt(1)).setText(field.getFLable(this));
        }
        // visible == false hides the row, and validation then takes getFValue() as the value
        // without reading the view.
        if (!field.visible)
            entryLayout.setVisibility(View.GONE);
        return entryLayout;
    }

    /**
     * Returns the ResponseDetail text from a JSON reply. When Status is declined, in any case, the
     * status and a newline are put in front: Status "Declined" with detail "Card error" gives
     * "Declined\nCard error". A parse failure or a missing ResponseDetail key yields an empty
     * string. A missing Status key keeps the detail without the prefix.
     */
    public final String parseResponseDetail(String responseData) {
        String detailMessage = "", status = "";
        try {
            JSONObject json = new JSONObject(responseData);
            detailMessage = json.getString("ResponseDetail");
            status = json.getString("Status");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (status.equalsIgnoreCase("declined")) {
            detailMessage = status + "\n" + detailMessage;
        }
        return detailMessage;
    }

    /**
     * Unescapes &apos; before parsing. The detail gets "declined" and a newline in front whenever
     * OrderNUmber holds something other than empty or the text null, and getRegistResponse looks
     * for that word to pick its decline dialog. A missing key stops the reading of all later keys,
     * so a reply without Status keeps the detail but never gets the prefix.
     */
    public final String parseDeclineMessage(String responseData) {
        String tempData = responseData.replace("&apos;", "'");
        String detailMessage = "", status = "", orderNumber = "";
        try {
            JSONObject json = new JSONObject(tempData);
            detailMessage = json.getString("ResponseDetail");
            status = json.getString("Status");
            orderNumber = json.getString("OrderNUmber");
            if(orderNumber.equalsIgnoreCase("null"))
                orderNumber="";
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (!orderNumber.equalsIgnoreCase("")) {
            detailMessage = "declined" + "\n" + detailMessage;
        }
        return detailMessage;
    }

    /**
     * Builds the transaction record that is saved after a registration result. Each key is read in
     * its own try block, so a missing key leaves only that one field unset. If the whole reply
     * fails to parse, every key read fails against the empty object. getString(String) turns a
     * literal "null" into an empty string.
     */
    public final TransactionObject parseTransaction(String responseData) {
        TransactionObject trObj = new TransactionObject();
        JSONObject json = new JSONObject();
        try {
            json = new JSONObject(responseData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            trObj.Regid = getString(json.getString("Regid"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            trObj.transactionId = getString(json.getString("OrderNUmber"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            trObj.paymentType = getString(json.getString("PaymentMethod"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            trObj.cardType = getString(json.getString("CardType"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            trObj.paymentStatus = getString(json.getString("ResponseDetail"));
            // lastRequest keeps the raw detail, taken before the Test suffix is added.
            SwiperAppUtils.lastRequest = trObj.paymentStatus;
            // Tag test-environment transactions
            if (SwiperAppUtils.attendeeManager.environment.equalsIgnoreCase("Test"))
                trObj.paymentStatus = trObj.paymentStatus + "Test";
        } catch (JSONException e) {
            e.printStackTrace();
        }
        trObj.transactionDate = PaymentUtils.currentDateReport();
        trObj.loginAccount = SwiperAppUtils.accountInfo.accountName;
        trObj.loginEmailId = SwiperAppUtils.userAccount.userId;
        trObj.customerNameAndCampign = firstName + " " + lastName;
        if (email != null && !email.equalsIgnoreCase(""))
            trObj.customerEmailId = email;
        // The account memo decides the payment type here and replaces the PaymentMethod value read
        // above. An empty or "null" memo gives "Free".
        if (SwiperAppUtils.accountInfo.accountMemo.equalsIgnoreCase("") || SwiperAppUtils.accountInfo.accountMemo.equalsIgnoreCase("null"))
            trObj.paymentType = "Free";
        else
            trObj.paymentType = SwiperAppUtils.accountInfo.accountMemo;
        // Amounts are always recorded as zero formatted to two places, whatever the levels cost.
        trObj.totalAmount = SwiperAppUtils.getTwoDecimalPlacesValue(0.00d) + "";
        trObj.totalTax = SwiperAppUtils.getTwoDecimalPlacesValue(0.00d) + "";
        trObj.totalTaxDeductible = SwiperAppUtils.getTwoDecimalPlacesValue(0.00d) + "";
        trObj.products = buildProductsString();
        if (SwiperAppUtils.locationAddress != null && !SwiperAppUtils.locationAddress.equalsIgnoreCase("")) {
            trObj.trLocation = SwiperAppUtils.locationAddress;
        }
        // vaultguid is set to "custom" only outside the Test environment.
        if (!SwiperAppUtils.attendeeManager.environment.equalsIgnoreCase("Test"))
            trObj.vaultguid = "custom";
        return trObj;
    }

    /**
     * Builds the placeholder record that paymentRequest inserts before sending. Its transactionId
     * is BaseMenuCardSipeICActivity.defaultPin, and every later UpdateAll or
     * UpdateTransactionResult call in this class passes that same key. The other fields follow
     * parseTransaction, with status "Pending", plus "Test" in the test environment.
     */
    public final TransactionObject buildPendingTransaction() {
        TransactionObject trObj = new TransactionObject();
        trObj.transactionId = BaseMenuCardSipeICActivity.defaultPin;
        trObj.paymentStatus = "Pending";
        if (SwiperAppUtils.attendeeManager.environment.equalsIgnoreCase("Test"))
            trObj.paymentStatus = trObj.paymentStatus + "Test";
        trObj.transactionDate = PaymentUtils.currentDateReport();
        trObj.loginAccount = SwiperAppUtils.accountInfo.accountName;
        trObj.loginEmailId = SwiperAppUtils.userAccount.userId;
        trObj.customerNameAndCampign = firstName + " " + lastName;
        if (email != null && !email.equalsIgnoreCase(""))
            trObj.customerEmailId = email;
        if (SwiperAppUtils.accountInfo.accountMemo.equalsIgnoreCase("") || SwiperAppUtils.accountInfo.accountMemo.equalsIgnoreCase("null"))
            trObj.paymentType = "Free";
        else
            trObj.paymentType = SwiperAppUtils.accountInfo.accountMemo;
        trObj.totalAmount = SwiperAppUtils.getTwoDecimalPlacesValue(0.00d) + "";
        trObj.totalTax = SwiperAppUtils.getTwoDecimalPlacesValue(0.00d) + "";
        trObj.totalTaxDeductible = SwiperAppUtils.getTwoDecimalPlacesValue(0.00d) + "";
        trObj.products = buildProductsString();
        if (SwiperAppUtils.locationAddress != null && !SwiperAppUtils.locationAddress.equalsIgnoreCase("")) {
            trObj.trLocation = SwiperAppUtils.locationAddress;
        }
        if (!SwiperAppUtils.attendeeManager.environment.equalsIgnoreCase("Test"))
            trObj.vaultguid = "custom";
        return trObj;
    }

    /**
     * Parses the first reply after unescaping &quot; and &apos;. resultCode and errorData are
     * cleared first, so values from an earlier reply cannot carry over. The registration id goes
     * into SwiperAppUtils.customerName only when ResultCode is 0. The caller clears customerName
     * beforehand, so an empty customerName afterwards means a nonzero or missing code, or a code
     * of 0 with no RegId.
     */
    public final void parseRegistrationResponse(String responseData) {
        String tempData = responseData.replace("&quot;", "\"").replace("&apos;", "'");
        resultCode=0;
        errorData="";
        JSONObject json = null;
        try {
            json = new JSONObject(tempData);
            try {
                resultCode=json.getInt("ResultCode");
                if (resultCode ==0) {
                    SwiperAppUtils.customerName = json.getString("RegId");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                errorData =json.getString("ErrorData");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Formats one level as eight "~~"-joined parts: LName, totalPrice(), qty, taxPrice(),
     * taxDedPrice(), getprice(), the sku (or "000" when it is empty) and the current event name. A
     * level whose qty is 0 or less gives an empty string. productList is only checked for
     * emptiness: a non-empty entry that follows earlier entries gets a ";;" separator, so levels A
     * and B become "A~~...;;B~~...".
     */
    public final String buildLevelEntry(String productList, EventLevel level) {
        String entry = "";
        if (level.qty > 0) {
            entry = level.LName + "~~" + SwiperAppUtils.getTwoDecimalPlacesValue(level.totalPrice()) + "~~" +
                    level.qty + "~~" + SwiperAppUtils.getTwoDecimalPlacesValue(level.taxPrice()) + "~~" +
                    SwiperAppUtils.getTwoDecimalPlacesValue(level.taxDedPrice()) + "~~" +
                    SwiperAppUtils.getTwoDecimalPlacesValue(level.getprice()) + "~~" +
                    ((level.sku.equalsIgnoreCase("") == true) ? "000" : level.sku) + "~~" +
                    SwiperAppUtils.currentEvent.getEventName();
        }

        if (!productList.equalsIgnoreCase("") && !entry.equalsIgnoreCase("")) {
            entry = ";;" + entry;
        }

        return entry;
    }

    /**
     * Builds one tickable option row for a Check box question. Its tag is 1 when ticked and 0
     * otherwise, and validateEntryFiels reads these tags in order. An option starts ticked when
     * the saved value contains its text anywhere, so a saved "Red,Blue" ticks both "Red" and
     * "Blue".
     */
    public final View buildCheckboxOption(final String stringValue, String existingIndex, int radioId) {
        LinearLayout entryLayout = (LinearLayout) layoutInflater.inflate(
                R.layout.field_entry_checkbox, null);
        entryLayout.setTag(0);

        if (existingIndex != null && !existingIndex.equalsIgnoreCase("null") && existingIndex.contains(stringValue)) {
            entryLayout.getChildAt(0).setBackgroundResource(R.drawable.checkbox_on);
            entryLayout.setTag(1);
        } else {
            entryLayout.getChildAt(0).setBackgroundResource(R.drawable.checkbox_off);
            entryLayout.setTag(0);
        }

        entryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag() != null && v.getTag().toString().equalsIgnoreCase("1")) {
                    ((LinearLayout) v).getChildAt(0).setBackgroundResource(R.drawable.checkbox_off);
                    v.setTag(0);
                } else {
                    ((LinearLayout) v).getChildAt(0).setBackgroundResource(R.drawable.checkbox_on);
                    v.setTag(1);
                }
            }
        });
        ((TextView) entryLayout.getChildAt(1)).setTypeface(SwiperAppUtils.regularFont);
        ((TextView) entryLayout.getChildAt(1)).setText(stringValue);

        return entryLayout;
    }

    /**
     * Creates a radio button with the given id so validateEntryFiels can find it again with
     * findViewById. It starts checked only when the saved value equals the option's trimmed text,
     * ignoring case. An empty or "null" saved value checks nothing.
     */
    public final View buildRadioOption(String entryText, String existingIndex, int id) {
        RadioButton optionButton = new RadioButton(this);
        optionButton.setId(id);
        Typeface tf = SwiperAppUtils.regularFont;
        optionButton.setTypeface(tf);
        optionButton.setTextSize(12);
        optionButton.setTextColor(getResources().getColor(R.color.eventFieldColor));
        optionButton.setText(entryText);
        if (existingIndex != null && !existingIndex.equalsIgnoreCase("") && !existingIndex.equalsIgnoreCase("null")) {

            if (existingIndex.equalsIgnoreCase(entryText.trim())) {
                optionButton.setChecked(true);
            }
        }
        return optionButton;
    }

    /**
     * Inflates one row for a custom question and picks the layout by hintText. In every question
     * layout the page header is child 0 and the question label is child 1. Text, radio and list
     * inputs sit at child 2, and check box options go into child 3. validateEntryFiels reads these
     * same positions. An unmatched hintText yields an empty LinearLayout that still takes its slot
     * in the list.
     */
    public final LinearLayout buildCustomQuestion(FormField qEntry, int qOrder) {
        LinearLayout questionEntry = new LinearLayout(RegistrantEntryActivity.this);

        if (qEntry.hintText.equalsIgnoreCase("Text box")) {
            questionEntry = (LinearLayout) layoutInflater.inflate(
                    R.layout.question_entry_textbox, null);
            ((TextView) questionEntry.getChildAt(0)).setTypeface(SwiperAppUtils.boldFont);
            ((TextView) questionEntry.getChildAt(0)).setText(qEntry.format);
            // The page header is made visible only for the first question or when the page differs
            // from the previous question's page, so a run of questions on one page shows one
            // header. lastQuestionLabel carries this across calls, and initializes resets it.
            if (!qEntry.page.equalsIgnoreCase(lastQuestionLabel) || lastQuestionLabel.equalsIgnoreCase("")) {
                lastQuestionLabel = qEntry.page;
                questionEntry.getChildAt(0).setVisibility(View.VISIBLE);
            }
            ((TextView) questionEntry.getChildAt(1)).setTypeface(SwiperAppUtils.regularFont);
            ((TextView) questionEntry.getChildAt(1)).setText(qEntry.getFLable(this));
            ((EditText) questionEntry.getChildAt(2)).setTypeface(SwiperAppUtils.regularFont);
            SwiperAppUtils.getFilterProductName((EditText) questionEntry.getChildAt(2), 255, "TandC");
            // A saved value of "" or the text "null" leaves the box empty, so only the hint shows.
            if (!qEntry.getFValue().equalsIgnoreCase("") && !qEntry.getFValue().equalsIgnoreCase("null")) {
                ((EditText) questionEntry.getChildAt(2)).setText(qEntry.getFValue());
            }
            ((EditText) questionEntry.getChildAt(2)).setHint(qEntry.label);
        } else if (qEntry.hintText.equalsIgnoreCase("Text Area")) {
            questionEntry = (LinearLayout) layoutInflater.inflate(
                    R.layout.question_entry_textarea, null);
            ((TextView) questionEntry.getChildAt(0)).setTypeface(SwiperAppUtils.boldFont);
            ((TextView) questionEntry.getChildAt(0)).setText(qEntry.format);
            if (!qEntry.page.equalsIgnoreCase(lastQuestionLabel) || lastQuestionLabel.equalsIgnoreCase("")) {
                lastQuestionLabel = qEntry.page;
                questionEntry.getChildAt(0).setVisibility(View.VISIBLE);
            }
            ((TextView) questionEntry.getChildAt(1)).setTypeface(SwiperAppUtils.regularFont);
            ((TextView) questionEntry.getChildAt(1)).setText(qEntry.getFLable(this));
            ((EditText) questionEntry.getChildAt(2)).setTypeface(SwiperAppUtils.regularFont);
            SwiperAppUtils.getFilterProductName((EditText) questionEntry.getChildAt(2), 255, "TandC");
            if (!qEntry.getFValue().equalsIgnoreCase("") && !qEntry.getFValue().equalsIgnoreCase("null"))
                ((EditText) questionEntry.getChildAt(2)).setText(qEntry.getFValue());
        } else if (qEntry.hintText.equalsIgnoreCase("Radio button") || qEntry.hintText.equalsIgnoreCase("Check box")) {
            if (qEntry.hintText.equalsIgnoreCase("Radio button")) {
                questionEntry = (LinearLayout) layoutInflater.inflate(
                        R.layout.question_entry_radiobutton, null);
                ((TextView) questionEntry.getChildAt(0)).setTypeface(SwiperAppUtils.boldFont);
                ((TextView) questionEntry.getChildAt(0)).setText(qEntry.format);
                if (!qEntry.page.equalsIgnoreCase(lastQuestionLabel) || lastQuestionLabel.equalsIgnoreCase("")) {
                    lastQuestionLabel = qEntry.page;
                    questionEntry.getChildAt(0).setVisibility(View.VISIBLE);
                }
                ((TextView) questionEntry.getChildAt(1)).setTypeface(SwiperAppUtils.regularFont);
                ((TextView) questionEntry.getChildAt(1)).setText(qEntry.getFLable(this));
                if (!qEntry.type.equals("")) {
                    // Options are split on single semicolons, so empty entries can appear, and
                    // they are skipped. Each button's id is qOrder * 10 + i, where i counts split
                    // entries including the skipped empty ones; the fourth entry of question 2
                    // gets id 23.
                    String[] values = qEntry.type.split(";");
                    //selected value
                    String checkRadio = qEntry.getFValue() != null ? qEntry.getFValue() : "";
                    for (int i = 0; i < values.length; i++) {
                        if (values[i] != null && !values[i].equalsIgnoreCase("")) {
                            ((RadioGroup) questionEntry.getChildAt(2)).addView(
                                    buildRadioOption(values[i], checkRadio, qOrder * 10 + i));
                        }
                    }
                }
            } else {
                questionEntry = (LinearLayout) layoutInflater.inflate(
                        R.layout.question_entry_radiobutton, null);
                ((TextView) questionEntry.getChildAt(0)).setTypeface(SwiperAppUtils.boldFont);
                ((TextView) questionEntry.getChildAt(0)).setText(qEntry.format);
                if (!qEntry.page.equalsIgnoreCase(lastQuestionLabel) || lastQuestionLabel.equalsIgnoreCase("")) {
                    lastQuestionLabel = qEntry.page;
                    questionEntry.getChildAt(0).setVisibility(View.VISIBLE);
                }
                ((TextView) questionEntry.getChildAt(1)).setTypeface(SwiperAppUtils.regularFont);
                ((TextView) questionEntry.getChildAt(1)).setText(qEntry.getFLable(this));
                if (!qEntry.type.equals("")) {
                    // Empty options get no checkbox. Validation skips the same empty entries, so
                    // those positions must line up.
                    String[] values = qEntry.type.split(";");
                    for (int i = 0; i < values.length; i++) {
                        if (values[i] != null && !values[i].equalsIgnoreCase(""))
                            ((LinearLayout) questionEntry.getChildAt(3)).addView(
                                    buildCheckboxOption(values[i], qEntry.getFValue(), (i)));
                    }
                }
            }
        } else if (qEntry.hintText.equalsIgnoreCase("Select List")) {
            questionEntry = (LinearLayout) layoutInflater.inflate(
                    R.layout.question_entry_picklist, null);
            ((TextView) questionEntry.getChildAt(0)).setTypeface(SwiperAppUtils.boldFont);
            ((TextView) questionEntry.getChildAt(0)).setText(qEntry.format);
            if (!qEntry.page.equalsIgnoreCase(lastQuestionLabel) || lastQuestionLabel.equalsIgnoreCase("")) {
                lastQuestionLabel = qEntry.page;
                questionEntry.getChildAt(0).setVisibility(View.VISIBLE);
            }
            ((TextView) questionEntry.getChildAt(1)).setTypeface(SwiperAppUtils.regularFont);
            ((TextView) questionEntry.getChildAt(1)).setText(qEntry.getFLable(this));
            if (!qEntry.type.equals("")) {
                String[] values;
                // As in buildField, one extra entry is appended. Here maxLength caches the
                // selected position: -1 means not yet found, and validateEntryFiels stores the
                // chosen position back into it.
                if (!qEntry.getFValue().equalsIgnoreCase(""))
                    values = (qEntry.type + ";" + qEntry.getFValue().replace(";", "")).split("[;]+");
                else
                    values = (qEntry.type + ";" + SwiperAppUtils.defaultOptionText).split("[;]+");
                SpinnerArrayAdapter pickListAdapter = new SpinnerArrayAdapter(RegistrantEntryActivity.this, values, android.R.layout.simple_spinner_item);
                pickListAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                ((Spinner) questionEntry.getChildAt(2)).setAdapter(pickListAdapter);

                // The search runs only when maxLength is -1 and a real saved value exists. The
                // first match by trimmed, case-insensitive text wins.
                if (qEntry.maxLength == -1 && !qEntry.getFValue().equalsIgnoreCase("") && !qEntry.getFValue().equalsIgnoreCase("null")) {
                    if (!qEntry.getFValue().equalsIgnoreCase(""))
                        for (int i = 0; values != null && i < values.length; i++) {
                            if (values[i] != null && values[i].trim().equalsIgnoreCase(qEntry.getFValue()))
                                qEntry.maxLength = i;
                            if (qEntry.maxLength >= 0)
                                break;
                        }
                }
                if (values.length > qEntry.maxLength && qEntry.maxLength >= 0)
                    selectSpinnerItem(((Spinner) questionEntry.getChildAt(2)), qEntry.maxLength);
                else
                    ((Spinner) questionEntry.getChildAt(2)).setSelection(pickListAdapter.getCount());
            }
        }
        // visible == false hides the question, and validation copies getFValue() without
        // reading the view.
        if (!qEntry.visible) {
            questionEntry.setVisibility(View.GONE);
        }
        return questionEntry;
    }

    /**
     * Calls requestChildFocus on v's parent. The request travels up through the parents, so an
     * enclosing scroll view can bring the row into view. A null view is ignored.
     */
    public final void requestFocusOn(View v) {
        if (v != null) {
            v.getParent().requestChildFocus(v, v);
        }
    }

    /**
     * Posts the selection to the spinner's message queue, so it runs after the current UI work,
     * including the adapter that was set just before. selectedItem must be a valid position.
     */
    public final void selectSpinnerItem(final Spinner spinner, final int selectedItem) {
        spinner.post(new Runnable() {
            public void run() {
                spinner.setSelection(selectedItem);
            }
        });
    }

    /**
     * Joins the entries of every level in SwiperAppUtils.attendeeManager.levels. Each call gets
     * the string built so far, so it knows whether to add the ";;" separator. Levels with no
     * quantity add nothing.
     */
    public final String buildProductsString() {
        String productsString = "";
        int count = SwiperAppUtils.attendeeManager.levels
                .size();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                productsString = productsString
                        + buildLevelEntry(productsString, SwiperAppUtils.attendeeManager.levels
                        .get(i));
            }
        }
        return productsString;
    }

    /**
     * When SwiperAppUtils.isRecurring is set, as onButtonYesClick does after a result dialog, this
     * screen closes instead of showing the form again. super.onResume still runs, as the platform
     * requires.
     */
    @Override
    public void onResume() {
        if (SwiperAppUtils.isRecurring) {
            finish();
        }
        super.onResume();
    }

    /**
     * Builds the header with the event name, date, total and attendee count. It then adds one row
     * per form field and one per custom question in list order, so validateEntryFiels can match
     * row i to item i. Finally it wires the Continue button.
     */
    @Override
    public void initializes() {
        reloadOnResume = false;

        LinearLayout titleHolder = (LinearLayout) slideHolder.findViewById(R.id.llEventRegTitle);
        LinearLayout eventcart = (LinearLayout) slideHolder.findViewById(R.id.llEventCart);
        TextView nameView = (TextView) slideHolder.findViewById(R.id.tvEName);
        TextView dateView = (TextView) slideHolder.findViewById(R.id.tvEDate);
        totalAmountView = (TextView) slideHolder.findViewById(R.id.tvRegTotalAmount);
        attendeesCountView = (TextView) slideHolder.findViewById(R.id.tvNoOfAttendees);
        billingTitleView = (TextView) slideHolder.findViewById(R.id.tvBillingTitle);
        billingTitleView.setTypeface(SwiperAppUtils.boldFont);
        billingTitleView.setVisibility(View.VISIBLE);

        nameView.setTypeface(SwiperAppUtils.boldFont);
        dateView.setTypeface(SwiperAppUtils.regularFont);
        totalAmountView.setTypeface(SwiperAppUtils.boldFont);
        attendeesCountView.setTypeface(SwiperAppUtils.boldFont);
        dateView.setText(PaymentUtils.getFormatedDateForeventsdates(SwiperAppUtils.currentEvent.StartTime));
        nameView.setText(SwiperAppUtils.currentEvent.getEventName());
        titleHolder.setVisibility(View.VISIBLE);
        // The header total is the same sum that getReceiptTotalAmount later uses to choose between
        // a paid and a free registration.
        totalAmountView.setText("TOTAL: " + SwiperAppUtils.accountInfo.currencySymbol + SwiperAppUtils.getTwoDecimalPlacesValue(getReceiptTotalAmount()));
        attendeesCountView.setText(CPEventRegistrationLevelList.totalAttendees + "");

        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnBack.setVisibility(View.VISIBLE);
        saveChangesLayout.setVisibility(View.VISIBLE);
        saveChangesLayout.setBackgroundResource(0);
        btnCancelSave.setVisibility(View.VISIBLE);
        mainScrollView.setVisibility(View.VISIBLE);
        middleLayout.setVisibility(View.GONE);

        entryRootLayout = (LinearLayout) layoutInflater.inflate(
                R.layout.registrant_entry, null);
        bodyLayout.removeAllViews();
        bodyLayout.addView(entryRootLayout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        fieldsLayout = (LinearLayout) entryRootLayout.findViewById(R.id.llFields);
        customQuestionsLayout = (LinearLayout) entryRootLayout.findViewById(R.id.llCustomQuestions);
        fieldsLayout.removeAllViews();

        for (int i = 0; i < SwiperAppUtils.attendeeManager.formFields
                .size(); i++) {
            fieldsLayout.addView(buildField(SwiperAppUtils.attendeeManager.formFields.get(i)));
        }
        customQuestionsLayout.removeAllViews();
        // lastQuestionLabel is cleared so the first question always shows its page header.
        lastQuestionLabel = "";
        // The questions container is made visible only when at least one question exists.
        for (int i = 0; i < SwiperAppUtils.attendeeManager.questions.size(); i++) {
            customQuestionsLayout.setVisibility(View.VISIBLE);
            customQuestionsLayout.addView(buildCustomQuestion(SwiperAppUtils.attendeeManager.questions.get(i), i));
        }
        ((TextView) saveButtonLayout.getChildAt(0))
                .setVisibility(View.VISIBLE);
        ((TextView) saveButtonLayout.getChildAt(1)).setText(getResources().getString(R.string.continuetext));
        saveButtonLayout.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ShowToast")
            @Override
            public void onClick(View v) {
                // The button is made unclickable so a second tap is ignored while the form is
                // checked. Every validation error and both branches below make it clickable again.
                v.setClickable(false);
                if (validateEntryFiels(fieldsLayout, v)) {
                    // A positive total opens the payment screen with the names and email. A total
                    // of zero or less registers for free from this screen.
                    if (getReceiptTotalAmount() > 0) {
                        v.setClickable(true);
                        Intent intent = new Intent(RegistrantEntryActivity.this, EventRegPaymentActivity.class);
                        SwiperAppUtils.attendeeManager.fullName = firstName + " " + lastName;
                        SwiperAppUtils.attendeeManager.firstName = firstName;
                        SwiperAppUtils.attendeeManager.lastName = lastName;
                        intent.putExtra("fname", firstName);
                        intent.putExtra("lname", lastName);
                        intent.putExtra("email", email);
                        startActivity(intent);
                    } else {
                        SwiperAppUtils.attendeeManager.fullName = firstName + " " + lastName;
                        SwiperAppUtils.attendeeManager.firstName = firstName;
                        SwiperAppUtils.attendeeManager.lastName = lastName;
                        v.setClickable(true);
                        // The free registration is sent 700 ms later through a Handler on this
                        // thread, and only when the network is reported available.
                        if (NetUtils.isNetworkAvailable(RegistrantEntryActivity.this)) {
                            final Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    paymentRequest("");
                                }
                            }, 700);
                        } else {
                            showDialogMessageOK(null, getResources().getString(R.string.noNetworkMsg));
                        }
                    }
                }
            }
        });
    }

    /**
     * Posts to the UI thread, so it can be called from reply handling off that thread. It hides
     * the loader, clears event data and shows the error dialog keyed
     * "EventSessionTimeOutSettings".
     */
    public final void showSessionTimeout() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoader();
                clearAllEventData();
                showCustomDialog(
                        RegistrantEntryActivity.this,
                        getResources().getString(
                                R.string.errorTitle),
                        getResources().getString(
                                R.string.errorAuthenticationMsg),
                        getResources().getString(
                                R.string.okalertbutton), "",
                        "EventSessionTimeOutSettings", false);
            }
        });
    }

    /**
     * Handles the reply to a save request. A nonzero SwiperAppUtils.retryAttempts goes straight to
     * the session timeout dialog. An empty or null reply is resent once after a token refresh, and
     * after that it is recorded as pending. A JSON reply is parsed: with no registration id an
     * error is shown, chosen by resultCode, and with an id polling starts. Any other reply text is
     * taken as the registration id itself and polled for.
     */
    @Override
    public void getEventRegistrationResult(String result)
            throws InterruptedException {
        // customerName is cleared so that, after parsing, it is non-empty only when this reply
        // carried an id.
        SwiperAppUtils.customerName = "";
        if (SwiperAppUtils.retryAttempts == 0) {
            if (result == null || (result != null && result.equalsIgnoreCase(""))) {
                if (NetUtils.isNetworkAvailable(this) && networkRetryCount == 0) {
                    networkRetryCount = 1;

                    //Get OAuth Token.
                    OAuthHandler txn = new OAuthHandler(RegistrantEntryActivity.this);
                    SalesForceClient client = new SalesForceClient(RegistrantEntryActivity.this);
                    client.sendRequestOath(SwiperAppUtils.userAccount.getinstRefreshTokenUrl(), txn);
                    hideLoader();
                    // retryAttempts is read again after the token request. If it became nonzero in
                    // the meantime, the timeout dialog shows instead of a resend.
                    if (SwiperAppUtils.retryAttempts == 0)
                        paymentRequest("");
                    else
                        showSessionTimeout();
                } else {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The pending row stored under defaultPin is updated with "Result is
                            // pending", or with "Pending " plus the last status. lastStatus is
                            // cleared so it is not reused, and the dialog text drops the "Test"
                            // suffix.
                            TransactionObject trObj = new TransactionObject();
                            trObj.transactionId = "";
                            if (SwiperAppUtils.lastStatus == null || SwiperAppUtils.lastStatus.equalsIgnoreCase(""))
                                trObj.paymentStatus = "Result is pending";
                            else
                                trObj.paymentStatus = "Pending " + SwiperAppUtils.lastStatus;
                            // Tag test-environment transactions
                            if (SwiperAppUtils.attendeeManager.environment.equalsIgnoreCase("Test"))
                                trObj.paymentStatus = trObj.paymentStatus + "Test";
                            SwiperAppUtils.lastStatus = "";
                            transactionUpdater.UpdateTransactionResult(trObj, BaseMenuCardSipeICActivity.defaultPin);
                            hideLoader();
                            showCustomDialogPayment(RegistrantEntryActivity.this, getResources().getString(R.string.tran_alertTitle), trObj.paymentStatus.replace("Test",""), getResources().getString(R.string.okalertbutton), "", "eventtransactionSuccess", false, 2);
                        }
                    });
                }
            } else {
                // A reply containing a brace is treated as JSON. Any other non-empty reply is used
                // as the registration id.
                if (result.contains("{")) {
                    parseRegistrationResponse(result);
                    registrationAttempts = 0;
                    if (SwiperAppUtils.customerName.equalsIgnoreCase("")) {
                        // Code 342057 carries a device state in errorData, which is also kept in
                        // SwiperAppUtils.eventManager.firstAnswer. Each known state returns to the
                        // event list. Every state except Expired also clears the event database
                        // first.
                        if (resultCode == 342057)
                        {
                            SwiperAppUtils.eventManager.firstAnswer = errorData;
                            if (SwiperAppUtils.eventManager.firstAnswer.equalsIgnoreCase("Disabled")) {
                                clearAllEventDataBase();
                                showDialogMessageOKToEventList("", getResources().getString(R.string.deviceDisabled));
                            } else if (errorData.equalsIgnoreCase("Pending")) {
                                clearAllEventDataBase();
                                showDialogMessageOKToEventList("", getResources().getString(R.string.sfAlertEventAuthPending));
                            } else if (errorData.equalsIgnoreCase("Block & Purge")) {
                                clearAllEventDataBase();
                                showDialogMessageOKToEventList("", getResources().getString(R.string.deviceBlocked));
                            } else if (errorData.equalsIgnoreCase("Expired")) {
                                showDialogMessageOKToEventList("", getResources().getString(R.string.deviceexpired));
                            } else if (errorData.equalsIgnoreCase("Access Denied")) {
                                clearAllEventDataBase();
                                showDialogMessageOKToEventList("", getResources().getString(R.string.devicedeleted));
                            }
                        } else if (resultCode == 342060)
                        {
                            // For 342060, only an errorData that mentions inactive, in any case,
                            // sets isVoidAllowed and shows the inactive-mode dialog.
                            if (errorData.toLowerCase().contains("inactive")) {
                                SwiperAppUtils.isVoidAllowed = true;
                                showCustomDialog(RegistrantEntryActivity.this, "", getResources().getString(
                                        R.string.sfAlertEventModeInactive), getResources().getString(R.string.okalertbutton), "", "eventtransactionSuccess", false);
                            }
                        } else {
                            // Any other code shows errorData as the message of the result dialog.
                            hideLoader();
                            showCustomDialogPayment(RegistrantEntryActivity.this, getResources().getString(R.string.tran_alertTitle), errorData, getResources().getString(R.string.okalertbutton), "", "eventtransactionSuccess", false, 2);
                        }
                    } else {
                        // A registration id came back, so the final status is polled for.
                        getRegistResponse();
                    }
                } else {
                    registrationAttempts = 0;
                    SwiperAppUtils.customerName = result;
                    getRegistResponse();
                }
            }
        } else
            showSessionTimeout();
    }

    /**
     * Sums attendeeManager.theme.amount and each level's totalPriceText(). The Continue button
     * treats any result above zero as a paid registration; a theme amount of 0 with levels of
     * 10.00 and 5.50 gives 15.50.
     */
    public double getReceiptTotalAmount() {
        double total = 0.00;
        total += SwiperAppUtils.attendeeManager.theme.amount;
        for (int i = 0; i < SwiperAppUtils.attendeeManager.levels.size(); i++) {
            total += SwiperAppUtils.attendeeManager.levels.get(i).totalPriceText();
        }
        return total;
    }

    /**
     * The eventtransactionSuccess key is used by the result dialogs in this class. It replaces
     * accountInfo with a new AccountInfo, sets the isRecurring flag that onResume checks, and
     * finishes the screen. The base handler still runs for every key.
     */
    @Override
    public void onButtonYesClick(String from) {
        if (from.equalsIgnoreCase("eventtransactionSuccess")) {
            SwiperAppUtils.accountInfo = new AccountInfo();
            SwiperAppUtils.isRecurring = true;
            finish();
        }
        super.onButtonYesClick(from);
    }

    /**
     * Polls for the final result of the registration id held in SwiperAppUtils.customerName. Each
     * call counts the attempt, sleeps retryDelayMillis on the calling thread, and then sends the
     * request; the reply is the return value of generateRegistrantResponse. Results can show on
     * polls 1 to 5. On the sixth poll the counter reads 6, so its reply is not used and a pending
     * status is recorded instead.
     */
    public void getRegistResponse() throws InterruptedException {
        registrationAttempts++;
        Thread.sleep(retryDelayMillis);
        EventRegistrationHandler txn = new EventRegistrationHandler(RegistrantEntryActivity.this);
        txn.getEventRegistrationResultListener(RegistrantEntryActivity.this);
        SalesForceClient client = new SalesForceClient(RegistrantEntryActivity.this);
        final String response = client.generateRegistrantResponse(RequestBuilder.generateRegistrantResponse(SwiperAppUtils.userAccount.authCode, SwiperAppUtils.customerName), txn);

        // The reply still holds &quot; escapes. That is why the null check looks for the escaped
        // form and every parse below replaces the escapes first.
        if (!response.equalsIgnoreCase("") && !response.contains("ResponseDetail&quot;:&quot;null&quot") && registrationAttempts != 6) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TransactionObject parseTransaction = parseTransaction(response.replace("&quot;", "\""));
                    // The pending row under defaultPin is overwritten with the parsed fields
                    // before any dialog shows.
                    transactionUpdater.UpdateAll(parseTransaction, BaseMenuCardSipeICActivity.defaultPin);
                    // Success is recognised by this exact text anywhere in the reply. The dialog
                    // shows the total and the response detail, with a Print button only when
                    // receipt printing is on.
                    if (response.contains("Registration processed successfully")) {
                        hideLoader();
                        String msg = "Total: " + SwiperAppUtils.accountInfo.currencySymbol + SwiperAppUtils.getTwoDecimalPlacesValue(getReceiptTotalAmount()) + "\n" + parseResponseDetail(response.replace("&quot;", "\""));
                        showCustomDialogPayment(RegistrantEntryActivity.this,
                                getResources().getString(R.string.tran_alertTitle),
                                msg, getResources().getString(R.string.okalertbutton),
                                SwiperAppUtils.receiptSettings.printReceiptOn ? "Print" : "", "eventtransactionSuccess", false, 0);

                    } else {
                        // For a decline, the exact text "Declined" is removed and the rest is
                        // trimmed. If only "decline" or nothing remains, the generic
                        // invalid-payment message is shown instead. This dialog's empty key does
                        // not trigger the finish in onButtonYesClick.
                        String message = parseDeclineMessage(response.replace("&quot;", "\""));
                        if (message.toLowerCase().contains("declined")) {
                            message = message.replace("Declined", "").trim();
                            if (!(message.toLowerCase().equalsIgnoreCase("decline") || message.equalsIgnoreCase("")))
                                message = "" + message;
                            else
                                message = getResources().getString(R.string.error_Pleaseentervalidpaymentinformation);
                            showCustomDialogPayment(RegistrantEntryActivity.this,
                                    getResources().getString(R.string.tran_alertTitle),
                                    message, getResources().getString(R.string.okalertbutton), "", "", false, 1);
                        } else if (!message.equalsIgnoreCase("")) {
                            // Any other non-empty detail is shown with the success key, so
                            // pressing OK ends this screen through onButtonYesClick.
                            showCustomDialogPayment(RegistrantEntryActivity.this, getResources().getString(R.string.tran_alertTitle), message, getResources().getString(R.string.okalertbutton), "", "eventtransactionSuccess", false, 2);
                        } else {
                            // With no detail at all, the pending row is updated as in the
                            // empty-reply case. This dialog's empty key does not trigger the
                            // finish in onButtonYesClick.
                            TransactionObject trObj = new TransactionObject();
                            trObj.transactionId = "";
                            if (SwiperAppUtils.lastStatus == null || SwiperAppUtils.lastStatus.equalsIgnoreCase(""))
                                trObj.paymentStatus = "Result is pending";
                            else
                                trObj.paymentStatus = "Pending " + SwiperAppUtils.lastStatus;
                            // Tag test-environment transactions
                            if (SwiperAppUtils.attendeeManager.environment.equalsIgnoreCase("Test"))
                                trObj.paymentStatus = trObj.paymentStatus + "Test";
                            SwiperAppUtils.lastStatus = "";
                            transactionUpdater.UpdateTransactionResult(trObj, BaseMenuCardSipeICActivity.defaultPin);
                            showCustomDialogPayment(RegistrantEntryActivity.this, getResources().getString(R.string.tran_alertTitle), trObj.paymentStatus.replace("Test",""), getResources().getString(R.string.okalertbutton), "", "", false, 2);
                        }
                        hideLoader();
                    }
                }
            });
        } else {
            // A reply whose ResponseDetail is still null polls again, recursively, until the sixth
            // attempt. An empty reply stops at once.
            if (registrationAttempts != 6 && !response.equalsIgnoreCase("")) {
                getRegistResponse();
            } else {
                TransactionObject trObj = new TransactionObject();
                trObj.transactionId = "";
                if (SwiperAppUtils.lastStatus == null || SwiperAppUtils.lastStatus.equalsIgnoreCase(""))
                    trObj.paymentStatus = "Result is pending";
                else
                    trObj.paymentStatus = "Pending " + SwiperAppUtils.lastStatus;
                // Tag test-environment transactions
                if (SwiperAppUtils.attendeeManager.environment.equalsIgnoreCase("Test"))
                    trObj.paymentStatus = trObj.paymentStatus + "Test";
                SwiperAppUtils.lastStatus = "";
                transactionUpdater.UpdateTransactionResult(trObj, BaseMenuCardSipeICActivity.defaultPin);
                // The counter is reset so a later registration starts polling from one.
                registrationAttempts = 0;
                showCustomDialogPayment(RegistrantEntryActivity.this, getResources().getString(R.string.tran_alertTitle), trObj.paymentStatus.replace("Test",""), getResources().getString(R.string.okalertbutton), "", "eventtransactionSuccess", false, 2);
                hideLoader();
            }
        }
    }

    /**
     * Overloads the platform's getString(int). A String argument is returned as is, except that
     * null and the text "null" become empty. The email check in validateEntryFiels still calls the
     * int resource version.
     */
    public String getString(String result) {
        if (result != null && !result.equalsIgnoreCase("null"))
            return result;
        else
            return "";
    }

    @Override
    public void loadData() {}

    /**
     * Starts a free registration. On the calling thread it shows the loader and clears lastStatus.
     * On a new thread it first stores the pending record under defaultPin, which the result
     * handlers update later, and then sends the save request. The activity is registered as
     * listener on both the handler and the client, so the reply reaches
     * getEventRegistrationResult.
     */
    public void paymentRequest(String message) {
        showLoader(getResources().getString(R.string.pleaseWaitLoading));
        SwiperAppUtils.lastStatus = "";
        new Thread(new Runnable() {
            @Override
            public void run() {
                transactionUpdater.InsertTransaction(buildPendingTransaction());
                final EventRegistrationHandler txn = new EventRegistrationHandler(RegistrantEntryActivity.this);
                txn.getEventRegistrationResultListener(RegistrantEntryActivity.this);
                final SalesForceClient client = new SalesForceClient(RegistrantEntryActivity.this);
                client.getEventRegistrationResultListener(RegistrantEntryActivity.this);
                try {
                    client.sendRequestEventSaveRegistrantAttendee(RequestBuilder.SendEventSaveRegistrantAttendeeRequest(SwiperAppUtils.userAccount.authCode), txn);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Reads every form field and custom question back from its row and returns true with each
     * item's value updated. At the first problem it shows a message, makes the Continue button
     * clickable again, brings the row into focus and returns false. Row i of fieldsLayout and of
     * customQuestionsLayout must be the view built for item i, because rows are found by index
     * only. Hidden items take getFValue() unchanged.
     */
    public boolean validateEntryFiels(LinearLayout layout, View v) {
        for (int i = 0; i < SwiperAppUtils.attendeeManager.formFields.size(); i++) {
            if (!SwiperAppUtils.attendeeManager.formFields.get(i).visible) {
                SwiperAppUtils.attendeeManager.formFields.get(i).value = SwiperAppUtils.attendeeManager.formFields.get(i).getFValue();
            } else {
                // These text-like hints share one path. MailingCountry and MailingState arrive
                // here as STRING or URL and are read from the selection row's TextView instead of
                // an EditText.
                if (SwiperAppUtils.attendeeManager.formFields.get(i).hint.equalsIgnoreCase("STRING") || SwiperAppUtils.attendeeManager.formFields.get(i).hint.equalsIgnoreCase("INTEGER") ||
                        SwiperAppUtils.attendeeManager.formFields.get(i).hint.equalsIgnoreCase("DOUBLE") || SwiperAppUtils.attendeeManager.formFields.get(i).hint.equalsIgnoreCase("TEXTAREA") ||
                        SwiperAppUtils.attendeeManager.formFields.get(i).hint.equalsIgnoreCase("Text box") || SwiperAppUtils.attendeeManager.formFields.get(i).hint.equalsIgnoreCase("DATETIME") || SwiperAppUtils.attendeeManager.formFields.get(i).hint.equalsIgnoreCase("DATE") ||
                        SwiperAppUtils.attendeeManager.formFields.get(i).hint.equalsIgnoreCase("URL")) {
                    String fieldValue = "";
                    if (!(SwiperAppUtils.attendeeManager.formFields.get(i).fieldName.equalsIgnoreCase("MailingCountry") || SwiperAppUtils.attendeeManager.formFields.get(i).fieldName.equalsIgnoreCase("MailingState"))) {
                        if (SwiperAppUtils.attendeeManager.formFields.get(i).hint.equalsIgnoreCase("DATETIME")
                                || SwiperAppUtils.attendeeManager.formFields.get(i).hint.equalsIgnoreCase("DATE")) {
                            // Date rows are read from the tag set in buildField, not from the
                            // shown text. A null tag counts as empty.
                            if (((TextView) ((LinearLayout) fieldsLayout.getChildAt(i)).getChildAt(1)).getTag() != null) {
                                fieldValue = ((TextView) ((LinearLayout) fieldsLayout.getChildAt(i)).getChildAt(1)).getTag().toString().trim();
                            } else {
                                fieldValue = "";
                            }
                        } else {
                            fieldValue = ((EditText) ((LinearLayout) fieldsLayout.getChildAt(i)).getChildAt(1)).getText().toString().trim();
                        }
                    } else {
                        fieldValue = ((TextView) ((LinearLayout) fieldsLayout.getChildAt(i)).getChildAt(1)).getText().toString().trim();
                    }

                    // The error text uses the field label in lower case: a label of "First Name"
                    // gives "Please enter first name".
                    if (fieldValue.equalsIgnoreCase("")
                            && SwiperAppUtils.attendeeManager.formFields.get(i).mandatory) {
                        showDialogMessageOK(null, "Please enter "
                                + SwiperAppUtils.attendeeManager.formFields.get(i).label.toLowerCase());
                        v.setClickable(true);
                        ((LinearLayout) fieldsLayout.getChildAt(i)).getChildAt(1).requestFocus();
                        requestFocusOn(((LinearLayout) fieldsLayout.getChildAt(i)).getChildAt(1));
                        return false;
                    } else {
                        // Empty values of optional fields are stored too and overwrite any earlier
                        // value. FirstName and LastName are then copied into the activity fields
                        // used for the transaction and the payment screen.
                        SwiperAppUtils.attendeeManager.formFields.get(i).value = fieldValue;
                        if (SwiperAppUtils.attendeeManager.formFields.get(i).fieldName.equalsIgnoreCase("FirstName")) {
                            firstName = SwiperAppUtils.attendeeManager.formFields
                                    .get(i).getFValue();
                        } else if (SwiperAppUtils.attendeeManager.formFields.get(i).fieldName.equalsIgnoreCase("LastName")) {
                            lastName = SwiperAppUtils.attendeeManager.formFields
                                    .get(i).getFValue();
                        }
                    }
                } else {
                    // An EMAIL value must match the pattern from R.string.EmailExpressionFormat,
                    // ignoring case. An empty optional email passes and leaves the stored value as
                    // it was. Only a field named Email sets the email used for the transaction and
                    // the payment screen.
                    if (SwiperAppUtils.attendeeManager.formFields.get(i).hint.equalsIgnoreCase("EMAIL")) {
                        String emailValue = ((EditText) ((LinearLayout) fieldsLayout.getChildAt(i)).getChildAt(1)).getText().toString().trim();
                        Pattern emailPattern = Pattern.compile(getString(R.string.EmailExpressionFormat), Pattern.CASE_INSENSITIVE);

                        Matcher emailMatcher = emailPattern.matcher(emailValue != null ? emailValue : "");
                        if (emailValue.equals("") == true
                                && SwiperAppUtils.attendeeManager.formFields
                                .get(i).mandatory) {
                            showDialogMessageOK(null, "Please enter "
                                    + SwiperAppUtils.attendeeManager.formFields
                                    .get(i).label.toLowerCase());
                            v.setClickable(true);
                            ((LinearLayout) fieldsLayout.getChildAt(i)).getChildAt(1).requestFocus();
                            requestFocusOn(((LinearLayout) fieldsLayout.getChildAt(i)).getChildAt(1));
                            return false;
                        } else if (!(emailValue.equals("") == true)
                                && !emailMatcher.matches()) {
                            showDialogMessageOK(null, "Please enter a valid "
                                    + SwiperAppUtils.attendeeManager.formFields
                                    .get(i).label.toLowerCase());
                            v.setClickable(true);
                            ((LinearLayout) fieldsLayout.getChildAt(i)).getChildAt(1).requestFocus();
                            requestFocusOn(((LinearLayout) fieldsLayout.getChildAt(i)).getChildAt(1));
                            return false;
                        } else {
                            if (!emailValue.equals("")) {
                                SwiperAppUtils.attendeeManager.formFields.get(i).value = emailValue;
                                if (SwiperAppUtils.attendeeManager.formFields.get(i).fieldName.equalsIgnoreCase("Email")) {
                                    email = SwiperAppUtils.attendeeManager.formFields
                                            .get(i).getFValue();
                                }
                            }
                        }
                    } else if (SwiperAppUtils.attendeeManager.formFields.get(i).hint.equalsIgnoreCase("PHONE")) {
                        // A non-empty phone needs at least 10 characters after trimming.
                        // Characters are counted, not digits, so "12345" fails while "123-456-78"
                        // passes. An empty optional phone leaves the stored value as it was.
                        String phoneValue = ((EditText) ((LinearLayout) fieldsLayout.getChildAt(i)).getChildAt(1)).getText().toString().trim();
                        if (phoneValue.equalsIgnoreCase("")
                                && SwiperAppUtils.attendeeManager
                                .formFields.get(i).mandatory) {
                            showDialogMessageOK(null, "Please enter "
                                    + SwiperAppUtils.attendeeManager
                                    .formFields.get(i).label.toLowerCase());
                            v.setClickable(true);
                            ((LinearLayout) fieldsLayout.getChildAt(i)).getChildAt(1).requestFocus();
                            requestFocusOn(((LinearLayout) fieldsLayout.getChildAt(i)).getChildAt(1));
                            return false;
                        } else if (!phoneValue.equalsIgnoreCase("") && phoneValue.length() < 10) {

                            showDialogMessageOK(null, "Please enter a valid "
                                    + SwiperAppUtils.attendeeManager
                                    .formFields.get(i).label.toLowerCase());
                            v.setClickable(true);
                            ((LinearLayout) fieldsLayout.getChildAt(i)).getChildAt(1).requestFocus();
                            requestFocusOn(((LinearLayout) fieldsLayout.getChildAt(i)).getChildAt(1));
                            return false;

                        } else {
                            if (!phoneValue.equalsIgnoreCase("")) {
                                SwiperAppUtils.attendeeManager
                                        .formFields.get(i).value = phoneValue;
                            }
                        }
                    } else if (SwiperAppUtils.attendeeManager.formFields.get(i).hint.equalsIgnoreCase("PICKLIST")) {
                        // A selection equal to the default option text, trimmed and ignoring case,
                        // counts as no choice. A real choice stores its text, and its spinner
                        // position goes into displayIndex, which buildField uses to reselect it
                        // when the form is built again. An optional field with no choice keeps its
                        // old value.
                        String selectedItem = "";
                        if (((Spinner) ((LinearLayout) fieldsLayout.getChildAt(i)).getChildAt(2)).getSelectedItem() != null) {
                            selectedItem = ((Spinner) ((LinearLayout) fieldsLayout.getChildAt(i)).getChildAt(2)).getSelectedItem().toString().trim();
                        } else {
                            selectedItem = "";
                        }
                        if ((selectedItem.trim().equalsIgnoreCase(SwiperAppUtils.defaultOptionText) || selectedItem.equalsIgnoreCase(""))
                                && SwiperAppUtils.attendeeManager.formFields.get(i).mandatory) {
                            showDialogMessageOK(null, "Please select "
                                    + SwiperAppUtils.attendeeManager
                                    .formFields.get(i).label.toLowerCase());
                            v.setClickable(true);
                            requestFocusOn(((LinearLayout) fieldsLayout.getChildAt(i)).getChildAt(2));
                            return false;
                        } else {
                            if (!selectedItem.equalsIgnoreCase("") && !selectedItem.trim().equalsIgnoreCase(SwiperAppUtils.defaultOptionText)) {
                                SwiperAppUtils.attendeeManager.formFields.get(i).value = selectedItem;
                                SwiperAppUtils.attendeeManager.formFields.get(i).displayIndex = ((Spinner) ((LinearLayout) fieldsLayout.getChildAt(i)).getChildAt(2)).getSelectedItemPosition();
                            }
                        }
                    } else if (SwiperAppUtils.attendeeManager.formFields.get(i).hint.equalsIgnoreCase("CHECKBOX") || SwiperAppUtils.attendeeManager.formFields.get(i).hint.equalsIgnoreCase("BOOLEAN") || SwiperAppUtils.attendeeManager.formFields.get(i).hint.equalsIgnoreCase("Check box")) {
                        // A mandatory checkbox fails only when the row tag reads 0. When it is
                        // ticked, the stored value is the row's label text. An unticked optional
                        // box leaves the stored value as it was.
                        if (fieldsLayout.getChildAt(i).getTag() != null && fieldsLayout.getChildAt(i).getTag().toString().equalsIgnoreCase("0")
                                && SwiperAppUtils.attendeeManager.formFields.get(i).mandatory) {
                            showDialogMessageOK(null, "Please select "
                                    + SwiperAppUtils.attendeeManager.formFields.get(i).label.toLowerCase());
                            v.setClickable(true);
                            requestFocusOn(((LinearLayout) fieldsLayout.getChildAt(i)).getChildAt(1));
                            return false;
                        } else {
                            String fieldValue = "";
                            if (fieldsLayout.getChildAt(i).getTag() != null && fieldsLayout.getChildAt(i).getTag().toString().equalsIgnoreCase("1")) {
                                fieldValue = ((TextView) ((LinearLayout) fieldsLayout.getChildAt(i)).getChildAt(1)).getText().toString().trim();
                            }
                            if (!fieldValue.equalsIgnoreCase(""))
                                SwiperAppUtils.attendeeManager.formFields.get(i).value = fieldValue;
                        }
                    }
                }
            }
        }
        // Custom questions
        for (int i = 0; i < SwiperAppUtils.attendeeManager.questions.size(); i++) {
            // Questions are matched to customQuestionsLayout rows by index, in the same order
            // initializes added them.
            if (SwiperAppUtils.attendeeManager.questions.get(i).visible) {
                if (SwiperAppUtils.attendeeManager.questions.get(i).hintText.equalsIgnoreCase("Text box") || SwiperAppUtils.attendeeManager.questions.get(i).hintText.equalsIgnoreCase("Text Area")) {
                    String fieldValue = "";
                    // Text box and Text Area answers are always stored, even when they are empty
                    // and optional.
                    fieldValue = ((EditText) ((LinearLayout) customQuestionsLayout.getChildAt(i)).getChildAt(2)).getText().toString().trim();
                    if (fieldValue.equalsIgnoreCase("")
                            && SwiperAppUtils.attendeeManager.questions.get(i).mandatory) {
                        showDialogMessageOK(null, "Please enter "
                                + SwiperAppUtils.attendeeManager.questions.get(i).label.toLowerCase());
                        v.setClickable(true);
                        ((LinearLayout) customQuestionsLayout.getChildAt(i)).getChildAt(2).requestFocus();
                        requestFocusOn(((LinearLayout) customQuestionsLayout.getChildAt(i)).getChildAt(2));
                        return false;
                    } else {
                        SwiperAppUtils.attendeeManager.questions.get(i).value = fieldValue;
                    }
                } else {
                    if (SwiperAppUtils.attendeeManager.questions.get(i).hintText.equalsIgnoreCase("Radio button")) {
                        String selectedValue = "";
                        // The checked id is looked up across the whole activity with findViewById,
                        // using the qOrder * 10 + i ids from buildCustomQuestion. With nothing
                        // checked the id is -1, the lookup finds no view, and the answer is empty.
                        int selectedId = ((RadioGroup) ((LinearLayout) customQuestionsLayout.getChildAt(i)).getChildAt(2)).getCheckedRadioButtonId();
                        RadioButton rb = (RadioButton) findViewById(selectedId);
                        if (rb != null && rb.getText() != null)
                            selectedValue = rb.getText().toString();
                        else
                            selectedValue = "";
                        if (selectedValue.equalsIgnoreCase("")
                                && SwiperAppUtils.attendeeManager
                                .questions.get(i).mandatory) {
                            v.setClickable(true);
                            showDialogMessageOK(null, "Please enter "
                                    + SwiperAppUtils.attendeeManager
                                    .questions.get(i).label.toLowerCase());
                            requestFocusOn(((LinearLayout) customQuestionsLayout.getChildAt(i)).getChildAt(2));
                            return false;
                        } else {
                            SwiperAppUtils.attendeeManager.questions
                                    .get(i).value = selectedValue;
                        }
                    } else if (SwiperAppUtils.attendeeManager.questions.get(i).hintText.equalsIgnoreCase("Check box")) {

                        // Ticked options are joined with commas in option order. With type
                        // "Red;;Blue" the split gives [Red, "", Blue]. The empty entry does not
                        // advance cbChild, so Red reads child 0 and Blue reads child 1, and both
                        // ticked give "Red,Blue". An empty type skips the question and leaves its
                        // value unchanged.
                        String selectedValues = "";
                        if (!SwiperAppUtils.attendeeManager.questions.get(i).type.equalsIgnoreCase("")) {
                            String[] cbList = SwiperAppUtils.attendeeManager.questions.get(i).type.split(";");
                            int cbChild = 0;
                            for (int chv = 0; chv < cbList.length; chv++) {
                                // Empty entries have no checkbox child, so they are skipped to
                                // keep positions in line with the builder.
                                if (cbList[chv] == null || cbList[chv].equalsIgnoreCase(""))
                                    continue;
                                if (((LinearLayout) ((LinearLayout) customQuestionsLayout.getChildAt(i)).getChildAt(3)).getChildAt(cbChild++).getTag().toString().equalsIgnoreCase("1")) {
                                    if (selectedValues.equalsIgnoreCase("")) {
                                        selectedValues = cbList[chv];
                                    } else {
                                        selectedValues = selectedValues + "," + cbList[chv];
                                    }
                                }
                            }
                            if (selectedValues.equalsIgnoreCase("")
                                    && SwiperAppUtils.attendeeManager
                                    .questions.get(i).mandatory) {
                                v.setClickable(true);
                                showDialogMessageOK(null, "Please select "
                                        + SwiperAppUtils.attendeeManager
                                        .questions.get(i).label.toLowerCase());
                                requestFocusOn(((LinearLayout) customQuestionsLayout.getChildAt(i)).getChildAt(3));
                                return false;
                            } else {
                                SwiperAppUtils.attendeeManager.questions.get(i).value = selectedValues;
                            }
                        }

                    } else if (SwiperAppUtils.attendeeManager.questions.get(i).hintText.equalsIgnoreCase("Select List")) {

                        String selectedItem = "";

                        // This branch cannot be reached inside the outer visible check, so a
                        // select list always reads the spinner.
                        if (!SwiperAppUtils.attendeeManager.questions.get(i).visible) {
                            SwiperAppUtils.attendeeManager.questions.get(i).getFValue();
                        } else {
                            try {
                                if (((Spinner) ((LinearLayout) customQuestionsLayout.getChildAt(i)).getChildAt(2)).getSelectedItem() != null) {
                                    selectedItem = ((Spinner) ((LinearLayout) customQuestionsLayout.getChildAt(i)).getChildAt(2)).getSelectedItem().toString().trim();
                                } else {
                                    selectedItem = "";
                                }
                            } catch (Exception e) {
                                selectedItem = "";
                            }
                            if ((selectedItem.trim().equalsIgnoreCase(SwiperAppUtils.defaultOptionText) || selectedItem.equalsIgnoreCase(""))
                                    && SwiperAppUtils.attendeeManager
                                    .questions.get(i).mandatory) {
                                showDialogMessageOK(null, "Please select "
                                        + SwiperAppUtils.attendeeManager
                                        .questions.get(i).label.toLowerCase());
                                v.setClickable(true);
                                requestFocusOn(((LinearLayout) customQuestionsLayout.getChildAt(i)).getChildAt(2));
                                return false;
                            } else {
                                if (!selectedItem.equalsIgnoreCase("") && !selectedItem.trim().equalsIgnoreCase(SwiperAppUtils.defaultOptionText)) {
                                    SwiperAppUtils.attendeeManager
                                            .questions.get(i).value = selectedItem;
                                    // The spinner position is cached in maxLength, and
                                    // buildCustomQuestion reads it to reselect the answer when the
                                    // form is built again.
                                    SwiperAppUtils.attendeeManager.questions.get(i).maxLength = ((Spinner) ((LinearLayout) customQuestionsLayout.getChildAt(i)).getChildAt(2)).getSelectedItemPosition();
                                }
                            }
                        }
                    }
                }
            } else {
                String fieldValue = "";
                fieldValue = SwiperAppUtils.attendeeManager.questions.get(i).getFValue();
                SwiperAppUtils.attendeeManager.questions.get(i).value = fieldValue;
            }
        }
        // Getting here means every visible mandatory item has a value. The Continue handler then
        // chooses between the payment screen and a free registration.
        return true;
    }
}
