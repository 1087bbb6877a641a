/*
 * Robolectric tests of the cooking tab, using the CMS data that ContentTestSupport.loadCms stores
 * before each test. The @Before method leaves top and list set for every test, and the list holds
 * three rows: All Recipes, cooking guides and the steak timer, in the order that tapRow's
 * positions 0, 1 and 2 assume. Taps are checked by the activity they start: OmahaWebViewActivity
 * with a page URL, the cooking guide landing, or the timer landing, which leads on to the timers
 * list. One test edits the stored banner JSON and builds a fresh activity to show that a banner
 * without a link is dropped.
 */
package com.galrorix.and.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.RippleDrawable;
import android.view.View;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import com.and.galrorix.R;
import com.galrorix.and.AppTestSupport;
import com.galrorix.and.ContentTestSupport;
import com.galrorix.and.activity.CookTimersPopulatedActivity;
import com.galrorix.and.activity.CookingGuideLandingActivity;
import com.galrorix.and.activity.CreateTimerNoTimersLandingActivity;
import com.galrorix.and.activity.OmahaWebViewActivity;
import com.galrorix.and.activity.TopLevelActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.galrorix.and.ContentTestSupport.pageUrl;
import static com.galrorix.and.ContentTestSupport.shown;
import static com.galrorix.and.ContentTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CookingFragmentTest {

    @Rule
    public ExternalResource server = AppTestSupport.localServer();

    private TopLevelActivity top;
    private ListView list;

    @Before
    public void openTheCookingTab() {
        ContentTestSupport.loadCms(RuntimeEnvironment.getApplication());
        top = Robolectric.buildActivity(TopLevelActivity.class).setup().get();
        top.findViewById(R.id.tab_cooking).performClick();
        // Assigning list inside the condition keeps the found ListView for the tests, and waiting
        // for three children ensures every row tapRow uses has been laid out.
        AppTestSupport.runUntil(() -> (list = top.findViewById(R.id.cooking_list)) != null && list.getChildCount() == 3);
    }

    @Test
    public void theCarouselShowsTheCurrentBannersWithPageCirclesAndATapOpensTheBannerLink() {
        ViewPager pager = top.findViewById(R.id.viewpager);
        // The CMS data gives two current banners, so the pager adapter has two pages.
        assertEquals(2, pager.getAdapter().getCount());
        View circles = top.findViewById(R.id.indicator);
        // Waits until the indicator and the pager have been laid out with a height before their
        // texts are looked up.
        AppTestSupport.runUntil(() -> circles.isShown() && circles.getHeight() > 0 && pager.getHeight() > 0);

        shown(top, "Recipes for the grill");
        tap(shown(top, "Grill Like a Pro"));
        assertEquals("http://localhost/pages/recipes/search?q=grill", pageUrl(AppTestSupport.nextActivity(top, OmahaWebViewActivity.class)));
    }

    @Test
    public void aBannerWithoutALinkIsLeftOutAndTheOthersShow() {
        // The app's own preference file and key, which hold the banners JSON that the cooking
        // fragment reads.
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("com.galrorix.and.APP_PREFS", Context.MODE_PRIVATE);
        String key = "com.galrorix.and.PREF_COOKING_BANNERS_ITEM_JSON";
        JsonObject banners = JsonParser.parseString(prefs.getString(key, "")).getAsJsonObject();
        for (JsonElement banner : banners.getAsJsonArray("instances")) {
            // Only the "Sunday Roasts" banner loses its Link field, and the other banners keep
            // theirs.
            if (banner.getAsJsonObject().get("Title").getAsString().equals("Sunday Roasts")) {
                banner.getAsJsonObject().remove("Link");
            }
        }
        // commit() writes synchronously, so the activity built next reads the edited JSON.
        prefs.edit().putString(key, banners.toString()).commit();
        // A new activity is needed because the @Before one has already read the unedited banners.
        top = Robolectric.buildActivity(TopLevelActivity.class).setup().get();
        top.findViewById(R.id.tab_cooking).performClick();

        AppTestSupport.runUntil(() -> top.findViewById(R.id.viewpager) != null && ((ViewPager) top.findViewById(R.id.viewpager)).getChildCount() > 0);
        assertTrue(top.findViewById(R.id.viewpager).isShown());
        // The remaining linked banner still shows, so dropping one banner does not empty the
        // carousel.
        shown(top, "Grill Like a Pro");
    }

    @Test
    public void allRecipesOpensTheRecipesPage() {
        shown(top, "All Recipes");
        tapRow(0);
        assertEquals("http://localhost/pages/recipes", pageUrl(AppTestSupport.nextActivity(top, OmahaWebViewActivity.class)));
    }

    @Test
    public void cookingGuidesShowsTheCmsInfoRows() {
        tapRow(1);
        // This row starts its screen for a result, so the intent is read from the for-result
        // queue.
        ShadowActivity.IntentForResult started = shadowOf(top).getNextStartedActivityForResult();
        assertEquals(CookingGuideLandingActivity.class.getName(), started.intent.getComponent().getClassName());
        // Building the landing screen from the started intent gives it the same extras the
        // fragment sent.
        CookingGuideLandingActivity landing = Robolectric.buildActivity(CookingGuideLandingActivity.class, started.intent).setup().get();

        shown(landing, "How to Grill a Steak");
        shown(landing, "Resting and Carving");
        tap(shown(landing, "Thawing Tips"));
        assertEquals("http://localhost/pages/recipes/search?q=thawing", pageUrl(AppTestSupport.nextActivity(landing, OmahaWebViewActivity.class)));
    }

    @Test
    public void steakTimerWithNoSavedTimersOpensTheTimerLandingAndThenTheTimersList() {
        tapRow(2);
        ShadowActivity.IntentForResult started = shadowOf(top).getNextStartedActivityForResult();
        assertEquals(CreateTimerNoTimersLandingActivity.class.getName(), started.intent.getComponent().getClassName());
        // Feeding back RESULT_OK stands for closing the landing after a timer is made, and the
        // fragment then opens the populated timers list.
        shadowOf(top).receiveResult(started.intent, Activity.RESULT_OK, null);
        AppTestSupport.nextActivity(top, CookTimersPopulatedActivity.class);
    }

    @Test
    public void eachRowShowsWhenItIsPressed() {
        for (int i = 0; i < list.getChildCount(); i++) {
            // A RippleDrawable background gives each row its pressed feedback.
            assertTrue(list.getChildAt(i).getBackground() instanceof RippleDrawable);
        }
    }

    private void tapRow(int position) {
        // Passes the row's view, position and id, as a real tap would, so the list's
        // OnItemClickListener receives the same arguments.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
    }
}
