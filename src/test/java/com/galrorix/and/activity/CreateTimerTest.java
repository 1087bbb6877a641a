/*
 * Robolectric tests that walk through making a cook timer, with the option lists served by a local
 * server rule. The first test follows the whole chain: the landing screen, the category list, the
 * new-timer screen, and then the saved-timers list. Most other tests open the new-timer screen
 * straight away through startCreating with a category number. Option lists arrive asynchronously,
 * so every test first waits in waitForOptions for the loading dialog to close before it reads or
 * taps anything. addToTimer taps the add control and waits until the screen finishes; only then is
 * the new Timer read back with Timer.getAllAsList.
 */
package com.galrorix.and.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.and.galrorix.R;
import com.galrorix.and.AppTestSupport;
import com.galrorix.and.activity.cookingguides.CookingGuidesActivity;
import com.galrorix.and.timer.Timer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.galrorix.and.TimerTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CreateTimerTest {

    /**
     * JUnit starts this resource before each test and stops it after. The screens' option requests
     * go to it, and failRequestsTo can make a path fail.
     */
    @Rule
    public ExternalResource server = AppTestSupport.localServer();

    @Test
    public void steakTimerIsCreatedFromTheServerOptionsAndListedAmongTheSavedTimers() {
        Context context = RuntimeEnvironment.getApplication();
        CreateTimerNoTimersLandingActivity landing = Robolectric.buildActivity(CreateTimerNoTimersLandingActivity.class).setup().get();
        landing.findViewById(R.id.start_cook_time_button).performClick();
        CreateTimerSelectCategoryActivity categories = AppTestSupport.nextActivity(landing, CreateTimerSelectCategoryActivity.class);

        RecyclerView rows = categories.findViewById(R.id.recyclerview);
        // Category rows are bound asynchronously, so clicking child 0 before all four exist could
        // hit a null child.
        AppTestSupport.runUntil(() -> rows.getChildCount() == 4);
        rows.getChildAt(0).performClick();
        CreateTimerNewTimerActivity create = AppTestSupport.nextActivity(categories, CreateTimerNewTimerActivity.class);
        // Only after the loading dialog closes do the method, thickness and doneness selectors
        // hold server data.
        waitForOptions(create);

        // Filet Mignon, the first steak, offers four methods (then the steak help item); the first
        // thickness and the middle doneness are preselected.
        assertEquals(5, ((RecyclerView) create.findViewById(R.id.method_selector).findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        // The thickness text is the value followed by the localised thick suffix.
        assertEquals("1.5\"" + context.getString(R.string.thick_with_space), text(create.findViewById(R.id.thickness_selector), R.id.text));
        assertEquals(View.VISIBLE, create.findViewById(R.id.doneness_selector_container).getVisibility());
        // A steak is chosen by thickness and doneness, so the weight picker stays hidden. The
        // roast test shows the reverse case.
        assertEquals(View.GONE, create.findViewById(R.id.weight_selector_container).getVisibility());

        addToTimer(create);
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
        // Robolectric does not deliver activity results on its own, so the OK result is passed
        // back by hand at each level. The category screen must finish once it gets OK, and the
        // landing screen then opens the saved list.
        shadowOf(categories).receiveResult(shadowOf(categories).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertTrue(categories.isFinishing());
        shadowOf(landing).receiveResult(shadowOf(landing).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        CookTimersPopulatedActivity list = AppTestSupport.nextActivity(landing, CookTimersPopulatedActivity.class);

        // Grill, 1.5", medium rare: steps of 330, 330, 300 and 0 s after the 15 s wait.
        List<Timer> timers = Timer.getAllAsList(context);
        assertEquals(1, timers.size());
        // 15 + 330 + 330 + 300 + 0 = 975 s.
        assertEquals(975, timers.get(0).getDurationSeconds());
        RecyclerView listRows = list.findViewById(R.id.recyclerview);
        AppTestSupport.runUntil(() -> listRows.getChildCount() == 1);
        View row = listRows.getChildAt(0);
        assertEquals("Filet Mignon", text(row, R.id.meat_title));
        assertEquals("Grill", text(row, R.id.method_title));
        assertEquals("Medium Rare, 130-135°F", text(row, R.id.rarity_and_temp_title));
        // 975 s is 16 min 15 s, and the row shows only the whole minutes, 16.
        assertEquals("16" + context.getString(R.string.min_with_space), text(row, R.id.time_title));
    }

    @Test
    public void methodThicknessAndDonenessPickedOnTheScreenMakeTheTimer() {
        CreateTimerNewTimerActivity create = startCreating(1);
        RecyclerView methods = create.findViewById(R.id.method_selector).findViewById(R.id.recycler_view);
        // Item views exist only after layout, so the test waits until position 1 has a view
        // holder.
        AppTestSupport.runUntil(() -> methods.findViewHolderForAdapterPosition(1) != null);
        methods.findViewHolderForAdapterPosition(1).itemView.performClick();
        View progress = create.findViewById(R.id.progress);
        // Choosing a method starts a new options request, and the progress view shows until it
        // returns. Tapping the thickness before then would act on the old options.
        assertEquals(View.VISIBLE, progress.getVisibility());
        AppTestSupport.runUntil(() -> progress.getVisibility() != View.VISIBLE);

        // Plus moves the thickness one option up, from the preselected 1.5" to 2".
        create.findViewById(R.id.thickness_selector).findViewById(R.id.plus).performClick();
        RadioGroup doneness = create.findViewById(R.id.doneness_buttons);
        // Child 2 of the doneness radio group is Medium, as the stored timer confirms.
        doneness.getChildAt(2).performClick();
        addToTimer(create);

        // Pan Sear, 2", medium: 450, 450, 300 and 0 s after the 15 s wait.
        Timer timer = Timer.getAllAsList(RuntimeEnvironment.getApplication()).get(0);
        assertEquals("Pan Sear", timer.getMethod());
        assertEquals("2\"", timer.getThickness());
        assertEquals("Medium", timer.getDoneness());
        // 15 + 450 + 450 + 300 + 0 = 1215 s.
        assertEquals(1215, timer.getDurationSeconds());
    }

    @Test
    public void pickingAnotherMeatOffersThatMeatsChoices() {
        CreateTimerNewTimerActivity create = startCreating(1);
        RecyclerView meats = create.findViewById(R.id.meat_selector);
        AppTestSupport.runUntil(() -> meats.findViewHolderForAdapterPosition(2) != null);
        // Position 2 in the meat list is Strip Steak. Picking it reloads that meat's options.
        meats.findViewHolderForAdapterPosition(2).itemView.performClick();
        View progress = create.findViewById(R.id.progress);
        AppTestSupport.runUntil(() -> progress.getVisibility() != View.VISIBLE);

        // Strip Steak is only grilled or pan seared (then the help item), 1" or 1.5" thick; the
        // 1.5" picked before stays picked.
        RecyclerView methods = create.findViewById(R.id.method_selector).findViewById(R.id.recycler_view);
        // Three items: grill, pan sear and the help item.
        assertEquals(3, methods.getAdapter().getItemCount());
        assertEquals("1.5\"" + RuntimeEnvironment.getApplication().getString(R.string.thick_with_space),
                text(create.findViewById(R.id.thickness_selector), R.id.text));
        addToTimer(create);
        Timer timer = Timer.getAllAsList(RuntimeEnvironment.getApplication()).get(0);
        assertEquals("Strip Steak", timer.getMeat());
        assertEquals("1.5\"", timer.getThickness());
    }

    @Test
    public void roastOffersTheFormulaWeightsAndTheChosenWeightSetsTheCookingStep() {
        // Category 3 opens on a roast, which is chosen by weight, so the weight picker shows.
        CreateTimerNewTimerActivity create = startCreating(3);
        View weights = create.findViewById(R.id.weight_selector);
        assertEquals(View.VISIBLE, create.findViewById(R.id.weight_selector_container).getVisibility());
        // Prime rib, medium rare: formulas from 64 to 160 oz, in 8 oz steps.
        assertEquals("4 lbs.", text(weights.findViewById(R.id.pounds), R.id.text));
        // The pounds plus adds a whole pound, which takes the weight from 64 oz to 80 oz.
        weights.findViewById(R.id.pounds).findViewById(R.id.plus).performClick();
        assertEquals("5 lbs.", text(weights.findViewById(R.id.pounds), R.id.text));
        addToTimer(create);

        // 80 oz at 15 min per lb gives 4500 s for the roasting step, plus the 15 s wait and the
        // 1200 s rest.
        Timer timer = Timer.getAllAsList(RuntimeEnvironment.getApplication()).get(0);
        assertEquals("Prime Rib Roast", timer.getMeat());
        assertEquals(80, timer.getWeightInOunces());
        // Step 0 is the 15 s wait, so index 1 is the roasting step: 80 oz / 16 = 5 lb, and 5 × 15
        // min = 75 min = 4500 s.
        assertEquals(4500, timer.getSteps().get(1).getDurationSeconds());
        // 15 + 4500 + 1200 = 5715 s.
        assertEquals(5715, timer.getDurationSeconds());
    }

    @Test
    public void aMeatWithoutTimersIsLeftOutAndTheFirstMeatShownMakesTheTimer() {
        // Pulled Pork, the first barbecue meat, has no timers; Baby Back Ribs follows it and is
        // grilled or smoked.
        CreateTimerNewTimerActivity create = startCreating(4);
        // Two items, grill and smoke. No help item follows them here.
        assertEquals(2, ((RecyclerView) create.findViewById(R.id.method_selector).findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        addToTimer(create);
        Timer timer = Timer.getAllAsList(RuntimeEnvironment.getApplication()).get(0);
        assertEquals("Baby Back Ribs", timer.getMeat());
        assertEquals("Grill", timer.getMethod());
    }

    @Test
    public void aFailedOptionsRequestIsReportedAndClosesTheLoading() {
        // This must be set before the screen opens so that its first options request fails.
        // waitForOptions then returns only if the loading dialog still closes after the error.
        AppTestSupport.failRequestsTo("/minimize");
        startCreating(1);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.timer_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openedForAResultTheLandingPassesOnOnlyACreatedTimer() {
        // Only create() runs here, not setup(). The calling activity is set so the landing screen
        // behaves as one opened for a result.
        CreateTimerNoTimersLandingActivity landing = Robolectric.buildActivity(CreateTimerNoTimersLandingActivity.class).create().get();
        shadowOf(landing).setCallingActivity(new ComponentName(RuntimeEnvironment.getApplication(), CookTimersPopulatedActivity.class));
        landing.findViewById(R.id.start_cook_time_button).performClick();
        // Robolectric records the started category screen instead of launching it. Its intent is
        // reused below to hand results back.
        Intent categories = shadowOf(landing).getNextStartedActivity();

        // A cancelled result leaves the landing screen open, so the user can try again.
        shadowOf(landing).receiveResult(categories, Activity.RESULT_CANCELED, null);
        assertFalse(landing.isFinishing());
        // An OK result makes the landing screen finish with OK and start nothing. The first test,
        // which has no caller, goes on to open the saved list instead.
        shadowOf(landing).receiveResult(categories, Activity.RESULT_OK, null);
        assertTrue(landing.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(landing).getResultCode());
        assertNull(shadowOf(landing).getNextStartedActivity());
    }

    @Test
    public void theSteakHelpOpensTheSteakCookingGuides() {
        CreateTimerNewTimerActivity create = startCreating(1);
        RecyclerView methods = create.findViewById(R.id.method_selector).findViewById(R.id.recycler_view);
        AppTestSupport.runUntil(() -> methods.findViewHolderForAdapterPosition(4) != null);
        // Position 4 follows Filet Mignon's four methods, so it is the steak help item.
        methods.findViewHolderForAdapterPosition(4).itemView.performClick();

        Intent guides = shadowOf(create).getNextStartedActivity();
        assertEquals(CookingGuidesActivity.class.getName(), guides.getComponent().getClassName());
        // The guides screen gets the same category, 1, that the new-timer screen was opened with;
        // -1 would mean the extra is missing.
        assertEquals(1, guides.getIntExtra(CookingGuidesActivity.KEY_CATEGORY, -1));
    }

    /**
     * Opens the new-timer screen directly for a category number, skipping the landing and category
     * screens, and waits for its options.
     */
    private static CreateTimerNewTimerActivity startCreating(int category) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateTimerNewTimerActivity.class)
                .putExtra(CreateTimerNewTimerActivity.KEY_CATEGORY, category);
        CreateTimerNewTimerActivity create = Robolectric.buildActivity(CreateTimerNewTimerActivity.class, intent).setup().get();
        waitForOptions(create);
        return create;
    }

    /**
     * Loading runs inside a dialog, so the options are ready once the latest dialog exists and is
     * no longer showing. Checking only that no dialog is showing would pass before the dialog had
     * even appeared.
     */
    private static void waitForOptions(CreateTimerNewTimerActivity create) {
        AppTestSupport.runUntil(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * The tap goes to the parent of the add text, not the text itself. The wait for isFinishing
     * makes sure the timer is saved before the caller reads it.
     */
    private static void addToTimer(CreateTimerNewTimerActivity create) {
        ((View) create.findViewById(R.id.add_to_timer_text).getParent()).performClick();
        AppTestSupport.runUntil(create::isFinishing);
    }
}
