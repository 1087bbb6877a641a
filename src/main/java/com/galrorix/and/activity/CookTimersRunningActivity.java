/*
 * Shows the list of active cook timers while they run, with a progress view anchored at the bottom
 * whose cancel click opens a bottom sheet to either cancel every timer or keep cooking. On first
 * creation it can start the active timers, together or staggered so they end together, depending
 * on an intent extra. Each resume re-checks whether all active timers are complete and, if so,
 * redirects to the no-timers landing or populated screen; otherwise it rebinds the list and
 * listens for completion callbacks until stop. Popup menus record the timer they were built for in
 * a field that menu actions then act on. Rows open the single-timer steps screen for a result that
 * reports cancellation.
 */
package com.galrorix.and.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.and.galrorix.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.galrorix.and.activity.base.BaseActivity;
import com.galrorix.and.activity.omahabase.TimerBaseActivity;
import com.galrorix.and.adapter.RunningTimersAdapter;
import com.galrorix.and.analytics.base.BaseOmahaAnalytics;
import com.galrorix.and.config.ActivityConfiguration;
import com.galrorix.and.timer.Timer;
import com.galrorix.and.util.AlarmManagerBroadcastReceiver;
import com.galrorix.and.util.AppUtils;
import com.galrorix.and.util.ITimerCompleteListener;
import com.galrorix.and.util.ItemDecorationSpacing;
import com.galrorix.and.util.TypefaceUtils;
import com.galrorix.and.view.CountdownView;
import com.galrorix.and.view.TimersProgressView;

import java.util.List;

import utils.BBUtils;

/**
 * One instance serves as click listener for the bottom sheet buttons, the progress view's cancel
 * and the row views, and also handles popup creation, popup item clicks and timer completion.
 */
