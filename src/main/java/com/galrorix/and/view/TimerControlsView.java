/*
 * Pause/resume and cancel controls for a timer. init inflates the layout and gives both buttons a
 * typeface and a pressed highlight over white. setData switches the pause/resume button between
 * pause and play from the timer's state, and clicks on either button go to one shared listener.
 */
package com.galrorix.and.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.and.galrorix.R;
import com.galrorix.and.timer.Timer;
import com.galrorix.and.util.AppUtils;
import com.galrorix.and.util.TypefaceUtils;

public class TimerControlsView extends LinearLayout {
    private View vPauseResumeButton;
    private ImageView vPauseResumeIcon;
    private TextView vPauseResumeText;
    private View vCancelButton;

    public TimerControlsView(Context context) {
        super(context);
        init();
    }

    public TimerControlsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TimerControlsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Only usable on API 21 and up, where the four-argument parent constructor exists.
     */
    @TargetApi(21)
    public TimerControlsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // Inflating with this view as root attaches the layout, so the lookups below find its
        // children.
        inflate(getContext(), R.layout.timer_controls_view, this);

        vPauseResumeIcon = (ImageView) findViewById(R.id.pause_resume_icon);
        vPauseResumeText = (TextView) findViewById(R.id.pause_resume_text);
        vPauseResumeButton = findViewById(R.id.pause_resume_button);
        vCancelButton = findViewById(R.id.cancel_button);
        // The cancel label is looked up only here and is not kept as a field.
        TypefaceUtils.applyTypeface("fonts/ProximaNova-Reg-webfont.ttf", (TextView) findViewById(R.id.cancel_button_text), vPauseResumeText);
        AppUtils.addStateListPressedSelector(getContext(), vCancelButton, ContextCompat.getColor(getContext(), R.color.view_pressed), Color.WHITE);
        AppUtils.addStateListPressedSelector(getContext(), vPauseResumeButton, ContextCompat.getColor(getContext(), R.color.view_pressed), Color.WHITE);
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        vCancelButton.setOnClickListener(listener);
        vPauseResumeButton.setOnClickListener(listener);
    }

    public void setData(Timer timer) {
        // Any non-running state, not only paused, shows the play icon with the resume label.
        if (timer.getState() != Timer.TIMER_STATE_RUNNING) {
            vPauseResumeIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.play));
            vPauseResumeText.setText(getResources().getString(R.string.resume));
        } else {
            vPauseResumeIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.pause));
            vPauseResumeText.setText(getResources().getString(R.string.pause));
        }
    }
}
