/*
 * Shows one timer's detail, chosen by a unique id from the intent, with a header, a timer tab and
 * an instructions tab, and bottom controls to pause, resume or cancel. On each start it closes if
 * all active timers are complete; otherwise it reloads the timer from the store, binds it into all
 * four views and listens for completion until stop. Cancelling stores RESULT_CODE_TIMER_CANCELLED
 * before finishing so the calling list can react. Tabs swap a single child of a frame, and the
 * selected tab is tracked so a repeated tap does nothing.
 */
package com.galrorix.and.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.and.galrorix.R;
import com.galrorix.and.activity.base.BaseActivity;
import com.galrorix.and.analytics.base.BaseOmahaAnalytics;
import com.galrorix.and.config.ActivityConfiguration;
import com.galrorix.and.timer.Timer;
import com.galrorix.and.util.AlarmManagerBroadcastReceiver;
import com.galrorix.and.util.AppUtils;
import com.galrorix.and.util.ITimerCompleteListener;
import com.galrorix.and.util.TypefaceUtils;
import com.galrorix.and.view.TimerControlsView;
import com.galrorix.and.view.TimerHeaderView;
import com.galrorix.and.view.TimerInstructionsView;
import com.galrorix.and.view.TimerStepsView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Acts as click listener for both tab buttons and the controls view, and as completion listener
 * while started.
 */
public class CookTimersRunningTimerStepsActivity extends BaseActivity implements View.OnClickListener, ITimerCompleteListener {

  /**
   * Source-retained int def that limits showTab's argument and the selected-tab field to the two
   * tab constants at compile time.
   */
  @IntDef({ TAB_TIMER, TAB_INSTRUCTIONS })
  @Retention(RetentionPolicy.SOURCE)
  private @interface Tab {}

  private static final int
    TAB_TIMER = 1,
    TAB_INSTRUCTIONS = 2;

  public static final String
    KEY_TIMER_UNIQUE_ID = "CookTimersRunningTimerStepsActivity.KEY_TIMER_UNIQUE_ID";

  /**
   * The result code the running-timers list checks in onActivityResult.
   */
  public static final int
    RESULT_CODE_TIMER_CANCELLED = 2;

  public static final int
    RESULT_TIMER_CANCELLED = 10;

// view fields
  private FrameLayout
    vTabContent;
  private TimerHeaderView
    vTimerHeaderView;
  private RelativeLayout
    vTimerButton,
    vInstructionsButton;
  private ImageView
    vTimerButtonIcon,
    vInstructionsButtonIcon;
  private ViewGroup
    vInstructionsViewWrapper;
  private TimerStepsView
    vTimerStepsView;
  private TimerInstructionsView
    vInstructionsView;
  private TimerControlsView
    vTimerControlsView;

// data fields
  @Tab
  private int
    mTabSelected = TAB_SELECTED_UNINITIALIZED;
  /**
   * Reloaded from the store on each refresh; pause, resume and cancel act on this copy.
   */
  private Timer
    mTimer;
  /**
   * Read from the intent in doCreate; -1 means the extra was absent.
   */
  private long
    mTimerUniqueId;
  private boolean
    mTimerComplete;

  /**
   * Matches neither tab, so the first showTab call always applies its styling and content.
   */
  private static final int
    TAB_SELECTED_UNINITIALIZED = -1;


  @Override
  @NonNull
  protected ActivityConfiguration buildActivityConfiguration() {
    // Requests a scroll view and a toolbar.
    return new ActivityConfiguration.Builder()
        .hasScrollView()
        .hasToolbar()
        .build();
  }

