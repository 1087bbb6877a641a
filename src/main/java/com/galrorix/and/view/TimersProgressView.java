/*
 * Shows the combined progress of a set of timers. It has a chronometer counting from the earliest
 * start, an end-time label, a cancel button and a thin bar drawn in the top padding. bindData
 * finds the earliest start and the longest remaining time, sets the chronometer base and stores
 * the finish moment in the end label's tag. onDraw fills the bar with the fraction frozen at bind
 * time when a timer is paused, and otherwise with the live fraction between base and finish.
 * onDraw reads the tag that bindData sets, so bindData must run before the view is drawn.
 */
package com.galrorix.and.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Chronometer;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.and.galrorix.R;
import com.galrorix.and.timer.Timer;
import com.galrorix.and.util.AppUtils;
import com.galrorix.and.util.TypefaceUtils;

import java.util.List;

public class TimersProgressView extends RelativeLayout {

    private Paint mProgressBackgroundPaint;
    private Paint mProgressForegroundPaint;

    private boolean mHasAPausedTimer;
    private float mProgressWhenDataWasBound;
    
    private Chronometer vChronometer;
    private TextView vCancel;
    private TextView vEnd;

    public TimersProgressView(Context context) {
        super(context);
        init();
    }

    public TimersProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The background strip spans the full width at the same height as the top padding reserved
        // in init, so it never overlaps the children.
        canvas.drawRect(0, 0,
                getMeasuredWidth(),
                getResources().getDimension(R.dimen.timer_timeline_view_progress_height),
                mProgressBackgroundPaint);

        if (mHasAPausedTimer) {
            canvas.drawRect(0, 0,
                    getMeasuredWidth() * mProgressWhenDataWasBound,
                    getResources().getDimension(R.dimen.timer_timeline_view_progress_height),
                    mProgressForegroundPaint);
        } else {
            // The fraction is time since the base over the span from base to finish. For example,
            // base 1000, finish tag 61000 and now 31000 fill half the width.
            long total = ((Long) vEnd.getTag()).longValue() - vChronometer.getBase();
            long time = SystemClock.elapsedRealtime() - vChronometer.getBase();
            canvas.drawRect(0, 0,
                    getMeasuredWidth() * (time / (float) total),
                    getResources().getDimension(R.dimen.timer_timeline_view_progress_height), mProgressForegroundPaint);
        }
    }

    private void init() {
        // ViewGroups skip onDraw by default, and this turns it back on so the progress bar is
        // painted.
        setWillNotDraw(false);
        inflate(getContext(), R.layout.timers_progress_view, this);

        setPaddingRelative(0,
                getResources().getDimensionPixelSize(R.dimen.timer_timeline_view_progress_height), 0, 0);

        vChronometer = (Chronometer) findViewById(R.id.chronometer);
        vCancel = (TextView) findViewById(R.id.cancel);
        vEnd = (TextView) findViewById(R.id.end);
        TypefaceUtils.applyTypeface("fonts/ProximaNova-Sbold.otf", vChronometer, vCancel, vEnd);

        mProgressBackgroundPaint = new Paint();
        mProgressBackgroundPaint.setColor(ContextCompat.getColor(getContext(), R.color.timers_progress_view_progress_background));
        mProgressBackgroundPaint.setStyle(Paint.Style.FILL);

        mProgressForegroundPaint = new Paint();
        mProgressForegroundPaint.setColor(ContextCompat.getColor(getContext(), R.color.timers_progress_view_progress_foreground));
        mProgressForegroundPaint.setStyle(Paint.Style.FILL);
    }

    public void bindData(List<Timer> timers) {
        // Timer start times are wall-clock millis while the chronometer runs on elapsed realtime,
        // so both clocks are read once and their difference converts between them.
        long cTime = System.currentTimeMillis();
        long eTime = SystemClock.elapsedRealtime();

        mHasAPausedTimer = false;
        boolean hasStarted = false;
        long initial = -1;
        long max = 0;

        for (Timer timer : timers) {
            long start = timer.getStartTime();
            if (initial == -1 || start < initial) {
                initial = start;
            }

            // max ends up holding the longest remaining time among the timers, which marks when
            // the last of them finishes.
            if (timer.getTimeRemainingMillis() > max) {
                max = timer.getTimeRemainingMillis(cTime);
            }

            if (!mHasAPausedTimer) {
                mHasAPausedTimer = timer.getState() == Timer.TIMER_STATE_PAUSED;
            }

            if (!hasStarted) {
                hasStarted = timer.getState() == Timer.TIMER_STATE_RUNNING;
            }
        }

        // offset is minus the time since the earliest start, so the base places the chronometer's
        // zero at that start. A start 90 s ago gives offset -90000, and the chronometer shows
        // 1:30.
        long offset = initial - cTime;
        vChronometer.setBase(eTime + offset);

        if (mHasAPausedTimer) {
            vEnd.setText(R.string.question_marks);
            // With a timer paused the finish is unknown, so the label shows question marks and
            // onDraw uses the frozen fraction instead of this tag.
            vEnd.setTag(-1);

            // total is the time since the earliest start plus the remaining time, and the frozen
            // progress is the share already elapsed. A start 60 s ago with 180 s left gives total
            // 240000 and progress 0.25.
            long total = cTime + max - initial;
            mProgressWhenDataWasBound = 1 - max / (float) total;
        } else {
            // max - offset is the elapsed time plus the remaining time, i.e. the full duration.
            // The tag stores the finish moment, now + max, in elapsed realtime for onDraw.
            vEnd.setText(String.valueOf(AppUtils.getTimeHMOrMS(max - offset, null, false)));
            vEnd.setTag(eTime + max);
        }


        // The chronometer ticks only when at least one timer is running and time remains;
        // otherwise it stays stopped.
        if (hasStarted && max != 0) {
            vChronometer.start();
        } else {
            vChronometer.stop();
        }
    }

    public void setOnCancelClickListener(View.OnClickListener listener) {
        vCancel.setOnClickListener(listener);
    }
}
