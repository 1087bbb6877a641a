/*
 * Sends page-view and action analytics to Firebase Analytics through the IAnalyticsImpl interface,
 * packing the values into a Bundle for each logEvent call. Page views all use the event name
 * "page_view" with a title parameter, while actions use the identifier itself, reshaped by
 * firebaseIdentifier, as the event name. initialize does nothing, so the instance is ready as soon
 * as it is built with a FirebaseAnalytics object.
 */
package com.galrorix.and.analytics;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.galrorix.and.analytics.base.IAnalyticsImpl;

public class OmahaFirebaseAnalytics implements IAnalyticsImpl {

    private final String PAGE_VIEW_EVENT_NAME = "page_view";
    private final String TITLE_PARAMETER_NAME = "title";
    private final String URL_PARAMETER_NAME = "url";
    private final String CATEGORY_PARAMETER_NAME = "category";
    private final String LABEL_PARAMETER_NAME = "label";

    private FirebaseAnalytics mFirebaseAnalytics;

    public OmahaFirebaseAnalytics(FirebaseAnalytics firebaseAnalytics) {
        mFirebaseAnalytics = firebaseAnalytics;
    }

    @Override
    public void initialize(Context context) {

    }

    @Override
    public void trackPageView(Context context, String title) {
        Bundle bundle = new Bundle();
        bundle.putString(TITLE_PARAMETER_NAME, title);
        mFirebaseAnalytics.logEvent(PAGE_VIEW_EVENT_NAME, bundle);
    }

    @Override
    public void trackPageViewWithExtra(Context context, String title, @NonNull String extra) {
        // Builds a title of the form "title - extra" with extra lower-cased, e.g. "Shop" and
        // "Deals" give "Shop - deals".
        StringBuilder sb = new StringBuilder(title);
        sb.append(" - ").append(extra.toLowerCase());
        Bundle bundle = new Bundle();
        bundle.putString(TITLE_PARAMETER_NAME, sb.toString());
        mFirebaseAnalytics.logEvent(PAGE_VIEW_EVENT_NAME, bundle);
    }

    @Override
    public void trackWebViewPageView(Context context, @NonNull String url) {
        Bundle bundle = new Bundle();
        // Web views share the page_view event; the fixed title "webview" marks them and the URL
        // goes in its own parameter.
        bundle.putString(TITLE_PARAMETER_NAME, "webview");
        bundle.putString(URL_PARAMETER_NAME, url);
        mFirebaseAnalytics.logEvent(PAGE_VIEW_EVENT_NAME, bundle);
    }

    @Override
    public void trackAction(Context context, @NonNull String category, @NonNull String identifier, String label) {
        Bundle bundle = new Bundle();
        bundle.putString(CATEGORY_PARAMETER_NAME, category);
        bundle.putString(LABEL_PARAMETER_NAME, label);
        // Category and label go in as parameters, while the event name comes from the identifier.
        mFirebaseAnalytics.logEvent(firebaseIdentifier(identifier), bundle);
    }

    //transforms dash-dividers and spaces into underscores
    private String firebaseIdentifier(String eventName) {
        // Spaces become dashes first and then every dash becomes an underscore, so "add to-cart"
        // turns into "add-to-cart" and then "add_to_cart".
        eventName = eventName.replace(" ", "-");
        eventName = eventName.replace("-", "_");
        return eventName;
    }
}
