package com.galrorix.and.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.and.galrorix.R;
import com.galrorix.and.AppTestSupport;
import com.galrorix.and.config.WebViewActivityConfiguration;
import com.galrorix.and.util.AppUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OmahaWebViewActivityTest {

    @Rule
    public ExternalResource server = AppTestSupport.localServer();

    @Test
    public void aScreenWithTheLogoLoadsItsPageAndItsSearchItemOpensSearch() {
        OmahaWebViewActivity web = open("http://localhost/pages/recipes", new WebViewActivityConfiguration.Builder()
                .setToolbarLogo(R.drawable.toolbar_logo)
                .setMenuResource(R.menu.omaha_webview_activity_menu)
                .build());
        Toolbar toolbar = web.findViewById(R.id.toolbar);
        assertNotNull(toolbar.getLogo());
        assertEquals(0, web.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_SHOW_TITLE);

        AppTestSupport.runUntil(() -> toolbar.getMenu().findItem(R.id.menu_search) != null);
        shadowOf(web).clickMenuItem(R.id.menu_search);
        AppTestSupport.nextActivity(web, SearchActivity.class);
    }

    @Test
    public void aScreenWithATitleShowsItUpperCasedOnItsColourWithNoMenu() {
        OmahaWebViewActivity web = open("http://localhost/pages/rewards/recent-activity", new WebViewActivityConfiguration.Builder()
                .setToolbarBackgroundColor(Color.DKGRAY)
                .setToolbarNavigationIcon(R.drawable.toolbar_x)
                .setToolbarIconAndTitleTint(Color.WHITE)
                .setTitle("Recent Activity")
                .build());
        Toolbar toolbar = web.findViewById(R.id.toolbar);
        assertEquals("RECENT ACTIVITY", toolbar.getTitle().toString());
        assertEquals(Color.DKGRAY, ((ColorDrawable) toolbar.getBackground()).getColor());
        assertNotNull(toolbar.getNavigationIcon());
        assertNull(toolbar.getLogo());
        assertEquals(0, toolbar.getMenu().size());
    }

    /** Starts the screen as the app's callers do, and waits until its web view has loaded the URL. */
    private static OmahaWebViewActivity open(String url, WebViewActivityConfiguration configuration) {
        Intent intent = AppUtils.getIntentWebViewUrl(RuntimeEnvironment.getApplication(), OmahaWebViewActivity.class, url);
        AppUtils.configureIntentForWebViewActivity(intent, configuration);
        OmahaWebViewActivity web = Robolectric.buildActivity(OmahaWebViewActivity.class, intent).setup().get();
        AppTestSupport.runUntil(() -> web.findViewById(R.id.webview) != null
                && url.equals(shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl()));
        return web;
    }
}
