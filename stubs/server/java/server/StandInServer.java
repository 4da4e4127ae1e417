package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.conscrypt.Conscrypt;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Stand-in for every server the app talks to: one HTTPS listener on 127.0.0.1:443 (the names are
 * mapped here by stubs/server/hosts, its certificate is stubs/server/standin.p12) that hands each
 * request to the service for its Host header. The services answer from the accounts in
 * stubs/server/data/accounts.json and from what they have been sent; mail is kept in an outbox.
 * Answered now: auth.payments.example (AuthService), s3.amazonaws.com (S3Service),
 * aws.assets.payments.example (AssetsService),
 * paas.payments.example (PaymentService), auth2.payments.example (CampaignService),
 * sites.crm.example (SiteService). Still to add beside it: the account instance with OAuth,
 * contacts, events and registration (instance.crm.example),
 * geocode (maps.googleapis.com), shoutout
 * (api.*.example, media.donations.example).
 */
public class StandInServer {

    interface Service {
        /** The reply body, or null for an unknown call (404). */
        String answer(HttpExchange exchange, String body) throws Exception;
    }

    static final File DIR = new File("stubs/server");
    static final Map<String, Service> services = new HashMap<>();
    static final List<String[]> outbox = new ArrayList<>();
    static JSONArray accounts;
    static HttpsServer server;

    /** Starts the server once per JVM; later calls do nothing. */
    public static synchronized void start() throws Exception {
        Method running = onSystemLoader("start");
        if (running != null) {
            running.invoke(null);
            return;
        }
        if (server != null)
            return;
        accounts = new JSONObject(read(new FileInputStream(new File(DIR, "data/accounts.json")))).getJSONArray("accounts");
        services.put("auth.payments.example", new AuthService());
        services.put("instance.crm.example", new InstanceService());
        services.put("sites.crm.example", new SiteService());
        services.put("maps.googleapis.com", new GeocodeService());
        services.put("aws.assets.payments.example", new AssetsService());
        services.put("paas.payments.example", new PaymentService());
        services.put("auth2.payments.example", new CampaignService());
        services.put("s3.amazonaws.com", new S3Service());
        ShoutoutService.register(services);

        char[] password = "standin".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(DIR, "standin.p12"))) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        // Conscrypt, as the client's TLS under Robolectric: the JDK's own fails to start once Robolectric has put Conscrypt first.
        SSLContext tls = SSLContext.getInstance("TLS", Conscrypt.newProvider());
        tls.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(System.getProperty("standin.address", "127.0.0.1"), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", StandInServer::handle);
        server.start();
    }

    /** The text of the last mail sent to this address, or null. */
    public static String lastMail(String to) throws Exception {
        Method running = onSystemLoader("lastMail", String.class);
        if (running != null)
            return (String) running.invoke(null, to);
        synchronized (outbox) {
            for (int i = outbox.size() - 1; i >= 0; i--)
                if (outbox.get(i)[0].equalsIgnoreCase(to))
                    return outbox.get(i)[1];
        }
        return null;
    }

    // Robolectric loads this class again in each sandbox; the running server is the system class loader's.
    static Method onSystemLoader(String name, Class<?>... types) throws Exception {
        ClassLoader system = ClassLoader.getSystemClassLoader();
        if (StandInServer.class.getClassLoader() == system)
            return null;
        return system.loadClass(StandInServer.class.getName()).getMethod(name, types);
    }

    static void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        Service service = host == null ? null : services.get(host.replaceFirst(":\\d+$", "").toLowerCase());
        // A service that answers in bytes (S3) takes the exchange itself.
        if (service instanceof HttpHandler) {
            ((HttpHandler) service).handle(exchange);
            return;
        }
        String reply = null;
        int status = 404;
        try {
            if (service != null)
                reply = service.answer(exchange, read(exchange.getRequestBody()));
            if (reply != null)
                status = 200;
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
        }
        byte[] bytes = reply == null ? new byte[0] : reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (in) {
            in.transferTo(bytes);
        }
        return bytes.toString(StandardCharsets.UTF_8);
    }

    static void mail(String to, String text) {
        synchronized (outbox) {
            outbox.add(new String[]{to, text});
        }
    }

    /** The account with this account number and e-mail (any case), or null. */
    static JSONObject account(String accountId, String email) {
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject account = accounts.optJSONObject(i);
            if (account.optString("AccountID").equals(accountId) && account.optString("Email").equalsIgnoreCase(email))
                return account;
        }
        return null;
    }

    /** The first element inside the SOAP Body of a request. */
    static Element soapCall(String body) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Node node = factory.newDocumentBuilder().parse(new InputSource(new StringReader(body)))
                .getElementsByTagNameNS("http://schemas.xmlsoap.org/soap/envelope/", "Body").item(0).getFirstChild();
        while (node != null && node.getNodeType() != Node.ELEMENT_NODE)
            node = node.getNextSibling();
        return (Element) node;
    }

    /** The text of the first element with this local name inside the call, or "". */
    static String text(Element call, String name) {
        NodeList found = call.getElementsByTagNameNS("*", name);
        return found.getLength() == 0 ? "" : found.item(0).getTextContent();
    }

    /** A WCF-style reply: {operation}Response/{operation}Result in the service's default namespace. */
    static String soapReply(HttpExchange exchange, String namespace, String operation, String result) {
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        return "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><" + operation
                + "Response xmlns=\"" + namespace + "\"><" + operation + "Result>" + result + "</" + operation
                + "Result></" + operation + "Response></s:Body></s:Envelope>";
    }

    static String element(String name, Object value) {
        String text = String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<" + name + ">" + text + "</" + name + ">";
    }
}
