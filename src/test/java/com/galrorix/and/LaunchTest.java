/*
 * Checks where the launch screen sends the user: a first start fetches the CMS and opens the
 * tutorial, a later start goes straight to the tabs, a ping that answers late keeps the launch
 * screen waiting past its splash delay, and an omahapp link reaches the home screen as the tab to
 * open. Each test builds the launch activity from a real intent and waits, through
 * AppTestSupport.nextActivity, for the activity it starts.
 */
package com.galrorix.and;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.and.galrorix.R;
import com.galrorix.and.activity.LaunchActivity;
import com.galrorix.and.activity.TopLevelActivity;
import com.galrorix.and.activity.TutorialActivity;
import com.galrorix.and.util.CmsManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import network.okhttp.OkHttpUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Rule
    public ExternalResource server = AppTestSupport.localServer();

    @Test
    public void firstStartFetchesTheCmsAndShowsTheTutorialThenTheTabs() {
        Context context = RuntimeEnvironment.getApplication();
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();

        // Once it hands over, the launch screen finishes itself, and by then the CMS shop items
        // are already stored.
        TutorialActivity tutorial = AppTestSupport.nextActivity(launch, TutorialActivity.class);
        assertTrue(launch.isFinishing());
        assertNotNull(CmsManager.getShopItems(context));

        tutorial.findViewById(R.id.skip).performClick();
        AppTestSupport.nextActivity(tutorial, TopLevelActivity.class);

        // A second launch in the same test, with the CMS fetched and the tutorial skipped, goes
        // straight to the tabs.
        LaunchActivity second = Robolectric.buildActivity(LaunchActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();
        AppTestSupport.nextActivity(second, TopLevelActivity.class);
    }

    @Test
    public void aPingThatAnswersAfterTheSplashDelayIsStillWaitedForWithTheCms() throws ReflectiveOperationException {
        Context context = RuntimeEnvironment.getApplication();
        // The latch holds the ping request on OkHttp's thread until the test counts down. The
        // interceptor sits on a copy of the app's client that is stored in its static field, so
        // every later request from the app passes through it, and other paths go on at once.
        CountDownLatch pingMayAnswer = new CountDownLatch(1);
        Field client = OkHttpUtils.class.getDeclaredField("sClient");
        client.setAccessible(true);
        client.set(null, OkHttpUtils.getClient(context).newBuilder().addInterceptor(chain -> {
            if (chain.request().url().encodedPath().endsWith(context.getString(R.string.route_ping))) {
                try {
                    pingMayAnswer.await();
                } catch (InterruptedException e) {
                    // An interceptor may throw only IOException, so the interruption is wrapped in
                    // one.
                    throw new IOException(e);
                }
            }
            return chain.proceed(chain.request());
        }).build());

        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // Two seconds of looper time pass while the ping is held, and no activity may have been
        // started in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(launch).getNextStartedActivity());

        // Releasing the ping lets the launch finish its wait; the CMS must be saved by the time
        // the tutorial opens.
        pingMayAnswer.countDown();
        AppTestSupport.nextActivity(launch, TutorialActivity.class);
        assertTrue(CmsManager.isCmsDataInSharedPreferences(context));
    }

    @Test
    public void anOmahappLinkOpensItsTabOfTheHomeScreen() {
        // The part after the scheme, host and path together, is what the home screen receives as
        // its URL; the stores path selects NAVIGATE_TO_STORES.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("omahapp://www.example.com/info/stores"));
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, link).setup().get();

        TopLevelActivity top = AppTestSupport.nextActivity(launch, TopLevelActivity.class);
        // The default of -1 makes a missing extra fail the comparison.
        assertEquals(TopLevelActivity.NAVIGATE_TO_STORES, top.getIntent().getIntExtra(TopLevelActivity.NAVIGATE_TO_DATA, -1));
        assertEquals("www.example.com/info/stores", top.getIntent().getStringExtra(TopLevelActivity.URL_STRING));
    }
}
