package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import app.Endpoints;
import app.net.SoapConnection;

import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Document;

/** The login rules of the auth service, reached as the login screen reaches it (hosts file, trusted certificate). */
@RunWith(RobolectricTestRunner.class)
public class AuthServiceTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    // Posted as SalesForceClient.sendRequest posts a "login" call; the reply is read by element local name.
    static Document call(String api, String body) throws Exception {
        String xml = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">"
                + "<soapenv:Header/><soapenv:Body>" + body + "</soapenv:Body></soapenv:Envelope>";
        InputStream reply = new SoapConnection().soapPost(xml, new URL(Endpoints.authUrl), "http://tempuri.org/IAuth/" + api);
        assertNotNull(reply);
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(reply);
    }

    static String text(Document reply, String name) {
        return reply.getElementsByTagNameNS("*", name).item(0).getTextContent();
    }

    static Document login(String accountId, String email, String password) throws Exception {
        return call("Swiper1Login", "<tem:Swiper1Login><tem:accountId>" + accountId + "</tem:accountId><tem:username><![CDATA["
                + email + "]]></tem:username><tem:password><![CDATA[" + password + "]]></tem:password></tem:Swiper1Login>");
    }

    static Document requestCode(String accountId, String email) throws Exception {
        return call("Swiper1LoginRequestCode", "<tem:Swiper1LoginRequestCode><tem:accountId>" + accountId
                + "</tem:accountId><tem:email><![CDATA[" + email + "]]></tem:email></tem:Swiper1LoginRequestCode>");
    }

    static Document verifyCode(String accountId, String email, String code) throws Exception {
        return call("Swiper1LoginVerifyCode", "<tem:Swiper1LoginVerifyCode><tem:accountId>" + accountId + "</tem:accountId><tem:email><![CDATA["
                + email + "]]></tem:email><tem:Code><![CDATA[" + code + "]]></tem:Code></tem:Swiper1LoginVerifyCode>");
    }

    // The password the account holds lets it in, with its GUID, instance and flags; a wrong password or account number does not.
    @Test
    public void passwordLogin() throws Exception {
        Document reply = login("40123", "Clerk@HarbourFund.example", "Harbour#2024");
        assertEquals("1", text(reply, "ResultCode"));
        assertEquals("6f1c2b7e-4d3a-4c8e-9a51-2e7d0b9c4f10", text(reply, "AccountGuid"));
        assertEquals("https://instance.crm.example", text(reply, "InstanceURL"));
        assertEquals("true", text(reply, "Ach"));

        assertEquals("0", text(login("40123", "clerk@harbourfund.example", "harbour#2024"), "ResultCode"));
        assertEquals("0", text(login("52876", "clerk@harbourfund.example", "Harbour#2024"), "ResultCode"));
    }

    // A code is mailed only to a known user, lets that user in once, and a wrong code does not.
    @Test
    public void codeLogin() throws Exception {
        assertEquals("0", text(requestCode("52876", "nobody@norththeatre.example"), "ResultCode"));
        assertEquals("1", text(requestCode("52876", "events@norththeatre.example"), "ResultCode"));
        String code = StandInServer.lastMail("events@norththeatre.example").replaceAll("\\D", "");
        assertEquals(6, code.length());

        String wrong = String.format("%06d", (Integer.parseInt(code) + 1) % 1000000);
        assertEquals("0", text(verifyCode("52876", "events@norththeatre.example", wrong), "ResultCode"));
        Document reply = verifyCode("52876", "events@norththeatre.example", code);
        assertEquals("1", text(reply, "ResultCode"));
        assertEquals("North Street Theatre", text(reply, "AccountName"));
        assertEquals("0", text(verifyCode("52876", "events@norththeatre.example", code), "ResultCode"));
    }
}
