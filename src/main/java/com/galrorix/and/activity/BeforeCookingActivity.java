package com.galrorix.and.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.and.galrorix.R;
import com.galrorix.and.activity.omahabase.OmahaBaseActivity;
import com.galrorix.and.analytics.base.BaseOmahaAnalytics;
import com.galrorix.and.config.ActivityConfiguration;
import com.galrorix.and.timer.Timer;
import com.galrorix.and.util.AppUtils;
import com.galrorix.and.util.TypefaceUtils;

/**
 * Shows the pre-cooking instructions of the saved timers in EXTRA_TIMER_UNIQUE_IDS. Start makes
 * them the active timers and closes with RESULT_OK and, as data, the Intent that opens
 * CookTimersRunningActivity, which starts them together or so that they end together, as
 * EXTRA_TIMER_START_TOGETHER_OR_END_TOGETHER says. Back closes with no result.
 */
public class BeforeCookingActivity extends OmahaBaseActivity
{
    /**
     * The unique ids (long[]) of the saved timers to start.
     */
    public static final String EXTRA_TIMER_UNIQUE_IDS = "com.galrorix.and.EXTRA_TIMER_UNIQUE_IDS";
    /**
     * int: 0 (Timer.START_TOGETHER) starts the timers together, 1 (Timer.END_TOGETHER) so that they
     * end together.
     */
    public static final String EXTRA_TIMER_START_TOGETHER_OR_END_TOGETHER = "com.galrorix.and.EXTRA_TIMER_START_TOGETHER_OR_END_TOGETHER";

    private long[] mTimerUniqueIds;
    private int mStartTogetherOrEndTogether;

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

        mTimerUniqueIds = getIntent().getLongArrayExtra(EXTRA_TIMER_UNIQUE_IDS);
        mStartTogetherOrEndTogether = getIntent().getIntExtra(EXTRA_TIMER_START_TOGETHER_OR_END_TOGETHER, Timer.START_TOGETHER);
        if (mTimerUniqueIds == null || mTimerUniqueIds.length == 0)
        {
            finish();
            return;
        }

        BaseOmahaAnalytics.getInstance().trackPageView(this, BaseOmahaAnalytics.SCREEN_COOKING_TIMER_BEFORE_COOKING);

        for (long uniqueId : mTimerUniqueIds)
        {
            Timer timer = Timer.get(this, uniqueId);
            if (timer == null)
            {
                continue;
            }
            View item = LayoutInflater.from(this).inflate(R.layout.before_cooking_timer_item, vMainContent, false);
            TextView meat = (TextView) item.findViewById(R.id.before_cooking_timer_meat);
            TextView instructions = (TextView) item.findViewById(R.id.before_cooking_timer_instructions);
            TypefaceUtils.applyTypeface("fonts/ProximaNova-Sbold.otf", meat);
            TypefaceUtils.applyTypeface("fonts/ProximaNova-Reg-webfont.ttf", instructions);
            meat.setText(timer.getMeat());
            if (!TextUtils.isEmpty(timer.getPreCookingInstructions()))
            {
                // Rendered as HTML like the other timer texts, so newlines become line breaks.
                AppUtils.setTextHtml(this, timer.getPreCookingInstructions().replaceAll("(\n)", "<br />"), instructions);
            }
            else
            {
                instructions.setVisibility(View.GONE);
            }
            vMainContent.addView(item);
        }

        Button startButton = (Button) LayoutInflater.from(this).inflate(R.layout.before_cooking_start_button, vAnchorBottom, false);
        vAnchorBottom.addView(startButton);
        AppUtils.configureCreateSteakTimerBottomAnchor(vAnchorBottom);
        startButton.setText(getString(R.string.start_lowercase).toUpperCase());
        AppUtils.addStateListPressedSelector(this, startButton, R.color.view_pressed, R.color.cooking_red);
        TypefaceUtils.applyTypeface("fonts/ProximaNova-Sbold.otf", startButton);
        startButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The running screen starts the active timers only when it gets the mode extra.
                Timer.activate(BeforeCookingActivity.this, mTimerUniqueIds);
                setResult(RESULT_OK, new Intent(BeforeCookingActivity.this, CookTimersRunningActivity.class)
                        .putExtra(CookTimersRunningActivity.EXTRA_TIMER_START_TOGETHER_OR_END_TOGETHER, mStartTogetherOrEndTogether));
                finish();
            }
        });

        setTitle(getString(R.string.before_cooking_title).toUpperCase());
        AppUtils.styleToolbarTextView(vToolbar, "fonts/ProximaNova-Sbold.otf", com.bb.toolbelt.R.dimen.text_medium);
    }
}
