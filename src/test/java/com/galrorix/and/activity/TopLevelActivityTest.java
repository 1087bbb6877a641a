/*
 * Robolectric tests of the app's top-level navigation and its tutorial. TopLevelActivity swaps a
 * fragment in fragment_container for each bottom tab, logs an analytics page view, and returns to
 * the shop tab on back. One test also picks tabs quickly while the toolbar animates and checks
 * that the toolbar ends up visible, in place and titled. The last test runs TutorialActivity's
 * "not now" and location-permission buttons through an empty and then a granted permission result.
 */
package com.galrorix.and.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.and.galrorix.R;
import com.galrorix.and.AppTestSupport;
import com.galrorix.and.fragment.AccountFragment;
import com.galrorix.and.fragment.CookingFragment;
import com.galrorix.and.fragment.ShopFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TopLevelActivityTest {

    @Rule
    public ExternalResource server = AppTestSupport.localServer();

    @Test
    public void tappingATabShowsItsScreenAndTracksItsPageViewAndBackReturnsToTheShop() {
        // The shop fragment is the one shown when the activity starts.
        TopLevelActivity top = Robolectric.buildActivity(TopLevelActivity.class).setup().get();
        assertTrue(shown(top) instanceof ShopFragment);

        top.findViewById(R.id.tab_cooking).performClick();
        // Fragment swaps and analytics logging finish later, so the test waits on each condition
        // instead of asserting at once.
        AppTestSupport.runUntil(() -> shown(top) instanceof CookingFragment);
        // ShadowLog collects the analytics logs under the tag "FirebaseAnalytics". The cooking tab
        // must have produced a page_view entry whose title is cooking.
        AppTestSupport.runUntil(() -> ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(log -> log.msg.contains("page_view") && log.msg.contains("title=cooking")));

        top.findViewById(R.id.tab_account).performClick();
        AppTestSupport.runUntil(() -> shown(top) instanceof AccountFragment);

        // Back from the account tab goes to the shop, not to the cooking tab visited before it,
        // and the bottom bar's selected tab follows.
        top.onBackPressed();
        AppTestSupport.runUntil(() -> shown(top) instanceof ShopFragment);
        assertEquals(R.id.tab_shop, top.getBottomBar().getCurrentTabId());
    }

    @Test
    public void aTabPickedWhileTheToolbarSlidesAwayKeepsTheToolbarWithItsTitle() {
        TopLevelActivity top = Robolectric.buildActivity(TopLevelActivity.class).setup().get();
        Toolbar toolbar = top.findViewById(R.id.toolbar);

        // the cooking tab is picked while the toolbar is still sliding away for the account tab
        top.findViewById(R.id.tab_account).performClick();
        top.findViewById(R.id.tab_cooking).performClick();
        // One second of main-looper time lets any slide animation started by the two taps run to
        // its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(View.VISIBLE, toolbar.getVisibility());
        // A translationY of 0 means the toolbar has come fully back into place rather than staying
        // slid up.
        assertEquals(0, toolbar.getTranslationY(), 0);
        assertEquals(top.getString(R.string.cooking), toolbar.getTitle().toString());
        // The action bar must still be set to show its title, not only hold the title text.
        assertTrue((top.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_SHOW_TITLE) != 0);
    }

    @Test
    public void tutorialNotNowTurnsToTheTimerPageAndOnlyAllowingLocationMarksItAllowed() {
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        ViewPager pager = tutorial.findViewById(R.id.pager);

        tutorial.findViewById(R.id.not_now_button).performClick();
        // "Not now" turns the pager to page 1, the timer page.
        assertEquals(1, pager.getCurrentItem());

        // The pager goes back to the location page without animation, so the allow button can be
        // tapped at once.
        pager.setCurrentItem(0, false);
        tutorial.findViewById(R.id.allow_location_button).performClick();
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(tutorial).getLastRequestedPermission().requestedPermissions[0]);
        // a request that is cancelled gives no results
        tutorial.onRequestPermissionsResult(shadowOf(tutorial).getLastRequestedPermission().requestCode, new String[0], new int[0]);
        assertNotEquals("Allowed", ((TextView) tutorial.findViewById(R.id.allow_location_button)).getText().toString());
        // The permission is granted on the application shadow before the granted result is
        // delivered, so that a permission check made while handling it also passes.
        shadowOf(tutorial.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        tutorial.onRequestPermissionsResult(shadowOf(tutorial).getLastRequestedPermission().requestCode,
                new String[] { Manifest.permission.ACCESS_COARSE_LOCATION }, new int[] { PackageManager.PERMISSION_GRANTED });
        assertEquals("Allowed", ((TextView) tutorial.findViewById(R.id.allow_location_button)).getText().toString());
    }

    /**
     * This returns whatever fragment currently sits in the container, or null if there is none.
     */
    private static Object shown(TopLevelActivity top) {
        return top.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }
}
