/*
 * Robolectric tests of CookingGuidesActivity, which lists the cooking guides of a category and
 * turns the choices made in one guide into a timer. The helpers run in order: open() starts the
 * screen for a category, expand() taps a guide open and waits until its controls are ready,
 * select() changes a spinner as a user would, and calculate() taps Calculate and reads the timer
 * handed to CookingTimesActivity. Between steps the tests wait for the progress indicator, because
 * each change of choice triggers a new lookup before the controls settle.
 */
package com.galrorix.and.activity.cookingguides;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.and.galrorix.R;
import com.galrorix.and.AppTestSupport;
import com.galrorix.and.activity.CookingTimesActivity;
import com.galrorix.and.timer.Timer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CookingGuidesActivityTest {

    @Rule
    public ExternalResource server = AppTestSupport.localServer();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aFishGuideOffersItsMethodsAndCalculatesThePickedOne() {
        // Category 2 opens with the title "FISH".
        CookingGuidesActivity guides = open(2);
        assertEquals("FISH", guides.getTitle().toString());
        RecyclerView rows = guides.findViewById(R.id.cooking_guides_recycler_view);
        // The guide list fills later, and this category is expected to hold 2 guides.
        AppTestSupport.runUntil(() -> rows.getAdapter().getItemCount() == 2);
        View salmon = expand(guides, 0);
        assertEquals("Wild Salmon", ((TextView) salmon.findViewById(R.id.cooking_method_header)).getText().toString());

        Spinner methods = salmon.findViewById(R.id.meat_selector);
        // Wild Salmon offers 3 methods, and "Bake" is the last of them, at index 2.
        assertEquals(3, methods.getCount());
        assertEquals("Bake", methods.getItemAtPosition(2));
        select(methods, 2);
        // The test first waits for the progress indicator to appear, then for it to disappear.
        // Waiting only for it to be hidden could pass before the lookup for Bake has even started.
        AppTestSupport.runUntil(() -> guides.findViewById(R.id.cooking_guides_progress).getVisibility() == View.VISIBLE);
        AppTestSupport.runUntil(() -> guides.findViewById(R.id.cooking_guides_progress).getVisibility() != View.VISIBLE);

        // Wild Salmon, baked: 720 s after the 15 s wait.
        Timer timer = calculate(guides, salmon);
        assertEquals("Bake", timer.getMethod());
        assertEquals(735, timer.getDurationSeconds());
    }

    @Test
    public void aRoastGuideCalculatesByTheChosenWeight() {
        CookingGuidesActivity guides = open(3);
        View primeRib = expand(guides, 0);
        View weight = primeRib.findViewById(R.id.weight_selector);
        // The prime rib guide shows a weight selector, starting at 4 lbs.
        assertEquals(View.VISIBLE, weight.getVisibility());
        assertEquals("4 lbs.", ((TextView) weight.findViewById(R.id.pounds).findViewById(R.id.text)).getText().toString());

        // 64 oz of prime rib, medium rare, at 15 min per lb: 3600 s, then 1200 s of rest.
        Timer timer = calculate(guides, primeRib);
        // 4 lbs is 4 × 16 = 64 ounces.
        assertEquals(64, timer.getWeightInOunces());
        assertEquals(15 + 3600 + 1200, timer.getDurationSeconds());
        // Calculate only hands the timer on to the next screen. It is not saved, so no stored
        // timer has its id.
        assertNull(Timer.get(context, timer.getUniqueId()));

        // 5 lbs, then rare: the weights are looked up again and 5 lbs stay chosen, on screen as in the timer.
        weight.findViewById(R.id.pounds).findViewById(R.id.plus).performClick();
        ((RadioGroup) primeRib.findViewById(R.id.doneness_buttons)).getChildAt(0).performClick();
        AppTestSupport.runUntil(() -> guides.findViewById(R.id.cooking_guides_progress).getVisibility() != View.VISIBLE);
        assertEquals("5 lbs.", ((TextView) weight.findViewById(R.id.pounds).findViewById(R.id.text)).getText().toString());
        timer = calculate(guides, primeRib);
        // 5 lbs is 5 × 16 = 80 ounces, which shows the weight chosen before the doneness change
        // was kept.
        assertEquals(80, timer.getWeightInOunces());
        assertEquals("Rare", timer.getDoneness());
    }

    @Test
    public void aCombinationWithoutATimerIsRefused() {
        CookingGuidesActivity guides = open(1);
        View grill = expand(guides, 0);
        // Filet Mignon grills at 1.5" and 2", Ribeye only up to 1.5".
        grill.findViewById(R.id.plus_minus_group).findViewById(R.id.plus).performClick();
        Spinner meats = grill.findViewById(R.id.meat_selector);
        assertEquals("Ribeye", meats.getItemAtPosition(1));
        select(meats, 1);
        // The refusal comes back as a toast after the lookup, so the test waits for one to appear.
        AppTestSupport.runUntil(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(context.getString(R.string.create_timer_invalid_config), ShadowToast.getTextOfLatestToast());
        // With no timer for Ribeye at 2", Calculate is disabled and the weight selector is hidden.
        assertFalse(grill.findViewById(R.id.calculate_button).isEnabled());
        assertEquals(View.GONE, grill.findViewById(R.id.weight_selector).getVisibility());

        // Back to 1.5", which Ribeye has: the choice is checked again and Calculate works.
        grill.findViewById(R.id.plus_minus_group).findViewById(R.id.minus).performClick();
        // Minus brings the thickness back to 1.5", and the test waits for the lookup this triggers
        // before checking the button.
        AppTestSupport.runUntil(() -> guides.findViewById(R.id.cooking_guides_progress).getVisibility() != View.VISIBLE);
        assertTrue(grill.findViewById(R.id.calculate_button).isEnabled());
        Timer timer = calculate(guides, grill);
        assertEquals("Ribeye", timer.getMeat());
        assertEquals("1.5\"", timer.getThickness());
    }

    /**
     * The category extra picks the guides shown. The tests use 1, 2 and 3.
     */
    private CookingGuidesActivity open(int category) {
        Intent intent = new Intent(context, CookingGuidesActivity.class).putExtra(CookingGuidesActivity.KEY_CATEGORY, category);
        return Robolectric.buildActivity(CookingGuidesActivity.class, intent).setup().get();
    }

    /** Taps the guide's header and waits until its choices are shown. */
    private static View expand(CookingGuidesActivity guides, int position) {
        RecyclerView rows = guides.findViewById(R.id.cooking_guides_recycler_view);
        // Rows are bound lazily, so the test waits until the row at this adapter position has a
        // view holder.
        AppTestSupport.runUntil(() -> rows.findViewHolderForAdapterPosition(position) != null);
        View guide = rows.findViewHolderForAdapterPosition(position).itemView;
        guide.findViewById(R.id.cooking_method_info).performClick();
        AppTestSupport.runUntil(() -> guide.findViewById(R.id.expandable_meat_layout).getVisibility() == View.VISIBLE
                && guides.findViewById(R.id.cooking_guides_progress).getVisibility() != View.VISIBLE);
        // The choices listen to the user only a moment after they are bound.
        AppTestSupport.runUntil(() -> ((Spinner) guide.findViewById(R.id.meat_selector)).getOnItemSelectedListener() != null);
        return guide;
    }

    /** Picks the entry as the spinner's own selection does: the listener hears of it once. */
    private static void select(Spinner spinner, int position) {
        // Robolectric reads this property to make setSelection notify the listener as a real
        // spinner does.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        try {
            spinner.setSelection(position);
        } finally {
            // The property is cleared in finally even if the selection throws, so later tests get
            // the default spinner behaviour.
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
    }

    /** Taps Calculate and returns the unsaved timer handed to the cooking times. */
    private static Timer calculate(CookingGuidesActivity guides, View guide) {
        guide.findViewById(R.id.calculate_button).performClick();
        // The Calculate tap must start CookingTimesActivity, which AppTestSupport.nextActivity
        // returns.
        CookingTimesActivity times = AppTestSupport.nextActivity(guides, CookingTimesActivity.class);
        // The timer travels as a Serializable extra, so this is the copy the next screen receives.
        return (Timer) times.getIntent().getSerializableExtra(CookingTimesActivity.EXTRA_TIMER);
    }
}
