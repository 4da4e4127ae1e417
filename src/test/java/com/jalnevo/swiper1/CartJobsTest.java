package com.jalnevo.swiper1;

import static com.jalnevo.swiper1.PaymentJobsTest.charge;
import static com.jalnevo.swiper1.PaymentJobsTest.dashboard;
import static com.jalnevo.swiper1.PaymentJobsTest.follow;
import static com.jalnevo.swiper1.PaymentJobsTest.lastOrder;
import static com.jalnevo.swiper1.PaymentJobsTest.next;
import static com.jalnevo.swiper1.PaymentJobsTest.text;
import static com.jalnevo.swiper1.PaymentJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.ListView;

import app.SwiperAppUtils;
import app.payment.QuestionAnswer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;


// The steps between the cart and the card, from the start: the cart itself, the contribution and
// its review, a recurring plan, questions and terms; each ends in a payment the stand-in approves.
@RunWith(RobolectricTestRunner.class)
public class CartJobsTest {

    @Before
    public void freshState() throws Exception {
        TestState.reset();
        // Products with options are cached by id, and every test's store numbers them from 1.
        SwiperAppUtils.cartItemsById.clear();
    }

    // Job 6: a catalogue product added twice from its page, a manual line with tax, the totals; then
    // a quantity raised and a line removed in the cart.
    @Test
    public void cartFromCatalogueAndManualLine() throws Exception {
        DashBoardActivity dashboard = dashboard();
        // Tax is switched on so the manual line's tax rate is applied.
        SwiperAppUtils.storeSettings.salesTaxOn = true;
        // A single "Mug" priced 8 sits in the first grid cell.
        StoreJobsTest.product(StoreJobsTest.category("Gifts"), "Mug", 8);
        dashboard.findViewById(R.id.btnNewTransaction).performClick();
        ActivityController<NewTransactionActivity> shown = Robolectric.buildActivity(NewTransactionActivity.class,
                next(dashboard, NewTransactionActivity.class)).setup();
        NewTransactionActivity cart = shown.get();
        StoreJobsTest.row((GridView) cart.findViewById(R.id.lvProductstore), 0).findViewById(R.id.llProductStoreCell).performClick();
        TransactionItemdetails details = follow(cart, TransactionItemdetails.class);
        // Two taps add two Mugs.
        details.findViewById(R.id.llAddtocart).performClick();
        details.findViewById(R.id.llAddtocart).performClick();
        details.contentLayout.findViewById(R.id.llCart).performClick();
        assertTrue(details.isFinishing());
        // Pausing and resuming makes the cart show what the detail screen added.
        shown.pause().resume();

        cart.findViewById(R.id.llCashReg).performClick();
        type(cart, R.id.etDescription, "Raffle ticket");
        type(cart, R.id.etUnitPrice, "5.00");
        // A 10 percent tax, applied to this line only.
        type(cart, R.id.etTaxPrice, "10");
        cart.findViewById(R.id.btnAddData).performClick();
        assertEquals("3", text(cart, R.id.tvNoOfitems));
        // Subtotal: 2 × 8 + 5 = 21. Tax: 10% of 5 = 0.50. Total: 21.50.
        assertEquals("$21.00", text(cart, R.id.tvResultSubTotal));
        assertEquals("$0.50", text(cart, R.id.tvResultTax));
        assertEquals("$21.50", text(cart, R.id.tvResultTotal));

        // The cart lists the newest line first.
        cart.findViewById(R.id.llCart).performClick();
        ListView lines = cart.findViewById(R.id.lvPurchase);
        // Row 1 is the older Mug line, raised to 3. Row 0 is the raffle line, selected and then
        // removed.
        lines.getAdapter().getView(1, null, lines).findViewById(R.id.btnIncQty).performClick();
        lines.getAdapter().getView(0, null, lines).findViewById(R.id.llArrowincart).performClick();
        cart.findViewById(R.id.btnremoveselected).performClick();
        assertEquals(1, SwiperAppUtils.cartItems.size());
        assertEquals("Mug", SwiperAppUtils.cartItems.get(0).description);
        assertEquals("3", text(cart, R.id.tvNoOfitems));
        // The three Mugs carry no tax: 3 × 8 = 24.
        assertEquals("$24.00", text(cart, R.id.tvResultTotal));
    }

    // Job 7: a preset contribution is added to the total, shown on the review and sent as its own
    // line.
    @Test
    public void contributionReviewed() throws Exception {
        DashBoardActivity dashboard = dashboard();
        // The contribution screen only comes between the cart and the review when paymentOn is
        // set.
        SwiperAppUtils.additionalPayment.paymentOn = true;
        SwiperAppUtils.additionalPayment.title = "Extra gift";
        NewTransactionActivity cart = PaymentJobsTest.cartWithLine(dashboard, "Raffle ticket", "20.00");
        cart.findViewById(R.id.btnNext).performClick();
        AddtionalContribution extra = follow(cart, AddtionalContribution.class);
        // The second preset field adds $10.00.
        extra.findViewById(R.id.llAmountField2).performClick();
        assertEquals("$10.00", text(extra, R.id.tvAdditionalContri));
        assertEquals("$30.00", text(extra, R.id.tvResultTotal));
        extra.findViewById(R.id.btnNext).performClick();
        TransactionResultActivity review = follow(extra, TransactionResultActivity.class);
        assertEquals("$10.00", text(review, R.id.tvAdditionalContri));
        assertEquals("$30.00", text(review, R.id.tvResultTotal));
        review.findViewById(R.id.btnNext).performClick();
        assertEquals("Authorized", text(charge(follow(review, ManualEntryICActivity.class), "4242424242424242"), R.id.tvMessagePopupTitle));
        // The contribution follows the cart line as item 1, in the form "title xqty @price tax
        // amount".
        assertEquals("Extra gift x1 @10.00 tax 0.00", lastOrder().getJSONArray("Items").getString(1));
        // The total sent is 20 + 10.
        assertEquals(30, lastOrder().getDouble("Total"), 0);
    }

