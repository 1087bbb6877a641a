/*
 * Robolectric tests of the account tab in TopLevelActivity, run with a local server rule. Each
 * test opens the tab through accountTab, which builds the activity, clicks the tab and waits for
 * the tab's views to exist. When signed out, the tab shows the signed_out panel and hides the web
 * view. After AppTestSupport.signIn with the test account, it shows the account page in the web
 * view instead. Further tests check that the account page's sign-out link signs out, that the
 * sign-in survives AppTestSupport.forgetSingletons, and that destroying the activity while the
 * session check is still running does not stop enrollment info from being stored.
 */
package com.galrorix.and.fragment;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import com.and.galrorix.R;
import com.galrorix.and.AppTestSupport;
import com.galrorix.and.activity.RewardsCreateAccountActivity;
import com.galrorix.and.activity.RewardsSignInActivity;
import com.galrorix.and.activity.TopLevelActivity;
import com.galrorix.and.util.SessionManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountFragmentTest {

    @Rule
    public ExternalResource server = AppTestSupport.localServer();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void signedOutShowsButtonsToSignInOrCreateAnAccount() {
        TopLevelActivity activity = accountTab();
        View signedOut = activity.findViewById(R.id.signed_out);
        assertEquals(View.VISIBLE, signedOut.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.webview).getVisibility());

        signedOut.findViewById(R.id.sign_in).performClick();
        // getNextStartedActivity removes the intent from the shadow's queue, so the check after
        // the next click reads that click's intent and not this one.
        assertEquals(RewardsSignInActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        signedOut.findViewById(R.id.create_account).performClick();
        assertEquals(RewardsCreateAccountActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signedInShowsTheAccountPageWhoseSignOutLinkSignsOut() {
        assertTrue(AppTestSupport.signIn("enrolled@example.com", "Ribeye123"));

        TopLevelActivity activity = accountTab();
        WebView webView = activity.findViewById(R.id.webview);
        // The tab decides between the web view and the signed-out panel only once the session is
        // checked, so the test waits for the web view to show before asserting on the other panel.
        AppTestSupport.runUntil(() -> webView.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.signed_out).getVisibility());
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith(context.getString(R.string.account_url)));

        // Robolectric's WebView loads no pages, so the test hands the account page's sign-out URL
        // straight to the client, as a tap on that link would.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://localhost/servlet/OnlineShopping?ACTN=2");
        AppTestSupport.runUntil(() -> activity.findViewById(R.id.signed_out).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, webView.getVisibility());
        assertFalse(SessionManager.getInstance().isLoggedInLocal(context));
    }

    @Test
    public void theSignInOutlivesARestartOfTheApp() {
        assertTrue(AppTestSupport.signIn("enrolled@example.com", "Ribeye123"));
        AppTestSupport.forgetSingletons();

        TopLevelActivity activity = accountTab();
        WebView webView = activity.findViewById(R.id.webview);
        // Waits for either panel, so a signed-out result fails the assertion below instead of
        // timing out the wait.
        AppTestSupport.runUntil(() -> webView.getVisibility() == View.VISIBLE || activity.findViewById(R.id.signed_out).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertTrue(SessionManager.getInstance().isLoggedInLocal(context));
    }

    @Test
    public void leavingBeforeTheServerConfirmsTheSessionIsNoFault() {
        assertTrue(AppTestSupport.signIn("enrolled@example.com", "Ribeye123"));
        ActivityController<TopLevelActivity> controller = Robolectric.buildActivity(TopLevelActivity.class).setup();
        controller.get().findViewById(R.id.tab_account).performClick();
        // Commits the tab's fragment now, so it starts its server request before the activity is
        // torn down.
        controller.get().getSupportFragmentManager().executePendingTransactions();

        controller.pause().stop().destroy();
        // Passes only if the response that arrives after destroy() still stores the enrollment
        // info without the fragment failing.
        AppTestSupport.runUntil(() -> SessionManager.getInstance().getLocalEnrollmentInfo(context) != null);
    }

    private TopLevelActivity accountTab() {
        TopLevelActivity activity = Robolectric.buildActivity(TopLevelActivity.class).setup().get();
        activity.findViewById(R.id.tab_account).performClick();
        // The fragment is added after the click, and signed_out exists once its view is inflated.
        AppTestSupport.runUntil(() -> activity.findViewById(R.id.signed_out) != null);
        return activity;
    }
}
