/*
 * Backs an address search list whose first row is always a current-location item, followed by one
 * row per address result. Positions after 0 map to address index position minus one. The row count
 * is therefore the number of results plus one, and a null or empty result list still gives the
 * single current-location row. Both row types share one click listener, which receives the row
 * type and an address. setAddresses replaces the stored results without notifying the list, so
 * callers refresh it themselves.
 */
package com.galrorix.and.adapter;

import android.location.Address;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IntDef;
import androidx.recyclerview.widget.RecyclerView;

import com.galrorix.and.view.GoogleAddressSearchCurrentLocationItem;
import com.galrorix.and.view.GoogleAddressSearchResultItem;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

import utils.BBUtils;

public class GoogleAddressAdapter extends RecyclerView.Adapter {

  /**
   * Limits view type values to the two constants during compile-time checks. SOURCE retention
   * means the annotation is gone at runtime.
   */
  @Retention(RetentionPolicy.SOURCE)
  @IntDef({VIEW_TYPE_CURRENT_LOCATION, VIEW_TYPE_ADDRESS_ITEM})
  public @interface ItemViewType {
  }

  public static final int VIEW_TYPE_CURRENT_LOCATION = 0;
  public static final int VIEW_TYPE_ADDRESS_ITEM = 1;

  private List<Address> mAddresses = new ArrayList<>();
  private OnItemClickListener mOnClickListener;

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    RecyclerView.ViewHolder holder;
    // Any unknown view type falls back to an address result row.
    switch (viewType) {
      case VIEW_TYPE_CURRENT_LOCATION:
        holder = new GMapsSearchViewHolder(new GoogleAddressSearchCurrentLocationItem(parent.getContext()));
        break;
      case VIEW_TYPE_ADDRESS_ITEM:
        holder = new GMapsSearchViewHolder(new GoogleAddressSearchResultItem(parent.getContext()));
        break;
      default:
        holder = new GMapsSearchViewHolder(new GoogleAddressSearchResultItem(parent.getContext()));
        break;
    }
    return holder;
  }

  @Override
  public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
    // The row type comes from the position alone, matching getItemViewType.
    int viewType = getItemViewType(position);

    switch (viewType) {
      case VIEW_TYPE_CURRENT_LOCATION:
        ((GoogleAddressSearchCurrentLocationItem) holder.itemView).setOnGMapsItemClickListener(mOnClickListener);
        break;
      case VIEW_TYPE_ADDRESS_ITEM:
        // position 0 is the current location view
        int index = position - 1;
        ((GoogleAddressSearchResultItem) holder.itemView).bindData(mAddresses.get(index), mOnClickListener);
        break;
    }
  }

  @Override
  public int getItemCount() {
    if (!BBUtils.isEmpty(mAddresses)) {
      return mAddresses.size() + 1; // for the current location view
    }
    return 1; // for the current location view
  }

  public void setAddresses(List<Address> addresses) {
    // Clears the list and then copies into it, so the stored list stays this adapter's own and a
    // null input simply empties it.
    mAddresses.clear();
    if (!BBUtils.isEmpty(addresses)) {
      mAddresses.addAll(addresses);
    }
  }

  public List<Address> getAddresses() {
    // Returns the live internal list, so changes made by the caller alter what the adapter shows.
    return mAddresses;
  }

  public void setOnItemClickListener(OnItemClickListener onClickListener) {
    mOnClickListener = onClickListener;
  }

  @Override
  @ItemViewType
  public int getItemViewType(int position) {
    if (position == 0) {
      return VIEW_TYPE_CURRENT_LOCATION;
    }
    return VIEW_TYPE_ADDRESS_ITEM;
  }

  private static final class GMapsSearchViewHolder extends RecyclerView.ViewHolder {

    public GMapsSearchViewHolder(View view) {
      super(view);
    }
  }

  public interface OnItemClickListener {
    void onItemSelected(@ItemViewType int viewType, Address address);
  }
}
