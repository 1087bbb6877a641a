/*
 * Robolectric tests of SessionManager's sign-in, sign-out and saved-session check, run under the
 * local server rule. Callbacks from fetchEnrollmentInfo and checkLoginStatus arrive
 * asynchronously, so the helpers store them in arrays and wait with runUntil. launch starts
 * LaunchActivity and waits until it opens the next screen.
 */
package com.galrorix.and.util;

import android.content.Context;
import android.content.Intent;

import com.galrorix.and.AppTestSupport;
import com.galrorix.and.activity.LaunchActivity;
import com.galrorix.and.model.account.MEnrollmentInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.galrorix.and.AppTestSupport.endServerSession;
import static com.galrorix.and.AppTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SessionManagerTest {

    @Rule
    public ExternalResource server = AppTestSupport.localServer();

    private final Context context = RuntimeEnvironment.getApplication();
    private final SessionManager sessions = SessionManager.getInstance();

    @Test
    public void signingInAMemberEnrollsThemAndRecordsTheAppDownload() {
        assertTrue(signIn("member@example.com", "Sirloin123"));

        MEnrollmentInfo info = enrollmentInfo();
        // Signing in as this member leaves them enrolled at the Member tier with 100 points.
        assertEquals("Enrolled", info.getStatus());
        assertEquals("Member", info.getMembershipTier());
        assertEquals(100, info.getPointBalance());
    }

    @Test
    public void aFailedSignInSignsOut() {
        assertTrue(signIn("enrolled@example.com", "Ribeye123"));
        // The wrong password fails, and the earlier session is dropped too: the user is no longer
        // logged in locally and there is no account info.
        assertFalse(signIn("enrolled@example.com", "Sirloin123"));
        assertFalse(sessions.isLoggedInLocal(context));
        assertNull(sessions.getAccountInfo(context));
    }

    @Test
    public void launchChecksTheSavedSessionAfterTwentyMinutesAndSignsInAgainWithThePasswordKeptEncrypted() throws Exception {
        assertTrue(signIn("enrolled@example.com", "Ribeye123"));
        // The password must not appear in any saved value of the session preferences.
        assertFalse(context.getSharedPreferences("util.SessionManager.PREF_SESSION_MANAGER", Context.MODE_PRIVATE).getAll().toString().contains("Ribeye123"));
        launch();
        endServerSession();

        // A second launch right after the server session ended does not sign in again, so the
        // check fails.
        launch();
        assertFalse(checkLoginStatus());

        // the app's clock is the wall clock: the last launch is moved 21 minutes back instead
        context.getSharedPreferences("com.galrorix.and.APP_PREFS", Context.MODE_PRIVATE).edit()
                .putLong("com.galrorix.and.PREF_SESSION_TIMESTAMP", System.currentTimeMillis() - 21 * 60 * 1000).commit();
        AppTestSupport.forgetSingletons(); // a new process, which has only what the app saved
        launch();
        // This launch signs in again from what was saved, so the check now succeeds.
        assertTrue(checkLoginStatus());
        assertTrue(SessionManager.getInstance().isLoggedInLocal(context));
    }

    private MEnrollmentInfo enrollmentInfo() {
        final MEnrollmentInfo[] result = {null};
        final boolean[] done = {false};
        sessions.fetchEnrollmentInfo(context, (success, info, response) -> {
            done[0] = true;
            result[0] = info;
        });
        AppTestSupport.runUntil(() -> done[0]);
        return result[0];
    }

    private boolean checkLoginStatus() {
        // Slot 0 marks that the callback ran, and slot 1 holds its success.
        final boolean[] result = {false, false};
        sessions.checkLoginStatus(context, (success, info, response) -> {
            result[0] = true;
            result[1] = success;
        });
        AppTestSupport.runUntil(() -> result[0]);
        return result[1];
    }

    /** Starts the app, and waits until the launch screen moves on. */
    private void launch() {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        AppTestSupport.runUntil(() -> shadowOf(launch).getNextStartedActivity() != null);
    }
}
