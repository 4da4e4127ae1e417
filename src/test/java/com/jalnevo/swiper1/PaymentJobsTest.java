package com.jalnevo.swiper1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.SwiperAppUtils;
import app.database.TransactionDao;
import app.db.DatabaseHelper;

import java.time.Duration;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.PaymentService;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @Before
    public void freshState() {
        DatabaseHelper.database = null;
        SwiperAppUtils.userAccount = null;
        SwiperAppUtils.cartItems.clear();
    }

    static Intent login() throws Exception {
        return shadowOf(LoginActivityTest.loginWithPassword(false, false)).getNextStartedActivity();
    }

    static org.robolectric.android.controller.ActivityController<DashBoardActivity> home;

    static DashBoardActivity dashboard(Intent login) {
        home = Robolectric.buildActivity(DashBoardActivity.class, login).setup();
        return home.get();
    }

    static DashBoardActivity dashboard() throws Exception {
        return dashboard(login());
    }

    // Back on the dashboard once a transaction has ended.
    static DashBoardActivity backHome() {
        home.pause().resume();
        return home.get();
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static Intent next(Activity from, Class<?> type) {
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

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static Dialog awaitPopup(Dialog before) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            idle(100);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != before && dialog != null && dialog.isShowing() && dialog.findViewById(R.id.tvMessagePopupTitle) != null)
                return dialog;
            Thread.sleep(20);
        }
        throw new AssertionError("no reply");
    }

    static NewTransactionActivity cartWithLine(DashBoardActivity dashboard, String description, String price) {
        dashboard.findViewById(R.id.btnNewTransaction).performClick();
        NewTransactionActivity cart = follow(dashboard, NewTransactionActivity.class);
        type(cart, R.id.etDescription, description);
        type(cart, R.id.etUnitPrice, price);
        cart.findViewById(R.id.btnAddData).performClick();
        return cart;
    }

    // Fills the card form and confirms; returns the result popup.
    static Dialog charge(ManualEntryICActivity pay, String card) throws InterruptedException {
        type(pay, R.id.etUserFirstName, "Ada");
        type(pay, R.id.etUserLastName, "Lovelace");
        type(pay, R.id.etEmailId, "ada@example.org");
        if (card != null) {
            type(pay, R.id.etCardNumber, card);
            type(pay, R.id.etCVV, "123");
            pay.findViewById(R.id.llExpDate).performClick();
            Dialog expiry = ShadowDialog.getLatestDialog();
            expiry.findViewById(R.id.btnYearPlus).performClick();
            expiry.findViewById(R.id.btnNightssetvalues1).performClick();
        }
        pay.findViewById(R.id.btnNext).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        System.out.println("CONFIRM " + text(confirm.getWindow().getDecorView(), R.id.btnOK));
        confirm.findViewById(R.id.btnOK).performClick();
        Dialog result = awaitPopup(confirm);
        System.out.println("RESULT " + text(result.getWindow().getDecorView(), R.id.tvMessagePopupTitle) + " / "
                + text(result.getWindow().getDecorView(), R.id.tvMessagePopup));
        return result;
    }

    static void pick(int position) {
        idle(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.lvSelectCountry);
        list.measure(0, 0);
        list.layout(0, 0, 500, 2000);
        shadowOf(list).performItemClick(position);
        idle(100);
    }

    @Test
    public void job10declineAndError() throws Exception {
        DashBoardActivity dashboard = dashboard();
        NewTransactionActivity cart = cartWithLine(dashboard, "Raffle ticket", "12.50");
        cart.findViewById(R.id.btnNext).performClick();
        ManualEntryICActivity pay = follow(cart, ManualEntryICActivity.class);
        Dialog result = charge(pay, "4000000000000002");
        System.out.println("ORDERS " + PaymentService.orders());
        result.findViewById(R.id.btnYesPopup).performClick();
        String url = app.Endpoints.paymentUrl;
        app.Endpoints.paymentUrl = url.replace("PaymentService.svc", "Retired.svc");
        try {
            result = charge(pay, "4242424242424242");
        } finally {
            app.Endpoints.paymentUrl = url;
        }
        System.out.println("ROWS " + new TransactionDao().SelectAll().size());
    }

    @Test
    public void job7contribution() throws Exception {
        DashBoardActivity dashboard = dashboard();
        SwiperAppUtils.feeSettings.paymentOn = true;
        SwiperAppUtils.feeSettings.title = "Extra gift";
        NewTransactionActivity cart = cartWithLine(dashboard, "Raffle ticket", "20.00");
        cart.findViewById(R.id.btnNext).performClick();
        AddtionalContribution extra = follow(cart, AddtionalContribution.class);
        System.out.println("OPTION " + ((TextView) ((android.view.ViewGroup) extra.findViewById(R.id.llAmountField2)).getChildAt(1)).getText());
        extra.findViewById(R.id.llAmountField2).performClick();
        System.out.println("TOTAL " + text(extra.findViewById(android.R.id.content), R.id.tvResultTotal));
        extra.findViewById(R.id.btnNext).performClick();
        TransactionResultActivity review = follow(extra, TransactionResultActivity.class);
        System.out.println("REVIEW " + text(review.findViewById(android.R.id.content), R.id.tvAdditionalContri) + " " + text(review.findViewById(android.R.id.content), R.id.tvResultTotal));
        review.findViewById(R.id.btnNext).performClick();
        ManualEntryICActivity pay = follow(review, ManualEntryICActivity.class);
        charge(pay, "4242424242424242");
        System.out.println("ORDERS " + PaymentService.orders());
    }

    @Test
    public void job8recurring() throws Exception {
        DashBoardActivity dashboard = dashboard();
        SwiperAppUtils.installmentState.recurringPaymentOn = true;
        NewTransactionActivity cart = cartWithLine(dashboard, "Membership", "90.00");
        cart.findViewById(R.id.btnNext).performClick();
        Recurringpayment plan = follow(cart, Recurringpayment.class);
        plan.findViewById(R.id.llRecurringtime).performClick();
        plan.findViewById(R.id.llInstallment).performClick();
        plan.findViewById(R.id.tvPeriodicity).performClick();
        pick(2);
        type(plan, R.id.etrecurringinstallments, "3");
        System.out.println("PLAN " + text(plan.findViewById(android.R.id.content), R.id.tvperinstallment));
        plan.findViewById(R.id.btnNext).performClick();
        ManualEntryICActivity pay = follow(plan, ManualEntryICActivity.class);
        charge(pay, "4242424242424242");
        System.out.println("ORDERS " + PaymentService.orders());
    }

    @Test
    public void job9questions() throws Exception {
        DashBoardActivity dashboard = dashboard();
        app.payment.QuestionAnswer q = new app.payment.QuestionAnswer();
        q.question = "How did you hear of us?";
        q.mandatory = true;
        SwiperAppUtils.cartManager.questions.add(q);
        SwiperAppUtils.cartManager.storeId = "Donations are final.";
        NewTransactionActivity cart = cartWithLine(dashboard, "Raffle ticket", "5.00");
        cart.findViewById(R.id.btnNext).performClick();
        QuestionsandTerms terms = follow(cart, QuestionsandTerms.class);
        terms.findViewById(R.id.btnNext).performClick();
        idle(100);
        System.out.println("EMPTY " + ShadowDialog.getLatestDialog());
        terms.answerFields.get(0).setText("Radio");
        terms.findViewById(R.id.btnNext).performClick();
        ManualEntryICActivity pay = follow(terms, ManualEntryICActivity.class);
        charge(pay, "4242424242424242");
        System.out.println("ORDERS " + PaymentService.orders());
    }

    @Test
    public void job14signature() throws Exception {
        DashBoardActivity dashboard = dashboard();
        SwiperAppUtils.taxFlags.signOn = true;
        NewTransactionActivity cart = cartWithLine(dashboard, "Raffle ticket", "5.00");
        cart.findViewById(R.id.btnNext).performClick();
        ManualEntryICActivity pay = follow(cart, ManualEntryICActivity.class);
        type(pay, R.id.etUserFirstName, "Ada");
        type(pay, R.id.etUserLastName, "Lovelace");
        type(pay, R.id.etCardNumber, "4242424242424242");
        pay.findViewById(R.id.llExpDate).performClick();
        Dialog expiry = ShadowDialog.getLatestDialog();
        expiry.findViewById(R.id.btnYearPlus).performClick();
        expiry.findViewById(R.id.btnNightssetvalues1).performClick();
        pay.findViewById(R.id.btnNext).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        for (int i = 0; i < 300 && shadowOf(pay).peekNextStartedActivity() == null; i++) {
            idle(100);
            Thread.sleep(20);
        }
        CustomerSignActivity sign = follow(pay, CustomerSignActivity.class);
        View canvas = sign.signView;
        long t = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 120, 30, 0));
        sign.findViewById(R.id.btnNext).performClick();
        Dialog done = awaitPopup(null);
        System.out.println("SIGNED " + text(done.getWindow().getDecorView(), R.id.tvMessagePopupTitle));
        System.out.println("ROW " + new TransactionDao().SelectAll().get(0).isSignAvailable);
    }

    @Test
    public void job6cart() throws Exception {
        Intent start = login();
        SwiperAppUtils.taxFlags.salesTaxOn = true;
        com.jalnevo.swiper1.objects.Categories category = new com.jalnevo.swiper1.objects.Categories();
        category.name = "Gifts";
        new app.database.CategoryDao().InsertCategory(category);
        com.jalnevo.swiper1.objects.TransactionItem mug = new com.jalnevo.swiper1.objects.TransactionItem();
        mug.description = "Mug";
        mug.label = "Mug";
        mug.taxper = 10;
        mug.categoryId = "" + category.catId;
        new app.database.ProductStoreDao().InsertTransaction(mug);
        com.jalnevo.swiper1.objects.MultiPriceObject price = new com.jalnevo.swiper1.objects.MultiPriceObject();
        price.productId = mug.itemID;
        price.untPrice = 8.00;
        price.isDefault = true;
        new app.database.ProductPriceTable().InsertPrice(price);
        DashBoardActivity dashboard = dashboard(start);
        dashboard.findViewById(R.id.btnNewTransaction).performClick();
        org.robolectric.android.controller.ActivityController<NewTransactionActivity> shown = Robolectric.buildActivity(NewTransactionActivity.class, next(dashboard, NewTransactionActivity.class)).setup();
        NewTransactionActivity cart = shown.get();
        android.widget.GridView grid = cart.findViewById(R.id.lvProductstore);
        System.out.println("GRID " + grid + " " + (grid == null ? 0 : grid.getAdapter().getCount()));
        grid.measure(0, 0);
        grid.layout(0, 0, 600, 1000);
        grid.getChildAt(0).findViewById(R.id.llProductStoreCell).performClick();
        TransactionItemdetails details = follow(cart, TransactionItemdetails.class);
        details.findViewById(R.id.llAddtocart).performClick();
        details.findViewById(R.id.llAddtocart).performClick();
        System.out.println("CART " + SwiperAppUtils.cartItems.size() + " qty " + SwiperAppUtils.cartItems.get(0).qty);
        details.contentLayout.findViewById(R.id.llCart).performClick();
        System.out.println("FINISHING " + details.isFinishing());
        shown.pause().resume();
        cart.findViewById(R.id.llCashReg).performClick();
        type(cart, R.id.etDescription, "Raffle ticket");
        type(cart, R.id.etUnitPrice, "5.00");
        type(cart, R.id.etTaxPrice, "0");
        cart.findViewById(R.id.btnAddData).performClick();
        System.out.println("TOTALS " + text(cart.findViewById(android.R.id.content), R.id.tvResultSubTotal) + " " + text(cart.findViewById(android.R.id.content), R.id.tvResultTax) + " " + text(cart.findViewById(android.R.id.content), R.id.tvResultTotal));
        cart.findViewById(R.id.llCart).performClick();
        ListView lines = cart.findViewById(R.id.lvPurchase);
        lines.getAdapter().getView(1, null, lines).findViewById(R.id.btnIncQty).performClick();
        lines.getAdapter().getView(0, null, lines).findViewById(R.id.llArrowincart).performClick();
        cart.findViewById(R.id.btnremoveselected).performClick();
        for (com.jalnevo.swiper1.objects.TransactionItem t : SwiperAppUtils.cartItems) System.out.println("ITEM " + t.description + " " + t.qty + " " + t.untPrice + " " + t.tax);
        System.out.println("AFTER " + SwiperAppUtils.cartItems.size() + " " + SwiperAppUtils.cartItems.get(0).qty + " " + text(cart.findViewById(android.R.id.content), R.id.tvResultTotal));
    }

    @Test
    public void job11echeckAndCustom() throws Exception {
        LoginActivity login = LoginActivityTest.start();
        LoginActivityTest.type(login, R.id.etUserName, "clerk@harbourfund.example");
        LoginActivityTest.type(login, R.id.etUserAccount, "40123");
        LoginActivityTest.tap(login);
        LoginActivityTest.type(login, R.id.etVerificationCode, StandInServer.lastMail("clerk@harbourfund.example").replaceAll("\\D", ""));
        LoginActivityTest.tap(login);
        SwiperAppUtils.tipFlag = "true";
        SwiperAppUtils.surchargeFlag = "true";
        DashBoardActivity dashboard = dashboard(shadowOf(login).getNextStartedActivity());
        NewTransactionActivity cart = cartWithLine(dashboard, "Raffle ticket", "15.00");
        cart.findViewById(R.id.btnNext).performClick();
        ManualEntryICActivity pay = follow(cart, ManualEntryICActivity.class);
        System.out.println("SELECTOR " + pay.findViewById(R.id.llCart).getVisibility());
        pay.findViewById(R.id.llCart).performClick();
        pay.popupWindow.getContentView().findViewById(R.id.lleCheckType).performClick();
        type(pay, R.id.eteChRoutingNumber, "011000015");
        type(pay, R.id.eteCheckNumber, "1024");
        type(pay, R.id.eteChAccountNumber, "000123456789");
        type(pay, R.id.eteChAccountName, "Ada Lovelace");
        charge(pay, null);
        System.out.println("ORDERS " + PaymentService.orders());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYesPopup).performClick();
        cart = cartWithLine(backHome(), "Raffle ticket", "15.00");
        cart.findViewById(R.id.btnNext).performClick();
        pay = follow(cart, ManualEntryICActivity.class);
        pay.findViewById(R.id.llCart).performClick();
        pay.popupWindow.getContentView().findViewById(R.id.llOtherType).performClick();
        type(pay, R.id.etCustomName, "Cash");
        type(pay, R.id.etReferenceNumber, "R-77");
        charge(pay, null);
        System.out.println("ORDERS " + PaymentService.orders());
        System.out.println("ROWS " + new TransactionDao().SelectAll().get(0).paymentType + " " + new TransactionDao().SelectAll().get(1).paymentType);
    }

    @Test
    public void job13campaigns() throws Exception {
        DashBoardActivity dashboard = dashboard();
        SwiperAppUtils.taxFlags.campaign = "True";
        SwiperAppUtils.cardList = new java.util.Vector<>();
        SwiperAppUtils.itemsByCategory.clear();
        NewTransactionActivity cart = cartWithLine(dashboard, "Raffle ticket", "15.00");
        cart.findViewById(R.id.btnNext).performClick();
        ManualEntryICActivity pay = follow(cart, ManualEntryICActivity.class);
        pay.findViewById(R.id.tvConnectCampaign).performClick();
        for (int i = 0; i < 200 && SwiperAppUtils.cardList.size() == 0; i++) { idle(100); Thread.sleep(20); }
        idle(300);
        pick(2);
        for (int i = 0; i < 200 && SwiperAppUtils.itemsByCategory.isEmpty(); i++) { idle(100); Thread.sleep(20); }
        idle(300);
        System.out.println("CAMPAIGN " + text(pay.findViewById(android.R.id.content), R.id.tvConnectCampaign) + " forms " + SwiperAppUtils.itemsByCategory);
        pay.findViewById(R.id.tvConnectCampaignForm).performClick();
        pick(1);
        System.out.println("FORM " + text(pay.findViewById(android.R.id.content), R.id.tvConnectCampaignForm));
        charge(pay, "4242424242424242");
        System.out.println("ORDERS " + PaymentService.orders());
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void job16preauth() throws Exception {
        Intent start = login();
        SwiperAppUtils.taxFlags.preauthorization = true;
        DashBoardActivity dashboard = dashboard(start);
        System.out.println("PREAUTH visible " + dashboard.findViewById(R.id.llpreauthorize).getVisibility());
        dashboard.findViewById(R.id.llpreauthorize).performClick();
        ManualEntryICActivity pay = follow(dashboard, ManualEntryICActivity.class);
        Dialog result = charge(pay, "4242424242424242");
        System.out.println("ORDERS " + PaymentService.orders());
        result.findViewById(R.id.btnYesPopup).performClick();
        PreAuthorization share = follow(pay, PreAuthorization.class);
        System.out.println("FILE " + share.qrImageFile + " " + share.qrImageFile.exists() + " " + share.qrImageFile.getParentFile().exists());
        android.graphics.Bitmap qr = android.graphics.BitmapFactory.decodeFile(share.qrImageFile.getPath());
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String scanned = new com.google.zxing.qrcode.QRCodeReader().decode(new com.google.zxing.BinaryBitmap(new com.google.zxing.common.HybridBinarizer(
                new com.google.zxing.RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        System.out.println("QR " + scanned + " file " + share.qrImageFile + " " + share.qrImageFile.exists());
        type(share, R.id.etpreauthorizemobile, "5550100123");
        share.findViewById(R.id.llbtnSaveinsavechnges).performClick();
        Intent send = shadowOf(share).getNextStartedActivity();
        System.out.println("SEND " + send + " " + send.getExtras());
        shadowOf(share).receiveResult(send, Activity.RESULT_OK, null);

        NewTransactionActivity cart = cartWithLine(backHome(), "Raffle ticket", "15.00");
        cart.findViewById(R.id.btnNext).performClick();
        pay = follow(cart, ManualEntryICActivity.class);
        pay.findViewById(R.id.btnScan).performClick();
        Intent capture = shadowOf(pay).getNextStartedActivityForResult().intent;
        shadowOf(pay).receiveResult(capture, 1, new Intent().putExtra("data", scanned));
        for (int i = 0; i < 50; i++) { idle(100); Thread.sleep(20); }
        System.out.println("CARD " + text(pay.findViewById(android.R.id.content), R.id.tvCardNumber));
        pay.findViewById(R.id.btnNext).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btnOK).performClick();
        result = awaitPopup(confirm);
        System.out.println("RESULT " + text(result.getWindow().getDecorView(), R.id.tvMessagePopupTitle));
        System.out.println("ORDERS " + PaymentService.orders());
    }
}
