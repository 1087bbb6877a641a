/*
 * Robolectric tests drive the saved-timers list: they create timers through TimerTestSupport, tap
 * rows, row checkboxes and the Start and Delete buttons, then check which activity was started,
 * the stored Timer state and the alarms the AlarmManager shadow holds. Every test creates its
 * timers before it builds the list, so the list finds them when it is set up. Starting a timer
 * always passes through the before-cooking screen: startAndReturn taps its Start, forwards its
 * result to the list as the framework would, and returns the running-timers screen the list opens
 * next. last returns a timer's final step, whose start time the tests compare to tell when a timer
 * ends.
 */
package com.galrorix.and.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.and.galrorix.R;
import com.galrorix.and.AppTestSupport;
import com.galrorix.and.TimerTestSupport;
import com.galrorix.and.timer.Timer;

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

import java.util.Arrays;
import java.util.List;

import static com.galrorix.and.TimerTestSupport.rowAt;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric is told to instrument the app's own package, so the app's classes are loaded through
 * Robolectric's class loader along with the framework's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.galrorix.and")
public class SavedTimersTest {

    /**
     * An ExternalResource rule, so whatever AppTestSupport.localServer sets up in before() is torn
     * down in after() around each test.
     */
    @Rule
    public ExternalResource server = AppTestSupport.localServer();

