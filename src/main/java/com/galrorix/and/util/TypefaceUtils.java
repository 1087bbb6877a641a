/*
 * Loads fonts from the app's assets once and caches them in a static map keyed by their asset
 * paths. initializeTypefaceMap must run before any apply or get call, because the map is created
 * only there. The apply methods then set the cached typeface on text views.
 */
package com.galrorix.and.util;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;

import utils.BBUtils;

public final class TypefaceUtils
{
    /**
     * Each constant is both the asset path the font is loaded from and its key in the cache.
     */
    public static final String PROXIMA_NOVA_REGULAR = "fonts/ProximaNova-Reg-webfont.ttf";
    public static final String PROXIMA_NOVA_SEMI_BOLD = "fonts/ProximaNova-Sbold.otf";
    public static final String BODONI_RECUT_LIGHT = "fonts/BodoniRecut-Light-webfont.ttf";
    public static final String PROXIMA_NOVA_THIN = "fonts/ProximaNova-Thin-webfont.ttf";
    public static final String PROXIMA_NOVA_THIN_ITALIC = "fonts/ProximaNova-Thin-Italic-webfont.ttf";
    @Retention(RetentionPolicy.SOURCE)
    public @interface TypefaceName
    {
    }

    private static Map<String, Typeface> sTypefaceMap;

    private TypefaceUtils()
    {

    }

    /**
     * Each call builds a new map and loads all five fonts again; the initial capacity of 2 only
     * sizes the map before it grows.
     */
    public static void initializeTypefaceMap(Context context)
    {
        sTypefaceMap = new HashMap<>(2);
        sTypefaceMap.put(PROXIMA_NOVA_REGULAR, Typeface.createFromAsset(context.getAssets(), PROXIMA_NOVA_REGULAR));
        sTypefaceMap.put(PROXIMA_NOVA_SEMI_BOLD, Typeface.createFromAsset(context.getAssets(), PROXIMA_NOVA_SEMI_BOLD));
        sTypefaceMap.put(BODONI_RECUT_LIGHT, Typeface.createFromAsset(context.getAssets(), BODONI_RECUT_LIGHT));
        sTypefaceMap.put(PROXIMA_NOVA_THIN, Typeface.createFromAsset(context.getAssets(), PROXIMA_NOVA_THIN));
        sTypefaceMap.put(PROXIMA_NOVA_THIN_ITALIC, Typeface.createFromAsset(context.getAssets(), PROXIMA_NOVA_THIN_ITALIC));
    }

    public static void applyTypeface(@TypefaceName String typefaceName, TextView... textViews)
    {
        for (TextView tv : textViews)
        {
            // Empty text views are skipped; a name that is not in the map yields null, which
            // setTypeface treats as the default typeface.
            if (!BBUtils.isEmpty(tv)) {
                tv.setTypeface(sTypefaceMap.get(typefaceName));
            }
        }
    }

    public static void applyTypeface(@TypefaceName String typefaceName, TextView textView)
    {
        if (!BBUtils.isEmpty(textView)) {
            textView.setTypeface(sTypefaceMap.get(typefaceName));
        }
    }

    /**
     * Returns null for any name that is not one of the constants above.
     */
    public static Typeface getTypeface(@TypefaceName String typefaceName)
    {
        return sTypefaceMap.get(typefaceName);
    }

}
