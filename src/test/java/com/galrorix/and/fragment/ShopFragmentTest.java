/*
 * Robolectric tests of the shop tab, built from the CMS data that ContentTestSupport.loadCms
 * stores before each test. The TabLayout holds one tab per CMS group. The steaks tab lays its
 * cells out in masonry rows of different cell types, and the category tab uses grid cells. Tapping
 * a cell opens OmahaWebViewActivity on a search for the cell's title, and back from another tab
 * returns to the first. The helpers scroll a RecyclerView until a text appears and walk a view's
 * parents to find which cell class holds it, while a third test calls
 * ShopCmsImageCellUtils.bindText directly to check that rebinding restores hidden text.
 */
package com.galrorix.and.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.and.galrorix.R;
import com.galrorix.and.AppTestSupport;
import com.galrorix.and.ContentTestSupport;
import com.galrorix.and.activity.OmahaWebViewActivity;
import com.galrorix.and.activity.TopLevelActivity;
import com.galrorix.and.model.cms.shop.MCmsShopInstance;
import com.galrorix.and.util.ShopCmsImageCellUtils;
import com.galrorix.and.view.ShopGridCellOption1;
import com.galrorix.and.view.ShopGridCellOption2;
import com.galrorix.and.view.ShopMasonryCellOption1And2;
import com.galrorix.and.view.ShopMasonryCellOption3;
import com.galrorix.and.view.ShopMasonryCellOption4And5;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import utils.GsonUtils;

import static com.galrorix.and.ContentTestSupport.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShopFragmentTest {

    @Rule
    public ExternalResource server = AppTestSupport.localServer();

    private TopLevelActivity top;
    private TabLayout tabs;

    @Before
    public void openTheShopTab() {
        ContentTestSupport.loadCms(RuntimeEnvironment.getApplication());
        top = Robolectric.buildActivity(TopLevelActivity.class).setup().get();
        // Assigning tabs inside the condition keeps the TabLayout for the tests once the shop
        // fragment has built it.
        AppTestSupport.runUntil(() -> (tabs = top.findViewById(R.id.tabs)) != null);
    }

    @Test
    public void oneTabPerCmsGroupAndACellTapOpensItsLinkInTheWebView() {
        assertEquals(3, tabs.getTabCount());
        assertEquals("STEAKS", tabs.getTabAt(0).getText().toString());
        assertEquals("CATEGORY", tabs.getTabAt(1).getText().toString());
        assertEquals("GIFTS", tabs.getTabAt(2).getText().toString());

        // The first steak, Ribeye, sits in a one-cell masonry row.
        assertTrue(within(shown(top, "Ribeye Steak"), ShopMasonryCellOption1And2.class));
        shown(top, "Rich marbling, bold flavor");
        // the seven steaks fill rows of one, one, two and three cells
        RecyclerView steaks = enclosing(shown(top, "Filet Mignon"), RecyclerView.class);
        // With rows of 1, 1, 2 and 3 cells, row 2 holds the two-cell row and row 3 holds the
        // three-cell row.
        assertTrue(within(scrollTo(steaks, 2, "Top Sirloin Steak"), ShopMasonryCellOption3.class));
        assertTrue(within(scrollTo(steaks, 3, "Flat Iron Steak"), ShopMasonryCellOption4And5.class));
        // Scrolls back to row 0 because scrolling down may have recycled Ribeye's row.
        ContentTestSupport.tap(scrollTo(steaks, 0, "Ribeye Steak"));

        OmahaWebViewActivity web = AppTestSupport.nextActivity(top, OmahaWebViewActivity.class);
        AppTestSupport.runUntil(() -> web.findViewById(R.id.webview) != null);
        WebView webView = web.findViewById(R.id.webview);
        // The search URL is built from the cell title, with its space encoded as "+".
        assertEquals("http://localhost/pages/search?q=Ribeye+Steak", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void theCategoryTabIsAGridAndBackReturnsToTheFirstTab() {
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(1).performClick();

        assertTrue(within(shown(top, "Shop All"), ShopGridCellOption1.class));
        assertTrue(within(shown(top, "Beef"), ShopGridCellOption2.class));

        // Back on the second tab selects tab 0 instead of leaving the screen.
        top.onBackPressed();
        assertEquals(0, tabs.getSelectedTabPosition());
        shown(top, "Ribeye Steak");
    }

    @Test
    public void aCellBoundAgainShowsTheTitleAndSubtitleThatItHidBefore() {
        View text = new View(top);
        TextView title = new TextView(top);
        TextView subtitle = new TextView(top);
        // An empty instance has neither a title nor a subtitle, and the second bind has a title
        // only, so these two binds leave the subtitle, and possibly the text block, hidden.
        ShopCmsImageCellUtils.bindText(GsonUtils.getGson().fromJson("{}", MCmsShopInstance.class), text, title, subtitle);
        ShopCmsImageCellUtils.bindText(GsonUtils.getGson().fromJson("{\"Title\":\"Gift Cards\"}", MCmsShopInstance.class), text, title, subtitle);

        // The third bind has both fields, so anything hidden before must show again with the new
        // subtitle.
        ShopCmsImageCellUtils.bindText(GsonUtils.getGson().fromJson("{\"Title\":\"Ribeye Steak\",\"Subtitle\":\"Rich marbling, bold flavor\"}", MCmsShopInstance.class), text, title, subtitle);
        assertEquals(View.VISIBLE, text.getVisibility());
        assertEquals(View.VISIBLE, subtitle.getVisibility());
        assertEquals("Rich marbling, bold flavor", subtitle.getText().toString());
    }

    /** Scrolls the list to the row until the text shows there (rows grow as their images arrive). */
    private View scrollTo(RecyclerView list, int row, String text) {
        // The scroll runs inside the condition, so each retry scrolls again, because rows that
        // grow as images load can push the target row back out of view.
        AppTestSupport.runUntil(() -> {
            list.scrollToPosition(row);
            return ContentTestSupport.find(top, text) != null;
        });
        // Searches again because the condition returns only a boolean.
        return ContentTestSupport.find(top, text);
    }

    private static boolean within(View view, Class<?> type) {
        // True when any ancestor of view, not view itself, is of the given type.
        return enclosing(view, type) != null;
    }

    private static <T> T enclosing(View view, Class<T> type) {
        // Starts at the parent and climbs to the root, so it returns the nearest enclosing
        // ancestor of the type, or null when none matches.
        for (ViewParent parent = view.getParent(); parent != null; parent = parent.getParent()) {
            if (type.isInstance(parent)) {
                return type.cast(parent);
            }
        }
        return null;
    }
}
