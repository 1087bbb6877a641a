/*
 * Shows one PromoItem row per promo instance in the constructor's list, and each view binds its
 * own data. A null or empty list gives zero rows.
 */
package com.galrorix.and.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.galrorix.and.model.cms.rewards.MCmsRewardsPromoInstance;
import com.galrorix.and.view.PromoItem;

import java.util.List;

import utils.BBUtils;

public class PromosAdapter extends RecyclerView.Adapter {

  private List<MCmsRewardsPromoInstance> mPromos;

  public PromosAdapter(List<MCmsRewardsPromoInstance> promos) {
    // Keeps the caller's list reference, so later changes to it appear after the next refresh.
    mPromos = promos;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return new PromoItemViewHolder(new PromoItem(parent.getContext()));
  }

  @Override
  public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
    ((PromoItem) holder.itemView).bindData(mPromos.get(position));
  }

  @Override
  public int getItemCount() {
    return BBUtils.isEmpty(mPromos) ? 0 : mPromos.size();
  }

  private static final class PromoItemViewHolder extends RecyclerView.ViewHolder {

    public PromoItemViewHolder(View view) {
      super(view);
    }
  }
}
