/*
 * Shows web pages in a WebView and decides, url by url, where each link goes. Links can open the
 * dialer or a maps app, be ignored, load in place, jump to the top level activity, or pass through
 * the JavaScript bridge, which opens them in a new OmahaWebViewActivity. shouldInterceptRequest
 * sets mIsCheckoutConfirmation, and shouldOverrideUrlLoading checks it first, so a seen purchase
 * confirmation redirects every later link. onPageFinished and shouldOverrideUrlLoading share
 * mShouldLoadCartInWebview to keep one cart load after the ID.me handler in this WebView. The
 * bridge exists only after onCreateView, and setUrl must run before the injected javascript calls
 * back.
 */
package com.galrorix.and.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import com.and.galrorix.R;
import com.galrorix.and.activity.OmahaWebViewActivity;
import com.galrorix.and.activity.TopLevelActivity;
import com.galrorix.and.analytics.base.BaseOmahaAnalytics;
import com.galrorix.and.config.WebViewActivityConfiguration;
import com.galrorix.and.util.AppUtils;
import com.galrorix.and.util.WebViewSourceCodeManager;

import io.branch.referral.util.BRANCH_STANDARD_EVENT;
import io.branch.referral.util.BranchEvent;

import utils.BBUtils;

public class WebViewFragment extends BaseWebViewFragment {

    /**
     * Bridge created in onCreateView and exposed to page javascript as window.Android;
     * shouldOverrideUrlLoading stores the pending url in it before injecting the script that calls
     * it back.
     */
    protected WebViewInterface mWebViewInterface;
    /**
     * Becomes true when a request containing pageName=checkout%3Aconfirmation passes
     * shouldInterceptRequest; nothing in this class sets it back to false.
     */
    protected boolean mIsCheckoutConfirmation;
    /**
     * One-shot flag: set when the ID.me handler page finishes and cleared when the cart url is let
     * through, so only that first cart load stays in this WebView.
     */
    protected boolean mShouldLoadCartInWebview;

    /**
     * Optional listener, null-checked before the logout callback.
     */
    public EventListener mEventListener;

    public Boolean isCheckoutConfirmation() {
        return mIsCheckoutConfirmation;
    }

    /**
     * The top inset is applied before the fragment is attached or its view is created.
     */
    public static WebViewFragment newInstance(Integer insetTop) {
        WebViewFragment webViewFragment = new WebViewFragment();
        webViewFragment.setTopInset(insetTop);
        return webViewFragment;
    }

