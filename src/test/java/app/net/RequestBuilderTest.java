package app.net;

import static org.junit.Assert.assertEquals;

import app.SwiperAppUtils;
import app.payment.CardDetails;
import app.payment.SmsSettings;

import com.jalnevo.swiper1.objects.TransactionItem;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/** The login and payment requests are well-formed and carry user text unchanged. */
@RunWith(RobolectricTestRunner.class)
public class RequestBuilderTest {

	// Parses the XML (failing on malformed input) and returns the text of each element by local name.
	static Map<String, String> texts(String xml) throws Exception {
		final Map<String, String> texts = new HashMap<String, String>();
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// Namespace awareness makes SAX fill localName; without it localName can be empty and
		// every text would land under one key.
		factory.setNamespaceAware(true);
		factory.newSAXParser().parse(new InputSource(new StringReader(xml)), new DefaultHandler() {
			StringBuilder text = new StringBuilder();
			// Text is reset when any element starts, so a parent keeps only the text after its
			// last child closes.
			public void startElement(String uri, String localName, String qName, Attributes attributes) { text.setLength(0); }
			public void characters(char[] ch, int start, int length) { text.append(ch, start, length); }
			// A later element with the same local name overwrites the earlier one.
			public void endElement(String uri, String localName, String qName) { texts.put(localName, text.toString()); text.setLength(0); }
		});
		return texts;
	}

	@Test
	public void loginRequest() throws Exception {
		// The password holds every XML special character, so unescaped output would either fail to
		// parse or come back changed.
		Map<String, String> login = texts(RequestBuilder.loginRequest("a&b@example.org", "p<w>&\"d", "1001"));
		assertEquals("a&b@example.org", login.get("username"));
		assertEquals("p<w>&\"d", login.get("password"));
		assertEquals("1001", login.get("accountId"));

		Map<String, String> verify = texts(RequestBuilder.loginRequestVerificationCode("a&b@example.org", "123456", "1001"));
		assertEquals("123456", verify.get("Code"));
	}

	// The payment order travels escaped inside the envelope and comes out as its own document.
	@Test
	public void paymentRequest() throws Exception {
		// paymentRequest reads only this static state, so every field the assertions check is set
		// first.
		SwiperAppUtils.userAccount = new SmsSettings();
		SwiperAppUtils.userAccount.accountId = "1001";
		SwiperAppUtils.userAccount.accountGuid = "guid-7";
		SwiperAppUtils.userAccount.userId = "ann";
		SwiperAppUtils.cardDetails = new CardDetails();
		SwiperAppUtils.cardDetails.firstName = "Ann";
		SwiperAppUtils.cardDetails.lastName = "O'Neil & Co";
		SwiperAppUtils.cardDetails.cardNumber = "4111111111111111";
		SwiperAppUtils.cardDetails.expiryDate = "12/30";
		TransactionItem item = new TransactionItem();
		item.description = "Tea & <Cake>";
		item.untPrice = 12.5;
		item.qty = 2;
		// cartItems is static and shared across tests; clearing it leaves exactly one ItemName.
		SwiperAppUtils.cartItems.clear();
		SwiperAppUtils.cartItems.add(item);
		SwiperAppUtils.totalAmount = 25.0;

		Map<String, String> envelope = texts(RequestBuilder.paymentRequest(""));
		// The instruction text is itself XML, so this second parse works only if the envelope
		// escaped it exactly once.
		Map<String, String> order = texts(envelope.get("instruction"));
		assertEquals("guid-7", order.get("AccountGuid"));
		assertEquals("1001", order.get("AccountID"));
		assertEquals("O'Neil & Co", order.get("BillingLastName"));
		assertEquals("4111111111111111", order.get("CardNumber"));
		assertEquals("Tea & <Cake>", order.get("ItemName"));
		assertEquals("2", order.get("Quantity"));
		assertEquals("Payment", order.get("TransactionType"));
		// totalAmount 25.0 is expected as "25.00", with two decimals.
		assertEquals("25.00", order.get("Total"));
	}
}
