package app.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.SwiperAppUtils;
import app.db.DatabaseHelper;
import app.payment.AccountInfo;
import app.payment.CheckInRecord;
import app.payment.Country;
import app.payment.NamePair;
import app.payment.OrderSettings;
import app.payment.ResponseFlags;
import app.payment.SmsSettings;

import com.jalnevo.swiper1.BaseMenuCardSipeICActivity;
import com.jalnevo.swiper1.objects.CPEvent;
import com.jalnevo.swiper1.objects.Categories;
import com.jalnevo.swiper1.objects.EventAttendee;
import com.jalnevo.swiper1.objects.EventAttendeeCheckin;
import com.jalnevo.swiper1.objects.MultiPriceObject;
import com.jalnevo.swiper1.objects.OptionsObject;
import com.jalnevo.swiper1.objects.TransactionItem;
import com.jalnevo.swiper1.objects.TransactionObject;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Each DAO against the schema DatabaseHelper creates, called as the app calls it.
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

	@Before
	public void freshDatabase() {
		// The DAOs use DatabaseHelper.database and the account in SwiperAppUtils, so both are
		// reset before every test.
		DatabaseHelper.database = null;
		SwiperAppUtils.userAccount = new SmsSettings();
		SwiperAppUtils.userAccount.userId = "u1";
		SwiperAppUtils.userAccount.accountId = "A1";
		SwiperAppUtils.accountInfo = new AccountInfo();
	}

	// Settings columns written one by one (the first write makes the account's row), read back by
	// position; another account sees none. The account row: insert, token refresh, log-out delete.
	@Test
	public void settingsAndAccount() {
		SettingsDao settings = new SettingsDao();
		// Before any write the account has no row, so the result is null, not an empty object.
		assertNull(settings.getSettingInfo());
		settings.UpdateSettings("deviceName", "IDTech");
		// The parts joined by "::" are read back as baseOrderMode and orderOption1.
		settings.UpdateSettings("OrderMode", "Sandbox::true::false");
		ResponseFlags flags = new ResponseFlags();
		flags.termsAccepted = true;
		settings.setEventSettings(flags);
		OrderSettings read = settings.getSettingInfo();
		// The deviceName column is read back into deviceType.
		assertEquals("IDTech", read.deviceType);
		assertEquals("Sandbox", read.baseOrderMode);
		assertEquals("true", read.orderOption1);
		assertTrue(settings.getEventSettings().termsAccepted);

		AccountInfoDao accounts = new AccountInfoDao();
		SwiperAppUtils.userAccount.authCode = "t1";
		accounts.InsertAccountInfo(SwiperAppUtils.userAccount);
		SwiperAppUtils.userAccount.authCode = "t2";
		// The token read back is the updated one.
		accounts.UpdateSFDetails(SwiperAppUtils.userAccount);
		assertEquals("t2", accounts.getLoginUserInfo("A1", "u1").authCode);
		// DeleteAll removes the account rows, as at log-out.
		accounts.DeleteAll();
		assertNull(accounts.getLoginUserInfo("A1", "u1"));

		SwiperAppUtils.userAccount.accountId = "A2";
		// Settings are kept per account, so A2 sees none.
		assertNull(settings.getSettingInfo());
	}

	// Countries upsert on their code and list only active ones; states of the chosen country.
	@Test
	public void countriesAndStates() {
		CountryDao countries = new CountryDao();
		countries.insertcountry(country("United States", "US", "840", "1"));
		countries.insertcountry(country("Canada", "CA", "124", "1"));
		countries.insertcountry(country("Nowhere", "NW", "999", "0"));
		Country us = country("United States", "US", "840", "1");
		us.isdCode = "01";
		// A second insert with code 840 updates that country rather than adding one.
		countries.insertcountry(us);
		Vector<Country> active = countries.SelectAll();
		// Only countries with active "1" are listed, Canada first, and United States carries its
		// updated ISD code.
		assertEquals(2, active.size());
		assertEquals("Canada", active.get(0).name);
		assertEquals("01", active.get(1).isdCode);
		// Lookup by code includes inactive countries; an unknown code gives null.
		assertEquals("Nowhere", countries.getCountryObjByCode("999").name);
		assertNull(countries.getCountryObjByCode("000"));

		StateDao states = new StateDao();
		states.insertstate(state("New York", "NY"), "840");
		states.insertstate(state("Ontario", "ON"), "124");
		// The second New York under 840 replaces the first rather than adding a row.
		states.insertstate(state("New York", "N.Y."), "840");
		SwiperAppUtils.country.setCountryobj(countries.getCountryObj("United States"));
		// Lists the states of SwiperAppUtils.country, set just above.
		Vector<NamePair> list = states.getstatesforcountry();
		assertEquals(1, list.size());
		assertEquals("N.Y.", list.get(0).description);
		states.deletionStates("840");
		assertEquals(0, states.getstatesforcountry().size());

		SyncLogDao log = new SyncLogDao();
		log.InsertToSynclog(SwiperAppUtils.countryStatesFile, "d1");
		log.InsertToSynclog(SwiperAppUtils.countryStatesFile, "d2");
		// The latest entry for a file name is returned.
		assertEquals("d2", log.Selectcountriesupdate());
	}

	// A category, a product in it with a price and an option, read back as the store screen does;
	// a category without products is not listed.
	@Test
	public void catalogue() {
		CategoryDao categoryDao = new CategoryDao();
		Categories drinks = new Categories();
		drinks.name = "Drinks";
		// Ids come back as strings, counting from 1 in an empty table.
		assertEquals("1", categoryDao.insertNewCategoriesGetId(drinks));
		Categories empty = new Categories();
		empty.name = "Empty";
		assertEquals("2", categoryDao.insertNewCategoriesGetId(empty));

		TransactionItem coffee = new TransactionItem();
		coffee.description = "Coffee";
		coffee.categoryId = "1";
		new ProductStoreDao().InsertTransaction(coffee);
		// The new row id is written back into itemID, which the price then refers to.
		assertEquals(1, coffee.itemID);
		MultiPriceObject price = new MultiPriceObject();
		price.productId = coffee.itemID;
		price.itemName = "Large";
		price.untPrice = 3.5;
		price.isDefault = true;
		new ProductPriceTable().InsertPrice(price);
		OptionsObject oat = new OptionsObject();
		oat.optionId = "1";
		oat.title = "Milk";
		oat.type = "Oat";
		oat.unitprice = 0.5;
		new OptionsStore().InsertOption(null, oat, false);

		Vector<Categories> listed = categoryDao.SelectAll();
		// Empty has no products, so only Drinks is listed.
		assertEquals(1, listed.size());
		assertEquals("Drinks", listed.get(0).name);
		Vector<TransactionItem> items = new ProductStoreDao().selectedCategoryforsettings("1", true);
		assertEquals(1, items.size());
		assertEquals("Coffee", items.get(0).description);
		// Each item carries its prices and options nested; an option's title groups its choices.
		assertEquals(3.5, items.get(0).vctMultiPriceObjects.get(0).untPrice, 0);
		assertEquals("Milk", items.get(0).vctOptionsMains.get(0).title);
		assertEquals("Oat", items.get(0).vctOptionsMains.get(0).vecoObjects.get(0).type);
		assertEquals(0.5, items.get(0).vctOptionsMains.get(0).vecoObjects.get(0).unitprice, 0);
	}

	// Events and attendees from a sync, check-in filters and counts; an event the next sync does
	// not reactivate goes with its attendees.
	@Test
	public void eventsAndAttendees() {
		CPEventDao events = new CPEventDao();
		CPEvent gala = new CPEvent();
		gala.eid = "E1";
		gala.Accountid = "A1";
		gala.isActive = "true";
		gala.EventAddress = "Main St";
		gala.SiteURL = "site.test";
		events.InsertEvent(gala);
		gala.name = "Gala";
		// The same eid again updates the event instead of adding a second row.
		events.InsertEvent(gala);
		Vector<CPEvent> all = events.SelectAllCPEvent("A1");
		assertEquals(1, all.size());
		assertEquals("Gala", all.get(0).name);
		assertEquals("site.test", events.GetCPEvent("E1").SiteURL);

		EventAttendeeDao attendees = new EventAttendeeDao();
		attendees.InsertEventAttendee(attendee("T1", "1"));
		attendees.InsertEventAttendee(attendee("T2", "0"));
		attendees.InsertEventAttendee(attendee("T3", ""));
		assertEquals("T1", attendees.SelectAllEventAttendee("E1", 2).get(0).attid);
		// With filter 5, one of the three attendees is left out.
		assertEquals(2, attendees.SelectAllEventAttendee("E1", 5).size());
		assertEquals(1, attendees.getcountforcheckins("E1", 0, null));
		// T1 ("1") counts as checked in and T2 ("0") as checked out; T3 with "" counts as neither.
		assertEquals("Checked-In: 1/3 | Checked-Out: 1/3", attendees.getEventAttendeeStats("E1"));

		SwiperAppUtils.events = all;
		// With no sync reactivating E1 between these calls, E1 is removed together with its
		// attendees.
		events.changeeventisActive();
		events.deleteeventwhereisactivefalse();
		assertNull(events.GetCPEvent("E1"));
		// False once no attendee of E1 is left.
		assertFalse(attendees.getcount("E1"));
	}

	// A local check-in and the server's record of the same attendee are listed together; the
	// server record is kept once per SFRID. The event sync time is kept per account.
	@Test
	public void checkInsAndSyncLog() {
		EventAttendeeCheckin local = new EventAttendeeCheckin();
		local.eid = "E1";
		local.attid = "T2";
		local.time = "t1";
		local.status = "true";
		// A local check-in has no SFRID, so it is listed with an empty serId.
		new CheckInDao().InsertCheckinRecord(local);
		CheckInRecord server = new CheckInRecord();
		server.accountNo = "A1";
		server.eventId = "E1";
		server.attendeeId = "T2";
		server.serId = "S1";
		server.isCheckIn = "1";
		CheckInRecordStore store = new CheckInRecordStore();
		store.InsertCheckIOonSFRecord(server);
		server.isCheckIn = "0";
		// S1 again replaces the first server record, so its status is now "0".
		store.InsertCheckIOonSFRecord(server);
		Vector<CheckInRecord> history = store.SelectChedinRecordsofAttendee("T2");
		assertEquals(2, history.size());
		// The local record is listed first.
		assertEquals("t1", history.get(0).checkTime);
		assertEquals("", history.get(0).serId);
		assertEquals("S1", history.get(1).serId);
		assertEquals("0", history.get(1).isCheckIn);

		SyncLogDao log = new SyncLogDao();
		log.InsertToSynclog("EventTableA1", "d1");
		log.InsertToSynclog("EventTableA1", "d2");
		assertEquals("d2", log.Selectsynctime("EventTableA1"));
		SwiperAppUtils.userAccount.accountId = "A2";
		// Sync times are kept per account: A2 gets "" rather than null.
		assertEquals("", log.Selectsynctime("EventTableA1"));
	}

	// A payment saved under the placeholder id before the charge, given the gateway's id, vault id
	// and status after it, then signed: the report lists it, and the cards on file include it.
	@Test
	public void transactions() {
		TransactionDao dao = new TransactionDao();
		TransactionObject payment = new TransactionObject();
		// The row is first saved under the placeholder id; UpdateTransactionResult finds it by
		// that id and sets T100.
		payment.transactionId = BaseMenuCardSipeICActivity.defaultPin;
		payment.paymentType = "Credit";
		payment.cardType = "Visa";
		payment.totalAmount = "10.00";
		payment.paymentStatus = "Pending";
		payment.loginAccount = "A1";
		payment.isSignAvailable = "false";
		dao.InsertTransaction(payment);
		payment.transactionId = "T100";
		payment.vaultguid = "V9";
		payment.paymentStatus = "success";
		dao.UpdateTransactionResult(payment, BaseMenuCardSipeICActivity.defaultPin);
		payment.isSignAvailable = "true";
		payment.customerSign = new byte[] { 1, 2 };
		dao.UpdateTransactionSignUpdate(payment);

		TransactionObject read = dao.SelectAll().get(0);
		assertEquals("T100", read.transactionId);
		assertEquals("V9", read.vaultguid);
		assertEquals("Visa", read.cardType);
		// Status "success" reads back as "Authorized".
		assertEquals("Authorized", read.transactionStatus);
		assertEquals("true", read.isSignAvailable);
		// Counted among the cards on file because it now has a vault id.
		assertEquals(1, dao.SelectAllWithVaultGuid().size());
	}

	private static Country country(String name, String abbrev, String code, String active) {
		Country country = new Country();
		country.setCountryobj(name, abbrev, code, "1", "1", active);
		return country;
	}

	private static NamePair state(String label, String description) {
		NamePair state = new NamePair();
		state.label = label;
		state.description = description;
		return state;
	}

	private static EventAttendee attendee(String attid, String isCheckIn) {
		EventAttendee attendee = new EventAttendee();
		attendee.eid = "E1";
		attendee.attid = attid;
		attendee.isCheckIn = isCheckIn;
		attendee.AccountNo = "A1";
		return attendee;
	}
}
