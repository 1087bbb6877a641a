package com.galrorix.and.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.and.galrorix.R;
import com.galrorix.and.timer.Timer;
import com.galrorix.and.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class TimerCountdownView extends CountdownView {
    private static final int STATE_DURATION_STEP_ALMOST_REACHED_MILLIS = 5000;
    public static final int STATE_COMPLETE = 0;
    public static final int STATE_NOT_COMPLETE = -1;

    public TimerCountdownView(Context context) {
        super(context);
    }

    public TimerCountdownView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Running: two states per step gap plus a final "ago" state. Paused: a single static snapshot,
     * the chronometer stopped.
     */
    public void bindData (Timer timer) {
        List<StateChangingChronometer.State> states = new ArrayList<>();
        // A state's null text keeps the text the row had, and rows are reused for other timers,
        // so a timer without a doneness gives an empty one.
        String doneness = timer.getDoneness() != null ? timer.getDoneness() : "";

        if (timer.getState() != Timer.TIMER_STATE_RUNNING) {
            // Timer is paused.

            // Set the context menu for the timer.
            setMenu(R.menu.timer_countdown_view_menu_paused, getResources().getString(R.string.timer_countdown_view_menu_content_description), timer);

            Timer.Step nextStep = timer.getNextStep();

            CountdownView.CountdownViewState pausedState = null;

            // With no next step there is no snapshot to show; only the generic paused styling is
            // applied.
            if (nextStep != null) {
                pausedState =
                        new CountdownViewState(-1, -1, -1,
                                // Text to append to the chronometer
                                null,
                                GONE, VISIBLE, GONE, ContextCompat.getColor(getContext(), R.color.countdown_view_gray), GONE, -1, VISIBLE, nextStep.getTitle(), VISIBLE, timer.getMeat(), VISIBLE, doneness, VISIBLE, AppUtils.getFloatFromResource(getResources(), R.dimen.countdown_view_text_alpha_paused), null);
            }

            // Stopped before the UI updates so no tick can overwrite the paused display.
            stop();
            if (pausedState != null) {
                updateUI(pausedState);
            }
            updateUIToShowPausedState();

            vTimeContainerView.setTag(timer);
            // The container is clicked only when paused; the context handles it if it implements
            // OnClickListener, otherwise the click does nothing.
            vTimeContainerView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getContext() instanceof OnClickListener) {
                        ((OnClickListener) getContext()).onClick(vTimeContainerView);
                    }
                }
            });
        } else {
            // The timer is running.
            for (int i = 0; i < timer.getSteps().size()-1; i++) {
                final Timer.Step currentStep = timer.getSteps().get(i);
                final Timer.Step nextStep = timer.getSteps().get(i+1);

                // State[0] is the "counting down until time to start next step" mode. Horizontal tab gray.
                states.add(new CountdownViewState(-1,
                        // Base time is the next step's start time
                        nextStep.getTimeToStartStepMillis(),
                        // Becomes active at the next step's start time minus the duration of the current step
                        nextStep.getTimeToStartStepMillis() - currentStep.getDurationMillis(),
                        // Text to append to the chronometer
                        null,
                        GONE, GONE, VISIBLE, ContextCompat.getColor(getContext(), R.color.countdown_view_gray), VISIBLE, getResources().getDimensionPixelSize(R.dimen.timer_countdown_view_chronometer_text_size_large), VISIBLE, nextStep.getTitle(), VISIBLE, timer.getMeat(), VISIBLE, doneness, GONE, AppUtils.getFloatFromResource(getResources(), R.dimen.timer_countdown_view_text_alpha), currentStep));

                // State[1] Horizontal tab will change to red.
                states.add(new CountdownViewState(-1,
                        // Base time is the next step's start time
                        nextStep.getTimeToStartStepMillis(),
                        // Becomes active 5 seconds before the next step starts
                        nextStep.getTimeToStartStepMillis() - STATE_DURATION_STEP_ALMOST_REACHED_MILLIS,
                        // Text to append to the chronometer
                        null,
                        GONE, GONE, VISIBLE, ContextCompat.getColor(getContext(), R.color.countdown_view_red), VISIBLE, getResources().getDimensionPixelSize(R.dimen.timer_countdown_view_chronometer_text_size_large), VISIBLE, nextStep.getTitle(), VISIBLE, timer.getMeat(), VISIBLE, doneness, GONE, AppUtils.getFloatFromResource(getResources(), R.dimen.timer_countdown_view_text_alpha), currentStep));
            }

            // Final state shows the "ago" label: how long ago the last step started.
            Timer.Step lastStep = timer.getSteps().get(timer.getSteps().size()-1);
            // Id STATE_COMPLETE marks the final state so listeners can tell the timer has
            // finished.
            states.add(new CountdownViewState(STATE_COMPLETE,
                    lastStep.getTimeToStartStepMillis(),
                    lastStep.getTimeToStartStepMillis(),
                    getResources().getString(R.string.ago),
                    VISIBLE, GONE, GONE, ContextCompat.getColor(getContext(), R.color.countdown_view_green), VISIBLE, getResources().getDimensionPixelSize(R.dimen.timer_countdown_view_chronometer_text_size_small), VISIBLE, lastStep.getTitle(), VISIBLE, timer.getMeat(), VISIBLE, doneness, GONE, AppUtils.getFloatFromResource(getResources(), R.dimen.timer_countdown_view_text_alpha), null));

            // Set the context menu for the timer.
            setMenu(R.menu.timer_countdown_view_menu_running, getResources().getString(R.string.timer_countdown_view_menu_content_description), timer);

            vTimeContainerView.setOnClickListener(null);

            setStates(states);
            start();
        }

        // Set the text container tag and click listener now that both cases have been handled.
        vTextContainer.setTag(timer.getUniqueId());
        // Set after both branches so paused and running timers alike forward text clicks to the
        // context.
        vTextContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContext() instanceof OnClickListener) {
                    ((OnClickListener) getContext()).onClick(vTextContainer);
                }
            }
        });
    }
}
