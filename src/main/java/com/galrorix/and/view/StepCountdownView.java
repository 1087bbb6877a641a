/*
 * Builds three timed display states for one step of a timer and hands them to the countdown view.
 * The first is gray, counting toward the step start; the second turns red five seconds before it;
 * the third is green with an "ago" suffix once it has begun. A running timer uses the step's
 * absolute start time and keeps the view ticking. A paused one places the same moments relative to
 * now and stops the view, so the display holds still.
 */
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

public class StepCountdownView extends CountdownView {
    /**
     * Length of the red warning period before a step starts.
     */
    private static final int STATE_DURATION_STEP_ALMOST_REACHED_MILLIS = 5000;

    public StepCountdownView(Context context) {
        super(context);
    }

    public StepCountdownView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * positionOfShowingStep must be a valid index into the timer's steps.
     */
    public void setData (Timer timer, int positionOfShowingStep) {
        List<StateChangingChronometer.State> states = new ArrayList<>();

        // This view should be displaying a step.
        final Timer.Step currentStep = timer.getSteps().get(positionOfShowingStep);

        // Any state other than running, not only paused, takes this branch.
        if (timer.getState() != Timer.TIMER_STATE_RUNNING) {
            // Timer is paused: times are relative to now and the chronometer is stopped.
            long now = System.currentTimeMillis();

            // State[0] Gray countdown to the step start.
            states.add(new CountdownViewState(currentStep.getId(),
                    now + currentStep.getRelativeStartTime(),
                    now + currentStep.getRelativeStartTime() - currentStep.getDurationMillis(),
                    null,
                    View.GONE, View.GONE, View.VISIBLE, ContextCompat.getColor(getContext(), R.color.countdown_view_gray), View.VISIBLE, getResources().getDimensionPixelSize(R.dimen.timer_countdown_view_chronometer_text_size_large), View.VISIBLE, currentStep.getTitle(), View.VISIBLE, currentStep.getSubtitle(), View.GONE, null, View.GONE, AppUtils.getFloatFromResource(getResources(), R.dimen.timer_steps_view_text_alpha_paused),
                    currentStep));

            // State[1] Turns red 5 seconds before the step starts.
            states.add(new CountdownViewState(currentStep.getId(),
                    now + currentStep.getRelativeStartTime(),
                    now + currentStep.getRelativeStartTime() - STATE_DURATION_STEP_ALMOST_REACHED_MILLIS,
                    null,
                    View.GONE, View.GONE, View.VISIBLE, ContextCompat.getColor(getContext(), R.color.countdown_view_red), View.VISIBLE, getResources().getDimensionPixelSize(R.dimen.timer_countdown_view_chronometer_text_size_large), View.VISIBLE, currentStep.getTitle(), View.VISIBLE, currentStep.getSubtitle(), View.GONE, null, View.GONE, AppUtils.getFloatFromResource(getResources(), R.dimen.timer_steps_view_text_alpha_paused),
                    currentStep));

            // State[2] Green, showing how long ago the step started.
            states.add(new CountdownViewState(-1,
                    now + currentStep.getRelativeStartTime(),
                    now + currentStep.getRelativeStartTime(),
                    getResources().getString(R.string.ago),
                    View.VISIBLE, View.GONE, View.GONE, ContextCompat.getColor(getContext(), R.color.countdown_view_green), View.VISIBLE, getResources().getDimensionPixelSize(R.dimen.timer_countdown_view_chronometer_text_size_small), View.VISIBLE, currentStep.getTitle(), View.VISIBLE, currentStep.getSubtitle(), View.GONE, null, View.GONE, AppUtils.getFloatFromResource(getResources(), R.dimen.timer_steps_view_text_alpha_running), null));

            // A reused view may keep a listener from an earlier binding, so each branch clears it.
            vTimeContainerView.setOnClickListener(null);
            // With the step 60000 ms away, lasting 120000 ms, and now N, all three states share
            // base N+60000 and begin at N-60000, N+55000 and N+60000, so at N the gray state is
            // the latest one begun.
            setStates(states);
            // Stopped only after the states are set, so the view shows them without advancing
            // while paused.
            stop();
        } else {
            // Timer is running.
            // State[0] Gray countdown to the step start.
            states.add(new CountdownViewState(currentStep.getId(),
                    currentStep.getTimeToStartStepMillis(), 0,
                    null,
                    View.GONE, View.GONE, View.VISIBLE, ContextCompat.getColor(getContext(), R.color.countdown_view_gray), View.VISIBLE, getResources().getDimensionPixelSize(R.dimen.timer_countdown_view_chronometer_text_size_large), View.VISIBLE, currentStep.getTitle(), View.VISIBLE, currentStep.getSubtitle(), View.GONE, null, View.GONE, AppUtils.getFloatFromResource(getResources(), R.dimen.timer_steps_view_text_alpha_running),
                    currentStep));

            // State[1] Turns red 5 seconds before the step starts.
            states.add(new CountdownViewState(currentStep.getId(),
                    currentStep.getTimeToStartStepMillis(), currentStep.getTimeToStartStepMillis() - STATE_DURATION_STEP_ALMOST_REACHED_MILLIS,
                    null,
                    View.GONE, View.GONE, View.VISIBLE, ContextCompat.getColor(getContext(), R.color.countdown_view_red), View.VISIBLE, getResources().getDimensionPixelSize(R.dimen.timer_countdown_view_chronometer_text_size_large), View.VISIBLE, currentStep.getTitle(), View.VISIBLE, currentStep.getSubtitle(), View.GONE, null, View.GONE, AppUtils.getFloatFromResource(getResources(), R.dimen.timer_steps_view_text_alpha_running), currentStep));

            // State[2] Green, showing how long ago the step started.
            states.add(new CountdownViewState(-1,
                    currentStep.getTimeToStartStepMillis(),
                    currentStep.getTimeToStartStepMillis(),
                    getResources().getString(R.string.ago),
                    View.VISIBLE, View.GONE, View.GONE, ContextCompat.getColor(getContext(), R.color.countdown_view_green), View.VISIBLE, getResources().getDimensionPixelSize(R.dimen.timer_countdown_view_chronometer_text_size_small), View.VISIBLE, currentStep.getTitle(), View.VISIBLE, currentStep.getSubtitle(), View.GONE, null, View.GONE, AppUtils.getFloatFromResource(getResources(), R.dimen.timer_steps_view_text_alpha_running),
                    null));
            vTimeContainerView.setOnClickListener(null);

            // The gray state begins at 0, so it counts as begun at any current time; with the step
            // starting at S and now S-3000, the red state (from S-5000) is the latest begun and
            // shows first.
            setStates(states);
            // Started after the states are set, so ticks can move the display through red and then
            // green as each moment passes.
            start();
        }
    }
}
