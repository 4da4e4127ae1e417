package com.jalnevo.swiper1;

import static com.jalnevo.swiper1.PaymentJobsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.SwiperAppUtils;
import com.jalnevo.swiper1.objects.TransactionObject;
import com.jalnevo.swiper1.reportpay.ReportForPayDetailActivity;
import com.jalnevo.swiper1.reportpay.TransactionReportForPayActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


// From the payment screen: looking the payer up among the instance's contacts (with the session
// refreshed when it has expired), and charging a card kept on file from an earlier payment.
@RunWith(RobolectricTestRunner.class)
public class CardOnFileJobsTest {

    @Before
    public void freshState() throws Exception {
        TestState.reset();
    }

    /**
     * Types both names, then taps lookup and waits until the reply has closed the loader.
     */
    static void lookup(ManualEntryICActivity pay, String first, String last) throws InterruptedException {
        type(pay, R.id.etUserFirstName, first);
        type(pay, R.id.etUserLastName, last);
        pay.findViewById(R.id.btnContactsLookup).performClick();
        // The loader shown on the tap closes with the reply.
        StoreJobsTest.waitFor(() -> { idle(100); return pay.loaderDialog == null; });
    }

    // Job 12: with the session expired, the lookup refreshes it and finds the contacts whose names
    // begin with those typed; picking one fills the form and its id goes with the payment; a name
    // not on file says so.
    @Test
    public void contactLookupRefreshesSession() throws Exception {
        ManualEntryICActivity pay = checkout(cartWithLine(dashboard(), "Raffle ticket", "10.00"));
        // This value is not a session the service knows, so the lookup has to refresh the session
        // before it can get a reply.
        SwiperAppUtils.userAccount.authCode = "expired-session";
        lookup(pay, "Ad", "Lov");
        // The refreshed session replaces the stored one.
        assertNotEquals("expired-session", SwiperAppUtils.userAccount.authCode);
        // "Ad" and "Lov" match two rows; the second one is Adam Lovell.
        assertEquals(2, pay.contactsListscroll.getChildCount());
        LinearLayout adam = (LinearLayout) pay.contactsListscroll.getChildAt(1);
        assertEquals("Adam Lovell", ((TextView) adam.findViewById(R.id.tvFullName)).getText().toString());
        adam.findViewById(R.id.llContactCell).performClick();
        assertEquals("adam.lovell@example.org", text(pay, R.id.etEmailId));
        assertEquals("03870", text(pay, R.id.etBillingPostalCode));

        Dialog result = charge(pay, "4242424242424242");
        assertEquals("Authorized", text(result, R.id.tvMessagePopupTitle));
        // The chosen contact's id is sent under Parameters as SalesforceContactID.
        assertEquals("0035g00000AdaL02", lastOrder().getJSONObject("Parameters").getString("SalesforceContactID"));
        // The result popup is closed before the next checkout starts from home.
        result.findViewById(R.id.btnYesPopup).performClick();

        pay = checkout(cartWithLine(backHome(), "Raffle ticket", "10.00"));
        lookup(pay, "Nobody", "Known");
        assertEquals(0, pay.contactsListscroll.getChildCount());
        // An empty result leaves the list empty and shows the no-contacts popup.
        assertEquals(pay.getString(R.string.nocontacts), text(ShadowDialog.getLatestDialog(), R.id.tvMessagePopup));
    }

    // Job 17: a card charged once is listed in the card-on-file report; its page's "Charge this
    // card" opens the payment screen with it, and the service charges the vaulted card by reference.
    @Test
    public void cardOnFileCharged() throws Exception {
        Dialog first = charge(checkout(cartWithLine(dashboard(), "Raffle ticket", "12.50")), "4242424242424242");
        assertEquals("Authorized", text(first, R.id.tvMessagePopupTitle));
        // The first order is kept so the card can be found by its TransactionNumber and checked
        // against its VaultGUID.
        JSONObject vaulted = lastOrder();
        first.findViewById(R.id.btnYesPopup).performClick();

        ManualEntryICActivity pay = checkout(cartWithLine(backHome(), "Raffle ticket", "20.00"));
        pay.findViewById(R.id.btnCardOnFile).performClick();
        TransactionReportForPayActivity report = follow(pay, TransactionReportForPayActivity.class);
        idle(200);
        ListView list = report.listView;
        // Measured and laid out so the list has row views for the item click.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // The row is found by the first order's transaction id. The last match wins, and -1 stays
        // if there is none, which makes the click below fail.
        int row = -1;
        for (int i = 0; i < report.adapter.items.size(); i++)
            if (((TransactionObject) report.adapter.items.get(i)).transactionId.equals(vaulted.getString("TransactionNumber")))
                row = i;
        shadowOf(list).performItemClick(row);
        ReportForPayDetailActivity detail = follow(report, ReportForPayDetailActivity.class);
        idle(200);
        // The same row index is used in completedTransactions, so that list has to share the
        // adapter's order. The button is tagged with its transaction.
        detail.scrollViewPage.findViewWithTag(SwiperAppUtils.completedTransactions.get(row)).performClick();
        ManualEntryICActivity again = follow(detail, ManualEntryICActivity.class);
        assertEquals("Visa-4242", text(again, R.id.tvCardNumber));
        again.findViewById(R.id.btnNext).performClick();
        // Confirms the charge in the popup.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        assertEquals("Authorized", text(awaitResult(), R.id.tvMessagePopupTitle));
        // A second charge goes by reference: the first order's VaultGUID is sent and no card
        // number is typed, for the new total of 20, not 12.50.
        assertEquals("ReferenceTransaction", lastOrder().getString("PaymentType"));
        assertEquals(vaulted.getString("VaultGUID"), lastOrder().getString("Reference"));
        assertEquals(20, lastOrder().getDouble("Total"), 0);
    }
}
