package com.galrorix.and;

import com.galrorix.and.timer.Timer;

import org.robolectric.RuntimeEnvironment;

/**
 * What the timer tests share: saved timers made by the app's own Timer.create against the local
 * server.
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
}
