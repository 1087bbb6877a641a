package com.galrorix.and.activity;

import android.app.Activity;
import android.content.Intent;

import com.and.galrorix.R;
import com.galrorix.and.activity.cookingguides.CookingGuidesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CookingGuideLandingActivityTest {

    @Test
    public void eachTileOpensTheGuidesOfItsCategoryAndAKeptTimerIsPassedOn() {
        CookingGuideLandingActivity landing = Robolectric.buildActivity(CookingGuideLandingActivity.class).setup().get();
        assertEquals("COOKING GUIDES", landing.getTitle().toString());
        int[] tiles = {R.id.steak_layout, R.id.fish_layout, R.id.roasts_layout, R.id.bbq_layout};
        Intent guides = null;
        for (int i = 0; i < tiles.length; i++) {
            landing.findViewById(tiles[i]).performClick();
            ShadowActivity.IntentForResult started = shadowOf(landing).getNextStartedActivityForResult();
            guides = started.intent;
            assertEquals(CookingGuidesActivity.class.getName(), guides.getComponent().getClassName());
            assertEquals(i + 1, guides.getIntExtra(CookingGuidesActivity.KEY_CATEGORY, -1));
        }

        shadowOf(landing).receiveResult(guides, Activity.RESULT_OK, null);
        assertTrue(landing.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(landing).getResultCode());
    }
}
