package com.jalnevo.swiper1.cpevents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.jalnevo.swiper1.DashBoardActivity;
import com.jalnevo.swiper1.LoginActivity;
import com.jalnevo.swiper1.LoginActivityTest;
import com.jalnevo.swiper1.R;
import com.jalnevo.swiper1.TestState;
import com.jalnevo.swiper1.objects.EventAttendee;
import com.jalnevo.swiper1.objects.EventAttendeeCheckin;
import com.jalnevo.swiper1.scanner.CaptureActivity;

import app.SwiperAppUtils;
import app.database.CPEventDao;
import app.database.CheckInDao;
import app.database.CheckInRecordStore;
import app.database.EventAttendeeDao;
import app.payment.CheckInRecord;
import app.payment.ResponseFlags;
import app.util.PopupDialog;

import com.google.android.gms.maps.model.MarkerOptions;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;


// The event jobs from the program's start (log in, dashboard, event settings, Events) against the
// stand-in instance (authorization, events, attendees, check-in upload, OAuth) and geocoding.
// The stand-in keeps what it is sent for the whole run, so counts are compared with what the
// device holds after its sync rather than with fixed numbers.
@RunWith(RobolectricTestRunner.class)
public class EventJobsTest {

    static final String GALA = "a0E40123000001";
    static final String RUN = "a0E40123000002";

