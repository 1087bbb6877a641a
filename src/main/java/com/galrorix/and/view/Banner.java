/*
 * Builds a vertical, horizontally centered banner from an inflated layout that holds a title and a
 * body TextView, then styles it by status. The constructor sets fonts and text, lets the body
 * handle link taps, and applies status colors last. Afterwards, setClickableSpanOnBody finds a
 * substring in the current body text and layers clickable, color, italic and underline spans on
 * it, so the body must already contain that substring.
 */
package com.galrorix.and.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.and.galrorix.R;
import com.galrorix.and.util.AppUtils;
import com.galrorix.and.util.TypefaceUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import utils.BBUtils;

/**
 * Banner with a title and body, colored by status, with clickable link support in the body.
 */
public class Banner extends LinearLayout {

    /**
     * Marks int parameters meant to hold STATUS_ERROR or STATUS_SUCCESS, and is kept only in
     * source.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface Status {}
    public static final int STATUS_ERROR = 0;
    public static final int STATUS_SUCCESS = 1;

    private TextView vTitle;
    private TextView vBody;

    public Banner (@NonNull Context context, @Status int status, CharSequence title, CharSequence body) {
        super(context);

        LayoutInflater.from(getContext()).inflate(R.layout.banner, this, true);
        vTitle = (TextView) findViewById(R.id.title);
        vBody = (TextView) findViewById(R.id.body);

        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        int paddingVert = getResources().getDimensionPixelSize(R.dimen.banner_padding_vert);
        int paddingHorz = getResources().getDimensionPixelSize(R.dimen.banner_padding_horz);
        setPadding(paddingHorz, paddingVert, paddingHorz, paddingVert);

        TypefaceUtils.applyTypeface("fonts/ProximaNova-Sbold.otf", vTitle);
        setTitle(title);
        TypefaceUtils.applyTypeface("fonts/ProximaNova-Reg-webfont.ttf", vBody);
        setBody(body);
        vBody.setMovementMethod(LinkMovementMethod.getInstance()); // Needed for clickableSpans

        setStatus(status);
    }

    /**
     * Sets the background and both text colors from the color pair for the status. Any value other
     * than the two constants matches no case and leaves the current colors as they are.
     */
    public void setStatus(@Status int status) {
        switch (status) {
            case STATUS_ERROR:
                setBackgroundColor(ContextCompat.getColor(getContext(), R.color.banner_error_background_color));
                vTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.banner_error_text_color));
                vBody.setTextColor(ContextCompat.getColor(getContext(), R.color.banner_error_text_color));
                break;
            case STATUS_SUCCESS:
                setBackgroundColor(ContextCompat.getColor(getContext(), R.color.banner_success_background_color));
                vTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.banner_success_text_color));
                vBody.setTextColor(ContextCompat.getColor(getContext(), R.color.banner_success_text_color));
                break;
        }
    }

    /**
     * An empty title, as BBUtils.isEmpty judges it, hides the title view instead of setting text;
     * the non-empty branch only sets text. The body below follows the same rule.
     */
    public void setTitle(CharSequence title) {
        if (!BBUtils.isEmpty(title)) {
            vTitle.setText(title);
        } else {
            vTitle.setVisibility(GONE);
        }
    }

    public void setBody(CharSequence body) {
        if (!BBUtils.isEmpty(body)) {
            vBody.setText(body);
        } else {
            vBody.setVisibility(GONE);
        }
    }

    public void setClickableSpanOnBody(@StringRes int resId, final View.OnClickListener listener) {
        setClickableSpanOnBody(getContext().getString(resId), listener);
    }

    /**
     * Wraps the listener in a ClickableSpan that forwards the tapped widget, then styles the same
     * first match of text. The color span takes the body's current default text color, which is
     * whatever setStatus last applied. The listener is called without a null check.
     */
    public void setClickableSpanOnBody(String text, final View.OnClickListener listener) {
        setClickableSpan(vBody, new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                listener.onClick(widget);
            }
        }, text);
        BBUtils.addSpanTextColor(vBody, text, vBody.getTextColors().getDefaultColor());
        AppUtils.addSpanItalic(vBody, text);
        AppUtils.addSpanUnderline(vBody, text);
    }

    private void setClickableSpan(TextView textView, ClickableSpan clickableSpan, String substringToSpan) {
        // Only the first match is used. For example, body "Tap here to retry" with "here" gives
        // start 4 and end 8. A missing substring gives -1, which setSpan rejects as a start.
        int index = textView.getText().toString().indexOf(substringToSpan);
        setClickableSpan(textView, clickableSpan, index, index + substringToSpan.length());
    }

    private void setClickableSpan(TextView textView, ClickableSpan clickableSpan, int startPosition, int endPosition) {
        // Copies the current text along with any earlier spans, so each call adds to them instead
        // of replacing them.
        SpannableString spannableString = new SpannableString(textView.getText());
        spannableString.setSpan(clickableSpan, startPosition, endPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
    }

}
