/*
 * Robolectric tests of the running-timers screen and its steps screen, using timers saved by
 * TimerTestSupport and a local server rule. Timers are started through startRunning or
 * runningScreen, passTime moves the clock, and the results are checked both on screen and in the
 * stored Timer state and active-ID list. Robolectric does not move activities through their
 * lifecycle on its own. openSteps and backFrom therefore pause, stop, restart and resume the
 * running screen by hand, and pass the steps screen's result back in between. chooseFromRowMenu
 * hands a row-menu pick straight to the screen.
 */
package com.galrorix.and.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.and.galrorix.R;
import com.galrorix.and.AppTestSupport;
import com.galrorix.and.TimerTestSupport;
import com.galrorix.and.timer.Timer;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.galrorix.and.TimerTestSupport.passTime;
import static com.galrorix.and.TimerTestSupport.rowAt;
import static com.galrorix.and.TimerTestSupport.runningScreen;
import static com.galrorix.and.TimerTestSupport.startRunning;
import static com.galrorix.and.TimerTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric instruments the classes in the named app package as well.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.galrorix.and")
public class RunningTimersTest {

    @Rule
    public ExternalResource server = AppTestSupport.localServer();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void startedTimersCountDownToTheirNextStep() {
        Timer steak = TimerTestSupport.steak();
        CookTimersRunningActivity running = startRunning(steak);
        View row = rowAt(running, 0);

        assertEquals(Timer.TIMER_STATE_RUNNING, Timer.get(context, steak.getUniqueId()).getState());
        assertEquals("Place on the Grill", text(row, R.id.title));
        assertEquals("Filet Mignon", text(row, R.id.subtitle));
        assertEquals("Medium Rare", text(row, R.id.body));
        // The 15 s wait before the first step is counting down.
        String left = text(row, R.id.rolling_timer);
        // The screen counts down the 15 s wait. The pattern allows 0:10 to 0:16 so that time spent
        // in setup does not make the test flaky.
        assertTrue(left, left.matches("0:1[0-6]"));
        // The end shows the steak's whole 975 s as 16:15.
        assertEquals("16:15", ((TextView) running.findViewById(R.id.end)).getText().toString());
    }

    @Test
    public void pausingFromTheRowMenuStopsTheTimerAndTappingItsTimeResumesIt() {
        Timer steak = TimerTestSupport.steak();
        CookTimersRunningActivity running = startRunning(steak);
        chooseFromRowMenu(running, rowAt(running, 0), R.menu.timer_countdown_view_menu_running, R.id.countdown_view_pause);

        assertEquals(Timer.TIMER_STATE_PAUSED, Timer.get(context, steak.getUniqueId()).getState());
        View row = rowAt(running, 0);
        AppTestSupport.runUntil(() -> row.findViewById(R.id.resume).getVisibility() == View.VISIBLE);
        // While a timer is paused its end cannot be known, so the question-marks string is shown.
        assertEquals(context.getString(R.string.question_marks), ((TextView) running.findViewById(R.id.end)).getText().toString());

        // Tapping the time area of a paused row resumes the timer; no menu is needed.
        row.findViewById(R.id.time_container).performClick();
        assertEquals(Timer.TIMER_STATE_RUNNING, Timer.get(context, steak.getUniqueId()).getState());
        AppTestSupport.runUntil(() -> row.findViewById(R.id.resume).getVisibility() == View.GONE);
    }

    @Test
    public void deletingOneOfTwoRunningTimersKeepsTheOther() {
        Timer steak = TimerTestSupport.steak();
        Timer salmon = TimerTestSupport.salmon();
        CookTimersRunningActivity running = startRunning(steak, salmon);
        chooseFromRowMenu(running, rowAt(running, 0), R.menu.timer_countdown_view_menu_running, R.id.countdown_view_delete);

        assertNull(Timer.get(context, steak.getUniqueId()));
        // The steak is gone from storage and from the active list, and only the salmon is left.
        assertEquals(Arrays.asList(salmon.getUniqueId()), Timer.getListOfActiveTimerUniqueIds(context));
        RecyclerView rows = running.findViewById(R.id.recyclerview);
        AppTestSupport.runUntil(() -> rows.getAdapter().getItemCount() == 1);
        // One timer is still running, so the screen stays open.
        assertFalse(running.isFinishing());
        // The row that showed the steak's doneness now shows the salmon, which has none.
        View row = rowAt(running, 0);
        assertEquals("Wild Salmon", text(row, R.id.subtitle));
        assertEquals("", text(row, R.id.body));
    }