    static Recurringpayment planScreen(String description, String price) throws Exception {
        DashBoardActivity dashboard = dashboard();
        // Recurring must be on for the plan screen to follow the cart.
        SwiperAppUtils.recurringSettings.recurringPaymentOn = true;
        NewTransactionActivity cart = PaymentJobsTest.cartWithLine(dashboard, description, price);
        cart.findViewById(R.id.btnNext).performClick();
        Recurringpayment plan = follow(cart, Recurringpayment.class);
        // Chooses a recurring payment, as opposed to a single one.
        plan.findViewById(R.id.llRecurringtime).performClick();
        return plan;
    }

    // Job 8: three monthly installments; the service is charged the first third with the plan.
    @Test
    public void installmentPlan() throws Exception {
        Recurringpayment plan = planScreen("Membership", "90.00");
        plan.findViewById(R.id.llInstallment).performClick();
        plan.findViewById(R.id.tvPeriodicity).performClick();
        StoreJobsTest.pick("Month");
        type(plan, R.id.etrecurringinstallments, "3");
        // An installment plan splits the total: 90 / 3 = 30 per month.
        assertTrue(text(plan, R.id.tvperinstallment).startsWith("Charge $30.00 every month for 3 intervals until "));
        plan.findViewById(R.id.btnNext).performClick();
        assertEquals("Authorized", text(charge(follow(plan, ManualEntryICActivity.class), "4242424242424242"), R.id.tvMessagePopupTitle));
        JSONObject order = lastOrder();
        assertEquals("Installment", order.getString("RecurringMethod"));
        assertEquals("Month", order.getString("Periodicity"));
        assertEquals("3", order.getString("Installment"));
        // Only the first installment, 30, is charged now, and the item is sent at that price.
        assertEquals("Membership x1 @30.00 tax 0.00", order.getJSONArray("Items").getString(0));
        assertEquals(30, order.getDouble("Total"), 0);
    }

    // A subscription needs a periodicity and at least two intervals, and charges the whole total
    // each time.
    @Test
    public void subscriptionRules() throws Exception {
        Recurringpayment plan = planScreen("Membership", "40.00");
        plan.findViewById(R.id.llSubscription).performClick();
        plan.findViewById(R.id.btnNext).performClick();
        // Without a periodicity the plan is refused.
        assertEquals(plan.getString(R.string.pcErrorOptionMsg2), text(ShadowDialog.getLatestDialog(), R.id.tvMessagePopup));
        plan.findViewById(R.id.tvPeriodicity).performClick();
        StoreJobsTest.pick("Week");
        type(plan, R.id.etrecurringinstallments, "1");
        plan.findViewById(R.id.btnNext).performClick();
        // One interval is refused; a subscription needs at least two.
        assertEquals(plan.getString(R.string.intervalErrorOptionMsg2), text(ShadowDialog.getLatestDialog(), R.id.tvMessagePopup));
        type(plan, R.id.etrecurringinstallments, "4");
        plan.findViewById(R.id.btnNext).performClick();
        assertEquals("Authorized", text(charge(follow(plan, ManualEntryICActivity.class), "4242424242424242"), R.id.tvMessagePopupTitle));
        JSONObject order = lastOrder();
        assertEquals("Subscription", order.getString("RecurringMethod"));
        assertEquals("4", order.getString("Installment"));
        // A subscription charges the whole 40 each time, unlike installments.
        assertEquals(40, order.getDouble("Total"), 0);
    }

    // Job 9: a mandatory question keeps the screen until answered; the answer goes with the
    // payment.
    @Test
    public void questionsAnswered() throws Exception {
        DashBoardActivity dashboard = dashboard();
        QuestionAnswer question = new QuestionAnswer();
        question.question = "How did you hear of us?";
        question.mandatory = true;
        SwiperAppUtils.termsSettings.questions.add(question);
        // The terms text goes in storeId.
        SwiperAppUtils.termsSettings.storeId = "Donations are final.";
        NewTransactionActivity cart = PaymentJobsTest.cartWithLine(dashboard, "Raffle ticket", "5.00");
        cart.findViewById(R.id.btnNext).performClick();
        QuestionsandTerms terms = follow(cart, QuestionsandTerms.class);
        terms.findViewById(R.id.btnNext).performClick();
        // An empty mandatory answer keeps the screen and shows this popup.
        assertEquals(terms.getString(R.string.error_Pleaseanswermandatoryquestions), text(ShadowDialog.getLatestDialog(), R.id.tvMessagePopup));
        terms.answerFields.get(0).setText("Radio");
        terms.findViewById(R.id.btnNext).performClick();
        assertEquals("Authorized", text(charge(follow(terms, ManualEntryICActivity.class), "4242424242424242"), R.id.tvMessagePopupTitle));
        // Answers are sent under CustomFields, keyed by the question text.
        assertEquals("Radio", lastOrder().getJSONObject("CustomFields").getString("How did you hear of us?"));
    }
}
