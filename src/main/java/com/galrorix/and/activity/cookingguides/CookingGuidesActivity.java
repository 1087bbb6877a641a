/*
 * Shows the cooking guides of one category as a list. It reads the category from the intent,
 * builds the layout and a RecyclerView backed by a CookingAdapter, and tracks the page view and
 * sets the title for that category. It then asks the activity's TimerDatabaseManager for that
 * category's guides. The progress bar stays visible until the completion callback, which turns
 * each returned row into an MCookingGuideItem and hands the whole list to the adapter.
 */
package com.galrorix.and.activity.cookingguides;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.and.galrorix.R;
import com.galrorix.and.activity.omahabase.TimerBaseActivity;
import com.galrorix.and.adapter.CookingAdapter;
import com.galrorix.and.analytics.base.BaseOmahaAnalytics;
import com.galrorix.and.config.ActivityConfiguration;
import com.galrorix.and.model.MCookingGuideItem;
import com.galrorix.and.timer.database.TimerApiRequest;
import com.galrorix.and.timer.database.TimerDatabaseManager;
import com.galrorix.and.timer.database.model.getRows.MGetRowsResponse;
import com.galrorix.and.timer.database.model.getRows.MGuidesRow;
import com.galrorix.and.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the cooking guides of the category in the "CATEGORY" extra (1 steak, 2 fish, 3 roasts,
 * 4 bbq), as loaded from the timer database. Each guide row runs its own requests and shows the
 * progress bar of this screen meanwhile. A timer kept from the cooking times is reported to this
 * screen's caller as RESULT_OK.
 */
public class CookingGuidesActivity extends TimerBaseActivity
{
    public static final String KEY_CATEGORY = "CATEGORY";

    /**
     * Ties the guides request to its reply: the completion callback reads the response back with
     * this same id.
     */
    private static final int REQUEST_ID_GUIDES = 0;
    /**
     * The request code CookingGuideItem starts the cooking times with.
     */
    private static final int REQUEST_COOKING_TIMES = 1;

    private ProgressBar vProgressBar;
    private CookingAdapter mAdapter;

    @Override
    @NonNull
    protected ActivityConfiguration buildActivityConfiguration()
    {
        return new ActivityConfiguration.Builder()
                .hasToolbar()
                .build();
    }

    @Override
    protected void doCreate(Bundle savedInstanceState)
    {
        super.doCreate(savedInstanceState);

        // A missing extra gives -1, which matches no case of the switch below, so no title is set
        // and no page view is tracked, but the guides request is still sent with -1.
        int category = getIntent().getIntExtra(KEY_CATEGORY, -1);

        // attachToRoot is true, so the layout is added to vMainContent at once and the
        // findViewById calls below can find its views.
        LayoutInflater.from(this).inflate(R.layout.cooking_guides_activity, vMainContent, true);

        vProgressBar = (ProgressBar) findViewById(R.id.cooking_guides_progress);
        // SRC_IN keeps the spinner's shape and replaces its colour with the accent colour.
        vProgressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.accent), PorterDuff.Mode.SRC_IN);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.cooking_guides_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter starts with only the layout manager and the category; the guides reach it
        // later through setGuides.
        mAdapter = new CookingAdapter(layoutManager, category);
        recyclerView.setAdapter(mAdapter);

        // There is no default branch: any other value leaves the title unset and tracks no page
        // view.
        switch (category)
        {
            case TimerDatabaseManager.CATEGORY_STEAK:
                BaseOmahaAnalytics.getInstance().trackPageView(this, BaseOmahaAnalytics.SCREEN_COOKING_STEAK_COOKING_GUIDES);
                setTitle(getString(R.string.steak_lowercase).toUpperCase());
                break;
            case TimerDatabaseManager.CATEGORY_FISH:
                BaseOmahaAnalytics.getInstance().trackPageView(this, BaseOmahaAnalytics.SCREEN_COOKING_FISH_COOKING_GUIDES);
                setTitle(getString(R.string.fish_lowercase).toUpperCase());
                break;
            case TimerDatabaseManager.CATEGORY_ROASTS:
                BaseOmahaAnalytics.getInstance().trackPageView(this, BaseOmahaAnalytics.SCREEN_COOKING_ROASTS_COOKING_GUIDES);
                setTitle(getString(R.string.roasts_lowercase).toUpperCase());
                break;
            case TimerDatabaseManager.CATEGORY_BBQ:
                BaseOmahaAnalytics.getInstance().trackPageView(this, BaseOmahaAnalytics.SCREEN_COOKING_BBQ_COOKING_GUIDES);
                setTitle(getString(R.string.bbq).toUpperCase());
                break;
        }
        AppUtils.styleToolbarTextView(vToolbar, "fonts/ProximaNova-Sbold.otf", com.bb.toolbelt.R.dimen.text_medium);

        // The bar is shown before the request is sent and hidden first in the callback, whether or
        // not the reply is usable.
        showProgressBar();
        // The manager belongs to this activity, and TimerBaseActivity cancels its calls in
        // doDestroy.
        getTimerDatabaseManager().executeRequest(this, new TimerApiRequest.Builder()
                        .guides(REQUEST_ID_GUIDES, category)
                        .build(),
                new TimerApiRequest.IOnTimerRequestsCompleteAdapter()
                {
                    // getApiResponse returns a general type, so the cast to the guides response
                    // cannot be checked by the compiler.
                    @SuppressWarnings({"unchecked"})
                    @Override
                    public void onRequestsComplete()
                    {
                        hideProgressBar();
                        // Null when the request failed; the list then stays empty.
                        MGetRowsResponse<MGuidesRow> response = (MGetRowsResponse<MGuidesRow>) getTimerDatabaseManager()
                                .getApiResponse(REQUEST_ID_GUIDES);
                        // With no response or no rows, setGuides is never called, so the list
                        // keeps whatever it already shows.
                        if (response != null && response.hasRows())
                        {
                            List<MCookingGuideItem> guides = new ArrayList<>();
                            // Rows map one to one onto items, in the reply's order; for example,
                            // three rows give a three-item list.
                            for (MGuidesRow row : response.getRows())
                            {
                                guides.add(new MCookingGuideItem(row));
                            }
                            mAdapter.setGuides(guides);
                        }
                    }
                });
    }

    /**
     * Public, so that code holding this activity can show the bar while its own requests run.
     */
    public void showProgressBar()
    {
        vProgressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgressBar()
    {
        // INVISIBLE keeps the bar's space in the layout, so the views around it do not move when
        // it hides.
        vProgressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Other request codes and cancelled results are ignored, so backing out of the cooking
        // times leaves this screen open.
        if (requestCode == REQUEST_COOKING_TIMES && resultCode == RESULT_OK)
        {
            setResult(RESULT_OK);
            finish();
        }
    }
}
