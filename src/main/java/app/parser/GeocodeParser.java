package app.parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeocodeParser {

    /**
     * Receives a JSONObject and returns a list
     */
    public List<HashMap<String, String>> parse(JSONObject jObject) {
        JSONArray jPlaces = new JSONArray();
        try {
            /** Retrieves all the elements in the 'results' array */
            jPlaces = jObject.getJSONArray("results");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        /** Invoking parseLocations with the array of json object
         * where each json object represent a place
         */
        return parseLocations(jPlaces);
    }

    public final List<HashMap<String, String>> parseLocations(JSONArray jPlaces) {
        int placesCount = jPlaces.length();
        List<HashMap<String, String>> placesList = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> place = null;

        /** Taking each place, parses and adds to list object */
        for (int i = 0; i < placesCount; i++) {
            try {
                /** Call parseLocation with place JSON object to parse the place */
                place = parseLocation((JSONObject) jPlaces.get(i));
                placesList.add(place);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return placesList;
    }

    /**
     * Parsing the Place JSON object
     */
    public final HashMap<String, String> parseLocation(JSONObject jPlace) {

        // The keys are put only after both coordinates are read. A place without geometry.location
        // therefore comes back as an empty map, even if it had an address, and is still added to
        // the list.
        HashMap<String, String> place = new HashMap<String, String>();
        // "-NA-" stands in when "formatted_address" is absent or JSON null.
        String address = "-NA-";
        String latitude = "";
        String longitude = "";

        try {
            if (!jPlace.isNull("formatted_address")) {
                address = jPlace.getString("formatted_address");
            }

            latitude = jPlace.getJSONObject("geometry").getJSONObject("location").getString("lat");
            longitude = jPlace.getJSONObject("geometry").getJSONObject("location").getString("lng");

            place.put("formatted_address", address);
            place.put("lat", latitude);
            place.put("lng", longitude);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return place;
    }

}
