/*
 * A list screen for choosing the kind of timer to create, shown as a vertical RecyclerView. The
 * adapter reports the chosen category number through a click callback. The activity forwards that
 * number to the new-timer screen, started for a result. When that screen returns RESULT_OK, this
 * screen passes RESULT_OK on to its own caller and finishes, so a completed timer closes the whole
 * chain at once.
 */
package com.galrorix.and.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.and.galrorix.R;
import com.galrorix.and.activity.omahabase.OmahaBaseActivity;
import com.galrorix.and.adapter.CreateTimerAdapter;
import com.galrorix.and.analytics.base.BaseOmahaAnalytics;
import com.galrorix.and.config.ActivityConfiguration;
import com.galrorix.and.util.AppUtils;

public class CreateTimerSelectCategoryActivity extends OmahaBaseActivity
{
    //------------------------------------------------------------------------------------------------------
    // Variables
    //------------------------------------------------------------------------------------------------------

    private static final int REQUEST_PICK_CATEGORY = 1;

    /**
     * This field is assigned in doCreate and used only there to attach the layout manager and the
     * adapter.
     */
    protected RecyclerView vRecyclerView;

    //------------------------------------------------------------------------------------------------------
    // OmahaBaseActivity
    //------------------------------------------------------------------------------------------------------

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

        // The shared full-screen recycler layout is attached to vMainContent before the recycler
        // view is looked up by id.
        LayoutInflater.from(this).inflate(R.layout.full_screen_recycler_view, vMainContent, true);

        BaseOmahaAnalytics.getInstance().trackPageView(this, "cooking timer - create timer");

        // Each title's row sends its own category number (1 steak, 2 fish, 3 roasts, 4 bbq) as the
        // CATEGORY extra, so this order is only the order shown.
        int[] items = {R.string.steak_lowercase, R.string.fish_lowercase, R.string.roasts_lowercase, R.string.bbq};

        vRecyclerView = (RecyclerView) findViewById( R.id.recyclerview);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        vRecyclerView.setLayoutManager(manager);

        // The click listener receives the category number, not the row position, and passes it
        // unchanged as the KEY_CATEGORY extra.
        CreateTimerAdapter adapter = new CreateTimerAdapter(items, new CreateTimerAdapter.ClickListener() {
            @Override
            public void onClick(int category)
            {
                Intent intent = new Intent(CreateTimerSelectCategoryActivity.this, CreateTimerNewTimerActivity.class);
                intent.putExtra(CreateTimerNewTimerActivity.KEY_CATEGORY, category);
                // This request code has the same value as the landing screen's. There is no
                // conflict because each activity only sees results for the requests it started
                // itself.
                startActivityForResult(intent, REQUEST_PICK_CATEGORY);
            }
        });

        vRecyclerView.setAdapter(adapter);

        setTitle(getString(R.string.create_a_timer_title).toUpperCase());
        AppUtils.styleToolbarTextView(vToolbar, "fonts/ProximaNova-Sbold.otf", com.bb.toolbelt.R.dimen.text_medium);

        if(getSupportActionBar() != null) {
            // An up arrow is shown so the user can step back to the landing screen without picking
            // a category.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A cancelled or failed new-timer screen leaves this list open, so another category can be
        // picked.
        if(requestCode == REQUEST_PICK_CATEGORY && resultCode == RESULT_OK)
        {
            setResult(RESULT_OK);
            finish();
        }
    }
}
