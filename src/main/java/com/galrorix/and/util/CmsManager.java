package com.galrorix.and.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.StringDef;

import com.and.galrorix.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.galrorix.and.model.cms.base.MCmsBaseInstance;
import com.galrorix.and.model.cms.cooking.banners.MCmsCookingBannersInstance;
import com.galrorix.and.model.cms.cooking.banners.MCmsCookingBannersItem;
import com.galrorix.and.model.cms.cooking.guideBanner.MCmsCookingGuideBannerInstance;
import com.galrorix.and.model.cms.cooking.guideBanner.MCmsCookingGuideBannerItem;
import com.galrorix.and.model.cms.cooking.info.MCmsCookingInfoInstance;
import com.galrorix.and.model.cms.cooking.info.MCmsCookingInfoItem;
import com.galrorix.and.model.cms.menu.MCmsMenuItem;
import com.galrorix.and.model.cms.menu.MMenuItem;
import com.galrorix.and.model.cms.rewards.MCmsRewardsPromoInstance;
import com.galrorix.and.model.cms.rewards.MCmsRewardsPromoItem;
import com.galrorix.and.model.cms.shop.MCmsShopItem;
import com.galrorix.and.model.cms.shop.MShopItem;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import network.okhttp.MainThreadCallback;
import network.okhttp.OkHttpUtils;

import okhttp3.Request;

import utils.BBUtils;
import utils.GsonUtils;

/**
 * Static helpers that cache sections of the CMS "Home" JSON in the private app preferences and
 * read them back as date-filtered model lists.
 */
public final class CmsManager {
    private final static String PREF_GIFTING_ITEM_JSON = "com.galrorix.and.PREF_GIFTING_ITEM_JSON";
    private final static String PREF_REWARDS_PROMO_ITEM_JSON = "com.galrorix.and.PREF_REWARDS_PROMO_ITEM_JSON";
    private final static String PREF_SHOP_ITEM_JSON = "com.galrorix.and.PREF_SHOP_ITEM_JSON";
    private final static String PREF_MENU_ITEM_JSON = "com.galrorix.and.PREF_MENU_ITEM_JSON";
    private final static String PREF_COOKING_BANNERS_ITEM_JSON = "com.galrorix.and.PREF_COOKING_BANNERS_ITEM_JSON";
    private final static String PREF_COOKING_INFO_ITEM_JSON = "com.galrorix.and.PREF_COOKING_INFO_ITEM_JSON";
    private final static String PREF_COOKING_GUIDE_BANNER_ITEM_JSON = "com.galrorix.and.PREF_COOKING_GUIDE_BANNER_ITEM_JSON";

    private CmsManager() {
        // empty
    }

