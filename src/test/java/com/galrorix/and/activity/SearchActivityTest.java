/*
 * Robolectric tests for SearchActivity opened from the top-level tabs, run with the local server
 * rule in place. openSearchFromTab loads the CMS, selects a tab and focuses the toolbar's search
 * field; that focus starts SearchActivity, and the helper waits for its text field. Tests type
 * into the field, then tap a suggestion row or submit from the keyboard, and check the URL of the
 * web screen that opens for each tab. field and tapRow are package-visible, and the fallback test
 * reuses them.
 */
package com.galrorix.and.activity;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.and.galrorix.R;
import com.galrorix.and.AppTestSupport;
import com.galrorix.and.ContentTestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.galrorix.and.ContentTestSupport.pageUrl;
import static com.galrorix.and.ContentTestSupport.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Rule
    public ExternalResource server = AppTestSupport.localServer();

    @Test
    public void shopSearchSuggestsWhatTheServerFindsAndATapOpensTheSuggestion() {
        SearchActivity search = openSearchFromTab(R.id.tab_shop);
        // The hint depends on the tab: this one for the shop tab, "Search recipes" for the cooking
        // tab.
        assertEquals("Search steaks and gifts", field(search).getHint().toString());

        field(search).setText("ribeye");
        // shown finds the row with this text, and tapRow clicks it through the list.
        tapRow(search, shown(search, "Boneless Ribeye Roast"));

        // The suggestion's text becomes the query, with its spaces encoded as "+", and the search
        // screen then finishes.
        assertEquals("http://localhost/pages/search?q=Boneless+Ribeye+Roast", pageUrl(AppTestSupport.nextActivity(search, OmahaWebViewActivity.class)));
        assertTrue(search.isFinishing());
    }

    @Test
    public void submittingACmsTitleOpensItsLinkAndAnythingElseTheSearchPage() {
        SearchActivity search = openSearchFromTab(R.id.tab_shop);
        // "Shop All" is a CMS title, so submitting it opens that title's link, whose query is
        // "all", in place of a search for the typed text.
        field(search).setText("Shop All");
        field(search).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("http://localhost/pages/search?q=all", pageUrl(AppTestSupport.nextActivity(search, OmahaWebViewActivity.class)));

        SearchActivity again = Robolectric.buildActivity(SearchActivity.class).setup().get();
        AppTestSupport.runUntil(() -> field(again) != null);
        // Text that matches no title opens the search page, form-encoded: spaces become "+" and
        // "&" becomes "%26".
        field(again).setText("ribs & rub");
        field(again).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("http://localhost/pages/search?q=ribs+%26+rub", pageUrl(AppTestSupport.nextActivity(again, OmahaWebViewActivity.class)));
    }

    @Test
    public void aQueryWithNoSuggestionOffersToSearchForTheTypedText() {
        SearchActivity search = openSearchFromTab(R.id.tab_shop);
        field(search).setText("wagyu");
        // The row shows the typed text capitalized, while the URL keeps it exactly as typed.
        tapRow(search, shown(search, "Search for \"Wagyu\""));
        assertEquals("http://localhost/pages/search?q=wagyu", pageUrl(AppTestSupport.nextActivity(search, OmahaWebViewActivity.class)));
    }

    @Test
    public void cookingSearchOffersTheTypedTextAndOpensTheRecipeSearch() {
        SearchActivity search = openSearchFromTab(R.id.tab_cooking);
        assertEquals("Search recipes", field(search).getHint().toString());

        // The same query the shop tab completes from the server gets only a search-for row on the
        // cooking tab, and it opens the recipes search path.
        field(search).setText("ribeye");
        tapRow(search, shown(search, "Search for \"Ribeye\""));
        assertEquals("http://localhost/pages/recipes/search?q=ribeye", pageUrl(AppTestSupport.nextActivity(search, OmahaWebViewActivity.class)));
    }

    @Test
    public void byKeysTheSpaceAboveTheSuggestionsIsPassedOverAndEnterOpensTheFirstSuggestion() {
        SearchActivity search = openSearchFromTab(R.id.tab_shop);
        field(search).setText("ribeye");
        shown(search, "Boneless Ribeye Roast");
        ListView list = search.findViewById(R.id.search_listview);
        list.requestFocus();

        // Pressing up from the list must pass over the spacer above the suggestions, so that Enter
        // lands on a suggestion and opens a search URL.
        press(list, KeyEvent.KEYCODE_DPAD_UP);
        press(list, KeyEvent.KEYCODE_ENTER);
        // Only the URL's prefix is checked, so the test does not depend on which suggestion comes
        // first.
        assertTrue(pageUrl(AppTestSupport.nextActivity(search, OmahaWebViewActivity.class)).startsWith("http://localhost/pages/search?q="));
    }

    /**
     * Sends both halves of a key press, down then up, as a hardware key would.
     */
    private static void press(View view, int keyCode) {
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /** Opens the tabs with the CMS fetched, selects the tab and taps the toolbar's search field. */
    static SearchActivity openSearchFromTab(int tabId) {
        // The CMS is loaded afresh for each test, from the server the rule provides.
        ContentTestSupport.loadCms(RuntimeEnvironment.getApplication());
        TopLevelActivity top = Robolectric.buildActivity(TopLevelActivity.class).setup().get();
        // The tab is selected before the search opens, so the search is set up for that tab.
        top.findViewById(tabId).performClick();
        top.findViewById(R.id.toolbar_search).requestFocus();
        SearchActivity search = AppTestSupport.nextActivity(top, SearchActivity.class);
        AppTestSupport.runUntil(() -> field(search) != null);
        return search;
    }

    static EditText field(Activity search) {
        // The id of the text field inside the AppCompat SearchView; the lookup returns null until
        // that view exists, which is why callers wait on it.
        return search.findViewById(androidx.appcompat.R.id.search_src_text);
    }

    static void tapRow(Activity search, TextView row) {
        ListView list = search.findViewById(R.id.search_listview);
        // performItemClick calls the list's item-click listener as a tap would, with the row's
        // position and its adapter id.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }
}
