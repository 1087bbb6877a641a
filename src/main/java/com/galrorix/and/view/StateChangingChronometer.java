/*
 * Shows elapsed time against a base that changes with a list of timed states. setStates keeps each
 * state's start moment as a breakpoint and picks the state whose breakpoint passed most recently,
 * making its base the chronometer base. While running, each tick checks the next breakpoint, and
 * passing it repeats that choice and notifies the state listener. The text is refreshed after
 * every base, direction, state or tick change.
 */
package com.galrorix.and.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Chronometer;

import com.galrorix.and.util.AppUtils;

import java.util.List;

import utils.BBUtils;

public class StateChangingChronometer extends Chronometer implements Chronometer.OnChronometerTickListener {
    /**
     * Starts true, so the text follows the clock even before start() is called, until stop() is
     * called.
     */
    private boolean mIsRunning = true;
    /**
     * Only set by stop(); while stopped, updateText measures elapsed time up to this moment.
     */
    private long mTimeOfLastStartOrStopMillis;
    private long[] mBreakpoints;
    private int mIndexOfCurrentState;
    private int mIndexOfFinalState;
    private State mCurrentState;
    private List<State> mStates;
    private IOnStateChangeListener mOnStateChangeListener;
    private Chronometer.OnChronometerTickListener mOnChronometerTickListener;

    public StateChangingChronometer(Context context) {
        super(context);
        init();
    }

    public StateChangingChronometer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Registers itself with the base class so the tick handling below runs; outside listeners
        // are kept by the overridden setter and called afterwards.
        super.setOnChronometerTickListener(this);
        updateText();
    }

    @Override
    public void setCountDown(boolean countDown) {
        super.setCountDown(countDown);
        updateText();
    }

    @Override
    public void setBase(long base) {
        super.setBase(base);
        updateText();
    }

    public void setStates(List<State> states) {
        mStates = states;
        // The list must be non-null and ordered by start moment, since the search below takes the
        // first breakpoint still in the future.
        mBreakpoints = new long[mStates.size()];

        for (int i = 0; i < states.size(); i++) {
            mBreakpoints[i] = mStates.get(i).getTimeToInitializeStateMillis();
        }

        // An empty list gives -1 here and skips the state search, leaving any earlier current
        // state in place.
        mIndexOfFinalState = mStates.size()-1;

        calculateAndSetCurrentState();
        updateText();
    }

    private void calculateAndSetCurrentState() {
        if (!BBUtils.isEmpty(mStates)) {
            long currentTime = System.currentTimeMillis();
            mIndexOfCurrentState = -1;

            for (int i = 0; i < mStates.size(); i++) {
                if (mBreakpoints[i] - currentTime > 0) {
                    mIndexOfCurrentState = i;
                    break;
                }
            }

            // The first future breakpoint ends the state before it: with breakpoints 1000, 5000,
            // 9000, now 6000 finds index 2 and picks 1; now 500 finds 0 and keeps it; now 10000
            // finds none and picks 2.
            if (mIndexOfCurrentState > 0) {
                mIndexOfCurrentState--;
            } else if (mIndexOfCurrentState == -1) {
                mIndexOfCurrentState = mBreakpoints.length - 1;
            }

            mCurrentState = mStates.get(mIndexOfCurrentState);
            setBase(mCurrentState.getBase());
        }
    }

    @Override
    public void start() {
        super.start();
        if (!mIsRunning) {
            mIsRunning = true;
        }
    }

    @Override
    public void stop() {
        super.stop();
        if (mIsRunning) {
            mIsRunning = false;
        }
        // Freezes the time shown while stopped at this stop's moment, also when already stopped, as
        // states set again while stopped take their bases from the current time.
        mTimeOfLastStartOrStopMillis = System.currentTimeMillis();
    }

    @Override
    public void setOnChronometerTickListener(OnChronometerTickListener listener) {
        // Stores the listener instead of passing it on, because the base class slot holds this
        // view; onChronometerTick forwards each tick to it.
        mOnChronometerTickListener = listener;
    }

    @Override
    public void onChronometerTick(Chronometer chronometer) {
        if (mIsRunning) {
            // At the final state there is no next breakpoint, so the index+1 read below stays in
            // range.
            if (mIndexOfCurrentState != mIndexOfFinalState) {
                // After a long gap the search still lands on the right state and skips any in
                // between, but the listener hears only about the state reached.
                if (System.currentTimeMillis() > mBreakpoints[mIndexOfCurrentState+1]) {
                    calculateAndSetCurrentState();

                    if (mOnStateChangeListener != null) {
                        mOnStateChangeListener.onStateReached(mCurrentState);
                    }
                }
            }
        }

        updateText();

        if (mOnChronometerTickListener != null) {
            mOnChronometerTickListener.onChronometerTick(chronometer);
        }
    }

    private synchronized void updateText() {
        if (mCurrentState == null) {
            setText(null);
        } else {
            // Elapsed time is the clock, or the last stop moment when stopped, minus the base, so
            // a base in the future gives a negative value.
            setText(AppUtils.getTimeHMOrMS((mIsRunning ? System.currentTimeMillis() : mTimeOfLastStartOrStopMillis) - getBase(), mCurrentState.getTextToAppendToChronometer(), false));
        }
    }

    public void setOnStateChangeListener(IOnStateChangeListener listener) {
        mOnStateChangeListener = listener;
    }

    /**
     * Receives state change events.
     */
    public interface IOnStateChangeListener {
        void onStateReached(State state);
    }

    /**
     * Holds a chronometer base, the moment the state begins and a suffix for the text; id and base
     * can change after creation.
     */
    public static class State {
        int mId;
        long mBase;
        long mTimeToInitializeStateMillis;
        String mTextToAppendToChronometer;

        public State(int id, long base, long timeToInitializeStateMillis, String textToAppendToChronometer) {
            mId = id;
            mBase = base;
            mTimeToInitializeStateMillis = timeToInitializeStateMillis;
            mTextToAppendToChronometer = textToAppendToChronometer;
        }

        public String getTextToAppendToChronometer() {
            // A null suffix reads as empty, so callers never get null.
            return mTextToAppendToChronometer == null ? "" : mTextToAppendToChronometer;
        }

        public long getTimeToInitializeStateMillis() {
            return mTimeToInitializeStateMillis;
        }

        public int getId() {
            return mId;
        }

        public void setId(int id) {
            mId = id;
        }

        public long getBase() {
            return mBase;
        }

        public void setBase(long base) {
            mBase = base;
        }
    }

    public State getCurrentState() {
        return mCurrentState;
    }
}
