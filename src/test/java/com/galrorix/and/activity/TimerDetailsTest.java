/*
 * Robolectric tests of CookTimerNotStartedInfoActivity, the screen for a timer that is saved but
 * not yet started. Each test opens it through open(), which passes a timer's unique id as an
 * intent extra, and then checks one path. The paths are the texts shown for the steak from
 * TimerTestSupport, starting it through BeforeCookingActivity, deleting it, and opening an id that
 * has no timer behind it.
 */
package com.galrorix.and.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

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

import static com.galrorix.and.TimerTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TimerDetailsTest {

    /**
     * The rule from AppTestSupport.localServer() is set up before each test and torn down after
     * it.
     */
    @Rule
    public ExternalResource server = AppTestSupport.localServer();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aSavedTimersDetailsShowItsCutTimeTemperatureAndInstructions() {
        CookTimerNotStartedInfoActivity details = open(TimerTestSupport.steak().getUniqueId());

        assertEquals("Filet Mignon", text(details, R.id.timer_food_header));
        // The description puts thickness, doneness and method on separate lines, and the localized
        // "thick" string follows the thickness.
        assertEquals("1.5\"" + context.getString(R.string.thick_with_space) + "\nMedium Rare\nGrill", text(details, R.id.timer_food_description));
        assertEquals("16" + context.getString(R.string.min_with_space), text(details, R.id.total_estimated_time));
        assertEquals(context.getString(R.string.target_internal_temp) + "130-135°F", text(details, R.id.timer_temperature));
        // The instructions header is the method name followed by the localized instructions
        // string.
        assertEquals("Grill" + context.getString(R.string.instructions), text(details, R.id.timer_instructions_header));
        // Only the start of the instructions is compared, so the rest of the text can change
        // without breaking the test.
        assertTrue(text(details, R.id.timer_instructions_text)
                .startsWith("Heat the grill to high (450-500°F) and brush the grates clean.\n\nPat the steaks dry"));
    }

    @Test
    public void startingFromTheDetailsPassesTheRunningTimersBackToTheList() {
        Timer steak = TimerTestSupport.steak();
        CookTimerNotStartedInfoActivity details = open(steak.getUniqueId());
        details.findViewById(R.id.start_button).performClick();
        // The start button opens BeforeCookingActivity, and that screen's start button sets the
        // result that is passed back.
        BeforeCookingActivity before = AppTestSupport.nextActivity(details, BeforeCookingActivity.class);
        before.findViewById(R.id.before_cooking_start_button).performClick();
        Intent running = shadowOf(before).getResultIntent();
        // Robolectric does not return a result on its own, so it is fed to details here. The
        // request intent lets the shadow find the request code that startActivityForResult used.
        shadowOf(details).receiveResult(before.getIntent(), Activity.RESULT_OK, running);

        assertTrue(details.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
        // assertSame proves that details hands on the very intent it received as its own result,
        // which points at the running list.
        assertSame(running, shadowOf(details).getResultIntent());
        assertEquals(CookTimersRunningActivity.class.getName(), running.getComponent().getClassName());
        // After starting, the steak's id is the one and only active timer id.
        assertEquals(Arrays.asList(steak.getUniqueId()), Timer.getListOfActiveTimerUniqueIds(context));
    }

    @Test
    public void deleteRemovesTheTimerAndClosesWithoutAResult() {
        Timer steak = TimerTestSupport.steak();
        CookTimerNotStartedInfoActivity details = open(steak.getUniqueId());
        details.findViewById(R.id.delete_button).performClick();

        assertNull(Timer.get(context, steak.getUniqueId()));
        assertTrue(details.isFinishing());
        // RESULT_CANCELED is also the code an activity reports when it never calls setResult.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(details).getResultCode());
    }

    @Test
    public void anUnknownTimerClosesTheScreen() {
        // The steak is set up, but the id 42 is opened instead, and the screen is expected to
        // finish because no timer is found for it.
        TimerTestSupport.steak();
        assertTrue(open(42L).isFinishing());
    }

    /**
     * setup() runs the activity through create, start and resume, so the views are already bound
     * when the activity is returned.
     */
    private CookTimerNotStartedInfoActivity open(long uniqueId) {
        Intent intent = new Intent(context, CookTimerNotStartedInfoActivity.class)
                .putExtra(CookingTimesActivity.EXTRA_TIMER_UNIQUE_ID, uniqueId);
        return Robolectric.buildActivity(CookTimerNotStartedInfoActivity.class, intent).setup().get();
    }
}
