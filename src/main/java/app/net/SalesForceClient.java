/*
 * Sends SOAP and OAuth requests to the payment, auth and Salesforce endpoints through
 * SoapConnection. Each response is either streamed into a namespace-aware SAX parser with external
 * entities switched off, or read as text. Failures are not thrown to callers; they are reported by
 * writing a status message into SwiperAppUtils.lastStatus. Most Salesforce calls build their URL
 * from SwiperAppUtils.userAccount's instance URL, which sendRequestOath refreshes along with the
 * access token. Listeners set through setSFListener and getEventRegistrationResultListener hear
 * about session retries and registration failures.
 */
package app.net;

import android.util.Log;

import app.Endpoints;
import app.EventRegistrationListener;
import app.SessionIdListener;
import app.SwiperAppUtils;
import app.database.AccountInfoDao;
import app.database.CheckInRecordStore;
import app.database.SettingsDao;
import app.parser.BaseXmlHandler;
import app.parser.SyncResponseParser;
import app.payment.InstanceSession;
import app.payment.ResponseFlags;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.SocketTimeoutException;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class SalesForceClient {

    /**
     * Static, so one count is shared by every client. Three Salesforce calls raise it when no
     * response stream comes back and reset it to 0 when one does.
     */
    public static int sessionRetryCount;

    public EventRegistrationListener eventRegistrationListener;

    public SessionIdListener sfSessionListener;

    public SalesForceClient(ResponseCallback responseCallback) {
    }

    /**
     * Overwrites the shared status, so only the most recent failure message survives.
     */
    public void handleUIRequest(String message) {
        SwiperAppUtils.lastStatus = message;
    }

    /**
     * Returns the index just past the brace that closes the object opening at start. It counts
     * nested braces but ignores braces inside double-quoted strings. For {"a":"}"} starting at 0,
     * the quoted brace at index 6 is skipped and the brace at index 8 brings depth to 0, so 9 is
     * returned. Unbalanced braces return text.length(), keeping the rest of the text.
     */
    private static int objectEnd(String text, int start) {
        int depth = 0;
        boolean inString = false;
        for (int i = start; i < text.length(); i++) {
            char c = text.charAt(i);
            if (inString) {
                // Skips the character after a backslash, so an escaped quote does not end the
                // string.
                if (c == '\\') i++;
                else if (c == '"') inString = false;
            } else if (c == '"') inString = true;
            else if (c == '{') depth++;
            else if (c == '}' && --depth == 0) return i + 1;
        }
        return text.length();
    }

    /**
     * Posts SaveRegistrantAttendee to the MobileClass service and returns the reply as text cut
     * down to its first JSON object. An empty string is returned when no stream comes back or when
     * anything throws, including a null userAccount.
     */
    public String generateRegistrantResponse(String xmlReq, BaseXmlHandler parser) {
        SoapConnection connection;
        connection = new SoapConnection();
        String jsonBody = "";
        String methodName = "SaveRegistrantAttendee";
        InputStream inputStream;
        try {

            // The endpoint is the current account's instance URL plus the MobileClass service
            // path.
            inputStream = connection.soapSalesForceSearchRequest(xmlReq,
                    new URL(
                            SwiperAppUtils.userAccount.getinstanceUrl() + "/services/Soap/class/CnP_PaaS_EVT/MobileClass"),
                    methodName);
            if (inputStream != null) {
                // No charset is given, so the platform default charset decodes the reply.
                Reader br = new InputStreamReader(inputStream);

                StringBuilder sb = new StringBuilder();
                char[] buffer = new char[4096];
                while (true) {                                // fill the sb builder with the incoming characters
                    int numReadSomeChars = br.read(buffer);
                    if (-1 == numReadSomeChars) break;
                    sb.append(buffer, 0, numReadSomeChars);
                }
                jsonBody = sb.toString();
                if (jsonBody.contains("{")) {
                    // Cuts from the first "{" to the "}" that closes it, e.g. "x{"a":1}y"
                    // gives {"a":1}.
                    int start = jsonBody.indexOf("{");
                    jsonBody = jsonBody.substring(start, objectEnd(jsonBody, start));
                    return jsonBody;
                } else {
                    // Text with no opening brace is returned whole.
                    return jsonBody;
                }

            } else {
                return jsonBody;
            }


        } catch (Exception e) {
            // Every exception, not only a timeout, gives the same status and an empty result.
            handleUIRequest("Socket TimeOut");
            return "";
        }

    }

    // Auth and Sync voids
    public void sendRequest(String inputXML, DefaultHandler handler, String methodName, String requestFor) {
        // Chooses the endpoint from requestFor, ignoring case. "payment" posts to
        // Endpoints.paymentUrl and "salesForce" sends ContactSearch to the account's instance. Any
        // other value posts to Endpoints.authUrl. Both tempuri routes use the tempuri namespace
        // plus methodName as the SOAP action.
        SoapConnection connection;
        connection = new SoapConnection();


        try {
            InputStream inputStream = null;

            if (requestFor.equalsIgnoreCase("payment")) {
                inputStream = connection.soapPostPayment(inputXML,
                        new URL(Endpoints.paymentUrl), "http://tempuri.org/" + methodName);
            } else if (requestFor.equalsIgnoreCase("salesForce")) {

                // With no user account the stream stays null, and the method returns without
                // parsing or reporting anything.
                if (SwiperAppUtils.userAccount != null) {
                    //for SalesForce
                    inputStream = connection.soapSalesForceSearchRequest(inputXML,
                            new URL(
                                    SwiperAppUtils.userAccount.getinstanceUrl() + "/services/Soap/class/CnP_PaaS/CnP_InfoService"),
                            "ContactSearch");
                }
            }
            // SalesForce end

            else
                inputStream = connection.soapPost(inputXML,
                        new URL(Endpoints.authUrl), "http://tempuri.org/" + methodName);

            if (inputStream != null) {
                SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
                saxParserFactory.setNamespaceAware(true);
                SAXParser saxParser = saxParserFactory.newSAXParser();
                XMLReader xmlReader = saxParser.getXMLReader();
                // External general and parameter entities are turned off, so entities declared in
                // a response are not fetched or expanded.
                xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

                xmlReader.setContentHandler(handler);
                // A null handler skips parsing, but the stream is still closed below.
                if (handler != null)
                    xmlReader.parse(new InputSource(inputStream));
                inputStream.close();
            }
        } catch (ConnectTimeoutException e) {
            // Both timeout types and every other exception end in the same status, and nothing
            // reaches the caller.
            e.printStackTrace();
            handleUIRequest("Socket TimeOut");
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            handleUIRequest("Socket TimeOut");
        } catch (Exception e) {
            handleUIRequest("Socket TimeOut");
        }

    }

    /**
     * Returns 1 once a response stream arrives, whether or not a handler parsed it. Returns 0 when
     * none arrives or anything throws. The target is the fixed Endpoints.auth2Url rather than the
     * account instance, and methodName is the action.
     */
    public int sendRequestConnectCampaign(String inputXML, DefaultHandler handler, String methodName) {
        SoapConnection connection;
        connection = new SoapConnection();
        try {
            InputStream inputStream = connection.soapSalesForceSearchRequest(inputXML,
                    new URL(Endpoints.auth2Url),
                    methodName);
            if (inputStream != null) {
                SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
                saxParserFactory.setNamespaceAware(true);
                SAXParser saxParser = saxParserFactory.newSAXParser();
                XMLReader xmlReader = saxParser.getXMLReader();
                xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

                xmlReader.setContentHandler(handler);
                if (handler != null)
                    xmlReader.parse(new InputSource(inputStream));
                return 1;
            } else {
                return 0;
            }
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
            handleUIRequest("Socket TimeOut");
            return 0;
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            handleUIRequest("Socket TimeOut");
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            handleUIRequest("Socket TimeOut");
            return 0;
        }
    }

    // SalesForce sync data voids
    public int sendRequestSalesForce(String inputXML, DefaultHandler handler, String methodName) {
        // Returns the updated sessionRetryCount. This is 0 after a stream arrives, or the
        // incremented value on a null stream, so two empty replies in a row return 1 and then 2.
        // An exception returns 0 and leaves the count as it was.
        SoapConnection connection;


        connection = new SoapConnection();
        try {
            InputStream inputStream = connection.soapSalesForceSearchRequest(inputXML,
                    new URL(
                            SwiperAppUtils.userAccount.getinstanceUrl() + "/services/Soap/class/CnP_PaaS/CnP_InfoService"),
                    "ContactSearch");
            if (inputStream != null) {
                // Reset before parsing, so a parse failure caught below still leaves the count at
                // 0.
                sessionRetryCount = 0;
                SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
                saxParserFactory.setNamespaceAware(true);
                SAXParser saxParser = saxParserFactory.newSAXParser();
                XMLReader xmlReader = saxParser.getXMLReader();
                xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

                xmlReader.setContentHandler(handler);
                if (handler != null)
                    xmlReader.parse(new InputSource(inputStream));
            } else {
                sessionRetryCount++;
            }
            return sessionRetryCount;
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
            handleUIRequest("Socket TimeOut");
            return 0;
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            handleUIRequest("Socket TimeOut");
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            handleUIRequest("Socket TimeOut");
        }
        // Reached only from the general catch, which, unlike the two timeout catches, does not
        // return itself.
        return 0;
    }

    public void setSFListener(SessionIdListener sfSessionListener) {
        this.sfSessionListener = sfSessionListener;
    }

    /**
     * Opens inputXML as the request URL and reads the whole reply as text.
     * SwiperAppUtils.retryAttempts ends at 0 only when the reply holds a non-empty instance URL
     * and access token. It is set to 1 when either is empty, when the reply lacks instance_url, or
     * when any exception is thrown.
     */
    public void sendRequestOath(String inputXML, DefaultHandler handler) {
        SoapConnection connection;


        connection = new SoapConnection();
        String methodName = "RequestOath";
        try {
            InputStream inputStream = connection.makeRequest(new URL(inputXML), methodName);
            Reader br = new InputStreamReader(inputStream);
            StringBuilder sb = new StringBuilder();
            char[] buffer = new char[4096];
            while (true) {                                // fill the sb builder with the incoming characters
                int numReadSomeChars = br.read(buffer);
                if (-1 == numReadSomeChars) break;
                sb.append(buffer, 0, numReadSomeChars);
            }
            if (sb.toString().contains("instance_url")) {
                SwiperAppUtils.retryAttempts = 0;
                InstanceSession session = new InstanceSession();
                // getString throws when a key is absent, for example a reply with instance_url but
                // no access_token. That case lands in the general catch and sets retryAttempts to
                // 1.
                JSONObject jsonObject = new JSONObject(sb.toString());
                session.setInstantUrl(jsonObject.getString("instance_url"));
                session.setAcessToken(jsonObject.getString("access_token"));

                // The instance URL is replaced only when non-empty, so an empty value keeps the
                // previous URL for later calls.
                if (session.instanceUrl != null && !session.instanceUrl.equalsIgnoreCase("")) {
                    SwiperAppUtils.userAccount.instanceUrl = session.instanceUrl;
                } else {
                    SwiperAppUtils.retryAttempts = 1;
                }
                // The account is saved through AccountInfoDao only when a token is present. An
                // updated instance URL alone stays in memory.
                if (session.accessToken != null && !session.accessToken.equalsIgnoreCase("")) {
                    SwiperAppUtils.userAccount.authCode = session.accessToken;
                    AccountInfoDao accountInfoDao = new AccountInfoDao();
                    accountInfoDao.UpdateSFDetails(SwiperAppUtils.userAccount);
                } else {
                    SwiperAppUtils.retryAttempts = 1;
                }
            } else {
                // A reply without instance_url is handled as a failed authorisation. The token is
                // cleared and saved, event settings are reset to a fresh ResponseFlags, and cached
                // events, attendees and both check-in stores are emptied.
                SwiperAppUtils.retryAttempts = 1;
                SwiperAppUtils.userAccount.authCode = "";
                AccountInfoDao accountInfoDao = new AccountInfoDao();
                accountInfoDao.UpdateSFDetails(SwiperAppUtils.userAccount);
                SwiperAppUtils.eventManager = new ResponseFlags();
                SettingsDao settingsDao = new SettingsDao();
                settingsDao.setEventSettings(SwiperAppUtils.eventManager);
                //delete event in syncEventTables
                app.database.CPEventDao cpEventDao = new app.database.CPEventDao();
                cpEventDao.DeleteAll();
                app.database.EventAttendeeDao eventAttendeeDao = new app.database.EventAttendeeDao();
                eventAttendeeDao.DeleteAll();
                app.database.CheckInRecordStore checkInRecordStore = new CheckInRecordStore();
                checkInRecordStore.DeleteAll();
                app.database.CheckInDao checkInDao = new app.database.CheckInDao();
                checkInDao.DeleteAll();
                app.database.SyncLogDao syncLogDao = new app.database.SyncLogDao();
                // The sync log key joins "EventTable" with the account id; account 42 gives
                // EventTable42.
                syncLogDao.deleteEventSync("EventTable" + SwiperAppUtils.userAccount.accountId);
            }
        } catch (ConnectTimeoutException e) {
            // All three catches set retryAttempts to 1 and the same status. The two timeout
            // catches also log the exception under their own tag.
            Log.e("ConnException e", e.toString());
            e.printStackTrace();
            handleUIRequest("Socket TimeOut");
            SwiperAppUtils.retryAttempts = 1;
        } catch (SocketTimeoutException e) {
            Log.e("SockException e", e.toString());
            e.printStackTrace();
            handleUIRequest("Socket TimeOut");
            SwiperAppUtils.retryAttempts = 1;
        } catch (Exception e) {
            e.printStackTrace();
            handleUIRequest("Socket TimeOut");
            SwiperAppUtils.retryAttempts = 1;
        }
    }

    /**
     * Calls AuthenticateMobile on the MobileClass service and feeds the reply to the handler.
     * Parser setup and parse errors are only printed, so they neither report a status nor change
     * sessionRetryCount, which was already reset to 0. An outer exception, for example from a null
     * userAccount, is also only printed.
     */
    public void sendRequestSalesForceForRequestAuthorize(String inputXML, DefaultHandler handler) {
        SoapConnection connection = new SoapConnection();
        //         call invoked for Authorize
        String methodName = "AuthenticateMobile";
        try {
            InputStream inputStream = connection.soapSalesForceSearchRequest(inputXML,
                    new URL(
                            SwiperAppUtils.userAccount.getinstanceUrl() + "/services/Soap/class/CnP_PaaS_EVT/MobileClass"),
                    methodName);

            if (inputStream != null) {
                sessionRetryCount = 0;
                SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
                saxParserFactory.setNamespaceAware(true);
                SAXParser saxParser;
                try {
                    saxParser = saxParserFactory.newSAXParser();

                    XMLReader xmlReader = saxParser.getXMLReader();
                    xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

                    xmlReader.setContentHandler(handler);
                    if (handler != null)
                        xmlReader.parse(new InputSource(inputStream));

                } catch (SAXException e) {
                    e.printStackTrace();
                } catch (ParserConfigurationException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                // Each null stream raises the shared count and passes the new value to
                // sfSessionListener, if one is set.
                sessionRetryCount++;
                if (sfSessionListener != null)
                    sfSessionListener.SFSessionIdRequre(sessionRetryCount);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /////////// Event Sync ///////// Start /////////

    public boolean sendRequestSalesForceForEvent(String inputXML, DefaultHandler handler) {
        // Returns true when a response stream arrived, or when an exception was thrown before the
        // retry step. Returns false only after a null stream, once sessionRetryCount has been
        // raised and passed to sfSessionListener.
        SoapConnection connection;
        connection = new SoapConnection();
        //         call invoked for Event Sync
        String methodName = "GetEventList";
        try {
            InputStream inputStream = connection.soapSalesForceSearchRequest(inputXML,
                    new URL(
                            SwiperAppUtils.userAccount.getinstanceUrl() + "/services/Soap/class/CnP_PaaS_EVT/MobileClass"),
                    methodName);

            if (inputStream != null) {
                sessionRetryCount = 0;
                SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
                saxParserFactory.setNamespaceAware(true);
                SAXParser saxParser;
                try {
                    saxParser = saxParserFactory.newSAXParser();

                    XMLReader xmlReader = saxParser.getXMLReader();
                    xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

                    xmlReader.setContentHandler(handler);
                    if (handler != null)
                        xmlReader.parse(new InputSource(inputStream));

                } catch (SAXException e) {
                    // When the handler is a SyncResponseParser with a listener, a parse failure is
                    // passed to it as an empty event sync response, so the listener still receives
                    // a result.
                    if (handler instanceof SyncResponseParser)
                        if (((SyncResponseParser) handler).syncListener != null)
                            ((SyncResponseParser) handler).syncListener.getEventSyncResp("");
                    e.printStackTrace();
                } catch (ParserConfigurationException e) {
                    if (handler instanceof SyncResponseParser)
                        if (((SyncResponseParser) handler).syncListener != null)
                            ((SyncResponseParser) handler).syncListener.getEventSyncResp("");
                    e.printStackTrace();
                } catch (IOException e) {
                    if (handler instanceof SyncResponseParser)
                        if (((SyncResponseParser) handler).syncListener != null)
                            ((SyncResponseParser) handler).syncListener.getEventSyncResp("");
                    e.printStackTrace();
                }
                // Returned even after a parse failure, since the inner catches absorb those.
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            handleUIRequest("Socket TimeOut");
            return true;
        }
        // Reached only after a null stream. This block has its own try, so an exception from the
        // listener is reported as a timeout status and false is still returned.
        try {
            sessionRetryCount++;
            if (sfSessionListener != null)
                sfSessionListener.SFSessionIdRequre(sessionRetryCount);
        } catch (Exception e) {
            e.printStackTrace();
            handleUIRequest("Socket TimeOut");
        }
        return false;
    }

    /**
     * Sends SaveRegistrantAttendee and parses the reply with the given handler, returning true
     * once parsing ends and the stream is closed. On a null stream or any exception, including a
     * parse failure, eventRegistrationListener (if set) receives an empty result and false is
     * returned. Exceptions also record the timeout status.
     */
    public boolean sendRequestEventSaveRegistrantAttendee(String inputXML, BaseXmlHandler parser) throws InterruptedException {
        SoapConnection connection;
        connection = new SoapConnection();
        String methodName = "SaveRegistrantAttendee";
        try {
            InputStream inputStream = connection.soapSalesForceSearchRequest(inputXML,
                    new URL(
                            SwiperAppUtils.userAccount.getinstanceUrl() + "/services/Soap/class/CnP_PaaS_EVT/MobileClass"),
                    methodName);
            if (inputStream != null) {
                SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
                saxParserFactory.setNamespaceAware(true);
                SAXParser saxParser = saxParserFactory.newSAXParser();
                XMLReader xmlReader = saxParser.getXMLReader();
                xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

                xmlReader.setContentHandler(parser);
                if (parser != null)
                    xmlReader.parse(new InputSource(inputStream));
                inputStream.close();

                return true;
            } else {
                if (eventRegistrationListener != null)
                    eventRegistrationListener.getEventRegistrationResult("");
                return false;
            }
        } catch (ConnectTimeoutException e) {
            handleUIRequest("Socket TimeOut");
            if (eventRegistrationListener != null)
                eventRegistrationListener.getEventRegistrationResult("");
            return false;
        } catch (SocketTimeoutException e) {
            handleUIRequest("Socket TimeOut");
            if (eventRegistrationListener != null)
                eventRegistrationListener.getEventRegistrationResult("");
            return false;
        } catch (Exception e) {
            handleUIRequest("Socket TimeOut");
            if (eventRegistrationListener != null)
                eventRegistrationListener.getEventRegistrationResult("");
            return false;
        }
    }

    /**
     * Stores the listener that sendRequestEventSaveRegistrantAttendee notifies with an empty
     * result on failure.
     */
    public void getEventRegistrationResultListener(EventRegistrationListener mRegistrationListener) {
        eventRegistrationListener = mRegistrationListener;
    }


    public interface ResponseCallback {

    }



}
