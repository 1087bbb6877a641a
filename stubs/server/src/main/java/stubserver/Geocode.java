// Part of a local stand-in for the app's web services: the geocode service (geocode_url), answering
// in the Google geocode JSON shape the places of the shipped geocode/places.json whose city or zip
// starts with the query.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

/**
 * Answers geocode lookups from the shipped places alone; unlike Google's geocoding API it needs no
 * key, and its results lack formatted_address and place_id.
 */
final class Geocode implements HttpHandler {
    private static final class Place {
        String city;
        String county;
        String state;
        String stateName;
        String zip;
        double lat;
        double lng;
    }

    private final List<Place> places = Arrays.asList(Http.GSON.fromJson(Http.resourceJson("geocode/places.json"), Place[].class));

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        JsonObject reply = new JsonObject();
        JsonArray results = new JsonArray();
        if (!exchange.getRequestURI().getPath().equals("/geocode/json")) {
            reply.add("results", results);
            reply.addProperty("status", "NOT_FOUND");
            Http.sendJson(exchange, 404, reply);
            return;
        }
        String address = Http.parseQuery(exchange.getRequestURI().getRawQuery(), StandardCharsets.UTF_8)
                .getOrDefault("address", "").trim();
        for (Place place : places) {
            // Unlike Google, there is no address parsing: a place matches only when its city (case
            // ignored) or zip starts with the address, so a city followed by its state finds
            // nothing.
            if (!address.isEmpty() && (place.city.regionMatches(true, 0, address, 0, address.length()) || place.zip.startsWith(address))) {
                results.add(result(place));
            }
        }
        reply.add("results", results);
        reply.addProperty("status", address.isEmpty() ? "INVALID_REQUEST" : results.size() == 0 ? "ZERO_RESULTS" : "OK");
        Http.sendJson(exchange, 200, reply);
    }

    private static JsonObject result(Place place) {
        JsonArray components = new JsonArray();
        components.add(component(place.zip, place.zip, "postal_code"));
        components.add(component(place.city, place.city, "locality"));
        components.add(component(place.county, place.county, "administrative_area_level_2"));
        components.add(component(place.stateName, place.state, "administrative_area_level_1"));
        components.add(component("United States", "US", "country"));
        JsonObject location = new JsonObject();
        location.addProperty("lat", place.lat);
        location.addProperty("lng", place.lng);
        JsonObject geometry = new JsonObject();
        geometry.add("location", location);
        JsonObject result = new JsonObject();
        result.add("address_components", components);
        result.add("geometry", geometry);
        return result;
    }

    private static JsonObject component(String longName, String shortName, String type) {
        JsonArray types = new JsonArray();
        types.add(type);
        JsonObject component = new JsonObject();
        component.addProperty("long_name", longName);
        component.addProperty("short_name", shortName);
        component.add("types", types);
        return component;
    }
}
