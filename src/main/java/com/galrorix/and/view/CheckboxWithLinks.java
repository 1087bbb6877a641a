/*
 * Lays out a checkbox beside a text view and keeps the text in its own SpannableString, so that
 * clickable and italic spans can be added to it over several calls. setText must run first,
 * because it creates that SpannableString. Each span method then edits the SpannableString and
 * sets it back on the view so the change shows.
 */
package com.galrorix.and.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.and.galrorix.R;

/**
 * AppCompat checkbox with a TextView beside it that has clickable links in it.
 */
public class CheckboxWithLinks extends LinearLayout {

    private AppCompatCheckBox vCheckbox;
    private TextView vTextView;
    private SpannableString spannableText;

    public CheckboxWithLinks(Context context) {
        super(context);
        init();
    }

    public CheckboxWithLinks(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CheckboxWithLinks(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public CheckboxWithLinks(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Every constructor ends here, so each path inflates the layout into this view and looks up
     * both child views.
     */
    private void init() {
        inflate(getContext(), R.layout.checkbox_with_links, this);
        vCheckbox = (AppCompatCheckBox) findViewById(R.id.checkbox);
        vTextView = (TextView) findViewById(R.id.textview);

        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        vTextView.setMovementMethod(LinkMovementMethod.getInstance()); // Needed for clickableSpans

        int padding = getContext().getResources().getDimensionPixelSize(R.dimen.checkboxwithlinks_textview_paddingleft);
        vTextView.setPadding(padding, 0, 0, 0);

    }

    public TextView getTextView() {
        return vTextView;
    }

    public AppCompatCheckBox getCheckbox() {
        return vCheckbox;
    }

    /**
     * Builds a new SpannableString, so any spans added before this call are dropped.
     */
    public void setText(CharSequence text) {
        spannableText = new SpannableString(text);
        vTextView.setText(spannableText);
    }

    public CharSequence getText() {
        return vTextView.getText();
    }

    public void setClickableSpan(ClickableSpan clickableSpan, String substring) {
        int startPosition = spannableText.toString().indexOf(substring);
        int endPosition = startPosition + substring.length();
        setClickableSpan(clickableSpan, startPosition, endPosition);
        setItalicSpan(startPosition, endPosition);
    }

    /**
     * Positions are character offsets into the current text, with the end exclusive. Spans pile up
     * on the same SpannableString until setText replaces it.
     */
    public void setClickableSpan(ClickableSpan clickableSpan, int startPosition, int endPosition) {
        spannableText.setSpan(clickableSpan, startPosition, endPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        vTextView.setText(spannableText);
    }

    public void setItalicSpan(int startPosition, int endPosition) {
        StyleSpan italic = new StyleSpan(android.graphics.Typeface.ITALIC);
        spannableText.setSpan(italic, startPosition, endPosition, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        vTextView.setText(spannableText);
    }

}
