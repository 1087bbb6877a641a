/*
 * Turns a free-text place query into a list of android.location.Address objects on a background
 * thread and hands the list to a callback. doInBackground first asks the platform Geocoder. When
 * that throws or yields nothing, it calls the Google Maps geocode JSON web service and builds
 * addresses from each result's address components and geometry. Both paths drop any address
 * lacking a locality, a state-level area or a country name, using doesAddressContainNull.
 * onPostExecute then passes the list, possibly empty, to the callback given at construction.
 */
package utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;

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

public class LocationFetcher extends AsyncTask<String, Integer, List<Address>>
{
	/**
	 * May be null, in which case onPostExecute drops the result.
	 */
	private LocationFetcherCallback mCallback;
	private static final int DEFAULT_MAX_RESULT = 5;
	private Geocoder mGeocoder;
	/**
	 * Caps only the Geocoder query; the web-service path keeps every result that passes the
	 * filter.
	 */
	private int mMaxResults;

	public LocationFetcher(Context context, LocationFetcherCallback callback)
	{
		this(context, DEFAULT_MAX_RESULT, callback);
	}

	public LocationFetcher(Context context, int maxResult, LocationFetcherCallback callback)
	{
		mCallback = callback;
		mGeocoder = new Geocoder(context);
		mMaxResults = maxResult;
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
	}

	/**
	 * Runs off the main thread. Returns the Geocoder's filtered list when the Geocoder returned
	 * anything, otherwise the addresses parsed from the web reply. A network or parse failure
	 * gives an empty or partial list, never null.
	 */
	@Override
	protected List<Address> doInBackground(String... params)
	{
		List<Address> addresses = new ArrayList<>();
		String addressString = "";
		// Only the first argument is used; with none, an empty query is sent.
		if (params.length > 0)
		{
			addressString = params[0];
		}
		// Percent-encoded for the URL only, e.g. "New York" becomes "New%20York"; the Geocoder
		// gets the raw text.
		String encodedAddress = Uri.encode(addressString);
		try
		{
			addresses = mGeocoder.getFromLocationName(addressString, mMaxResults);
			// If every Geocoder result fails the filter, the empty filtered list is returned and
			// the web service is not tried.
			if (!BBUtils.isEmpty(addresses)) return filterAddressWithNull(addresses);
		}
		catch (IOException e)
		{
			BBLog.e("geocoder failed, moving on to HTTP");
		}
		// A Geocoder result of null or an empty list leaves a new list for the web results.
		addresses = new ArrayList<>();
		StringBuilder builder = new StringBuilder();
		HttpURLConnection conn = null;
		try
		{
			URL url = new URL("https://maps.google.com/maps/api/geocode/json?address=" + encodedAddress + "&sensor=true");
			conn = (HttpURLConnection) url.openConnection();
			// The reply is UTF-8 JSON, so the bytes are decoded as such into chars.
			Reader in = new InputStreamReader(new BufferedInputStream(conn.getInputStream()), StandardCharsets.UTF_8);
			int b;
			// Reads one char at a time until end of stream; if the connection fails the builder
			// stays empty.
			while ((b = in.read()) != -1)
			{
				builder.append((char) b);
			}
			in.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (conn != null)
			{
				conn.disconnect();
			}
		}
		try
		{
			// An empty or malformed body makes parse or getAsJsonObject throw, and the outer catch
			// then leaves the list empty.
			JsonElement element = new JsonParser().parse(builder.toString());
			JsonObject object = element.getAsJsonObject();
			if (object.has("status"))
			{
				// Any status other than OK yields an empty list.
				if (object.get("status").getAsString().equals("OK"))
				{
					if (object.has("results"))
					{
						JsonArray results = object.getAsJsonArray("results");
						if (results.size() > 0)
						{
							for (JsonElement resultElement : results)
							{
								// Each result gets its own Address in the device's default locale,
								// filled from components matched by their first type.
								Address address = new Address(Locale.getDefault());
								JsonObject singleResultObject = resultElement.getAsJsonObject();
								if (singleResultObject.has("address_components"))
								{
									if (singleResultObject.get("address_components").isJsonArray())
									{
										for (JsonElement addressComponent : singleResultObject.getAsJsonArray("address_components"))
										{
											JsonObject componentObject = addressComponent.getAsJsonObject();
											AddressComponent addComponentObject = new AddressComponent(componentObject);
											if (addComponentObject.mType != null && addComponentObject.mType.equalsIgnoreCase("locality"))
											{
												address.setLocality(addComponentObject.mLongName);
											}
											else if (addComponentObject.mType != null && addComponentObject.mType.equalsIgnoreCase("administrative_area_level_1"))
											{
												address.setAdminArea(addComponentObject.mLongName);
											}
											else if (addComponentObject.mType != null && addComponentObject.mType.equalsIgnoreCase("administrative_area_level_2"))
											{
												address.setSubAdminArea(addComponentObject.mLongName);
											}
											else if (addComponentObject.mType != null && addComponentObject.mType.equalsIgnoreCase("country"))
											{
												// Country is the only component whose short name is
												// also kept, as the country code.
												address.setCountryCode(addComponentObject.mShortName);
												address.setCountryName(addComponentObject.mLongName);
											}
										}
									}
								}
								if (singleResultObject.has("geometry"))
								{
									if (singleResultObject.get("geometry").isJsonObject())
									{
										JsonObject geometryObject = singleResultObject.getAsJsonObject("geometry");
										if (geometryObject.has("location"))
										{
											if (geometryObject.get("location").isJsonObject())
											{
												JsonObject locationObject = geometryObject.getAsJsonObject("location");
												if (locationObject.has("lat"))
												{
													if (locationObject.get("lat").isJsonPrimitive())
													{
														try
														{
															// A bad number leaves that coordinate unset, but the
															// address can still be kept because the filter looks
															// only at place names.
															address.setLatitude(Double.parseDouble(locationObject.get("lat").getAsString()));
														}
														catch (NumberFormatException e)
														{
															e.printStackTrace();
														}
													}
												}
												if (locationObject.has("lng"))
												{
													if (locationObject.get("lng").isJsonPrimitive())
													{
														try
														{
															address.setLongitude(Double.parseDouble(locationObject.get("lng").getAsString()));
														}
														catch (NumberFormatException e)
														{
															e.printStackTrace();
														}
													}
												}
											}
										}
									}
								}
								if (!doesAddressContainNull(address))
								{
									addresses.add(address);
								}
							}
						}
					}
				}
			}

		}
		catch (Exception e)
		{
			// Addresses added before the failure are still returned.
			BBLog.e(e.getMessage());
		}
		return addresses;
	}