    /**
     * This method will pull the JSON from the CMS and then save it to the shared preferences in its respective parent home object.
     */
    public static void loadUrl(@NonNull final Context context, @NonNull final IOnLoadUrlListener onLoadUrlListener) {
        final Request request = new Request.Builder().url(context.getString(R.string.cms_url))
                .get()
                .build();

        OkHttpUtils.getClient(context).newCall(request).enqueue(new MainThreadCallback() {
            @Override
            public void onSuccess(String response, int responseCode) {
                // Each section below is written with its own apply(), so a section missing from
                // this response keeps whatever was cached for it earlier.
                final SharedPreferences sPrefs = context.getSharedPreferences("com.galrorix.and.APP_PREFS", Context.MODE_PRIVATE);
                final JsonObject jObject;
                try {
                    jObject = GsonUtils.getGson().fromJson(response, JsonObject.class);
                } catch (JsonParseException e) {
                    // A body that is no JSON object (an error page, say) is a failed fetch.
                    onLoadUrlListener.onFailure();
                    return;
                }

                // A response without "Home", or whose "Home" is null or no object, writes nothing
                // but still reports success to the listener.
                if (jObject != null && jObject.get("Home") != null && jObject.get("Home").isJsonObject()) {
                    final JsonObject jHome = jObject.get("Home").getAsJsonObject();

                    if (jHome.has("Gifting")) {
                        final String jsonGifting = jHome.get("Gifting").toString();
                        saveCmsItem(sPrefs, PREF_GIFTING_ITEM_JSON, jsonGifting);
                    }

                    if (jHome.has("Rewards-Promos")) {
                        final String jsonRewardsPromo = jHome.get("Rewards-Promos").toString();
                        saveCmsItem(sPrefs, PREF_REWARDS_PROMO_ITEM_JSON, jsonRewardsPromo);
                    }

                    if (jHome.has("Shop")) {
                        final String jsonShop = jHome.get("Shop").toString();
                        saveCmsItem(sPrefs, PREF_SHOP_ITEM_JSON, jsonShop);
                    }

                    if (jHome.has("Menu")) {
                        final String jsonMenu = jHome.get("Menu").toString();
                        saveCmsItem(sPrefs, PREF_MENU_ITEM_JSON, jsonMenu);
                    }

                    if (jHome.has("Cooking-Banners")) {
                        final String jsonCookingBanners = jHome.get("Cooking-Banners").toString();
                        saveCmsItem(sPrefs, PREF_COOKING_BANNERS_ITEM_JSON, jsonCookingBanners);
                    }

                    if (jHome.has("Cooking-Info")) {
                        final String jsonCookingInfo = jHome.get("Cooking-Info").toString();
                        saveCmsItem(sPrefs, PREF_COOKING_INFO_ITEM_JSON, jsonCookingInfo);
                    }

                    if (jHome.has("Cooking-Guide-Banner")) {
                        final String jsonCookingGuideBanner = jHome.get("Cooking-Guide-Banner").toString();
                        saveCmsItem(sPrefs, PREF_COOKING_GUIDE_BANNER_ITEM_JSON, jsonCookingGuideBanner);
                    }
                }

                // Reached even when nothing was saved; callers cannot tell an empty payload from a
                // full one.
                onLoadUrlListener.onSuccess();
            }

            @Override
            public void onFailure(String response, int responseCode) {
                onLoadUrlListener.onFailure();
            }

            @Override
            public void onException(IOException e) {
                onLoadUrlListener.onException();
            }
        });
    }

    /**
     * This method is used to look up if any CMS data exists.
     */
    public static boolean isCmsDataInSharedPreferences(Context context) {
        final SharedPreferences sPrefs = context.getSharedPreferences("com.galrorix.and.APP_PREFS", Context.MODE_PRIVATE);
        // Only the shop key is checked, so this is true whenever shop data was cached, even if
        // other sections were never saved.
        return sPrefs.contains(PREF_SHOP_ITEM_JSON); // Make sure any of the preference keys corresponding to a parent home object exists.
    }

    /**
     * Use this method to save the corresponding item JSON to a parent home object.
     */
    private static void saveCmsItem(SharedPreferences sPrefs, @SharedPreferencesKey String sPrefsKey, String jsonItem) {
        final SharedPreferences.Editor sPrefsEditor = sPrefs.edit();
        sPrefsEditor.putString(sPrefsKey, jsonItem);
        sPrefsEditor.apply();
    }

    /**
     * Use this method to clear the corresponding item JSON to a parent home object.
     */
    private static void clearCmsItem(SharedPreferences sPrefs, @SharedPreferencesKey String sPrefsKey) {
        final SharedPreferences.Editor sPrefsEditor = sPrefs.edit();
        sPrefsEditor.remove(sPrefsKey);
        sPrefsEditor.apply();
    }

    /**
     * Use this method to obtain all valid MCmsRewardsPromoInstances.
     * If the list of MCmsRewardsPromoInstances is null, empty, none available - None are returned since they are are all filtered out.
     */
    public static List<MCmsRewardsPromoInstance> getRewardsPromoInstances(Context context) {
        final SharedPreferences sPrefs = context.getSharedPreferences("com.galrorix.and.APP_PREFS", Context.MODE_PRIVATE);
        // The "" default makes a missing key and an empty stored string take the same path, and
        // both end in the clear and null return below.
        if (sPrefs.contains(PREF_REWARDS_PROMO_ITEM_JSON) && !TextUtils.isEmpty(sPrefs.getString(PREF_REWARDS_PROMO_ITEM_JSON, ""))) {
            final MCmsRewardsPromoItem item = GsonUtils.getGson().fromJson(sPrefs.getString(PREF_REWARDS_PROMO_ITEM_JSON, ""), MCmsRewardsPromoItem.class);
            if (!BBUtils.isEmpty(item) && !BBUtils.isEmpty(item.getInstances())) {
                return filterToMultipleInstances(item.getInstances());
            }
        }

        // Clear existing shared preferences item so it can start over properly on the next try
        clearCmsItem(sPrefs, PREF_REWARDS_PROMO_ITEM_JSON);
        // Callers must handle null. An empty list is never returned here, because
        // filterToMultipleInstances gives null when nothing is valid.
        return null;
    }

