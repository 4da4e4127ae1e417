package com.jalnevo.swiper1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.Endpoints;
import app.SwiperAppUtils;
import app.database.TransactionDao;
import com.jalnevo.swiper1.objects.TransactionObject;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.time.Duration;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import server.PaymentService;

// Taking a payment from the start (log in, dashboard, new transaction) against the stand-in payment
// and campaign services: typed card, eCheck, custom type, campaign and form, signature, pre-authorize
// and QR-pay; then the decline / error popups and the signature limit.
@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest {

    /**
     * Static so backHome() can resume the dashboard last built by dashboard(); a test must call
     * dashboard() before backHome().
     */
    static ActivityController<DashBoardActivity> home;

    @Before
    public void freshState() throws Exception {
        TestState.reset();
    }

    static Intent login() throws Exception {
        // A login with neither "remember me" nor "stay signed in"; returns the intent that the
        // login screen started.
        return shadowOf(LoginActivityTest.loginWithPassword(false, false)).getNextStartedActivity();
    }

    static DashBoardActivity dashboard(Intent login) {
        home = Robolectric.buildActivity(DashBoardActivity.class, login).setup();
        return home.get();
    }

    static DashBoardActivity dashboard() throws Exception {
        return dashboard(login());
    }

    // Back on the dashboard once a transaction has ended.
    static DashBoardActivity backHome() {
        // Pausing and resuming runs the dashboard's return-to-screen path without building a new
        // activity.
        home.pause().resume();
        return home.get();
    }

    static void idle(long ms) {
        // idleFor moves the looper clock forward by ms and runs every task due by then, so delayed
        // posts fire without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static Intent next(Activity from, Class<?> type) {
        // 800 ms of looper time lets delayed starts happen before the queue is read.
        idle(800);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    static <T extends Activity> T follow(Activity from, Class<T> type) {
        return Robolectric.buildActivity(type, next(from, type)).setup().get();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    // Runs the main looper until the reply's popup (Authorized / Declined / Error) shows.
    static Dialog awaitResult() throws InterruptedException {
        Dialog before = ShadowDialog.getLatestDialog();
        // 600 rounds: up to 60 s of looper time and about 12 s of wall time.
        for (int i = 0; i < 600; i++) {
            idle(100);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Only a showing, newer dialog that has a tvMessagePopupTitle view counts as the
            // result.
            if (dialog != before && dialog.isShowing() && dialog.findViewById(R.id.tvMessagePopupTitle) != null)
                return dialog;
            Thread.sleep(20);
        }
        throw new AssertionError("no reply");
    }

    static JSONObject lastOrder() throws Exception {
        JSONArray orders = new JSONArray(PaymentService.orders());
        // The last order is taken as the latest; an empty array makes getJSONObject(-1) throw.
        return orders.getJSONObject(orders.length() - 1);
    }

    static TransactionObject lastRow() {
        Vector<TransactionObject> rows = new TransactionDao().SelectAll();
        // The last row is taken as the latest; an empty table makes get(-1) throw.
        return rows.get(rows.size() - 1);
    }

    // Dashboard > New transaction, one manual line added.
    static NewTransactionActivity cartWithLine(DashBoardActivity dashboard, String description, String price) {
        dashboard.findViewById(R.id.btnNewTransaction).performClick();
        NewTransactionActivity cart = follow(dashboard, NewTransactionActivity.class);
        type(cart, R.id.etDescription, description);
        type(cart, R.id.etUnitPrice, price);
        cart.findViewById(R.id.btnAddData).performClick();
        return cart;
    }

    static ManualEntryICActivity checkout(NewTransactionActivity cart) {
        cart.findViewById(R.id.btnNext).performClick();
        return follow(cart, ManualEntryICActivity.class);
    }

    // Fills the payer (and the card, when given) and taps Process; returns the confirmation.
    static Dialog process(ManualEntryICActivity pay, String card) {
        type(pay, R.id.etUserFirstName, "Ada");
        type(pay, R.id.etUserLastName, "Lovelace");
        type(pay, R.id.etEmailId, "ada@example.org");
        // A null card is for eCheck and custom types, which fill their own fields before this
        // call.
        if (card != null) {
            type(pay, R.id.etCardNumber, card);
            type(pay, R.id.etCVV, "123");
            // The expiry is set through its dialog: the year's plus button, then
            // btnNightssetvalues1.
            pay.findViewById(R.id.llExpDate).performClick();
            Dialog expiry = ShadowDialog.getLatestDialog();
            expiry.findViewById(R.id.btnYearPlus).performClick();
            expiry.findViewById(R.id.btnNightssetvalues1).performClick();
        }
        pay.findViewById(R.id.btnNext).performClick();
        // The latest dialog is the confirmation; its btnOK carries the amount.
        return ShadowDialog.getLatestDialog();
    }

    // Process, OK on the confirmation, and the result popup.
    static Dialog charge(ManualEntryICActivity pay, String card) throws InterruptedException {
        process(pay, card).findViewById(R.id.btnOK).performClick();
        return awaitResult();
    }

    // Job 10: a typed card is charged; the service gets the cart and the card, the popup and the
    // Transactions row say Authorized under the service's transaction number.
    @Test
    public void typedCardCharged() throws Exception {
        NewTransactionActivity cart = cartWithLine(dashboard(), "Raffle ticket", "12.50");
        ManualEntryICActivity pay = checkout(cart);
        Dialog confirm = process(pay, "4242424242424242");
        // The typed "12.50" comes back as the total with a dollar sign and two decimals.
        assertEquals("OK to Process $12.50", text(confirm, R.id.btnOK));
        confirm.findViewById(R.id.btnOK).performClick();
        Dialog result = awaitResult();
        assertEquals("Authorized", text(result, R.id.tvMessagePopupTitle));
        JSONObject order = lastOrder();
        assertEquals("4242", order.getString("Card"));
        // A delta of 0 is enough because 12.5 is exact as a double.
        assertEquals(12.5, order.getDouble("Total"), 0);
        // Each item is described as its description, quantity, unit price and tax; one add gives
        // x1.
        assertEquals("Raffle ticket x1 @12.50 tax 0.00", order.getJSONArray("Items").getString(0));
        assertEquals("Authorized", lastRow().transactionStatus);
        // The row keeps the service's transaction number.
        assertEquals(order.getString("TransactionNumber"), lastRow().transactionId);
        result.findViewById(R.id.btnYesPopup).performClick();
        assertTrue(pay.isFinishing());
    }

    // Job 11: Profile offers the account's eCheck and custom types (its login reply's flags); turned on
    // there, the payment-type selector shows both, and both are approved and saved under their type.
    @Test
    public void eCheckAndCustomType() throws Exception {
        DashBoardActivity d = dashboard();
        Activity profile = DashBoardActivityTest.opens(d, MenuSettingsProfileActivity.class, R.id.llMenuProfile);
        // This type shows only when the account's login reply allows it.
        assertTrue(profile.findViewById(R.id.llPaymentType9).isShown());
        SettingsJobsTest.tap(profile, R.id.llPaymentType8, R.id.llPaymentType9, R.id.llbtnSaveinsavechnges);
        // Saving closes Profile; waiting for it means the chosen types are stored before the cart
        // opens.
        StoreJobsTest.waitFor(profile::isFinishing);
        ManualEntryICActivity pay = checkout(cartWithLine(d, "Raffle ticket", "15.00"));
        // llCart opens the payment-type popup.
        pay.findViewById(R.id.llCart).performClick();
        assertTrue(pay.popupWindow.getContentView().findViewById(R.id.llOtherType).isShown());
        assertTrue(pay.popupWindow.getContentView().findViewById(R.id.lleCheckType).isShown());
        pay.popupWindow.getContentView().findViewById(R.id.lleCheckType).performClick();
        type(pay, R.id.eteChRoutingNumber, "011000015");
        type(pay, R.id.eteCheckNumber, "1024");
        type(pay, R.id.eteChAccountNumber, "000123456789");
        type(pay, R.id.eteChAccountName, "Ada Lovelace");
        Dialog result = charge(pay, null);
        assertEquals("Authorized", text(result, R.id.tvMessagePopupTitle));
        assertEquals("1024", lastOrder().getString("Check"));
        assertEquals("eCheck", lastRow().paymentType);
        result.findViewById(R.id.btnYesPopup).performClick();

        // The second cart starts from the same resumed dashboard, so the saved types still apply.
        pay = checkout(cartWithLine(backHome(), "Raffle ticket", "15.00"));
        pay.findViewById(R.id.llCart).performClick();
        pay.popupWindow.getContentView().findViewById(R.id.llOtherType).performClick();
        type(pay, R.id.etCustomName, "Cash");
        type(pay, R.id.etReferenceNumber, "R-77");
        assertEquals("Authorized", text(charge(pay, null), R.id.tvMessagePopupTitle));
        assertEquals("Cash", lastOrder().getString("CustomPaymentName"));
        assertEquals("R-77", lastOrder().getString("CustomPaymentNumber"));
        assertEquals("Cash", lastRow().paymentType);
    }

    // Job 13: with campaigns on, the pickers list the account's active campaigns and the chosen
    // campaign's active forms; both go with the payment.
    @Test
    public void campaignAndFormPicked() throws Exception {
        DashBoardActivity dashboard = dashboard();
        // The campaign flag is the string "True"; the emptied lists make the pickers load them
        // again.
        SwiperAppUtils.storeSettings.campaign = "True";
        SwiperAppUtils.campaignInfoList = new Vector<>();
        SwiperAppUtils.campaignForms.clear();
        ManualEntryICActivity pay = checkout(cartWithLine(dashboard, "Raffle ticket", "15.00"));
        pay.findViewById(R.id.tvConnectCampaign).performClick();
        // Three active campaigns are expected; a null loaderDialog means loading has finished.
        StoreJobsTest.waitFor(() -> { idle(100); return SwiperAppUtils.campaignInfoList.size() == 3 && pay.loaderDialog == null; });
        StoreJobsTest.pick("Winter Appeal");
        // Forms are kept under the campaign alias; "winter-appeal" has two active forms.
        StoreJobsTest.waitFor(() -> { idle(100); return SwiperAppUtils.campaignForms.containsKey("winter-appeal") && pay.loaderDialog == null; });
        idle(100);
        assertEquals(2, SwiperAppUtils.campaignForms.get("winter-appeal").size());
        pay.findViewById(R.id.tvConnectCampaignForm).performClick();
        StoreJobsTest.pick("Winter donation form");
        assertEquals("Winter donation form", text(pay, R.id.tvConnectCampaignForm));
        assertEquals("Authorized", text(charge(pay, "4242424242424242"), R.id.tvMessagePopupTitle));
        assertEquals("winter-appeal", lastOrder().getString("CampaignAlias"));
        // The chosen form's id goes with the payment as PaymentWidgetID under Parameters.
        assertEquals("7d3e1c52-0b8f-4a61-9e2d-3f5a6b7c8d90", lastOrder().getJSONObject("Parameters").getString("PaymentWidgetID"));
    }

    static CustomerSignActivity chargeToSignature(ManualEntryICActivity pay) throws InterruptedException {
        process(pay, "4242424242424242").findViewById(R.id.btnOK).performClick();
        // peekNextStartedActivity leaves the intent queued for follow() to take.
        for (int i = 0; i < 600 && shadowOf(pay).peekNextStartedActivity() == null; i++) {
            idle(100);
            Thread.sleep(20);
        }
        return follow(pay, CustomerSignActivity.class);
    }

    // Job 14: with signatures required the approved payment opens the signature screen; a stroke
    // and Next save it on the transaction's row.
    @Test
    public void signatureSavedOnTransaction() throws Exception {
        DashBoardActivity dashboard = dashboard();
        // Set after login, since storeSettings comes from the login, and before checkout, which
        // decides whether a signature is asked.
        SwiperAppUtils.storeSettings.signOn = true;
        CustomerSignActivity sign = chargeToSignature(checkout(cartWithLine(dashboard, "Raffle ticket", "5.00")));
        View canvas = sign.signView;
        // One stroke: down at (10,10), a move to (60,40), up at (120,30), at 0, 10 and 20 ms.
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 120, 30, 0));
        sign.findViewById(R.id.btnNext).performClick();
        assertEquals("Authorized", text(awaitResult(), R.id.tvMessagePopupTitle));
        assertEquals("true", lastRow().isSignAvailable);
        assertNotNull(SwiperAppUtils.getBitmapImgFromTransactionSign(lastRow().getTransactionId(), 75, 80));
    }

    // Job 16: Pre-authorize charges nothing and vaults the card; its QR-Pay image is saved and
    // shared by SMS; scanning it on a later payment charges the vaulted card.
    @Test
    public void preAuthorizedQrPay() throws Exception {
        Intent start = login();
        // Set between login and building the dashboard, because the dashboard shows llpreauthorize
        // from this flag when it is set up.
        SwiperAppUtils.storeSettings.preauthorization = true;
        DashBoardActivity dashboard = dashboard(start);
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.llpreauthorize).getVisibility());
        dashboard.findViewById(R.id.llpreauthorize).performClick();
        ManualEntryICActivity pay = follow(dashboard, ManualEntryICActivity.class);
        Dialog result = charge(pay, "4242424242424242");
        assertEquals("Authorized", text(result, R.id.tvMessagePopupTitle));
        JSONObject preauth = lastOrder();
        assertEquals("PreAuthorization", preauth.getString("TransactionType"));
        // A pre-authorization charges 0; the service keeps the card under VaultGUID.
        assertEquals(0, preauth.getDouble("Total"), 0);

        result.findViewById(R.id.btnYesPopup).performClick();
        PreAuthorization share = follow(pay, PreAuthorization.class);
        assertTrue(share.qrImageFile.length() > 0);
        Bitmap qr = ((BitmapDrawable) share.qrImageView.getDrawable()).getBitmap();
        // The image's ARGB pixels go to ZXing, which reads back the text a scan would return.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String scanned = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        type(share, R.id.etpreauthorizemobile, "5550100123");
        share.findViewById(R.id.llbtnSaveinsavechnges).performClick();
        Intent send = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The SMS number travels in the "address" extra.
        assertEquals("5550100123", send.getStringExtra("address"));
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/Preauthorize.png"));
        // RESULT_OK from the SMS app closes the share screen.
        shadowOf(share).receiveResult(send, Activity.RESULT_OK, null);
        assertTrue(share.isFinishing());

        ManualEntryICActivity next = checkout(cartWithLine(backHome(), "Raffle ticket", "15.00"));
        next.findViewById(R.id.btnScan).performClick();
        Intent capture = shadowOf(next).getNextStartedActivityForResult().intent;
        // The scan's reply is given by hand: result code 1 and the decoded text under "data".
        shadowOf(next).receiveResult(capture, 1, new Intent().putExtra("data", scanned));
        // The vaulted card shows as "Visa-4242" once the scanned reference has been looked up.
        StoreJobsTest.waitFor(() -> { idle(100); return text(next, R.id.tvCardNumber).equals("Visa-4242"); });
        next.findViewById(R.id.btnNext).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        assertEquals("Authorized", text(awaitResult(), R.id.tvMessagePopupTitle));
        assertEquals("ReferenceTransaction", lastOrder().getString("PaymentType"));
        // The later payment refers to the pre-authorization by its VaultGUID.
        assertEquals(preauth.getString("VaultGUID"), lastOrder().getString("Reference"));
        assertEquals(15, lastOrder().getDouble("Total"), 0);
    }

    // A declined card shows the service's reason as Declined and clears the card for another
    // try; an unreachable service shows Error; the rows keep Declined and Error.
    @Test
    public void declinedAndUnreachable() throws Exception {
        ManualEntryICActivity pay = checkout(cartWithLine(dashboard(), "Raffle ticket", "12.50"));
        Dialog result = charge(pay, "4000000000000002");
        assertEquals("Declined", text(result, R.id.tvMessagePopupTitle));
        // The message is "Declined: " followed by the service's reason.
        assertEquals("Declined: Card declined by issuer", text(result, R.id.tvMessagePopup));
        assertEquals("", text(pay, R.id.etCardNumber));
        assertEquals("Declined", lastRow().transactionStatus);
        result.findViewById(R.id.btnYesPopup).performClick();

        String url = Endpoints.paymentUrl;
        // Changing the service path makes it unreachable; the finally block restores the static
        // field so later tests reach the service again.
        Endpoints.paymentUrl = url.replace("PaymentService.svc", "Retired.svc");
        try {
            assertEquals("Error", text(charge(pay, "4242424242424242"), R.id.tvMessagePopupTitle));
        } finally {
            Endpoints.paymentUrl = url;
        }
        assertEquals("Error", lastRow().transactionStatus);
    }

    // The signature is asked only above the limit, and Next needs a stroke.
    @Test
    public void signatureLimit() throws Exception {
        DashBoardActivity dashboard = dashboard();
        SwiperAppUtils.storeSettings.signOn = true;
        // The limit is a string: 5.00 is under 20 and skips the signature, while 25.00 is over it
        // and asks for one.
        SwiperAppUtils.storeSettings.requiredAmountForSignature = "20";
        Dialog result = charge(checkout(cartWithLine(dashboard, "Raffle ticket", "5.00")), "4242424242424242");
        assertEquals("Authorized", text(result, R.id.tvMessagePopupTitle));
        result.findViewById(R.id.btnYesPopup).performClick();

        CustomerSignActivity sign = chargeToSignature(checkout(cartWithLine(backHome(), "Raffle ticket", "25.00")));
        // Next with no stroke shows the alert and leaves isSignAvailable at "false".
        sign.findViewById(R.id.btnNext).performClick();
        assertEquals(sign.getString(R.string.alert_signRequiredTitle), text(ShadowDialog.getLatestDialog(), R.id.tvMessagePopup));
        assertEquals("false", lastRow().isSignAvailable);
    }
}
