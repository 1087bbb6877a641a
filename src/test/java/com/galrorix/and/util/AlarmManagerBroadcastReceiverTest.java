/*
 * Robolectric tests of the step alarms: a timer is started, its scheduled alarms are read from the
 * shadow AlarmManager, and firing one delivers its broadcast and drains the main looper. The tests
 * then check the posted notification and the timer state. That state sits behind the shared
 * application context, so the assertions read it back through static Timer calls rather than from
 * the local Timer objects.
 */
package com.galrorix.and.util;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.galrorix.and.AppTestSupport;
import com.galrorix.and.MainApplication;
import com.galrorix.and.TimerTestSupport;
import com.galrorix.and.activity.CookTimersPopulatedActivity;
import com.galrorix.and.activity.CookTimersRunningActivity;
import com.galrorix.and.timer.Timer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmManagerBroadcastReceiverTest {

    @Rule
    public ExternalResource server = AppTestSupport.localServer();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void eachStepAlarmPostsATimerNotification() {
        Timer steak = TimerTestSupport.steak();
        Timer.activate(context, new long[] {steak.getUniqueId()});
        Timer.start(context, steak);

        // One alarm per step still to come: the four cooking steps.
        List<ShadowAlarmManager.ScheduledAlarm> alarms = alarms();
        assertEquals(4, alarms.size());
        // Step 0 gets no alarm, so the first alarm in the list is at step 1's start time.
        assertEquals(steak.getSteps().get(1).getTimeToStartStepMillis(), alarms.get(0).getTriggerAtMs());
        fire(alarms.get(0));

        List<Notification> posted = shadowOf(notifications()).getAllNotifications();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        // The notification goes to the steak channel and its title is the step's name. Its big
        // text repeats that title and adds four lines of the timer's details, and tapping it opens
        // the running screen.
        assertEquals(MainApplication.STEAK_TIMER_NOTIFICATION_CHANNEL_ID, notification.getChannelId());
        assertEquals("Place on the Grill", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Place on the Grill\nFilet Mignon\nMedium Rare\nGrill\n1.5\"",
                notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(CookTimersRunningActivity.class.getName(), opens.getComponent().getClassName());
        // Three steps remain after step 1, so the timer is not yet complete.
        assertFalse(Timer.isTimerComplete(context, steak.getUniqueId()));
    }

    @Test
    public void theLastStepFinishesItsTimerAndTheLastTimerEndsTheRun() {
        Timer salmon = TimerTestSupport.salmon();
        Timer steak = TimerTestSupport.steak();
        CookTimersRunningActivity running = TimerTestSupport.startRunning(salmon, steak);

        // Salmon: 3 steps, steak: 4; each timer's last alarm is its last step.
        List<ShadowAlarmManager.ScheduledAlarm> alarms = alarms();
        assertEquals(7, alarms.size());
        // Salmon's last alarm is at its step 3, the last of steps 0 to 3.
        fire(lastOf(alarms, salmonEnd(salmon)));
        // Finishing one of two timers counts it as finished. Both ids stay active, in the order
        // given to startRunning, and the running screen stays open.
        assertEquals(1, Timer.getActiveFinishedTimersCount(context));
        assertFalse(Timer.areAllActiveTimersComplete(context));
        assertEquals(Arrays.asList(salmon.getUniqueId(), steak.getUniqueId()), Timer.getListOfActiveTimerUniqueIds(context));
        assertFalse(running.isFinishing());

        // Steak's step 4 is its last, so once it fires no active timer is left unfinished.
        fire(lastOf(alarms, Timer.get(context, steak.getUniqueId()).getSteps().get(4).getTimeToStartStepMillis()));
        // Ending the run empties the active list, resets the finished count to 0 and returns the
        // steak to its initialized state. It also moves from the running screen to the populated
        // one, and the two fired alarms left two notifications.
        assertTrue(Timer.getListOfActiveTimerUniqueIds(context).isEmpty());
        assertEquals(0, Timer.getActiveFinishedTimersCount(context));
        assertEquals(Timer.TIMER_STATE_INITIALIZED, Timer.get(context, steak.getUniqueId()).getState());
        AppTestSupport.nextActivity(running, CookTimersPopulatedActivity.class);
        assertTrue(running.isFinishing());
        assertEquals(2, shadowOf(notifications()).getAllNotifications().size());
    }

    private long salmonEnd(Timer salmon) {
        return Timer.get(context, salmon.getUniqueId()).getSteps().get(3).getTimeToStartStepMillis();
    }

    /**
     * Gives the first alarm in list order whose trigger time equals at; with none, the
     * AssertionError fails the test and names the time.
     */
    private static ShadowAlarmManager.ScheduledAlarm lastOf(List<ShadowAlarmManager.ScheduledAlarm> alarms, long at) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
            if (alarm.getTriggerAtMs() == at) {
                return alarm;
            }
        }
        throw new AssertionError("no alarm at " + at);
    }

    private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return new ArrayList<>(shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms());
    }

    /** The alarm goes off and its broadcast reaches the receiver. */
    private void fire(ShadowAlarmManager.ScheduledAlarm alarm) {
        shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarm);
        // Idling the main looper runs the queued broadcast delivery before the test checks its
        // effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private NotificationManager notifications() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