    /**
     * Use this method to obtain all valid MShopItems. A MShopItem is obtained for an MCmsShopInstance (containing multiple instances) within the MShopItem so long as there are some MCmsShopInstances within it.
     * If a MShopItem doesn't meet requirements, it is filtered.
     * If the list of MShopItems is null, empty, none available - None are returned since they are are all filtered out.
     */
    public static List<MShopItem> getShopItems(Context context) {
        final SharedPreferences sPrefs = context.getSharedPreferences("com.galrorix.and.APP_PREFS", Context.MODE_PRIVATE);
        if (sPrefs.contains(PREF_SHOP_ITEM_JSON) && !TextUtils.isEmpty(sPrefs.getString(PREF_SHOP_ITEM_JSON, ""))) {
            final MCmsShopItem item = GsonUtils.getGson().fromJson(sPrefs.getString(PREF_SHOP_ITEM_JSON, ""), MCmsShopItem.class);
            if (!BBUtils.isEmpty(item) && !BBUtils.isEmpty(item.getInstances())) {
                final List<MShopItem> shopItemList = new ArrayList<>();
                final Map itemInstanceMap = item.getInstances();
                final List<String> itemInstanceMapKeys = new ArrayList<String>(itemInstanceMap.keySet());
                // Keys are sorted as strings, so a numeric prefix controls the order only if it
                // has the same width. "10Steaks" sorts before "2Roasts", but "02Roasts" sorts
                // before "10Steaks".
                Collections.sort(itemInstanceMapKeys);

                for (String key : itemInstanceMapKeys) {
                    // The raw casts rely on the map values deserializing as lists of instances.
                    // Groups with no instance in their date range are dropped.
                    final List validInstances = filterToMultipleInstances((List) itemInstanceMap.get(key));

                    if (!BBUtils.isEmpty(validInstances)) {
                        MShopItem shopItem = new MShopItem();
                        // The sort prefix is removed for display, so "01Steaks" becomes "Steaks".
                        shopItem.setTitle(trimLeadingDigits(key));
                        shopItem.setShopInstances(validInstances);
                        shopItemList.add(shopItem);
                    }
                }

                // This can be an empty list if every group was filtered out. In that case the
                // cached JSON is kept and not cleared.
                return shopItemList;
            }
        }

        // Clear existing shared preferences item so it can start over properly on the next try
        clearCmsItem(sPrefs, PREF_SHOP_ITEM_JSON);
        return null;
    }

    /**
     * Use this method to obtain all valid MMenuItems. A MMenuItem is obtained for an MCmsMenuInstance (containing multiple instances) within the MMenuItem so long as there are some MCmsMenuInstances within it.
     * If a MMenuItem doesn't meet requirements, it is filtered.
     * If the list of MMenuItems is null, empty, none available - None are returned since they are are all filtered out.
     */
    public static List<MMenuItem> getMenuItems(Context context) {
        final SharedPreferences sPrefs = context.getSharedPreferences("com.galrorix.and.APP_PREFS", Context.MODE_PRIVATE);
        if (sPrefs.contains(PREF_MENU_ITEM_JSON) && !TextUtils.isEmpty(sPrefs.getString(PREF_MENU_ITEM_JSON, ""))) {
            final MCmsMenuItem item = GsonUtils.getGson().fromJson(sPrefs.getString(PREF_MENU_ITEM_JSON, ""), MCmsMenuItem.class);
            if (!BBUtils.isEmpty(item) && !BBUtils.isEmpty(item.getInstances())) { // Make sure the MCmsMenuItem is valid first
                final List<MMenuItem> menuItemList = new ArrayList<>();
                final Map itemInstanceMap = item.getInstances();
                final List<String> itemInstanceMapKeys = new ArrayList<String>(itemInstanceMap.keySet());
                // Same string ordering as in getShopItems: "10..." sorts before "2...", so
                // prefixes need the same width.
                Collections.sort(itemInstanceMapKeys);

                for (String key : itemInstanceMapKeys) {
                    final List validInstances = filterToMultipleInstances((List) itemInstanceMap.get(key));

                    if (!BBUtils.isEmpty(validInstances)) {
                        MMenuItem menuItem = new MMenuItem();
                        menuItem.setTitle(trimLeadingDigits(key));
                        menuItem.setMenuInstances(validInstances);
                        menuItemList.add(menuItem);
                    }
                }

                // This can be an empty list if every group was filtered out. In that case the
                // cached JSON is kept and not cleared.
                return menuItemList;
            }
        }

        // Clear existing shared preferences item so it can start over properly on the next try
        clearCmsItem(sPrefs, PREF_MENU_ITEM_JSON);
        return null;
    }

