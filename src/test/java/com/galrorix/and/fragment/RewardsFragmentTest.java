/*
 * Robolectric tests of the rewards tab, each run on CMS data that ContentTestSupport.loadCms
 * stores before the test. Signed out, the tab shows a join panel whose buttons start sign-in,
 * create-account and learn-more screens. Signed in with the test account, it fills the signed_in
 * panel from the enrollment: points and points to the next level, a choose-reward button, a
 * membership list with the account's own level marked, and promos that leave out any not yet
 * begun. Other tests cover a session the server has ended, which turns the tab back to signed out,
 * and an activity destroyed before the enrollment arrives. rewardsTab opens the tab and waits for
 * its views.
 */
package com.galrorix.and.fragment;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.and.galrorix.R;
import com.galrorix.and.AppTestSupport;
import com.galrorix.and.ContentTestSupport;
import com.galrorix.and.activity.OmahaWebViewActivity;
import com.galrorix.and.activity.RewardsCreateAccountActivity;
import com.galrorix.and.activity.RewardsLearnMoreActivity;
import com.galrorix.and.activity.RewardsSignInActivity;
import com.galrorix.and.activity.TopLevelActivity;
import com.galrorix.and.util.SessionManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RewardsFragmentTest {

    @Rule
    public ExternalResource server = AppTestSupport.localServer();

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void withTheCms() {
        ContentTestSupport.loadCms(context);
    }

    @Test
    public void signedOutShowsTheJoinPanelWhoseLinksLeadOn() {
        TopLevelActivity activity = rewardsTab();
        View signedOut = activity.findViewById(R.id.signed_out);
        assertEquals(View.VISIBLE, signedOut.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.signed_in).getVisibility());

        signedOut.findViewById(R.id.sign_in).performClick();
        assertEquals(RewardsSignInActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        signedOut.findViewById(R.id.create_account).performClick();
        assertEquals(RewardsCreateAccountActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        signedOut.findViewById(R.id.learn_more).performClick();
        AppTestSupport.nextActivity(activity, RewardsLearnMoreActivity.class);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void signedInShowsThePointsOfTheEnrollmentStatusTheMembershipsAndThePromos() {
        assertTrue(AppTestSupport.signIn("enrolled@example.com", "Ribeye123"));
        TopLevelActivity activity = rewardsTab();
        TextView points = activity.findViewById(R.id.points);
        // The test account has 620 points; the string resource holds a format placeholder for the
        // count.
        String expected = String.format(context.getString(R.string.rewards_signed_in_points), 620);
        // The points text is filled only after the enrollment arrives, so the test waits for the
        // exact text.
        AppTestSupport.runUntil(() -> points.getText().toString().equals(expected));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.signed_in).getVisibility());
        // The next level is at 1500 points, so the text shows 1500 - 620 = 880 points to go.
        assertEquals(String.format(context.getString(R.string.rewards_signed_in_points_until), 1500 - 620),
                ((TextView) activity.findViewById(R.id.points_until_next)).getText().toString());

        TextView button = activity.findViewById(R.id.button);
        assertEquals(context.getString(R.string.rewards_signed_in_choose_reward), button.getText().toString());
        button.performClick();
        // The choose-reward button opens the web screen at the choose_reward_url resource.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OmahaWebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(context.getString(R.string.choose_reward_url), ContentTestSupport.pageUrl(next));

        // the account's memberships, its own marked active
        RecyclerView memberships = activity.findViewById(R.id.memberships);
        AppTestSupport.runUntil(() -> memberships.getChildCount() == 3);
        // The row at index 1 is Gold, the account's own membership, and it alone is expected in
        // the active colour.
        assertEquals("Gold", ((TextView) memberships.getChildAt(1).findViewById(R.id.title)).getText().toString());
        assertEquals(ContextCompat.getColor(context, R.color.rewards_membership_item_active_color),
                ((TextView) memberships.getChildAt(1).findViewById(R.id.title)).getCurrentTextColor());

        // of the three promos, the one that has not begun yet is left out; the one without an
        // image shows at once (the other waits for its image)
        RecyclerView promos = activity.findViewById(R.id.promos);
        // The adapter holds two items, although the CMS data has three promos.
        assertEquals(2, promos.getAdapter().getItemCount());
        // Waits for both rows and for the second to be visible, because a row with an image shows
        // only after the image loads.
        AppTestSupport.runUntil(() -> promos.getChildCount() == 2 && promos.getChildAt(1).getVisibility() == View.VISIBLE);
        assertEquals("Double Points", ((TextView) promos.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals("Birthday Gift", ((TextView) promos.getChildAt(1).findViewById(R.id.title)).getText().toString());
        promos.getChildAt(1).findViewById(R.id.button).performClick();
        next = shadowOf(activity).getNextStartedActivity();
        // The promo button's link opens in the web screen at this page.
        assertEquals("http://localhost/pages/rewards/choose-reward", ContentTestSupport.pageUrl(next));

        // the row with the image, bound to the promo without one as a list reuses its rows, drops the image
        RecyclerView.ViewHolder row = promos.getChildViewHolder(promos.getChildAt(0));
        ImageView image = row.itemView.findViewById(R.id.image);
        // Waits until row 0 holds its image, so the rebind below has an image to clear.
        AppTestSupport.runUntil(() -> image.getDrawable() != null);
        // Rebinding row 0 to position 1 puts the imageless promo into a row that last showed an
        // image.
        promos.getAdapter().bindViewHolder(row, 1);
        assertNull(image.getDrawable());
    }

    @Test
    public void aSessionTheServerNoLongerKnowsShowsTheSignedOutPanel() throws Exception {
        assertTrue(AppTestSupport.signIn("enrolled@example.com", "Ribeye123"));
        // The session stays signed in locally while the server no longer knows it.
        AppTestSupport.endServerSession();

        TopLevelActivity activity = rewardsTab();
        // The tab finds out from the server that the session is gone, then shows the signed-out
        // panel and clears the local sign-in.
        AppTestSupport.runUntil(() -> activity.findViewById(R.id.signed_out).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.signed_in).getVisibility());
        assertFalse(SessionManager.getInstance().isLoggedInLocal(context));
    }

    @Test
    public void leavingBeforeTheEnrollmentArrivesIsNoFault() {
        assertTrue(AppTestSupport.signIn("enrolled@example.com", "Ribeye123"));
        ActivityController<TopLevelActivity> controller = Robolectric.buildActivity(TopLevelActivity.class).setup();
        controller.get().findViewById(R.id.tab_rewards).performClick();
        // Commits the fragment now, so its enrollment request has started before the activity is
        // destroyed.
        controller.get().getSupportFragmentManager().executePendingTransactions();

        controller.pause().stop().destroy();
        // Passes only if the enrollment that arrives after destroy() is still stored without the
        // fragment failing.
        AppTestSupport.runUntil(() -> SessionManager.getInstance().getLocalEnrollmentInfo(context) != null);
    }

    private TopLevelActivity rewardsTab() {
        TopLevelActivity activity = Robolectric.buildActivity(TopLevelActivity.class).setup().get();
        activity.findViewById(R.id.tab_rewards).performClick();
        // The rewards fragment is added after the click, and signed_out exists once its view is
        // inflated.
        AppTestSupport.runUntil(() -> activity.findViewById(R.id.signed_out) != null);
        return activity;
    }
}
