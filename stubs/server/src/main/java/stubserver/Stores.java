// Part of a local stand-in for the app's web services: the store lookup, answering the stores of
// the shipped stores/stores.json nearest to a point, nearest first.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.ToDoubleFunction;

final class Stores {
    private static final double EARTH_RADIUS_KM = 6371.0;

    private final List<JsonObject> stores = new ArrayList<>();

    Stores() {
        for (JsonElement store : Http.resourceJson("stores/stores.json").getAsJsonArray()) {
            stores.add(store.getAsJsonObject());
        }
    }

    /** Stores farther than this are not near the location. */
    private static final double NEAR_KM = 500;

    JsonObject lookup(Map<String, String> form) {
        double latitude;
        double longitude;
        int maxStores;
        try {
            latitude = Double.parseDouble(form.getOrDefault("latitude", ""));
            longitude = Double.parseDouble(form.getOrDefault("longitude", ""));
            maxStores = Integer.parseInt(form.getOrDefault("maxStores", ""));
        } catch (NumberFormatException e) {
            return Api.failed("InvalidParameter", "latitude, longitude and maxStores must be numbers.");
        }
        if (!(Math.abs(latitude) <= 90 && Math.abs(longitude) <= 180) || maxStores < 1) {
            return Api.failed("InvalidParameter", "The location or the number of stores is out of range.");
        }
        ToDoubleFunction<JsonObject> km = store -> distanceKm(latitude, longitude,
                store.get("latitude").getAsDouble(), store.get("longitude").getAsDouble());
        JsonArray found = new JsonArray();
        stores.stream().filter(store -> km.applyAsDouble(store) <= NEAR_KM)
                .sorted(Comparator.comparingDouble(km)).limit(maxStores).forEach(found::add);
        JsonObject reply = Api.success();
        reply.add("stores", found);
        return reply;
    }

    /** Great-circle distance (haversine). */
    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_KM * Math.asin(Math.sqrt(a));
    }
}