    @Before
    public void freshState() throws Exception {
        TestState.reset();
        SwiperAppUtils.eventManager = new ResponseFlags();
        SwiperAppUtils.isVoidAllowed = false;
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "3f9c2a17b4e86d05");
    }

    // Idles the main looper, waiting for background calls, until the condition holds.
    static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean())
                return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    // The message of the next popup shown after `before`.
    static String message(Dialog before) throws InterruptedException {
        until(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof PopupDialog);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMessagePopup)).getText().toString();
    }

    // Taps the views in turn, then builds the screen the last tap started, as it was started.
    static <T extends Activity> T open(Activity from, Class<T> screen, int... taps) throws InterruptedException {
        for (int id : taps)
            from.findViewById(id).performClick();
        until(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // The load a screen starts on create ends before it is resumed and laid out (its resume
        // loads again from what is stored).
        ActivityController<T> opened = Robolectric.buildActivity(screen, next).create();
        TestState.settle();
        return opened.start().postCreate(null).resume().visible().topActivityResumed(true).get();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    // Logs in and asks for the device's authorization from the event settings of the slide menu.
    static CPEventsSettings authorize() throws Exception {
        LoginActivity login = LoginActivityTest.loginWithPassword(false, false);
        DashBoardActivity dashboard = Robolectric.buildActivity(DashBoardActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        assertEquals(View.GONE, dashboard.eventsButton.getVisibility());
        CPEventsSettings settings = open(dashboard, CPEventsSettings.class, R.id.llMenuSettings, R.id.llEventSettings,
                R.id.llSettingscpeventsdeviceregistration);
        Dialog before = ShadowDialog.getLatestDialog();
        settings.findViewById(R.id.btnrequestauthorization).performClick();
        assertEquals(" Authorized", message(before));
        return settings;
    }

    static CPEventListActivity eventList() throws Exception {
        authorize();
        CPEventListActivity list = open(Robolectric.buildActivity(DashBoardActivity.class).setup().get(), CPEventListActivity.class, R.id.btnEvents);
        until(() -> list.eventAdapter != null);
        return list;
    }

    static String events(CPEventListActivity list) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.eventAdapter.getCount(); i++)
            names.append(i > 0 ? "," : "").append(text(list.eventAdapter.getView(i, null, list.eventListView), R.id.tvCellText));
        return names.toString();
    }

    // The dashboard of the event in this row of the list (0 the run, 1 the gala), opened from its
    // row, once its attendees have been synced.
    static CPEventDashBoardActivity eventDashboard(int row) throws Exception {
        CPEventListActivity list = eventList();
        list.eventAdapter.getView(row, null, list.eventListView).performClick();
        CPEventDashBoardActivity dashboard = open(list, CPEventDashBoardActivity.class);
        until(() -> dashboard.statisticsText != null);
        return dashboard;
    }

    static CPEventDashBoardActivity galaDashboard() throws Exception {
        return eventDashboard(1);
    }

    // The attendee of the current event as the device holds it.
    static EventAttendee attendee(String name) {
        for (EventAttendee attendee : new EventAttendeeDao().SelectAllEventAttendee(SwiperAppUtils.currentEvent.eid, 7))
            if (attendee.attName.equals(name))
                return attendee;
        throw new AssertionError(name);
    }

    // The attendee's screen as the attendee list starts it.
    static CPEventAttendeeDetails details(Activity from, String name) {
        Intent intent = new Intent(from, CPEventAttendeeDetails.class).putExtra("CPEventattendee", attendee(name));
        return Robolectric.buildActivity(CPEventAttendeeDetails.class, intent).setup().get();
    }

    static void tap(View button) throws InterruptedException {
        button.performClick();
        until(() -> true);
    }

    // Job 27: the device is recorded and authorized; the settings show the status, device and
    // dates, and the dashboard then offers Events.
    @Test
    public void authorizeDevice() throws Exception {
        CPEventsSettings settings = authorize();
        assertEquals("Authorized", text(settings.getWindow().getDecorView(), R.id.tvNoteStatus));
        assertEquals(SwiperAppUtils.deviceId, text(settings.getWindow().getDecorView(), R.id.tvDeviceid));
        assertTrue(SwiperAppUtils.eventManager.fourthAnswer.startsWith("a0D"));
        assertTrue(SwiperAppUtils.eventManager.thirdAnswer.compareTo(SwiperAppUtils.getCurrentTimeStamp()) > 0);
        assertEquals(View.VISIBLE, Robolectric.buildActivity(DashBoardActivity.class).setup().get().eventsButton.getVisibility());
    }

    // Job 28: the account's events by name, by date, filtered by name; a sync sends the check-ins
    // made on the device and brings back an event missing on it.
    @Test
    public void listSearchSortAndSyncEvents() throws Exception {
        CPEventListActivity list = eventList();
        assertEquals("Coastal Fun Run,Harbour Lights Gala", events(list));
        tap(list.dateTitleLayout);
        assertEquals("Harbour Lights Gala,Coastal Fun Run", events(list));
        list.searchEditText.setText("LIGHTS");
        assertEquals("Harbour Lights Gala", events(list));

        EventAttendeeCheckin checkin = new EventAttendeeCheckin();
        checkin.eid = RUN;
        checkin.attid = "a0A40123000006";
        checkin.status = "true";
        checkin.time = SwiperAppUtils.getCurrentTimeStamp();
        new CheckInDao().InsertCheckinRecord(checkin);
        new CPEventDao().Deleteevent(RUN);
        CPEventListActivity.EventListAdapter shown = list.eventAdapter;
        list.saveButtonLayout.performClick();
        until(() -> list.eventAdapter != shown);
        assertEquals("Coastal Fun Run,Harbour Lights Gala", events(list));
        assertFalse(new CheckInDao().getcount(RUN));
        list.eventAdapter.getView(0, null, list.eventListView).performClick();
        CPEventDashBoardActivity run = open(list, CPEventDashBoardActivity.class);
        until(() -> run.statisticsText != null);
        assertEquals("1", attendee("Finn Gray").isCheckIn);

        // With the device's authorization run out, a row's sync button still sends its check-ins.
        checkin.status = "false";
        new CheckInDao().InsertCheckinRecord(checkin);
        SwiperAppUtils.eventManager.firstAnswer = "Enabled but expired";
        list.eventAdapter.getView(0, null, list.eventListView).findViewById(R.id.btnSynccancel).performClick();
        until(() -> !new CheckInDao().getcount(RUN));
    }

    // Job 29 (on the run, whose check-ins no other test sends): the dashboard counts the synced
    // attendees; a check-in made on the device goes up with the sync and comes back as the
    // attendee's synced history.
    @Test
    public void dashboardCountsAndSync() throws Exception {
        CPEventDashBoardActivity dashboard = eventDashboard(0);
        int total = new EventAttendeeDao().SelectAllEventAttendee(RUN, 7).size();
        int in = new EventAttendeeDao().SelectAllEventAttendee(RUN, 2).size();
        int out = new EventAttendeeDao().SelectAllEventAttendee(RUN, 1).size();
        assertEquals("Checked-In: " + in + "/" + total + " | Checked-Out: " + out + "/" + total, dashboard.statisticsText.getText().toString());
        assertEquals("", attendee("Erin Fox").isCheckIn);

        tap(details(dashboard, "Erin Fox").checkinButton);
        assertTrue(new CheckInDao().getcount(RUN));
        Dialog before = ShadowDialog.getLatestDialog();
        dashboard.syncLayout.performClick();
        assertEquals(dashboard.getString(R.string.alrtRecordSuccessfullySycd), message(before));
        assertFalse(new CheckInDao().getcount(RUN));
        assertEquals("Checked-In: " + (in + 1) + "/" + total + " | Checked-Out: " + out + "/" + total, dashboard.statisticsText.getText().toString());
        List<CheckInRecord> history = new CheckInRecordStore().SelectChedinRecordsofAttendee(attendee("Erin Fox").attid);
        assertEquals(1, history.size());
        assertEquals("1", history.get(0).isCheckIn);
        assertTrue(history.get(0).serId.startsWith("a0C"));
        assertEquals(SwiperAppUtils.eventManager.fourthAnswer, history.get(0).deviceId);
    }

    // Job 30: attendees by name, found by name or ticket; one is checked in and out by tap and
    // both show in the history as not yet synced.
    @Test
    public void attendeesCheckInOutAndHistory() throws Exception {
        CPEventAttendeelist list = open(galaDashboard(), CPEventAttendeelist.class, R.id.llManualcheckin);
        assertEquals("Ada Brooks", text(list.attendeeAdapter.getView(0, null, list.attendeeListView), R.id.tvAttendeeName));
        list.searchEditText.setText("gala-0003");
        assertEquals(1, list.attendeeAdapter.getCount());
        assertEquals("Chloe Dunn", text(list.attendeeAdapter.getView(0, null, list.attendeeListView), R.id.tvAttendeeName));
        list.searchEditText.setText("BEN");
        list.attendeeAdapter.getView(0, null, list.attendeeListView).performClick();

        CPEventAttendeeDetails details = open(list, CPEventAttendeeDetails.class);
        assertEquals("Ben Carter", details.attendeeName.getText().toString());
        assertEquals("Wheelchair access", details.note.getText().toString());
        assertEquals("Level:  Dinner seat", details.level.getText().toString());
        tap(details.checkinButton);
        assertEquals("Checked-In", details.status.getText().toString());
        assertEquals("1", attendee("Ben Carter").isCheckIn);
        tap(details.checkoutButton);
        assertEquals("Checked-Out", details.status.getText().toString());
        assertEquals("0", attendee("Ben Carter").isCheckIn);

        CPEventAttendeeCheckinDetails history = open(details, CPEventAttendeeCheckinDetails.class, R.id.btnattendeecheckindetails);
        Set<String> rows = new HashSet<>();
        for (int i = 0; i < history.adapter.getCount(); i++)
            rows.add(text(history.adapter.getView(i, null, history.listView), R.id.tvstartdate));
        assertEquals(Set.of("Checked-In", "Checked-Out"), rows);
    }

    // Job 31: the scanner's result (code 1 and the "data" extra) opens the ticket's attendee; an
    // unknown code says so.
    @Test
    public void scanTicket() throws Exception {
        CPEventDashBoardActivity dashboard = galaDashboard();
        String[] codes = {"c5e2a7d0-4b1f-4e8a-9a3c-5d7e10000003", "c5e2a7d0-0000-0000-0000-000000000000"};
        for (String code : codes) {
            dashboard.eventScanLayout.performClick();
            ShadowActivity.IntentForResult scan = shadowOf(dashboard).getNextStartedActivityForResult();
            assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
            CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
            capture.handleDecode(code);
            Dialog before = ShadowDialog.getLatestDialog();
            shadowOf(dashboard).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
            if (code == codes[0])
                assertEquals("Chloe Dunn", open(dashboard, CPEventAttendeeDetails.class).attendeeName.getText().toString());
            else
                assertEquals(dashboard.getString(R.string.eventnotfoundScanNote), message(before));
        }
    }

    // A stale session is renewed with the account's refresh token and the call sent again; a device
    // the instance does not know is told so and the events on the device are cleared; a refresh
    // token the instance refuses ends in the authentication error.
    @Test
    public void sessionAndDeviceRules() throws Exception {
        CPEventListActivity list = eventList();
        SwiperAppUtils.userAccount.authCode = "stale";
        CPEventListActivity.EventListAdapter shown = list.eventAdapter;
        list.saveButtonLayout.performClick();
        until(() -> list.eventAdapter != shown);
        assertNotEquals("stale", SwiperAppUtils.userAccount.authCode);

        SwiperAppUtils.eventManager.fourthAnswer = "a0D999999999999";
        Dialog before = ShadowDialog.getLatestDialog();
        list.saveButtonLayout.performClick();
        assertEquals(list.getString(R.string.devicedeleted), message(before));
        assertFalse(new CPEventDao().getcount("40123"));

        SwiperAppUtils.userAccount.authCode = "stale";
        SwiperAppUtils.userAccount.refreshToken = "revoked";
        before = ShadowDialog.getLatestDialog();
        list.saveButtonLayout.performClick();
        assertEquals(list.getString(R.string.errorAuthenticationMsg), message(before));
    }

    // Job 32: the chart and the per-level table count what the device holds, the CSV carries them,
    // and the event's address is geocoded onto the map, its marker titled with it.
    @Test
    public void fullReport() throws Exception {
        CPEventDashBoardActivity dashboard = galaDashboard();
        tap(details(dashboard, "Ada Brooks").checkinButton);
        tap(details(dashboard, "Chloe Dunn").checkoutButton);
        EventAttendeeDao attendees = new EventAttendeeDao();
        int total = attendees.SelectAllEventAttendee(GALA, 7).size();
        int in = attendees.SelectAllEventAttendee(GALA, 2).size();
        int out = attendees.SelectAllEventAttendee(GALA, 1).size();
        int volunteers = 0, volunteersIn = 0, volunteersOut = 0;
        for (EventAttendee attendee : attendees.SelectAllEventAttendee(GALA, 7))
            if (attendee.level.equals("Volunteer")) {
                volunteers++;
                volunteersIn += attendee.isCheckIn.equals("1") ? 1 : 0;
                volunteersOut += attendee.isCheckIn.equals("0") ? 1 : 0;
            }

        CPEventAteendeesStatus report = open(dashboard, CPEventAteendeesStatus.class, R.id.tvfullreport);
        assertEquals("Check-Ins(" + in + ")", ((TextView) report.option1Layout.getChildAt(1)).getText().toString());
        assertEquals("Check-Outs(" + out + ")", ((TextView) report.option2Layout.getChildAt(1)).getText().toString());
        assertEquals("Left(" + (total - in - out) + ")", ((TextView) report.option3Layout.getChildAt(1)).getText().toString());
        assertEquals(2, report.statsAdapter.getCount());
        View row = report.statsAdapter.getView(1, null, report.listView);
        assertEquals("Volunteers", text(row, R.id.tvlevelname));
        assertEquals(volunteers + "", text(row, R.id.tvtotalregnum));
        assertEquals(volunteersOut + "", text(row, R.id.tvtotalcheckoutnum));

        report.shareButton.performClick();
        Intent mail = shadowOf(report).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertNotEquals(null, mail.<Uri>getParcelableExtra(Intent.EXTRA_STREAM));
        List<String> csv = Files.readAllLines(new File(report.csvFilePath).toPath());
        assertTrue(csv.contains("\"Volunteer\"," + volunteers + "," + volunteersIn + "," + volunteersOut + ","
                + (volunteers - volunteersIn - volunteersOut)));
        assertEquals("Event Stats," + total + "," + in + "," + out + "," + (total - in - out), csv.get(csv.size() - 1));

        until(() -> report.formattedAddress != null);
        assertEquals("12 Quay Street, Harbourton HT1 4QS", report.formattedAddress);
        assertEquals(50.7964, report.latitude, 1e-9);
        assertEquals(View.VISIBLE, report.mapViewFooter.getVisibility());
        List<MarkerOptions> markers = ReflectionHelpers.getField(report.googleMap, "markers");
        assertEquals("12 Quay Street, Harbourton HT1 4QS", markers.get(0).getTitle());
    }
}
