package com.galrorix.and.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.and.galrorix.R;
import com.galrorix.and.activity.omahabase.OmahaBaseActivity;
import com.galrorix.and.analytics.base.BaseOmahaAnalytics;
import com.galrorix.and.config.ActivityConfiguration;
import com.galrorix.and.model.cms.cooking.info.MCmsCookingInfoInstance;
import com.galrorix.and.util.AppUtils;
import com.galrorix.and.util.CmsManager;
import com.galrorix.and.view.CookingGuideViewOptionGrid;
import com.galrorix.and.view.CookingGuideViewOptionHeaders;
import com.galrorix.and.view.CookingGuideViewOptionRow;

import java.util.List;

/**
 * Cooking guides landing: the headers, the four category tiles (each opens the guides of its
 * category) and one row per CMS cooking-info instance. A timer kept from the guides is reported
 * to this screen's caller as RESULT_OK.
 */
public class CookingGuideLandingActivity extends OmahaBaseActivity
{
    /**
     * The request code CookingGuideViewOptionGrid starts the guides with.
     */
    private static final int REQUEST_COOKING_GUIDES = 1;

    @Override
    @NonNull
    protected ActivityConfiguration buildActivityConfiguration()
    {
        return new ActivityConfiguration.Builder()
                .hasToolbar()
                .hasScrollView()
                .build();
    }

    @Override
    protected void doCreate(Bundle savedInstanceState)
    {
        super.doCreate(savedInstanceState);

        BaseOmahaAnalytics.getInstance().trackPageView(this, BaseOmahaAnalytics.SCREEN_COOKING_COOKING_GUIDES);

        vMainContent.addView(new CookingGuideViewOptionHeaders(this));
        vMainContent.addView(new CookingGuideViewOptionGrid(this));

        // Null when the CMS has no current cooking-info instance.
        List<MCmsCookingInfoInstance> instances = CmsManager.getCookingInfoInstances(this);
        if (instances != null)
        {
            for (MCmsCookingInfoInstance instance : instances)
            {
                CookingGuideViewOptionRow row = new CookingGuideViewOptionRow(this);
                row.bindData(instance);
                vMainContent.addView(row);
            }
        }

        setTitle(getString(R.string.cooking_guides_text).toUpperCase());
        AppUtils.styleToolbarTextView(vToolbar, "fonts/ProximaNova-Sbold.otf", com.bb.toolbelt.R.dimen.text_medium);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == REQUEST_COOKING_GUIDES && resultCode == RESULT_OK)
        {
            setResult(RESULT_OK);
            finish();
        }
    }
}