	private List<Address> filterAddressWithNull(List<Address> addresses)
	{
		List<Address> addressesWithoutNull = new ArrayList<>();
		for (Address address : addresses)
		{
			if (!doesAddressContainNull(address))
			{
				addressesWithoutNull.add(address);
			}
		}
		return addressesWithoutNull;
	}

	/**
	 * True when the locality (else sub-locality), the admin area (else sub-admin area) or the
	 * country name is empty. E.g. empty locality, sub-locality "A", empty admin area, sub-admin
	 * "B", country "C" passes. Web-built addresses never set a sub-locality, so they need a
	 * locality component.
	 */
	private boolean doesAddressContainNull(Address address)
	{
		String adminArea = BBUtils.isEmpty(address.getAdminArea()) ? address.getSubAdminArea() : address.getAdminArea();
		String locality = BBUtils.isEmpty(address.getLocality()) ? address.getSubLocality() : address.getLocality();
		String country = address.getCountryName();

		return BBUtils.isEmpty(locality) ||
				BBUtils.isEmpty(adminArea) ||
				BBUtils.isEmpty(country);
	}

	/**
	 * Runs on the main thread after doInBackground, so the callback may touch UI.
	 */
	@Override
	protected void onPostExecute(List<Address> addressList)
	{
		if (mCallback != null)
		{
			mCallback.onLocationsFetched(addressList);
		}
	}

	/**
	 * Holds one address_components entry. Absent keys leave their field null, and only the first
	 * entry of types is kept, so a component listing locality second is not matched.
	 */
	private class AddressComponent
	{
		public String mShortName;
		public String mLongName;
		public String mType;

		public AddressComponent(JsonObject componentObject)
		{
			if (componentObject.has("long_name"))
			{
				mLongName = componentObject.get("long_name").getAsString();
			}
			if (componentObject.has("short_name"))
			{
				mShortName = componentObject.get("short_name").getAsString();
			}
			if (componentObject.has("types"))
			{
				if (componentObject.get("types").isJsonArray())
				{
					JsonArray typesArray = componentObject.getAsJsonArray("types");
					if (typesArray.size() > 0)
					{
						mType = typesArray.get(0).getAsString();
					}
				}
			}
		}
	}

	/**
	 * Receives the filtered list, which may be empty but is not null.
	 */
	public interface LocationFetcherCallback
	{
		void onLocationsFetched(List<Address> addresses);
	}
}
