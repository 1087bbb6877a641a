/*
 * A single test checks that search suggestions fall back to CMS titles when the autocomplete
 * service fails. Setup first runs StubServer on port 80 only long enough for
 * ContentTestSupport.loadCms to fetch the CMS, then binds a JDK HttpServer to the same port that
 * serves the failing autocomplete path. Teardown stops that server each time, so the port is free
 * for the next test. rows turns the list adapter's count into the number of suggestions.
 */
package com.galrorix.and.activity;

import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.and.galrorix.R;
import com.galrorix.and.AppTestSupport;
import com.galrorix.and.ContentTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import stubserver.StubServer;

import static com.galrorix.and.activity.SearchActivityTest.field;
import static com.galrorix.and.activity.SearchActivityTest.tapRow;
import static com.galrorix.and.ContentTestSupport.pageUrl;
import static com.galrorix.and.ContentTestSupport.shown;
import static org.junit.Assert.assertEquals;

/**
 * Search while the autocomplete service fails: the CMS comes from the local server, which is then
 * replaced by one whose autocomplete answers 503 for "steak", an empty body for "gift" and text
 * that is not JSON for anything else.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityFallbackTest {

    /**
     * Created in setup and stopped in teardown, once for each test.
     */
    private HttpServer failing;

    @Before
    public void fetchTheCmsThenBreakTheAutocomplete() throws IOException {
        // The stub is stopped in a finally block, so port 80 is released even if loadCms throws;
        // otherwise the bind to port 80 further down would fail.
        StubServer stub = StubServer.start(80);
        try {
            ContentTestSupport.loadCms(RuntimeEnvironment.getApplication());
        } finally {
            stub.stop();
        }
        // A backlog of 0 lets the system pick its default queue length.
        failing = HttpServer.create(new InetSocketAddress(80), 0);
        failing.createContext("/search/autocomplete", exchange -> {
            // String.valueOf turns a missing query into "null", so a request with no query string
            // falls through to the last branch and gets the non-JSON text.
            String query = String.valueOf(exchange.getRequestURI().getQuery()).toLowerCase();
            boolean unavailable = query.contains("steak");
            // The 503 answer carries a valid JSON array, so only the status code makes that
            // request fail.
            byte[] body = (unavailable ? "[]" : query.contains("gift") ? "" : "Service unavailable").getBytes(StandardCharsets.UTF_8);
            // For the empty body the length is 0, which HttpServer sends as a chunked response
            // with no data, unlike -1, which would mean no body at all.
            exchange.sendResponseHeaders(unavailable ? 503 : 200, body.length);
            // Closing the response stream is what ends the exchange.
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        failing.start();
    }

    @After
    public void stop() {
        // A delay of 0 stops the server at once, without waiting for exchanges still open.
        failing.stop(0);
    }

    @Test
    public void withoutAutocompleteTheCmsTitlesContainingTheQueryAreSuggested() {
        TopLevelActivity top = Robolectric.buildActivity(TopLevelActivity.class).setup().get();
        // Focusing the toolbar search field is what starts SearchActivity.
        top.findViewById(R.id.toolbar_search).requestFocus();
        SearchActivity search = AppTestSupport.nextActivity(top, SearchActivity.class);
        AppTestSupport.runUntil(() -> field(search) != null);

        // at first all 15 current CMS titles are listed; the answers narrow them to those with the query
        field(search).setText("Steak");
        // The answer to "Steak" fails with a 503, yet six rows remain: the titles that contain the
        // query.
        AppTestSupport.runUntil(() -> rows(search) == 6);
        shown(search, "Porterhouse Steak");
        tapRow(search, shown(search, "T-Bone Steak"));
        assertEquals("http://localhost/pages/search?q=T-Bone+Steak", pageUrl(AppTestSupport.nextActivity(search, OmahaWebViewActivity.class)));

        // A second search is built directly; the CMS fetched during setup is still loaded.
        SearchActivity again = Robolectric.buildActivity(SearchActivity.class).setup().get();
        AppTestSupport.runUntil(() -> field(again) != null);
        // Upper case still matches both gift titles, so the match on titles ignores case.
        field(again).setText("GIFT");
        AppTestSupport.runUntil(() -> rows(again) == 2);
        shown(again, "Gift Cards");
        shown(again, "Gift Boxes");
        // "Box" gets the non-JSON answer and still narrows the list to the one title that contains
        // it.
        field(again).setText("Box");
        AppTestSupport.runUntil(() -> rows(again) == 1);
        shown(again, "Gift Boxes");
    }

    /** The suggestion rows, without the list's spacers. */
    private static int rows(SearchActivity search) {
        // Two adapter items are spacers, so an adapter count of 8 gives 6 suggestions.
        return ((ListView) search.findViewById(R.id.search_listview)).getAdapter().getCount() - 2;
    }
}
