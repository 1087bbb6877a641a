/*
 * Shows a titled block of cooking instructions for a timer. init inflates the layout, stacks it
 * vertically and sets fonts; setData writes the title and renders the instructions as HTML.
 */
package com.galrorix.and.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.and.galrorix.R;
import com.galrorix.and.timer.Timer;
import com.galrorix.and.util.AppUtils;
import com.galrorix.and.util.TypefaceUtils;

public class TimerInstructionsView extends LinearLayout {

    private TextView vTitle;
    private TextView vInstructions;
    private Timer mTimer;

    public TimerInstructionsView(Context context) {
        super(context);
        init();
    }

    public TimerInstructionsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TimerInstructionsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public TimerInstructionsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.timer_instructions_view, this);
        setOrientation(VERTICAL);
        vTitle = findViewById(R.id.title);
        vInstructions = findViewById(R.id.instructions);
        TypefaceUtils.applyTypeface("fonts/ProximaNova-Sbold.otf", vTitle);
        TypefaceUtils.applyTypeface("fonts/ProximaNova-Reg-webfont.ttf", vInstructions);
    }

    public void setData(Timer data) {
        // When the method is null, the title is the plain instructions string, trimmed and left in
        // its case. Otherwise the method is formatted into the title template and the whole result
        // is uppercased.
        vTitle.setText(data.getMethod() == null ? getResources().getString(R.string.instructions).trim()
                : String.format(getResources().getString(R.string.timer_instructions_view_title),
                data.getMethod()).toUpperCase());
        // Raw newlines are turned into <br /> before HTML rendering, since HTML would otherwise
        // fold them into spaces. getInstructions must be non-null here.
        AppUtils.setTextHtml(getContext(),
                data.getInstructions().replaceAll("(\n)", "<br />"), vInstructions);
    }
}