    @Override
    public void loadUrlInWebView(String url) {
        // mUrl keeps the url as given, while the WebView receives the version returned by
        // checkAndUpdateQueryParams; if the view is not built yet, only mUrl changes.
        mUrl = url;

        if (vWebView != null) {
            vWebView.loadUrl(WebViewSourceCodeManager.getInstance().checkAndUpdateQueryParams(url), mAdditionalHeaders);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        mWebViewInterface = new WebViewInterface();
        // The name "Android" must match window.Android in the script injected by
        // shouldOverrideUrlLoading, or evaluateBodyChildCount is never reached.
        vWebView.addJavascriptInterface(mWebViewInterface, "Android");
        return view;
    }

    @Override
    protected WebViewClient buildWebViewClient() {
        return new WebViewClient() {
            @Override
            public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                // Runs for redirects too, so mUrl follows the page actually loading and each start
                // counts as one page view.
                mUrl = url;
                trackPageView(url);
            }

            // Prevent opening of additional window when redirecting from another site.
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {

                // Checked before any url test, so once a confirmation request was seen, any link
                // sends the user to the top level activity instead of loading.
                if (mIsCheckoutConfirmation) {
                    // Checkout confirmation happens when url contains pageName=checkout%3Aconfirmation
                    // After a completed purchase, send the user to the top level activity.
                    startActivity(AppUtils.getIntentSendToTopLevelActivity(getActivity()));
                    return true;
                }

                // Returns true even when no app can dial, so the WebView never tries to load a
                // tel: url itself.
                if (url.startsWith("tel:")) {
                    final Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                        startActivity(intent);
                    }
                    return true;
                } else if (url.contains("maps.google.com")) {
                    final Intent mapsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    if (mapsIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                        startActivity(mapsIntent);
                    }
                    return true;
                } else if (url.contains("facebook")
                    || url.contains("twitter")
                    || url.contains("pinterest")
                    || url.contains("instagram")
                    || url.contains("youtube")
                    || url.contains("google")
                    || url.contains("plus")
                    || url.contains("linkedin")) {
                    // Returning true with no action makes taps on these links do nothing; matching
                    // is by substring, so any url containing "plus" or "google" lands here too.
                    return true;
                } else if (url.contains("id.me")
                    || url.contains("redirect")
                    || url.contains("steakbytes")
                    || url.contains("SetExpressCheckout")) {
                    // These urls stay in this WebView, loaded through loadUrlInWebView so query
                    // params and extra headers are applied.
                    loadUrlInWebView(url);
                    return true;
                } else if (url.contains("info/Membership-Account")) {
                    // Handle the membership tab link in the top level activity

                    final Bundle bundle = new Bundle();
                    // NAVIGATE_TO_SIGN_IN makes the top level activity select its account tab.
                    bundle.putInt(TopLevelActivity.NAVIGATE_TO_DATA, TopLevelActivity.NAVIGATE_TO_SIGN_IN);
                    startActivity(AppUtils.getIntentSendToTopLevelActivity(getActivity(), bundle));
                    return true;
                } else if (mShouldLoadCartInWebview && url.contains(WebViewFragment.this.getString(R.string.cart_url))) {
                    mShouldLoadCartInWebview = false;
                    return false;
                } else if (url.contains("/servlet/OnlineShopping?ACTN=2")) {
                    if (mEventListener != null) {
                        mEventListener.onTapLogoutLink();
                    }
                    // Returning false lets the logout url load normally after the listener is
                    // told.
                    return false;
                } else {
                    // Any other url is stored in the bridge, then the script reports how many
                    // child nodes the current body has to evaluateBodyChildCount, which opens the
                    // stored url in a new screen; true stops this WebView loading it.
                    mWebViewInterface.setUrl(url);
                    vWebView.loadUrl("javascript: window.Android.evaluateBodyChildCount(document.body.childNodes.length);");

                    return true;
                }
            }

            @Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(final WebView view, final String url) {
                // Runs for every resource request; the final null lets each request load normally,
                // so these checks only record events.
                if (url.contains("/servlet/ajax/addtocart")) {
                    BaseOmahaAnalytics.getInstance().trackAction(getActivity(), "add to cart event", "add to cart", null);
                    new BranchEvent(BRANCH_STANDARD_EVENT.ADD_TO_CART).logEvent(getActivity());
                }

                if (url.contains("pageName=checkout%3Aconfirmation")) {
                    // The session timestamp is reset and the flag set as soon as the confirmation
                    // request is seen, before any link tap reads the flag.
                    AppUtils.resetSessionTimestamp(getActivity());
                    mIsCheckoutConfirmation = true;
                    new BranchEvent(BRANCH_STANDARD_EVENT.PURCHASE).logEvent(getActivity());
                }

                return null;
            }

            @Override
            public void onPageFinished(final WebView view, final String url) {
                super.onPageFinished(view, url);

                // After the ID.me handler page, load the cart in this WebView.
                if (url.contains("/servlet/OnlineShopping?ACTN=IDmeHandler&code")) {
                    // Sets the one-shot flag before loading the cart so shouldOverrideUrlLoading
                    // lets this cart load through.
                    mShouldLoadCartInWebview = true;
                    loadUrlInWebView(WebViewFragment.this.getString(R.string.cart_url));
                }
            }
        };
    }

    @Override
    protected WebChromeClient buildWebChromeClient() {
        return new WebChromeClient() {
            @Override
            public void onProgressChanged(final WebView view, final int newProgress) {
                // Below WEB_VIEW_MAX_PROGRESS the bar shows the value, e.g. 40 shows 40; at or
                // above it the bar hides and resets to 0 for the next load.
                if (newProgress < WEB_VIEW_MAX_PROGRESS) {
                    vProgressBar.setVisibility(View.VISIBLE);
                    vProgressBar.setProgress(newProgress);
                } else {
                    vProgressBar.setVisibility(View.GONE);
                    vProgressBar.setProgress(0);
                }
            }
        };
    }

    @Override
    protected void configureAdditionalHeaders() {
        // Sent with every load made by loadUrlInWebView, which passes mAdditionalHeaders to the
        // WebView.
        mAdditionalHeaders.put("OSI-ExternalAppId", "brandingbrand");
    }

    public class WebViewInterface {
        /**
         * Always holds the url from checkAndUpdateQueryParams, set just before the script that
         * triggers evaluateBodyChildCount.
         */
        private String mUrlToOpen;

        @JavascriptInterface
        public void evaluateBodyChildCount(final int bodyChildren) {
            final Intent intent = AppUtils.getIntentRoute(getActivity(), OmahaWebViewActivity.class, mUrlToOpen);

            // The new screen keeps the toolbar configuration of the screen it is opened from.
            final WebViewActivityConfiguration webViewActivityConfiguration = getActivity().getIntent().getParcelableExtra(OmahaWebViewActivity.WEBVIEW_ACTIVITY_CONFIGURATION_DATA);

            // Copies the configuration only when the current activity's intent carried one.
            if (!BBUtils.isEmpty(webViewActivityConfiguration)) {
                AppUtils.configureIntentForWebViewActivity(intent, webViewActivityConfiguration);
            }

            // Empty body or ID.me handler url: open without animation and replace this screen
            if (bodyChildren == 0 || mUrlToOpen.contains("/servlet/OnlineShopping?ACTN=IDmeHandler&code")) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);

                getActivity().overridePendingTransition(0, 0);

                // Inside the top level activity the screen is kept, so the app is not closed
                // behind the new one.
                if (!mIsInTopLevelActivity) {
                    getActivity().finish();
                }
            } else {
                startActivity(intent);
            }
        }

        /**
         * Stores the adjusted url the bridge will open on its next callback.
         */
        protected void setUrl(final String url) {
            mUrlToOpen = WebViewSourceCodeManager.getInstance().checkAndUpdateQueryParams(url);
        }
    }

    /**
     * Implemented by the host to react to the logout servlet url.
     */
    public interface EventListener {
        void onTapLogoutLink();
    }

    /**
     * Called from onPageStarted for each page start, redirects included.
     */
    protected void trackPageView(final String url) {
        BaseOmahaAnalytics.getInstance().trackWebViewPageView(getActivity(), url);
    }
}
