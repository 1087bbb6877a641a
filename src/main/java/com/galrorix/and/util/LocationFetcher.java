/*
 * Turns a place-name string into a list of Address objects on a background thread and hands the
 * list to a callback on the main thread. doInBackground first asks the platform Geocoder and, if
 * that throws or returns nothing, sends the encoded name to the HTTP geocoding URL from resources
 * and builds Address objects from the JSON reply. Both paths drop any address that lacks an admin
 * area, locality or country name, using the same check. A task instance runs once, with the place
 * name as the first execute argument.
 */
package com.galrorix.and.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;

import com.and.galrorix.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import utils.BBLog;
import utils.BBUtils;

/**
 * Result list type is List<Address>; the Integer progress type is never published.
 */
public class LocationFetcher extends AsyncTask<String, Integer, List<Address>> {
    private LocationFetcherCallback mCallback;
    private Geocoder mGeocoder;
    private int mMaxResults;
    private String mGeocodeUrl;

    /**
     * Upper bound on Geocoder results when the caller gives none; the HTTP path keeps every result
     * the reply contains.
     */
    private static final int DEFAULT_MAX_RESULT = 5;

    public LocationFetcher(Context context, LocationFetcherCallback callback) {
        this(context, DEFAULT_MAX_RESULT, callback);
    }