    /**
     * Use this method to obtain all valid MCmsCookingBannersInstances.
     * If the list of MCmsCookingBannersInstances is null, empty, none available - None are returned since they are are all filtered out.
     */
    public static List<MCmsCookingBannersInstance> getCookingBannersInstances(Context context) {
        final SharedPreferences sPrefs = context.getSharedPreferences("com.galrorix.and.APP_PREFS", Context.MODE_PRIVATE);
        if (sPrefs.contains(PREF_COOKING_BANNERS_ITEM_JSON) && !TextUtils.isEmpty(sPrefs.getString(PREF_COOKING_BANNERS_ITEM_JSON, ""))) {
            final MCmsCookingBannersItem item = GsonUtils.getGson().fromJson(sPrefs.getString(PREF_COOKING_BANNERS_ITEM_JSON, ""), MCmsCookingBannersItem.class);
            if (!BBUtils.isEmpty(item) && !BBUtils.isEmpty(item.getInstances())) {
                return filterToMultipleInstances(item.getInstances());
            }
        }

        // Clear existing shared preferences item so it can start over properly on the next try
        clearCmsItem(sPrefs, PREF_COOKING_BANNERS_ITEM_JSON);
        return null;
    }

    /**
     * Returns the cooking info instances that are currently in their date range. If nothing is
     * cached, or none parses, the cached entry is cleared and null is returned.
     */
    public static List<MCmsCookingInfoInstance> getCookingInfoInstances(Context context) {
        final SharedPreferences sPrefs = context.getSharedPreferences("com.galrorix.and.APP_PREFS", Context.MODE_PRIVATE);
        if (sPrefs.contains(PREF_COOKING_INFO_ITEM_JSON) && !TextUtils.isEmpty(sPrefs.getString(PREF_COOKING_INFO_ITEM_JSON, ""))) {
            final MCmsCookingInfoItem item = GsonUtils.getGson().fromJson(sPrefs.getString(PREF_COOKING_INFO_ITEM_JSON, ""), MCmsCookingInfoItem.class);
            if (!BBUtils.isEmpty(item) && !BBUtils.isEmpty(item.getInstances())) {
                return filterToMultipleInstances(item.getInstances());
            }
        }

        // Clear existing shared preferences item so it can start over properly on the next try
        clearCmsItem(sPrefs, PREF_COOKING_INFO_ITEM_JSON);
        return null;
    }

    /**
     * Returns the cooking guide banner instances that are currently in their date range. If
     * nothing is cached, or none parses, the cached entry is cleared and null is returned.
     */
    public static List<MCmsCookingGuideBannerInstance> getCookingGuideBannerInstances(Context context) {
        final SharedPreferences sPrefs = context.getSharedPreferences("com.galrorix.and.APP_PREFS", Context.MODE_PRIVATE);
        if (sPrefs.contains(PREF_COOKING_GUIDE_BANNER_ITEM_JSON) && !TextUtils.isEmpty(sPrefs.getString(PREF_COOKING_GUIDE_BANNER_ITEM_JSON, ""))) {
            final MCmsCookingGuideBannerItem item = GsonUtils.getGson().fromJson(sPrefs.getString(PREF_COOKING_GUIDE_BANNER_ITEM_JSON, ""), MCmsCookingGuideBannerItem.class);
            if (!BBUtils.isEmpty(item) && !BBUtils.isEmpty(item.getInstances())) {
                return filterToMultipleInstances(item.getInstances());
            }
        }

        // Clear existing shared preferences item so it can start over properly on the next try
        clearCmsItem(sPrefs, PREF_COOKING_GUIDE_BANNER_ITEM_JSON);
        return null;
    }

