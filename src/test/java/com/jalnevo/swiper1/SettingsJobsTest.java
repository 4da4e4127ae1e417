package com.jalnevo.swiper1;

import static com.jalnevo.swiper1.DashBoardActivityTest.dashboard;
import static com.jalnevo.swiper1.DashBoardActivityTest.idle;
import static com.jalnevo.swiper1.DashBoardActivityTest.opens;
import static com.jalnevo.swiper1.PaymentJobsTest.cartWithLine;
import static com.jalnevo.swiper1.PaymentJobsTest.charge;
import static com.jalnevo.swiper1.PaymentJobsTest.checkout;
import static com.jalnevo.swiper1.PaymentJobsTest.follow;
import static com.jalnevo.swiper1.PaymentJobsTest.text;
import static com.jalnevo.swiper1.PaymentJobsTest.type;
import static com.jalnevo.swiper1.StoreJobsTest.pick;
import static com.jalnevo.swiper1.StoreJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import app.SwiperAppUtils;
import app.database.CategoryDao;
import app.database.CountryDao;
import app.database.SettingsDao;
import app.database.StateDao;
import app.ui.SearchDialog;
import app.util.PopupDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


// The settings screens (job 41) from the slide menu: what each saves is what the next login loads and
// what the screens using it read; General lists campaigns and loads the countries from the stand-ins;
// Privacy resets and clears; About and Apply for an account open their links. The SMS receipt (job 15)
// from the payment result.
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    @Before
    public void freshState() throws Exception {
        TestState.reset();
        // Every test starts with the PIN not verified.
        SwiperAppUtils.isPinVerified = false;
    }

    /**
     * The settings menu and its options entry come before the given taps. For example, option(d,
     * X, a) taps llMenuSettings, llSettingsOptions, then a.
     */
    static Activity option(Activity d, Class<? extends Activity> screen, int... taps) {
        int[] path = new int[taps.length + 2];
        path[0] = R.id.llMenuSettings;
        path[1] = R.id.llSettingsOptions;
        System.arraycopy(taps, 0, path, 2, taps.length);
        return opens(d, screen, path);
    }

    static void tap(Activity screen, int... ids) {
        for (int id : ids)
            screen.findViewById(id).performClick();
    }

    // Saves, and the screen closes; a new login loads what was saved.
    static DashBoardActivity saveAndLogInAgain(Activity screen) throws InterruptedException {
        // Save closes the screen; waiting for that makes sure the settings are stored before
        // logging in again.
        tap(screen, R.id.llbtnSaveinsavechnges);
        waitFor(screen::isFinishing);
        // Clearing the account makes the new login load everything from storage, not from memory.
        SwiperAppUtils.userAccount = null;
        LoginActivity login = LoginActivityTest.loginWithPassword(false, false);
        // The dashboard is built from the intent the login started, as the app itself would open
        // it.
        return Robolectric.buildActivity(DashBoardActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    // The message popup showing last (loaders may have shown after it).
    static Dialog popup() {
        // Later dialogs such as loaders can be on top, so the last PopupDialog still showing is
        // returned, or null if there is none.
        idle(100);
        Dialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof PopupDialog && d.isShowing())
                found = d;
        return found;
    }

    static String message() {
        return text(popup(), R.id.tvMessagePopup);
    }

    // Test mode, eCheck (type 8) on, custom payments on with their names (a duplicate refused, one
    // deleted): kept.
    @Test
    public void profile() throws Exception {
        DashBoardActivity d = dashboard();
        Activity p = opens(d, MenuSettingsProfileActivity.class, R.id.llMenuProfile);
        assertEquals("Harbour Relief Fund", text(p, R.id.tvMerchantName));
        // Per the test's own comment, llPaymentType8 is eCheck and llPaymentType9 turns on custom
        // payments.
        tap(p, R.id.llTest, R.id.llPaymentType8, R.id.llPaymentType9);
        // "cash" repeats "Cash" apart from case and is refused. Of the three typed, two are added,
        // and deleting the first, Voucher, leaves only Cash.
        for (String name : new String[]{"Voucher", "Cash", "cash"}) {
            type(p, R.id.etCustomPayment, name);
            tap(p, R.id.btnAddCustomPayment);
        }
        assertEquals(p.getString(R.string.error_CustomPaymentalreadyexist), message());
        ((android.view.ViewGroup) p.findViewById(R.id.llCustomPaymentList)).getChildAt(0).findViewById(R.id.btnDelete).performClick();
        saveAndLogInAgain(p);
        assertEquals("Test", SwiperAppUtils.environmentName);
        assertEquals("true", SwiperAppUtils.eCheckStatus);
        assertEquals("true", SwiperAppUtils.customPaymentStatus);
        assertEquals(1, SwiperAppUtils.customPayments.size());
        assertEquals("Cash", SwiperAppUtils.customPayments.get(0).text);
    }

    // Sales tax, billing address and a campaign with its form from the campaign stand-in; saving with
    // the billing address loads the countries and states from the assets stand-in.
    @Test
    public void general() throws Exception {
        MenuSettingsOptionsGeneralActivity g = (MenuSettingsOptionsGeneralActivity) option(dashboard(),
                MenuSettingsOptionsGeneralActivity.class, R.id.llSettingsaddoptionsGeneral);
        tap(g, R.id.btnTaxOption_ON, R.id.btnAddbilling_ON, R.id.btnCampaign_ON);
        type(g, R.id.etTaxPrice, "8.25");
        tap(g, R.id.tvConnectCampaignGS);
        // The campaign list opens in a search dialog that loads first.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SearchDialog);
        pick("Winter Appeal");
        assertEquals("Winter Appeal", text(g, R.id.tvConnectCampaignGS));
        // The form row shows only once a campaign has been picked.
        waitFor(() -> ((View) g.connectCampaignFormText.getParent()).getVisibility() == View.VISIBLE);
        tap(g, R.id.tvConnectCampaignFormGS);
        pick("Winter donation form");
        assertEquals("Winter donation form", g.connectCampaignFormText.getText().toString());
        saveAndLogInAgain(g);
        // Four countries are loaded, and index 1 is Canada.
        assertEquals(4, SwiperAppUtils.countries.size());
        assertEquals("Canada", new CountryDao().SelectAll().get(1).name);
        // States are looked up for the current country, so it is set first.
        SwiperAppUtils.country = SwiperAppUtils.countries.get(1);
        assertEquals(4, new StateDao().getstatesforcountry().size());
        assertTrue(SwiperAppUtils.storeSettings.addBillingAddress);
        assertEquals(8.25, SwiperAppUtils.storeSettings.salesTaxAmount, 0);
        assertEquals("winter-appeal", SwiperAppUtils.storeSettings.connectCampaign.campaignId);
        assertEquals("Winter donation form", SwiperAppUtils.storeSettings.campaignForm.campaignNameValue);
    }

    // The default item is what the cash register line starts with; turned off, the register is.
    @Test
    public void defaultProduct() throws Exception {
        Activity p = option(dashboard(), MenuSettingsOptionsDefaultproductActivity.class, R.id.llSettingsaddoptionsDefaultProduct);
        type(p, R.id.etDescription, "Raffle ticket");
        type(p, R.id.etUnitPrice, "5.00");
        // The quantity starts at 1; one increment makes the register line start at 2.
        tap(p, R.id.btnIncQty);
        Activity cart = opens(saveAndLogInAgain(p), NewTransactionActivity.class, R.id.btnNewTransaction);
        assertEquals("Raffle ticket", text(cart, R.id.etDescription));
        assertEquals("2", text(cart, R.id.editQty));

        p = option(cart, MenuSettingsOptionsDefaultproductActivity.class, R.id.llSettingsaddoptionsDefaultProduct);
        // With the register off, New Transaction shows a hint instead of opening the cart.
        tap(p, R.id.btnCashRegistrEnable_OFF, R.id.llbtnSaveinsavechnges);
        Activity d = opens(cart, DashBoardActivity.class, R.id.llMenuHome);
        tap(d, R.id.btnNewTransaction);
        idle(200);
        assertEquals(d.getString(R.string.noRegisterStoreHint), message());
    }

    // A contribution of four fixed amounts (all required) and a fixed fee.
    @Test
    public void additionalPayments() throws Exception {
        Activity a = option(dashboard(), MenuSettingsOptionsAdditionalPaymentsActivity.class, R.id.llSettingsaddoptionsAdditionalPayments);
        tap(a, R.id.btnAddionalPayment_ON, R.id.btnAdditionalSurcharge_ON);
        type(a, R.id.etPaymentTitle, "Extra gift");
        // All four amounts are required, so an empty second amount blocks the save.
        type(a, R.id.etDefaultOptionAmount2, "");
        tap(a, R.id.llbtnSaveinsavechnges);
        assertEquals(a.getString(R.string.additionalpayment_AlertAllFields), message());
        type(a, R.id.etDefaultOptionAmount2, "10");
        type(a, R.id.etDefaultOptionAmount3, "25");
        type(a, R.id.etSurchargeFixed, "1.50");
        type(a, R.id.etSPaymentTitle, "Card fee");
        saveAndLogInAgain(a);
        assertTrue(SwiperAppUtils.additionalPayment.paymentOn);
        assertEquals("Extra gift", SwiperAppUtils.additionalPayment.title);
        // The contributions list is zero-based, so index 2 holds the third amount, 25.
        assertEquals(25, SwiperAppUtils.additionalPayment.contributions.get(2).amount, 0);
        assertTrue(SwiperAppUtils.additionalPayment.surchargeOn);
        assertEquals(1.5, SwiperAppUtils.additionalPayment.surchargeFixedAmount, 0);
        assertEquals("Card fee", SwiperAppUtils.additionalPayment.surchargeTitle);
    }

    // E-mail (a notification address, a bad one refused), print and SMS receipts.
    @Test
    public void receipts() throws Exception {
        DashBoardActivity d = dashboard();
        Activity e = option(d, MenuSettingsOptionsReceiptsettingsActivity.class, R.id.llSettingsaddoptionsReceiptsettings, R.id.llReceiptEmail);
        tap(e, R.id.btnEmailReceipt_ON);
        type(e, R.id.etHeaderdescriptionEmail, "Harbour Relief Fund, Quay St.");
        // "office@" has no domain and is refused before anything is added.
        type(e, R.id.etEmailNotify, "office@");
        tap(e, R.id.btnAdd);
        assertEquals("Please enter valid email address.", message());
        type(e, R.id.etEmailNotify, "office@harbourfund.example");
        tap(e, R.id.btnAdd, R.id.llbtnSaveinsavechnges);
        Activity p = option(d, MenuSettingsOptionsPrintReceiptActivity.class, R.id.llSettingsaddoptionsReceiptsettings, R.id.llReceiptPrint);
        tap(p, R.id.btnprintoption_ON);
        type(p, R.id.etHeaderdescription, "Harbour Relief Fund");
        type(p, R.id.etFooterdescription, "Thanks");
        tap(p, R.id.llbtnSaveinsavechnges);
        Activity s = option(d, MenuSettingsOptionsSmsReceiptActivity.class, R.id.llSettingsaddoptionsReceiptsettings, R.id.llReceiptSms);
        tap(s, R.id.btnsmsoption_ON);
        // The placeholders are stored as typed; the SMS screen fills them in when sending.
        type(s, R.id.etSmsMessage, "Thanks {FN}, {$} received");
        saveAndLogInAgain(s);
        assertTrue(SwiperAppUtils.receiptSettings.emailReceiptOn);
        assertEquals("Harbour Relief Fund, Quay St.", SwiperAppUtils.receiptSettings.organizationInfo);
        assertEquals("office@harbourfund.example", SwiperAppUtils.receiptSettings.emailIds.get(0));
        assertTrue(SwiperAppUtils.receiptSettings.printReceiptOn);
        assertEquals("Harbour Relief Fund", SwiperAppUtils.receiptSettings.receiptHeader);
        assertEquals("Thanks", SwiperAppUtils.receiptSettings.receiptFooter);
        assertTrue(SwiperAppUtils.smsReceiptSettings.smsReceiptOn);
        assertEquals("Thanks {FN}, {$} received", SwiperAppUtils.smsReceiptSettings.getSmsText());
    }

    // Installments, weekly not offered, every 2 weeks by default, 12 of them; fewer than 2 refused.
    @Test
    public void recurringOptions() throws Exception {
        Activity r = option(dashboard(), MenuSettingsOptionsRecurringOptionsActivity.class, R.id.llSettingsaddoptionsRecurringoptions);
        // llCheckPC1 turns off the first period, weekly, which periodOptions[0] checks below.
        tap(r, R.id.btnRecurringOption_ON, R.id.llInstallment, R.id.llCheckPC1, R.id.tvPeriodicity);
        pick("2 Weeks");
        // One installment is below the minimum of two and is refused.
        type(r, R.id.etrecurringinstallments, "1");
        tap(r, R.id.llbtnSaveinsavechnges);
        assertEquals(r.getString(R.string.intervalErrorOptionMsg1), message());
        type(r, R.id.etrecurringinstallments, "12");
        saveAndLogInAgain(r);
        assertTrue(SwiperAppUtils.recurringSettings.recurringPaymentOn);
        assertEquals(12, SwiperAppUtils.recurringSettings.defaultInterval);
        assertEquals("2 Weeks", SwiperAppUtils.recurringSettings.defaultPeriodicity);
        assertFalse(SwiperAppUtils.recurringSettings.periodOptions[0].enabled);
    }

    // A mandatory question and the terms, shown in the e-mail receipt.
    @Test
    public void questionsAndTerms() throws Exception {
        Activity t = option(dashboard(), MenuSettingsOptionsTermsandConditionsActivity.class, R.id.llSettingsaddoptionsQuestionsandTerms);
        tap(t, R.id.llMandatoryTC);
        type(t, R.id.etaddaquestion, "How did you hear of us?");
        tap(t, R.id.btnAddquestion);
        type(t, R.id.etTermsandcondition, "Donations are final.");
        tap(t, R.id.llShowInTheEmailReceipt);
        saveAndLogInAgain(t);
        assertEquals("How did you hear of us?", SwiperAppUtils.termsSettings.questions.get(0).question);
        assertTrue(SwiperAppUtils.termsSettings.questions.get(0).mandatory);
        // The terms text is kept in storeId.
        assertEquals("Donations are final.", SwiperAppUtils.termsSettings.storeId);
        assertTrue(SwiperAppUtils.termsSettings.emailReceipt);
    }

    // Reset drops the saved settings and turns the register back on; clear deletes the catalogue.
    @Test
    public void privacy() throws Exception {
        DashBoardActivity d = dashboard();
        Activity p = option(d, MenuSettingsOptionsDefaultproductActivity.class, R.id.llSettingsaddoptionsDefaultProduct);
        tap(p, R.id.btnCashRegistrEnable_OFF, R.id.llbtnSaveinsavechnges);
        // Sales tax is turned on and saved, so the reset has a stored setting to drop.
        SwiperAppUtils.storeSettings.salesTaxOn = true;
        new SettingsDao().UpdateSettings("GenenralSettings", SwiperAppUtils.storeSettings.getStoreResponse());
        StoreJobsTest.product(StoreJobsTest.category("Tickets"), "Ticket", 5);
        assertEquals(1, new CategoryDao().SelectAll().size());

        Activity privacy = opens(d, MenuSettingsPrivacyActivity.class, R.id.llMenuPrivacy);
        tap(privacy, R.id.btnPrivacyReset);
        // btnNoPopup confirms the reset.
        popup().findViewById(R.id.btnNoPopup).performClick();
        assertFalse(SwiperAppUtils.storeSettings.salesTaxOn);
        // This opens only if the reset has turned the register back on.
        opens(d, NewTransactionActivity.class, R.id.btnNewTransaction);

        tap(privacy, R.id.btnPrivacyClear);
        popup().findViewById(R.id.btnNoPopup).performClick();
        // Clearing runs in the background, so the test waits until no category is left.
        waitFor(() -> new CategoryDao().SelectAll().isEmpty());
        // A fresh login checks that the reset was stored, not only changed in memory.
        SwiperAppUtils.userAccount = null;
        LoginActivityTest.loginWithPassword(false, false);
        assertFalse(SwiperAppUtils.storeSettings.salesTaxOn);
    }

    // About's links: the corporate site, the support phone in the dialer, the help articles.
    @Test
    public void about() throws Exception {
        Activity a = opens(dashboard(), MenuSettingsAboutActivity.class, R.id.llMenuAboutOptions);
        tap(a, R.id.tvMoreInfo);
        assertEquals(a.getString(R.string.corporateURL), shadowOf(a).getNextStartedActivity().getDataString());
        tap(a, R.id.tvPhone);
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + a.getString(R.string.about_phoneDesc), dial.getDataString());
        tap(a, R.id.tvAcceptPaymentsAnywhereURL);
        assertEquals(a.getString(R.string.strSwiper1HelpArticlesURL), shadowOf(a).getNextStartedActivity().getDataString());
        // The About screen closes after opening a link.
        assertTrue(a.isFinishing());
    }

    // From the login screen's help: the "need an account" link opens; back returns to the login.
    @Test
    public void applyForAccount() throws Exception {
        LoginActivity login = LoginActivityTest.start();
        Activity apply = opens(login, ApplyAccountActivity.class, R.id.btnHelp);
        tap(apply, R.id.tvneedaccounturl);
        Intent open = shadowOf(apply).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(apply.getString(R.string.needaccounturl), open.getDataString());
        // A new screen is opened for the back-button check.
        apply = opens(login, ApplyAccountActivity.class, R.id.btnHelp);
        apply.onBackPressed();
        assertEquals(LoginActivity.class.getName(), shadowOf(apply).getNextStartedActivity().getComponent().getClassName());
    }

    // Job 15: with SMS receipts on, the approved payment's popup offers SMS; the SMS screen shows the
    // total, refuses a short number and sends the receipt text to the messaging app.
    @Test
    public void smsReceipt() throws Exception {
        DashBoardActivity d = dashboard();
        Activity s = option(d, MenuSettingsOptionsSmsReceiptActivity.class, R.id.llSettingsaddoptionsReceiptsettings, R.id.llReceiptSms);
        tap(s, R.id.btnsmsoption_ON);
        type(s, R.id.etSmsMessage, "Thanks {FN}, {$} received by <Org name>");
        tap(s, R.id.llbtnSaveinsavechnges);
        ManualEntryICActivity pay = checkout(cartWithLine(d, "Raffle ticket", "12.50"));
        // In the result popup, btnSendMsg opens the SMS screen.
        charge(pay, "4242424242424242").findViewById(R.id.btnSendMsg).performClick();
        SendSMSActivity sms = follow(pay, SendSMSActivity.class);
        assertEquals("$12.50", text(sms, R.id.tvSubTitleTotal));
        // Five digits are too short for a mobile number; the ten digits used next are accepted.
        type(sms, R.id.etMobileNumber, "55501");
        tap(sms, R.id.btnSend);
        assertEquals(sms.getString(R.string.error_PleaseentervalidMobileNumber), message());
        type(sms, R.id.etMobileNumber, "5550100123");
        tap(sms, R.id.btnSend);
        Intent send = shadowOf(sms).getNextStartedActivity();
        assertEquals("5550100123", send.getStringExtra("address"));
        // {FN} becomes Ada, {$} becomes $12.50 and <Org name> becomes the merchant name.
        assertEquals("Thanks Ada, $12.50 received by Harbour Relief Fund", send.getStringExtra("sms_body"));
    }
}
