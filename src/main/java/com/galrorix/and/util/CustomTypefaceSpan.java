/*
 * Text span that applies a caller-supplied Typeface to the paint, both when the spanned text is
 * measured and when it is drawn.
 */
package com.galrorix.and.util;

import android.graphics.Typeface;
import android.os.Parcelable;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

public class CustomTypefaceSpan extends TypefaceSpan {
    public static Parcelable.Creator<CustomTypefaceSpan> CREATOR;

    private final Typeface newTypeface;

    public CustomTypefaceSpan(final Typeface type) {
        super("");
        newTypeface = type;
    }

    @Override
    public void updateDrawState(final TextPaint ds) {
        ds.setTypeface(newTypeface);
    }

    /**
     * Measuring with the same typeface keeps layout widths consistent with the drawn glyphs.
     */
    @Override
    public void updateMeasureState(final TextPaint paint) {
        paint.setTypeface(newTypeface);
    }
}
