/*
 * Runs the manual payment-entry screen, where a card, an eCheck or a custom payment type is keyed
 * in, or prefilled from a swiped card, a scanned pre-authorization QR code or the last
 * pre-authorized transaction, then validated and confirmed. initializes builds the form through
 * buildManualEntryView. Later calls to that method only switch sections for paymentType and copy
 * in swiped or pre-authorization data held in static SwiperAppUtils fields. The Process label and
 * nextButton both lead to CheckForDetails, which validates the visible fields, fills
 * SwiperAppUtils.cardDetails and billingAddress and opens showPopup, whose OK button calls
 * paymentRequest. Campaign lists and contact searches run on plain threads and return to the UI
 * thread, where contactsRefreshTask and the campaign pickers redraw from shared static lists.
 */
package com.jalnevo.swiper1;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.InputFilter;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.jalnevo.swiper1.objects.Billingaddressinfo;
import com.jalnevo.swiper1.objects.Preauthorizationobj;
import com.jalnevo.swiper1.reportpay.TransactionReportForPayActivity;
import com.jalnevo.swiper1.scanner.CaptureActivity;

import app.CardNumberValidator;
import app.Endpoints;
import app.Limits;
import app.PreferenceStore;
import app.SwiperAppUtils;
import app.payment.AccountInfo;
import app.payment.CardDetails;
import app.payment.Contact;
import app.payment.ConnectCampaignForm;
import app.payment.ConnectCampaignInfo;
import app.payment.Country;
import app.payment.NamePair;
import app.payment.TextHolder;
import app.database.CountryDao;
import app.database.StateDao;
import app.util.PaymentUtils;
import app.util.PopupDialog;
import app.net.RequestBuilder;
import app.net.SalesForceClient;
import app.parser.CampaignFormListHandler;
import app.parser.ContactSearchHandler;
import app.parser.OAuthHandler;
import app.ui.ListPickerDialog;

import com.symevan.utils.NetUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that inherits its layout holders, buttons, popupWindow, isScanning, inflater,
 * preferences and helpers such as showLoader, showDialogMessageOK and paymentRequest from
 * BaseMenuCardSipeICActivity. It fills the parent's hooks initializes, initializesManualView,
 * loadData and refreshEntryDetails, and implements ViewSwitcher.ViewFactory through makeView.
 */
