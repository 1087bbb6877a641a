/*
 * Robolectric tests of CookTimersRunningTimerStepsActivity, the per-timer steps screen for timers
 * that are already running. screen() activates the given timers through TimerTestSupport, starts
 * them with Timer.startActiveTimers, and then opens the steps of the first timer, as a tap on a
 * row does. The tests cover the step rows and the pause mark that is added and removed on pause
 * and resume, and countdown text that stays the same across a stop and restart while paused. They
 * also cover the instructions tab, and controls that do nothing once a timer has finished because
 * its alarm fired.
 */
package com.galrorix.and.activity;

import android.content.Context;
import android.app.AlarmManager;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.and.galrorix.R;
import com.galrorix.and.AppTestSupport;
import com.galrorix.and.TimerTestSupport;
import com.galrorix.and.timer.Timer;
import com.galrorix.and.view.StepCountdownView;
import com.galrorix.and.view.TimerInstructionsView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import static com.galrorix.and.TimerTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TimerStepsTest {

    @Rule
    public ExternalResource server = AppTestSupport.localServer();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aRunningTimersStepsAreListedAndItCanBePausedAndResumed() {
        Timer steak = TimerTestSupport.steak();
        // open() builds and sets up the activity, so the first step list is already shown.
        CookTimersRunningTimerStepsActivity steps = open(steak);

        assertEquals("Filet Mignon", text(steps, R.id.timer_food_header));
        // The tab content holds one child, the container of the step rows. Both the steps tab and
        // the instructions tab swap that child.
        ViewGroup stepRows = (ViewGroup) ((ViewGroup) steps.findViewById(R.id.tab_content)).getChildAt(0);
        // The 15 s wait has no row of its own.
        assertEquals(4, stepRows.getChildCount());
        // Row 1 is the second step, "Flip", with its subtitle.
        assertEquals("Flip", ((TextView) stepRows.getChildAt(1).findViewById(R.id.title)).getText().toString());
        assertEquals("Second side", ((TextView) stepRows.getChildAt(1).findViewById(R.id.subtitle)).getText().toString());
        // While running, the toggle offers Pause.
        assertEquals(context.getString(R.string.pause), text(steps, R.id.pause_resume_text));

        steps.findViewById(R.id.pause_resume_button).performClick();
        // The click changes the stored timer state, not only the button label, so the timer is
        // read again through Timer.get.
        assertEquals(Timer.TIMER_STATE_PAUSED, Timer.get(context, steak.getUniqueId()).getState());
        assertEquals(context.getString(R.string.resume), text(steps, R.id.pause_resume_text));
        // The pause mark sits before the first step still to come.
        assertEquals(5, stepRows.getChildCount());
        // Row 0 is now the pause mark, found by its pauseText view, and the first countdown row
        // moves down to index 1.
        assertTrue(stepRows.getChildAt(0).findViewById(R.id.pauseText) != null);
        assertTrue(stepRows.getChildAt(1) instanceof StepCountdownView);

        steps.findViewById(R.id.pause_resume_button).performClick();
        assertEquals(Timer.TIMER_STATE_RUNNING, Timer.get(context, steak.getUniqueId()).getState());
        assertEquals(context.getString(R.string.pause), text(steps, R.id.pause_resume_text));
        // Resuming removes the pause mark again, leaving the 4 step rows.
        assertEquals(4, stepRows.getChildCount());
    }

    @Test
    @Config(instrumentedPackages = "com.galrorix.and")
    public void aPausedTimersStepsShowTheSameTimesWhenItsScreenComesBack() {
        // The controller is kept so that the test can drive the activity's lifecycle by hand.
        ActivityController<CookTimersRunningTimerStepsActivity> screen = screen(TimerTestSupport.steak());
        CookTimersRunningTimerStepsActivity steps = screen.get();
        steps.findViewById(R.id.pause_resume_button).performClick();
        ViewGroup stepRows = (ViewGroup) ((ViewGroup) steps.findViewById(R.id.tab_content)).getChildAt(0);
        // This is the remaining time of the first step to come, which sits at row 1 behind the
        // pause mark.
        String left = text(stepRows.getChildAt(1), R.id.rolling_timer);

        // The screen goes to the background, a minute passes, and it comes back. Because the timer
        // is paused, its countdown must read exactly as before.
        screen.pause().stop();
        TimerTestSupport.passTime(60000);
        screen.start().resume();
        assertEquals(left, text(stepRows.getChildAt(1), R.id.rolling_timer));
    }

    @Test
    public void theInstructionsTabShowsTheMethodsInstructions() {
        CookTimersRunningTimerStepsActivity steps = open(TimerTestSupport.steak());
        steps.findViewById(R.id.instructions_button).performClick();

        ViewGroup tab = steps.findViewById(R.id.tab_content);
        TimerInstructionsView instructions = (TimerInstructionsView) ((ViewGroup) tab.getChildAt(0)).getChildAt(0);
        assertEquals("GRILL INSTRUCTIONS", ((TextView) instructions.findViewById(R.id.title)).getText().toString());
        assertTrue(((TextView) instructions.findViewById(R.id.instructions)).getText().toString()
                .startsWith("Heat the grill to high (450-500°F) and brush the grates clean.\n\nPat the steaks dry"));
    }

    @Test
    public void onceItsTimerHasFinishedTheControlsNoLongerAct() {
        Timer salmon = TimerTestSupport.salmon();
        Timer steak = TimerTestSupport.steak();
        CookTimersRunningTimerStepsActivity steps = open(salmon, steak);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The start time of step 3 of the stored salmon timer is used as the moment that timer
        // ends. Only alarms scheduled for that exact moment are fired, so the steak keeps running.
        long salmonEnd = Timer.get(context, salmon.getUniqueId()).getSteps().get(3).getTimeToStartStepMillis();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (alarm.getTriggerAtMs() == salmonEnd) {
                shadowOf(alarms).fireAlarm(alarm);
            }
        }
        // Idling the main looper runs the work that the fired alarm posted, so the finished count
        // is up to date.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, Timer.getActiveFinishedTimersCount(context));

        // Pause and cancel are both tapped on the finished salmon. Its state stays RUNNING, and
        // the screen does not close.
        steps.findViewById(R.id.pause_resume_button).performClick();
        steps.findViewById(R.id.cancel_button).performClick();
        assertEquals(Timer.TIMER_STATE_RUNNING, Timer.get(context, salmon.getUniqueId()).getState());
        assertFalse(steps.isFinishing());
    }

    /** Starts the timers as the running list does and opens the first one's steps as a row tap does. */
    private CookTimersRunningTimerStepsActivity open(Timer... timers) {
        return screen(timers).get();
    }

    /**
     * This needs at least one timer, because timers[0] picks the steps to show. The order of the
     * timers decides which one that is.
     */
    private ActivityController<CookTimersRunningTimerStepsActivity> screen(Timer... timers) {
        TimerTestSupport.activate(timers);
        // The timers are started the way the running list starts them, which schedules the alarms
        // the last test fires.
        Timer.startActiveTimers(context);
        Intent intent = new Intent(context, CookTimersRunningTimerStepsActivity.class)
                .putExtra(CookTimersRunningTimerStepsActivity.KEY_TIMER_UNIQUE_ID, timers[0].getUniqueId());
        return Robolectric.buildActivity(CookTimersRunningTimerStepsActivity.class, intent).setup();
    }
}
