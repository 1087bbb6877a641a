package com.galrorix.and.timer;

import android.content.Context;

import com.galrorix.and.AppTestSupport;
import com.galrorix.and.TimerTestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TimerTest {

    @Rule
    public ExternalResource server = AppTestSupport.localServer();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aTimerWaits15SecondsThenRunsTheServerStepsInOrder() {
        Timer steak = TimerTestSupport.steak();

        List<Timer.Step> steps = steak.getSteps();
        assertEquals(5, steps.size());
        assertEquals(Timer.STEP_WAITING_ID, steps.get(0).getId());
        assertEquals(15, steps.get(0).getDurationSeconds());
        assertEquals("15s", steps.get(0).getDuration());
        assertEquals("Place on the Grill", steps.get(0).getTitle());
        assertEquals("Place on the Grill", steps.get(1).getTitle());
        assertEquals("Flip", steps.get(2).getTitle());
        assertEquals(330, steps.get(2).getDurationSeconds());
        assertEquals("Serve", steps.get(4).getTitle());
        assertEquals(15 + 330 + 330 + 300, steak.getDurationSeconds());
        assertEquals(Timer.TIMER_STATE_INITIALIZED, steak.getState());
        assertEquals("Filet Mignon", steak.getMeat());
        assertEquals("1.5\"", steak.getThickness());
        assertEquals("Medium Rare", steak.getDoneness());
        assertEquals("130-135°F", steak.getTemperature());
        assertEquals("Grill", steak.getMethod());
    }

    @Test
    public void theWeightSetsOnlyTheFirstStepWithoutADurationByTheMatchingFormula() {
        // Chateaubriand, sear roast, medium rare: steps of 480, 0, 600 and 0 s; 24 to 48 oz roast
        // at 15 min per lb.
        Timer roast = weighed(7, 4, 2, 25);

        // 25 / 16 * 15 * 60 = 1406.25 s, cut to whole seconds.
        List<Timer.Step> steps = roast.getSteps();
        assertEquals(480, steps.get(1).getDurationSeconds());
        assertEquals(1406, steps.get(2).getDurationSeconds());
        assertEquals("23m 26s", steps.get(2).getDuration());
        assertEquals(600, steps.get(3).getDurationSeconds());
        assertEquals(0, steps.get(4).getDurationSeconds());
        assertEquals(15 + 480 + 1406 + 600, roast.getDurationSeconds());
        assertEquals(25, roast.getWeightInOunces());

        // Out of every formula's range, the step stays at 0 s.
        assertEquals(15 + 480 + 600, weighed(7, 4, 2, 60).getDurationSeconds());
    }

    @Test
    public void pausedTimeIsLoggedAndResumingContinuesFromIt() throws InterruptedException {
        Timer steak = TimerTestSupport.steak();
        long before = System.currentTimeMillis();
        Timer.start(context, steak);
        long started = steak.getStartTime();
        assertTrue(started >= before);
        assertEquals(started + 15000, steak.getSteps().get(1).getTimeToStartStepMillis());
        assertEquals(started + 15000 + 330000, steak.getSteps().get(2).getTimeToStartStepMillis());
        Thread.sleep(20);
        assertSame(steak.getSteps().get(1), steak.getNextStep());

        Thread.sleep(200);
        Timer.pause(context, steak);
        long logged = steak.getTimeLoggedExcludingTimeSpentInCurrentRunningStateMillis();
        assertTrue(String.valueOf(logged), logged >= 220 && logged < 5000);
        assertEquals(Timer.TIMER_STATE_PAUSED, Timer.get(context, steak.getUniqueId()).getState());
        assertEquals(logged, steak.getTimeLoggedMillis());
        assertEquals(975000 - logged, steak.getTimeRemainingMillis());
        assertEquals(15000 - logged, steak.getSteps().get(1).getRelativeStartTime());
        assertSame(steak.getSteps().get(1), steak.getNextStep());

        Thread.sleep(200);
        long resumed = System.currentTimeMillis();
        Timer.start(context, steak);
        assertEquals(started, steak.getStartTime());
        long stepStart = steak.getSteps().get(1).getTimeToStartStepMillis();
        assertTrue(stepStart >= resumed + 15000 - logged && stepStart <= System.currentTimeMillis() + 15000 - logged);
    }

    @Test
    public void aCancelledTimerStartsAgainFromItsBeginning() throws InterruptedException {
        Timer steak = TimerTestSupport.steak();
        Timer.activate(context, new long[] {steak.getUniqueId()});
        Timer.startActiveTimers(context);
        Thread.sleep(200);
        Timer.pause(context, Timer.get(context, steak.getUniqueId()));
        Timer.cancel(context, steak.getUniqueId());
        assertTrue(Timer.getListOfActiveTimerUniqueIds(context).isEmpty());

        Timer.activate(context, new long[] {steak.getUniqueId()});
        long before = System.currentTimeMillis();
        Timer.startActiveTimers(context);
        Timer again = Timer.get(context, steak.getUniqueId());
        long firstStep = again.getSteps().get(1).getTimeToStartStepMillis();
        assertTrue(firstStep >= before + 15000 && firstStep <= System.currentTimeMillis() + 15000);
        assertTrue(again.getTimeRemainingMillis() > 975000 - 100);
    }

    private Timer weighed(int meat, int method, int doneness, int ounces) {
        Map<String, Integer> filters = new HashMap<>();
        filters.put("meat", meat);
        filters.put("method", method);
        filters.put("doneness", doneness);
        final Timer[] made = new Timer[1];
        Timer.create(context, filters, ounces, timer -> made[0] = timer);
        AppTestSupport.runUntil(() -> made[0] != null);
        return made[0];
    }
}
