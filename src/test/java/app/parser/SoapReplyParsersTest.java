package app.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.SwiperAppUtils;
import app.payment.ConnectCampaignForm;
import app.payment.SmsSettings;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/** The SOAP replies, parsed the way SalesForceClient parses them (namespace-aware SAX). */
@RunWith(RobolectricTestRunner.class)
public class SoapReplyParsersTest {
	Context context = RuntimeEnvironment.getApplication();

	/**
	 * Wraps the body in a SOAP envelope whose namespace uses the s prefix, so the handlers see a
	 * real Envelope/Body pair.
	 */
	static void parse(DefaultHandler handler, String body) throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.newSAXParser().parse(new InputSource(new StringReader(
				"<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>" + body + "</s:Body></s:Envelope>")), handler);
	}

	/**
	 * Element names are built from the method name, e.g. "Swiper1Login" gives Swiper1LoginResponse
	 * and Swiper1LoginResult.
	 */
	static String login(String result, String code) {
		return "<" + result + "Response xmlns=\"http://tempuri.org/\"><" + result + "Result><ResultCode>" + code + "</ResultCode>"
				+ "<Access_token>tok-1</Access_token><InstanceURL>https://instance.example</InstanceURL><AccountGuid>guid-7</AccountGuid>"
				+ "<ShoutOUTPermission><Record>true</Record><Send>true</Send></ShoutOUTPermission>"
				+ "<SMSAccountList><SMSAccount><Name>Main</Name><Phone>+15550001</Phone></SMSAccount></SMSAccountList>"
				+ "</" + result + "Result></" + result + "Response>";
	}

	// Kiosk exit login: ResultCode 1 lets the screen in with the parsed account; any other code does not.
	@Test
	public void loginReply() throws Exception {
		LoginXmlHandler handler = new LoginXmlHandler(context);
		parse(handler, login("Swiper1Login", "1"));
		// ResultCode 1 sets isWaitingForResponse.
		assertTrue(SwiperAppUtils.isWaitingForResponse);
		SmsSettings user = handler.getLoggedInUserInfo();
		assertEquals("tok-1", user.authCode);
		assertEquals("https://instance.example", user.instanceUrl);
		assertEquals("guid-7", user.accountGuid);

		// A new handler, so nothing parsed the first time carries into the second parse.
		parse(handler = new LoginXmlHandler(context), login("Swiper1Login", "0"));
		assertFalse(SwiperAppUtils.isWaitingForResponse);
	}

	// Login screen: the request-code reply leaves its ResultCode in requestCodeResult; a verified code
	// publishes the account with its SMS accounts, a refused one clears it.
	@Test
	public void requestAndVerifyCodeReplies() throws Exception {
		parse(new LoginVerifyXmlHandler(context), "<Swiper1LoginRequestCodeResponse xmlns=\"http://tempuri.org/\"><Swiper1LoginRequestCodeResult>"
				+ "<ResultCode>1</ResultCode></Swiper1LoginRequestCodeResult></Swiper1LoginRequestCodeResponse>");
		// requestCodeResult keeps the raw ResultCode string.
		assertEquals("1", SwiperAppUtils.requestCodeResult);

		parse(new LoginVerifyXmlHandler(context), login("Swiper1LoginVerifyCode", "1"));
		assertEquals("tok-1", SwiperAppUtils.userAccount.authCode);
		// An SMS account's Phone is stored in value.
		assertEquals("+15550001", SwiperAppUtils.userAccount.smsAccounts.get(0).value);
		// The Send permission is kept as the string "true", not as a boolean.
		assertEquals("true", SwiperAppUtils.userAccount.shoutoutSend);

		parse(new LoginVerifyXmlHandler(context), login("Swiper1LoginVerifyCode", "0"));
		// A refused code sets userAccount to null, so code reading SwiperAppUtils.userAccount
		// afterwards has to handle null.
		assertNull(SwiperAppUtils.userAccount);
	}

	// Payment: the result is published when OperationResult closes; ResultData is also the message shown when not approved.
	@Test
	public void paymentReply() throws Exception {
		parse(new OperationResultHandler(context), "<OperationResponse xmlns=\"https://service.example/PaymentService/\"><OperationResult>"
				+ "<AuthorizationCode>123456</AuthorizationCode><ResultCode>0</ResultCode><ResultData>Transaction success</ResultData>"
				+ "<TransactionNumber>T-100</TransactionNumber><VaultGUID>V-1</VaultGUID></OperationResult></OperationResponse>");
		assertEquals("0", SwiperAppUtils.lastOperationResult.ResultCode);
		assertEquals("T-100", SwiperAppUtils.lastOperationResult.TransactionNumber);
		assertEquals("V-1", SwiperAppUtils.lastOperationResult.VaultGUID);
		// ResultData is copied into paymentErrorMessage even when ResultCode is 0.
		assertEquals("Transaction success", SwiperAppUtils.paymentErrorMessage);
	}

	// Campaigns: a blank first entry, entries without alias dropped, sorted by name; forms stored under the key.
	@Test
	public void campaignAndFormReplies() throws Exception {
		parse(new CampaignFormListHandler(context, null), "<GetActiveCampaignListResponse xmlns=\"https://service.example/AuthService/\"><GetActiveCampaignListResult>"
				+ "<connectCampaign><alias>z</alias><name>Zoo</name><organizationAlias>org</organizationAlias></connectCampaign>"
				+ "<connectCampaign><alias></alias><name>None</name><organizationAlias>org</organizationAlias></connectCampaign>"
				+ "<connectCampaign><alias>a</alias><name>Art</name><organizationAlias>GiveBig:org</organizationAlias></connectCampaign>"
				+ "</GetActiveCampaignListResult></GetActiveCampaignListResponse>");
		// Three entries: the blank first one plus the two with an alias; "None" with an empty
		// alias is dropped.
		assertEquals(3, SwiperAppUtils.campaignInfoList.size());
		assertEquals("", SwiperAppUtils.campaignInfoList.get(0).campaignId);
		// Art precedes Zoo although it came last, so sorting by name happens after the blank entry
		// is placed.
		assertEquals("Art", SwiperAppUtils.campaignInfoList.get(1).campaignName);
		// organizationAlias is kept whole, including its "GiveBig:" prefix.
		assertEquals("GiveBig:org", SwiperAppUtils.campaignInfoList.get(1).campaignOption);
		assertEquals("z", SwiperAppUtils.campaignInfoList.get(2).campaignId);

		// The second argument is the campaign key the forms are stored under.
		parse(new CampaignFormListHandler(context, "z"), "<GetActiveFormListResponse xmlns=\"https://service.example/AuthService/\"><GetActiveFormListResult>"
				+ "<form><formGUID>G1</formGUID><formID>11</formID><formName>Gala</formName></form></GetActiveFormListResult></GetActiveFormListResponse>");
		Vector<ConnectCampaignForm> forms = SwiperAppUtils.campaignForms.get("z");
		// One form in the reply yields two entries; the parsed form sits at index 1.
		assertEquals(2, forms.size());
		assertEquals("G1", forms.get(1).formId);
		// formId takes formGUID, not formID "11"; formName goes into campaignNameValue.
		assertEquals("Gala", forms.get(1).campaignNameValue);
	}

	// Contact search: contacts with an id are listed; an invalid-session fault is counted.
	@Test
	public void contactSearchReply() throws Exception {
		// Reset so the count after the single fault is exactly 1.
		SwiperAppUtils.swipeCount = 0;
		parse(new ContactSearchHandler(context), "<ContactSearchResponse xmlns=\"http://soap.sforce.com/schemas/class/CnP_PaaS/CnP_InfoService\">"
				+ "<result><SF_Email>ann@example.org</SF_Email><SF_FirstName>Ann</SF_FirstName><SF_Id>003A</SF_Id><SF_LastName>Lee</SF_LastName><SF_Zipcode>10001</SF_Zipcode></result>"
				+ "<result><SF_FirstName>No</SF_FirstName><SF_Id></SF_Id></result></ContactSearchResponse>");
		// The second result has an empty SF_Id and is not listed.
		assertEquals(1, SwiperAppUtils.contacts.size());
		assertEquals("003A", SwiperAppUtils.contacts.get(0).id);
		// The full name is the first name, a space and the last name.
		assertEquals("Ann Lee", SwiperAppUtils.contacts.get(0).getFullname());
		assertEquals("10001", SwiperAppUtils.contacts.get(0).zipcode);

		// The fault arrives inside Body, where a SOAP fault normally appears.
		parse(new ContactSearchHandler(context), "<s:Fault><faultcode>sf:INVALID_SESSION_ID</faultcode><faultstring>Invalid Session ID</faultstring></s:Fault>");
		assertEquals(1, SwiperAppUtils.swipeCount);
	}

	// OAuth (XML form): the token and instance reach the account; an error leaves them alone.
	@Test
	public void oauthReply() throws Exception {
		// OAuthHandler writes into the existing account, so one must be in place first.
		SwiperAppUtils.userAccount = new SmsSettings();
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		// The OAuth reply is parsed bare, without a SOAP envelope.
		factory.newSAXParser().parse(new InputSource(new StringReader("<OAuth><access_token>tok-2</access_token>"
				+ "<instance_url>https://instance.example</instance_url></OAuth>")), new OAuthHandler(context));
		assertEquals("tok-2", SwiperAppUtils.userAccount.authCode);
		assertEquals("https://instance.example", SwiperAppUtils.userAccount.instanceUrl);

		factory.newSAXParser().parse(new InputSource(new StringReader("<OAuth><error>invalid_grant</error></OAuth>")), new OAuthHandler(context));
		// The token from the earlier parse survives the error reply.
		assertEquals("tok-2", SwiperAppUtils.userAccount.authCode);
	}

	// Registration: the text of result, and only a SaveRegistrantAttendee result, reaches the listener.
	@Test
	public void registrationReply() throws Exception {
		final List<String> results = new ArrayList<String>();
		EventRegistrationHandler handler = new EventRegistrationHandler(context);
		// Despite its name, this call registers the listener.
		handler.getEventRegistrationResultListener(results::add);
		parse(handler, "<SaveRegistrantAttendeeResponse xmlns=\"http://soap.sforce.com/schemas/class/CnP_PaaS_EVT/MobileClass\"><result>REG-42</result></SaveRegistrantAttendeeResponse>");
		// The same handler sees a result under another response element and must not pass it on.
		parse(handler, "<generateRegistrantResponseResponse><result>{}</result></generateRegistrantResponseResponse>");
		assertEquals(1, results.size());
		assertEquals("REG-42", results.get(0));
	}
}
