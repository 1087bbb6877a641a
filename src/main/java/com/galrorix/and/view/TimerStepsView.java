/*
 * Lists a timer's steps as StepCountdownView children in a vertical column, one child per step
 * after the first. The layout's background shows through the bottom margins as dividers. setData
 * adds or removes children when the step count changes, then binds each child to its step index.
 * When the timer is paused, it inserts one reused separator view before the first later step that
 * has a positive relative start time.
 */
package com.galrorix.and.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.and.galrorix.R;
import com.galrorix.and.timer.Timer;
import com.galrorix.and.util.TypefaceUtils;

import utils.BBUtils;

public class TimerStepsView extends LinearLayout {

    private Timer mData;
    private View vSeparatorView;

    public TimerStepsView(Context context) {
        super(context);
        init();
    }

    public TimerStepsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TimerStepsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        // This background colour is what shows in the bottom-margin gaps between step views,
        // drawing the divider lines.
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.divider));
    }

    public void setData(Timer data) {
        // The separator is removed first so that child i again maps to step i + 1 before children
        // are counted or rebound.
        if (vSeparatorView != null) removeView(vSeparatorView);

        if (mData == null || mData.getSteps().size() != data.getSteps().size()) {
            // The number of steps changed. Setup the child views.
            int posAt = mData == null ? 0 : mData.getSteps().size() - 1;
            int posDiff = data.getSteps().size() - 1 - posAt;
            if (posDiff < 0) {
                for (int i = getChildCount()-1; i >= posAt + posDiff; i--) {
                    removeViewAt(i);
                }
            } else {
                for (int i = 0; i < posDiff; i++) {
                    addView(new StepCountdownView(getContext()));
                }
            }
        }

        mData = data;

        int posAt = 1;
        int posMax = mData.getSteps().size();
        // Only a paused timer gets a separator. breakStart keeps the first step index from 1
        // upward whose relative start time is above zero.
        boolean hasABreak = mData.getState() == Timer.TIMER_STATE_PAUSED;
        int breakStart = -1;

        for (; posAt < posMax; posAt++) {
            Timer.Step step = data.getSteps().get(posAt);
            if (hasABreak && breakStart == -1 && step.getRelativeStartTime() > 0) {
                breakStart = posAt;
            }

            StepCountdownView stepView = (StepCountdownView) getChildAt(posAt - 1);
            stepView.setData(data, posAt);
            // Every step except the last gets a bottom margin; the last one's is cleared, as a view
            // that was not last before a resize may have one.
            if (posAt != posMax - 1) {
                LinearLayout.LayoutParams lyParams = (LinearLayout.LayoutParams) stepView.getLayoutParams();
                lyParams.setMargins(0, 0, 0, (int) getResources().getDimension(R.dimen.timer_steps_view_divider_height));
            } else {
                ((LinearLayout.LayoutParams) stepView.getLayoutParams()).setMargins(0, 0, 0, 0);
            }
        }

        if (breakStart != -1) addSeparatorViewAt(breakStart);
    }

    private void addSeparatorViewAt(int position) {
        ensureSeparatorViewSet();
        // The separator goes at child index position - 1, directly before the view for step
        // position. For example, breakStart 3 puts it at index 2, ahead of step 3's view.
        addView(vSeparatorView, position - 1);
    }

    private void ensureSeparatorViewSet() {
        // The separator is inflated once, with attachToRoot false, so it is added only when needed
        // and reused on later binds.
        if (BBUtils.isEmpty(vSeparatorView)) {
            vSeparatorView = LayoutInflater.from(getContext()).inflate(R.layout.pause_separator, this, false);
            TextView view = (TextView) vSeparatorView.findViewById(R.id.pauseText);
            TypefaceUtils.applyTypeface("fonts/ProximaNova-Reg-webfont.ttf", view);

            ImageView icon = (ImageView) vSeparatorView.findViewById(R.id.pauseImage);
            icon.setImageDrawable(BBUtils.getTintedDrawable(getContext(), R.drawable.pause, R.color.dark_gray));
        }
    }
}
