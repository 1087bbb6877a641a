package com.galrorix.and;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.and.galrorix.R;
import com.galrorix.and.activity.CookTimersRunningActivity;
import com.galrorix.and.timer.Timer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystem;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the timer tests share: saved timers made by the app's own Timer.create against the local
 * server, starting them, and reading the timer screens.
 */
public final class TimerTestSupport {

    private TimerTestSupport() {}

    /**
     * Saves the timer of these ids as the create screen does, with the thickness key and the
     * doneness id in the last two places (-1 for none), and waits until it is saved.
     */
    public static Timer savedTimer(int meat, int method, int thickness, int doneness) {
        final Timer[] made = new Timer[1];
        Timer.create(RuntimeEnvironment.getApplication(), meat, method, thickness, doneness, timer -> made[0] = timer);
        AppTestSupport.runUntil(() -> made[0] != null);
        return made[0];
    }

    /** Filet Mignon, Grill, 1.5", medium rare: 975 s. */
    public static Timer steak() {
        return savedTimer(1, 1, 2, 2);
    }

    /** Wild Salmon, Grill: 555 s. */
    public static Timer salmon() {
        return savedTimer(4, 1, -1, -1);
    }

    /** Makes the timers the active ones, as the before-cooking screen's Start does. */
    public static void activate(Timer... timers) {
        long[] ids = new long[timers.length];
        for (int i = 0; i < timers.length; i++) {
            ids[i] = timers[i].getUniqueId();
        }
        Timer.activate(RuntimeEnvironment.getApplication(), ids);
    }

    /** Activates the timers and opens the running screen as the before-cooking screen's result does. */
    public static CookTimersRunningActivity startRunning(Timer... timers) {
        return runningScreen(Timer.START_TOGETHER, timers).get();
    }

    /** The same, starting the timers together or so that they end together, for driving the screen's lifecycle. */
    public static ActivityController<CookTimersRunningActivity> runningScreen(int startOrEndTogether, Timer... timers) {
        activate(timers);
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, CookTimersRunningActivity.class)
                .putExtra(CookTimersRunningActivity.EXTRA_TIMER_START_TOGETHER_OR_END_TOGETHER, startOrEndTogether);
        return Robolectric.buildActivity(CookTimersRunningActivity.class, intent).setup();
    }

    /**
     * Lets time pass on the app's clock, with each alarm going off when it comes due, in time order,
     * as the system's would. The app's classes read that clock in test classes configured with
     * instrumentedPackages = "com.galrorix.and".
     */
    public static void passTime(long millis) {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        long end = ShadowSystem.currentTimeMillis() + millis;
        ShadowAlarmManager.ScheduledAlarm next;
        while ((next = alarms.peekNextScheduledAlarm()) != null && next.getTriggerAtMs() <= end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, next.getTriggerAtMs() - ShadowSystem.currentTimeMillis())));
            alarms.fireAlarm(next);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(end - ShadowSystem.currentTimeMillis()));
    }

    /** Waits for the row at the position of the screen's timer list and returns it. */
    public static View rowAt(Activity screen, int position) {
        RecyclerView rows = screen.findViewById(R.id.recyclerview);
        AppTestSupport.runUntil(() -> rows.findViewHolderForAdapterPosition(position) != null);
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
