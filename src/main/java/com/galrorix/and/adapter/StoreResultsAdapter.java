/*
 * Shows a list of Store objects in a RecyclerView with one StoreResultsItem per row, binding each
 * row with its position, its store and one click listener shared by all rows.
 */
package com.galrorix.and.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.galrorix.and.model.store.Store;
import com.galrorix.and.view.StoreResultsItem;

import java.util.List;

import utils.BBUtils;

public class StoreResultsAdapter extends RecyclerView.Adapter {

    private List<Store> mStores;
    private View.OnClickListener mOnClickListener;

    public StoreResultsAdapter(List<Store> stores, View.OnClickListener onStoreItemClickListener){
        mStores = stores;
        mOnClickListener = onStoreItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new StoresResultsViewHolder(new StoreResultsItem(parent.getContext()));
    }

    /**
     * The same listener instance passed to the constructor goes to every row.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((StoreResultsItem)holder.itemView).bindData(position, mStores.get(position), mOnClickListener);
    }

    @Override
    public int getItemCount() {
        // The row count is zero whenever BBUtils.isEmpty flags the list.
        return BBUtils.isEmpty(mStores) ? 0 : mStores.size();
    }

    /**
     * Only the reference is replaced and nothing is notified here, so the caller has to notify the
     * adapter for the rows to refresh.
     */
    public void setStores(List<Store> stores) {
        mStores = stores;
    }

    private static final class StoresResultsViewHolder extends RecyclerView.ViewHolder {

        public StoresResultsViewHolder(View view) {
            super(view);
        }
    }
}