    @Test
    public void endingTogetherTheEndShownIsTheRealEndWhenTheLongestTimerIsDeleted() {
        Timer steak = TimerTestSupport.steak();
        Timer salmon = TimerTestSupport.salmon();
        // END_TOGETHER delays each shorter timer so that all of them end together.
        CookTimersRunningActivity running = runningScreen(Timer.END_TOGETHER, steak, salmon).get();
        chooseFromRowMenu(running, rowAt(running, 0), R.menu.timer_countdown_view_menu_running, R.id.countdown_view_delete);

        // The salmon waits so that it ends with the 975 s steak.
        assertEquals("16:15", text(running, R.id.end));
    }

    @Test
    public void cancellingATimerWhoseLastStepHasComeLeavesTheOthersRunning() {
        Timer steak = TimerTestSupport.steak();
        Timer salmon = TimerTestSupport.salmon();
        ActivityController<CookTimersRunningActivity> screen = runningScreen(Timer.START_TOGETHER, steak, salmon);
        // A second after the salmon's time is up, its alarms all gone off; the steak's runs on.
        passTime(salmon.getTotalTimeMillis() + 1000);
        // Row 1 is the salmon, the second timer passed in.
        CookTimersRunningTimerStepsActivity steps = openSteps(screen, 1);
        steps.findViewById(R.id.cancel_button).performClick();
        backFrom(steps, screen);

        assertFalse(screen.get().isFinishing());
        // No toast here. Cancelling a timer that has already run out does not report anything as
        // completed.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(steak.getUniqueId()), Timer.getListOfActiveTimerUniqueIds(context));
        assertEquals(1, ((RecyclerView) screen.get().findViewById(R.id.recyclerview)).getAdapter().getItemCount());
    }

    @Test
    public void cancellingAllTimersStopsThemAndShowsTheSavedList() {
        Timer steak = TimerTestSupport.steak();
        CookTimersRunningActivity running = startRunning(steak);
        running.findViewById(R.id.cancel).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        // The cancel button opens a bottom sheet. Only its cancel-timers action stops the timers.
        sheet.findViewById(R.id.bottom_sheet_cancel_timers).performClick();

        assertTrue(Timer.getListOfActiveTimerUniqueIds(context).isEmpty());
        // Cancelling keeps the timer saved but sets it back to INITIALIZED, so it can be started
        // again from the saved list.
        assertEquals(Timer.TIMER_STATE_INITIALIZED, Timer.get(context, steak.getUniqueId()).getState());
        AppTestSupport.nextActivity(running, CookTimersPopulatedActivity.class);
        assertTrue(running.isFinishing());
    }

