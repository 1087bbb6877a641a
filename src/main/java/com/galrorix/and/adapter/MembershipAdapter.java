/*
 * Shows one MembershipItem row per membership in the list given to the constructor, and each row
 * binds itself from its MMembership. A null or empty list gives no rows.
 */
package com.galrorix.and.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.galrorix.and.model.account.MMembership;
import com.galrorix.and.view.MembershipItem;

import java.util.List;

import utils.BBUtils;

public class MembershipAdapter extends RecyclerView.Adapter {

  private List<MMembership> mMemberships;
  private int mActivePosition = -1;

  public MembershipAdapter(List<MMembership> memberships) {
    // Keeps the caller's list reference, so later changes to it appear after the next refresh.
    mMemberships = memberships;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return new MembershipItemViewHolder(new MembershipItem(parent.getContext()));
  }

  @Override
  public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
    ((MembershipItem) holder.itemView).bindData(mMemberships.get(position));
  }

  @Override
  public int getItemCount() {
    return BBUtils.isEmpty(mMemberships) ? 0 : mMemberships.size();
  }

  private static final class MembershipItemViewHolder extends RecyclerView.ViewHolder {

    public MembershipItemViewHolder(View view) {
      super(view);
    }
  }
}
