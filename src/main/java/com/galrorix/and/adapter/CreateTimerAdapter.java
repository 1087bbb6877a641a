/*
 * Lists timer categories from an array of string resource ids, with each row showing a title and
 * an icon, and reports the tapped category number to the listener. Binding maps each known title
 * id to its icon and its category constant.
 */
package com.galrorix.and.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.and.galrorix.R;
import com.galrorix.and.timer.database.TimerDatabaseManager;
import com.galrorix.and.util.AppUtils;
import com.galrorix.and.util.TypefaceUtils;

import utils.BBUtils;

public class CreateTimerAdapter extends RecyclerView.Adapter {

  private final ClickListener mListener;
  /**
   * String resource ids, one per row, in display order.
   */
  private int[] mTitles;

  public CreateTimerAdapter(int[] titles, ClickListener listener) {
    mTitles = titles;
    mListener = listener;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    return new CreateTimerViewHolder(
        inflater.inflate(R.layout.timer_recyclerview_item, parent, false));
  }

  @Override
  public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
    final CreateTimerViewHolder viewHolder = (CreateTimerViewHolder) holder;
    AppUtils.addStateListPressedSelector(viewHolder.itemView.getContext(), viewHolder.itemView,
        R.color.view_pressed, com.bb.toolbelt.R.color.white);
    // category numbers: 1 = steak, 2 = seafood, 3 = roasts, 4 = bbq
    int title = mTitles[position];
    // Compares resource ids rather than text. A title id outside these four leaves the row's text,
    // icon and click listener as they were.
    if (title == R.string.steak_lowercase) {
      configureRow(mTitles[position], R.drawable.steak_icon, viewHolder, TimerDatabaseManager.CATEGORY_STEAK);
    } else if (title == R.string.fish_lowercase) {
      configureRow(mTitles[position], R.drawable.seafood_icon, viewHolder, TimerDatabaseManager.CATEGORY_FISH);
    } else if (title == R.string.roasts_lowercase) {
      configureRow(mTitles[position], R.drawable.roasts_icon, viewHolder, TimerDatabaseManager.CATEGORY_ROASTS);
    } else if (title == R.string.bbq) {
      configureRow(mTitles[position], R.drawable.bbq_icon, viewHolder, TimerDatabaseManager.CATEGORY_BBQ);
    }
  }

  /**
   * The title is a string resource id, so setText resolves it to text.
   */
  private void configureRow(int title, int icon, CreateTimerViewHolder viewHolder,
      final int category) {
    viewHolder.categoryTitleView.setText(title);
    TypefaceUtils.applyTypeface("fonts/ProximaNova-Thin-webfont.ttf", viewHolder.categoryTitleView);
    viewHolder.categoryIcon.setImageResource(icon);
    // The listener is replaced on each bind, so a recycled holder reports its current row's
    // category.
    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        mListener.onClick(category);
      }
    });
  }

  @Override
  public int getItemCount() {
    // A null or empty array gives zero rows.
    return !BBUtils.isEmpty(mTitles) ? mTitles.length : 0;
  }

  private static final class CreateTimerViewHolder extends RecyclerView.ViewHolder {

    ImageView categoryIcon;
    TextView categoryTitleView;

    private CreateTimerViewHolder(View view) {
      super(view);
      categoryIcon = view.findViewById(R.id.category_icon);
      categoryTitleView = view.findViewById(R.id.category_title);
    }
  }

  public interface ClickListener {
    void onClick(int categoryNum);
  }
}
