/*
 * Lists all saved timers in a RecyclerView, reloading them in every onResume and sending the user
 * to the no-timers landing screen when none remain. Tapping a row opens the not-started info
 * screen for a result. The bottom Delete and Start buttons, plus the start-together and
 * end-together buttons of a bottom sheet, all hand their work to the adapter. When the info screen
 * or the start flow returns OK, the returned data is launched as the next screen and this list
 * closes.
 */
package com.galrorix.and.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.and.galrorix.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.galrorix.and.activity.omahabase.OmahaBaseActivity;
import com.galrorix.and.adapter.CookTimersPopulatedAdapter;
import com.galrorix.and.analytics.base.BaseOmahaAnalytics;
import com.galrorix.and.config.ActivityConfiguration;
import com.galrorix.and.timer.Timer;
import com.galrorix.and.util.AppUtils;
import com.galrorix.and.util.TypefaceUtils;

import java.util.ArrayList;
import java.util.List;

import utils.BBUtils;

public class CookTimersPopulatedActivity extends OmahaBaseActivity
{
    /**
     * Public, unlike the details code, so code outside this class can launch with it;
     * onActivityResult treats both codes the same way.
     */
    public static final int REQUEST_START_TIMER = 1;
    private static final int REQUEST_TIMER_DETAILS = 2;
    /**
     * Created with an empty list in doCreate and filled in onResume, which always follows
     * creation.
     */
    private CookTimersPopulatedAdapter mAdapter;

    LinearLayout vBottomButtons;
    BottomSheetDialog vBottomSheetDialog;

    @Override
    protected void doCreate(Bundle inSavedInstanceState)
    {
        super.doCreate(inSavedInstanceState);
        LayoutInflater.from(this).inflate(R.layout.full_screen_recycler_view, vMainContent, true);
        BaseOmahaAnalytics.getInstance().trackPageView(this, "cooking timer - timer list");

        RecyclerView rv = (RecyclerView) findViewById(R.id.recyclerview);
        rv.setLayoutManager(new LinearLayoutManager(this));

        // Inflated with the anchor as parent for its layout params, then attached by the explicit
        // addView.
        vBottomButtons = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.cook_timer_buttons_layout, vAnchorBottom, false);
        vAnchorBottom.addView(vBottomButtons);

        // Delete/Start or Start All/End All buttons.
        Button deleteButton = (Button) findViewById(R.id.delete_button);
        AppUtils.configureCreateSteakTimerBottomAnchor(vAnchorBottom);

        deleteButton.setText(getString(R.string.delete_lowercase).toUpperCase());
        AppUtils.addStateListPressedSelector(this, deleteButton, R.color.view_pressed, R.color.cooking_guide_header_color);

        Button startButton = (Button) findViewById(R.id.start_button);
        startButton.setText(getString(R.string.start_lowercase).toUpperCase());
        AppUtils.addStateListPressedSelector(this, startButton, R.color.view_pressed, R.color.cooking_red);
        TypefaceUtils.applyTypeface("fonts/ProximaNova-Sbold.otf", deleteButton, startButton);

        // Starts empty; onResume supplies the real timers, or leaves the screen when there are
        // none.
        ArrayList<Timer> timers = new ArrayList<>();
        mAdapter = new CookTimersPopulatedAdapter(timers, new CookTimersPopulatedAdapter.ItemClickListener()
        {
            @Override
            public void onClick(long itemId)
            {
                // The row's item id is passed as the timer id extra that the info screen reads,
                // and the request code sends its result to onActivityResult.
                Intent intent = new Intent(CookTimersPopulatedActivity.this, CookTimerNotStartedInfoActivity.class);
                intent.putExtra(CookingTimesActivity.EXTRA_TIMER_UNIQUE_ID, itemId);
                startActivityForResult(intent, REQUEST_TIMER_DETAILS);
            }
        });
        rv.setAdapter(mAdapter);

        deleteButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                mAdapter.deleteCheckedTimers(CookTimersPopulatedActivity.this);
            }
        });

        startButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mAdapter.startTimerClicked(CookTimersPopulatedActivity.this);
            }
        });

        // Built once and reused; toggleBottomSheet only shows it and never dismisses it.
        vBottomSheetDialog = new BottomSheetDialog(this);
        View dialogView = getLayoutInflater().inflate(R.layout.bottom_sheet_buttons_dialog_layout, null);
        vBottomSheetDialog.setContentView(dialogView);

        Button startBtn = (Button) dialogView.findViewById(R.id.start_together_button);
        AppUtils.addStateListPressedSelector(this,startBtn,R.color.view_pressed, R.color.cooking_red);

        Button endBtn = (Button) dialogView.findViewById(R.id.end_together_button);
        AppUtils.addStateListPressedSelector(this,endBtn,R.color.view_pressed, R.color.cooking_red);

        TypefaceUtils.applyTypeface("fonts/ProximaNova-Sbold.otf", startBtn, endBtn);

        startBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Both bottom-sheet actions pass the activity to the adapter and leave the work to
                // it.
                mAdapter.startTimersTogether(CookTimersPopulatedActivity.this);
            }
        });

        endBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                mAdapter.endTimersTogether(CookTimersPopulatedActivity.this);
            }
        });

        setTitle(getString(R.string.cook_timer).toUpperCase());
        AppUtils.styleToolbarTextView(vToolbar, "fonts/ProximaNova-Sbold.otf", com.bb.toolbelt.R.dimen.text_medium);

        if (getSupportActionBar() != null)
        {
            // The up arrow is replaced with a close icon; pressing it just finishes, as handled in
            // onOptionsItemSelected.
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.toolbar_x);
        }
    }

    public void toggleBottomSheet()
    {
        vBottomSheetDialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.cook_timer_landing_menu, menu);
        return true;
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // If there are no timers, go to the no-timers landing activity.
        List<Timer> timers = Timer.getAllAsList(this);
        if (BBUtils.isEmpty(timers))
        {
            Intent intent = new Intent(CookTimersPopulatedActivity.this, CreateTimerNoTimersLandingActivity.class);
            startActivity(intent);
            // The return skips setData because this activity is already closing.
            finish();
            return;
        }

        mAdapter.setData(timers);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = true;
        switch (item.getItemId())
        {
            case android.R.id.home:
            {
                finish();
                break;
            }

            case R.id.menu_timer:
            {
                // open category selection to create a new timer, staying in this activity
                Intent intent = new Intent(this, CreateTimerSelectCategoryActivity.class);
                // Started without a result, so on return only the onResume reload updates the
                // list.
                startActivity(intent);
                break;
            }

            default:
            {
                // Unknown items go to the base class, whose answer becomes the return value.
                handled = super.onOptionsItemSelected(item);
            }
        }

        return handled;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // On success the returned data is itself launched as an Intent and this list closes.
        // Cancelled results leave the list open for the next onResume refresh.
        if ((requestCode == REQUEST_START_TIMER || requestCode == REQUEST_TIMER_DETAILS) && resultCode == RESULT_OK)
        {
            startActivity(data);
            finish();
        }
    }

    @NonNull
    @Override
    protected ActivityConfiguration buildActivityConfiguration()
    {
        // Asks the base activity for a toolbar, which the title, menu and close icon depend on.
        return new ActivityConfiguration.Builder().hasToolbar().build();
    }
}
