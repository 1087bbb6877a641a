/*
 * Shows the cooking guides for one category as CookingGuideItem rows, and tracks the last expanded
 * row. setGuides swaps in a new list and redraws. Each bound row gets a callback that fires once
 * its minimizing finishes. If that guide was not yet expanded, the previously expanded view is
 * collapsed, this one is expanded and rebound, and the list scrolls so the row sits at the top.
 * Every callback ends by hiding the progress bar of the hosting CookingGuidesActivity, so the
 * row's context must be that activity.
 */
package com.galrorix.and.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galrorix.and.activity.cookingguides.CookingGuidesActivity;
import com.galrorix.and.model.MCookingGuideItem;
import com.galrorix.and.timer.database.TimerDatabaseManager;
import com.galrorix.and.view.CookingGuideItem;

import java.util.ArrayList;
import java.util.List;

import utils.BBUtils;

public class CookingAdapter extends RecyclerView.Adapter {

  private List<MCookingGuideItem> mGuides = new ArrayList<MCookingGuideItem>();
  /**
   * The view most recently expanded, collapsed when another row opens. It starts null.
   */
  private CookingGuideItem mOldExpandedView;
  /**
   * The category passed to every bindData call. The constructor replaces the steak default.
   */
  private int mCategory = TimerDatabaseManager.CATEGORY_STEAK;
  /**
   * Must be a LinearLayoutManager, because the expand path casts it in order to scroll.
   */
  private RecyclerView.LayoutManager mRecyclerViewLayoutManager;

  public CookingAdapter(RecyclerView.LayoutManager recyclerViewLayoutManager,
      int category) {
    this.mRecyclerViewLayoutManager = recyclerViewLayoutManager;
    this.mCategory = category;
  }

  public void setGuides(List<MCookingGuideItem> guides) {
    // Keeps the caller's list reference itself, so later changes to that list show up on the next
    // redraw.
    this.mGuides = guides;
    notifyDataSetChanged();
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    CookingGuideItem view = new CookingGuideItem(parent.getContext());
    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    // Uses full width and content height, so each guide row spans the list and grows as it
    // expands.
    view.setLayoutParams(layoutParams);
    return new CookTypeItemRowViewHolder(view);
  }

  @Override
  public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
    ((CookingGuideItem) holder.itemView).bindData(mCategory, mGuides.get(position), position);
    ((CookingGuideItem) holder.itemView).setOnAllMinimizationsCompleteListener(
        new CookingGuideItem.IOnAllMinimizationsCompleteListener() {
          @Override
          public void onAllMinimizationsComplete(CookingGuideItem item,
              MCookingGuideItem cookingGuideItem, int originalPosition) {
            if (cookingGuideItem.isExpanded()) {
              ((CookingGuideItem) holder.itemView).bindData(mCategory, cookingGuideItem, originalPosition);
            } else {
              if (!BBUtils.isEmpty(mOldExpandedView)) {
                mOldExpandedView.setExpandableMeatLayout(false);
              }
              item.setExpandableMeatLayout(true);
              ((CookingGuideItem) holder.itemView).bindData(mCategory, cookingGuideItem, originalPosition);
              LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerViewLayoutManager;
              // An offset of 0 places the expanded row's top at the top edge of the list.
              layoutManager.scrollToPositionWithOffset(originalPosition, 0);
              mOldExpandedView = item;
            }
            ((CookingGuidesActivity) holder.itemView.getContext()).hideProgressBar();
          }
        });
  }

  @Override
  public int getItemCount() {
    return !BBUtils.isEmpty(mGuides) ? mGuides.size() : 0;
  }

  private static final class CookTypeItemRowViewHolder extends RecyclerView.ViewHolder {

    private CookTypeItemRowViewHolder(View view) {
      super(view);
    }
  }
}
