/*
 * Tests of the Timer model against a local server rule, with Robolectric instrumenting the app
 * package's classes. Timers come from TimerTestSupport.steak or from Timer.create with meat,
 * method and doneness filters and a weight. The model puts a 15-second waiting step before the
 * server's steps, and a timer's length is the sum of its steps. The weight fills in only the first
 * step that has no duration. Start, pause, resume and cancel go through the static Timer calls,
 * which take the context and read stored timers back with Timer.get, while
 * TimerTestSupport.passTime advances time in milliseconds between calls.
 */
package com.galrorix.and.timer;

import android.content.Context;

import com.galrorix.and.AppTestSupport;
import com.galrorix.and.TimerTestSupport;
import com.galrorix.and.timer.database.TimerDatabaseManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.galrorix.and")
public class TimerTest {

    @Rule
    public ExternalResource server = AppTestSupport.localServer();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aTimerWaits15SecondsBeforeTheServerStepsAndLastsThemAll() {
        Timer steak = TimerTestSupport.steak();

        List<Timer.Step> steps = steak.getSteps();
        assertEquals(Timer.STEP_WAITING_ID, steps.get(0).getId());
        // The waiting step always lasts 15 s, and getDuration renders it as "15s".
        assertEquals(15, steps.get(0).getDurationSeconds());
        assertEquals("15s", steps.get(0).getDuration());
        // The wait is titled like the first step.
        assertEquals(steps.get(1).getTitle(), steps.get(0).getTitle());
        long sum = 0;
        for (Timer.Step step : steps) {
            sum += step.getDurationSeconds();
        }
        // A timer's duration equals the sum of all its steps, the waiting step included.
        assertEquals(sum, steak.getDurationSeconds());
    }

    @Test
    public void theWeightSetsOnlyTheFirstStepWithoutADurationByTheMatchingFormula() {
        // Chateaubriand, sear roast, medium rare: steps of 480, 0, 600 and 0 s; 24 to 48 oz roast
        // at 15 min per lb.
        Timer roast = weighed(7, 4, 2, 25);

        // 25 / 16 * 15 * 60 = 1406.25 s, cut to whole seconds.
        List<Timer.Step> steps = roast.getSteps();
        // Index 2 is the first zero-length server step, because index 0 is the waiting step and
        // index 1 is the 480 s step.
        assertEquals(1406, steps.get(2).getDurationSeconds());
        assertEquals("23m 26s", steps.get(2).getDuration());
        // The second zero-length step, at index 4, keeps 0 s, so the weight fills only the first.
        assertEquals(0, steps.get(4).getDurationSeconds());
        // That gives 15 + 480 + 1406 + 600 = 2501 s in total.
        assertEquals(15 + 480 + 1406 + 600, roast.getDurationSeconds());
        assertTrue(TimerDatabaseManager.isWeightDependent(steps.get(2).getId()));
        assertFalse(TimerDatabaseManager.isWeightDependent(steps.get(1).getId()));

        // Out of every formula's range, the step stays at 0 s.
        assertEquals(15 + 480 + 600, weighed(7, 4, 2, 60).getDurationSeconds());
    }

    @Test
    public void pausedTimeIsLoggedAndResumingContinuesFromIt() {
        Timer steak = TimerTestSupport.steak();
        Timer.start(context, steak);
        long started = steak.getStartTime();
        // Step 1 begins 15000 ms after the start, once the waiting step ends, and each later step
        // begins when the one before it ends.
        assertEquals(started + 15000, steak.getSteps().get(1).getTimeToStartStepMillis());
        assertEquals(started + 15000 + steak.getSteps().get(1).getDurationMillis(), steak.getSteps().get(2).getTimeToStartStepMillis());
        TimerTestSupport.passTime(220);
        // After 220 ms, step 1 is still the next step to begin.
        assertSame(steak.getSteps().get(1), steak.getNextStep());

        Timer.pause(context, steak);
        assertEquals(220, steak.getTimeLoggedExcludingTimeSpentInCurrentRunningStateMillis());
        // Reading the timer back with Timer.get shows the paused state was stored as well as set
        // on this object.
        assertEquals(Timer.TIMER_STATE_PAUSED, Timer.get(context, steak.getUniqueId()).getState());
        assertEquals(220, steak.getTimeLoggedMillis());
        assertEquals(steak.getTotalTimeMillis() - 220, steak.getTimeRemainingMillis());
        // Paused, step 1's start is kept relative to the time logged: 15000 - 220 = 14780 ms.
        assertEquals(15000 - 220, steak.getSteps().get(1).getRelativeStartTime());
        assertSame(steak.getSteps().get(1), steak.getNextStep());

        TimerTestSupport.passTime(200);
        Timer.start(context, steak);
        // Resuming keeps the original start time instead of resetting it.
        assertEquals(started, steak.getStartTime());
        // Resumed 420 ms after the start, with 220 ms logged.
        assertEquals(started + 420 + 15000 - 220, steak.getSteps().get(1).getTimeToStartStepMillis());
    }

    @Test
    public void aCancelledTimerStartsAgainFromItsBeginning() {
        Timer steak = TimerTestSupport.steak();
        Timer.activate(context, new long[] {steak.getUniqueId()});
        Timer.startActiveTimers(context);
        TimerTestSupport.passTime(200);
        Timer.pause(context, Timer.get(context, steak.getUniqueId()));
        Timer.cancel(context, steak.getUniqueId());
        // Cancelling removes the timer from the active list.
        assertTrue(Timer.getListOfActiveTimerUniqueIds(context).isEmpty());

        Timer.activate(context, new long[] {steak.getUniqueId()});
        Timer.startActiveTimers(context);
        Timer again = Timer.get(context, steak.getUniqueId());
        assertEquals(again.getStartTime() + 15000, again.getSteps().get(1).getTimeToStartStepMillis());
        // After reactivation nothing is logged, so the whole length remains and step 1 is again 15
        // s after the new start.
        assertEquals(again.getTotalTimeMillis(), again.getTimeRemainingMillis());
    }

    @Test
    public void endingTogetherSkipsAnActiveIdWithNoStoredTimer() {
        Timer steak = TimerTestSupport.steak();
        // The first id has no stored timer, so the call must skip it and still start the real one.
        Timer.activate(context, new long[] {steak.getUniqueId() + 1, steak.getUniqueId()});
        Timer.startActiveTimersSoThatTheyEndTogether(context);
        assertEquals(Timer.TIMER_STATE_RUNNING, Timer.get(context, steak.getUniqueId()).getState());
    }

    private Timer weighed(int meat, int method, int doneness, int ounces) {
        Map<String, Integer> filters = new HashMap<>();
        filters.put("meat", meat);
        filters.put("method", method);
        filters.put("doneness", doneness);
        // A one-element array lets the callback hand back the timer, because a lambda cannot
        // assign a local variable.
        final Timer[] made = new Timer[1];
        Timer.create(context, filters, ounces, timer -> made[0] = timer);
        // Timer.create delivers the timer through the callback, so the test waits for it to be
        // set.
        AppTestSupport.runUntil(() -> made[0] != null);
        return made[0];
    }
}
