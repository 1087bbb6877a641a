package com.galrorix.and.util;

import android.net.Uri;
import android.text.TextUtils;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.utils.URLEncodedUtils;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import utils.BBUtils;

public final class WebViewSourceCodeManager
{
    private static WebViewSourceCodeManager sInstance;
    private static final Object sLock = new Object();

    // The value of the default aid and src
    private static final String defaultAid = "70";
    private static final String defaultSrc = "RZ0762";

    public static final String EXTERNAL_APP_ID_KEY = "OSI-ExternalAppId";
    public static final String EXTERNAL_APP_ID_VALUE = "example-app-id";

    // Last AID and SRC values found in a URL's query params.
    // If none has been found yet, the defaults are used:
    // key: AID value: 70
    // key: SRC value: RZ0762
    private String aid;
    private String src;

    private WebViewSourceCodeManager()
    {
    }

    public static WebViewSourceCodeManager getInstance()
    {
        // The lock keeps concurrent first calls from creating two instances.
        synchronized (sLock)
        {
            if (sInstance == null)
            {
                sInstance = new WebViewSourceCodeManager();
            }
            return sInstance;
        }
    }

    /**
     * Loops through URL params and sets aid and src if they are present
     *
     * @param url url string
     * @return filtered URL string
     */
    public String checkAndUpdateQueryParams(String url)
    {
        // Only URLs containing the storefront host are rewritten; others are returned unchanged.
        if (!TextUtils.isEmpty(url) && url.contains("storefront.example"))
        {
            // Pay close attention to leading slash.
            if (url.contains("/shop/Shopping-Cart")) {
                // Do not modify shopping cart URLs.
                return url;
            }

            try
            {
                // Decode URL into NameValuePair's
                List<NameValuePair> existingQueryParams = new ArrayList<>(URLEncodedUtils.parse(URI.create(url), "ISO-8859-1"));

                // Copy the url without its query
                Uri.Builder uriBuilder = Uri.parse(url).buildUpon().clearQuery();
                Iterator<NameValuePair> existingQueryParamsIterator = existingQueryParams.iterator();
                while (existingQueryParamsIterator.hasNext())
                {
                    NameValuePair nameValuePair = existingQueryParamsIterator.next();

                    // Make sure we have a valid query param
                    if (!BBUtils.isEmpty(nameValuePair) && !TextUtils.isEmpty(nameValuePair.getName()) && !TextUtils.isEmpty(nameValuePair.getValue()))
                    {
                        // Remember AID and SRC values and drop them from the list
                        switch (nameValuePair.getName().toLowerCase(Locale.US))
                        {
                            case "aid":
                                // A later URL carrying a new aid overwrites the stored one for
                                // every URL rewritten after it.
                                aid = nameValuePair.getValue();
                                existingQueryParamsIterator.remove();
                                break;
                            case "src":
                                src = nameValuePair.getValue();
                                existingQueryParamsIterator.remove();
                                break;
                            default:
                                break;
                        }
                    }
                }

                // Add values and return
                existingQueryParams.add(buildAidNameValuePair());
                existingQueryParams.add(buildSrcNameValuePair());

                // Build and return the url with the updated query params
                return uriBuilder.encodedQuery(URLEncodedUtils.format(existingQueryParams, "ISO-8859-1")).build().toString();
            }
            catch (IllegalArgumentException e)
            {
                e.printStackTrace();
            }
        }

        return url;
    }

    private NameValuePair buildAidNameValuePair()
    {
        // Falling back to the default also stores it, so later calls keep the same value until a
        // URL supplies another one.
        if (TextUtils.isEmpty(aid))
        {
            aid = defaultAid;
        }
        return new BasicNameValuePair("AID", aid);
    }

    private NameValuePair buildSrcNameValuePair()
    {
        if (TextUtils.isEmpty(src))
        {
            src = defaultSrc;
        }
        return new BasicNameValuePair("SRC", src);
    }
}