    /**
     * The Robolectric application, used both to read stored timers and to reach the alarm
     * service's shadow.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void tappingARowOpensThatTimersDetails() {
        // The salmon is created first and the steak second, so the steak is the row at position 1.
        TimerTestSupport.salmon();
        Timer steak = TimerTestSupport.steak();
        // The controller is kept so the list can be paused and resumed further down.
        ActivityController<CookTimersPopulatedActivity> controller = Robolectric.buildActivity(CookTimersPopulatedActivity.class).setup();
        CookTimersPopulatedActivity list = controller.get();
        // Back on the list, its rows are bound anew; a tap before they are laid out again is let go.
        View row = rowAt(list, 1);
        // Pausing and resuming rebinds the rows, so the view taken before this point is stale.
        controller.pause().resume();
        row.performClick();
        // The stale row's click must start nothing; getNextStartedActivity also consumes any
        // intent, so the next check starts from an empty queue.
        assertNull(shadowOf(list).getNextStartedActivity());
        // The row is looked up again after the resume, so this click reaches a freshly bound view.
        rowAt(list, 1).performClick();

        CookTimerNotStartedInfoActivity details = AppTestSupport.nextActivity(list, CookTimerNotStartedInfoActivity.class);
        // The default of -1 makes a missing extra fail the comparison instead of matching by
        // chance.
        assertEquals(steak.getUniqueId(), details.getIntent().getLongExtra(CookingTimesActivity.EXTRA_TIMER_UNIQUE_ID, -1));
        assertEquals("Filet Mignon", ((TextView) details.findViewById(R.id.timer_food_header)).getText().toString());
    }

    @Test
    public void deleteRemovesTheCheckedTimersAndDeletingTheLastOneShowsTheLanding() {
        TimerTestSupport.salmon();
        Timer steak = TimerTestSupport.steak();
        CookTimersPopulatedActivity list = Robolectric.buildActivity(CookTimersPopulatedActivity.class).setup().get();
        // Row 0 is the salmon; only its checkbox is ticked, so Delete must remove the salmon
        // alone.
        rowAt(list, 0).findViewById(R.id.select_cook_row).performClick();
        list.findViewById(R.id.delete_button).performClick();

        assertEquals(Arrays.asList(steak), Timer.getAllAsList(context));
        // The RecyclerView updates after the store does, so the test waits until it has a single
        // child before reading its title.
        AppTestSupport.runUntil(() -> ((RecyclerView) list.findViewById(R.id.recyclerview)).getChildCount() == 1);
        assertEquals("Filet Mignon", ((TextView) rowAt(list, 0).findViewById(R.id.meat_title)).getText().toString());

        rowAt(list, 0).findViewById(R.id.select_cook_row).performClick();
        list.findViewById(R.id.delete_button).performClick();
        // Deleting the last checked timer empties the store, and the list then replaces itself
        // with the landing screen.
        assertTrue(Timer.getAllAsList(context).isEmpty());
        AppTestSupport.nextActivity(list, CreateTimerNoTimersLandingActivity.class);
        assertTrue(list.isFinishing());
    }

    @Test
    public void startWithNoTimerCheckedAsksForOne() {
        TimerTestSupport.steak();
        CookTimersPopulatedActivity list = Robolectric.buildActivity(CookTimersPopulatedActivity.class).setup().get();
        // Only makes sure the row exists; nothing is ticked before Start is tapped.
        rowAt(list, 0);
        list.findViewById(R.id.start_button).performClick();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's text must be the no_timers_selected string, and no activity may have been
        // started alongside it.
        assertEquals(context.getString(R.string.no_timers_selected), ((MaterialDialog) dialog).getContentView().getText().toString());
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void startingOneCheckedTimerShowsItsPreparationThenRunsIt() {
        Timer steak = TimerTestSupport.steak();
        CookTimersPopulatedActivity list = Robolectric.buildActivity(CookTimersPopulatedActivity.class).setup().get();
        // With one timer ticked, Start goes straight to the before-cooking screen and shows no
        // choice sheet.
        rowAt(list, 0).findViewById(R.id.select_cook_row).performClick();
        list.findViewById(R.id.start_button).performClick();

        BeforeCookingActivity before = AppTestSupport.nextActivity(list, BeforeCookingActivity.class);
        assertEquals("Filet Mignon", ((TextView) before.findViewById(R.id.before_cooking_timer_meat)).getText().toString());
        assertTrue(((TextView) before.findViewById(R.id.before_cooking_timer_instructions)).getText().toString()
                .startsWith("Thaw the steaks in the refrigerator overnight if they are frozen.\n\nTake the steaks"));
        // startAndReturn returns the running-timers screen that opens once Start is tapped on the
        // before-cooking screen.
        CookTimersRunningActivity running = startAndReturn(list, before);

        // The active list must hold exactly the steak's id, and the stored timer must be in the
        // running state.
        assertEquals(Arrays.asList(steak.getUniqueId()), Timer.getListOfActiveTimerUniqueIds(context));
        assertEquals(Timer.TIMER_STATE_RUNNING, Timer.get(context, steak.getUniqueId()).getState());
        RecyclerView rows = running.findViewById(R.id.recyclerview);
        AppTestSupport.runUntil(() -> rows.getChildCount() == 1);
    }

    @Test
    public void startingATimerThatRunsAlreadyLeavesItAsItRuns() {
        Timer steak = TimerTestSupport.steak();
        // The steak is already active and running, and 18000 ms (18 s) pass before the list opens.
        TimerTestSupport.activate(steak);
        Timer.startActiveTimers(context);
        TimerTestSupport.passTime(18000);
        // The steps are read before the second start, so the last step's start time can be
        // compared afterwards.
        List<Timer.Step> steps = Timer.get(context, steak.getUniqueId()).getSteps();
        // The saved list opens over the running timer, as after keeping a timer from the guides.
        CookTimersPopulatedActivity list = Robolectric.buildActivity(CookTimersPopulatedActivity.class).setup().get();
        rowAt(list, 0).findViewById(R.id.select_cook_row).performClick();
        list.findViewById(R.id.start_button).performClick();
        startAndReturn(list, AppTestSupport.nextActivity(list, BeforeCookingActivity.class));

        Timer again = Timer.get(context, steak.getUniqueId());
        // At least 18000 ms must still be logged, so starting again did not reset the elapsed
        // time.
        assertTrue(again.getTimeLoggedMillis() >= 18000);
        // An unchanged start time for the last step means the running timer was not started over.
        assertEquals(last(steps).getTimeToStartStepMillis(), last(again.getSteps()).getTimeToStartStepMillis());
        // The alarms of the three steps still to come, each once.
        assertEquals(3, shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
    }

    @Test
    public void startingSeveralToEndTogetherDelaysTheShorterTimers() {
        Timer salmon = TimerTestSupport.salmon();
        Timer steak = TimerTestSupport.steak();
        // A third timer, the row at position 2, is never ticked and must stay in the initialized
        // state.
        Timer notStarted = TimerTestSupport.salmon();
        CookTimersPopulatedActivity list = Robolectric.buildActivity(CookTimersPopulatedActivity.class).setup().get();
        rowAt(list, 0).findViewById(R.id.select_cook_row).performClick();
        rowAt(list, 1).findViewById(R.id.select_cook_row).performClick();
        list.findViewById(R.id.start_button).performClick();

        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        // With two timers ticked, Start shows a sheet first; its end-together button leads on to
        // the before-cooking screen.
        sheet.findViewById(R.id.end_together_button).performClick();
        BeforeCookingActivity before = AppTestSupport.nextActivity(list, BeforeCookingActivity.class);
        // Both ids are handed to the before-cooking screen in row order, salmon before steak.
        assertArrayEquals(new long[] {salmon.getUniqueId(), steak.getUniqueId()},
                before.getIntent().getLongArrayExtra(BeforeCookingActivity.EXTRA_TIMER_UNIQUE_IDS));
        startAndReturn(list, before);

        // The 555 s salmon waits 420 s longer than the 975 s steak before its first step.
        Timer runningSalmon = Timer.get(context, salmon.getUniqueId());
        Timer runningSteak = Timer.get(context, steak.getUniqueId());
        // The delay is checked through the stored duration of step 0, 435 s, and the end times
        // through each timer's last step.
        assertEquals(435, runningSalmon.getSteps().get(0).getDurationSeconds());
        assertEquals(Timer.TIMER_STATE_RUNNING, runningSalmon.getState());
        assertEquals(Timer.TIMER_STATE_RUNNING, runningSteak.getState());
        long salmonEnd = last(runningSalmon.getSteps()).getTimeToStartStepMillis();
        long steakEnd = last(runningSteak.getSteps()).getTimeToStartStepMillis();
        // The two end times may differ by less than 1000 ms.
        assertTrue(Math.abs(salmonEnd - steakEnd) < 1000);
        // The timer left out stays saved.
        assertEquals(Timer.TIMER_STATE_INITIALIZED, Timer.get(context, notStarted.getUniqueId()).getState());
    }

    @Test
    public void deletingARunningTimerFromTheListLeavesTheOthersRunning() {
        Timer salmon = TimerTestSupport.salmon();
        Timer steak = TimerTestSupport.steak();
        // Both timers are active and running before the list opens.
        TimerTestSupport.activate(salmon, steak);
        Timer.startActiveTimers(context);
        // A second after the salmon's time is up, its alarms all gone off; the steak's runs on.
        TimerTestSupport.passTime(salmon.getTotalTimeMillis() + 1000);
        // The saved list opens over running timers, as after keeping a timer from the guides.
        CookTimersPopulatedActivity list = Robolectric.buildActivity(CookTimersPopulatedActivity.class).setup().get();
        rowAt(list, 0).findViewById(R.id.select_cook_row).performClick();
        // Row 0 is the salmon, whose time is already up; only it is ticked and deleted.
        list.findViewById(R.id.delete_button).performClick();

        // The running timers, as the Cooking tab opens them.
        CookTimersRunningActivity running = Robolectric.buildActivity(CookTimersRunningActivity.class).setup().get();
        // The running screen does not finish, since the steak still runs.
        assertFalse(running.isFinishing());
        RecyclerView rows = running.findViewById(R.id.recyclerview);
        // The test waits for row 0 to be bound before it counts the adapter's items, which must be
        // one.
        AppTestSupport.runUntil(() -> rows.findViewHolderForAdapterPosition(0) != null);
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals(Arrays.asList(steak.getUniqueId()), Timer.getListOfActiveTimerUniqueIds(context));
        // Only the steak's alarms of its last two steps are left.
        assertEquals(2, shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
    }

    /** Taps Start on the before-cooking screen and hands its result to the list, as the system would. */
    private static CookTimersRunningActivity startAndReturn(CookTimersPopulatedActivity list, BeforeCookingActivity before) {
        before.findViewById(R.id.before_cooking_start_button).performClick();
        // Tapping Start must finish the before-cooking screen with RESULT_OK and a result intent
        // that is not null.
        assertTrue(before.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(before).getResultCode());
        Intent result = shadowOf(before).getResultIntent();
        assertNotNull(result);
        // The intent that started the before-cooking screen is passed back, so Robolectric can
        // match the request code the list used; the list then opens the running screen.
        shadowOf(list).receiveResult(before.getIntent(), Activity.RESULT_OK, result);
        return AppTestSupport.nextActivity(list, CookTimersRunningActivity.class);
    }

    /**
     * Throws on an empty list; every caller passes the steps of a stored timer.
     */
    private static Timer.Step last(List<Timer.Step> steps) {
        return steps.get(steps.size() - 1);
    }
}
