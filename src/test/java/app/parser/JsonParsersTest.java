package app.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.PreferenceStore;
import app.SwiperAppUtils;
import app.db.DatabaseHelper;
import app.payment.EventSettings;
import app.payment.RegistrationForm;
import app.payment.ResponseFlags;
import app.payment.SmsSettings;

import com.jalnevo.swiper1.objects.TransactionItem;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The JSON replies: registration settings and forms, settings, geocode, scanned catalogue. */
@RunWith(RobolectricTestRunner.class)
public class JsonParsersTest {
	Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// The parsers write into static SwiperAppUtils fields shared by all tests, so each test
		// starts from reset state.
		DatabaseHelper.database = null;
		SwiperAppUtils.userAccount = new SmsSettings();
		SwiperAppUtils.userAccount.accountId = "1001";
		SwiperAppUtils.eventManager = new ResponseFlags();
	}

	/**
	 * The same registrant field is used by both the event form and the level form; an empty
	 * Options string is valid input.
	 */
	static final String FIELD = "{\"FLabel\":\"First name\",\"FName\":\"FirstName\",\"FType\":\"STRING\",\"Order\":\"1\",\"DValue\":\"\",\"Req\":true,\"Vis\":true,\"Options\":\"\"}";
	/**
	 * The question's choices are under "Foptions", separate from FType.
	 */
	static final String QUESTIONS = "[{\"Questions\":[{\"FLabel\":\"Meal\",\"FType\":\"Select List\",\"Order\":\"1\",\"DValue\":\"\",\"Req\":false,"
			+ "\"Vis\":true,\"Foptions\":\"Fish;Beef\",\"Sname\":\"Dinner\",\"SOrder\":\"1\",\"Id\":\"Q1\"}]}]";

	// Registration settings: levels, registrant fields, questions and the first account with a number.
	@Test
	public void eventRegistrationSettings() throws Exception {
		// A fresh EventSettings, so the get(0) reads below see what this parse added.
		SwiperAppUtils.attendeeManager = new EventSettings();
		new EventParser(context).parse(new JSONObject("{\"Anonymous\":\"false\",\"Mode\":\"Test\",\"UserStatus\":\"Enabled\","
				+ "\"Donation\":[{\"Label\":\"Gift\",\"SKU\":\"DON\",\"DefaultAmount\":\"10\",\"TaxDed\":100,\"LDA\":\"false\",\"Cname\":\"\"}],"
				+ "\"LevelList\":[{\"LID\":\"L1\",\"Order\":\"1\",\"LName\":\"Adult\",\"CName\":\"\",\"TINV\":100,\"AINV\":\"90\",\"Sdate\":\"\",\"Edate\":\"\","
				+ "\"TIN\":2,\"Price\":50,\"Taxp\":0,\"TaxDed\":10,\"AddFee\":0,\"AttendeeLabels\":[{\"Field\":\"Name\",\"value\":\"Guest\"}]}],"
				+ "\"ECNFields\":[" + FIELD + "],\"ECQFields\":" + QUESTIONS + ",\"EventAccounts\":["
				+ "{\"Accountno\":\"\",\"AccountName\":\"none\"},"
				+ "{\"Accountno\":\"1001\",\"AccountName\":\"Main\",\"AccountGUID\":\"guid-7\",\"CurrencyCode\":\"USD\",\"CreditCard\":true,\"Visa\":true,"
				+ "\"EmEx\":false,\"Amex\":false,\"Discover\":false,\"MasterCard\":true,\"JCB\":false,\"Ach\":true,\"CustomPay\":false,"
				+ "\"CustomNames\":\"\",\"FreePayment\":\"Free\",\"INvoice\":false,\"PurchaseOrder\":false}]}"));
		assertEquals("Test", SwiperAppUtils.attendeeManager.environment);
		// UserStatus lands in eventManager.firstAnswer.
		assertEquals("Enabled", SwiperAppUtils.eventManager.firstAnswer);
		assertEquals(10.0, SwiperAppUtils.attendeeManager.theme.registeredFeeRate, 0);
		assertEquals("L1", SwiperAppUtils.attendeeManager.levels.get(0).LID);
		assertEquals(2, SwiperAppUtils.attendeeManager.levels.get(0).TIN);
		assertEquals(50.0, SwiperAppUtils.attendeeManager.levels.get(0).Price, 0);
		assertEquals("FirstName", SwiperAppUtils.attendeeManager.formFields.get(0).fieldName);
		assertEquals("Q1", SwiperAppUtils.attendeeManager.questions.get(0).key);
		// The account with an empty Accountno is skipped, leaving one of the two entries.
		assertEquals(1, SwiperAppUtils.accountInfoList.size());
		// accountType holds the AccountGUID, not a type name.
		assertEquals("guid-7", SwiperAppUtils.accountInfoList.get(0).accountType);
	}

	// Level form: stored under its level id; a refused user is told so.
	@Test
	public void levelForm() throws Exception {
		new FormFieldsHandler(context).parse(new JSONObject("{\"Lid\":\"L1\",\"Mode\":\"Live\",\"UserStatus\":\"Access Denied\","
				+ "\"LCNFields\":[" + FIELD + "],\"LCQFields\":" + QUESTIONS + "}"));
		RegistrationForm form = SwiperAppUtils.registrationForms.get("L1");
		assertEquals("FirstName", form.fields.get(0).fieldName);
		// The question's type holds the Foptions text "Fish;Beef", not its FType "Select List".
		assertEquals("Fish;Beef", form.questionList.get(0).type);
		// UserStatus "Access Denied" is replaced by the message "User does not exist".
		assertEquals("User does not exist", SwiperAppUtils.eventManager.firstAnswer);
	}

	// Settings: flags on only for "1", the order mode split at "::", the reader name mapped.
	@Test
	public void settings() throws Exception {
		// Cleared first, so the assertion below proves the parser set it.
		SwiperAppUtils.readerType = "";
		new SettingsParser().parser(new JSONObject("{\"Settings\":["
				+ "{\"Key\":\"GeneralSettings\",\"Value\":[{\"UserInfo\":\"ann@example.org\",\"salesTaxOn\":\"1\",\"salesTaxAmt\":\"8.5\",\"salesTaxDedOn\":\"0\"}]},"
				+ "{\"Key\":\"EmailReceiptSettings\",\"Value\":[{\"emailReceiptOn\":\"1\",\"thankYouMessage\":\"Thanks\",\"notificationEmails\":\"\"}]},"
				+ "{\"Key\":\"OrderMode\",\"Value\":\"Live::Custom\"},{\"Key\":\"deviceName\",\"Value\":\"Swiper1-IV\"}]}"),
				new PreferenceStore(context), "");
		// The JSON sends "1" and "0" as strings; only "1" turns a flag on.
		assertTrue(SwiperAppUtils.storeSettings.salesTaxOn);
		assertFalse(SwiperAppUtils.storeSettings.salesTaxDedOn);
		assertEquals(8.5, SwiperAppUtils.storeSettings.salesTaxAmount, 0);
		assertTrue(SwiperAppUtils.receiptSettings.emailReceiptOn);
		assertEquals("Thanks", SwiperAppUtils.receiptSettings.thankYouMessage);
		// "Live::Custom" is split at "::" and the part before it is kept.
		assertEquals("Live", SwiperAppUtils.environmentName);
		// The device name "Swiper1-IV" is mapped to the reader type "Swiper1-Bluetooth".
		assertEquals("Swiper1-Bluetooth", SwiperAppUtils.readerType);
	}

	// Geocode: the first result's place and coordinates; a result without geometry gives an empty place.
	@Test
	public void geocode() throws Exception {
		List<HashMap<String, String>> places = new GeocodeParser().parse(new JSONObject("{\"status\":\"OK\",\"results\":["
				+ "{\"formatted_address\":\"1 Main St\",\"geometry\":{\"location\":{\"lat\":38.9,\"lng\":-77.03}}},{\"formatted_address\":\"x\"}]}"));
		assertEquals("1 Main St", places.get(0).get("formatted_address"));
		// Coordinates come back as strings and must be parsed.
		assertEquals(38.9, Double.parseDouble(places.get(0).get("lat")), 0);
		assertEquals(-77.03, Double.parseDouble(places.get(0).get("lng")), 0);
		// A result without geometry gives an empty map, so even its formatted_address is dropped.
		assertTrue(places.get(1).isEmpty());
	}

	// Scanned catalogue: products with prices and options grouped by type.
	@Test
	public void catalogue() throws Exception {
		new OrderParser().parse(new JSONObject("{\"UserName\":\"ann\",\"AccountId\":\"1001\",\"VNo\":\"2\",\"products\":["
				+ "{\"SKU\":\"TS-1\",\"Name\":\"T-shirt\",\"pLabel\":\"Shirt\",\"Price\":\"20\",\"Tax\":\"5\",\"TaxDeductble\":\"0\",\"Category\":\"Clothes\","
				+ "\"CategoryImage\":\"none\",\"isActive\":\"true\",\"Prices\":[{\"itemName\":\"Small\",\"label\":\"S\",\"price\":\"18\",\"sku\":\"TS-S\",\"isDefault\":\"1\"}],"
				+ "\"Options\":[{\"optionname\":\"Colour\",\"optiontype\":\"Red\",\"optionprice\":\"1\",\"imageid\":\"\",\"isActive\":\"1\"},"
				+ "{\"optionname\":\"Colour\",\"optiontype\":\"Blue\",\"optionprice\":\"2\",\"imageid\":\"\",\"isActive\":\"0\"}]}]}"),
				false, false, null, context);
		TransactionItem item = SwiperAppUtils.itemHistory.get(0);
		assertEquals("TS-1", item.sku);
		// The product's Price string "20" becomes untPrice 20.0; each Prices entry (here "18")
		// becomes its own price object.
		assertEquals(20.0, item.untPrice, 0);
		assertEquals("Clothes", item.categoryId);
		assertEquals(18.0, item.vctMultiPriceObjects.get(0).untPrice, 0);
		// Both Colour options form one group, including the one with isActive "0".
		assertEquals(2, item.vctOptionsMains.get(0).vecoObjects.size());
	}
}