    public LocationFetcher(Context context, int maxResults, LocationFetcherCallback callback) {
        mCallback = callback;
        mGeocoder = new Geocoder(context);
        mMaxResults = maxResults;
        // The resource string is used as a format string in doInBackground, with the encoded place
        // name filled in.
        mGeocodeUrl = context.getString(R.string.geocode_url);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected List<Address> doInBackground(String... locations) {
        List<Address> addressList = new ArrayList<>();
        // Only the first argument is used; with none, an empty name is looked up.
        String location = locations.length > 0 ? locations[0] : "";
        // Encoded once up front so it can be placed into the HTTP URL.
        String url = Uri.encode(location);

        // First try to use android geocode
        try {
            addressList = mGeocoder.getFromLocationName(location, mMaxResults);
            // A non-empty Geocoder list returns here even if filtering removes every entry, so the
            // HTTP fallback is not tried in that case.
            if (!BBUtils.isEmpty(addressList)) {
                return filterAddressWithNull(addressList);
            }
        } catch (IOException e) {
            BBLog.e("geocoder failed, moving on to HTTP");
        }

        // if no results, then fall back
        // Reached when the geocoder returned nothing (null or an empty list) or threw, so the HTTP
        // results go into a new list.
        addressList = new ArrayList<>();
        StringBuilder builder = new StringBuilder();
        HttpURLConnection conn = null;
        try {
            // The format string gets the encoded name, then the sensor parameter is appended, e.g.
            // a name "New York" becomes "New%20York" in the query.
            url = String.format(mGeocodeUrl, url) + "&sensor=true";
            conn = (HttpURLConnection) new URL(url)
                    .openConnection();
            // The reply is UTF-8 JSON, so the bytes are decoded as such into chars.
            Reader in = new InputStreamReader(new BufferedInputStream(conn.getInputStream()), StandardCharsets.UTF_8);
            int b;
            // Reads one decoded char per call until the reader reports -1 at end of stream.
            while ((b = in.read()) != -1) {
                builder.append((char) b);
            }
            in.close();
        } catch (IOException e) {
            // On a network error the builder keeps whatever was read so far, and parsing below
            // still runs on it.
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        JsonParser parser = new JsonParser();
        JsonElement parsed = parser.parse(builder.toString());
        // nothing usable came back from the HTTP request
        if (!parsed.isJsonObject()) {
            // A reply that is not a JSON object, such as an array, gives an empty list.
            return addressList;
        }
        JsonObject json = parsed.getAsJsonObject();
        // Any status other than "OK", or a missing status, also gives an empty list.
        if (json.has("status") && json.get("status").getAsString().equals("OK")) {

            // if we got response
            if (json.has("results")) {
                JsonArray results = json.getAsJsonArray("results");
                if (results.size() > 0) {

                    // Each result object becomes one Address built with the device's default
                    // locale.
                    for (JsonElement elem : results) {
                        // construct address object
                        Address address = new Address(Locale.getDefault());

                        JsonObject obj = elem.getAsJsonObject();

                        // get address components
                        if (obj.has("address_components") && obj.get("address_components").isJsonArray()) {
                            JsonArray addrComponents = obj.getAsJsonArray("address_components");
                            for (JsonElement comp : addrComponents) {
                                JsonObject component = comp.getAsJsonObject();
                                AddressComponent addressComponent = new AddressComponent(component);

                                // Matching uses only the component's first type, so a component
                                // whose types list starts with another type is ignored;
                                // comparisons ignore case.
                                if (addressComponent.mType != null && addressComponent.mType.equalsIgnoreCase("locality")) {
                                    address.setLocality(addressComponent.mLongName);

                                } else if (addressComponent.mType != null && addressComponent.mType.equalsIgnoreCase("administrative_area_level_1")) {
                                    address.setAdminArea(addressComponent.mLongName);

                                } else if (addressComponent.mType != null && addressComponent.mType.equalsIgnoreCase("administrative_area_level_2")) {
                                    address.setSubAdminArea(addressComponent.mLongName);

                                } else if (addressComponent.mType != null && addressComponent.mType.equalsIgnoreCase("country")) {
                                    // For a country, the short name is taken as the code and the
                                    // long name as the display name.
                                    address.setCountryCode(addressComponent.mShortName);
                                    address.setCountryName(addressComponent.mLongName);

                                } else if (addressComponent.mType != null && addressComponent.mType.equalsIgnoreCase("postal_code")) {
                                    address.setPostalCode(addressComponent.mShortName);
                                    address.setPostalCode(addressComponent.mLongName);
                                }
                            }
                        }

                        // get geometry
                        if (obj.has("geometry") && obj.get("geometry").isJsonObject()) {
                            JsonObject geometry = obj.getAsJsonObject("geometry");
                            if (geometry.has("location") && geometry.get("location").isJsonObject()) {
                                JsonObject resultLocation = geometry.getAsJsonObject("location");
                                if (resultLocation.has("lat") && resultLocation.get("lat").isJsonPrimitive()) {
                                    try {
                                        // The value is read as a string and parsed, so both a JSON
                                        // number and a numeric string work; a value that fails to
                                        // parse leaves that coordinate unset.
                                        address.setLatitude(Double.parseDouble(resultLocation.get("lat").getAsString()));
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (resultLocation.has("lng") && resultLocation.get("lng").isJsonPrimitive()) {
                                    try {
                                        address.setLongitude(Double.parseDouble(resultLocation.get("lng").getAsString()));
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }

                        // Same completeness rule as the Geocoder path, so both sources return
                        // addresses with the same fields filled.
                        if(!doesAddressContainNull(address)) {
                            addressList.add(address);
                        }
                    }
                }
            }
        }
        return addressList;
    }

    /**
     * If any of admin area, locality, or country name is empty, then they will be removed. Sometimes
     * the geocoder comes back with results that have some info missing.
     */
    private List<Address> filterAddressWithNull(List<Address> addresses) {
        // Builds a new list in the original order; the input list is left as it was.
        List<Address> filteredAddresses = new ArrayList<>();

        for(Address address:addresses) {
            if(!doesAddressContainNull(address)) {
                filteredAddresses.add(address);
            }
        }

        return filteredAddresses;
    }

    /**
     * True when any of the three required parts is empty after falling back to the sub-field:
     * admin area falls back to sub-admin area, locality to sub-locality, and country name has no
     * fallback; e.g. an empty admin area with sub-admin area "Kings" still passes that part.
     */
    private boolean doesAddressContainNull(Address address) {
        String adminAreaOrSubAdminArea = BBUtils.isEmpty(address.getAdminArea()) ?
                address.getSubAdminArea() : address.getAdminArea();

        String localityOrSubLocality = BBUtils.isEmpty(address.getLocality()) ?
                address.getSubLocality() : address.getLocality();

        return (BBUtils.isEmpty(adminAreaOrSubAdminArea)
                || BBUtils.isEmpty(localityOrSubLocality)
                || BBUtils.isEmpty(address.getCountryName()));
    }

    @Override
    protected void onPostExecute(List<Address> result) {
        // Runs on the main thread after doInBackground; a null callback means the result is
        // discarded.
        if (mCallback != null) {
            mCallback.onLocationsFetched(result);
        }
    }

    public interface LocationFetcherCallback {
        public void onLocationsFetched(List<Address> result);
    }

    /** POJO for address components from google api */
    private class AddressComponent {
        /**
         * Each field stays null when its key is missing from the component JSON.
         */
        public String mLongName;
        public String mShortName;
        public String mType;

        public AddressComponent(JsonObject json) {
            if (json.has("long_name")) {
                mLongName = json.get("long_name").getAsString();
            }
            if (json.has("short_name")) {
                mShortName = json.get("short_name").getAsString();
            }
            if (json.has("types") && json.get("types").isJsonArray()) {
                JsonArray types = json.getAsJsonArray("types");
                if (types.size() > 0) {
                    // Only the first entry of the types array is kept.
                    mType = types.get(0).getAsString();
                }
            }
        }
    }
}
