package com.galrorix.and.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.galrorix.and.TimerTestSupport.rowAt;
import static com.galrorix.and.TimerTestSupport.startRunning;
import static com.galrorix.and.TimerTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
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
        assertTrue(left, left.matches("0:1[0-6]"));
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
        assertEquals(context.getString(R.string.question_marks), ((TextView) running.findViewById(R.id.end)).getText().toString());

        row.findViewById(R.id.time_container).performClick();
        assertEquals(Timer.TIMER_STATE_RUNNING, Timer.get(context, steak.getUniqueId()).getState());
        AppTestSupport.runUntil(() -> row.findViewById(R.id.resume).getVisibility() == View.GONE);
    }

    @Test
    public void deletingOneOfTwoRunningTimersKeepsTheOther() {
        Timer salmon = TimerTestSupport.salmon();
        Timer steak = TimerTestSupport.steak();
        CookTimersRunningActivity running = startRunning(salmon, steak);
        chooseFromRowMenu(running, rowAt(running, 0), R.menu.timer_countdown_view_menu_running, R.id.countdown_view_delete);

        assertNull(Timer.get(context, salmon.getUniqueId()));
        assertEquals(Arrays.asList(steak.getUniqueId()), Timer.getListOfActiveTimerUniqueIds(context));
        RecyclerView rows = running.findViewById(R.id.recyclerview);
        AppTestSupport.runUntil(() -> rows.getAdapter().getItemCount() == 1);
        assertFalse(running.isFinishing());
    }

    @Test
    public void cancellingAllTimersStopsThemAndShowsTheSavedList() {
        Timer steak = TimerTestSupport.steak();
        CookTimersRunningActivity running = startRunning(steak);
        running.findViewById(R.id.cancel).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        sheet.findViewById(R.id.bottom_sheet_cancel_timers).performClick();

        assertTrue(Timer.getListOfActiveTimerUniqueIds(context).isEmpty());
        assertEquals(Timer.TIMER_STATE_INITIALIZED, Timer.get(context, steak.getUniqueId()).getState());
        AppTestSupport.nextActivity(running, CookTimersPopulatedActivity.class);
        assertTrue(running.isFinishing());
    }

    @Test
    public void tappingATimerShowsItsStepsAndCancellingItThereLeavesWhenNoneRuns() {
        Timer steak = TimerTestSupport.steak();
        CookTimersRunningActivity running = startRunning(steak);
        rowAt(running, 0).findViewById(R.id.countdown_view_text_container).performClick();
        CookTimersRunningTimerStepsActivity steps = AppTestSupport.nextActivity(running, CookTimersRunningTimerStepsActivity.class);
        steps.findViewById(R.id.cancel_button).performClick();

        assertEquals(CookTimersRunningTimerStepsActivity.RESULT_CODE_TIMER_CANCELLED, shadowOf(steps).getResultCode());
        assertTrue(Timer.getListOfActiveTimerUniqueIds(context).isEmpty());
        assertEquals(Timer.TIMER_STATE_INITIALIZED, Timer.get(context, steak.getUniqueId()).getState());
        shadowOf(running).receiveResult(steps.getIntent(), shadowOf(steps).getResultCode(), null);
        AppTestSupport.nextActivity(running, CookTimersPopulatedActivity.class);
        assertTrue(running.isFinishing());
    }

    @Test
    public void openingWithEveryActiveTimerCompleteSaysSoAndShowsTheSavedList() {
        TimerTestSupport.steak();
        CookTimersRunningActivity running = Robolectric.buildActivity(CookTimersRunningActivity.class).setup().get();

        assertEquals(context.getString(R.string.all_timers_complete), ShadowToast.getTextOfLatestToast());
        AppTestSupport.nextActivity(running, CookTimersPopulatedActivity.class);
        assertTrue(running.isFinishing());
    }

    @Test
    public void recreatingTheScreenLeavesTheTimersRunningAsTheyWere() throws InterruptedException {
        Timer steak = TimerTestSupport.steak();
        TimerTestSupport.activate(steak);
        Intent intent = new Intent(context, CookTimersRunningActivity.class)
                .putExtra(CookTimersRunningActivity.EXTRA_TIMER_START_TOGETHER_OR_END_TOGETHER, Timer.START_TOGETHER);
        ActivityController<CookTimersRunningActivity> screen = Robolectric.buildActivity(CookTimersRunningActivity.class, intent).setup();
        long firstStep = Timer.get(context, steak.getUniqueId()).getSteps().get(1).getTimeToStartStepMillis();
        Thread.sleep(100);

        // As on a rotation.
        screen.recreate();
        assertEquals(firstStep, Timer.get(context, steak.getUniqueId()).getSteps().get(1).getTimeToStartStepMillis());
        assertEquals(4, shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
        rowAt(screen.get(), 0);
    }


    /**
     * Opens the row's overflow menu and picks the item, delivering the pick to the screen as the
     * shown popup would.
     */
    private static void chooseFromRowMenu(Activity activity, View row, int menu, int item) {
        View menuButton = row.findViewById(R.id.menu);
        assertEquals(View.VISIBLE, menuButton.getVisibility());
        menuButton.performClick();
        PopupMenu popup = new PopupMenu(activity, menuButton);
        popup.inflate(menu);
        MenuItem picked = popup.getMenu().findItem(item);
        ((PopupMenu.OnMenuItemClickListener) activity).onMenuItemClick(picked);
    }
}
