/*
 * Drives the app from a cold launch through the tutorial's skip, the Cooking tab's second list
 * row, the steak tile and the first guide row (Grill) to the cooking-times screen, checks the
 * times it calculates, keeps the timer, and then hands each finished screen's result back to its
 * caller until the home screen opens the saved timers list. Every screen is reached through
 * AppTestSupport.nextActivity, which waits on the main looper for the started intent and builds
 * that activity itself, so each step needs the one before it to have run to its end.
 */
package com.galrorix.and;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.and.galrorix.R;
import com.galrorix.and.activity.CookTimersPopulatedActivity;
import com.galrorix.and.activity.CookingGuideLandingActivity;
import com.galrorix.and.activity.CookingTimesActivity;
import com.galrorix.and.activity.LaunchActivity;
import com.galrorix.and.activity.TopLevelActivity;
import com.galrorix.and.activity.TutorialActivity;
import com.galrorix.and.activity.cookingguides.CookingGuidesActivity;
import com.galrorix.and.timer.Timer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the app's start: Cooking tab, Cooking Guides, a category, a guide, Calculate, keep the
 * timer, which the saved timers then list.
 */
@RunWith(RobolectricTestRunner.class)
public class CookingGuideTimerTest {

    /**
     * Starts a new local server before each test and, after it, stops the server and drops Glide,
     * the session and the HTTP client, so the next test begins without them.
     */
    @Rule
    public ExternalResource server = AppTestSupport.localServer();

    @Test
    public void aTimerCalculatedInTheCookingGuidesIsKept() {
        Context context = RuntimeEnvironment.getApplication();
        // ACTION_MAIN starts the app as the launcher does; on a first start the launch screen
        // fetches the CMS and opens the tutorial, whose skip leads to the tabs.
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        TutorialActivity tutorial = AppTestSupport.nextActivity(launch, TutorialActivity.class);
        tutorial.findViewById(R.id.skip).performClick();
        TopLevelActivity top = AppTestSupport.nextActivity(tutorial, TopLevelActivity.class);

        top.findViewById(R.id.tab_cooking).performClick();
        // The cooking list exists only once the tab's content is inflated, so the test waits for
        // it first, and then for more than one child, because the tap below is on position 1.
        AppTestSupport.runUntil(() -> top.findViewById(R.id.cooking_list) != null);
        ListView cookingList = top.findViewById(R.id.cooking_list);
        AppTestSupport.runUntil(() -> cookingList.getChildCount() > 1);
        // performItemClick takes the row's view, its position and its id; position 1 is the second
        // entry, the one that opens the guide landing screen.
        cookingList.performItemClick(cookingList.getChildAt(1), 1, cookingList.getItemIdAtPosition(1));
        CookingGuideLandingActivity landing = AppTestSupport.nextActivity(top, CookingGuideLandingActivity.class);

        landing.findViewById(R.id.steak_layout).performClick();
        CookingGuidesActivity guides = AppTestSupport.nextActivity(landing, CookingGuidesActivity.class);
        RecyclerView guideRows = guides.findViewById(R.id.cooking_guides_recycler_view);
        // RecyclerView creates its holders on a layout pass, so the holder at position 0 stays
        // null until the looper has run.
        AppTestSupport.runUntil(() -> guideRows.findViewHolderForAdapterPosition(0) != null);
        View grill = guideRows.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Grill", ((TextView) grill.findViewById(R.id.cooking_method_header)).getText().toString());
        // The info tap expands the row; the wait covers both the expanded layout and the end of
        // the progress indicator, so Calculate is tapped only on an open row whose loading is
        // done.
        grill.findViewById(R.id.cooking_method_info).performClick();
        AppTestSupport.runUntil(() -> grill.findViewById(R.id.expandable_meat_layout).getVisibility() == View.VISIBLE
                && guides.findViewById(R.id.cooking_guides_progress).getVisibility() != View.VISIBLE);
        grill.findViewById(R.id.calculate_button).performClick();

        // Filet Mignon, grilled 1.5" thick to medium rare.
        CookingTimesActivity times = AppTestSupport.nextActivity(guides, CookingTimesActivity.class);
        assertEquals("Filet Mignon", TimerTestSupport.text(times, R.id.timer_food_header));
        View header = times.findViewById(R.id.timer_food_header);
        // The width is known only after layout; a width above zero shows that the header gets room
        // on screen, not just that it holds the text.
        AppTestSupport.runUntil(header::isLaidOut);
        assertTrue(header.getWidth() > 0);
        assertEquals(context.getString(R.string.est_cook_time), TimerTestSupport.text(times, R.id.cooking_times_total_label));
        // The total shows whole minutes: the 975 s that TimerTestSupport gives for this steak is
        // 16 min 15 s, which reads as 16.
        assertEquals("16" + context.getString(R.string.min_with_space), TimerTestSupport.text(times, R.id.cooking_times_total));
        ViewGroup steps = times.findViewById(R.id.cooking_times_steps);
        // Four step rows; the second is the flip, with 5m 30s for the second side.
        assertEquals(4, steps.getChildCount());
        assertEquals("Flip", TimerTestSupport.text(steps.getChildAt(1), R.id.cooking_times_step_title));
        assertEquals("Second side", TimerTestSupport.text(steps.getChildAt(1), R.id.cooking_times_step_subtitle));
        assertEquals("5m 30s", TimerTestSupport.text(steps.getChildAt(1), R.id.cooking_times_step_duration));
        // No timer is saved before the tap; the click goes to the label's parent, the row that
        // holds the listener, and saves exactly one timer.
        assertTrue(Timer.getAllAsList(context).isEmpty());
        ((View) times.findViewById(R.id.add_to_timer_text).getParent()).performClick();
        assertEquals(1, Timer.getAllAsList(context).size());

        // Results are handed back by hand, innermost first: times to guides, guides to landing,
        // landing to the tabs; only after the last one does the tabs screen start the saved timers
        // list.
        passResult(times, guides);
        passResult(guides, landing);
        passResult(landing, top);
        CookTimersPopulatedActivity saved = AppTestSupport.nextActivity(top, CookTimersPopulatedActivity.class);
        // The first row of the saved list shows the timer just kept.
        assertEquals("Filet Mignon", TimerTestSupport.text(TimerTestSupport.rowAt(saved, 0), R.id.meat_title));
    }

    /** Finishes the callee's part: hands its result to the activity that started it. */
    private static void passResult(Activity callee, Activity caller) {
        // The callee must be finishing with RESULT_OK, and the caller's next
        // startActivityForResult must name the callee's component, so the result goes to the
        // request that really opened it; receiveResult then delivers it to the caller's
        // onActivityResult.
        assertTrue(callee.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(callee).getResultCode());
        Intent request = shadowOf(caller).getNextStartedActivityForResult().intent;
        assertEquals(callee.getComponentName(), request.getComponent());
        shadowOf(caller).receiveResult(request, Activity.RESULT_OK, shadowOf(callee).getResultIntent());
    }
}