    /**
     * This method filters a list of overlapping instances to ONE single instance where the priority trumps in order of:
     *
     * 1) Matters if list only has ONE instance.
     * 2) If Overwrite is true.
     */
    public static <M extends MCmsBaseInstance> M filterToSingleInstance(List<M> instances) {
        if (!BBUtils.isEmpty(instances)) {
            final List<M> validInstances = new ArrayList<>();

            // First, filter out all invalid overlapping instances
            for (M instance : instances) {
                if (isValidInstance(instance)) {
                    validInstances.add(instance);
                }
            }

            if (validInstances.size() > 0) { // Note: if the size is 0, we technically return null since none of the instances in the instances list was valid.
                // With a single valid instance, it is returned whether or not its overwrite flag
                // is set.
                if (validInstances.size() == 1 && !BBUtils.isEmpty(validInstances.get(0))) {
                    return validInstances.get(0);
                }
                // With several valid instances, the first one with overwrite set wins, in list
                // order. If none has it set, the result is null.
                for (M validInstance : validInstances) {
                    if (validInstance.isOverwrite()) {
                        return validInstance;
                    }
                }
            }
        }

        // If we made it here, there was something that didn't match above, simply, we need to return null.
        return null;
    }

    /**
     * This method filters a list of overlapping instances to ALL valid instances where the priority trumps in order of:
     *
     * 1) Only matters how many instances are found valid.  If at least one is valid, the valid instances are returned.
     */
    public static <M extends MCmsBaseInstance> List<M> filterToMultipleInstances(List<M> instances) {
        if (!BBUtils.isEmpty(instances)) {
            final List<M> validInstances = new ArrayList<>();

            // First, filter out all instances whose dates are out of range.
            for (M instance : instances) {
                if (isValidInstance(instance)) {
                    validInstances.add(instance);
                }
            }

            // Null rather than an empty list, so callers test for null only.
            if (validInstances.size() > 0) { // Note: if the size is 0, we technically return null since none of the instances in the instances list was valid.
                return validInstances;
            }
        }

        // If we made it here, there was something that didn't match above, simply, we need to return null.
        return null;
    }

    /**
     * True only when both dates parse and the current time is in the range [start, end). The start
     * is inclusive and the end exclusive. A null instance or null date strings count as invalid.
     */
    public static boolean isValidInstance(MCmsBaseInstance baseInstance) {
        try {
            // Example value: "Tue, 05 Mar 2024 14:00:00 -0600". Locale.US is required so the day
            // and month names parse the same on any device locale.
            final String pattern = "EEE, dd MMM yyyy HH:mm:ss Z"; // NOTE: This is the pattern for GMT dates.
            // A new formatter is created on each call because SimpleDateFormat is not thread-safe.
            final SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, Locale.US);
            final Date startDate = dateFormat.parse(baseInstance.getStartDate());
            final Date endDate = dateFormat.parse(baseInstance.getEndDate());
            final Date currentDate = new Date(System.currentTimeMillis());
            return ((currentDate.compareTo(startDate) >= 0) && (currentDate.compareTo(endDate) < 0));
        } catch (ParseException pe) {
            return false;
        } catch (NullPointerException npe) {
            return false;
        }
    }

    private static String trimLeadingDigits(String title) {
        // Removes leading digits unless the whole title consists of digits
        return title.replaceFirst("^\\d++(?!$)", "");
    }

    /**
     * For loadUrl, these callbacks are delivered through MainThreadCallback.
     */
    public interface IOnLoadUrlListener {
        void onSuccess();
        void onFailure();
        void onException();
    }

    // Based on parent items in Home data
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({ PREF_GIFTING_ITEM_JSON, PREF_REWARDS_PROMO_ITEM_JSON, PREF_SHOP_ITEM_JSON, PREF_MENU_ITEM_JSON, PREF_COOKING_BANNERS_ITEM_JSON, PREF_COOKING_INFO_ITEM_JSON, PREF_COOKING_GUIDE_BANNER_ITEM_JSON })
    public @interface SharedPreferencesKey {}
}
