/*
 * Fans every tracking call out to each registered IAnalyticsImpl, so screens and clicks are
 * reported to all analytics back ends at once. It also holds the string constants that callers
 * must pass as categories, actions, labels and screen names. Callers get the single instance with
 * getInstance, register implementations, and then call the track methods. Implementations are
 * stored by class name, and each track method loops over all of them with the same arguments.
 */
package com.galrorix.and.analytics.base;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Main entry point to tracking. This is essentially an Adapter for each
 * {@link IAnalyticsImpl} that has been registered at the application level.
 * You register each of the various {@link IAnalyticsImpl} with
 * {@link #registerImplementation(Context, IAnalyticsImpl)}.
 */
public final class BaseOmahaAnalytics implements IAnalyticsImpl {

    /**
     * SOURCE retention keeps this annotation only for compile-time and lint checks of String
     * parameters; it has no effect at runtime. The listed constants are the accepted values for
     * the category argument of trackAction.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({
            CATEGORY_COOKING,
            CATEGORY_COOKING_GUIDE,
            CATEGORY_COOKING_TIMER,
            CATEGORY_TIMERS,
            CATEGORY_ADD_TO_CART,
            CATEGORY_RUNNING_TIMER_LIST
    })
    public @interface CategoryType {
    }

    /**
     * Each constant's text is the exact string handed to every implementation, so editing a value
     * changes what is reported under that category.
     */
    public static final String CATEGORY_COOKING = "Cooking";

    public static final String CATEGORY_COOKING_GUIDE = "Cooking Guide";

    public static final String CATEGORY_COOKING_TIMER = "Cooking Timer";

    public static final String CATEGORY_TIMERS = "Timers";

    public static final String CATEGORY_ADD_TO_CART = "add to cart event";

    public static final String CATEGORY_RUNNING_TIMER_LIST = "Running Timer List";

    /**
     * Accepted values for the action argument of trackAction, checked the same way as
     * CategoryType.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({
            ACTION_CREATE_TIMER,
            ACTION_CLICKED,
            ACTION_ADD_TO_CART,
            ACTION_RUNNING_TIMER_LIST
    })
    public @interface ActionType {
    }

    public static final String ACTION_CREATE_TIMER = "Create Timer";

    public static final String ACTION_CLICKED = "Clicked";

    public static final String ACTION_ADD_TO_CART = "add to cart";

    /**
     * Holds the same text as CATEGORY_RUNNING_TIMER_LIST, but it is a separate constant in a
     * separate group, so either one can change without the other.
     */
    public static final String ACTION_RUNNING_TIMER_LIST = "Running Timer List";

    @Retention(RetentionPolicy.SOURCE)
    @StringDef({
            LABEL_CALCULATE_COOK_TIME,
            LABEL_ALL_RECIPES,
            LABEL_COOKING_GUIDES,
            LABEL_ADD_TO_TIMER,
            LABEL_STEAK_TIMER
    })
    public @interface LabelType {
    }

    public static final String LABEL_CALCULATE_COOK_TIME = "Calculate Cook Time";

    public static final String LABEL_ALL_RECIPES = "All Recipes";

    public static final String LABEL_COOKING_GUIDES = "Cooking Guides";

    public static final String LABEL_ADD_TO_TIMER = "Add to Timer";

    public static final String LABEL_STEAK_TIMER = "Steak Timer";

    /**
     * Lists every SCREEN_ constant declared below except SCREEN_WEBVIEW. Web pages are reported
     * through trackWebViewPageView, whose url parameter has no annotation.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({
            SCREEN_COOKING,
            SCREEN_COOKING_TIMER_LANDING_PAGE,
            SCREEN_COOKING_TIMER_COOKING_METHOD_DETAIL_INSTRUCTION,
            SCREEN_COOKING_TIMER_TIMER_LIST,
            SCREEN_COOKING_TIMER_CREATE_TIMER_DETAIL,
            SCREEN_COOKING_TIMER_BEFORE_COOKING,
            SCREEN_COOKING_TIMER_SINGLE_TIMER_DETAIL,
            SCREEN_COOKING_TIMER_CREATE_TIMER,
            SCREEN_COOKING_TIMER_RUNNING_TIMER_LIST,
            SCREEN_COOKING_TIMER_SINGLE_RUNNING_TIMER_DETAIL,
            SCREEN_COOKING_COOKING_GUIDES,
            SCREEN_COOKING_BBQ_COOKING_GUIDES,
            SCREEN_COOKING_FISH_COOKING_GUIDES,
            SCREEN_COOKING_ROASTS_COOKING_GUIDES,
            SCREEN_COOKING_STEAK_COOKING_GUIDES,
            SCREEN_CREATE_ACCOUNT,
            SCREEN_NOTIFICATIONS,
            SCREEN_REWARDS,
            SCREEN_REWARDS_HOW_TO_EARN,
            SCREEN_SEARCH,
            SCREEN_SIGN_IN,
            SCREEN_STORES,
            SCREEN_AHI_TUNA_COOKING_TIMES,
            SCREEN_BABY_BACK_RIBS_COOKING_TIMES,
            SCREEN_BISTRO_STEAK_COOKING_TIMES,
            SCREEN_BRISKET_COOKING_TIMES,
            SCREEN_CHATEAUBRIAND_ROAST_COOKING_TIMES,
            SCREEN_FILET_MIGNON_COOKING_TIMES,
            SCREEN_HALIBUT_COOKING_TIMES,
            SCREEN_MAHI_MAHI_COOKING_TIMES,
            SCREEN_PORK_SHOULDER_COOKING_TIMES,
            SCREEN_PRIME_RIB_ROASTS_COOKING_TIMES,
            SCREEN_SEABASS_COOKING_TIMES,
            SCREEN_STRIP_STEAK_COOKING_TIMES,
            SCREEN_SWORDFISH_COOKING_TIMES,
            SCREEN_TOP_SIRLOIN_COOKING_TIMES,
            SCREEN_TRI_TOP_SIRLOIN_ROAST_COOKING_TIMES,
            SCREEN_WILD_SALMON_COOKING_TIMES,
            SCREEN_SHOP

    })
    public @interface Screen {
    }


    /**
     * Screen names nest with " - ", for example "cooking timer - timer list" under the cooking
     * timer area, and the report uses the text exactly as written.
     */
    public static final String SCREEN_COOKING = "cooking";

    public static final String SCREEN_COOKING_TIMER_LANDING_PAGE = "cooking timer - landing page";

    public static final String SCREEN_COOKING_TIMER_COOKING_METHOD_DETAIL_INSTRUCTION = "cooking timer - cooking method detail instruction";

    public static final String SCREEN_COOKING_TIMER_TIMER_LIST = "cooking timer - timer list";

    public static final String SCREEN_COOKING_TIMER_CREATE_TIMER_DETAIL = "cooking timer - create timer detail";

    public static final String SCREEN_COOKING_TIMER_BEFORE_COOKING = "cooking timer - before cooking";

    public static final String SCREEN_COOKING_TIMER_SINGLE_TIMER_DETAIL = "cooking timer - single timer detail";

    public static final String SCREEN_COOKING_TIMER_CREATE_TIMER = "cooking timer - create timer";

    public static final String SCREEN_COOKING_TIMER_RUNNING_TIMER_LIST = "cooking timer - running timer list";

    public static final String SCREEN_COOKING_TIMER_SINGLE_RUNNING_TIMER_DETAIL = "cooking timer - single running timer detail";

    public static final String SCREEN_COOKING_COOKING_GUIDES = "cooking - cooking guides";

    public static final String SCREEN_COOKING_BBQ_COOKING_GUIDES = "cooking - bbq cooking guides";

    public static final String SCREEN_COOKING_FISH_COOKING_GUIDES = "cooking - fish cooking guides";

    public static final String SCREEN_COOKING_ROASTS_COOKING_GUIDES = "cooking - roasts cooking guides";

    public static final String SCREEN_COOKING_STEAK_COOKING_GUIDES = "cooking - steak cooking guides";

    public static final String SCREEN_CREATE_ACCOUNT = "create account";

    public static final String SCREEN_NOTIFICATIONS = "notifications";

    public static final String SCREEN_REWARDS = "rewards";

    public static final String SCREEN_REWARDS_HOW_TO_EARN = "rewards - how to earn";

    public static final String SCREEN_SHOP = "shop";

    public static final String SCREEN_SEARCH = "search";

    public static final String SCREEN_SIGN_IN = "sign in";

    public static final String SCREEN_STORES = "stores";

    /**
     * These cooking-times screens are also returned, in a different order, by
     * getAllMeatStringDefs.
     */
    public static final String SCREEN_AHI_TUNA_COOKING_TIMES = "cooking - ahi tuna cooking times";

    public static final String SCREEN_BABY_BACK_RIBS_COOKING_TIMES = "cooking - baby back ribs cooking times";

    public static final String SCREEN_BISTRO_STEAK_COOKING_TIMES = "cooking - bistro steak cooking times";

    public static final String SCREEN_BRISKET_COOKING_TIMES = "cooking - brisket cooking times";

    public static final String SCREEN_CHATEAUBRIAND_ROAST_COOKING_TIMES = "cooking - chateaubriand roast cooking times";

    public static final String SCREEN_FILET_MIGNON_COOKING_TIMES = "cooking - filet mignon cooking times";

    public static final String SCREEN_HALIBUT_COOKING_TIMES = "cooking - halibut cooking times";

    public static final String SCREEN_MAHI_MAHI_COOKING_TIMES = "cooking - mahi mahi cooking times";

    public static final String SCREEN_PORK_SHOULDER_COOKING_TIMES = "cooking - pork shoulder cooking times";

    public static final String SCREEN_PRIME_RIB_ROASTS_COOKING_TIMES = "cooking - prime rib roasts cooking times";

    public static final String SCREEN_SEABASS_COOKING_TIMES = "cooking - seabass cooking times";

    public static final String SCREEN_STRIP_STEAK_COOKING_TIMES = "cooking - strip steak cooking times";

    public static final String SCREEN_SWORDFISH_COOKING_TIMES = "cooking - swordfish cooking times";

    public static final String SCREEN_TOP_SIRLOIN_COOKING_TIMES = "cooking - top sirloin cooking times";

    public static final String SCREEN_TRI_TOP_SIRLOIN_ROAST_COOKING_TIMES = "cooking - tri top sirloin roast cooking times";

    public static final String SCREEN_WILD_SALMON_COOKING_TIMES = "cooking - wild salmon cooking times";

    public static final String SCREEN_WEBVIEW = "webview";

    /**
     * Created on the first getInstance call and then shared by every caller in the process.
     */
    private static BaseOmahaAnalytics sInstance;

    /**
     * Keyed by each implementation's fully qualified class name, so only one instance per class
     * can be registered at a time. HashMap iteration order is unspecified, so the order in which
     * implementations receive an event is not fixed.
     */
    private Map<String, IAnalyticsImpl> mImplementations = new HashMap<>();

    /**
     * Private so that instances can only come from getInstance.
     */
    private BaseOmahaAnalytics() {

    }

    /**
     * Sets up &amp; returns the single instance of the {@link BaseOmahaAnalytics}
     *
     * @return The singleton.
     */
    public static BaseOmahaAnalytics getInstance() {
        // On the first call sInstance is null and the instance is created; every later call
        // returns that same object.
        if (null == sInstance) {
            sInstance = new BaseOmahaAnalytics();
        }

        return sInstance;
    }

    /**
     * Adds the specified {@link IAnalyticsImpl} to the list of registered tracking implementations and
     * immediately runs the initialize method.
     *
     * @param context The application context.
     * @param impl    The implementation that is being registered.
     */
    public void registerImplementation(Context context, @NonNull IAnalyticsImpl impl) {
        // A second registration of the same class replaces the earlier instance under the same
        // key, and initialize then runs on the new instance.
        mImplementations.put(impl.getClass().getName(), impl);
        // initialize runs after the put, so if it throws, the exception reaches the caller and the
        // implementation stays registered.
        impl.initialize(context);
    }

    /**
     * Removes the specified {@link IAnalyticsImpl} from the list of registered tracking implementations.
     *
     * @param impl The {@link IAnalyticsImpl} to remove.
     */
    public void deregisterImplementation(Class<? extends IAnalyticsImpl> impl) {
        // Uses the same class-name key as registerImplementation, so the exact registered class
        // must be passed; a superclass or interface name matches nothing. An absent key leaves the
        // map unchanged.
        if (mImplementations.containsKey(impl.getName())) {
            mImplementations.remove(impl.getName());
        }
    }

    /**
     * Track a change in UI screens.
     */
    public void trackPageView(Context context, @Screen String screenName) {

        // With no registered implementations the loop has nothing to do and the call returns
        // without effect.
        for (IAnalyticsImpl implementation : mImplementations.values()) {
            implementation.trackPageView(context, screenName);
        }
    }

    /**
     * Track a change in UI screens and send extra information with the report.
     *
     * @param context    The app context which cannot be null.
     * @param screenName The screen that is being viewed which cannot be null.
     * @param message    Extra information.
     */
    public void trackPageViewWithExtra(Context context, @Screen String screenName, @NonNull String message) {
        // The message is passed unchanged to every implementation.
        for (IAnalyticsImpl implementation : mImplementations.values()) {
            implementation.trackPageViewWithExtra(context, screenName, message);
        }
    }

    /**
     * Track a change in UI screens for WebView screens.
     *
     * @param context The app context required for API calls.
     * @param url     The address of the page that is being viewed.
     */
    public void trackWebViewPageView(Context context, String url) {
        // The url is not restricted to the Screen values here, so any page can be reported for web
        // content.
        for (IAnalyticsImpl implementation : mImplementations.values()) {
            // Each implementation receives the raw url with no mapping to a screen name.
            implementation.trackWebViewPageView(context, url);
        }
    }

    /**
     * Track a user click action on UI.
     *
     * @param context The app context required for API calls.
     */
    public void trackAction(Context context, @NonNull @CategoryType String category, @NonNull @ActionType String action, @Nullable @LabelType String label) {
        // A null label is passed through as null, so every implementation must handle a missing
        // label.
        for (IAnalyticsImpl implementation : mImplementations.values()) {
            implementation.trackAction(context, category, action, label);
        }
    }

    /**
     * Convenience method to provide a list of the cooking times {@link StringDef} values.
     *
     * @return List of SCREEN_..._COOKING_TIMES values.
     */
    public static List<String> getAllMeatStringDefs() {
        // Builds a new mutable ArrayList on each call, so a caller can change it without affecting
        // later calls. It holds all 16 cooking-times screens, grouped as steaks, then fish, then
        // roasts, then brisket, ribs and pork shoulder.
        return new ArrayList<>(
                Arrays.asList(
                        SCREEN_FILET_MIGNON_COOKING_TIMES,
                        SCREEN_STRIP_STEAK_COOKING_TIMES,
                        SCREEN_TOP_SIRLOIN_COOKING_TIMES,
                        SCREEN_BISTRO_STEAK_COOKING_TIMES,
                        SCREEN_AHI_TUNA_COOKING_TIMES,
                        SCREEN_SEABASS_COOKING_TIMES,
                        SCREEN_HALIBUT_COOKING_TIMES,
                        SCREEN_SWORDFISH_COOKING_TIMES,
                        SCREEN_WILD_SALMON_COOKING_TIMES,
                        SCREEN_MAHI_MAHI_COOKING_TIMES,
                        SCREEN_PRIME_RIB_ROASTS_COOKING_TIMES,
                        SCREEN_CHATEAUBRIAND_ROAST_COOKING_TIMES,
                        SCREEN_TRI_TOP_SIRLOIN_ROAST_COOKING_TIMES,
                        SCREEN_BRISKET_COOKING_TIMES,
                        SCREEN_BABY_BACK_RIBS_COOKING_TIMES,
                        SCREEN_PORK_SHOULDER_COOKING_TIMES
                )
        );
    }

    /**
     * Empty because this class only forwards calls. It must not be registered with itself, since
     * its track methods would then loop back into themselves without end.
     */
    @Override
    public void initialize(Context context) {
    }
}
