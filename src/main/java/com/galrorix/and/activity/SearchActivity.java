/*
 * Runs the search screen: it puts a SearchView in the toolbar and fills a suggestion list below it
 * from MatrixCursor rows. The rows come from a remote autocomplete response or from locally
 * matched shop titles. Submitting the query or tapping a row opens a web view with a resolved URL
 * and finishes this activity. configureSearchType runs in doCreate and fills the hint, URL
 * patterns and suggestion map that onCreateOptionsMenu and the listeners read later. mAdapter is
 * created in onCreateOptionsMenu, and every later call to updateSuggestions swaps its cursor.
 */
package com.galrorix.and.activity;

import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.cursoradapter.widget.SimpleCursorAdapter;

import com.and.galrorix.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.galrorix.and.activity.omahabase.OmahaBaseActivity;
import com.galrorix.and.analytics.base.BaseOmahaAnalytics;
import com.galrorix.and.config.ActivityConfiguration;
import com.galrorix.and.config.WebViewActivityConfiguration;
import com.galrorix.and.model.MSearchSuggestion;
import com.galrorix.and.model.cms.shop.MCmsShopInstance;
import com.galrorix.and.model.cms.shop.MShopItem;
import com.galrorix.and.util.AppUtils;
import com.galrorix.and.util.CmsManager;
import com.galrorix.and.util.TypefaceUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import network.okhttp.MainThreadCallback;
import network.okhttp.OkHttpUtils;

import okhttp3.Request;

import utils.BBUtils;
import utils.GsonUtils;

public class SearchActivity extends OmahaBaseActivity {

    /**
     * Column names shared by the MatrixCursor rows, the adapter's from/to mapping, the view binder
     * and the row click handler; renaming one must stay consistent across all of them.
     */
    private static final String COLUMN_QUERY = "query";
    private static final String COLUMN_URL = "url";

    /**
     * Used as a String.format pattern with the URL-encoded query as its single argument; it stays
     * null for search types that configureSearchType does not handle.
     */
    private String mSearchUrl;
    private String mSearchHint;
    /**
     * Maps a shop instance title to its link. It is assigned only when the shop data yielded at
     * least one entry, so it is null for cooking search and for empty shop data.
     */
    private Map<String, String> mSuggestionsMap;
    /**
     * Snapshot of the map's keys in its iteration order; local matching uses each key's index here
     * as the row _id.
     */
    private String[] mSuggestionKeys;
    /**
     * Set only for shop search, so cooking search never makes network requests and always uses
     * local matching.
     */
    private String mAutocompleteUrl;

    private SimpleCursorAdapter mAdapter;

    /**
     * Kept so the network callback can compare the current text against the query it was started
     * for.
     */
    private AutoCompleteTextView vSearchTextView;

    @Override
    protected void doCreate(Bundle savedInstanceState) {
        // Only inflates the layout; the search field itself is built later in onCreateOptionsMenu,
        // which needs the fields set by configureSearchType below.
        LayoutInflater.from(this).inflate(R.layout.search_activity, vMainContent, true);

        configureSearchType();
    }