    @Test
    public void tappingATimerShowsItsStepsAndCancellingTheLastThereShowsTheSavedListOnce() {
        Timer steak = TimerTestSupport.steak();
        ActivityController<CookTimersRunningActivity> screen = runningScreen(Timer.START_TOGETHER, steak);
        CookTimersRunningTimerStepsActivity steps = openSteps(screen, 0);
        steps.findViewById(R.id.cancel_button).performClick();

        // The steps screen reports the cancel through its own result code, which the running
        // screen acts on.
        assertEquals(CookTimersRunningTimerStepsActivity.RESULT_CODE_TIMER_CANCELLED, shadowOf(steps).getResultCode());
        assertTrue(Timer.getListOfActiveTimerUniqueIds(context).isEmpty());
        assertEquals(Timer.TIMER_STATE_INITIALIZED, Timer.get(context, steak.getUniqueId()).getState());
        backFrom(steps, screen);
        AppTestSupport.nextActivity(screen.get(), CookTimersPopulatedActivity.class);
        assertTrue(screen.get().isFinishing());
        // The saved list was opened just once. A second start would show up as another started
        // activity.
        assertNull(shadowOf(screen.get()).getNextStartedActivity());
        // Nothing completed.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openingWithEveryActiveTimerCompleteSaysSoAndShowsTheSavedList() {
        // Only the steak is saved, and it is not started through startRunning. Opening the running
        // screen then reports every timer as complete and moves on to the saved list.
        TimerTestSupport.steak();
        CookTimersRunningActivity running = Robolectric.buildActivity(CookTimersRunningActivity.class).setup().get();

        assertEquals(context.getString(R.string.all_timers_complete), ShadowToast.getTextOfLatestToast());
        AppTestSupport.nextActivity(running, CookTimersPopulatedActivity.class);
        assertTrue(running.isFinishing());
    }

    @Test
    public void recreatingTheScreenLeavesTheTimersRunningAsTheyWere() {
        Timer steak = TimerTestSupport.steak();
        ActivityController<CookTimersRunningActivity> screen = runningScreen(Timer.START_TOGETHER, steak);
        // The first real step's start time is recorded before the clock moves. If the start were
        // computed again after recreation, this value would change.
        long firstStep = Timer.get(context, steak.getUniqueId()).getSteps().get(1).getTimeToStartStepMillis();
        passTime(100);

        // As on a rotation.
        screen.recreate();
        assertEquals(firstStep, Timer.get(context, steak.getUniqueId()).getSteps().get(1).getTimeToStartStepMillis());
        // Recreating must not schedule the alarms again, so the count stays at 4.
        assertEquals(4, shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
        // The rebuilt screen still shows the timer's row.
        rowAt(screen.get(), 0);
    }


    /** Taps the row's text, which opens its timer's steps over the running screen; Android then stops the running screen. */
    private static CookTimersRunningTimerStepsActivity openSteps(ActivityController<CookTimersRunningActivity> screen, int position) {
        rowAt(screen.get(), position).findViewById(R.id.countdown_view_text_container).performClick();
        CookTimersRunningTimerStepsActivity steps = AppTestSupport.nextActivity(screen.get(), CookTimersRunningTimerStepsActivity.class);
        // Pause comes before stop, the order a covered activity goes through, so the screen's own
        // pause and stop handling runs.
        screen.pause().stop();
        return steps;
    }

    /**
     * The steps screen has finished: the running screen comes back in the order that Android uses
     * for the manifest's target (30): onRestart and onStart, then the result, then onResume.
     */
    private static void backFrom(CookTimersRunningTimerStepsActivity steps, ActivityController<CookTimersRunningActivity> screen) {
        assertTrue(steps.isFinishing());
        screen.restart();
        shadowOf(screen.get()).receiveResult(steps.getIntent(), shadowOf(steps).getResultCode(), null);
        screen.resume();
    }

    /**
     * Opens the row's overflow menu and picks the item, delivering the pick to the screen as the
     * shown popup would.
     */
    private static void chooseFromRowMenu(Activity activity, View row, int menu, int item) {
        View menuButton = row.findViewById(R.id.menu);
        // The menu button shows only for rows whose menu is offered. A hidden button would make
        // the pick unreachable for a user.
        assertEquals(View.VISIBLE, menuButton.getVisibility());
        menuButton.performClick();
        // A PopupMenu of the same resource supplies a real MenuItem for the chosen ID.
        PopupMenu popup = new PopupMenu(activity, menuButton);
        popup.inflate(menu);
        // The screen itself must implement PopupMenu.OnMenuItemClickListener, or the cast on the
        // next line throws ClassCastException.
        MenuItem picked = popup.getMenu().findItem(item);
        ((PopupMenu.OnMenuItemClickListener) activity).onMenuItemClick(picked);
    }
}
