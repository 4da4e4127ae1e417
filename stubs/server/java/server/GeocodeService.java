package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.FileInputStream;
import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for Google's geocoding (maps.googleapis.com /maps/api/geocode/json?address=...): an address
 * is looked up in the gazetteer data/places.json by its words (case, spaces and punctuation aside,
 * against the address or the formatted address); a match answers status OK with its formatted
 * address and location, anything else ZERO_RESULTS.
 */
class GeocodeService implements StandInServer.Service {

    final JSONArray places;

    GeocodeService() throws Exception {
        places = new JSONObject(StandInServer.read(new FileInputStream(new File(StandInServer.DIR, "data/places.json")))).getJSONArray("places");
    }

    public String answer(HttpExchange exchange, String body) throws Exception {
        if (!exchange.getRequestURI().getPath().equals("/maps/api/geocode/json"))
            return null;
        // No address gives ZERO_RESULTS here, where Google gives INVALID_REQUEST.
        String address = "";
        for (String pair : String.valueOf(exchange.getRequestURI().getRawQuery()).split("&"))
            if (pair.startsWith("address="))
                address = words(URLDecoder.decode(pair.substring(8), "UTF-8"));
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        JSONObject reply = new JSONObject().put("status", "ZERO_RESULTS").put("results", new JSONArray());
        for (int i = 0; i < places.length(); i++) {
            JSONObject place = places.getJSONObject(i);
            // Only whole-address matches count, unlike Google's geocoder.
            if (!address.isEmpty() && (address.equals(words(place.getString("address"))) || address.equals(words(place.getString("formatted_address")))))
                reply.put("status", "OK").append("results", new JSONObject().put("formatted_address", place.get("formatted_address"))
                        .put("geometry", new JSONObject().put("location", new JSONObject().put("lat", place.get("lat")).put("lng", place.get("lng")))));
        }
        return reply.toString();
    }

    static String words(String text) {
        return text.toLowerCase().replaceAll("[^a-z0-9]+", " ").trim();
    }
}
