/*
 * Sends the same IAnalyticsImpl events to Leanplum, tracking each page view as a "page_view" event
 * with a screen parameter and each action as an event named only by its identifier. initialize is
 * empty, so no setup happens through this class.
 */
package com.galrorix.and.analytics;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.leanplum.Leanplum;
import com.galrorix.and.analytics.base.IAnalyticsImpl;

import java.util.HashMap;

public class OmahaLeanplumAnalytics implements IAnalyticsImpl {

    private static final String PAGE_VIEW = "page_view";
    private static final String SCREEN = "screen";
    private static final String URL = "url";

    @Override
    public void initialize(Context context) {

    }

    @Override
    public void trackPageView(Context context, String screen) {
        // The anonymous HashMap subclass uses an instance initializer to fill the one-entry
        // parameter map inline.
        Leanplum.track(PAGE_VIEW, new HashMap<String, String>() {
            {
                put(SCREEN, screen);
            }
        });
    }

    @Override
    public void trackPageViewWithExtra(Context context, String title, @NonNull String extra) {
        // An empty extra falls back to a plain page view with just the title; otherwise the screen
        // reads "title - extra" with extra lower-cased.
        if (!TextUtils.isEmpty(extra)) {
            StringBuilder sb = new StringBuilder(title);
            sb.append(" - ").append(extra.toLowerCase());
            Leanplum.track(PAGE_VIEW, new HashMap<String, String>() {
                {
                    put(SCREEN, sb.toString());
                }
            });
        } else {
            trackPageView(context, title);
        }
    }

    @Override
    public void trackWebViewPageView(Context context, @NonNull String url) {
        // An empty URL sends no event at all.
        if (!TextUtils.isEmpty(url)) {
            Leanplum.track(PAGE_VIEW, new HashMap<String, String>() {
                {
                    put(SCREEN, "webview");
                    put(URL, url);
                }
            });
        }
    }

    @Override
    public void trackAction(Context context, @NonNull String category, @NonNull String identifier, String label) {
        // Category and label are not sent; only the identifier reaches Leanplum, unchanged.
        Leanplum.track(identifier);
    }
}
