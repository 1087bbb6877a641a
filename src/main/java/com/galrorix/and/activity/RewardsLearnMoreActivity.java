/*
 * Shows a static rewards information page with styled titles, bodies and HTML lists for points and
 * membership, plus a button that opens the how-to-earn-points page in OmahaWebViewActivity.
 * doCreate builds everything in one pass, and onStart records a page view.
 */
package com.galrorix.and.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.and.galrorix.R;
import com.galrorix.and.activity.omahabase.OmahaBaseActivity;
import com.galrorix.and.analytics.base.BaseOmahaAnalytics;
import com.galrorix.and.config.ActivityConfiguration;
import com.galrorix.and.config.WebViewActivityConfiguration;
import com.galrorix.and.util.AppUtils;
import com.galrorix.and.util.TypefaceUtils;

import utils.BBUtils;

/**
 * Gives information about Steak Lover Rewards
 */
public class RewardsLearnMoreActivity extends OmahaBaseActivity {

    //*********************************************************************************************
    // ELEMENTS
    //*********************************************************************************************

    @Override
    @NonNull
    protected ActivityConfiguration buildActivityConfiguration() {
        return new ActivityConfiguration
                .Builder()
                .hasScrollView()
                .hasToolbar()
                .build();
    }

    @Override
    protected void doCreate(Bundle savedInstanceState) {
        // Inflated straight into vMainContent, so the lookups below search vMainContent.
        LayoutInflater.from(this).inflate(R.layout.rewards_learn_more_activity, vMainContent, true);

        vMainContent.setGravity(Gravity.CENTER_HORIZONTAL);

        // Separate vertical and horizontal padding values, applied in the order left, top, right,
        // bottom.
        int verticalPadding = getResources().getDimensionPixelSize(R.dimen.rewards_learn_more_activity_padding_vert);
        int horizontalPadding = getResources().getDimensionPixelSize(R.dimen.rewards_learn_more_activity_padding_horz);
        vMainContent.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);

        TextView pointsTitle = (TextView) vMainContent.findViewById(R.id.points_title);
        TypefaceUtils.applyTypeface("fonts/BodoniRecut-Light-webfont.ttf", pointsTitle);
        // The points title and both lists get their text from HTML string resources through
        // AppUtils.setTextHtml; the remaining views only get a typeface here.
        AppUtils.setTextHtml(this, R.string.rewards_learn_more_points_title, pointsTitle);

        TextView pointsBody = (TextView) vMainContent.findViewById(R.id.points_body);
        TypefaceUtils.applyTypeface("fonts/ProximaNova-Sbold.otf", pointsBody);

        TextView pointsList = (TextView) vMainContent.findViewById(R.id.points_list);
        TypefaceUtils.applyTypeface("fonts/ProximaNova-Reg-webfont.ttf", pointsList);
        AppUtils.setTextHtml(this, R.string.rewards_learn_more_points_list, pointsList);

        Button pointsButton = (Button) vMainContent.findViewById(R.id.points_button);
        TypefaceUtils.applyTypeface("fonts/ProximaNova-Sbold.otf", pointsButton);
        // Opens the how-to-earn-points URL in OmahaWebViewActivity with that page's title, white
        // toolbar icons and title, and a charcoal toolbar.
        pointsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = AppUtils.getIntentWebViewUrl(RewardsLearnMoreActivity.this, OmahaWebViewActivity.class, getString(R.string.how_to_earn_points_url));
                AppUtils.configureIntentForWebViewActivity(intent,
                        new WebViewActivityConfiguration.Builder()
                                .setTitle(getString(R.string.how_to_earn_points))
                                .setToolbarIconAndTitleTint(ContextCompat.getColor(RewardsLearnMoreActivity.this, R.color.white))
                                .setToolbarBackgroundColor(ContextCompat.getColor(RewardsLearnMoreActivity.this, R.color.charcoal))
                                .build());

                startActivity(intent);
            }
        });

        TextView membershipTitle = (TextView) vMainContent.findViewById(R.id.membership_title);
        TypefaceUtils.applyTypeface("fonts/BodoniRecut-Light-webfont.ttf", membershipTitle);

        TextView membershipBody = (TextView) vMainContent.findViewById(R.id.membership_body);
        TypefaceUtils.applyTypeface("fonts/ProximaNova-Sbold.otf", membershipBody);

        TextView membershipList = (TextView) vMainContent.findViewById(R.id.membership_list);
        TypefaceUtils.applyTypeface("fonts/ProximaNova-Reg-webfont.ttf", membershipList);
        AppUtils.setTextHtml(this, R.string.rewards_learn_more_membership_list, membershipList);

        // Gives the toolbar a white close icon and a charcoal background; the title is then
        // cleared and the rewards logo is centered in its place.
        vToolbar.setNavigationIcon(BBUtils.getTintedDrawable(this, R.drawable.toolbar_x, R.color.white));
        vToolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.charcoal));

        setTitle("");
        AppUtils.setToolbarLogoCentered(this, R.drawable.steaklover_rewards_logo, R.color.white, true, 0);
    }

    @Override
    public void onStart() {
        // Runs on every start, so coming back from the web page records another page view.
        super.onStart();

        BaseOmahaAnalytics.getInstance().trackPageView(this, "rewards - how to earn");
    }

}
