package app.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts SOAP envelopes and fetches URLs. Each call returns the reply body, or null when the server
 * answers with a status other than 2xx.
 */
public class SoapConnection {

    /**
     * Connect timeout of every call, and the read timeout of every call except a payment post,
     * which doubles it.
     */
    public int TIMEOUTMS = 30000;

    public InputStream soapPost(String xml, URL url, String soapAction) throws IOException {
        return post(url, xml, "text/xml; charset=utf-8", soapAction, TIMEOUTMS);
    }

    // A payment is given twice the read time of the other calls.
    public InputStream soapPostPayment(String xml, URL url, String soapAction) throws IOException {
        return post(url, xml, "text/xml; charset=utf-8", soapAction, 2 * TIMEOUTMS);
    }

    public InputStream soapSalesForceSearchRequest(String xml, URL url, String soapAction) throws IOException {
        return post(url, xml, "text/xml; charset=utf-8", soapAction, TIMEOUTMS);
    }

    /**
     * The URL carries every parameter in its query, so the POST has an empty body.
     */
    public InputStream makeRequest(URL url, String methodName) throws IOException {
        return post(url, "", "application/x-www-form-urlencoded", null, TIMEOUTMS);
    }

    public InputStream getdata(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(TIMEOUTMS);
        connection.setReadTimeout(TIMEOUTMS);
        return body(connection);
    }

    /**
     * The body is sent as UTF-8 with a fixed length, so a Content-Length header goes out and the
     * body is not buffered by the connection.
     */
    public InputStream post(URL url, String content, String contentType, String soapAction, int readTimeout) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(TIMEOUTMS);
        connection.setReadTimeout(readTimeout);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", contentType);
        if (soapAction != null)
            connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
        byte[] bytes = content.getBytes("UTF-8");
        // Must be set before getOutputStream, which opens the connection.
        connection.setFixedLengthStreamingMode(bytes.length);
        OutputStream out = connection.getOutputStream();
        out.write(bytes);
        out.close();
        return body(connection);
    }

    public InputStream body(HttpURLConnection connection) throws IOException {
        // Any 2xx code counts as success, 204 included; the caller then owns and must close the
        // stream. Other codes drop the connection and give null.
        if (connection.getResponseCode() / 100 == 2)
            return connection.getInputStream();
        connection.disconnect();
        return null;
    }
}
