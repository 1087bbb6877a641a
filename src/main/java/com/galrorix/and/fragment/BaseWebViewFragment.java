/*
 * Hosts a WebView with a progress bar and gives subclasses hooks to change it. onCreateView
 * inflates the layout, installs the clients from buildWebViewClient and buildWebChromeClient, runs
 * the configure hooks, then loads mUrl if one was set beforehand, and pads the top by the inset.
 * Every load goes through loadUrlInWebView, which sends mAdditionalHeaders, so headers put there
 * in configureAdditionalHeaders go with each page request.
 */
package com.galrorix.and.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.and.galrorix.R;

import java.util.HashMap;
import java.util.Map;

public class BaseWebViewFragment extends Fragment
{
    protected static final int WEB_VIEW_MAX_PROGRESS = 92;

    protected ProgressBar vProgressBar;

    protected WebView vWebView;
    protected WebViewClient mWebViewClient;
    protected WebChromeClient mWebChromeClient;

    protected String mUrl;

    /**
     * Sent with every loadUrl call; the map starts empty, and entries can be added in
     * configureAdditionalHeaders.
     */
    protected Map<String, String> mAdditionalHeaders = new HashMap<>();
    protected Boolean mIsInTopLevelActivity = false;

    private Integer mTopInset = 0;

    public String url(){
        return mUrl;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.base_webview, container, false);

        vProgressBar = (ProgressBar)view.findViewById(R.id.progress);
        vWebView = (WebView)view.findViewById(R.id.webview);

        mWebViewClient = buildWebViewClient();
        vWebView.setWebViewClient(mWebViewClient);

        mWebChromeClient = buildWebChromeClient();
        vWebView.setWebChromeClient(mWebChromeClient);

        // Configure stuff
        configureProgressBar();
        // Headers and settings are configured before the pending mUrl load below, so that first
        // request already carries them.
        configureAdditionalHeaders();
        configureWebSettings();

        if(mUrl != null) {
            loadUrlInWebView(mUrl);
        }

        // Get the density and set padding
        float density = view.getResources().getDisplayMetrics().density;
        // The inset is in dp and is turned into pixels rounded to the nearest one: an inset of 24
        // at density 2.625 gives 63 + 0.5, which the cast turns into 63.
        view.setPadding(
                0, // left
                (int) (mTopInset * density + 0.5f), // top
                0, // right
                0 // bottom
        );

        return view;
    }

    public void setIsInTopLevelActivity(Boolean isInTopLevelActivity)
    {
        mIsInTopLevelActivity = isInTopLevelActivity;
    }

    /**
     * Needs the view to exist first, since vWebView is only assigned in onCreateView.
     */
    public void loadUrlInWebView(String url)
    {
        vWebView.loadUrl(url, mAdditionalHeaders);
    }

    /**
     * Read only in onCreateView, so it must be set before the view is created to take effect.
     */
    protected void setTopInset(Integer topInset)
    {
        mTopInset = topInset;
    }

    protected WebViewClient buildWebViewClient()
    {
        return new WebViewClient();
    }

    protected WebChromeClient buildWebChromeClient()
    {
        return new WebChromeClient();
    }

    protected void configureProgressBar()
    {
        vProgressBar.setMax(WEB_VIEW_MAX_PROGRESS);
    }

    protected void configureAdditionalHeaders()
    {

    }

    @SuppressLint("SetJavaScriptEnabled")
    protected void configureWebSettings()
    {
        vWebView.getSettings().setJavaScriptEnabled(true);
        vWebView.getSettings().setLoadWithOverviewMode(true);
        vWebView.getSettings().setUseWideViewPort(true);
        vWebView.getSettings().setBuiltInZoomControls(true);
    }

    protected void loadDataFromRoute(String urlString)
    {
        loadUrlInWebView(urlString);
    }
}