public class ManualEntryICActivity extends BaseMenuCardSipeICActivity implements
        ViewSwitcher.ViewFactory {

    /**
     * Name and custom-payment inputs; like the other view fields below, they stay null until the
     * first buildManualEntryView call inflates manual_entry and binds them.
     */
    public EditText firstNameField, lastNameField, customNameField, referenceField;
    /**
     * Section containers for the three payment types; buildManualEntryView shows one of
     * creditCardFields, eCheckFields and customPaymentFields according to paymentType and hides
     * the other two.
     */
    public LinearLayout creditCardFields, eCheckFields, customPaymentFields, referenceLayout;
    /**
     * True while the new-contact row is checked. The row's click handler flips it, so callers set
     * it to the opposite of the state they want before calling performClick: contactsRefreshTask
     * sets false to check the row, and a contact cell sets true to uncheck it.
     */
    public boolean contactsSelected = false;
    /**
     * Expiry picker state. currentMonth and currentYear are written by currentDate() from an MM/yy
     * string, so the year has two digits; selectedMonth and selectedYear hold the picker's value
     * on the same two-digit scale and are bounded by currentYear + 20.
     */
    public int selectedMonth, currentMonth, selectedYear, currentYear;
    /**
     * Last day chosen in showDatePicker; the next opening of that picker starts from it.
     */
    public Date pickedDate = new Date();
    /**
     * Month labels indexed by month number minus one, so month 1 reads index 0; the expiry picker
     * writes these into its month text.
     */
    public String[] monthNames = new String[]{"Jan", "Feb", "Mar", "Apr",
            "May", "June", "July", "Aug", "Sept", "Oct", "Nov", "Dec"};
    /**
     * Inputs read by CheckForDetails. routingNumberField takes a single routing number, while
     * routingNumber1Field and routingNumber2Field take the two parts used when currencySymbol is
     * C$.
     */
    public EditText postalCodeField, emailField, cardNumberField, cvvField, routingNumberField, routingNumber1Field, routingNumber2Field, checkNumberField, accountNumberField, accountNameField;
    /**
     * Card texts. When a number is prefilled from a swipe or a pre-authorization it is shown in
     * cardNumberText and cardNumberField is hidden; expiryDateText keeps the picked value both as
     * text and as an MM/yy tag that the picker reopens from.
     */
    public TextView expiryDateText, userNameText, cardNumberText, modeDescriptionText, cardNumberTitleText;
    /**
     * Row containers toggled by payment type, currency and store settings; billingAddressCheck
     * carries an Integer tag of 0 for collapsed or 1 for expanded.
     */
    public LinearLayout manualEntryView, expDateLayout, billingPostalLayout, billingAddressLayout, billingAddressView, billingAddressCheck, routingNumberLayout, routingNumberCanadaLayout, checkNumberLayout,
            connectCampaignLayout, accountNumberLayout, accountNameLayout, companyLayout, personalLayout, savingsAccountLayout, checkingAccountLayout;
    /**
     * Billing address inputs, rebound by buildBillingAddressView each time that view is rebuilt.
     */
    public EditText addressField, cityField, zipField, phoneField;
    /**
     * Picker-backed texts: country, state, custom name, campaign and campaign form are set from
     * ListPickerDialog choices rather than typed.
     */
    public TextView countryText, stateText, customNameTitleText, customNameText, connectCampaignText, connectCampaignFormText;
    // check type (company / personal) and account type (savings / checking)
    public int checkTypeIndex = 1, accountTypeIndex = 1;
    /**
     * Selected payment type, one of cc, ec or other, compared without case. It decides the visible
     * section, which checks CheckForDetails runs and the value stored in cardDetails.paymentCode.
     */
    public String paymentType = "cc";
    /**
     * Country lookups: SelectAll fills SwiperAppUtils.countries for the picker, getCountryObj
     * finds a country by name for pre-authorization data and getCountryObjByCode finds one by code
     * for contacts.
     */
    public CountryDao entryHelper = new CountryDao();
    /**
     * Source of the state list shown when the state text is tapped.
     */
    public StateDao stateLookup = new StateDao();
    /**
     * Confirmation dialog built by showPopup; it is kept in a field so a second call can dismiss
     * the old one and its buttons can close it.
     */
    public PopupDialog resultDialog = null;
    /**
     * Redraws the contact area. It is posted to a Handler, so it runs on the UI thread after the
     * current work returns. Lookup controls show only when the user has both an auth code and a
     * refresh token and the per-user contact-lookup preference, which defaults to true, is on. It
     * then rebuilds the rows, checks the new-contact row when the list is empty and finishes by
     * hiding the loader.
     */
    public Runnable contactsRefreshTask = new Runnable() {
        @Override
        public void run() {
            if ((!SwiperAppUtils.userAccount.authCode.equalsIgnoreCase("") && !SwiperAppUtils.userAccount.refreshToken.equalsIgnoreCase("")) && preferences.getbooleanFromPreference(PreferenceStore.allowContactLookupKey + SwiperAppUtils.userAccount.getUserIDandAcc(), true)) {
                contactsLookupButton.setVisibility(View.VISIBLE);
                salesSearchResult.setVisibility(View.VISIBLE);
            } else {
                contactsLookupButton.setVisibility(View.GONE);
                salesSearchResult.setVisibility(View.GONE);
            }
            // The separator is hidden first and made visible again only when at least one contact
            // exists.
            salesForceSeparatorText.setVisibility(View.INVISIBLE);
            if (SwiperAppUtils.contacts != null && SwiperAppUtils.contacts.size() >= 0) {
                getCotactsInSF();
                contactsListscroll.setVisibility(View.VISIBLE);
                // With no contacts the new-contact row is forced on: setting false first makes the
                // click handler flip it to true, tick its image and clear every contact's selected
                // flag.
                if (SwiperAppUtils.contacts.size() == 0) {
                    contactsSelected = false;
                    newContactLayout.performClick();
                } else {
                    salesForceSeparatorText.setVisibility(View.VISIBLE);
                }
            }
            hideLoader();
        }
    };
    /**
     * Separator text that contactsRefreshTask makes visible only while the contact list is
     * non-empty.
     */
    public TextView salesForceSeparatorText;
    /**
     * salesSearchResult and contactsLookupButton are shown or hidden together; contactsListscroll
     * holds one inflated salesforce_contact_cell per contact, rebuilt by getCotactsInSF.
     */
    public LinearLayout salesSearchResult, newContactLayout, contactsListscroll;
    public Button contactsLookupButton;

    /**
     * Left empty; the screen content is built by initializes and buildManualEntryView.
     */
    @Override
    public void loadData() {
    }


    /**
     * Entry hook from the parent. It builds the screen only when userAccount has an accountId and
     * no sync is required, and otherwise finishes at once. It shows the header controls, points
     * the Process label at nextButton and decides whether the payment-type chooser is offered. It
     * then forces a fresh inflate of the form and applies a pending pre-authorized transaction.
     */
    @Override
    public void initializes() {
        SwiperAppUtils.termsSettings.getQandTSKU();
        // A new AccountInfo replaces the shared one on each entry to this screen.
        SwiperAppUtils.accountInfo = new AccountInfo();
        if (SwiperAppUtils.userAccount != null && SwiperAppUtils.userAccount.accountId != null && !SwiperAppUtils.isSyncRequired) {

            // preferences is created here because contactsRefreshTask and onResume read the
            // contact-lookup flag from it.
            preferences = new PreferenceStore(getApplicationContext());
            backButton.setVisibility(View.VISIBLE);
            subTitleLayout.setVisibility(View.VISIBLE);
            subTitleTotal.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
            saveChangesLayout.setVisibility(View.VISIBLE);
            ((TextView) saveChangesButtonLayout.getChildAt(0)).setVisibility(View.VISIBLE);
            ((TextView) saveChangesButtonLayout.getChildAt(1)).setText("Process");
            // The Process label in the save bar forwards to nextButton, so both run
            // CheckForDetails through the listener set in buildManualEntryView.
            saveChangesButtonLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    nextButton.performClick();
                }
            });
            // cartLayout opens the payment-type popup. It is hidden for PIN-verified or
            // pre-authorized sessions. It is also hidden when the account has achEnabled or
            // customPaymentType but eCheckStatus is off and the custom type is either off or
            // blocked by hasBillingAddressSetting; in that case onClickPaymentSelection would
            // offer only the card option.
            if (SwiperAppUtils.isPinVerified || SwiperAppUtils.isPreAuthorized) {
                cartLayout.setVisibility(View.INVISIBLE);
            } else if (SwiperAppUtils.userAccount != null && (SwiperAppUtils.userAccount.achEnabled.equalsIgnoreCase("true") || SwiperAppUtils.userAccount.customPaymentType.equalsIgnoreCase("true")) && !SwiperAppUtils.eCheckStatus.equalsIgnoreCase("true") && (!SwiperAppUtils.customPaymentStatus.equalsIgnoreCase("true") || (SwiperAppUtils.customPaymentStatus.equalsIgnoreCase("true") && hasBillingAddressSetting()))) {
                cartLayout.setVisibility(View.INVISIBLE);
            }
            // Any open popup is dismissed first so a second PopupWindow is not stacked over it.
            cartLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    onClickPaymentSelection(v);
                }
            });
            // Clearing manualEntryView makes buildManualEntryView take its inflate branch instead
            // of only switching sections.
            manualEntryView = null;
            buildManualEntryView();
            // A pending lastTransaction is turned into pre-authorization data and then cleared, so
            // it prefills the form once.
            if (SwiperAppUtils.lastTransaction != null) {
                getPreOtherizedObject();
            }
        } else {
            // Without an account, or while a sync is required, the screen closes before any view
            // is bound.
            finish();
        }

    }

    /**
     * Rebuild hook from the parent. While manualEntryView is set, this only re-applies the
     * payment-type sections and the prefill; it does not inflate again.
     */
    @Override
    public void initializesManualView() {
        buildManualEntryView();
    }

    /**
     * Apply custom Type Faces
     */
    public final void applyTypefaces() {

        // Called only at the end of the first inflate in buildManualEntryView, after every view
        // used here is bound; an earlier call would reach null fields.
        firstNameField.setTypeface(SwiperAppUtils.regularFont);
        lastNameField.setTypeface(SwiperAppUtils.regularFont);
        emailField.setTypeface(SwiperAppUtils.regularFont);
        cardNumberField.setTypeface(SwiperAppUtils.regularFont);
        cvvField.setTypeface(SwiperAppUtils.regularFont);
        userNameText.setTypeface(SwiperAppUtils.regularFont);
        cardNumberText.setTypeface(SwiperAppUtils.regularFont);
        ((TextView) expDateLayout.getChildAt(0))
                .setTypeface(SwiperAppUtils.regularFont);
        ((TextView) expDateLayout.getChildAt(1))
                .setTypeface(SwiperAppUtils.regularFont);
        contactsLookupButton
                .setTypeface(SwiperAppUtils.regularFont);
        ((TextView) newContactLayout.getChildAt(0))
                .setTypeface(SwiperAppUtils.regularFont);

    }

    /* (non-Javadoc)
     * @see android.widget.ViewSwitcher.ViewFactory#makeView()
     */
    @Override
    public View makeView() {
        // ViewSwitcher.ViewFactory hook: each child is an ImageView scaled with FIT_CENTER and
        // sized to fill its FrameLayout parent.
        ImageView myView = new ImageView(this);
        myView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        myView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        return myView;
    }

    /**
     * Receives the QR scan that scanLayout starts with request code 1. Only resultCode 1 with
     * non-null data is handled; the payload is then parsed on PreauthParseTask into a fresh
     * Preauthorizationobj.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1 && data != null) {
            // A fresh object is set before the task starts, so values from an earlier scan cannot
            // remain in fields the new code leaves out.
            SwiperAppUtils.preAuthorization = new Preauthorizationobj();
            // The extra named data goes through SwiperAppUtils.getDecodeData before it is parsed
            // as JSON.
            String qrData = SwiperAppUtils.getDecodeData(data.getExtras().getString("data"));
            new PreauthParseTask().execute(qrData);
        }
    }

    /**
     * Parses the QR payload off the UI thread into SwiperAppUtils.preAuthorization. Back on the UI
     * thread it checks that the code belongs to the signed-in user and is still valid, then
     * rebuilds the form.
     */
    public class PreauthParseTask extends AsyncTask<String, Void, Void> {
        /**
         * The BillingInformation object of the payload; it stays null when that key is absent.
         */
        public JSONObject billingInfo = null;

        /* (non-Javadoc)
         * @see android.os.AsyncTask#doInBackground(Params[])
         */
        @Override
        public Void doInBackground(String... qrCodeData) {
            // Each key is read in its own try block, so a missing key skips only that field and
            // the rest still load. UserName, AccountId and BillingInformation come from the top
            // level; the card and address values are read from BillingInformation.
            try {
                // Malformed JSON makes this constructor throw; the outer catch logs it and no
                // field is set.
                JSONObject jsonobject = new JSONObject(qrCodeData[0]);
                try {
                    SwiperAppUtils.preAuthorization.username = jsonobject.getString("UserName");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    SwiperAppUtils.preAuthorization.accountid = jsonobject.getString("AccountId");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    billingInfo = jsonobject.getJSONObject("BillingInformation");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    SwiperAppUtils.preAuthorization.fnameoncard = billingInfo.getString("FirstName");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    SwiperAppUtils.preAuthorization.lnameoncard = billingInfo.getString("LastName");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    SwiperAppUtils.preAuthorization.cardnumber = billingInfo.getString("CardNumber");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    SwiperAppUtils.preAuthorization.cardType = billingInfo.getString("CardType");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    SwiperAppUtils.preAuthorization.transactionnumber = billingInfo.getString("OrderNumber");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    // preauthorization_type_name is set to paymentTypeNames[2] only when a
                    // VaultGUID is present, because both statements sit in the same try block.
                    SwiperAppUtils.preAuthorization.vaultguid = billingInfo.getString("VaultGUID");
                    SwiperAppUtils.preAuthorization.preauthorization_type_name = SwiperAppUtils.paymentTypeNames[2];
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    // From here on a field is copied only when its key exists and its value is
                    // non-empty, so an empty value never overwrites what the Preauthorizationobj
                    // already holds.
                    if (billingInfo.has("CVV") && !billingInfo.getString("CVV").equalsIgnoreCase(""))
                        SwiperAppUtils.preAuthorization.cvv = billingInfo.getString("CVV");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    if (billingInfo.has("ExpiryDate") && !billingInfo.getString("ExpiryDate").equalsIgnoreCase(""))
                        SwiperAppUtils.preAuthorization.expirydate = billingInfo.getString("ExpiryDate");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    if (billingInfo.has("EmailAddress") && !billingInfo.getString("EmailAddress").equalsIgnoreCase(""))
                        SwiperAppUtils.preAuthorization.emailaddress = billingInfo.getString("EmailAddress");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    if (billingInfo.has("City") && !billingInfo.getString("City").equalsIgnoreCase(""))
                        SwiperAppUtils.preAuthorization.city = billingInfo.getString("City");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    if (billingInfo.has("Country") && !billingInfo.getString("Country").equalsIgnoreCase(""))
                        SwiperAppUtils.preAuthorization.country = billingInfo.getString("Country");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    if (billingInfo.has("State") && !billingInfo.getString("State").equalsIgnoreCase(""))
                        SwiperAppUtils.preAuthorization.state = billingInfo.getString("State");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    if (billingInfo.has("Address") && !billingInfo.getString("Address").equalsIgnoreCase(""))
                        SwiperAppUtils.preAuthorization.address = billingInfo.getString("Address");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    if (billingInfo.has("ZipCode") && !billingInfo.getString("ZipCode").equalsIgnoreCase(""))
                        SwiperAppUtils.preAuthorization.zipcode = billingInfo.getString("ZipCode");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    if (billingInfo.has("BillingInfoPostalCode") && !billingInfo.getString("BillingInfoPostalCode").equalsIgnoreCase(""))
                        SwiperAppUtils.preAuthorization.billingPostalCode = billingInfo.getString("BillingInfoPostalCode");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    // StateProvince is read after State into the same field, so when a payload
                    // carries both, StateProvince wins.
                    if (billingInfo.has("StateProvince") && !billingInfo.getString("StateProvince").equalsIgnoreCase(""))
                        SwiperAppUtils.preAuthorization.state = billingInfo.getString("StateProvince");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    if (billingInfo.has("CountryCode") && !billingInfo.getString("CountryCode").equalsIgnoreCase(""))
                        SwiperAppUtils.preAuthorization.countrycode = billingInfo.getString("CountryCode");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    // ExpiresOn is the code's own validity date in yyyy-MM-dd, which onPostExecute
                    // checks with isDateNotPast. ExpiryDate above is the card expiry, which
                    // buildManualEntryView later checks in MM/yy form with isCardExpiryValid.
                    if (billingInfo.has("ExpiresOn") && !billingInfo.getString("ExpiresOn").equalsIgnoreCase(""))
                        SwiperAppUtils.preAuthorization.expireOn = billingInfo.getString("ExpiresOn");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    if (billingInfo.has("Phone") && !billingInfo.getString("Phone").equalsIgnoreCase(""))
                        SwiperAppUtils.preAuthorization.phone = billingInfo.getString("Phone");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // publishProgress is called once after parsing; the checks and UI work happen in
            // onPostExecute.
            publishProgress();
            return null;
        }

        /* (non-Javadoc)
         * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
         */
        @Override
        public void onPostExecute(Void unused) {

            // The code is accepted only when ExpiresOn is non-empty and UserName and AccountId
            // match the signed-in userAccount, compared without case; otherwise the invalid-code
            // alert is shown. For an accepted code, a past ExpiresOn shows the expired alert, and
            // the form is rebuilt either way.
            if (SwiperAppUtils.preAuthorization.expireOn != null && (SwiperAppUtils.preAuthorization.expireOn != null && !SwiperAppUtils.preAuthorization.expireOn.equalsIgnoreCase("")) && SwiperAppUtils.preAuthorization.username != null && SwiperAppUtils.preAuthorization.username.equalsIgnoreCase(SwiperAppUtils.userAccount.userId) && SwiperAppUtils.preAuthorization.accountid.equalsIgnoreCase(SwiperAppUtils.userAccount.accountId)) {
                boolean cardExpiration = isDateNotPast(SwiperAppUtils.preAuthorization.expireOn);
                if (!cardExpiration) {
                    showDialogMessageOK(getResources().getString(R.string.alrtExpiredCode), getResources().getString(R.string.alrtExpiredCardMsg));
                }
                // Dropping cardDetails makes buildManualEntryView skip the swiped-card branch and
                // prefill from preAuthorization.
                SwiperAppUtils.cardDetails = null;
                buildManualEntryView();
            } else {
                showDialogMessageOK(getResources().getString(R.string.alrtInvalidQRCode), getResources().getString(R.string.alrtMsgInvalidCard));
            }
            super.onPostExecute(unused);
        }
    }

    /**
     * Check that the given yyyy-MM-dd date is today or later
     */
    public final boolean isDateNotPast(String qrCodeExpiryTime) {
        try {
            // Today is formatted and re-parsed with the same yyyy-MM-dd pattern, so its time of
            // day is dropped and both dates sit at midnight. A date equal to today then counts as
            // not past, as does any later date.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            Date expirationDate = sdf.parse(qrCodeExpiryTime);
            Date currentDate = new Date();
            Date currentInputDate = sdf.parse(new SimpleDateFormat("yyyy-MM-dd").format(currentDate));
            if (expirationDate.after(currentInputDate)) {
                return true;
            } else if (expirationDate.before(currentInputDate)) {
                return false;
            } else if (expirationDate.equals(currentInputDate)) {
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Reached when parsing fails, including a null or malformed string, so an unreadable date
        // is treated as past.
        return false;
    }

    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
    }

    /**
     * True when an installment is selected and recurring payments are on. In that case
     * onClickPaymentSelection hides the custom payment option, and initializes and onResume take
     * it into account when deciding whether to hide the chooser.
     */
    public final boolean hasBillingAddressSetting() {
        return (SwiperAppUtils.selectedInstallment != null && SwiperAppUtils.recurringSettings != null && SwiperAppUtils.recurringSettings.recurringPaymentOn);
    }

    /**
     * Get Pre-Otherized Object for active Pre Success transaction
     */
    public void getPreOtherizedObject() {
        // Copies the last transaction into preAuthorization with an expiry of today plus the
        // store's pre-authorization day count in yyyy-MM-dd (see formatExpiryDate). The record is
        // tagged with paymentTypeNames[3], and lastTransaction is cleared so it applies once
        // before the rebuild.
        SwiperAppUtils.preAuthorization.getDataFromTransaction(SwiperAppUtils.lastTransaction, formatExpiryDate(true));
        SwiperAppUtils.preAuthorization.preauthorization_type_name = SwiperAppUtils.paymentTypeNames[3];
        SwiperAppUtils.lastTransaction = null;
        buildManualEntryView();
    }

    /**
     * Parent hook that discards a swiped card. It does nothing when no card is held. Otherwise it
     * clears cardDetails and preAuthorization, sets isOfflineMode as the other discard paths here
     * do, and rebuilds an empty form.
     */
    @Override
    public void refreshEntryDetails() {
        if (SwiperAppUtils.cardDetails != null) {
            SwiperAppUtils.isOfflineMode = true;
            SwiperAppUtils.cardDetails = null;
            SwiperAppUtils.preAuthorization = new Preauthorizationobj();
            buildManualEntryView();
        }
    }

    /**
     * Back first closes the payment-type popup. While imagDialog is showing, the press is consumed
     * and nothing else happens. Otherwise swiped and pre-authorization data are dropped before
     * leaving, so they do not prefill the next visit.
     */
    @Override
    public void onBackPressed() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        if (imagDialog != null && imagDialog.isShowing()) {
            return;
        } else {
            SwiperAppUtils.cardDetails = null;
            SwiperAppUtils.preAuthorization = new Preauthorizationobj();
            super.onBackPressed();
        }
    }

    /**
     * Re-applies every setting-driven visibility on each resume: the Test mode text, the billing
     * address toggle, the scan and card-on-file entries, the payment-type chooser, the payment
     * type fallback, the campaign section and the contact lookup. The parent onResume runs last.
     */
    @Override
    public void onResume() {
        // modeDescriptionText is null until the form is first inflated, so each branch checks for
        // null first.
        if (modeDescriptionText != null && SwiperAppUtils.environmentName.equals("Test")) {
            modeDescriptionText.setVisibility(View.VISIBLE);
            modeDescriptionText.setText(getResources().getString(R.string.manual_modedescriptiontest));
        } else if (modeDescriptionText != null) {
            modeDescriptionText.setVisibility(View.GONE);
        }
        // If the store setting is on while the toggle is hidden, the toggle appears with the
        // address section collapsed. If the setting is off while the section is open (isScanning),
        // performClick collapses it and resets isScanning before both are hidden, so
        // CheckForDetails stops reading the address fields.
        if (billingAddressCheck != null && billingAddressCheck.getVisibility() == View.GONE && SwiperAppUtils.storeSettings.addBillingAddress) {
            billingAddressCheck.setVisibility(View.VISIBLE);
            billingAddressLayout.setVisibility(View.GONE);
        } else if (billingAddressCheck != null && !SwiperAppUtils.storeSettings.addBillingAddress) {
            if (isScanning) {
                billingAddressCheck.performClick();
            }
            billingAddressCheck.setVisibility(View.GONE);
            billingAddressLayout.setVisibility(View.GONE);
        }
        // Scanning a QR code and picking a stored card are offered only outside Test mode and when
        // the session is neither pre-authorized nor PIN-verified; buildManualEntryView applies the
        // same rule.
        if (scanLayout != null) {
            if (!SwiperAppUtils.environmentName.equalsIgnoreCase("Test") && !SwiperAppUtils.isPreAuthorized && !SwiperAppUtils.isPinVerified) {
                scanLayout.setVisibility(View.VISIBLE);
            } else {
                scanLayout.setVisibility(View.GONE);
            }
        }
        if (cardOnFileLayout != null) {
            if (!SwiperAppUtils.environmentName.equalsIgnoreCase("Test") && !SwiperAppUtils.isPreAuthorized && !SwiperAppUtils.isPinVerified) {
                cardOnFileLayout.setVisibility(View.VISIBLE);
            } else {
                cardOnFileLayout.setVisibility(View.GONE);
            }
        }
        // The chooser is made visible and then hidden by the same rules as initializes, plus one
        // more: in Test mode it is hidden whenever the custom payment status is off, since
        // onClickPaymentSelection never offers eCheck in Test mode and would show only the card
        // option.
        cartLayout.setVisibility(View.VISIBLE);
        if (SwiperAppUtils.isPinVerified || SwiperAppUtils.isPreAuthorized) {
            cartLayout.setVisibility(View.INVISIBLE);
        } else if (SwiperAppUtils.userAccount != null && (SwiperAppUtils.userAccount.achEnabled.equalsIgnoreCase("true") || SwiperAppUtils.userAccount.customPaymentType.equalsIgnoreCase("true")) && !SwiperAppUtils.eCheckStatus.equalsIgnoreCase("true") && (!SwiperAppUtils.customPaymentStatus.equalsIgnoreCase("true") || (SwiperAppUtils.customPaymentStatus.equalsIgnoreCase("true") && hasBillingAddressSetting()))) {
            cartLayout.setVisibility(View.INVISIBLE);
        }
        if (SwiperAppUtils.environmentName.equals("Test") && SwiperAppUtils.userAccount != null && !SwiperAppUtils.customPaymentStatus.equalsIgnoreCase("true")) {
            cartLayout.setVisibility(View.INVISIBLE);
        }
        swiperStartLayout.setVisibility(View.VISIBLE);
        // Any non-card type forces a rebuild without swiped or pre-authorization data. A card
        // session resets its fields only when isCardResetPending is set, and the flag is cleared
        // so the reset happens once.
        if (!paymentType.equalsIgnoreCase("cc")) {
            // fall back to card entry when the selected payment type is no longer available
            if (((!SwiperAppUtils.eCheckStatus.equalsIgnoreCase("true") || SwiperAppUtils.environmentName.equals("Test")) && paymentType.equalsIgnoreCase("ec"))
                    || (!SwiperAppUtils.customPaymentStatus.equalsIgnoreCase("true") && paymentType.equalsIgnoreCase("other"))) {
                paymentType = "cc";
            }
            // The rebuild runs even when the type stays ec or other, which clears any swiped or
            // pre-authorization data left from before.
            SwiperAppUtils.isOfflineMode = true;
            SwiperAppUtils.cardDetails = null;
            SwiperAppUtils.preAuthorization = new Preauthorizationobj();
            buildManualEntryView();
        } else if (SwiperAppUtils.isCardResetPending) {
            SwiperAppUtils.isCardResetPending = false;
            resetCardFields();
        }
        // connectCampaignLayout exists only after the first inflate. The form list is fetched when
        // a campaign is chosen, it is not yet cached in campaignForms and its name does not start
        // with GiveBig:, the same test showCampaignList uses.
        if (connectCampaignLayout != null) {
            setupConnectCampaign();
            if (!SwiperAppUtils.campaignInfo.campaignId.equalsIgnoreCase("")
                    && !SwiperAppUtils.campaignForms.containsKey(SwiperAppUtils.campaignInfo.campaignId)
                    && !SwiperAppUtils.campaignInfo.campaignName.startsWith("GiveBig:")) {
                connectCampaignRequest(SwiperAppUtils.campaignInfo.campaignId);
            }
        }
        // Same lookup rule as contactsRefreshTask; the result is also stored in
        // SwiperAppUtils.isContactLookupEnabled.
        if ((!SwiperAppUtils.userAccount.authCode.equalsIgnoreCase("") && !SwiperAppUtils.userAccount.refreshToken.equalsIgnoreCase("")) && preferences.getbooleanFromPreference(PreferenceStore.allowContactLookupKey + SwiperAppUtils.userAccount.getUserIDandAcc(), true)) {
            contactsLookupButton.setVisibility(View.VISIBLE);
            salesSearchResult.setVisibility(View.VISIBLE);
            SwiperAppUtils.isContactLookupEnabled = true;
        } else {
            contactsLookupButton.setVisibility(View.GONE);
            salesSearchResult.setVisibility(View.GONE);
            SwiperAppUtils.isContactLookupEnabled = false;
        }
        super.onResume();
    }


    /**
     * Reset Manual Entry View Cards Fields
     */
    public final void resetCardFields() {
        // Returns the card section to an editable, empty state: Test mode refills the fixed Test
        // card number, the number field replaces the formatted text, and the CVV and expiry rows
        // reappear. The expiry tag becomes today's MM/yy through currentDate(), which also
        // refreshes currentMonth and currentYear, so the picker opens at the current month;
        // setupExpiryPicker registers its click listener again.
        if (SwiperAppUtils.environmentName.equals("Test")) {
            cardNumberField.setText("4111111111111111");
        } else {
            cardNumberField.setText("");
        }
        cardNumberText.setText("");
        cvvField.setText("");
        cvvField.setEnabled(true);
        cardNumberTitleText.setText(getResources().getString(R.string.manual_CardNumber));
        ((LinearLayout) expDateLayout.getParent()).setVisibility(View.VISIBLE);
        ((LinearLayout) cvvField.getParent().getParent()).setVisibility(View.VISIBLE);
        cardNumberField.setVisibility(View.VISIBLE);
        cardNumberText.setVisibility(View.GONE);
        expDateLayout.setClickable(true);
        expiryDateText.setText("");
        expiryDateText.setTag(currentDate());
        setupExpiryPicker();

    }

    /**
     * Build Manual Entry View
     */
    public final void buildManualEntryView() {
        // Works in two modes. With manualEntryView null it inflates manual_entry into bodyLayout,
        // binds every field, registers listeners and resets the card inputs. Otherwise, for
        // paymentType cc, it prefills from a swiped card or from preAuthorization. Because the
        // prefill is the else branch, data set before the first build appears only on a second
        // call, as getPreOtherizedObject and PreauthParseTask make. The ec and other sections and
        // the contact check at the end run on every call.
        if (manualEntryView == null) {
            hideLoader();
            // Clearing bodyLayout drops any earlier form, so only one manual_entry view is
            // attached.
            bodyLayout.removeAllViews();
            swiperStartLayout.setVisibility(View.VISIBLE);
            slideHolder
                    .setBackgroundColor(getResources().getColor(R.color.gray));
            mainScrollView.setBackgroundResource(R.drawable.rounded_main_bg);
            manualEntryView = (LinearLayout) inflater.inflate(
                    R.layout.manual_entry, null);
            bodyLayout.addView(manualEntryView, new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            // The header shows the cart total from SwiperAppUtils.getTotalAmount.
            subTitleTotal.setText(SwiperAppUtils.getTotalAmount(this));
            // Choosing a stored card opens the transaction report screen and finishes this one, so
            // nothing typed here is kept.
            cardOnFileLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ManualEntryICActivity.this,
                            TransactionReportForPayActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_left,
                            R.anim.slide_right);
                    finish();
                }
            });
            // Swipe entry opens showPopupIMAG anchored on swipeLayout; while its imagDialog is
            // showing, onBackPressed consumes the back press.
            swipeLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    showPopupIMAG(swipeLayout);
                }
            });
            if (SwiperAppUtils.environmentName
                    .equalsIgnoreCase("Test")
                    || SwiperAppUtils.isPreAuthorized
                    || SwiperAppUtils.isPinVerified) {
                scanLayout.setVisibility(View.GONE);
                cardOnFileLayout.setVisibility(View.GONE);
            } else {
                scanLayout.setVisibility(View.VISIBLE);
                cardOnFileLayout.setVisibility(View.VISIBLE);
            }
            // Starts the QR scanner with request code 1; the result comes back through
            // onActivityResult.
            scanLayout.setOnClickListener(new OnClickListener() {

                public void onClick(View v) {

                    Intent intent = new Intent(ManualEntryICActivity.this,
                            CaptureActivity.class);
                    startActivityForResult(intent, 1);
                }
            });

            firstNameField = (EditText) manualEntryView
                    .findViewById(R.id.etUserFirstName);
            lastNameField = (EditText) manualEntryView
                    .findViewById(R.id.etUserLastName);
            creditCardFields = (LinearLayout) manualEntryView.findViewById(R.id.llCreditCardTypeAddFields);
            cardNumberField = (EditText) manualEntryView.findViewById(R.id.etCardNumber);
            LinearLayout scanCardLayout = (LinearLayout) manualEntryView.findViewById(R.id.llScanCard);
            cvvField = (EditText) manualEntryView.findViewById(R.id.etCVV);
            expiryDateText = (TextView) manualEntryView.findViewById(R.id.tvExpDate);
            expDateLayout = (LinearLayout) manualEntryView.findViewById(R.id.llExpDate);

            eCheckFields = (LinearLayout) manualEntryView.findViewById(R.id.lleCheckAddFields);
            routingNumberLayout = (LinearLayout) manualEntryView.findViewById(R.id.lleChRoutingNumber);
            routingNumberCanadaLayout = (LinearLayout) manualEntryView.findViewById(R.id.lleChRoutingNumberCanada);
            routingNumberField = (EditText) manualEntryView.findViewById(R.id.eteChRoutingNumber);
            routingNumber1Field = (EditText) manualEntryView.findViewById(R.id.eteChRoutingNumber1);
            routingNumber2Field = (EditText) manualEntryView.findViewById(R.id.eteChRoutingNumber2);

            checkNumberLayout = (LinearLayout) manualEntryView.findViewById(R.id.lleCheckNumber);
            checkNumberField = (EditText) manualEntryView.findViewById(R.id.eteCheckNumber);
            accountNumberLayout = (LinearLayout) manualEntryView.findViewById(R.id.lleChAccountNumber);
            accountNumberField = (EditText) manualEntryView.findViewById(R.id.eteChAccountNumber);
            accountNameLayout = (LinearLayout) manualEntryView.findViewById(R.id.lleChAccountName);
            accountNameField = (EditText) manualEntryView.findViewById(R.id.eteChAccountName);

            LinearLayout checkTypeLayout = (LinearLayout) manualEntryView.findViewById(R.id.llCheckType);
            companyLayout = (LinearLayout) manualEntryView.findViewById(R.id.llCompany);
            personalLayout = (LinearLayout) manualEntryView.findViewById(R.id.llPersonal);

            LinearLayout accountTypeLayout = (LinearLayout) manualEntryView.findViewById(R.id.llAccountType);
            savingsAccountLayout = (LinearLayout) manualEntryView.findViewById(R.id.llSavingsAccount);
            checkingAccountLayout = (LinearLayout) manualEntryView.findViewById(R.id.llCheckingAccount);

            customPaymentFields = (LinearLayout) manualEntryView.findViewById(R.id.llCustomPaymentTypeAddFields);
            customNameTitleText = (TextView) manualEntryView.findViewById(R.id.tvCustomNameTitle);
            customNameText = (TextView) manualEntryView.findViewById(R.id.tvCustomName);
            customNameField = (EditText) manualEntryView.findViewById(R.id.etCustomName);
            referenceLayout = (LinearLayout) manualEntryView.findViewById(R.id.llReferenceNumber);
            referenceField = (EditText) manualEntryView.findViewById(R.id.etReferenceNumber);
            // The reference input is limited to 50 characters with getFilterProductName's pincode
            // filter kind.
            SwiperAppUtils.getFilterProductName(referenceField, 50, "pincode");
            // On the first build only the card layout is set here; the ec and other layouts are
            // applied after this if/else, which runs on every call.
            if (paymentType.equalsIgnoreCase("cc")) {
                creditCardFields.setVisibility(View.VISIBLE);
                eCheckFields.setVisibility(View.GONE);
                customPaymentFields.setVisibility(View.GONE);
                swiperStartLayout.setVisibility(View.VISIBLE);
            }
            postalCodeField = (EditText) manualEntryView.findViewById(R.id.etBillingPostalCode);
            emailField = (EditText) manualEntryView.findViewById(R.id.etEmailId);
            userNameText = (TextView) manualEntryView.findViewById(R.id.tvUserName);
            cardNumberText = (TextView) manualEntryView.findViewById(R.id.tvCardNumber);
            cardNumberTitleText = (TextView) manualEntryView.findViewById(R.id.tvCardNumberTitle);
            modeDescriptionText = (TextView) manualEntryView.findViewById(R.id.tvmodedescription);
            billingPostalLayout = (LinearLayout) manualEntryView.findViewById(R.id.llBillingPostalCode);
            //Billings Address related
            billingAddressLayout = (LinearLayout) manualEntryView.findViewById(R.id.llbillingaddressinfo);
            LinearLayout billingPayeeDetailsLayout = (LinearLayout) manualEntryView.findViewById(R.id.llpayeedetailsinfo);
            billingAddressCheck = (LinearLayout) manualEntryView.findViewById(R.id.llcheckbillingaddress);
            connectCampaignLayout = (LinearLayout) manualEntryView.findViewById(R.id.llConnectCampaignView);
            connectCampaignText = (TextView) manualEntryView.findViewById(R.id.tvConnectCampaign);
            connectCampaignFormText = (TextView) manualEntryView.findViewById(R.id.tvConnectCampaignForm);
            connectCampaignText.setTypeface(SwiperAppUtils.regularFont);
            connectCampaignFormText.setTypeface(SwiperAppUtils.regularFont);
            ((TextView) ((LinearLayout) connectCampaignText.getParent()).getChildAt(0)).setTypeface(SwiperAppUtils.regularFont);
            ((TextView) ((LinearLayout) connectCampaignFormText.getParent()).getChildAt(0)).setTypeface(SwiperAppUtils.regularFont);
            setupConnectCampaign();
            // Tag 0 means collapsed. The click handler compares with equals(0), which matches the
            // autoboxed Integer set here.
            billingAddressCheck.setTag(0);
            // The billing address fields must be bound before any later prefill or contact
            // selection writes into addressField and the fields next to it.
            buildBillingAddressView();
            ((TextView) billingAddressCheck.getChildAt(1)).setTypeface(SwiperAppUtils.boldFont);

            if (SwiperAppUtils.storeSettings.addBillingAddress) {
                billingAddressCheck.setVisibility(View.VISIBLE);
            } else {
                billingAddressCheck.setVisibility(View.GONE);
            }
            billingAddressLayout.setVisibility(View.GONE);
            // The country list for the picker is loaded on each inflate.
            SwiperAppUtils.countries = entryHelper.SelectAll();

            // Toggles the billing address section and keeps isScanning in step with it;
            // CheckForDetails and onResume read isScanning to decide whether the address fields
            // count.
            billingAddressCheck.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag().equals(0)) {
                        isScanning = true;
                        billingAddressLayout.setVisibility(View.VISIBLE);
                        billingAddressCheck.setTag(1);
                        ((TextView) billingAddressCheck.getChildAt(0)).setBackgroundDrawable(getResources().getDrawable(R.drawable.checkbox_on));
                    } else {
                        billingAddressCheck.setTag(0);
                        isScanning = false;
                        billingAddressLayout.setVisibility(View.GONE);
                        ((TextView) billingAddressCheck.getChildAt(0)).setBackgroundDrawable(getResources().getDrawable(R.drawable.checkbox_off));
                    }
                }
            });
            // isScanning belongs to the activity rather than the view and survives a rebuild, so
            // an open section is reopened on the new view.
            if (isScanning) {
                billingAddressCheck.performClick();
            }

            // Input length limits come from Limits, and the kind string selects
            // getFilterProductName's filter.
            SwiperAppUtils.getFilterProductName(firstNameField, Limits.firstNameMaxLength, "personName");
            SwiperAppUtils.getFilterProductName(lastNameField, Limits.lastNameMaxLength, "personName");
            SwiperAppUtils.getFilterProductName(postalCodeField, Limits.postalCodeMaxLength, "pincode");
            emailField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(Limits.emailMaxLength)});

            ((TextView) billingPostalLayout.getChildAt(0))
                    .setTypeface(SwiperAppUtils.regularFont);
            firstNameField.setTypeface(SwiperAppUtils.regularFont);
            lastNameField.setTypeface(SwiperAppUtils.regularFont);
            postalCodeField.setTypeface(SwiperAppUtils.regularFont);
            emailField.setTypeface(SwiperAppUtils.regularFont);
            cardNumberField.setTypeface(SwiperAppUtils.regularFont);
            userNameText.setTypeface(SwiperAppUtils.regularFont);
            cardNumberText.setTypeface(SwiperAppUtils.regularFont);
            modeDescriptionText.setTypeface(SwiperAppUtils.regularFont);
            cardNumberTitleText.setTypeface(SwiperAppUtils.regularFont);
            cardNumberTitleText.setText(getResources().getString(R.string.manual_CardNumber));
            ((LinearLayout) expDateLayout.getParent()).setVisibility(View.VISIBLE);
            ((LinearLayout) cvvField.getParent().getParent()).setVisibility(View.VISIBLE);
            cardNumberField.setVisibility(View.VISIBLE);
            cardNumberText.setVisibility(View.GONE);
            expDateLayout.setClickable(true);
            if (SwiperAppUtils.environmentName.equals("Test")) {
                modeDescriptionText.setVisibility(View.VISIBLE);
                modeDescriptionText.setText(getResources().getString(R.string.manual_modedescriptiontest));
            } else {
                modeDescriptionText.setVisibility(View.GONE);
            }
            expiryDateText.setTypeface(SwiperAppUtils.regularFont);


            // Contact lookup views. getCotactsInSF draws the current contacts at once, before the
            // click handlers exist.
            salesSearchResult = (LinearLayout) manualEntryView.findViewById(R.id.llSalesSerachResult);
            contactsLookupButton = (Button) manualEntryView.findViewById(R.id.btnContactsLookup);
            newContactLayout = (LinearLayout) manualEntryView.findViewById(R.id.llNewContact);
            contactsListscroll = (LinearLayout) manualEntryView.findViewById(R.id.llCotactListScroll);
            salesForceSeparatorText = (TextView) manualEntryView.findViewById(R.id.tvSeperatorSF);
            getCotactsInSF();
            contactsSelected = false;
            // Toggles the new-contact row. Checking it clears every contact's selected flag and
            // redraws the rows, so no contact stays ticked; unchecking only changes the image.
            newContactLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!contactsSelected) {
                        contactsSelected = true;
                        ((ImageView) ((LinearLayout) v).getChildAt(1)).setBackgroundResource(R.drawable.checkediosnew);
                        if (SwiperAppUtils.contacts != null) {
                            for (int i = 0; i < SwiperAppUtils.contacts.size(); i++) {
                                SwiperAppUtils.contacts.get(i).selected = false;
                            }
                        }
                        getCotactsInSF();
                    } else {
                        contactsSelected = false;
                        ((ImageView) ((LinearLayout) v).getChildAt(1)).setBackgroundResource(R.drawable.uncheckediosnew);
                    }
                }
            });
            // contacts must already be non-null here, because size() is called without a
            // null check.
            if (SwiperAppUtils.contacts.size() > 0) {
                // Posting defers the refresh until after this method returns. By then the contacts
                // vector has been replaced with an empty one below, so the task sees an empty
                // list.
                new Handler().post(contactsRefreshTask);
            }
            // Shown here without a condition; the posted refresh hides it again when lookup is not
            // allowed.
            contactsLookupButton.setVisibility(View.VISIBLE);
            contactsLookupButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both names are needed; a first name alone gives no colon and falls through
                    // to the error. For First and Last the search text becomes First:Last, which
                    // splits into two parts and starts salesForceRequest with each part trimmed.
                    hideKeyboard(cvvField);
                    String searchContact = "";
                    if (firstNameField.getText().toString() != null && !firstNameField.getText().toString().trim().equalsIgnoreCase("")) {
                        searchContact = firstNameField.getText().toString().trim();
                    }
                    if (searchContact != null && !searchContact.equalsIgnoreCase("") && (lastNameField.getText().toString() != null && !lastNameField.getText().toString().trim().equalsIgnoreCase(""))) {
                        searchContact = searchContact + ":" + lastNameField.getText().toString().trim();
                    }
                    String[] contactNames = null;
                    boolean isContactFound = false;
                    if (searchContact != null && !searchContact.equalsIgnoreCase("") && searchContact.contains(":")) {
                        contactNames = searchContact.split(":");
                        if (contactNames.length > 1) {
                            isContactFound = true;
                        }
                    }
                    if (isContactFound) {
                        if (NetUtils.isNetworkAvailable(ManualEntryICActivity.this)) {
                            salesForceRequest(contactNames[0].trim(), contactNames[1].trim());
                        } else {
                            showDialogMessageOK(null, getResources().getString(R.string.noNetworkMsg));
                        }
                    } else {
                        showDialogMessageOK(null, getResources().getString(R.string.error_Pleaseenterfistnameandlastname));
                        firstNameField.requestFocus();
                    }
                }
            });
            // Next runs the whole validation, and the Process label forwards to this listener.
            nextButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    CheckForDetails(v);
                }
            });

            // Card inputs start empty, except that Test mode preloads the fixed Test number.
            if (SwiperAppUtils.environmentName.equals("Test")) {
                cardNumberField.setText("4111111111111111");
            } else {
                cardNumberField.setText("");
            }
            cardNumberText.setText("");
            cvvField.setText("");
            cardNumberField.setVisibility(View.VISIBLE);

            cardNumberText.setVisibility(View.GONE);
            expDateLayout.setClickable(true);
            // The expiry starts blank while its tag is today's MM/yy, so the picker opens at the
            // current month before any value has been chosen.
            expiryDateText.setText("");
            expiryDateText.setTag(currentDate());
            setupExpiryPicker();
            applyTypefaces();
            // contacts is replaced with an empty vector, so the refresh posted next ticks the
            // new-contact row and clears the rows drawn above.
            SwiperAppUtils.contacts = new Vector<Contact>();
            new Handler().post(contactsRefreshTask);
        } else if (paymentType.equalsIgnoreCase("cc")) {
            ((LinearLayout) cartLayout.getChildAt(0))
                    .setBackgroundResource(R.drawable.payment_credit_card_icon);
            // Later builds with the card type: swiped track data takes priority, then
            // pre-authorization data; with neither, the card inputs are reset.
            creditCardFields.setVisibility(View.VISIBLE);
            eCheckFields.setVisibility(View.GONE);
            customPaymentFields.setVisibility(View.GONE);
            swiperStartLayout.setVisibility(View.VISIBLE);
            // isCardExpiryValid compares against currentMonth and currentYear, which currentDate()
            // set during the first build.
            if (SwiperAppUtils.cardDetails != null && SwiperAppUtils.cardDetails.trackData != null && !SwiperAppUtils.cardDetails.trackData.equalsIgnoreCase("")) {
                if (isCardExpiryValid(SwiperAppUtils.cardDetails.expiryDate)) {
                    firstNameField.setText("" + SwiperAppUtils.cardDetails.getfName());
                    lastNameField.setText("" + SwiperAppUtils.cardDetails.getlName());
                    expDateLayout.setClickable(false);
                    ((TextView) expDateLayout.getChildAt(0)).setVisibility(View.GONE);
                    ((TextView) expDateLayout.getChildAt(0)).setTypeface(SwiperAppUtils.regularFont);
                    ((TextView) expDateLayout.getChildAt(1)).setTypeface(SwiperAppUtils.regularFont);
                    expiryDateText
                            .setText(SwiperAppUtils.cardDetails.expiryDate);
                    expiryDateText
                            .setTag(SwiperAppUtils.cardDetails.expiryDate);

                    // In Test mode the swiped number is replaced by the fixed Test number and
                    // trackData is emptied, so CheckForDetails treats the card as typed and reads
                    // cardNumberField.
                    if (SwiperAppUtils.environmentName.equals("Test")) {
                        cardNumberText.setVisibility(View.GONE);
                        cardNumberField.setVisibility(View.VISIBLE);
                        cardNumberField.setText("4111111111111111");
                        SwiperAppUtils.cardDetails.trackData = "";
                        SwiperAppUtils.cardDetails.cardNumber = "4111111111111111";
                    } else {
                        // Outside Test mode the swiped number is shown formatted and read-only,
                        // and the CVV row is hidden.
                        cardNumberField.setVisibility(View.GONE);
                        userNameText.setVisibility(View.GONE);
                        cvvField.setText("");
                        cvvField.setVisibility(View.VISIBLE);
                        ((LinearLayout) cvvField.getParent().getParent()).setVisibility(View.GONE);
                        cardNumberText.setVisibility(View.VISIBLE);
                        cardNumberText.setBackgroundDrawable(getResources().getDrawable(R.drawable.settings_edittext_bg));
                        cardNumberText.setText("" + SwiperAppUtils.cardDetails.getFormatedCardNumber());
                    }
                    firstNameField.requestFocus();
                } else {
                    // An expired swiped card is dropped with an alert and the card inputs are
                    // reset.
                    showDialogMessageOK(null, getResources().getString(R.string.error_yourcardexpired));
                    SwiperAppUtils.cardDetails = null;
                    resetCardFields();
                }
            } else if (!SwiperAppUtils.preAuthorization.isNotEmpty()) {
                if (SwiperAppUtils.environmentName.equals("Test")) {
                    cardNumberField.setText("4111111111111111");
                } else {
                    cardNumberField.setText("");
                }
                cardNumberText.setText("");
                cvvField.setText("");
                cvvField.setEnabled(true);
                cardNumberTitleText.setText(getResources().getString(R.string.manual_CardNumber));
                ((LinearLayout) expDateLayout.getParent()).setVisibility(View.VISIBLE);
                ((LinearLayout) cvvField.getParent().getParent()).setVisibility(View.VISIBLE);
                cardNumberField.setVisibility(View.VISIBLE);
                cardNumberText.setVisibility(View.GONE);
                expDateLayout.setClickable(true);
                expiryDateText.setText("");
                expiryDateText.setTag(currentDate());
                setupExpiryPicker();
            } else if (isCardExpiryValid(SwiperAppUtils.preAuthorization.expirydate) || SwiperAppUtils.preAuthorization.cardType.equalsIgnoreCase(SwiperAppUtils.paymentTypeNames[4])) {
                firstNameField.setText(SwiperAppUtils.preAuthorization.fnameoncard);
                lastNameField.setText(SwiperAppUtils.preAuthorization.lnameoncard);
                cardNumberField.setVisibility(View.GONE);
                cardNumberText.setVisibility(View.VISIBLE);
                cardNumberText.setBackgroundDrawable(getResources().getDrawable(R.drawable.settings_edittext_bg));
                cardNumberText.setText(SwiperAppUtils.preAuthorization.getFormatedCardNumber());
                // The stored CVV is shown formatted and the field is disabled, so it cannot be
                // edited.
                cvvField.setText(SwiperAppUtils.preAuthorization.getformatedCVV());
                cvvField.setEnabled(false);
                // A non-empty expiry on a record not of type paymentTypeNames[4] is fixed into the
                // expiry text and tag, and the picker is disabled.
                if (!SwiperAppUtils.preAuthorization.expirydate.equalsIgnoreCase("") && !SwiperAppUtils.preAuthorization.cardType.equalsIgnoreCase(SwiperAppUtils.paymentTypeNames[4])) {
                    expiryDateText.setText(SwiperAppUtils.preAuthorization.expirydate);
                    expiryDateText.setTag(SwiperAppUtils.preAuthorization.expirydate);
                    expDateLayout.setClickable(false);
                } else {
                    if (SwiperAppUtils.preAuthorization.cardType.equalsIgnoreCase(SwiperAppUtils.paymentTypeNames[4])) {
                        cardNumberTitleText.setTypeface(SwiperAppUtils.regularFont);
                        cardNumberTitleText.setText(getResources().getString(R.string.txtCheckNumber));
                        ((LinearLayout) expDateLayout.getParent()).setVisibility(View.GONE);
                        ((LinearLayout) cvvField.getParent().getParent()).setVisibility(View.GONE);
                    }
                }
                if (!SwiperAppUtils.preAuthorization.emailaddress.equalsIgnoreCase("")) {
                    emailField.setText(SwiperAppUtils.preAuthorization.emailaddress);
                }
                if (!SwiperAppUtils.preAuthorization.billingPostalCode.equalsIgnoreCase("")) {
                    postalCodeField.setText(SwiperAppUtils.preAuthorization.billingPostalCode);
                }
                // Address values are copied only when the setting is on and billingAddressLayout
                // holds its inflated view.
                if (SwiperAppUtils.storeSettings.addBillingAddress && billingAddressLayout.getChildCount() != 0) {

                    if (!SwiperAppUtils.preAuthorization.address.equalsIgnoreCase("")) {
                        addressField.setText(SwiperAppUtils.preAuthorization.address);
                    }
                    if (!SwiperAppUtils.preAuthorization.city.equalsIgnoreCase("")) {
                        cityField.setText(SwiperAppUtils.preAuthorization.city);
                    }
                    if (!SwiperAppUtils.preAuthorization.zipcode.equalsIgnoreCase("")) {
                        zipField.setText(SwiperAppUtils.preAuthorization.zipcode);
                    }
                    if (!SwiperAppUtils.preAuthorization.country.equalsIgnoreCase("")) {
                        countryText.setText(SwiperAppUtils.preAuthorization.country);
                        SwiperAppUtils.country = new Country();
                        // The shared country object is looked up by the stored country name, so
                        // the country picker preselects it.
                        SwiperAppUtils.country = entryHelper.getCountryObj(SwiperAppUtils.preAuthorization.country);
                    }
                    if (!SwiperAppUtils.preAuthorization.state.equalsIgnoreCase("")) {
                        stateText.setText(SwiperAppUtils.preAuthorization.state);
                    }

                    if (!SwiperAppUtils.preAuthorization.phone.equalsIgnoreCase("")) {
                        phoneField.setText(SwiperAppUtils.preAuthorization.phone);
                    }
                }
                firstNameField.requestFocus();
            } else {
                // Expired pre-authorization data is discarded with an alert and the card inputs
                // are reset.
                showDialogMessageOK(null, getResources().getString(R.string.error_yourcardexpired));
                SwiperAppUtils.preAuthorization = new Preauthorizationobj();
                resetCardFields();
            }

        }
        // eCheck layout, applied on every build. The routing number takes two parts when
        // currencySymbol is C$ and one field otherwise; CheckForDetails follows the same split.
        if (paymentType.equalsIgnoreCase("ec")) {
            ((LinearLayout) cartLayout.getChildAt(0))
                    .setBackgroundResource(R.drawable.payment_echeck_icon);
            creditCardFields.setVisibility(View.GONE);
            eCheckFields.setVisibility(View.VISIBLE);
            customPaymentFields.setVisibility(View.GONE);
            swiperStartLayout.setVisibility(View.GONE);
            routingNumberField.setTypeface(SwiperAppUtils.regularFont);
            ((TextView) routingNumberLayout.getChildAt(0)).setTypeface(SwiperAppUtils.regularFont);
            routingNumber1Field.setTypeface(SwiperAppUtils.regularFont);
            routingNumber2Field.setTypeface(SwiperAppUtils.regularFont);
            ((TextView) ((LinearLayout) routingNumberCanadaLayout.getChildAt(0)).getChildAt(0)).setTypeface(SwiperAppUtils.regularFont);
            ((TextView) ((LinearLayout) routingNumberCanadaLayout.getChildAt(1)).getChildAt(0)).setTypeface(SwiperAppUtils.regularFont);
            if (SwiperAppUtils.currencySymbol.equalsIgnoreCase("C$")) {
                routingNumberCanadaLayout.setVisibility(View.VISIBLE);
                routingNumberLayout.setVisibility(View.GONE);
            } else {
                routingNumberCanadaLayout.setVisibility(View.GONE);
                routingNumberLayout.setVisibility(View.VISIBLE);
            }
            checkNumberField.setTypeface(SwiperAppUtils.regularFont);
            ((TextView) checkNumberLayout.getChildAt(0)).setTypeface(SwiperAppUtils.regularFont);
            accountNumberField.setTypeface(SwiperAppUtils.regularFont);
            ((TextView) accountNumberLayout.getChildAt(0)).setTypeface(SwiperAppUtils.regularFont);
            accountNameField.setTypeface(SwiperAppUtils.regularFont);
            // The account name is limited to 100 characters.
            SwiperAppUtils.getFilterProductName(accountNameField, 100, "pincode");
            ((TextView) accountNameLayout.getChildAt(0)).setTypeface(SwiperAppUtils.regularFont);

            ((TextView) companyLayout.getChildAt(1)).setTypeface(SwiperAppUtils.regularFont);
            ((TextView) personalLayout.getChildAt(1)).setTypeface(SwiperAppUtils.regularFont);

            ((TextView) savingsAccountLayout.getChildAt(1)).setTypeface(SwiperAppUtils.regularFont);
            ((TextView) checkingAccountLayout.getChildAt(1)).setTypeface(SwiperAppUtils.regularFont);
            // Check type and account type act as two radio pairs drawn with checkbox images:
            // company sets checkTypeIndex 0 and personal sets 1, savings sets accountTypeIndex 0
            // and checking sets 1. Both indexes start at 1.
            companyLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ImageView) companyLayout.getChildAt(0)).setBackgroundResource(R.drawable.checkbox_on);
                    ((ImageView) personalLayout.getChildAt(0)).setBackgroundResource(R.drawable.checkbox_off);
                    checkTypeIndex = 0;
                }
            });
            personalLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ImageView) companyLayout.getChildAt(0)).setBackgroundResource(R.drawable.checkbox_off);
                    ((ImageView) personalLayout.getChildAt(0)).setBackgroundResource(R.drawable.checkbox_on);
                    checkTypeIndex = 1;
                }
            });
            savingsAccountLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ImageView) savingsAccountLayout.getChildAt(0)).setBackgroundResource(R.drawable.checkbox_on);
                    ((ImageView) checkingAccountLayout.getChildAt(0)).setBackgroundResource(R.drawable.checkbox_off);
                    accountTypeIndex = 0;
                }
            });
            checkingAccountLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ImageView) savingsAccountLayout.getChildAt(0)).setBackgroundResource(R.drawable.checkbox_off);
                    ((ImageView) checkingAccountLayout.getChildAt(0)).setBackgroundResource(R.drawable.checkbox_on);
                    accountTypeIndex = 1;
                }
            });
        } else if (paymentType.equalsIgnoreCase("other")) {
            ((LinearLayout) cartLayout.getChildAt(0))
                    .setBackgroundResource(R.drawable.payment_cash_icon);
            // Custom payment layout. The name comes from a picker over
            // SwiperAppUtils.customPayments when any are configured, and from the free-text field
            // otherwise; CheckForDetails reads whichever one is visible.
            creditCardFields.setVisibility(View.GONE);
            eCheckFields.setVisibility(View.GONE);
            customPaymentFields.setVisibility(View.VISIBLE);
            swiperStartLayout.setVisibility(View.GONE);
            customNameTitleText.setTypeface(SwiperAppUtils.regularFont);
            customNameText.setTypeface(SwiperAppUtils.regularFont);
            referenceField.setTypeface(SwiperAppUtils.regularFont);
            ((TextView) referenceLayout.getChildAt(0)).setTypeface(SwiperAppUtils.regularFont);
            Vector<TextHolder> categories = SwiperAppUtils.customPayments;
            if (categories != null && categories.size() > 0) {

                ((LinearLayout) customNameText.getParent()).setVisibility(View.VISIBLE);
                customNameField.setVisibility(View.GONE);
            } else {
                ((LinearLayout) customNameText.getParent()).setVisibility(View.GONE);
                customNameField.setVisibility(View.VISIBLE);
            }
            ((LinearLayout) customNameText.getParent()).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    customNameText.performClick();
                }
            });
            // The picker reads customPayments again at tap time, so it reflects the list as it is
            // then.
            customNameText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Vector<TextHolder> categories = SwiperAppUtils.customPayments;
                    if (categories != null && categories.size() > 0) {
                        showCustomNameList(SwiperAppUtils.customPayments, customNameText);
                    } else {
                        showDialogMessageOK(null, "Please select a recurring Periodicity options.");
                    }
                }
            });
        }

        // When the typed first and last names both differ from the first contact's, ignoring case,
        // the contact list is emptied and redrawn, so rows from an earlier search are removed.
        if (SwiperAppUtils.contacts.size() > 0 && (!firstNameField.getText().toString().equalsIgnoreCase(SwiperAppUtils.contacts.get(0).firstName) && !lastNameField.getText().toString().equalsIgnoreCase(SwiperAppUtils.contacts.get(0).lastName))) {
            SwiperAppUtils.contacts = new Vector<Contact>();
            new Handler().post(contactsRefreshTask);
        }
    }

    public final void buildBillingAddressView() {
        // Replaces any earlier billing address view and rebinds addressField, cityField, zipField,
        // phoneField, countryText and stateText to the new one.
        billingAddressLayout.removeAllViews();
        billingAddressView = (LinearLayout) inflater.inflate(R.layout.billingaddress, null);
        billingAddressLayout.addView(billingAddressView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addressField = (EditText) billingAddressView.findViewById(R.id.etAddress);
        cityField = (EditText) billingAddressView.findViewById(R.id.etcity);
        zipField = (EditText) billingAddressView.findViewById(R.id.etzipcode);
        phoneField = (EditText) billingAddressView.findViewById(R.id.etPhone);
        countryText = (TextView) billingAddressView.findViewById(R.id.etcountry);
        stateText = (TextView) billingAddressView.findViewById(R.id.etstate);
        addressField.setTypeface(SwiperAppUtils.regularFont);
        cityField.setTypeface(SwiperAppUtils.regularFont);
        zipField.setTypeface(SwiperAppUtils.regularFont);
        phoneField.setTypeface(SwiperAppUtils.regularFont);
        countryText.setTypeface(SwiperAppUtils.regularFont);
        stateText.setTypeface(SwiperAppUtils.regularFont);
        ((TextView) ((LinearLayout) addressField.getParent()).getChildAt(0)).setTypeface(SwiperAppUtils.regularFont);
        ((TextView) ((LinearLayout) cityField.getParent()).getChildAt(0)).setTypeface(SwiperAppUtils.regularFont);
        ((TextView) ((LinearLayout) zipField.getParent()).getChildAt(0)).setTypeface(SwiperAppUtils.regularFont);
        ((TextView) ((LinearLayout) phoneField.getParent()).getChildAt(0)).setTypeface(SwiperAppUtils.regularFont);
        ((TextView) ((LinearLayout) countryText.getParent()).getChildAt(0)).setTypeface(SwiperAppUtils.regularFont);
        ((TextView) ((LinearLayout) stateText.getParent()).getChildAt(0)).setTypeface(SwiperAppUtils.regularFont);

        // Each input is limited by its Limits length and a getFilterProductName filter kind.
        SwiperAppUtils.getFilterProductName(addressField, Limits.addressMaxLength, "product");
        SwiperAppUtils.getFilterProductName(phoneField, Limits.phoneMaxLength, "Phone");
        SwiperAppUtils.getFilterProductName(cityField, Limits.cityMaxLength, "stateCity");
        SwiperAppUtils.getFilterProductName(zipField, Limits.postalCodeMaxLength, "pincode");
        // Country picker over the list loaded in buildManualEntryView.
        countryText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showCountryList(SwiperAppUtils.countries);
            }
        });
        // An empty country defaults to United States, both in the text and in
        // SwiperAppUtils.country, so the state picker's need for a country is met from the start.
        if (countryText.getText() != null && countryText.getText().toString().equalsIgnoreCase("")) {
            Country countryObject = new Country();
            countryObject.setCountryobj("United States", "US", "840", "1", "1", "1");
            SwiperAppUtils.country = new Country();
            SwiperAppUtils.country.setCountryobj(countryObject);
            String countryObjectName = countryObject.name;
            countryText.setText(countryObjectName);
        }
        // States can be picked only once a country text is present.
        stateText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v1) {
                if (countryText.getText().toString() != null && !countryText.getText().toString().equalsIgnoreCase("")) {
                    // States come from stateLookup with no country argument. The list is also
                    // stored in SwiperAppUtils.states.
                    Vector<NamePair> stateList = stateLookup.getstatesforcountry();
                    SwiperAppUtils.states = stateList;
                    showStateList(stateList);
                } else {
                    showDialogMessageOK("", "Please select country.");
                }
            }
        });
    }

    /**
     * List Country with default of US
     */
    public final void showCountryList(Vector<Country> countries) {
        // Single-choice country picker with SwiperAppUtils.country preselected. If the country
        // text is still empty, it first applies the United States default and clears the state. A
        // new choice replaces SwiperAppUtils.country with a new Country set from it and also
        // clears the state text.
        final ListPickerDialog dialog = new ListPickerDialog(this,
                getResources().getString(R.string.countryList), true);

        if (countryText.getText() != null
                && countryText.getText().toString().equalsIgnoreCase("")) {
            Country countryObject = new Country();
            countryObject.setCountryobj("United States", "US", "840", "1", "1", "1");
            SwiperAppUtils.country = new Country();
            SwiperAppUtils.country.setCountryobj(countryObject);
            String countryObjectName = countryObject.name;
            countryText.setText(countryObjectName);
            stateText.setText("");
        }
        dialog.setSingleChoiceItems(countries,
                SwiperAppUtils.country,
                new ListPickerDialog.OnSelectListener() {
                    @Override
                    public void onClick(ListPickerDialog dialog, Object val) {
                        if (val instanceof Country) {
                            Country countryObject = (Country) val;
                            String countryObjectName = countryObject.name;
                            SwiperAppUtils.country = new Country();
                            SwiperAppUtils.country.setCountryobj(countryObject);
                            countryText.setText(countryObjectName);
                            stateText.setText("");
                            dialog.dismiss();
                        }
                    }
                }, true);
        dialog.show();

    }

    /**
     * Custom payment picker. The chosen TextHolder is kept as the TextView's tag and passed back
     * as the current selection next time; its text becomes the shown name.
     */
    public final void showCustomNameList(Vector<TextHolder> customPaymentTypes, final TextView textView) {
        final ListPickerDialog dialog = new ListPickerDialog(this,
                getResources().getString(R.string.txtCustomName), true);

        dialog.setSingleChoiceItems(customPaymentTypes,
                textView.getTag(),
                new ListPickerDialog.OnSelectListener() {
                    @Override
                    public void onClick(ListPickerDialog dialog, Object val) {
                        TextHolder temp = (TextHolder) val;
                        textView.setTag(temp);
                        textView.setText(temp.text);
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    /**
     * Campaign picker. A choice becomes SwiperAppUtils.campaignInfo, resets the chosen form and
     * hides the form row. Then either the form list is requested, or the row is shown only when
     * cached forms exist for that campaign.
     */
    public final void showCampaignList(Vector<ConnectCampaignInfo> cardList) {
        final ListPickerDialog dialog = new ListPickerDialog(this,
                getResources().getString(R.string.campaignList), true);

        if (connectCampaignText.getText() != null && connectCampaignText
                .getText()
                .toString()
                .equalsIgnoreCase("")) {
            connectCampaignText.setText("");
            connectCampaignFormText.setText("");

        }
        dialog.setSingleChoiceItems(cardList,
                new ConnectCampaignInfo(),
                new ListPickerDialog.OnSelectListener() {
                    @Override
                    public void onClick(ListPickerDialog dialog, Object val) {
                        if (val instanceof ConnectCampaignInfo) {
                            ConnectCampaignInfo ramObject = (ConnectCampaignInfo) val;
                            String ramObjectName = ramObject.campaignName;
                            SwiperAppUtils.campaignInfo.setConnectCampaign(ramObject);
                            connectCampaignText
                                    .setText(ramObjectName);
                            SwiperAppUtils.campaignForm.setConnectCampaignForm(new ConnectCampaignForm());
                            connectCampaignFormText.setText("");
                            ((LinearLayout) connectCampaignFormText.getParent()).setVisibility(View.GONE);
                            connectCampaignLayout.requestFocus();
                            dialog.dismiss();

                            // Forms are fetched when the campaign has an id, is not already in
                            // campaignForms and its name does not start with GiveBig:. Otherwise a
                            // non-empty cached entry makes the form row visible.
                            if (!SwiperAppUtils.campaignInfo.campaignId.equalsIgnoreCase("")
                                    && !SwiperAppUtils.campaignForms.containsKey(SwiperAppUtils.campaignInfo.campaignId) &&
                                    !SwiperAppUtils.campaignInfo.campaignName.startsWith("GiveBig:")) {
                                connectCampaignRequest(SwiperAppUtils.campaignInfo.campaignId);
                            } else {
                                if (SwiperAppUtils.campaignForms.containsKey(SwiperAppUtils.campaignInfo.campaignId)
                                        && SwiperAppUtils.campaignForms.get(SwiperAppUtils.campaignInfo.campaignId).size() > 0) {
                                    if (connectCampaignFormText != null) {
                                        ((LinearLayout) connectCampaignFormText.getParent()).setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    if (connectCampaignFormText != null) {
                                        ((LinearLayout) connectCampaignFormText.getParent()).setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                    }
                }, false);
        dialog.show();
    }

    /**
     * Form picker for the chosen campaign; nothing is preselected, and a choice is copied into
     * SwiperAppUtils.campaignForm with its name shown.
     */
    public final void showCampaignFormList(
            final Vector<ConnectCampaignForm> campaignForm) {
        final ListPickerDialog dialog = new ListPickerDialog(this,
                getResources().getString(R.string.campaignFormList), true);

        dialog.setSingleChoiceItems(campaignForm, null,
                new ListPickerDialog.OnSelectListener() {
                    @Override
                    public void onClick(ListPickerDialog dialog, Object val) {

                        ConnectCampaignForm connectCampaignFormObject;
                        if (val instanceof ConnectCampaignForm) {
                            connectCampaignFormObject = (ConnectCampaignForm) val;
                            SwiperAppUtils.campaignForm.setConnectCampaignForm(connectCampaignFormObject);
                            String connectCampaignformObjectName = connectCampaignFormObject.campaignNameValue;
                            connectCampaignFormText
                                    .setText(connectCampaignformObjectName);
                            dialog.dismiss();
                        }
                    }
                }, false);
        dialog.show();
    }

    /**
     * List State for Selected Country
     */
    public final void showStateList(Vector<NamePair> stateList) {
        // State picker with no preselection; only the label of the chosen NamePair is kept, in
        // stateText.
        final ListPickerDialog dialog = new ListPickerDialog(this,
                getResources().getString(R.string.stateList), true);
        dialog.setSingleChoiceItems(stateList, null,
                new ListPickerDialog.OnSelectListener() {
                    @Override
                    public void onClick(ListPickerDialog dialog, Object val) {
                        if (val instanceof NamePair) {
                            NamePair stateObject = (NamePair) val;
                            String stateObjectName = stateObject.label;
                            stateText.setText(stateObjectName);
                            dialog.dismiss();
                        }
                    }
                }, true);
        dialog.show();
    }

    /**
     * Applies the default campaign and form when none are chosen. The section shows when a
     * campaign exists or when storeSettings.campaign is "True". The pickers are enabled only in the
     * second case.
     */
    public final void setupConnectCampaign() {
        connectCampaignText.setText("");
        // The store's default campaign fills in only when none is chosen, and it resets the form
        // so no form from another campaign is kept.
        if (SwiperAppUtils.campaignInfo.campaignId.equalsIgnoreCase("") && !SwiperAppUtils.storeSettings.connectCampaign.campaignId.equalsIgnoreCase("")) {
            SwiperAppUtils.campaignInfo.setConnectCampaign(SwiperAppUtils.storeSettings.connectCampaign);
            SwiperAppUtils.campaignForm.setConnectCampaignForm(new ConnectCampaignForm());
        }
        // The store's default form likewise applies only while no form is chosen.
        if ((SwiperAppUtils.campaignForm.formId.equalsIgnoreCase("") && !SwiperAppUtils.storeSettings.campaignForm.formId.equalsIgnoreCase(""))) {
            SwiperAppUtils.campaignForm.setConnectCampaignForm(SwiperAppUtils.storeSettings.campaignForm);
        }

        if (!SwiperAppUtils.campaignInfo.campaignId.equalsIgnoreCase("")
                || (!SwiperAppUtils.storeSettings.campaign.equalsIgnoreCase("")
                && SwiperAppUtils.storeSettings.campaign.equalsIgnoreCase("True"))) {
            connectCampaignLayout.setVisibility(View.VISIBLE);
            if (!SwiperAppUtils.storeSettings.campaign.equalsIgnoreCase("") &&
                    SwiperAppUtils.storeSettings.campaign.equalsIgnoreCase("True")) {
                connectCampaignFormText.setEnabled(true);
                connectCampaignText.setEnabled(true);
                connectCampaignFormText
                        .setHint("Select connect form");
            } else {
                connectCampaignFormText.setEnabled(false);
                connectCampaignText.setEnabled(false);
                connectCampaignFormText
                        .setHint("No connect form");
            }
            // The form text is cleared and refilled from the chosen form. The row is then shown or
            // hidden by whether the current campaign has cached forms.
            connectCampaignFormText.setText("");
            if (!SwiperAppUtils.campaignForm.campaignNameValue.equalsIgnoreCase("")) {
                connectCampaignFormText
                        .setText(SwiperAppUtils.campaignForm.campaignNameValue);
                ((LinearLayout) connectCampaignFormText.getParent()).setVisibility(View.VISIBLE);
            }
            if (!SwiperAppUtils.campaignInfo.campaignId.equalsIgnoreCase("")) {
                connectCampaignText
                        .setText(SwiperAppUtils.campaignInfo.campaignName);
                if (SwiperAppUtils.campaignForms.containsKey(SwiperAppUtils.campaignInfo.campaignId)
                        && SwiperAppUtils.campaignForms.get(SwiperAppUtils.campaignInfo.campaignId).size() > 0) {
                    ((LinearLayout) connectCampaignFormText.getParent()).setVisibility(View.VISIBLE);
                } else {
                    ((LinearLayout) connectCampaignFormText.getParent()).setVisibility(View.GONE);
                }
            } else {
                ((LinearLayout) connectCampaignFormText.getParent()).setVisibility(View.GONE);
            }
            // Uses the cached campaign list when present. Otherwise it fetches the list through
            // connectCampaignRequest(null), which opens the picker once a non-empty list arrives.
            connectCampaignText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (SwiperAppUtils.campaignInfoList != null
                            && SwiperAppUtils.campaignInfoList.size() > 0) {
                        showCampaignList(SwiperAppUtils.campaignInfoList);
                    } else {
                        if (NetUtils.isNetworkAvailable(ManualEntryICActivity.this)) {
                            connectCampaignRequest(null);
                        } else {
                            showDialogMessageOK(null, getResources().getString(R.string.noNetworkMsg));
                        }
                    }
                }
            });
            // The form picker opens only when forms for the current campaign are cached.
            connectCampaignFormText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (SwiperAppUtils.campaignForms.containsKey(SwiperAppUtils.campaignInfo.campaignId)) {
                        showCampaignFormList(SwiperAppUtils.campaignForms.get(SwiperAppUtils.campaignInfo.campaignId));
                    }
                }
            });
        } else {
            connectCampaignLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches on a worker thread: with a null campaignId it requests the active campaign list,
     * otherwise the active form list for that campaign, both for the signed-in account.
     * CampaignFormListHandler receives the response; afterwards the UI step reads
     * SwiperAppUtils.campaignInfoList or campaignForms to decide what to show.
     */
    public void connectCampaignRequest(final String campaignId) {
        showLoader(getResources().getString(R.string.pleaseWaitLoading));
        new Thread(new Runnable() {

            @Override
            public void run() {
                CampaignFormListHandler cListhandler = new CampaignFormListHandler(ManualEntryICActivity.this, campaignId);
                SalesForceClient service = new SalesForceClient(ManualEntryICActivity.this);
                if (campaignId == null) {
                    service.sendRequestConnectCampaign(RequestBuilder.connectCampaignRequestSOAP(SwiperAppUtils.userAccount.accountId), cListhandler, Endpoints.authServiceUrl + "GetActiveCampaignList");
                } else {
                    service.sendRequestConnectCampaign(RequestBuilder.connectCampaignFormRequestSOAP(SwiperAppUtils.userAccount.accountId, campaignId), cListhandler, Endpoints.authServiceUrl + "GetActiveFormList");
                }
                // Back on the UI thread, the loader is hidden on every path. A non-empty campaign
                // list opens the picker and an empty one shows the no-campaign alert. For a form
                // request, the form row is shown only when forms for campaignInfo.campaignId are
                // cached.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (campaignId == null) {
                            if (SwiperAppUtils.campaignInfoList != null
                                    && SwiperAppUtils.campaignInfoList.size() > 0) {
                                hideLoader();
                                showCampaignList(SwiperAppUtils.campaignInfoList);
                                return;
                            } else {
                                showDialogMessageOK(
                                        "",
                                        getResources()
                                                .getString(
                                                        R.string.noCampaign));
                            }
                        } else {
                            if (SwiperAppUtils.campaignForms.containsKey(SwiperAppUtils.campaignInfo.campaignId)
                                    && SwiperAppUtils.campaignForms.get(SwiperAppUtils.campaignInfo.campaignId).size() > 0) {
                                hideLoader();
                                if (connectCampaignFormText != null) {
                                    ((LinearLayout) connectCampaignFormText.getParent()).setVisibility(View.VISIBLE);
                                }
                                return;
                            } else {
                                if (connectCampaignFormText != null) {
                                    ((LinearLayout) connectCampaignFormText.getParent()).setVisibility(View.GONE);
                                }
                            }
                        }
                        hideLoader();
                    }
                });
            }
        }).

                start();
    }

    /**
     * Validates the visible form for the current payment type and, when every check passes, fills
     * SwiperAppUtils.cardDetails and shows the confirmation popup. The checks run in a
     * fixed order and only the first failure is reported. The method always returns true.
     */
    public boolean CheckForDetails(View view) {
        // The button is unclickable while validating. The branches that call setClickable(true),
        // and the path that opens the popup, make it clickable again.
        view.setClickable(false);
        String firstName = "", lastName = "", cardNumber = "", cvv = "", expiry = "", postalCode = "", email = "", country = "";
        if (firstNameField.getText().toString() != null && !firstNameField.getText().toString().trim().equalsIgnoreCase("")) {
            firstName = firstNameField.getText().toString()
                    .trim();
        }
        if (lastNameField.getText().toString() != null && !lastNameField.getText().toString().trim().equalsIgnoreCase("")) {
            lastName = lastNameField.getText().toString()
                    .trim();
        }
        String routingNumber = "", checkNumber = "", accountNumber = "", accountName = "";

        String customName = "", reference = "";
        // a pre-authorized card skips the card number checks
        boolean isPreAuthCard = false;
        // Email, CVV and postal code are read for every payment type; an empty CVV or email passes
        // the checks below.
        email = emailField.getText().toString().
                trim();
        cvv = cvvField.getText().toString()
                .trim();
        postalCode = postalCodeField.getText().toString()
                .trim();
        String address = "";
        // The card number comes from, in order: swiped track data, then a pre-authorization card
        // number, then the typed fields of the chosen type. A pre-authorization record of type
        // paymentTypeNames[4] gets the expiry placeholder check, so the empty-expiry test passes.
        if (SwiperAppUtils.cardDetails != null && SwiperAppUtils.cardDetails.trackData != null && !SwiperAppUtils.cardDetails.trackData.equalsIgnoreCase("")) {
            cardNumber = SwiperAppUtils.cardDetails.cardNumber;
            // A number taken from track data can carry a %B marker, which is removed before
            // validation.
            if (cardNumber.contains("%B")) {
                cardNumber = cardNumber.replace("%B", "");
            }
            expiry = SwiperAppUtils.cardDetails.expiryDate;
        } else if (!SwiperAppUtils.preAuthorization.cardnumber.equalsIgnoreCase("")) {
            cardNumber = SwiperAppUtils.preAuthorization.cardnumber;
            expiry = (!SwiperAppUtils.preAuthorization.cardType.equalsIgnoreCase(SwiperAppUtils.paymentTypeNames[4])) ? SwiperAppUtils.preAuthorization.expirydate : "check";
            isPreAuthCard = true;
        } else if (paymentType.equalsIgnoreCase("cc")) {
            expiry = expiryDateText.getText().toString();
            cardNumber = cardNumberField.getText().toString().trim();
        } else if (paymentType.equalsIgnoreCase("ec")) {
            // A C$ routing number joins its two parts, and only when both are non-empty. For parts
            // 123 and 45678 the result is 12345678, length 8, which meets the C$ minimum below; a
            // missing part leaves it empty.
            if (SwiperAppUtils.currencySymbol.equalsIgnoreCase("C$")) {
                String sroiting1 = "", sroiting2 = "";
                sroiting1 = routingNumber1Field.getText().toString().trim();
                sroiting2 = routingNumber2Field.getText().toString().trim();
                if (sroiting1 != null && sroiting2 != null && sroiting1.length() > 0 && sroiting2.length() > 0) {
                    routingNumber = sroiting1 + sroiting2;
                }
            } else {
                routingNumber = routingNumberField.getText().toString().trim();
            }
            checkNumber = checkNumberField.getText().toString().trim();
            accountNumber = accountNumberField.getText().toString().trim();
            accountName = accountNameField.getText().toString().trim();
        } else if (paymentType.equalsIgnoreCase("other")) {
            reference = referenceField.getText().toString();
            if (customNameField.getVisibility() == View.VISIBLE) {
                customName = customNameField.getText().toString().trim();
            } else {
                customName = customNameText.getText().toString().trim();
            }
        }
        // Address and country count only while the billing section is visible.
        if (SwiperAppUtils.storeSettings.addBillingAddress && billingAddressLayout.getVisibility() == View.VISIBLE) {
            address = addressField.getText().toString().trim();
            country = countryText.getText().toString().trim();
        }
        // The email pattern comes from the EmailExpressionFormat string resource and matches
        // without case.
        Pattern pattern = Pattern.compile(
                getString(R.string.EmailExpressionFormat),
                Pattern.CASE_INSENSITIVE);
        Matcher matcher;
        if (email == null) {
            email = "";
        }

        matcher = pattern.matcher(email);
        boolean isCardValid = false;
        // Checks run in this order and stop at the first failure, which shows its message and
        // usually focuses the field. The CVV is checked only when given: one or two characters
        // fail, and three or more pass here.
        if ((cvv != null && !cvv.equalsIgnoreCase("") && cvv.length() < 3)) {
            showDialogMessageOK(null, getResources().getString(R.string.error_PleaseentervalidCV2));
            view.setClickable(true);
            cvvField.requestFocus();
            return true;
        } else if (email != null && !email.equals("") && !matcher.matches()) {
            showDialogMessageOK(null, getResources().getString(R.string.error_Pleaseentervalidemail));

            view.setClickable(true);
            emailField.requestFocus();
            return true;
        } else if (firstName == null || firstName.equals("")) {
            showDialogMessageOK(
                    null,
                    getResources().getString(R.string.error_Pleaseenteryourfirstname));

            view.setClickable(true);
            firstNameField.requestFocus();
            return true;
        } else if (lastName == null || lastName.equals("")) {

            showDialogMessageOK(
                    null,
                    getResources().getString(R.string.error_Pleaseenteryourlastname));

            view.setClickable(true);
            lastNameField.requestFocus();
            return true;
        } else if (paymentType.equalsIgnoreCase("cc") && (cardNumber == null || cardNumber.equals(""))) {

            showDialogMessageOK(null, getResources().getString(R.string.error_Pleaseenteryourcardnumber));
            view.setClickable(true);
            cardNumberField.requestFocus();
            return true;
        } else if (paymentType.equalsIgnoreCase("cc") && !isPreAuthCard && cardNumber != null && (cardNumber.length() == 17 || (cardNumber.startsWith("4") && cardNumber.length() != 16 && cardNumber.length() != 13) || ((cardNumber.startsWith("2") || cardNumber.startsWith("5") || cardNumber.startsWith("6") || cardNumber.startsWith("35")) && cardNumber.length() != 16) || ((cardNumber.startsWith("34") || cardNumber.startsWith("37")) && cardNumber.length() != 15))) {
            // card number length does not fit its card brand
            showDialogMessageOK(null, getResources().getString(R.string.error_Pleaseentervalidcardnumber));
            // Examples for the length rule: a number starting with 4 passes only at 13 or 16
            // digits; with 2, 5, 6 or 35 only at 16; with 34 or 37 only at 15; and any 17-digit
            // number fails. Other prefixes are not length-checked here. Pre-authorization numbers
            // skip this check and the next two.
            view.setClickable(true);
            cardNumberField.requestFocus();
            return true;
        } else if (paymentType.equalsIgnoreCase("cc") && !isPreAuthCard && (cardNumber != null && cardNumber.length() > 0) && !CardNumberValidator.check(cardNumber)) {
            showDialogMessageOK(null, getResources().getString(R.string.error_Pleaseentervalidcardnumber));
            view.setClickable(true);
            cardNumberField.requestFocus();
            return true;
        } else if (paymentType.equalsIgnoreCase("cc") && !isPreAuthCard && !PaymentUtils.isCreditCardTypeValid(cardNumber)) {
            showDialogMessageOK(getResources().getString(
                    R.string.error_PleaseentervalidCardTypeTitle),
                    getResources().getString(R.string.error_PleaseentervalidCardType) + " " + PaymentUtils.cardTypesValid());
            view.setClickable(true);
            if (SwiperAppUtils.cardDetails != null) {
                SwiperAppUtils.isOfflineMode = true;
                SwiperAppUtils.cardDetails = null;
                SwiperAppUtils.preAuthorization = new Preauthorizationobj();
                buildManualEntryView();
            } else {
                cardNumberField.requestFocus();
            }
            return true;
        } else if (paymentType.equalsIgnoreCase("cc") && (expiry == null || expiry.equals(""))) {
            showDialogMessageOK(null, getResources().getString(R.string.error_Pleaseenteryourcardexpirationdate));
            view.setClickable(true);
            return true;
        } else if (paymentType.equalsIgnoreCase("cc") && postalCode != null && postalCode.length() == 1) {
            showDialogMessageOK("", getResources().getString(R.string.alertManulValidzipcode));
            postalCodeField.requestFocus();
            return true;
        } else if (paymentType.equalsIgnoreCase("ec") && routingNumber != null && routingNumber.equals("")) {
            if (SwiperAppUtils.currencySymbol.equalsIgnoreCase("C$")) {
                if (routingNumber1Field.getText().toString().length() == 0) {
                    showDialogMessageOK("", getResources().getString(R.string.error_PleaseenterRoutingNumber1));
                    routingNumber1Field.requestFocus();
                } else {
                    showDialogMessageOK("", getResources().getString(R.string.error_PleaseenterRoutingNumber2));
                    routingNumber2Field.requestFocus();
                }
            } else {
                showDialogMessageOK("", getResources().getString(R.string.error_PleaseenterRoutingNumber));
                routingNumberField.requestFocus();
            }
            return true;
        } else if (paymentType.equalsIgnoreCase("ec") && routingNumber != null && ((SwiperAppUtils.currencySymbol.equalsIgnoreCase("C$") && routingNumber.length() < 8) || (!SwiperAppUtils.currencySymbol.equalsIgnoreCase("C$") && routingNumber.length() < 9))) {
            if (SwiperAppUtils.currencySymbol.equalsIgnoreCase("C$")) {
                if (routingNumber1Field.getText().toString().length() != 3) {
                    showDialogMessageOK("", getResources().getString(R.string.alertManulValidRouting1));
                    routingNumber1Field.requestFocus();
                } else {
                    showDialogMessageOK("", getResources().getString(R.string.alertManulValidRouting2));
                    routingNumber2Field.requestFocus();
                }
            } else {
                showDialogMessageOK("", getResources().getString(R.string.alertManulValidRouting));
                routingNumberField.requestFocus();
            }
            return true;
        } else if (paymentType.equalsIgnoreCase("ec") && checkNumber != null && checkNumber.equals("")) {
            showDialogMessageOK("", getResources().getString(R.string.error_PleaseenterCheckNumber));
            checkNumberField.requestFocus();
            return true;
        } else if (paymentType.equalsIgnoreCase("ec") && accountNumber != null && accountNumber.equals("")) {
            showDialogMessageOK("", getResources().getString(R.string.error_PleaseenterAccountNumber));
            accountNumberField.requestFocus();
            return true;
        } else if (paymentType.equalsIgnoreCase("ec") && accountNumber != null && accountNumber.length() == 1) {
            showDialogMessageOK("", getResources().getString(R.string.alertManulValidAccountNumber));
            accountNumberField.requestFocus();
            return true;
        } else if (paymentType.equalsIgnoreCase("ec") && accountName != null && accountName.equals("")) {
            showDialogMessageOK("", getResources().getString(R.string.error_PleaseenterAccountName));
            accountNameField.requestFocus();
            return true;
        } else if (paymentType.equalsIgnoreCase("ec") && accountName != null && accountName.length() == 1) {
            showDialogMessageOK("", getResources().getString(R.string.alertManulValidAccountName));
            accountNameField.requestFocus();
            return true;
        } else if (paymentType.equalsIgnoreCase("other") && (customName != null && customName.equals(""))) {
            showDialogMessageOK("", getResources().getString(R.string.error_PleaseenterCustomType));
            if (customNameField.getVisibility() == View.VISIBLE) {
                customNameField.requestFocus();
            }
            return true;
        } else if (paymentType.equalsIgnoreCase("other") && (customName != null && customName.length() == 1)) {
            showDialogMessageOK("", getResources().getString(R.string.alertManulValidCustomName));
            if (customNameField.getVisibility() == View.VISIBLE) {
                customNameField.requestFocus();
            }
            return true;
        } else if (paymentType.equalsIgnoreCase("other") && reference != null && reference.length() == 1) {
            showDialogMessageOK("", getResources().getString(R.string.alertManulValidReference));
                referenceField.requestFocus();
            return true;
        } else if (paymentType.equalsIgnoreCase("cc") && cvv != null && cvv.length() == 3 && (cardNumber.startsWith("34") || cardNumber.startsWith("37"))) {
            showDialogMessageOK(null, getResources().getString(R.string.error_PleaseentervalidCV2));
            view.setClickable(true);
            cvvField.requestFocus();
            return true;
        } else if (address != null && address.length() == 1 && isScanning) {
            showDialogMessageOK("", getResources().getString(R.string.alertManulValidAddress));
            addressField.requestFocus();
            return true;
        } else if (cityField.getText() != null && cityField.getText().toString().trim().length() == 1 && isScanning) {
            showDialogMessageOK("", getResources().getString(R.string.alertManulValidCityName));
            cityField.requestFocus();
            return true;
        } else if (phoneField.getText() != null && phoneField.getText().toString().trim().length() > 1 && phoneField.getText().toString().trim().length() < 10 && isScanning) {
            showDialogMessageOK("", getResources().getString(R.string.alertManulValidphonenumb));
            phoneField.requestFocus();
            return true;
        } else {
            // Every check has passed. The name is stored as first:last, with each part passed
            // through getNameFormat.
            String fullName = SwiperAppUtils.getNameFormat(firstName)
                    + ":" + SwiperAppUtils.getNameFormat(lastName);

            // A swiped card's object is updated in place, so its track data stays with it.
            if (SwiperAppUtils.cardDetails != null && SwiperAppUtils.cardDetails.trackData != null && !SwiperAppUtils.cardDetails.trackData.equalsIgnoreCase("")) {
                SwiperAppUtils.cardDetails.setFullNames(fullName);
                if (paymentType.equalsIgnoreCase("cc")) {
                    SwiperAppUtils.cardDetails.cardNumber = cardNumber;
                    SwiperAppUtils.cardDetails.expiryDate = expiry;
                } else if (paymentType.equalsIgnoreCase("other")) {
                    SwiperAppUtils.cardDetails.customName = customName;
                    if (reference.equalsIgnoreCase("")) {
                        reference = "null";
                    }
                    SwiperAppUtils.cardDetails.altCardNumber = reference;
                }
            } else {
                // Otherwise a new CardDetails replaces any earlier one and carries over only a
                // non-empty extraText.
                String transactionId = "";
                if (SwiperAppUtils.cardDetails != null) {
                    if (!SwiperAppUtils.cardDetails.extraText
                            .equalsIgnoreCase("")) {
                        transactionId = SwiperAppUtils.cardDetails.extraText;
                    }
                }
                SwiperAppUtils.cardDetails = new CardDetails();
                SwiperAppUtils.cardDetails.extraText = transactionId;
                SwiperAppUtils.cardDetails.setFullNames(fullName);
                if (!paymentType.equalsIgnoreCase("cc")) {
                    if (!paymentType.equalsIgnoreCase("ec")) {
                        if (paymentType.equalsIgnoreCase("other")) {
                            SwiperAppUtils.cardDetails.customName = customName;
                            if (reference.equalsIgnoreCase("")) {
                                reference = "null";
                            }
                            SwiperAppUtils.cardDetails.altCardNumber = reference;
                        }
                    } else {
                        // For eCheck, the generic CardDetails fields hold the values: track2
                        // holds the routing number, maskedNumber the check number, company the account
                        // number and note the account name. minLength and maxLength hold
                        // the check type and account type indexes.
                        SwiperAppUtils.cardDetails.track2 = routingNumber;
                        SwiperAppUtils.cardDetails.maskedNumber = checkNumber;
                        SwiperAppUtils.cardDetails.company = accountNumber;
                        SwiperAppUtils.cardDetails.note = accountName;
                        SwiperAppUtils.cardDetails.minLength = checkTypeIndex;
                        SwiperAppUtils.cardDetails.maxLength = accountTypeIndex;
                    }
                } else {
                    SwiperAppUtils.cardDetails.cardNumber = cardNumber;
                    SwiperAppUtils.cardDetails.expiryDate = expiry;
                }
            }
            // The CVV is carried in billingCity; a pre-authorization CVV replaces it below.
            if (cvv != null) {
                SwiperAppUtils.cardDetails.billingCity = cvv;
            }
            SwiperAppUtils.cardDetails.email = email;
            // With both a vault GUID and a transaction number from the pre-authorization, the GUID
            // goes into phone and the number into securityCode.
            if (!SwiperAppUtils.preAuthorization.vaultguid.equalsIgnoreCase("") && !SwiperAppUtils.preAuthorization.transactionnumber.equalsIgnoreCase("")) {
                SwiperAppUtils.cardDetails.phone = SwiperAppUtils.preAuthorization.vaultguid;
                SwiperAppUtils.cardDetails.securityCode = SwiperAppUtils.preAuthorization.transactionnumber;
                if (!SwiperAppUtils.preAuthorization.cvv.equalsIgnoreCase("")) {
                    SwiperAppUtils.cardDetails.billingCity = SwiperAppUtils.preAuthorization.cvv;
                }
            }
            // A fresh billing address is built each time. The postal code is stored when given;
            // the other address parts only while the setting is on and the section is open.
            SwiperAppUtils.billingAddress = new Billingaddressinfo();
            if (postalCode != null && !postalCode.equalsIgnoreCase("")) {
                SwiperAppUtils.billingAddress.billingPostalcode = postalCode;
            }
            if (SwiperAppUtils.storeSettings.addBillingAddress && isScanning) {
                SwiperAppUtils.billingAddress.address = address;
                SwiperAppUtils.billingAddress.country = country;
                SwiperAppUtils.billingAddress.city = cityField.getText().toString().trim();
                SwiperAppUtils.billingAddress.state = stateText.getText().toString().trim();
                SwiperAppUtils.billingAddress.phoneNo = phoneField.getText().toString().trim();
            }
            // paymentCode records the chosen type string: cc, ec or other.
            SwiperAppUtils.cardDetails.paymentCode = paymentType;
            isCardValid = true;
        }
        // isCardValid is set only in the final else, so the popup opens only after every check has
        // passed.
        if (isCardValid) {
            showPopup(SwiperAppUtils.cardDetails);
            view.setClickable(true);
        }
        return true;
    }

    /**
     * Shows the payment-type popup. eCheck appears only outside Test mode with eCheck and eCheckStatus
     * enabled. Custom appears only with custom payment and customPaymentStatus enabled and no billing
     * address setting. Choosing any option drops swiped and pre-auth data and rebuilds the form.
     */
    public void onClickPaymentSelection(View view) {

        // Builds the chooser popup from popup_mon on each call; the eCheck and custom options are
        // made visible only when the account and status flags allow them.
        LinearLayout popupLayout = (LinearLayout) inflater.inflate(R.layout.popup_mon, null);
        LinearLayout creditCardTypeLayout = (LinearLayout) popupLayout.findViewById(R.id.llCreditCardType);
        LinearLayout checkTypeLayout = (LinearLayout) popupLayout.findViewById(R.id.lleCheckType);
        LinearLayout otherTypeLayout = (LinearLayout) popupLayout.findViewById(R.id.llOtherType);
        ((TextView) creditCardTypeLayout.getChildAt(1)).setTypeface(SwiperAppUtils.boldFont);
        ((TextView) checkTypeLayout.getChildAt(1)).setTypeface(SwiperAppUtils.boldFont);
        ((TextView) otherTypeLayout.getChildAt(1)).setTypeface(SwiperAppUtils.boldFont);
        if (!SwiperAppUtils.environmentName.equals("Test")) {
            if (SwiperAppUtils.userAccount != null && SwiperAppUtils.userAccount.achEnabled.equalsIgnoreCase("true")) {
                if (SwiperAppUtils.eCheckStatus.equalsIgnoreCase("true")) {
                    checkTypeLayout.setVisibility(View.VISIBLE);
                }
            }
        }
        if (SwiperAppUtils.userAccount != null && SwiperAppUtils.userAccount.customPaymentType.equalsIgnoreCase("true")) {
            if (SwiperAppUtils.customPaymentStatus.equalsIgnoreCase("true")) {
                if (!hasBillingAddressSetting()) {
                    otherTypeLayout.setVisibility(View.VISIBLE);
                }
            }
        }
        // Each option discards swiped and pre-authorization data, sets paymentType, rebuilds the
        // form, updates the chooser icon and closes the popup.
        creditCardTypeLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                SwiperAppUtils.isOfflineMode = true;
                SwiperAppUtils.cardDetails = null;
                SwiperAppUtils.preAuthorization = new Preauthorizationobj();
                paymentType = "cc";
                buildManualEntryView();
                ((LinearLayout) cartLayout.getChildAt(0)).setBackgroundResource(R.drawable.payment_credit_card_icon);
                popupWindow.dismiss();
            }
        });
        checkTypeLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                SwiperAppUtils.isOfflineMode = true;
                SwiperAppUtils.cardDetails = null;
                SwiperAppUtils.preAuthorization = new Preauthorizationobj();
                paymentType = "ec";
                buildManualEntryView();
                ((LinearLayout) cartLayout.getChildAt(0)).setBackgroundResource(R.drawable.payment_echeck_icon);
                popupWindow.dismiss();
            }
        });

        otherTypeLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                SwiperAppUtils.isOfflineMode = true;
                SwiperAppUtils.cardDetails = null;
                SwiperAppUtils.preAuthorization = new Preauthorizationobj();
                paymentType = "other";
                buildManualEntryView();
                ((LinearLayout) cartLayout.getChildAt(0)).setBackgroundResource(R.drawable.payment_cash_icon);
                popupWindow.dismiss();
            }
        });
        // A focusable popup under cartLayout; the transparent background together with outside
        // touch lets a tap outside close it.
        popupWindow = new PopupWindow(popupLayout, LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(getResources()
                .getColor(android.R.color.transparent)));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        popupWindow.showAsDropDown(cartLayout);
    }

    /**
     * Rebuilds the contact rows from contacts. Each row's tag is its index as a string, so
     * the list must not be reordered while rows are on screen.
     */
    public void getCotactsInSF() {
        // Rows are rebuilt from scratch on every call, so the screen mirrors contacts and each
        // row's check image mirrors its selected flag.
        contactsListscroll.removeAllViews();
        for (int i = 0; SwiperAppUtils.contacts != null && i < SwiperAppUtils.contacts.size(); i++) {
            final Contact contact = SwiperAppUtils.contacts.get(i);
            LinearLayout contactView = (LinearLayout) inflater.inflate(R.layout.salesforce_contact_cell, null);
            LinearLayout contactCell = (LinearLayout) contactView.findViewById(R.id.llContactCell);
            TextView addressText = (TextView) contactView.findViewById(R.id.tvaddress);
            TextView fullnameText = (TextView) contactView.findViewById(R.id.tvFullName);
            TextView emailAddeesText = (TextView) contactView.findViewById(R.id.tvEmailId);
            ImageView checkImageView = (ImageView) contactView.findViewById(R.id.ivCheck);
            String address = "";
            fullnameText.setText(contact.getFullname());
            emailAddeesText.setText(contact.email);
            // The address line joins address, city, state, country and zip code in that order,
            // skipping empty parts, with getCommaSeparater(address) placed before each later part;
            // when nothing is left, the address text is hidden.
            if (!contact.address.equalsIgnoreCase("")) {
                address = address + contact.address;
            }
            if (!contact.city.equalsIgnoreCase("")) {
                address = address + getCommaSeparater(address) + contact.city;
            }
            if (!contact.state.equalsIgnoreCase("")) {
                address = address + getCommaSeparater(address) + contact.state;
            }
            if (!contact.country.equalsIgnoreCase("")) {
                address = address + getCommaSeparater(address) + contact.country;
            }
            if (!contact.zipcode.equalsIgnoreCase("")) {
                address = address + getCommaSeparater(address) + contact.zipcode;
            }
            if (!address.equalsIgnoreCase("")) {
                addressText.setText(address);
            } else {
                addressText.setVisibility(View.GONE);
            }
            fullnameText.setTypeface(SwiperAppUtils.regularFont);
            addressText.setTypeface(SwiperAppUtils.regularFont);
            checkImageView.setBackgroundResource(contact.selected ? R.drawable.checked : R.drawable.unchecked);
            contactCell.setBackgroundResource(R.drawable.transaction_body_bg);
            contactCell.setTag(i + "");
            contactCell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selecting a row marks only that contact as selected and copies its email and
                    // zip code into the form. Address, city and phone are copied only when the
                    // billing view is bound, and country and state only when the contact also has
                    // a country.
                    int clicked = Integer.parseInt(v.getTag().toString());
                    for (int i = 0; i < SwiperAppUtils.contacts.size(); i++) {
                        Contact contact = SwiperAppUtils.contacts.get(i);
                        if (i == clicked) {
                            contact.selected = true;
                            emailField.setText(""
                                    + SwiperAppUtils.contacts.get(i).email);
                            postalCodeField.setText(""
                                    + SwiperAppUtils.contacts.get(i).zipcode);
                            if (addressField != null) {
                                addressField.setText(""
                                        + SwiperAppUtils.contacts.get(i).address);
                                cityField.setText(""
                                        + SwiperAppUtils.contacts.get(i).city);
                                phoneField.setText(""
                                        + SwiperAppUtils.contacts.get(i).phone);
                                if (SwiperAppUtils.contacts.get(i).country != null && !SwiperAppUtils.contacts.get(i).country.equalsIgnoreCase("")) {
                                    SwiperAppUtils.country = new Country();
                                    // Contacts store a country code, so the country is looked up
                                    // by code and its name is shown.
                                    SwiperAppUtils.country.setCountryobj(entryHelper.getCountryObjByCode(SwiperAppUtils.contacts.get(i).country));
                                    countryText.setText(SwiperAppUtils.country.name);
                                    stateText.setText(""
                                            + SwiperAppUtils.contacts.get(i).state);
                                }
                            }
                            // Setting true before performClick makes the new-contact handler flip
                            // it to false and untick that row, since a real contact is now chosen.
                            contactsSelected = true;
                            newContactLayout.performClick();
                        } else {
                            contact.selected = false;
                        }
                    }
                    // Redraws the rows so the check images follow the new flags; the index tags
                    // stay valid because the list order is unchanged.
                    getCotactsInSF();
                }
            });
            contactsListscroll.addView(contactView, new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public String currentDate() {
        // Returns today as MM/yy and stores its parts as numbers in currentMonth and currentYear,
        // which isCardExpiryValid and the expiry picker read. A month of 07 parses to 7, and the
        // year keeps its two digits.
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/yy");
        String dateString = dateFormat.format(date);
        String[] dateSplit = dateString.split("/");
        currentMonth = Integer.parseInt(dateSplit[0]);
        currentYear = Integer.parseInt(dateSplit[1]);
        return dateString;
    }

    public final boolean isCardExpiryValid(String cardExpiryDate) {
        // Accepts MM/yy on the same two-digit scale as currentYear, and a card counts as valid
        // through its whole expiry month; the result depends on currentDate() having run. With
        // currentMonth 5 and currentYear 26, 04/26 is false, 05/26 is true and 01/27 is true.
        // Null, or text without a slash, returns false; non-numeric parts throw
        // NumberFormatException.
        if (cardExpiryDate != null && cardExpiryDate.contains("/")) {
            String[] expDate = cardExpiryDate.split("/");
            int expMonth = Integer.parseInt(expDate[0]);
            int expYear = Integer.parseInt(expDate[1]);
            if (expYear > currentYear) {
                return true;
            } else if (expYear == currentYear) {
                if (expMonth >= currentMonth) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Searches Salesforce contacts on a worker thread. A status of 1 triggers a token refresh,
     * followed by one retry when the refresh reset swipeCount to 0.
     */
    public void salesForceRequest(final String firstName, final String lastName) {
        // The loader is shown on the UI thread before the search thread starts; the UI step at the
        // end hides it.
        showLoader(getResources().getString(R.string.pleaseWaitLoading));
        new Thread(new Runnable() {

            @Override
            public void run() {
                ContactSearchHandler csHandler = new ContactSearchHandler(ManualEntryICActivity.this);
                SalesForceClient service = new SalesForceClient(ManualEntryICActivity.this);
                // The search sends the stored authCode with the trimmed first and last names
                // passed in by the lookup button.
                int statusCode = service
                        .sendRequestSalesForce(
                                RequestBuilder
                                        .contactSearchRequest(
                                                SwiperAppUtils.userAccount.authCode,
                                                firstName, lastName),
                                csHandler, "IAuth/Swiper1Login");
                // The retry builds a new request that reads userAccount.authCode again after the
                // refresh call, and the status of the retry is not used.
                if (statusCode == 1) {
                    OAuthHandler oathhandler = new OAuthHandler(ManualEntryICActivity.this);
                    SalesForceClient oathrequest = new SalesForceClient(ManualEntryICActivity.this);
                    oathrequest.sendRequestOath(
                            SwiperAppUtils.userAccount
                                    .getinstRefreshTokenUrl(), oathhandler);
                    if (SwiperAppUtils.swipeCount == 0) {
                        service.sendRequestSalesForce(
                                RequestBuilder.contactSearchRequest(
                                        SwiperAppUtils.userAccount.authCode,
                                        firstName, lastName), csHandler,
                                "IAuth/Swiper1Login");
                    }
                }
                // contactsRefreshTask is posted in both branches to redraw; when there are no
                // contacts, the no-contacts alert is shown first.
                ManualEntryICActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (SwiperAppUtils.contacts != null
                                && SwiperAppUtils.contacts.size() > 0) {
                            hideLoader();
                            new Handler().post(contactsRefreshTask);
                        } else {
                            showDialogMessageOK("", getResources().getString(R.string.nocontacts));
                            new Handler().post(contactsRefreshTask);
                            hideLoader();
                        }
                    }
                });
            }
        }).start();
    }

    public void showDatePicker(final View view) {
        // Opens a DatePickerDialog at pickedDate. The chosen day is kept in pickedDate, and its
        // MM/yy text is written into the first child of the given layout.
        final Date mDate = pickedDate;
        final Calendar cal = Calendar.getInstance();
        cal.setTime(mDate);

        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker picker, int year, int monthOfYear,
                                  int dayOfMonth) {
                // The deprecated Date constructor takes the year minus 1900 and a zero-based
                // month, which is what DatePickerDialog passes.
                Date date = new Date(year - 1900, monthOfYear, dayOfMonth);
                pickedDate = date;
                SimpleDateFormat dateFormat = new SimpleDateFormat("MM/yy");
                String dateString = dateFormat.format(date);
                ((TextView) ((LinearLayout) view).getChildAt(0))
                        .setText(dateString);

            }
        }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH)).show();

    }

    public final void setupExpiryPicker() {
        // Attaches the month/year expiry dialog to expDateLayout. The dialog starts from the MM/yy
        // in expiryDateText's tag and lets the value move between the current month and the same
        // month twenty years on, both on the two-digit year scale.
        expDateLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View view) {
                // The layout ignores clicks for 600 ms, so a double tap does not open two dialogs.
                view.setClickable(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setClickable(true);
                    }
                }, 600);
                final Dialog dialog = new Dialog(ManualEntryICActivity.this);
                dialog.setContentView(R.layout.cardexp_date_poppup);
                dialog.setTitle(getResources().getString(R.string.dialogCartExpirationTitle));
                dialog.setCancelable(true);

                // The tag, not the shown text, seeds the dialog, so a blank expiry still opens at
                // the current month set by currentDate().
                String[] currentDate = expiryDateText.getTag().toString().split("/");
                selectedMonth = Integer.parseInt(currentDate[0]);
                selectedYear = Integer.parseInt(currentDate[1]);

                final Button btnMonthPlus = (Button) dialog.findViewById(R.id.btnMonthPlus);
                final Button btnMonthMinus = (Button) dialog.findViewById(R.id.btnMonthMinus);
                final Button btnYearPlus = (Button) dialog.findViewById(R.id.btnYearPlus);
                final Button btnYearMinus = (Button) dialog.findViewById(R.id.btnYearMinus);
                final Button btnNightssetvalues = (Button) dialog.findViewById(R.id.btnNightssetvalues1);

                final TextView edtMonth = (TextView) dialog.findViewById(R.id.edtMonthEdit);
                final TextView edtYear = (TextView) dialog.findViewById(R.id.edtYearEdit);

                btnNightssetvalues.setTypeface(SwiperAppUtils.regularFont);
                edtMonth.setTypeface(SwiperAppUtils.boldFont);
                edtYear.setTypeface(SwiperAppUtils.boldFont);

                edtMonth.setText(monthNames[selectedMonth - 1] + "");
                edtYear.setText(selectedYear + "");

                btnMonthPlus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        btnMonthPlus.setBackgroundResource(R.drawable.buttonplus);
                        // Month plus steps up within a year unless it is already at the
                        // upper-bound month; from December it rolls to January of the next year
                        // while below the year limit. With currentMonth 5 and currentYear 26, the
                        // last reachable value is 05/46.
                        if (selectedMonth < 12) {
                            if (!(selectedYear == currentYear + 20 && selectedMonth == currentMonth)) {
                                selectedMonth++;
                                edtMonth.setText(monthNames[selectedMonth - 1] + "");
                            } else {
                                showDialogMessageOK(null, "Invalid month.");
                            }
                        } else if (selectedYear < currentYear + 20) {
                            selectedYear++;
                            selectedMonth = 1;
                            edtMonth.setText(monthNames[selectedMonth - 1] + "");
                            edtYear.setText(selectedYear + "");
                        } else {
                            showDialogMessageOK(null, getResources()
                                    .getString(R.string.error_Invalidyear));
                        }
                    }
                });

                btnMonthMinus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        btnMonthMinus.setBackgroundResource(R.drawable.buttonminus);

                        // Month minus steps freely in a later year and rolls from January to
                        // December of the previous year; in the current year it stops at
                        // currentMonth.
                        if (selectedMonth > 1) {
                            if (currentYear < selectedYear) {
                                selectedMonth--;
                                edtMonth.setText(monthNames[selectedMonth - 1] + "");
                            } else if (selectedMonth > currentMonth) {
                                selectedMonth--;
                                edtMonth.setText(monthNames[selectedMonth - 1] + "");
                            } else {
                                showDialogMessageOK(null, getResources().getString(R.string.error_Invalidmonth));
                            }
                        } else {
                            if (currentYear < selectedYear) {
                                selectedYear--;
                                selectedMonth = 12;
                                edtMonth.setText(monthNames[selectedMonth - 1] + "");
                                edtYear.setText(selectedYear + "");
                            } else {
                                showDialogMessageOK(null, getResources().getString(R.string.error_Invalidyear));
                            }
                        }
                    }
                });

                btnYearPlus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        btnYearPlus
                                .setBackgroundResource(R.drawable.buttonplus);
                        // Year plus stops at currentYear + 20. On reaching that year with a later
                        // month, it pulls the month down to currentMonth, so with currentMonth 5
                        // and currentYear 26, 08/45 becomes 05/46.
                        if (selectedYear < currentYear + 20) {
                            selectedYear++;
                            if (selectedYear == currentYear + 20 && selectedMonth > currentMonth) {
                                selectedMonth = currentMonth;
                            }
                            edtMonth.setText(monthNames[selectedMonth - 1]
                                    + "");
                            edtYear.setText(selectedYear + "");
                        } else {
                            showDialogMessageOK(
                                    null,
                                    getResources().getString(
                                            R.string.error_Invalidyear));
                        }
                    }
                });

                btnYearMinus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        btnYearMinus
                                .setBackgroundResource(R.drawable.buttonminus);

                        // Year minus stops at currentYear and raises the month to currentMonth
                        // when the value would fall before today, so with currentMonth 5 and
                        // currentYear 26, 03/27 becomes 05/26.
                        if (currentYear < selectedYear) {
                            selectedYear--;

                            if (currentYear == selectedYear && selectedMonth < currentMonth) {
                                selectedMonth = currentMonth;
                            }
                            edtMonth.setText(monthNames[selectedMonth - 1]
                                    + "");
                            edtYear.setText(selectedYear + "");
                        } else {
                            showDialogMessageOK(
                                    null,
                                    getResources().getString(
                                            R.string.error_Invalidyear));
                        }
                    }
                });
                dialog.show();
                btnNightssetvalues.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Set writes the value zero-padded to two month digits in both the text
                        // and the tag; for example, month 7 and year 31 give 07/31, the form that
                        // isCardExpiryValid and the next opening expect.
                        expiryDateText.setText((selectedMonth < 10 ? "0" + selectedMonth : "" + selectedMonth) + "/" + String.valueOf(selectedYear));
                        expiryDateText.setTag((selectedMonth < 10 ? "0" + selectedMonth : "" + selectedMonth) + "/" + String.valueOf(selectedYear));
                        dialog.dismiss();
                    }
                });
            }
        });
    }

    public final String formatExpiryDate(boolean isFormat) {
        // Returns today plus the store's pre-authorization day count, in yyyy-MM-dd when isFormat
        // is true and in MMM dd, yyyy otherwise. The count defaults to 3 when the setting is null,
        // empty or No; any other non-numeric text throws NumberFormatException.
        String dateFormat = "MMM dd, yyyy";
        if (isFormat) {
            dateFormat = "yyyy-MM-dd";
        }
        SimpleDateFormat dateFormta = new SimpleDateFormat(dateFormat);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        int expiryduration = 3;
        if (SwiperAppUtils.storeSettings.preauthorizationNumberOfDays != null && !SwiperAppUtils.storeSettings.preauthorizationNumberOfDays.equalsIgnoreCase("") && !SwiperAppUtils.storeSettings.preauthorizationNumberOfDays.equalsIgnoreCase("No")) {
            expiryduration = Integer.parseInt(SwiperAppUtils.storeSettings.preauthorizationNumberOfDays);
        }
        calendar.add(Calendar.DATE, expiryduration);
        return dateFormta.format(calendar.getTime());
    }

    /**
     * Show pop windo for confirmation of total amount
     */
    public void showPopup(CardDetails currentCard) {
        if (emailField == null && emailField != null) {
            hideKeyboard(emailField);
        }
        // Only one confirmation dialog is open at a time.
        if (resultDialog != null && resultDialog.isShowing())
            resultDialog.dismiss();
        View view = inflater.inflate(R.layout.result_ok_popup, null);
        // The dialog width is the smaller of screenWidth and screenHeight.
        int xaxis = SwiperAppUtils.screenWidth > SwiperAppUtils.screenHeight ? SwiperAppUtils.screenHeight : SwiperAppUtils.screenWidth;
        // The dialog is marked not cancelable; its buttons close it.
        resultDialog = new PopupDialog(this, view, xaxis, LayoutParams.WRAP_CONTENT, true);
        resultDialog.setCancelable(false);
        resultDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        // Errors from show() are swallowed, and the views below are still set up.
        try {
            if (!resultDialog.isShowing()) {
                resultDialog.show();
            }
        } catch (Exception e) {
        }
        TextView testTitleTextView = (TextView) view
                .findViewById(R.id.tvTestModeTitle);
        TextView resultTitleTextView = (TextView) view
                .findViewById(R.id.tvResultTitle);
        TextView pressOkButton = (TextView) view
                .findViewById(R.id.tvpressOktocontinue);
        TextView userNameTextView = (TextView) view
                .findViewById(R.id.tvUserName);
        TextView userEmailTextView = (TextView) view
                .findViewById(R.id.tvEmailId);
        TextView cardNumberTextView = (TextView) view
                .findViewById(R.id.tvCardNumber);
        final LinearLayout buttonLayout = (LinearLayout) view.findViewById(R.id.llContinue);

        testTitleTextView.setTypeface(SwiperAppUtils.boldFont);
        resultTitleTextView.setTypeface(SwiperAppUtils.boldFont);
        userNameTextView.setTypeface(SwiperAppUtils.regularFont);
        userEmailTextView.setTypeface(SwiperAppUtils.regularFont);
        cardNumberTextView.setTypeface(SwiperAppUtils.regularFont);
        ((TextView) buttonLayout.getChildAt(0)).setTypeface(SwiperAppUtils.boldFont);
        ((Button) buttonLayout.getChildAt(2)).setTypeface(SwiperAppUtils.boldFont);

        // Shows the stored full name, and the email or a not-mentioned text when the email is
        // empty.
        userNameTextView.setText(currentCard.getFullName1());
        userEmailTextView.setText(currentCard.email.equalsIgnoreCase("") ? getResources()
                .getString(R.string.EmailaddressNotMentioned) : currentCard.email);
        // Number line: a paymentTypeNames[4] pre-authorization shows that type name before the
        // number, Test mode shows the fixed Test number, and otherwise the formatted number is
        // shown.
        if (!currentCard.cardNumber.equalsIgnoreCase("")) {
            if (SwiperAppUtils.preAuthorization != null && SwiperAppUtils.preAuthorization.cardType.equalsIgnoreCase(SwiperAppUtils.paymentTypeNames[4])) {
                cardNumberTextView
                        .setText(SwiperAppUtils.paymentTypeNames[4]
                                + "-" + currentCard.cardNumber);
            } else {
                cardNumberTextView.setText((SwiperAppUtils.environmentName.equals("Test")) ? "4111111111111111" : currentCard.getFormatedCardNumber());
            }

        }
        if (SwiperAppUtils.environmentName.equals("Test")) {
            testTitleTextView.setVisibility(View.VISIBLE);
        }
        // A custom name replaces the number line; an eCheck shows paymentTypeNames[4] followed by
        // its note.
        if (!currentCard.customName.equalsIgnoreCase("")) {
            cardNumberTextView.setText(currentCard.customName);
        } else if (!currentCard.note.equalsIgnoreCase("")) {
            cardNumberTextView
                    .setText(SwiperAppUtils.paymentTypeNames[4]
                            + "-" + currentCard.note);
        }

        Button closeButton = (Button) view.findViewById(R.id.btnClose);
        final Button okButton = (Button) view.findViewById(R.id.btnOK);
        Button backinPopupButton = (Button) view
                .findViewById(R.id.btnbackinpopup);
        Button deletetransaction = (Button) view
                .findViewById(R.id.btncanceltransaction);
        closeButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                resultDialog.dismiss();
            }
        });
        okButton.setTypeface(SwiperAppUtils.boldFont);
        backinPopupButton.setTypeface(SwiperAppUtils.boldFont);
        deletetransaction.setTypeface(SwiperAppUtils.boldFont);
        // The OK label carries the cart total, plus a TEST MODE suffix in Test mode.
        okButton.setText(SwiperAppUtils.environmentName.equals("Test") ? "OK to Process " + SwiperAppUtils.getTotalAmountValue(this) + " [TEST MODE]" : "OK to Process " + SwiperAppUtils.getTotalAmountValue(this));
        // OK is locked for 300 ms against double taps. With a network, the dialog closes at once
        // and paymentRequest("") runs 700 ms later; without one, it closes and shows the
        // no-network alert.
        okButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                okButton.setClickable(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        okButton.setClickable(true);
                    }
                }, 300);
                if (NetUtils.isNetworkAvailable(ManualEntryICActivity.this)) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            paymentRequest("");
                        }
                    }, 700);
                    resultDialog.dismiss();
                } else {
                    resultDialog.dismiss();
                    showDialogMessageOK(null, getResources().getString(R.string.noNetworkMsg));
                }
            }
        });
        // Back clears the entry fields of all three payment types and resets the eCheck radios to
        // personal and checking through their click handlers, which sets both indexes back to 1.
        // It also drops card and pre-authorization data, while the names and email stay as typed.
        backinPopupButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SwiperAppUtils.environmentName.equals("Test")) {
                    cardNumberField.setText("4111111111111111");
                } else {
                    cardNumberField.setText("");
                }
                cardNumberText.setText("");
                cvvField.setText("");
                cvvField.setEnabled(true);
                cardNumberTitleText.setText(getResources().getString(R.string.manual_CardNumber));
                ((LinearLayout) expDateLayout.getParent()).setVisibility(View.VISIBLE);
                ((LinearLayout) cvvField.getParent().getParent()).setVisibility(View.VISIBLE);
                cardNumberField.setVisibility(View.VISIBLE);
                cardNumberText.setVisibility(View.GONE);
                expDateLayout.setClickable(true);
                expiryDateText.setText("");
                expiryDateText.setTag(currentDate());
                setupExpiryPicker();
                routingNumberField.setText("");
                routingNumber1Field.setText("");
                routingNumber2Field.setText("");
                checkNumberField.setText("");
                accountNumberField.setText("");
                accountNameField.setText("");
                personalLayout.performClick();
                checkingAccountLayout.performClick();

                customNameField.setText("");
                customNameText.setText("");
                referenceField.setText("");

                SwiperAppUtils.cardDetails = null;
                SwiperAppUtils.preAuthorization = new Preauthorizationobj();
                resultDialog.dismiss();
            }
        });
        // For a normal sale, delete asks for confirmation through showCustomDialog with the
        // deletetransaction tag; a pre-authorized session calls finishTransaction directly.
        deletetransaction.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (resultDialog != null && resultDialog.isShowing()) {
                    resultDialog.dismiss();
                }
                if (!SwiperAppUtils.isPreAuthorized) {
                    showCustomDialog(
                            ManualEntryICActivity.this,
                            getResources()
                                    .getString(R.string.alert),
                            getResources()
                                    .getString(
                                            R.string.areyousuretodeletetransactionitems),
                            getResources().getString(
                                    R.string.okalertbutton),
                            getResources()
                                    .getString(R.string.cancel),
                            "deletetransaction", true);
                } else {
                    finishTransaction();
                }
            }
        });
        // The prompt text is set after all the listeners are attached.
        pressOkButton.setText(getResources().getString(R.string.PressOKtoProcess));
    }

}
