/*
 * A landing screen shown when there are no cook timers, from which the user starts creating one.
 * Both the button and the toolbar menu item open the category picker for a result under the same
 * request code, so one onActivityResult handles either path. If this screen was opened with a
 * plain startActivity, any returning result replaces it with the populated timers list. If it was
 * opened for a result, only a successful creation is passed back up the chain.
 */
package com.galrorix.and.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.and.galrorix.R;
import com.galrorix.and.activity.omahabase.OmahaBaseActivity;
import com.galrorix.and.analytics.base.BaseOmahaAnalytics;
import com.galrorix.and.config.ActivityConfiguration;
import com.galrorix.and.util.AppUtils;
import com.galrorix.and.util.TypefaceUtils;

import utils.BBUtils;

/**
 * The layout is inflated into the base class's content container, and the toolbar is styled once
 * doCreate has built the views.
 */
public class CreateTimerNoTimersLandingActivity extends OmahaBaseActivity
{
    //------------------------------------------------------------------------------------------------------
    // Variables
    //------------------------------------------------------------------------------------------------------

    private static final int REQUEST_CREATE_TIMER = 1;

    //------------------------------------------------------------------------------------------------------
    // OmahaBaseActivity
    //------------------------------------------------------------------------------------------------------
    @Override
    @NonNull
    protected ActivityConfiguration buildActivityConfiguration()
    {
        return new ActivityConfiguration.Builder().hasToolbar().build();
    }

    @Override
    protected void doCreate(Bundle savedInstanceState)
    {
        super.doCreate(savedInstanceState);
        BaseOmahaAnalytics.getInstance().trackPageView(this, "cooking timer - landing page");

        // Every findViewById below depends on this inflate having attached the layout to
        // vMainContent first.
        LayoutInflater.from(this).inflate(R.layout.start_cook_timer_activity_layout, vMainContent, true);

        TypefaceUtils.applyTypeface("fonts/ProximaNova-Thin-webfont.ttf", (TextView) findViewById(R.id.start_cook_time_header));
        TypefaceUtils.applyTypeface("fonts/ProximaNova-Reg-webfont.ttf", (TextView) findViewById(R.id.start_cook_time_subtitle));

        Button button = (Button) findViewById(R.id.start_cook_time_button);
        TypefaceUtils.applyTypeface("fonts/ProximaNova-Sbold.otf", button);
        AppUtils.addStateListPressedSelector(this, button, R.color.view_pressed, R.color.cooking_red);
        // The gray timer icon is tinted white and placed on the button's left side; the other
        // three drawable slots are cleared.
        button.setCompoundDrawablesWithIntrinsicBounds(AppUtils.getTintedDrawable(this, R.drawable.timer_icon_gray, getResources().getColor(com.bb.toolbelt.R.color.white)), null, null, null);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseOmahaAnalytics.getInstance().trackAction(CreateTimerNoTimersLandingActivity.this, "Timers", "Create Timer", null);
                // The same request code is used as in the menu path, so onActivityResult cannot
                // tell which entry point started the flow.
                startActivityForResult(new Intent(CreateTimerNoTimersLandingActivity.this, CreateTimerSelectCategoryActivity.class), REQUEST_CREATE_TIMER );
            }
        });

        setTitle(getString(R.string.cook_timer).toUpperCase());
        AppUtils.styleToolbarTextView(vToolbar, "fonts/ProximaNova-Sbold.otf", com.bb.toolbelt.R.dimen.text_medium);

        // The action bar can be absent, so the close icon is only set when one exists.
        if(getSupportActionBar() != null) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.toolbar_x);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.cook_timer_landing_menu, menu);
        // The menu icon is tinted to match the toolbar text after inflating, because the drawable
        // comes from the menu resource.
        BBUtils.tintDrawable(this, menu.findItem(R.id.menu_timer).getIcon(), R.color.toolbar_text_and_icon);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {
            case R.id.menu_timer:
                startActivityForResult(new Intent(this, CreateTimerSelectCategoryActivity.class), REQUEST_CREATE_TIMER );
                break;

            // Items other than the timer entry fall through to the base handling, for example the
            // home/close button.
            default: return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // getCallingActivity is null when this screen was started without a result request. In
        // that case, whatever request or result code arrives, this screen finishes and the
        // populated timers screen is opened in its place.
        if(getCallingActivity() == null)
        {
            finish();
            startActivity(new Intent(this, CookTimersPopulatedActivity.class));
        }
        else
        {
            // When started for a result, a cancelled creation leaves this screen showing. A
            // successful one reports RESULT_OK to the caller and finishes, which unwinds the
            // creation chain.
            if(requestCode == REQUEST_CREATE_TIMER && resultCode == RESULT_OK)
            {
                setResult(RESULT_OK);
                finish();
            }
        }
    }
}
