package com.galrorix.and.analytics.base;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * This interface provides the set of methods &amp; type usage that is expected for implementation of analytics.
 */
public interface IAnalyticsImpl {

    /**
     * Prepares the implementation before being used to track.
     *
     * @param context The application context.
     */
    void initialize(Context context);

    /**
     * Track a change in UI screens.
     *
     * @param context    The app context which cannot be null.
     * @param screenName The name of the screen.
     */
    void trackPageView(Context context, String screenName);

    /**
     * Track a change in UI screens and send extra information with the report.
     *
     * @param context    The app context which cannot be null.
     * @param screenName The name of the screen.
     * @param extra      Extra information.
     */
    void trackPageViewWithExtra(Context context, String screenName, @NonNull String extra);

    /**
     * Track a change in UI screens for WebView screens.
     *
     * @param context The app context required for API calls.
     * @param url     The address of the page that is being viewed.
     */
    void trackWebViewPageView(Context context, String url);

    /**
     * Track a user click action on UI.
     *
     * @param context  The app context required for API calls.
     */
    void trackAction(Context context, @NonNull @BaseOmahaAnalytics.CategoryType String category, @NonNull @BaseOmahaAnalytics.ActionType String action, @BaseOmahaAnalytics.LabelType String label);
}
