/*
 * Backs a list of saved cook timers, where each row shows a timer's details and a checkbox, and
 * the checked rows drive deletion and starting. Timers passed to the constructor or to setData are
 * wrapped in per-row objects that pair each timer with its selection flag. The selection therefore
 * lives in the adapter rather than in the views, and it survives view recycling. A tap on a row
 * body sends that timer's unique id to the listener, while the checkbox only flips the flag.
 * deleteCheckedTimers, startTimerClicked, startTimersTogether and endTimersTogether each read the
 * flags afresh, and the start paths hand the chosen ids to BeforeCookingActivity with a
 * start-together or end-together mode.
 */
package com.galrorix.and.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.and.galrorix.R;
import com.galrorix.and.activity.BeforeCookingActivity;
import com.galrorix.and.activity.CookTimersPopulatedActivity;
import com.galrorix.and.activity.CreateTimerNoTimersLandingActivity;
import com.galrorix.and.timer.Timer;
import com.galrorix.and.util.AppUtils;
import com.galrorix.and.util.TypefaceUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

import utils.BBUtils;

/**
 * Custom Adapter class for the CookTimersPopulatedActivity's list of timers
 */

public class CookTimersPopulatedAdapter extends RecyclerView.Adapter {

  public static String START_TOGETHER = "START_TOGETHER";
  public static String END_TOGETHER = "END_TOGETHER";

  /**
   * Receives the unique id of a tapped row's timer. It is set once, in the constructor.
   */
  private ItemClickListener mListener;
  /**
   * Holds one entry per shown timer, in list order, so row positions index straight into it. Each
   * new entry starts unselected, which means setData drops all selections.
   */
  private List<TimerCheckedStateObject> mTimerCheckedStateObjectList = new ArrayList<>();

  public CookTimersPopulatedAdapter(List<Timer> timerData, ItemClickListener listener) {
    updateData(timerData);
    mListener = listener;
  }

  /**
   * Appends one wrapper per timer without clearing first, so any caller other than the constructor
   * must clear the list itself, as setData does.
   */
  private void updateData(List<Timer> timerData) {
    for (Timer t : timerData) {
      TimerCheckedStateObject timerObject = new TimerCheckedStateObject(t);
      mTimerCheckedStateObjectList.add(timerObject);
    }
  }

  /**
   * Sets data & notifies the rv the data is ready to go
   *
   * @param data timers to show
   */
  public void setData(List<Timer> data) {
    // Clearing before appending keeps the old timers from lingering as duplicates once the new
    // list arrives.
    mTimerCheckedStateObjectList.clear();
    updateData(data);
    notifyDataSetChanged();
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    return new CookTimersPopulatedViewHolder(
        inflater.inflate(R.layout.cook_timers_populated_row, parent, false));
  }

  @Override
  public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
    // The cast holds because onCreateViewHolder only ever creates this holder type.
    final CookTimersPopulatedViewHolder viewHolder = (CookTimersPopulatedViewHolder) holder;
    final Timer timer = mTimerCheckedStateObjectList.get(position).timer;

