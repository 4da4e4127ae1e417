package com.jalnevo.swiper1.cpevents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnevo.swiper1.DashBoardActivity;
import com.jalnevo.swiper1.LoginAutoAttendyActivity;
import com.jalnevo.swiper1.NewTransactionActivity;
import com.jalnevo.swiper1.R;
import com.jalnevo.swiper1.scanner.CaptureActivity;

import app.SwiperAppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;


// Kiosk mode and the check-in/out display filter, from the gala's synced dashboard, against the
// stand-in instance and auth service.
@RunWith(RobolectricTestRunner.class)
public class KioskJobsTest {

    /**
     * Clears the event tests' shared state the same way, so the kiosk settings and gala data start
     * from scratch.
     */
    @Before
    public void freshState() throws Exception {
        new EventJobsTest().freshState();
        // The kiosk job sets this flag and then checks that it is cleared, so no earlier test may
        // leave it set.
        SwiperAppUtils.isPinVerified = false;
    }

    // Scans the ticket on the screen's scan button (request code 1) and hands back the scanner's result.
    static void scan(Activity screen, View button, String code) throws Exception {
        // getNextStartedActivityForResult removes what it returns, so this drains older entries
        // and the one waited for next must come from this click.
        while (shadowOf(screen).getNextStartedActivityForResult() != null)
            ;
        button.performClick();
        EventJobsTest.until(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult scan = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        // Built from the very intent the screen sent, so the scanner sees the same request.
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
        capture.handleDecode(code);
        // The scanner's own result code and intent go back to the screen, as when the scanner
        // returns.
        shadowOf(screen).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
    }

    // Job 35: kiosk settings (attendant and catalog on, the gala, an exit code) saved; the dashboard's
    // Kiosk opens the kiosk, which syncs the gala, offers the catalog and opens a scanned ticket's
    // attendee; a wrong exit code is refused and the right one leaves; the kiosk exit login signs in
    // again to the event.
    @Test
    public void kiosk() throws Exception {
        EventJobsTest.galaDashboard();
        DashBoardActivity home = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
        // The Kiosk button stays hidden until kiosk settings have been saved.
        assertEquals(View.GONE, home.kioskButton.getVisibility());
        CPEventAutoAttendantSettings settings = EventJobsTest.open(home, CPEventAutoAttendantSettings.class, R.id.llMenuKiosk);
        settings.attendantOnButton.performClick();
        settings.catalogOnButton.performClick();
        settings.eventSelectView.performClick();
        ListView events = ShadowDialog.getLatestDialog().findViewById(R.id.lvSelectCountry);
        // Assumes the dialog rows follow SwiperAppUtils.events in order; only the row whose eid is
        // the gala is clicked.
        for (int i = 0; i < events.getAdapter().getCount(); i++)
            if (SwiperAppUtils.events.get(i).eid.equals(EventJobsTest.GALA))
                events.performItemClick(events.getAdapter().getView(i, null, events), i, i);
        assertEquals("Harbour Lights Gala", settings.eventSelectView.getText().toString());
        settings.autoAttendantCodeInput.setText("harbour9");
        settings.saveButtonLayout.performClick();
        // Saving finishes the settings screen.
        assertTrue(settings.isFinishing());

        // A new dashboard is built because the old one was set up before the settings were saved.
        home = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
        assertEquals(View.VISIBLE, home.kioskButton.getVisibility());
        Dialog before = ShadowDialog.getLatestDialog();
        home.kioskButton.performClick();
        assertEquals(home.getString(R.string.autoAttendantMsg), EventJobsTest.message(before));
        // The kiosk opens after the popup's No button.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnNoPopup).performClick();
        CPEventAutoattendant kiosk = EventJobsTest.open(home, CPEventAutoattendant.class);
        // The scan button's parent row is the part that turns visible, and its second child holds
        // the label.
        LinearLayout scanRow = (LinearLayout) kiosk.findViewById(R.id.llautoattendantscan).getParent();
        // The row shows only once the kiosk has synced the gala.
        EventJobsTest.until(() -> scanRow.getVisibility() == View.VISIBLE);
        assertEquals("Tap to check in to Harbour Lights Gala", ((TextView) scanRow.getChildAt(1)).getText().toString());
        View catalog = kiosk.findViewById(R.id.llKioskCatalog);
        // The catalog's row is visible because the catalog was turned on in the settings.
        assertEquals(View.VISIBLE, ((View) catalog.getParent()).getVisibility());
        catalog.performClick();
        EventJobsTest.until(() -> shadowOf(kiosk).peekNextStartedActivity() != null);
        assertEquals(NewTransactionActivity.class.getName(), shadowOf(kiosk).getNextStartedActivity().getComponent().getClassName());

        // The same ticket code is used in checkInOutFilter, where the filter hides it.
        scan(kiosk, kiosk.findViewById(R.id.llautoattendantscan), "c5e2a7d0-4b1f-4e8a-9a3c-5d7e10000002");
        assertEquals("Ben Carter", EventJobsTest.open(kiosk, CPEventAttendeeDetails.class).attendeeName.getText().toString());

        kiosk.helpButton.performClick();
        Dialog exit = ShadowDialog.getLatestDialog();
        ((EditText) exit.findViewById(R.id.etExitCode)).setText("harbour1");
        exit.findViewById(R.id.llbtnContinue).performClick();
        assertEquals(kiosk.getString(R.string.autoAttendantCodeDoesNotMatch), EventJobsTest.message(exit));
        ((EditText) exit.findViewById(R.id.etExitCode)).setText("Harbour9");
        exit.findViewById(R.id.llbtnContinue).performClick();
        assertTrue(kiosk.isFinishing());
        // Leaving the kiosk leaves isPinVerified false.
        assertFalse(SwiperAppUtils.isPinVerified);

        // The kiosk exit login, from a screen on the map menu while the kiosk is on.
        SwiperAppUtils.isPinVerified = true;
        // Built with an intent from the kiosk's context.
        CPEventAteendeesStatus report = Robolectric.buildActivity(CPEventAteendeesStatus.class,
                new Intent(kiosk, CPEventAteendeesStatus.class)).setup().get();
        report.helpButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYesPopup).performClick();
        LoginAutoAttendyActivity login = EventJobsTest.open(report, LoginAutoAttendyActivity.class);
        // The login comes filled with the account's user name.
        assertEquals("clerk@harbourfund.example", ((EditText) login.findViewById(R.id.etUserName)).getText().toString());
        // Tapped before the password is typed into etPassword.
        login.findViewById(R.id.llHavePassword).performClick();
        ((EditText) login.findViewById(R.id.etPassword)).setText("Harbour#2024");
        login.findViewById(R.id.btnLogin).performClick();
        // Sign-in runs in the background, and the login screen finishes when it is done.
        EventJobsTest.until(login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(CPEventDashBoardActivity.class.getName(), next.getComponent().getClassName());
        // Signing in again clears the flag that was set before the report screen opened.
        assertFalse(SwiperAppUtils.isPinVerified);
    }

    // Job 36: only checked-in attendees shown: the choice is kept for the account, the attendee
    // list shows the one checked in, and a scan of another's ticket does not find it.
    @Test
    public void checkInOutFilter() throws Exception {
        CPEventDashBoardActivity event = EventJobsTest.galaDashboard();
        // Ada is checked in first, so the filter has exactly one attendee to show.
        EventJobsTest.tap(EventJobsTest.details(event, "Ada Brooks").checkinButton);
        CPEventsCheckInOutSettings settings = EventJobsTest.open(event, CPEventsCheckInOutSettings.class, R.id.llMenuSettings,
                R.id.llEventSettings, R.id.llSettingscpeventsCheckInOut);
        settings.findViewById(R.id.llCheckInOutDiplayOpt1).performClick();
        settings.findViewById(R.id.llCheckInOutDiplayOpt3).performClick();
        settings.saveButtonLayout.performClick();
        // A new screen reads back what was saved, not the old screen's state; the saved tags are
        // 0, 1 and 0 in option order.
        settings = Robolectric.buildActivity(CPEventsCheckInOutSettings.class).setup().get();
        assertEquals("0:1:0", settings.findViewById(R.id.llCheckInOutDiplayOpt1).getTag() + ":"
                + settings.findViewById(R.id.llCheckInOutDiplayOpt2).getTag() + ":" + settings.findViewById(R.id.llCheckInOutDiplayOpt3).getTag());

        CPEventAttendeelist list = EventJobsTest.open(event, CPEventAttendeelist.class, R.id.llManualcheckin);
        // Only the checked-in attendee is listed.
        assertEquals(1, list.attendeeAdapter.getCount());
        assertEquals("Ada Brooks", EventJobsTest.text(list.attendeeAdapter.getView(0, null, list.attendeeListView), R.id.tvAttendeeName));
        Dialog before = ShadowDialog.getLatestDialog();
        // Ben's ticket is valid, but he is not checked in, so under this filter the scan reports
        // no match.
        scan(event, event.eventScanLayout, "c5e2a7d0-4b1f-4e8a-9a3c-5d7e10000002");
        assertEquals(event.getString(R.string.eventnotfoundScanNote), EventJobsTest.message(before));
    }
}
