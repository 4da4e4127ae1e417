package com.jalnevo.swiper1.cpevents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnevo.swiper1.R;
import com.jalnevo.swiper1.objects.EventAttendee;

import app.SwiperAppUtils;
import app.database.EventAttendeeDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;


// Registration from the gala's dashboard against the stand-in event site (levels and forms) and
// instance (SaveRegistrantAttendee, generateRegistrantResponse): free and paid, and the next
// attendee sync lists whom it registered.
@RunWith(RobolectricTestRunner.class)
public class RegistrationJobsTest {

    @Before
    public void freshState() throws Exception {
        // Same reset as the event tests.
        new EventJobsTest().freshState();
    }

    /**
     * Set by each register() call, so that synced() syncs from the same dashboard.
     */
    static CPEventDashBoardActivity dashboard;

    /**
     * In each field row the input is child 1.
     */
    static void type(LinearLayout rows, int row, String text) {
        ((EditText) ((LinearLayout) rows.getChildAt(row)).getChildAt(1)).setText(text);
    }

    static String typed(LinearLayout rows, int row) {
        // Read as a TextView so that it works whether the row holds an EditText or a plain
        // TextView.
        return ((TextView) ((LinearLayout) rows.getChildAt(row)).getChildAt(1)).getText().toString();
    }

    // From the gala's dashboard: Register, one attendee of the level in row `level` named and
    // marked as the registrant, Continue; the registrant form the level list opens.
    static RegistrantEntryActivity register(int level, String first, String last, String email) throws Exception {
        dashboard = EventJobsTest.galaDashboard();
        dashboard.findViewById(R.id.llRegister).performClick();
        EventJobsTest.until(() -> shadowOf(dashboard).peekNextStartedActivity() != null);
        Intent next = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(CPEventRegistrationLevelList.class.getName(), next.getComponent().getClassName());
        ActivityController<CPEventRegistrationLevelList> levels = Robolectric.buildActivity(CPEventRegistrationLevelList.class, next).setup();
        CPEventRegistrationLevelList list = levels.get();
        // Raising a level's quantity opens the attendee entry for it.
        list.levelAdapter.getView(level, null, list.purchaseListView).findViewById(R.id.btnLevelIncQty).performClick();

        CPEventAttendeeEntry entry = EventJobsTest.open(list, CPEventAttendeeEntry.class);
        // The three fields are first name, last name and e-mail, in that order, once the form has
        // loaded.
        EventJobsTest.until(() -> entry.fieldsLayout.getChildCount() == 3);
        type(entry.fieldsLayout, 0, first);
        type(entry.fieldsLayout, 1, last);
        type(entry.fieldsLayout, 2, email);
        Dialog before = ShadowDialog.getLatestDialog();
        entry.addAttendeeButton.performClick();
        assertEquals(entry.getString(R.string.registrationAddSuccessfulluy), EventJobsTest.message(before));
        // After the success popup, No ends entry and the entry screen finishes.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnNoPopup).performClick();
        assertTrue(entry.isFinishing());

        // Pause and resume so the level list shows the quantity added by the entry.
        levels.pause().resume();
        assertEquals("1", EventJobsTest.text(list.levelAdapter.getView(level, null, list.purchaseListView), R.id.tvLevelQty));
        list.saveButtonLayout.performClick();
        RegistrantEntryActivity registrant = EventJobsTest.open(list, RegistrantEntryActivity.class);
        // The registrant form is filled from the attendee marked as registrant; rows 0 and 2 are
        // checked.
        assertEquals(first, typed(registrant.fieldsLayout, 0));
        assertEquals(email, typed(registrant.fieldsLayout, 2));
        return registrant;
    }

    // The attendee as the dashboard's next sync brings it from the instance.
    static EventAttendee synced(String name) throws Exception {
        Dialog before = ShadowDialog.getLatestDialog();
        dashboard.syncLayout.performClick();
        // The sync must report success before the attendee is looked up.
        assertEquals(dashboard.getString(R.string.alrtRecordSuccessfullySycd), EventJobsTest.message(before));
        return EventJobsTest.attendee(name);
    }

