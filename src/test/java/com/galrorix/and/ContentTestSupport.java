package com.galrorix.and;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.and.galrorix.R;
import com.galrorix.and.activity.OmahaWebViewActivity;
import com.galrorix.and.config.WebViewActivityConfiguration;
import com.galrorix.and.util.AppUtils;
import com.galrorix.and.util.CmsManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import utils.PageData;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the shop, cooking, search and web view tests share: the CMS fetch the launch screen makes,
 * finding text on screen, tapping it, and the URL a web view screen was started with.
 */
public final class ContentTestSupport {

    private ContentTestSupport() {}

    /** Fetches the CMS from the local server as the launch screen does. */
    public static void loadCms(Context context) {
        final boolean[] loaded = new boolean[1];
        CmsManager.loadUrl(context, new CmsManager.IOnLoadUrlListener() {
            @Override
            public void onSuccess() {
                loaded[0] = true;
            }

            @Override
            public void onFailure() {
                throw new AssertionError("the CMS fetch failed");
            }

            @Override
            public void onException() {
                throw new AssertionError("the CMS fetch could not reach the server");
            }
        });
        AppTestSupport.runUntil(() -> loaded[0]);
    }

    /** The text view on screen that shows exactly this text, or null. */
    public static TextView find(Activity activity, String text) {
        ArrayList<View> views = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : views) {
            if (view.isShown() && view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
                return (TextView) view;
            }
        }
        return null;
    }

    /** Waits until a text view on screen shows the text (CMS cells appear once their images load). */
    public static TextView shown(Activity activity, String text) {
        AppTestSupport.runUntil(() -> find(activity, text) != null);
        return find(activity, text);
    }

    /** Taps the view, or the nearest enclosing view that reacts to taps, as a finger on it would. */
    public static void tap(View view) {
        View clickable = view;
        while (!clickable.hasOnClickListeners()) {
            clickable = (View) clickable.getParent();
        }
        assertTrue(clickable.isShown());
        clickable.performClick();
    }

    /** The URL a web view screen was started with. */
    public static String pageUrl(Activity activity) {
        return pageUrl(activity.getIntent());
    }

    /** The URL of the page that the intent opens in a web view screen. */
    public static String pageUrl(Intent intent) {
        return ((PageData) intent.getParcelableExtra("activity.BaseActivity.PAGE_DATA")).getUrl();
    }

    /** Starts the web view screen as the app's callers do, and waits until its web view has loaded the URL. */
    public static OmahaWebViewActivity openWebView(String url, WebViewActivityConfiguration configuration) {
        Intent intent = AppUtils.getIntentWebViewUrl(RuntimeEnvironment.getApplication(), OmahaWebViewActivity.class, url);
        AppUtils.configureIntentForWebViewActivity(intent, configuration);
        OmahaWebViewActivity web = Robolectric.buildActivity(OmahaWebViewActivity.class, intent).setup().get();
        AppTestSupport.runUntil(() -> web.findViewById(R.id.webview) != null
                && url.equals(shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl()));
        return web;
    }
}
