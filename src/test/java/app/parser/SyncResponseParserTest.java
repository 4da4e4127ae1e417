package app.parser;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import app.SwiperAppUtils;
import app.database.CPEventDao;
import app.database.CheckInRecordStore;
import app.database.EventAttendeeDao;
import app.database.SyncLogDao;
import app.db.DatabaseHelper;
import app.payment.ResponseFlags;
import app.payment.SmsSettings;

import com.jalnevo.swiper1.objects.CPEvent;
import com.jalnevo.swiper1.objects.EventAttendee;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Replies of the instance's event service (GetEventList, GetAttendeeList, SaveCheckedRecords, AuthenticateMobile). */
@RunWith(RobolectricTestRunner.class)
public class SyncResponseParserTest {
	Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// The parser stores rows under the account id and writes into eventManager and
		// currentEvent, so all three are reset per test.
		DatabaseHelper.database = null;
		SwiperAppUtils.userAccount = new SmsSettings();
		SwiperAppUtils.userAccount.accountId = "1001";
		SwiperAppUtils.eventManager = new ResponseFlags();
		SwiperAppUtils.currentEvent = new CPEvent();
	}

	/**
	 * The result is JSON carried as element text; escaping & and < is enough for it to reach the
	 * parser unchanged.
	 */
	static String reply(String method, String result) {
		return "<" + method + "Response xmlns=\"http://soap.sforce.com/schemas/class/CnP_PaaS_EVT/MobileClass\"><result>"
				+ result.replace("&", "&amp;").replace("<", "&lt;") + "</result></" + method + "Response>";
	}

	// Event list: listed events are stored (http site turned https), expired ones dropped, the sync time logged.
	@Test
	public void eventListReply() throws Exception {
		SoapReplyParsersTest.parse(new SyncResponseParser(context), reply("GetEventList", "{\"DeviceStatus\":\"Enabled\",\"DeviceID\":\"D-9\","
				+ "\"StartDate\":\"2025-01-01 00:00:00\",\"SincDate\":\"2025-02-01 10:00:00\",\"EventList\":["
				+ "{\"eid\":\"E1\",\"ename\":\"Gala\",\"StartTime\":\"2025-03-01 18:00:00\",\"EndTime\":\"2025-03-01 23:00:00\",\"EventStatus\":\"Active\",\"SiteURL\":\"http://site.example\"},"
				+ "{\"eid\":\"E2\",\"ename\":\"Old\",\"EventStatus\":\"Expired\"}]}"));
		assertEquals("Enabled", SwiperAppUtils.eventManager.firstAnswer);
		// DeviceID lands in fourthAnswer, beside DeviceStatus in firstAnswer.
		assertEquals("D-9", SwiperAppUtils.eventManager.fourthAnswer);
		Vector<CPEvent> events = new CPEventDao().SelectAllCPEvent("1001");
		assertEquals(1, events.size());
		assertEquals("Gala", events.get(0).name);
		// An http site URL is stored with https.
		assertEquals("https://site.example", events.get(0).SiteURL);
		// The sync time is SincDate, logged under "EventTable" plus the account id.
		assertEquals("2025-02-01 10:00:00", new SyncLogDao().Selectsynctime("EventTable1001"));

		// A plain-text result becomes firstAnswer and clears fourthAnswer to "".
		SoapReplyParsersTest.parse(new SyncResponseParser(context), reply("GetEventList", "Device does not exist"));
		assertEquals("Device does not exist", SwiperAppUtils.eventManager.firstAnswer);
		assertEquals("", SwiperAppUtils.eventManager.fourthAnswer);
	}

	// Attendee list: attendees and their server check-in history are stored under the current event.
	@Test
	public void attendeeListReply() throws Exception {
		// Attendees are stored under the current event's eid and Accountid, so both are set before
		// parsing.
		SwiperAppUtils.currentEvent.eid = "E1";
		SwiperAppUtils.currentEvent.Accountid = "1001";
		SoapReplyParsersTest.parse(new SyncResponseParser(context), reply("GetAttendeeList", "{\"DeviceStatus\":\"Enabled\",\"eid\":\"E1\","
				+ "\"EventStatus\":\"Active\",\"SiteURL\":\"http://site.example\",\"SincDate\":\"2025-02-01 10:00:00\",\"AttendeeList\":["
				+ "{\"AID\":\"A1\",\"ANAME\":\"Ann Lee\",\"LNAME\":\"VIP\",\"TNO\":\"T-1\",\"TGUID\":\"G-1\",\"CurrentStatus\":\"1\","
				+ "\"CheckIOList\":[{\"SFRID\":\"R1\",\"CheckTime\":\"2025-03-01 18:05:00\",\"IsCheckIn\":\"1\",\"DID\":\"D-9\"}]}]}"));
		// The current event's SiteURL is also switched from http to https.
		assertEquals("https://site.example", SwiperAppUtils.currentEvent.SiteURL);
		Vector<EventAttendee> attendees = new EventAttendeeDao().SelectAllEventAttendee("E1", 7);
		assertEquals(1, attendees.size());
		assertEquals("Ann Lee", attendees.get(0).attName);
		assertEquals("G-1", attendees.get(0).ticketguid);
		assertEquals("R1", new CheckInRecordStore().SelectChedinRecordsofAttendee("A1").get(0).serId);
		// The attendee reply leaves exactly one event row for account 1001.
		assertEquals(1, new CPEventDao().SelectAllCPEvent("1001").size());
	}

	// Check-in upload: the listener always hears the SyncStatus; device authorisation sets the device answers.
	@Test
	public void saveCheckedRecordsAndAuthorizeReplies() throws Exception {
		final List<String> statuses = new ArrayList<String>();
		SyncResponseParser parser = new SyncResponseParser(context);
		parser.getEventCheckInOutSyncListener(statuses::add);
		SoapReplyParsersTest.parse(parser, reply("SaveCheckedRecords", "{\"SyncStatus\":\"Sucessfully sent\",\"DeviceStatus\":\"Enabled\","
				+ "\"DeviceID\":\"D-9\",\"StartDate\":\"2025-01-01 00:00:00\"}"));
		// The listener gets SyncStatus verbatim, spelling included.
		assertEquals("Sucessfully sent", statuses.get(0));

		SoapReplyParsersTest.parse(new SyncResponseParser(context), reply("AuthenticateMobile", "{\"DeviceStatus\":\"Pending\","
				+ "\"DeviceID\":\"D-10\",\"StartDate\":\"2025-01-01 00:00:00\",\"EndDate\":\"2026-01-01 00:00:00\"}"));
		assertEquals("Pending", SwiperAppUtils.eventManager.firstAnswer);
		// EndDate lands in thirdAnswer.
		assertEquals("2026-01-01 00:00:00", SwiperAppUtils.eventManager.thirdAnswer);
	}
}