public class CookTimersRunningActivity extends TimerBaseActivity
    implements
    View.OnClickListener,
    CountdownView.IOnCreatePopupMenuListener,
    PopupMenu.OnMenuItemClickListener,
    ITimerCompleteListener
  {

  /**
   * Passed to startActivityForResult for the steps screen; onActivityResult matches it together
   * with that screen's RESULT_CODE_TIMER_CANCELLED.
   */
  public static final int REQUEST_CODE_TIMER_CANCELLED = 3;

  /**
   * Only the presence of this extra triggers starting the timers; its int value is compared
   * against Timer.START_TOGETHER.
   */
  public static String
    EXTRA_TIMER_START_TOGETHER_OR_END_TOGETHER = "com.galrorix.and.EXTRA_TIMER_START_TOGETHER_OR_END_TOGETHER";

// view fields
  private RunningTimersAdapter
    mRunningTimersAdapter;
  /**
   * Confirmation sheet shown by the R.id.cancel click and dismissed by either of its two buttons.
   */
  private BottomSheetDialog
    mBottomSheetDialog;
  private TextView
    vKeepCooking;
  private TextView
    vCancelTimers;
  /**
   * Bound with the same active-timer list as the adapter on every refreshTimerViews call.
   */
  private TimersProgressView
    vTimersProgressView;

// data fields
  private Timer
    mPopupMenuTimer;

  @Override
  @NonNull
  protected ActivityConfiguration buildActivityConfiguration() {
    // Requests a toolbar only; the list supplies its own scrolling through the RecyclerView.
    return new ActivityConfiguration.Builder()
        .hasToolbar()
        .build();
  }

  @Override
  protected void doCreate(Bundle savedInstanceState) {
    super.doCreate(savedInstanceState);

    // The check runs before any view is built, so when it redirects, doCreate returns early and
    // the fields below stay null. doResume returns first for a finishing screen, so
    // refreshTimerViews is never reached with a null adapter.
    if (Timer.areAllActiveTimersComplete(this)) {

      Toast.makeText(this, R.string.all_timers_complete, Toast.LENGTH_SHORT).show();

      // getAllAsList counts every stored timer, not just active ones: an empty store leads to the
      // landing screen, and any stored timer, even a finished one, leads to the populated screen.
      List<Timer> allTimers = Timer.getAllAsList(this);

      Class<? extends BaseActivity> activityToStart = null;
      if (allTimers.size() == 0) {
        activityToStart = CreateTimerNoTimersLandingActivity.class;
      } else {
        activityToStart = CookTimersPopulatedActivity.class;
      }

      startActivity(AppUtils.getIntent(this, activityToStart));

      // Finishing removes this screen from the back stack so Back does not return to a list with
      // no running timers.
      finish();

      return;
    }

    // track page view
    BaseOmahaAnalytics.getInstance().trackPageView(this, "cooking timer - running timer list");
    BaseOmahaAnalytics.getInstance().trackAction(this, "Running Timer List", "Running Timer List", null);

    // Attached as the first child of vMainContent, which is where the RecyclerView is fetched from
    // further down with getChildAt(0).
    LayoutInflater.from(this).inflate(R.layout.full_screen_recycler_view, vMainContent, true);

    // inflate views
    LinearLayout bottomSheetLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.cook_timers_running_activity_bottom_sheet_dialog, null);

    mBottomSheetDialog = new BottomSheetDialog(this);
    vCancelTimers = (TextView) bottomSheetLayout.findViewById(R.id.bottom_sheet_cancel_timers);
    vKeepCooking = (TextView) bottomSheetLayout.findViewById(R.id.bottom_sheet_keep_cooking);

    // set text
    vCancelTimers.setText(getString(R.string.cancel_timers).toUpperCase());
    vKeepCooking.setText(getString(R.string.keep_cooking).toUpperCase());

    // set fonts
    TypefaceUtils.applyTypeface("fonts/ProximaNova-Sbold.otf", vCancelTimers, vKeepCooking);

    // set on click listener
    vCancelTimers.setOnClickListener(this);
    vKeepCooking.setOnClickListener(this);

    // set background
    AppUtils.addStateListPressedSelector(this, vCancelTimers, ContextCompat.getColor(this, R.color.view_pressed), ContextCompat.getColor(this, R.color.accent));
    // Both buttons darken to the same pressed color; at rest cancel uses the accent color and keep
    // cooking uses dark gray.
    AppUtils.addStateListPressedSelector(this, vKeepCooking, ContextCompat.getColor(this, R.color.view_pressed), ContextCompat.getColor(this, R.color.dark_gray));

    // add views
    mBottomSheetDialog.setContentView(bottomSheetLayout);

    // get all active timers
    List<Timer> allTimers = Timer.getAllActiveAsList(this);

    // Timers are started only when a caller passes this extra, and only on the first creation, so
    // a re-created screen (rotation) leaves them running. A value of 0 starts them all now,
    // and any other value, including the -1 default, staggers them so they end together. The
    // active list is then read again so the views bind the started state.
    if (savedInstanceState == null && getIntent().hasExtra(EXTRA_TIMER_START_TOGETHER_OR_END_TOGETHER)) {

      final int startOrEndTogether = getIntent().getIntExtra(EXTRA_TIMER_START_TOGETHER_OR_END_TOGETHER, -1);
      if (startOrEndTogether == Timer.START_TOGETHER) {
        Timer.startActiveTimers(this);
      } else {
        Timer.startActiveTimersSoThatTheyEndTogether(this);
      }

      allTimers = Timer.getAllActiveAsList(this);
    }

    AppUtils.styleToolbarTextView(vToolbar, "fonts/ProximaNova-Sbold.otf", com.bb.toolbelt.R.dimen.text_medium);

    setTitle(getString(R.string.cook_timer).toUpperCase());

    // set X image
    getSupportActionBar().setHomeAsUpIndicator(AppUtils.getTintedDrawable(this, R.drawable.toolbar_x, ContextCompat.getColor(this, R.color.toolbar_text_and_icon)));

    // create adapter
    RecyclerView vRecyclerView = (RecyclerView) vMainContent.getChildAt(0);
    mRunningTimersAdapter = new RunningTimersAdapter();
    vRecyclerView.setAdapter(mRunningTimersAdapter);
    vRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    // The spacing decoration receives the active-timer count read during creation, after any
    // timers were started above.
    vRecyclerView.addItemDecoration(new ItemDecorationSpacing(0, 0, getResources().getDimensionPixelOffset(R.dimen.cook_timers_running_activity_timer_row_spacing), allTimers.size(), null));

    vMainContent.setBackgroundColor(ContextCompat.getColor(this, R.color.light_gray));

    vTimersProgressView = new TimersProgressView(this);
    // Its cancel click is delivered to this activity's onClick.
    vTimersProgressView.setOnCancelClickListener(this);

    // bottom anchor layout
    final int bottomAnchorHorizontalPadding = getResources().getDimensionPixelOffset(R.dimen.cook_timers_running_activity_anchor_bottom_padding_horizontal);
    final int bottomAnchorVerticalPadding = getResources().getDimensionPixelOffset(R.dimen.cook_timers_running_activity_anchor_bottom_padding_vertical);
    // The same horizontal padding is used on both sides and the same vertical padding on top and
    // bottom.
    vAnchorBottom.setPaddingRelative(bottomAnchorHorizontalPadding, bottomAnchorVerticalPadding, bottomAnchorHorizontalPadding, bottomAnchorVerticalPadding);
    vAnchorBottom.addView(vTimersProgressView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
  }

  /**
   * Runs on each return to the screen, because timers may have finished while it was stopped and
   * no completion callback reached it then. It runs after onActivityResult (this target gets
   * results between onStart and onResume), so a screen that a result has sent away does no more.
   */
  @Override
  protected void doResume() {
    super.doResume();

    if (isFinishing()) {
      return;
    }

    // Same redirect as in doCreate, chosen by whether any timer is stored at all.
    if (Timer.areAllActiveTimersComplete(this)) {

      Toast.makeText(this, R.string.all_timers_complete, Toast.LENGTH_SHORT).show();

      List<Timer> allTimers = Timer.getAllAsList(this);

      Class<? extends BaseActivity> activityToStart = null;
      if (allTimers.size() == 0) {
        activityToStart = CreateTimerNoTimersLandingActivity.class;
      } else {
        activityToStart = CookTimersPopulatedActivity.class;
      }

      startActivity(AppUtils.getIntent(this, activityToStart));

      finish();

      return;
    }

    refreshTimerViews();

    // Registration happens only after the completion check passes, so a redirected screen never
    // registers; doStop removes it.
    AlarmManagerBroadcastReceiver.registerTimerCompleteListener(this);
  }

  @Override
  protected void doStop() {
    super.doStop();

    // Removing the listener stops callbacks while the screen is not visible; doResume re-checks
    // completion to cover that gap.
    AlarmManagerBroadcastReceiver.deregisterTimerCompleteListener(this);
  }

  /**
   * Reloads active timers from the store each time and pushes that one list to both the adapter
   * and the progress view; it needs the views built in doCreate.
   */
  private void refreshTimerViews() {
    List<Timer> allTimers = Timer.getAllActiveAsList(this);
    mRunningTimersAdapter.setData(allTimers);
    mRunningTimersAdapter.notifyDataSetChanged();
    vTimersProgressView.bindData(allTimers);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.bottom_sheet_cancel_timers:
        // Cancelling all opens the populated screen, clears every timer notification, closes the
        // sheet and finishes this screen.
        Timer.cancelAllTimers(this);
      
        startActivity(AppUtils.getIntent(this, CookTimersPopulatedActivity.class));

        AlarmManagerBroadcastReceiver.cancelAllTimerNotifications(this);

        mBottomSheetDialog.dismiss();
        finish();
        break;
      case R.id.bottom_sheet_keep_cooking:
        mBottomSheetDialog.dismiss();
        break;
      case R.id.cancel:
        mBottomSheetDialog.show();

        break;
      case R.id.countdown_view_text_container:
        // The view's tag is cast to Long, so the row must tag this view with the timer's unique
        // id.
        startCookTimersRunningTimerStepsActivity((Long)v.getTag());

        break;
      case R.id.time_container:
        // Here the tag is a Timer; a view without a tag is ignored.
        if (v.getTag() != null) {
          Timer.start(this, (Timer) v.getTag());

          refreshTimerViews();
        }

        break;
    }
  }

  @Override
  public void onTimerComplete(long timerUniqueId, boolean allTimersComplete) {
    // Only the last completion acts, with the same landing-or-populated choice as doResume but
    // without the toast.
    if (allTimersComplete) {

      List<Timer> allTimers = Timer.getAllAsList(this);

      Class<? extends BaseActivity> activityToStart = null;
      if (allTimers.size() == 0) {
        activityToStart = CreateTimerNoTimersLandingActivity.class;
      } else {
        activityToStart = CookTimersPopulatedActivity.class;
      }

      startActivity(AppUtils.getIntent(this, activityToStart));

      finish();
    }
  }

  @Override
  public void onCreatePopupMenu(PopupMenu popupMenu, Object data) {
    // The popup's data object is cast to Timer, so the menu's creator must pass one.
    mPopupMenuTimer = (Timer) data;
  }

  private void startCookTimersRunningTimerStepsActivity(long uniqueId) {
    Intent intent = AppUtils.getIntent(this, CookTimersRunningTimerStepsActivity.class);
    intent.putExtra(CookTimersRunningTimerStepsActivity.KEY_TIMER_UNIQUE_ID, uniqueId);
    // Launched for a result so onActivityResult can react if the timer is cancelled on that
    // screen.
    startActivityForResult(intent, REQUEST_CODE_TIMER_CANCELLED);
  }

  @Override
  public boolean onMenuItemClick(MenuItem item) {

    switch (item.getItemId()) {
      case R.id.countdown_view_pause:

        // A completed timer is neither paused nor resumed; the user gets a toast instead.
        if (Timer.isTimerComplete(this, mPopupMenuTimer.getUniqueId())) {
          Toast.makeText(this, "This timer has completed", Toast.LENGTH_SHORT).show();

        } else {
          Timer.pause(this, mPopupMenuTimer);
          refreshTimerViews();
        }

        break;
      case R.id.countdown_view_resume:
        if (Timer.isTimerComplete(this, mPopupMenuTimer.getUniqueId())) {
          Toast.makeText(this, "This timer has completed", Toast.LENGTH_SHORT).show();

        } else {
          Timer.start(this, mPopupMenuTimer);
          refreshTimerViews();
        }

        break;
      case R.id.countdown_view_delete:

        // Deleting stops the timer, removes it from the store and clears its notifications, in
        // that order, before checking what remains.
        Timer.cancel(this, mPopupMenuTimer.getUniqueId());

        Timer.delete(this, mPopupMenuTimer);

        AlarmManagerBroadcastReceiver.cancelTimerNotificationsForSingularTimer(this, mPopupMenuTimer.getUniqueId());

        // If no timers are stored at all, the no-timers screen is shown. If no active timers are
        // left, the populated screen is shown. Otherwise the list is refreshed.
        if (BBUtils.isEmpty(Timer.getAllAsList(this))) {
          startActivity(AppUtils.getIntent(this, CreateTimerNoTimersLandingActivity.class));

          finish();

        } else if (BBUtils.isEmpty(Timer.getListOfActiveTimerUniqueIds(this))) {

          startActivity(AppUtils.getIntent(this, CookTimersPopulatedActivity.class));

          finish();

        } else {
          refreshTimerViews();
        }

        break;
      case R.id.countdown_view_view_details:
        startCookTimersRunningTimerStepsActivity(mPopupMenuTimer.getUniqueId());

        break;
    }

    return false;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only a cancellation reported by the steps screen matters; if it left no active timers the
    // populated screen replaces this one, otherwise the list is rebuilt.
    if (requestCode == REQUEST_CODE_TIMER_CANCELLED) {
      if (resultCode == CookTimersRunningTimerStepsActivity.RESULT_CODE_TIMER_CANCELLED) {
        if (BBUtils.isEmpty(Timer.getListOfActiveTimerUniqueIds(this))) {
          startActivity(AppUtils.getIntent(this, CookTimersPopulatedActivity.class));
          finish();
        } else {
          refreshTimerViews();
        }
      }
    }
  }
}
