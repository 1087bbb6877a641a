/*
 * Robolectric tests checking that a WebViewActivityConfiguration shapes the OmahaWebViewActivity
 * toolbar. openWebView opens the screen for a URL and a configuration, with pages served by a
 * local server rule. One case sets a logo and a menu resource: the logo replaces the title, and
 * the menu's search item opens search. The other sets a colour, a close icon, a tint and a title,
 * and gets an upper-cased title with no menu.
 */
package com.galrorix.and.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.and.galrorix.R;
import com.galrorix.and.AppTestSupport;
import com.galrorix.and.config.WebViewActivityConfiguration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.galrorix.and.ContentTestSupport.openWebView;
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
        OmahaWebViewActivity web = openWebView("http://localhost/pages/recipes", new WebViewActivityConfiguration.Builder()
                .setToolbarLogo(R.drawable.toolbar_logo)
                .setMenuResource(R.menu.omaha_webview_activity_menu)
                .build());
        Toolbar toolbar = web.findViewById(R.id.toolbar);
        assertNotNull(toolbar.getLogo());
        // With a logo set, the show-title display option is cleared.
        assertEquals(0, web.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_SHOW_TITLE);

        // The menu is inflated after the screen is set up, so the test waits for the search item
        // before clicking it.
        AppTestSupport.runUntil(() -> toolbar.getMenu().findItem(R.id.menu_search) != null);
        shadowOf(web).clickMenuItem(R.id.menu_search);
        // Passes only if the search item started SearchActivity.
        AppTestSupport.nextActivity(web, SearchActivity.class);
    }

    @Test
    public void aScreenWithATitleShowsItUpperCasedOnItsColourWithNoMenu() {
        OmahaWebViewActivity web = openWebView("http://localhost/pages/rewards/recent-activity", new WebViewActivityConfiguration.Builder()
                .setToolbarBackgroundColor(Color.DKGRAY)
                .setToolbarNavigationIcon(R.drawable.toolbar_x)
                .setToolbarIconAndTitleTint(Color.WHITE)
                .setTitle("Recent Activity")
                .build());
        Toolbar toolbar = web.findViewById(R.id.toolbar);
        // The title "Recent Activity" is shown upper-cased.
        assertEquals("RECENT ACTIVITY", toolbar.getTitle().toString());
        assertEquals(Color.DKGRAY, ((ColorDrawable) toolbar.getBackground()).getColor());
        assertNotNull(toolbar.getNavigationIcon());
        assertNull(toolbar.getLogo());
        // No menu resource was given, so the toolbar menu stays empty.
        assertEquals(0, toolbar.getMenu().size());
    }
}