  @Override
  protected void doCreate(Bundle savedInstanceState) {

    // Without the extra the default -1 is returned and the screen closes before any view is built.
    mTimerUniqueId = getIntent().getLongExtra(KEY_TIMER_UNIQUE_ID, -1);
    if (mTimerUniqueId == -1) {
      finish();
      return;
    }

    // inflate view
    View vContent = getLayoutInflater().inflate(R.layout.cook_timers_running_timer_steps_activity, vMainContent, false);

    // set toolbar title
    AppUtils.styleToolbarTextView(getToolbar(), "fonts/ProximaNova-Sbold.otf", com.bb.toolbelt.R.dimen.text_medium);
    setTitle(getString(R.string.cook_timer).toUpperCase());

    // view background
    vMainContentContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.cook_timers_running_timer_activity_background));

    // set fonts
    TypefaceUtils.applyTypeface("fonts/ProximaNova-Sbold.otf", AppUtils.getToolbarTitleTextView(vToolbar));

    vTimerHeaderView = (TimerHeaderView) vContent.findViewById(R.id.timer_header_view);

    vTimerButton = (RelativeLayout) vContent.findViewById(R.id.timer_button);
    vTimerButtonIcon = (ImageView) vContent.findViewById(R.id.timer_button_icon);

    vInstructionsButton = (RelativeLayout) vContent.findViewById(R.id.instructions_button);
    vInstructionsButtonIcon = (ImageView) vContent.findViewById(R.id.instructions_button_icon);

    vTabContent = (FrameLayout) vContent.findViewById(R.id.tab_content);

    // Both tab views are created once here and reused; showTab only moves them in and out of the
    // frame.
    vTimerStepsView = new TimerStepsView(this);

    vInstructionsViewWrapper = new RelativeLayout(this);

    vInstructionsView = new TimerInstructionsView(this);
    vInstructionsView.setBackgroundColor(Color.WHITE);
    vInstructionsView.setPaddingRelative(
        getResources().getDimensionPixelOffset(R.dimen.timer_instructions_view_padding_horizontal),
        getResources().getDimensionPixelOffset(R.dimen.timer_instructions_view_padding_vertical),
        getResources().getDimensionPixelOffset(R.dimen.timer_instructions_view_padding_horizontal),
        getResources().getDimensionPixelOffset(R.dimen.timer_instructions_view_padding_vertical)
    );

    // Padding equal to the border thickness on every side lets the wrapper's colored background
    // show as a frame around the white instructions view.
    vInstructionsViewWrapper.setPaddingRelative(
        getResources().getDimensionPixelOffset(R.dimen.timer_instructions_view_wrapper_border_thickness),
        getResources().getDimensionPixelOffset(R.dimen.timer_instructions_view_wrapper_border_thickness),
        getResources().getDimensionPixelOffset(R.dimen.timer_instructions_view_wrapper_border_thickness),
        getResources().getDimensionPixelOffset(R.dimen.timer_instructions_view_wrapper_border_thickness)
    );
    vInstructionsViewWrapper.setBackgroundColor(ContextCompat.getColor(this, R.color.timer_instructions_view_wrapper_border));
    vInstructionsViewWrapper.addView(vInstructionsView);

    // Runs before the listeners are set; because the selected tab is still uninitialized, the
    // timer tab is fully applied.
    showTab(TAB_TIMER);

    // set on click listeners
    vTimerButton.setOnClickListener(this);
    vInstructionsButton.setOnClickListener(this);

    vTimerControlsView = new TimerControlsView(this);

    // Clicks from the controls view arrive in onClick, including pause/resume and cancel.
    vTimerControlsView.setOnClickListener(this);

    vAnchorBottom.addView(vTimerControlsView);

    AppUtils.configureCreateSteakTimerBottomAnchor(vAnchorBottom);

    vMainContent.addView(vContent);
  }

  @Override
  protected void doStart() {
    super.doStart();

    // if all active timers are complete then close
    if (Timer.areAllActiveTimersComplete(this)) {
      finish();
      return;
    }

    // track page view
    BaseOmahaAnalytics.getInstance().trackPageView(this, "cooking timer - single timer detail");

    // Binding comes before registration, so the listener is only added for a screen that stayed
    // open.
    refreshTimerViews();

    AlarmManagerBroadcastReceiver.registerTimerCompleteListener(this);
  }

  @Override
  protected void doStop() {
    super.doStop();

    // Pairs with the registration in doStart, so callbacks arrive only while started.
    AlarmManagerBroadcastReceiver.deregisterTimerCompleteListener(this);
  }

  private void refreshTimerViews() {
    // Fetched by id on every refresh so a state change from pause or start shows in all four
    // views.
    mTimer = Timer.get(this, mTimerUniqueId);

    vTimerHeaderView.setData(mTimer);
    vTimerStepsView.setData(mTimer);
    vTimerControlsView.setData(mTimer);
    vInstructionsView.setData(mTimer);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.pause_resume_button:

        // state 0: timer is running
        if (mTimer.getState() == Timer.TIMER_STATE_RUNNING) {
          Timer.pause(this, mTimer);

        } else {
          Timer.start(this, mTimer);
        }

        refreshTimerViews();

        break;
      case R.id.timer_button:
        showTab(TAB_TIMER);

        break;
      case R.id.instructions_button:
        showTab(TAB_INSTRUCTIONS);

        break;
      case R.id.cancel_button:

        Timer.cancel(this, mTimer.getUniqueId());

        // The result is set before finish so the list screen receives it in onActivityResult.
        setResult(RESULT_CODE_TIMER_CANCELLED);

        AlarmManagerBroadcastReceiver.cancelTimerNotificationsForSingularTimer(this, mTimerUniqueId);

        finish();

        break;
    }
  }

  private void showTab(@Tab int tab) {
    // Each case returns early if its tab is already shown; otherwise it highlights its own button
    // in white with the active tint, dims the other one, and replaces the frame's content.
    switch (tab) {
      case TAB_TIMER:
        // view is already active
        if (mTabSelected == TAB_TIMER) {
          return;
        }

        // set timer to active
        vTimerButton.setBackgroundColor(Color.WHITE);
        vTimerButtonIcon.setImageDrawable(
            AppUtils.getTintedDrawable(this, R.drawable.timer_icon, ContextCompat.getColor(this, R.color.cook_timers_running_timer_activity_icon_active))
        );

        // set list to inactive
        vInstructionsButton.setBackgroundColor(Color.TRANSPARENT);
        vInstructionsButtonIcon.setImageDrawable(
            AppUtils.getTintedDrawable(this, R.drawable.list, ContextCompat.getColor(this, R.color.cook_timers_running_timer_activity_icon_inactive))
        );

        // show steps view
        vTabContent.removeAllViews();
        vTabContent.addView(
            vTimerStepsView,
            new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        );

        mTabSelected = TAB_TIMER;

        break;
      case TAB_INSTRUCTIONS:
        // view is already active
        if (mTabSelected == TAB_INSTRUCTIONS) {
          return;
        }

        // set timer to inactive
        vTimerButton.setBackgroundColor(Color.TRANSPARENT);
        vTimerButtonIcon.setImageDrawable(
            AppUtils.getTintedDrawable(this, R.drawable.timer_icon, ContextCompat.getColor(this, R.color.cook_timers_running_timer_activity_icon_inactive))
        );

        // set list to active
        vInstructionsButton.setBackgroundColor(Color.WHITE);
        vInstructionsButtonIcon.setImageDrawable(
            AppUtils.getTintedDrawable(this, R.drawable.list, ContextCompat.getColor(this, R.color.cook_timers_running_timer_activity_icon_active))
        );

        // show instructions view
        vTabContent.removeAllViews();
        vTabContent.addView(
            vInstructionsViewWrapper,
            new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        );

        mTabSelected = TAB_INSTRUCTIONS;

        break;
    }
  }

  @Override
  public void onTimerComplete(long timerId, boolean allTimersComplete) {
    // Completions of other timers, and the all-complete flag, are ignored here; for this timer the
    // controls lose the click listener set in doCreate, so pause/resume and cancel no longer reach
    // onClick.
    if (timerId == mTimerUniqueId) {
      mTimerComplete = true;

      vTimerControlsView.setOnClickListener(null);
    }
  }
}
