package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HexFormat;

/**
 * Stand-in for the static assets host (aws.assets.payments.example): the countries and states file
 * (Endpoints.countriesXmlUrl) and its About file (Endpoints.countriesAboutXmlUrl), both made from
 * stubs/server/data/countries.xml. The version is a digest of that file, so it changes whenever the
 * data does and the two files always agree.
 */
class AssetsService implements StandInServer.Service {

    static final String PATH = "/global/xml/", FILE = "ISO-Countries-States-Provinces.xml";

    public String answer(HttpExchange exchange, String body) throws Exception {
        String path = exchange.getRequestURI().getPath();
        String countries = StandInServer.read(new FileInputStream(new File(StandInServer.DIR, "data/countries.xml")));
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(countries.getBytes(StandardCharsets.UTF_8));
        String version = StandInServer.element("Version", HexFormat.of().formatHex(digest, 0, 6));
        String reply;
        if (path.equals(PATH + FILE))
            reply = countries.replaceFirst("<Countries>", "<Countries>" + version);
        else if (path.equals(PATH + FILE.replace(".xml", "-About.xml")))
            reply = "<About>" + StandInServer.element("FileName", FILE) + version + "</About>";
        else
            return null;
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        return reply;
    }
}