    private void configureSearchType() {
        // A search type matching neither case leaves every field null: the hint is empty, and
        // getQueryUrl logs and returns "".
        switch (TopLevelActivity.getSearchType()) {
            // Shop and gifting
            case TopLevelActivity.SEARCH_TYPE_SHOP:
                List<MShopItem> shopItems = CmsManager.getShopItems(this);
                Map<String, String> autocompleteSuggestionsMap = new HashMap<>();
                if (shopItems != null) {
                    for (MShopItem shopItem : shopItems) {
                        for (MCmsShopInstance shopInstance : shopItem.getShopInstances()) {
                            // Titles are used as keys, so when two instances share a title the one
                            // visited last wins, and only its link is reachable.
                            autocompleteSuggestionsMap.put(shopInstance.getTitle(), shopInstance.getLink());
                        }
                    }
                }

                mSearchUrl = getString(R.string.search_url_shop_and_gifting);
                mSearchHint = getString(R.string.search_hint_shop);
                // Leaving the map null when nothing was found lets every later null or empty check
                // skip map lookups the same way.
                if(!BBUtils.isEmpty(autocompleteSuggestionsMap)) {
                    mSuggestionsMap = autocompleteSuggestionsMap;
                    mSuggestionKeys = mSuggestionsMap.keySet().toArray(new String[]{});
                }
                mAutocompleteUrl = getString(R.string.search_url_shop_and_gifting_autocomplete);
                break;

            // Cooking
            case TopLevelActivity.SEARCH_TYPE_COOKING:
                mSearchUrl = getString(R.string.search_url_cooking);
                mSearchHint = getString(R.string.search_hint_cooking);
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Fires on every start, including each return to this screen, not only on first creation.
        BaseOmahaAnalytics.getInstance().trackPageView(this, "search");
    }

    @Override
    @NonNull
    protected ActivityConfiguration buildActivityConfiguration() {
        return new ActivityConfiguration.Builder().hasToolbar().hasScrollView().build();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the search view into the toolbar
        final SearchView searchView = (SearchView) LayoutInflater.from(this).inflate(R.layout.search_view, vToolbar, false);
        // The view is inflated without a parent so it can be added to the toolbar explicitly here;
        // its inner widgets are then found by AppCompat's internal view ids.
        vToolbar.addView(searchView);
        vToolbar.forceLayout();
        searchView.setVisibility(View.VISIBLE);
        ImageView closeButton = (ImageView) searchView.findViewById(androidx.appcompat.R.id.search_close_btn);
        closeButton.setImageResource(R.drawable.toolbar_x);
        searchView.setQueryHint(mSearchHint);
        vSearchTextView = (AutoCompleteTextView) searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        TypefaceUtils.applyTypeface("fonts/ProximaNova-Reg-webfont.ttf", vSearchTextView);
        vSearchTextView.setTextColor(ContextCompat.getColor(this, com.bb.toolbelt.R.color.text));
        vSearchTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(com.bb.toolbelt.R.dimen.text_medium));
        vSearchTextView.setHintTextColor(ContextCompat.getColor(this, R.color.searchview_hint));
        View searchPlateView = searchView.findViewById(androidx.appcompat.R.id.search_plate);
        searchPlateView.setBackgroundColor(Color.TRANSPARENT);
        // Use a custom cursor drawable for the search text
        try {
            // Sets a private TextView field by reflection to change the caret drawable. If the
            // field is absent or inaccessible, the stack trace is printed and the default caret
            // stays.
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(vSearchTextView, R.drawable.search_cursor);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // Style auto complete list
        String[] from = {COLUMN_QUERY};
        int[] to = {android.R.id.text1};
        // The adapter starts with no cursor; rows appear only once updateSuggestions calls
        // changeCursor.
        mAdapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, null, from, to, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);

        final int lvRowHeight = getResources().getDimensionPixelSize(R.dimen.search_suggestions_height);
        final int lvRowTextColor = ContextCompat.getColor(this, com.bb.toolbelt.R.color.text);
        final int lvRowTextSize = getResources().getDimensionPixelSize(R.dimen.search_suggestions_textsize);
        final int lvRowPaddingHorz = getResources().getDimensionPixelSize(R.dimen.search_suggestions_paddinghorz);

        // Styles and fills only the query column's TextView, rendering the suggestion text as
        // HTML. It returns true for every column, so the adapter never applies its own default
        // text binding.
        mAdapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
                if (columnIndex == cursor.getColumnIndex(COLUMN_QUERY)) {
                    TextView v = (TextView) view;
                    v.getLayoutParams().height = lvRowHeight;
                    TypefaceUtils.applyTypeface("fonts/ProximaNova-Thin-webfont.ttf", v);
                    v.setTextColor(lvRowTextColor);
                    v.setTextSize(TypedValue.COMPLEX_UNIT_PX, lvRowTextSize);
                    v.setPadding(lvRowPaddingHorz, 0, lvRowPaddingHorz, 0);
                    String suggestion = cursor.getString(cursor.getColumnIndex(COLUMN_QUERY));
                    AppUtils.setTextHtml(SearchActivity.this, suggestion, v);
                }
                return true;
            }
        });

        // Set search suggestion list colors
        final ListView lv = (ListView) findViewById(R.id.search_listview);
        // The header and footer spacers are added before setAdapter.
        lv.setBackgroundColor(ContextCompat.getColor(this, com.bb.toolbelt.R.color.white));
        // Header and footer spacers shift adapter positions by one. The click handler subtracts 1
        // to compensate; the spacers are not selectable, so a tap on them reaches no handler.
        lv.addHeaderView(getSpacing(), null, false);
        lv.addFooterView(getSpacing(), null, false);
        lv.setAdapter(mAdapter);

        // Bind listener to search view
        final OnSearchSubmitListener onSearchSubmitListener = new OnSearchSubmitListener() {
            @Override
            public void onSearchSubmit(String query, String url) {
                if(TextUtils.isEmpty(url)) {
                    if(!BBUtils.isEmpty(mSuggestionsMap)) {
                        url = mSuggestionsMap.get(query);
                    }
                    // A title mapped to a null link also reaches this fallback; an empty string
                    // from getQueryUrl is still passed on to the intent.
                    if(url == null) {
                        url = getQueryUrl(query);
                    }
                }

                Intent intent = AppUtils.getIntentWebViewUrl(SearchActivity.this, OmahaWebViewActivity.class, url);
                AppUtils.configureIntentForWebViewActivity(
                        intent,
                        new WebViewActivityConfiguration.Builder()
                                .setToolbarLogo(R.drawable.toolbar_logo)
                                .setMenuResource(R.menu.omaha_webview_activity_menu)
                                .build()
                );
                startActivity(intent);
                finish();
            }
        };
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Cursor cursor = (Cursor) mAdapter.getItem(position - 1);
                String query = cursor.getString(cursor.getColumnIndex(COLUMN_QUERY));
                String url = cursor.getString(cursor.getColumnIndex(COLUMN_URL));
                // If search suggestion is a fallback suggestion set query to user input
                if (query.startsWith("Search for \"")) {
                    query = searchView.getQuery().toString();
                }
                onSearchSubmitListener.onSearchSubmit(query, url);
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Keyboard submission passes no URL, so the query goes through the map lookup and
                // search-URL steps above.
                onSearchSubmitListener.onSearchSubmit(query, null);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every text change starts a new suggestion update; stale network responses are
                // dropped inside updateSuggestions.
                updateSuggestions(newText);
                return true;
            }
        });
        searchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // Shows the search field expanded with its text box rather than collapsed to an icon.
        searchView.setIconified(false);
        searchView.setIconifiedByDefault(false);
        searchView.setFocusable(true);
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Clearing the text fires onQueryTextChange, which reloads the suggestions for an
                // empty query.
                searchView.setQuery("", true);
                return true;
            }
        });
        searchView.requestFocusFromTouch();
        searchView.setQuery("", true);
        // Fills the list immediately. With an empty query the local branch runs, and an empty
        // string is contained in every key, so every local title is listed. No fallback row is
        // added, because that requires a non-empty query.
        updateSuggestions("");
        return true;
    }

    private Space getSpacing() {
        // Non-selectable spacer used as list header and footer to add vertical padding inside the
        // list.
        Space space = new Space(this);
        space.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelOffset(R.dimen.search_suggestions_paddingvert)));
        return space;
    }

    // Given a search query return a fully formed url for the search action
    private String getQueryUrl(String query) {
        String url = "";
        if (!TextUtils.isEmpty(mSearchUrl)) {
            try {
                url = String.format(mSearchUrl, URLEncoder.encode(query, "ISO-8859-1"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            Log.e("OMAHAPP", "mSearchUrl is null.");
        }
        return url;
    }

    // Given a suggestion return a url, either the suggestions known link
    // or a query search url if the suggestions link is unknown
    private String getSuggestionUrl(String suggestion) {
        String link = "";
        if(!BBUtils.isEmpty(mSuggestionsMap)) {
            link = mSuggestionsMap.get(suggestion);
        }

        if(TextUtils.isEmpty(link)) {
            link = getQueryUrl(suggestion);
        }
        return link;
    }

    /**
     * Same encoding and formatting as getQueryUrl, but with the autocomplete pattern; it returns
     * "" when that pattern is unset.
     */
    private String getAutocompleteUrl(String query) {
        String url = "";
        if (!TextUtils.isEmpty(mAutocompleteUrl)) {
            try {
                url = String.format(mAutocompleteUrl, URLEncoder.encode(query, "ISO-8859-1"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            Log.e("OMAHAPP", "mAutocompleteUrl is null.");
        }
        return url;
    }

    private void updateSuggestions(final String searchQuery) {
        // A new cursor is built for each call; the adapter takes it over through changeCursor,
        // which closes the previous one.
        final MatrixCursor c = new MatrixCursor(new String[]{BaseColumns._ID, COLUMN_QUERY, COLUMN_URL});
        // Goes to the network only when an autocomplete pattern exists and the query is non-empty;
        // every other case is handled locally and synchronously.
        if (!TextUtils.isEmpty(mAutocompleteUrl) && !TextUtils.isEmpty(searchQuery)) {
            Request request = new Request.Builder().url(getAutocompleteUrl(searchQuery)).build();
            OkHttpUtils.getClient(this).newCall(request).enqueue(new MainThreadCallback() {
                @Override
                public void onSuccess(String response, int statusCode) {

                    // Responses arrive on the main thread in any order; discarding one whose query
                    // no longer matches the field stops an older response from overwriting newer
                    // suggestions.
                    if (vSearchTextView == null || !vSearchTextView.getText().toString().equals(searchQuery)) {
                        // User has moved on from this search
                        // Cursor doesnt need to be updated
                        return;
                    }

                    // Only the first element of a top-level array is read, and only its "data"
                    // array. Each entry becomes a row with a running _id from 0. An empty body
                    // parses to null and text that is not JSON throws; both count as no array.
                    JsonElement root = null;
                    try {
                        root = GsonUtils.getGson().fromJson(response, JsonElement.class);
                    } catch (JsonParseException e) {
                        e.printStackTrace();
                    }
                    if (root != null && root.isJsonArray()) {
                        JsonArray rootArray = root.getAsJsonArray();
                        if (rootArray.size() > 0) {
                            JsonElement firstGroup = rootArray.get(0);
                            if (firstGroup != null && firstGroup.isJsonObject()) {
                                JsonObject group = firstGroup.getAsJsonObject();

                                // Check for data tag
                                if (group.has("data") && group.get("data").isJsonArray()) {
                                    int i = 0;
                                    // For each element in data
                                    for (JsonElement dataElement : group.get("data").getAsJsonArray()) {
                                        // Convert element to MSearchSuggestion and add to cursor
                                        MSearchSuggestion mss = GsonUtils.getGson().fromJson(dataElement, MSearchSuggestion.class);
                                        // The row label comes from getPrimary and the URL from
                                        // getUrl; a tapped row with a non-empty URL opens it
                                        // directly.
                                        c.addRow(new Object[]{i++, mss.getPrimary(), mss.getUrl()});
                                    }
                                }
                            }
                        }
                        // A valid array that gave no rows shows the "Search for" fallback, not
                        // local suggestions. Any other body falls back to local matching.
                        if (c.getCount() == 0) {
                            addZeroCountSuggestion(searchQuery, c);
                        }
                    } else {
                        // Autocomplete is unavailable - search for local suggestions
                        addLocalSuggestionsToCursor(searchQuery, c);
                    }
                    // Replaces the list contents on every path that reaches here, including the
                    // fallback-only case.
                    mAdapter.changeCursor(c);
                }

                @Override
                public void onFailure(String response, int statusCode) {
                    // An error status uses local matching without the stale-query check, so a late
                    // failure can replace newer suggestions.
                    addLocalSuggestionsToCursor(searchQuery, c);
                    mAdapter.changeCursor(c);
                }

                @Override
                public void onException(IOException e) {
                    // On an I/O exception the list keeps whatever cursor it already had.
                    e.printStackTrace();
                }
            });

        } else {
            // Autocomplete is unavailable - search for local suggestions
            addLocalSuggestionsToCursor(searchQuery, c);
            mAdapter.changeCursor(c);
        }
    }

    private void addLocalSuggestionsToCursor(String searchQuery, MatrixCursor c) {
        if(!BBUtils.isEmpty(mSuggestionKeys)) {
            // Matching is a case-insensitive substring test: "hat" matches "Red Hat". Since _id is
            // the key index, ids can skip numbers.
            String loweredQuery = searchQuery.toLowerCase();
            for(int i = 0; i < mSuggestionKeys.length; i++) {
                if(mSuggestionKeys[i].toLowerCase().contains(loweredQuery))
                    c.addRow(new Object[]{ i, mSuggestionKeys[i], getSuggestionUrl(mSuggestionKeys[i]) });
            }
        }
        // The fallback row is added only when no local title matched.
        if (c.getCount() == 0) {
            addZeroCountSuggestion(searchQuery, c);
        }
    }

    private void addZeroCountSuggestion(String searchQuery, MatrixCursor matrixCursor) {
        if (!TextUtils.isEmpty(searchQuery)) {
            // Capitalizes the first character and lowercases the rest: "rED hAT" becomes "Red
            // hat". A one-character query works because substring(1) yields "".
            searchQuery = searchQuery.substring(0, 1).toUpperCase() + searchQuery.substring(1).toLowerCase();
            // The null URL and the "Search for \"" prefix are what the row click handler checks to
            // substitute the typed query.
            matrixCursor.addRow(new Object[]{ 0, ("Search for \"" + searchQuery + "\""), null });
        }
    }

    /**
     * Shared by the row click and keyboard submit paths so both resolve URLs and launch the web
     * view the same way.
     */
    private interface OnSearchSubmitListener {
        void onSearchSubmit(String query, String url);
    }

}
