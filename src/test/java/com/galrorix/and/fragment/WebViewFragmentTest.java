/*
 * The tests open OmahaWebViewActivity on a search page with a toolbar logo and menu configuration,
 * then call the screen's WebViewClient directly, because Robolectric's WebView loads nothing. For
 * each kind of link they check the return value of shouldOverrideUrlLoading and the screen that
 * follows, if any. A link to another page starts a new web screen only after the page script
 * interface reports the body's child count. A second test shows that once a checkout confirmation
 * request has been intercepted, both links and back go to TopLevelActivity instead.
 */
package com.galrorix.and.fragment;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.and.galrorix.R;
import com.galrorix.and.AppTestSupport;
import com.galrorix.and.ContentTestSupport;
import com.galrorix.and.activity.OmahaWebViewActivity;
import com.galrorix.and.activity.TopLevelActivity;
import com.galrorix.and.config.WebViewActivityConfiguration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.galrorix.and.ContentTestSupport.pageUrl;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The link policy of the web view screen, driven through its WebViewClient and page script interface. */
@RunWith(RobolectricTestRunner.class)
public class WebViewFragmentTest {

    @Rule
    public ExternalResource server = AppTestSupport.localServer();

    private OmahaWebViewActivity web;
    private WebView webView;
    private WebViewClient client;

    @Before
    public void openAPage() {
        // The configuration given here is what the test later expects to be passed on to the next
        // web screen.
        web = ContentTestSupport.openWebView("http://localhost/pages/search?q=steak", new WebViewActivityConfiguration.Builder()
                .setToolbarLogo(R.drawable.toolbar_logo)
                .setMenuResource(R.menu.omaha_webview_activity_menu)
                .build());
        webView = web.findViewById(R.id.webview);
        client = shadowOf(webView).getWebViewClient();
    }

    @Test
    public void linksAreDroppedLoadedHereOrOpenedInANewScreen() {
        // Returning true with no activity started means the link is consumed and nothing opens.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://www.facebook.com/steaks"));
        assertNull(shadowOf(web).getNextStartedActivity());

        assertTrue(client.shouldOverrideUrlLoading(webView, "http://localhost/redirect?to=cart"));
        // A link to the same host is loaded in this web view instead of a new screen.
        assertEquals("http://localhost/redirect?to=cart", shadowOf(webView).getLastLoadedUrl());

        assertTrue(client.shouldOverrideUrlLoading(webView, "http://localhost/info/Membership-Account"));
        Intent tabs = shadowOf(web).getNextStartedActivity();
        assertEquals(TopLevelActivity.class.getName(), tabs.getComponent().getClassName());
        // This account link sends the user to the tabs with the sign-in destination instead of
        // loading the page.
        assertEquals(TopLevelActivity.NAVIGATE_TO_SIGN_IN, tabs.getIntExtra(TopLevelActivity.NAVIGATE_TO_DATA, -1));

        // False lets the WebView load this link itself.
        assertFalse(client.shouldOverrideUrlLoading(webView, "http://localhost/servlet/OnlineShopping?ACTN=2"));

        // any other link opens in a new screen, with this screen's toolbar, once the page script
        // has counted the body's nodes
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://localhost/pages/terms"));
        ((WebViewFragment.WebViewInterface) shadowOf(webView).getJavascriptInterface("Android")).evaluateBodyChildCount(3);
        OmahaWebViewActivity next = AppTestSupport.nextActivity(web, OmahaWebViewActivity.class);
        assertEquals("http://localhost/pages/terms", pageUrl(next));
        // The new screen receives a configuration, so it keeps this screen's toolbar.
        assertNotNull(next.getIntent().getParcelableExtra(OmahaWebViewActivity.WEBVIEW_ACTIVITY_CONFIGURATION_DATA));
        // Opening the next page leaves this screen in the back stack.
        assertFalse(web.isFinishing());
    }

    @Test
    public void afterTheCheckoutConfirmationLinksAndBackGoToTheTabs() {
        // Intercepting a request for the confirmation page marks the checkout as done for this
        // screen.
        client.shouldInterceptRequest(webView, "http://localhost/checkout?pageName=checkout%3Aconfirmation");

        assertTrue(client.shouldOverrideUrlLoading(webView, "http://localhost/pages/cart"));
        AppTestSupport.nextActivity(web, TopLevelActivity.class);

        web.onBackPressed();
        AppTestSupport.nextActivity(web, TopLevelActivity.class);
        // Back starts the tabs while this screen stays unfinished.
        assertFalse(web.isFinishing());
    }
}