    // Looks up the row through getAdapterPosition at click time rather than the bound position, so
    // a row that has since moved still reports its current timer. A row tapped after the data
    // changed and before the next layout has no position yet, and the tap is let go.
    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (viewHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
          mListener.onClick(mTimerCheckedStateObjectList.get(viewHolder.getAdapterPosition()).timer
              .getUniqueId());
        }
      }
    });

    AppUtils.addStateListPressedSelector(viewHolder.itemView.getContext(), viewHolder.itemView,
        R.color.view_pressed, com.bb.toolbelt.R.color.white);

    // Each bind step sets both the text and the visibility, because a recycled holder still shows
    // the previous timer's values. A step that only set VISIBLE would leave stale fields on
    // screen.
    bindSelectionState(position, viewHolder);
    bindMeatTitle(viewHolder, timer);
    bindThickness(viewHolder, timer);
    bindWeight(viewHolder, timer);
    bindDoneness(viewHolder, timer);
    bindCookingMethod(viewHolder, timer);
    bindDuration(viewHolder, timer);
  }

  private void bindSelectionState(final int position, final CookTimersPopulatedViewHolder viewHolder) {
    // Restores the checkbox from the stored flag, because the view may be recycled from a
    // different row.
    viewHolder.timerSelectionCheckbox.setChecked(mTimerCheckedStateObjectList.get(position).isSelected);
    viewHolder.timerSelectionCheckbox.setButtonDrawable(R.drawable.timers_radiobutton_custom_selector);
    viewHolder.timerSelectionCheckbox.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Reads the checkbox after the click has toggled it, so the flag matches what the user
        // sees. The entry is picked by the position captured at bind time.
        mTimerCheckedStateObjectList.get(position).isSelected = viewHolder.timerSelectionCheckbox.isChecked();
      }
    });
  }

  private void bindDuration(CookTimersPopulatedViewHolder viewHolder, Timer timer) {
    int durationSeconds = timer.getDurationSeconds();
    // A zero duration hides both the time and the estimated-total label together, so the label
    // never appears without a value.
    if (durationSeconds != 0) {
      String durationText = AppUtils
          .getFormattedDuration(viewHolder.itemView.getContext(), durationSeconds, true);
      viewHolder.timeTitleTextView.setText(durationText);
      viewHolder.timeTitleTextView.setVisibility(View.VISIBLE);
      viewHolder.estimatedTimeTextView.setVisibility(View.VISIBLE);
      TypefaceUtils.applyTypeface("fonts/ProximaNova-Reg-webfont.ttf", viewHolder.timeTitleTextView);
    } else {
      viewHolder.timeTitleTextView.setVisibility(View.GONE);
      viewHolder.estimatedTimeTextView.setVisibility(View.GONE);
    }
  }

  private void bindCookingMethod(CookTimersPopulatedViewHolder viewHolder, Timer timer) {
    if (!TextUtils.isEmpty(timer.getMethod())) {
      viewHolder.methodTitleTextView.setText(timer.getMethod());
      viewHolder.methodTitleTextView.setVisibility(View.VISIBLE);
      TypefaceUtils.applyTypeface("fonts/ProximaNova-Reg-webfont.ttf", viewHolder.methodTitleTextView);
    } else {
      viewHolder.methodTitleTextView.setVisibility(View.GONE);
    }
  }

  private void bindDoneness(CookTimersPopulatedViewHolder viewHolder, Timer timer) {
    // An empty doneness hides the whole field even when a temperature is set, since the
    // temperature is only shown after it. For example, "Medium" with "135°F" gives "Medium,
    // 135°F".
    if (!TextUtils.isEmpty(timer.getDoneness())) {
      // The separator goes only before a temperature, so a missing one gives "Medium".
      String text =
          timer.getDoneness() + (!TextUtils.isEmpty(timer.getTemperature())
              ? ", " + timer.getTemperature() : "");
      viewHolder.rarityAndTempTitleTextView.setText(text);
      viewHolder.rarityAndTempTitleTextView.setVisibility(View.VISIBLE);
      TypefaceUtils.applyTypeface("fonts/ProximaNova-Reg-webfont.ttf", viewHolder.rarityAndTempTitleTextView);
    } else {
      viewHolder.rarityAndTempTitleTextView.setVisibility(View.GONE);
    }
  }

  private void bindWeight(CookTimersPopulatedViewHolder viewHolder, Timer timer) {
    // Only a positive weight is shown, and zero or below hides the field. The ounces value is
    // turned into display text by AppUtils.getWeightInLbs.
    if (timer.getWeightInOunces() > 0) {
      viewHolder.weightTextView
          .setText(AppUtils.getWeightInLbs(viewHolder.itemView.getContext(), timer.getWeightInOunces()));
      viewHolder.weightTextView.setVisibility(View.VISIBLE);
      TypefaceUtils.applyTypeface("fonts/ProximaNova-Reg-webfont.ttf", viewHolder.weightTextView);
    } else {
      viewHolder.weightTextView.setVisibility(View.GONE);
    }
  }

  private void bindThickness(CookTimersPopulatedViewHolder viewHolder, Timer timer) {
    if (!TextUtils.isEmpty(timer.getThickness())) {
      // Appends the thick_with_space string resource to the raw thickness text, so "1.5" is shown
      // as "1.5" followed by that suffix.
      String text = timer.getThickness() + viewHolder.thickTitleTextView.getContext().getResources()
          .getString(R.string.thick_with_space);
      viewHolder.thickTitleTextView.setText(text);
      viewHolder.thickTitleTextView.setVisibility(View.VISIBLE);
      TypefaceUtils.applyTypeface("fonts/ProximaNova-Reg-webfont.ttf", viewHolder.thickTitleTextView);
    } else {
      viewHolder.thickTitleTextView.setVisibility(View.GONE);
    }
  }

  private void bindMeatTitle(CookTimersPopulatedViewHolder viewHolder, Timer timer) {
    if (!TextUtils.isEmpty(timer.getMeat())) {
      viewHolder.meatTitleTextView.setText(timer.getMeat());
      viewHolder.meatTitleTextView.setVisibility(View.VISIBLE);
      TypefaceUtils.applyTypeface("fonts/ProximaNova-Reg-webfont.ttf", viewHolder.meatTitleTextView);
    } else {
      viewHolder.meatTitleTextView.setVisibility(View.GONE);
    }
  }

  @Override
  public int getItemCount() {
    return !BBUtils.isEmpty(mTimerCheckedStateObjectList) ? mTimerCheckedStateObjectList.size() : 0;
  }

  /**
   * Builds a list of the timers checked, deletes them and removes them from the adapter's
   * data structure
   */
  public void deleteCheckedTimers(Context c) {
    // Collects the checked entries first and removes them afterwards. Removing inside the first
    // loop would shift the indexes and skip the entry after each removed one.
    List<TimerCheckedStateObject> timersGettingDeleted = new ArrayList<>();
    for (int i = 0; i < mTimerCheckedStateObjectList.size(); i++) {
      if (mTimerCheckedStateObjectList.get(i).isSelected) {
        timersGettingDeleted.add(mTimerCheckedStateObjectList.get(i));
      }
    }
    for (int i = 0; i < timersGettingDeleted.size(); i++) {
      // Deletes the stored timer through Timer.delete, then drops its wrapper. The wrapper does
      // not override equals, so remove matches that exact object.
      Timer.delete(c, timersGettingDeleted.get(i).timer);
      mTimerCheckedStateObjectList.remove(timersGettingDeleted.get(i));
    }
    // When no timers remain and the context is an Activity, opens the no-timers landing screen and
    // finishes this one instead of showing an empty list. A non-Activity context only gets a
    // refresh.
    if (BBUtils.isEmpty(mTimerCheckedStateObjectList) && c instanceof Activity) {
      c.startActivity(new Intent(c, CreateTimerNoTimersLandingActivity.class));
      ((Activity) c).finish();
    } else {
      notifyDataSetChanged();
    }
  }

  /**
   * Chooses the launch path from how many rows are checked, with the ids gathered in list order.
   */
  public void startTimerClicked(final CookTimersPopulatedActivity activity) {
    List<Long> uniqueIds = new ArrayList<>();

    for (TimerCheckedStateObject timerObject : mTimerCheckedStateObjectList) {
      if (timerObject.isSelected) {
        uniqueIds.add(timerObject.timer.getUniqueId());
      }
    }

    // if count == 0, show dialog
    if (uniqueIds.size() == 0) {
      AppUtils.showSelectCookTimerDialogError(activity);
    }
    // if count == 1 launch beforeCookingActivity as start together
    else if (uniqueIds.size() == 1) {
      // Unboxes the single id into a one-element long array for the intent extra.
      startTimersTogether(activity, ArrayUtils.toPrimitive(uniqueIds.toArray(new Long[0])));
    }
    // if count > 1, show bottom sheet
    else {
      // With two or more timers checked, nothing is launched here; the activity's bottom sheet is
      // toggled instead.
      activity.toggleBottomSheet();
    }
  }

  /**
   * Launches with the ids of every checked timer, in list order.
   */
  public void startTimersTogether(Activity activity) {
    startTimersTogether(activity, constructSelectedTimersIdList());
  }

  /**
   * Passes request code 1, so the calling activity receives the result in onActivityResult under
   * that code.
   */
  public void startTimersTogether(Activity activity, long[] timerUniqueIds) {
    Intent intent = new Intent(activity, BeforeCookingActivity.class);
    intent.putExtra(BeforeCookingActivity.EXTRA_TIMER_UNIQUE_IDS, timerUniqueIds);
    // 0 = start together
    intent.putExtra(BeforeCookingActivity.EXTRA_TIMER_START_TOGETHER_OR_END_TOGETHER, Timer.START_TOGETHER);
    activity.startActivityForResult(intent, 1);
  }

  /**
   * Matches startTimersTogether except that it sends the END_TOGETHER mode.
   */
  public void endTimersTogether(final AppCompatActivity activity) {
    long[] timerUniqueIds = constructSelectedTimersIdList();
    Intent intent = new Intent(activity, BeforeCookingActivity.class);
    intent.putExtra(BeforeCookingActivity.EXTRA_TIMER_UNIQUE_IDS, timerUniqueIds);
    // 1 = end together
    intent.putExtra(BeforeCookingActivity.EXTRA_TIMER_START_TOGETHER_OR_END_TOGETHER, Timer.END_TOGETHER);
    activity.startActivityForResult(intent, 1);
  }

  private long[] getListOfAllTimerUniqueIds() {
    long timerUniqueIds[] = new long[mTimerCheckedStateObjectList.size()];
    for (int i = 0; i < mTimerCheckedStateObjectList.size(); i++) {
      timerUniqueIds[i] = mTimerCheckedStateObjectList.get(i).timer.getUniqueId();
    }
    return timerUniqueIds;
  }

  /**
   * Works in two passes: it gathers the selected ids into a list, then copies them into a
   * primitive array sized to that count. If nothing is selected, it returns an empty array.
   */
  private long[] constructSelectedTimersIdList() {
    List<Long> selectedTimerIds = new ArrayList<>();
    for (int i = 0; i < mTimerCheckedStateObjectList.size(); i++) {
      TimerCheckedStateObject timerCheckedStateObject = mTimerCheckedStateObjectList.get(i);
      if (timerCheckedStateObject.isSelected) {
        selectedTimerIds.add(timerCheckedStateObject.timer.getUniqueId());
      }
    }

    long timerUniqueIds[] = new long[selectedTimerIds.size()];
    for (int i = 0; i < selectedTimerIds.size(); i++) {
      timerUniqueIds[i] = selectedTimerIds.get(i);
    }
    return timerUniqueIds;
  }

  /**
   * Pairs a timer with its checkbox flag, and isSelected starts false.
   */
  private static final class TimerCheckedStateObject {
    Timer timer;
    boolean isSelected;

    private TimerCheckedStateObject(Timer timer) {
      this.timer = timer;
    }
  }

  /**
   * Looks up each row's views once, when the row is created, so binding does not search the layout
   * again.
   */
  private static final class CookTimersPopulatedViewHolder extends RecyclerView.ViewHolder {

    CheckBox timerSelectionCheckbox;
    TextView meatTitleTextView;
    TextView weightTextView;
    TextView thickTitleTextView;
    TextView rarityAndTempTitleTextView;
    TextView methodTitleTextView;
    TextView estimatedTimeTextView;
    TextView timeTitleTextView;

    private CookTimersPopulatedViewHolder(View view) {
      super(view);
      timerSelectionCheckbox = view.findViewById(R.id.select_cook_row);
      meatTitleTextView = view.findViewById(R.id.meat_title);
      weightTextView = view.findViewById(R.id.weight);
      thickTitleTextView = view.findViewById(R.id.thick_title);
      rarityAndTempTitleTextView = view.findViewById(R.id.rarity_and_temp_title);
      methodTitleTextView = view.findViewById(R.id.method_title);
      estimatedTimeTextView = view.findViewById(R.id.est_total);
      timeTitleTextView = view.findViewById(R.id.time_title);
    }
  }

  /**
   * Called with the unique id of the tapped row's timer.
   */
  public interface ItemClickListener {
    void onClick(long uniqueId);
  }
}
