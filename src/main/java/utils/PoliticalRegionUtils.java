/*
 * Converts between names and abbreviations of US states, Canadian provinces, military states and
 * cities, and countries, and builds sorted name lists. Each table comes from a string-array
 * resource whose entries are split on a pipe. The table is built lazily into a static map the
 * first time a getter asks for it, once per direction. The maps then live for the process, so
 * later calls reuse them whatever Context they pass. Lookups that find nothing return their input
 * unchanged, and null input returns an empty string.
 */
package utils;

import android.content.Context;

import androidx.collection.ArrayMap;

import com.bb.toolbelt.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class PoliticalRegionUtils
{

	private PoliticalRegionUtils()
	{
	}

	/**
	 * Abbreviation-to-name caches; each stays null until its getter first runs.
	 */
	private static Map<String, String> mCanadaAbbrToNameMap;
	private static Map<String, String> mUsAbbrToNameMap;
	private static Map<String, String> mMilitaryStateAbbrToNameMap;
	private static Map<String, String> mMilitaryCityAbbrToNameMap;
	private static Map<String, String> mCountryAbbrToNameMap;

	/**
	 * Name-to-abbreviation caches built from the same arrays with the two parts swapped.
	 */
	private static Map<String, String> mCanadaNameToAbbrMap;
	private static Map<String, String> mUsNameToAbbrMap;
	private static Map<String, String> mMilitaryStateNameToAbbrMap;
	private static Map<String, String> mMilitaryCityNameToAbbrMap;
	private static Map<String, String> mCountryNameToAbbrMap;

	/**
	 * Splits each entry, e.g. "AB|Name", at every pipe. Entries with fewer than two parts are
	 * skipped, and parts past the second are ignored. When isReversed is true the second part
	 * becomes the key. A repeated key keeps the value from its last entry.
	 */
	private static Map<String, String> getArrayMap(Context context, int resId, boolean isReversed)
	{
		Map<String, String> mapToReturn = new ArrayMap<>();
		String[] statesArray = context.getResources().getStringArray(resId);
		for (String state : statesArray)
		{
			String[] stateSplit = state.split("\\|");
			if (stateSplit != null && stateSplit.length >= 2)
			{
				if (isReversed)
				{
					mapToReturn.put(stateSplit[1], stateSplit[0]);
				}
				else
				{
					mapToReturn.put(stateSplit[0], stateSplit[1]);
				}
			}
		}
		return mapToReturn;
	}

	/**
	 * Built on first call and cached; the Context is used only then, and every getter below
	 * follows this pattern.
	 */
	private static Map<String, String> getCanadaAbbrToNameMap(Context context)
	{
		if (mCanadaAbbrToNameMap == null)
		{
			mCanadaAbbrToNameMap = getArrayMap(context, R.array.canada_province_array, false);
		}
		return mCanadaAbbrToNameMap;
	}

	private static Map<String, String> getUsAbbrToNameMap(Context context)
	{
		if (mUsAbbrToNameMap == null)
		{
			mUsAbbrToNameMap = getArrayMap(context, R.array.us_states_array, false);
		}
		return mUsAbbrToNameMap;
	}

	private static Map<String, String> getMilitaryCityAbbrToNameMap(Context context)
	{
		if (mMilitaryCityAbbrToNameMap == null)
		{
			mMilitaryCityAbbrToNameMap = getArrayMap(context, R.array.military_city_array, false);
		}
		return mMilitaryCityAbbrToNameMap;
	}

	private static Map<String, String> getMilitaryStateAbbrToNameMap(Context context)
	{
		if (mMilitaryStateAbbrToNameMap == null)
		{
			mMilitaryStateAbbrToNameMap = getArrayMap(context, R.array.military_state_array, false);
		}
		return mMilitaryStateAbbrToNameMap;
	}

	private static Map<String, String> getCountryAbbrToNameMap(Context context)
	{
		if (mCountryAbbrToNameMap == null)
		{
			mCountryAbbrToNameMap = getArrayMap(context, R.array.country_array, false);
		}
		return mCountryAbbrToNameMap;
	}

	private static Map<String, String> getCanadaNameToAbbrMap(Context context)
	{
		if (mCanadaNameToAbbrMap == null)
		{
			mCanadaNameToAbbrMap = getArrayMap(context, R.array.canada_province_array, true);
		}
		return mCanadaNameToAbbrMap;
	}

	private static Map<String, String> getUsNameToAbbrMap(Context context)
	{
		if (mUsNameToAbbrMap == null)
		{
			mUsNameToAbbrMap = getArrayMap(context, R.array.us_states_array, true);
		}
		return mUsNameToAbbrMap;
	}

	private static Map<String, String> getMilitaryCityNameToAbbrMap(Context context)
	{
		if (mMilitaryCityNameToAbbrMap == null)
		{
			mMilitaryCityNameToAbbrMap = getArrayMap(context, R.array.military_city_array, true);
		}
		return mMilitaryCityNameToAbbrMap;
	}

	private static Map<String, String> getMilitaryStateNameToAbbrMap(Context context)
	{
		if (mMilitaryStateNameToAbbrMap == null)
		{
			mMilitaryStateNameToAbbrMap = getArrayMap(context, R.array.military_state_array, true);
		}
		return mMilitaryStateNameToAbbrMap;
	}

	private static Map<String, String> getCountryNameToAbbrMap(Context context)
	{
		if (mCountryNameToAbbrMap == null)
		{
			mCountryNameToAbbrMap = getArrayMap(context, R.array.country_array, true);
		}
		return mCountryNameToAbbrMap;
	}

	/**
	 * Checks the US, Canada, military state and military city tables in that order and returns the
	 * first name found. An abbreviation present in two tables therefore resolves to the earlier
	 * one, and an unknown one comes back as given.
	 */
	public static String getState(Context context, String abbr)
	{
		if (abbr == null) return "";
		if (getUsAbbrToNameMap(context).containsKey(abbr))
		{
			return getUsAbbrToNameMap(context).get(abbr);
		}
		else if (getCanadaAbbrToNameMap(context).containsKey(abbr))
		{
			return getCanadaAbbrToNameMap(context).get(abbr);
		}
		else if (getMilitaryStateAbbrToNameMap(context).containsKey(abbr))
		{
			return getMilitaryStateAbbrToNameMap(context).get(abbr);
		}
		else if (getMilitaryCityAbbrToNameMap(context).containsKey(abbr))
		{
			return getMilitaryCityAbbrToNameMap(context).get(abbr);
		}
		else
		{
			return abbr;
		}
	}

	/**
	 * Mirror of getState for names, using the same table order; an unknown name is returned
	 * unchanged.
	 */
	public static String getStateAbbreviation(Context context, String state)
	{
		if (state == null) return "";
		if (getUsNameToAbbrMap(context).containsKey(state))
		{
			return getUsNameToAbbrMap(context).get(state);
		}
		else if (getCanadaNameToAbbrMap(context).containsKey(state))
		{
			return getCanadaNameToAbbrMap(context).get(state);
		}
		else if (getMilitaryStateNameToAbbrMap(context).containsKey(state))
		{
			return getMilitaryStateNameToAbbrMap(context).get(state);
		}
		else if (getMilitaryCityNameToAbbrMap(context).containsKey(state))
		{
			return getMilitaryCityNameToAbbrMap(context).get(state);
		}
		else
		{
			return state;
		}
	}

	/**
	 * A miss returns countryName itself, so the result is not always a code.
	 */
	public static String getCountryCode(Context context, String countryName)
	{
		if (countryName == null) return "";
		if (getCountryNameToAbbrMap(context).containsKey(countryName))
		{
			return getCountryNameToAbbrMap(context).get(countryName);
		}
		else
		{
			return countryName;
		}
	}

	/**
	 * Reverse of getCountryCode over the same array.
	 */
	public static String getCountryFromCountryCode(Context context, String countryCode)
	{
		if (countryCode == null) return "";
		if (getCountryAbbrToNameMap(context).containsKey(countryCode))
		{
			return getCountryAbbrToNameMap(context).get(countryCode);
		}
		else
		{
			return countryCode;
		}
	}

	/**
	 * Sorts all country names, then moves United States, Canada and APO/FPO/DPO to the front in
	 * that order. Adding each at index 0 in reverse yields that order. The three are inserted even
	 * if the resource lacks them, and remove drops only one copy of each.
	 */
	public static List<String> getCountryList(Context context)
	{
		List<String> countryList = new ArrayList<>(getCountryAbbrToNameMap(context).values());
		Collections.sort(countryList);
		countryList.remove("United States");
		countryList.remove("Canada");
		countryList.remove("APO/FPO/DPO");
		countryList.add(0, "APO/FPO/DPO");
		countryList.add(0, "Canada");
		countryList.add(0, "United States");
		return countryList;
	}

	/**
	 * Alphabetical by String.compareTo, so ordering is case-sensitive.
	 */
	public static List<String> getUsStateList(Context context)
	{
		List<String> stateList = new ArrayList<>(getUsAbbrToNameMap(context).values());
		Collections.sort(stateList);
		return stateList;
	}

	public static List<String> getCanadaList(Context context)
	{
		List<String> provinceList = new ArrayList<>(getCanadaAbbrToNameMap(context).values());
		Collections.sort(provinceList);
		return provinceList;
	}

	/**
	 * Not sorted: the order is the map's iteration order.
	 */
	public static List<String> getMilitaryStateList(Context context)
	{
		return new ArrayList<>(getMilitaryStateAbbrToNameMap(context).values());
	}

	/**
	 * Like getMilitaryStateList, returned unsorted.
	 */
	public static List<String> getMilitaryCityList(Context context)
	{
		return new ArrayList<>(getMilitaryCityAbbrToNameMap(context).values());
	}
}
