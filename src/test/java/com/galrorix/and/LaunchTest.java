package com.galrorix.and;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Rule
    public ExternalResource server = AppTestSupport.localServer();

    @Test
    public void firstStartFetchesTheCmsAndShowsTheTutorialThenTheTabs() {
        Context context = RuntimeEnvironment.getApplication();
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();

        TutorialActivity tutorial = AppTestSupport.nextActivity(launch, TutorialActivity.class);
        assertTrue(launch.isFinishing());
        assertNotNull(CmsManager.getShopItems(context));

        tutorial.findViewById(com.and.galrorix.R.id.skip).performClick();
        AppTestSupport.nextActivity(tutorial, TopLevelActivity.class);

        LaunchActivity second = Robolectric.buildActivity(LaunchActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();
        AppTestSupport.nextActivity(second, TopLevelActivity.class);
    }

    @Test
    public void anOmahappLinkOpensItsTabOfTheHomeScreen() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("omahapp://www.example.com/info/stores"));
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, link).setup().get();

        TopLevelActivity top = AppTestSupport.nextActivity(launch, TopLevelActivity.class);
        assertEquals(TopLevelActivity.NAVIGATE_TO_STORES, top.getIntent().getIntExtra(TopLevelActivity.NAVIGATE_TO_DATA, -1));
        assertEquals("www.example.com/info/stores", top.getIntent().getStringExtra(TopLevelActivity.URL_STRING));
    }
}
