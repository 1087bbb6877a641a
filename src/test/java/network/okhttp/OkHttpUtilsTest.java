package network.okhttp;

import android.content.Context;

import com.galrorix.and.AppTestSupport;
import com.galrorix.and.util.SessionManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OkHttpUtilsTest {

    @Rule
    public ExternalResource server = AppTestSupport.localServer();

    private final Context context = RuntimeEnvironment.getApplication();
    private final SessionManager sessions = SessionManager.getInstance();

    @Test
    public void theSessionCookieOfEachSignInIsSentUntilSignOut() {
        assertTrue(AppTestSupport.signIn("enrolled@example.com", "Ribeye123"));
        assertEquals(620, points());

        final boolean[] done = {false};
        sessions.logout(context, (success, info, response) -> done[0] = true);
        AppTestSupport.runUntil(() -> done[0]);

        assertTrue(AppTestSupport.signIn("member@example.com", "Sirloin123"));
        assertEquals(100, points());
    }

    private int points() {
        final int[] points = {-1};
        sessions.fetchEnrollmentInfo(context, (success, info, response) -> points[0] = success ? info.getPointBalance() : -2);
        AppTestSupport.runUntil(() -> points[0] != -1);
        return points[0];
    }
}
