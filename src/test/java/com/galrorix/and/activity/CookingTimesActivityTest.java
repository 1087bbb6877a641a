package com.galrorix.and.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.and.galrorix.R;
import com.galrorix.and.AppTestSupport;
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

@RunWith(RobolectricTestRunner.class)
public class CookingTimesActivityTest {

    @Rule
    public ExternalResource server = AppTestSupport.localServer();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aGuidesTimerShowsItsStepsAndAddingItSavesIt() {
        // As the steak guide's Calculate makes it: Filet Mignon, Grill, 1.5", medium rare.
        final Timer[] made = new Timer[1];
        Timer.generate(context, 1, 1, 2, 2, timer -> made[0] = timer);
        AppTestSupport.runUntil(() -> made[0] != null);
        Intent intent = new Intent(context, CookingTimesActivity.class).putExtra(CookingTimesActivity.EXTRA_TIMER, made[0]);
        CookingTimesActivity times = Robolectric.buildActivity(CookingTimesActivity.class, intent).setup().get();

        assertEquals("Filet Mignon", text(times, R.id.timer_food_header));
        assertEquals(context.getString(R.string.est_cook_time), text(times, R.id.cooking_times_total_label));
        assertEquals("16" + context.getString(R.string.min_with_space), text(times, R.id.cooking_times_total));
        ViewGroup steps = times.findViewById(R.id.cooking_times_steps);
        assertEquals(4, steps.getChildCount());
        assertEquals("Flip", text(steps.getChildAt(1), R.id.cooking_times_step_title));
        assertEquals("Second side", text(steps.getChildAt(1), R.id.cooking_times_step_subtitle));
        assertEquals("5m 30s", text(steps.getChildAt(1), R.id.cooking_times_step_duration));
        assertTrue(Timer.getAllAsList(context).isEmpty());

        ((View) times.findViewById(R.id.add_to_timer_text).getParent()).performClick();
        assertEquals(1, Timer.getAllAsList(context).size());
        assertEquals(made[0].getUniqueId(), Timer.getAllAsList(context).get(0).getUniqueId());
        assertTrue(times.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(times).getResultCode());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