    // Job 33: a volunteer (no charge) registered by the free path; the result polled from the
    // instance is shown, and the next attendee sync lists the volunteer with a ticket.
    @Test
    public void freeRegistration() throws Exception {
        // Row 1 is the Volunteer level, which costs nothing.
        RegistrantEntryActivity registrant = register(1, "Hana", "Ito", "hana.ito@example.org");
        assertEquals("TOTAL: $0.00", registrant.totalAmountView.getText().toString());
        Dialog before = ShadowDialog.getLatestDialog();
        registrant.saveButtonLayout.performClick();
        // The free path shows the total and the result without any payment screen.
        assertEquals("Total: $0.00\nRegistration processed successfully", EventJobsTest.message(before));

        EventAttendee hana = synced("Hana Ito");
        assertEquals("Volunteer", hana.level);
        assertTrue(hana.ticketnumber.startsWith("GALA-"));
    }

    // Pays by the typed card from the confirmation showing the total; the result shown.
    static String pay(EventRegPaymentActivity payment, String card) throws Exception {
        payment.cardNumberField.setText(card);
        payment.cvvField.setText("123");
        payment.expiryView.setText("12/30");
        payment.nextButton.performClick();
        // The confirmation popup's OK button shows the total to be charged.
        Button ok = payment.resultPopup.findViewById(R.id.btnOK);
        assertEquals("OK to Process $85.00", ok.getText().toString());
        Dialog before = ShadowDialog.getLatestDialog();
        ok.performClick();
        // The popup raised after OK carries the outcome.
        return EventJobsTest.message(before);
    }

    // Job 34: a dinner seat paid by a typed card with the registration: a card the issuer declines
    // is refused with the reason and another tried, approved by the payment rules; the next sync
    // lists the diner once.
    @Test
    public void paidRegistration() throws Exception {
        // Row 0 is the Dinner seat level at $85.00.
        RegistrantEntryActivity registrant = register(0, "Ivan", "Jonas", "ivan.jonas@example.org");
        assertEquals("TOTAL: $85.00", registrant.totalAmountView.getText().toString());
        registrant.saveButtonLayout.performClick();
        EventRegPaymentActivity payment = EventJobsTest.open(registrant, EventRegPaymentActivity.class);
        assertEquals("Ivan", payment.firstNameField.getText().toString());
        // The declined try leaves the payment screen open, so the same screen is used for the
        // second card.
        assertEquals("declined\nCard declined by issuer", pay(payment, "4000000000000002"));
        assertEquals("Total: $85.00\nRegistration processed successfully", pay(payment, "4111111111111111"));
        assertEquals("Dinner seat", synced("Ivan Jonas").level);
        // Exactly one row, so neither the declined try nor the sync added a second Ivan Jonas.
        assertEquals(1, new EventAttendeeDao().SelectAllEventAttendee(EventJobsTest.GALA, 7).stream()
                .filter(attendee -> attendee.attName.equals("Ivan Jonas")).count());
    }

    // An event whose site is in an inactive mode: Register is refused before any level is shown.
    @Test
    public void inactiveEventRefused() throws Exception {
        CPEventListActivity list = EventJobsTest.eventList();
        // Row 0 of the event list is Coastal Fun Run.
        list.eventAdapter.getView(0, null, list.eventListView).performClick();
        CPEventDashBoardActivity run = EventJobsTest.open(list, CPEventDashBoardActivity.class);
        // statisticsText being set marks the dashboard as loaded.
        EventJobsTest.until(() -> run.statisticsText != null);
        assertEquals("Coastal Fun Run", SwiperAppUtils.currentEvent.getEventName());
        Dialog before = ShadowDialog.getLatestDialog();
        run.findViewById(R.id.llRegister).performClick();
        assertEquals(run.getString(R.string.sfAlertEventModeInactive), EventJobsTest.message(before));
        // No screen was started, not even the level list.
        assertNull(shadowOf(run).peekNextStartedActivity());
    }
}
