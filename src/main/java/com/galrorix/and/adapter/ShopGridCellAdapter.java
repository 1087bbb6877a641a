/*
 * Lays out shop instances in a RecyclerView grid where the first cell uses a ShopGridCellOption1
 * view and every later cell uses a ShopGridCellOption2 view. getItemViewType maps a position to
 * type 1 or 2, onCreateViewHolder builds the view for that type, and onBindViewHolder casts the
 * item view by the same type before binding, so the three switches have to agree on the type
 * numbers.
 */
package com.galrorix.and.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.galrorix.and.model.cms.shop.MCmsShopInstance;
import com.galrorix.and.view.ShopGridCellOption1;
import com.galrorix.and.view.ShopGridCellOption2;

import java.util.List;

import utils.BBUtils;

public final class ShopGridCellAdapter extends RecyclerView.Adapter {
    private List<MCmsShopInstance> mShopInstances;

    public ShopGridCellAdapter(List<MCmsShopInstance> shopInstances){
        mShopInstances = shopInstances;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than 1 or 2 falls back to the Option1 view.
        switch (viewType){
            case 1:
                return new ShopGridCellViewHolder(new ShopGridCellOption1(parent.getContext()));
            case 2:
                return new ShopGridCellViewHolder(new ShopGridCellOption2(parent.getContext()));
            default:
                return new ShopGridCellViewHolder(new ShopGridCellOption1(parent.getContext()));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // When BBUtils.isEmpty flags the list, the holder is returned unbound.
        if(BBUtils.isEmpty(mShopInstances)){
            return;
        }

        switch (holder.getItemViewType()){
            case 1:
                // An item that BBUtils.isEmpty flags is skipped, so a recycled cell keeps whatever
                // it showed before.
                if(!BBUtils.isEmpty(mShopInstances.get(position))){
                    ((ShopGridCellOption1)holder.itemView).bindData(mShopInstances.get(position));
                }
                break;
            case 2:
                if(!BBUtils.isEmpty(mShopInstances.get(position))){
                    ((ShopGridCellOption2)holder.itemView).bindData(mShopInstances.get(position));
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        return !BBUtils.isEmpty(mShopInstances) ? mShopInstances.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 gets type 1 and every other position type 2, e.g. positions 0, 1, 2 give 1,
        // 2, 2.
        switch (position){
            case 0:
                return 1;
            default:
                return 2;
        }
    }

    private static final class ShopGridCellViewHolder extends RecyclerView.ViewHolder {

        private ShopGridCellViewHolder(View view) {
            super(view);
        }
    }
}
