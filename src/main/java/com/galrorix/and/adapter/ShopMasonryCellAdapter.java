/*
 * Groups a flat list of shop instances into rows of one, two or three items and shows each row in
 * a RecyclerView with a layout picked by its position. The constructor runs
 * buildListOfListOfInstances once, so the grouping is fixed for the adapter's life.
 * getItemViewType gives the first three rows types 1, 2 and 3 and alternates 4 and 5 after that,
 * and onCreateViewHolder and onBindViewHolder switch on that same type to build the view and bind
 * as many instances as the row holds.
 */
package com.galrorix.and.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.galrorix.and.model.cms.shop.MCmsShopInstance;
import com.galrorix.and.view.ShopMasonryCellOption1And2;
import com.galrorix.and.view.ShopMasonryCellOption3;
import com.galrorix.and.view.ShopMasonryCellOption4And5;

import java.util.ArrayList;
import java.util.List;

import utils.BBUtils;

public final class ShopMasonryCellAdapter extends RecyclerView.Adapter {

    /**
     * Each inner list is one adapter row: rows 0 and 1 hold one instance, row 2 holds two and each
     * later row holds three, which matches how many instances each view type binds.
     */
    private List<List<MCmsShopInstance>> mListOfListOfInstances;

    public ShopMasonryCellAdapter(List<MCmsShopInstance> shopInstances){
        mListOfListOfInstances = new ArrayList<>();
        buildListOfListOfInstances(shopInstances);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType){
            case 1:
                return new ShopMasonryCellViewHolder(new ShopMasonryCellOption1And2(parent.getContext(), ShopMasonryCellOption1And2.CELL_OPTION_1));
            case 2:
                return new ShopMasonryCellViewHolder(new ShopMasonryCellOption1And2(parent.getContext(), ShopMasonryCellOption1And2.CELL_OPTION_2));
            case 3:
                return new ShopMasonryCellViewHolder(new ShopMasonryCellOption3(parent.getContext()));
            case 4:
                return new ShopMasonryCellViewHolder(new ShopMasonryCellOption4And5(parent.getContext(), ShopMasonryCellOption4And5.CELL_OPTION_4));
            case 5:
                return new ShopMasonryCellViewHolder(new ShopMasonryCellOption4And5(parent.getContext(), ShopMasonryCellOption4And5.CELL_OPTION_5));
            default:
                return new ShopMasonryCellViewHolder(new ShopMasonryCellOption1And2(parent.getContext(), ShopMasonryCellOption1And2.CELL_OPTION_1));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        List<MCmsShopInstance> instances = mListOfListOfInstances.get(position);
        if(BBUtils.isEmpty(instances)) {
            return;
        }
        switch (holder.getItemViewType()){
            case 1:
                // Types 1 and 2 share one view class, differing only in the cell option passed at
                // creation, and bind just the first instance.
                if(instances.size() > 0  && !BBUtils.isEmpty(instances.get(0)) ) {
                    ((ShopMasonryCellOption1And2) holder.itemView).bindData(instances.get(0));
                }
                break;
            case 2:
                if(instances.size() > 0  && !BBUtils.isEmpty(instances.get(0)) ) {
                    ((ShopMasonryCellOption1And2) holder.itemView).bindData(instances.get(0));
                }
                break;
            case 3:
                // Type 3 needs two instances; if either is flagged by BBUtils.isEmpty the cell is
                // left unbound.
                if(instances.size() > 1 && !BBUtils.isEmpty(instances.get(0)) && !BBUtils.isEmpty(instances.get(1)))  {
                    ((ShopMasonryCellOption3) holder.itemView).bindData(instances.get(0), instances.get(1));
                }
                break;
            case 4:
                // Types 4 and 5 need three instances and bind them in list order.
                if(instances.size() > 2 && !BBUtils.isEmpty(instances.get(0)) && !BBUtils.isEmpty(instances.get(1)) && !BBUtils.isEmpty(instances.get(2)))  {
                    ((ShopMasonryCellOption4And5) holder.itemView).bindData(instances.get(0), instances.get(1), instances.get(2));
                }
                break;
            case 5:
                if(instances.size() > 2 && !BBUtils.isEmpty(instances.get(0)) && !BBUtils.isEmpty(instances.get(1)) && !BBUtils.isEmpty(instances.get(2)))  {
                    ((ShopMasonryCellOption4And5) holder.itemView).bindData(instances.get(0), instances.get(1), instances.get(2));
                }
                break;
        }
    }

    /**
     * The index i advances by the size of each chunk it takes, e.g. 10 items give rows [0], [1],
     * [2,3], [4,5,6], [7,8,9]. A trailing chunk that cannot be filled ends the walk and is
     * dropped: with 9 items i reaches 7 with only two items left, so items 7 and 8 never appear,
     * and with 3 items item 2 is dropped.
     */
    private void buildListOfListOfInstances(List<MCmsShopInstance> shopInstances){
        if(BBUtils.isEmpty(shopInstances)){
            return;
        }

        int size = shopInstances.size();

        int i = 0;
        while (i < size) {
            List<MCmsShopInstance> list = new ArrayList<>();
                // The switch is on the item index, not the row count; once i passes 2 it never
                // hits cases 0, 1 or 2 again, so every later row uses the three-item branch.
                switch (i){
                    case 0:
                    case 1:
                        list.add(shopInstances.get(i));
                        mListOfListOfInstances.add(list);
                        i++;
                        break;
                    case 2:
                        if((i + 1) < size) {
                            list.add(shopInstances.get(i));
                            list.add(shopInstances.get(i + 1));
                            mListOfListOfInstances.add(list);
                            i+=2;
                        } else {
                            return;
                        }
                        break;
                    default:
                        if((i + 2) < size) {
                            list.add(shopInstances.get(i));
                            list.add(shopInstances.get(i + 1));
                            list.add(shopInstances.get(i + 2));
                            mListOfListOfInstances.add(list);
                            i+=3;
                        } else {
                            return;
                        }

                }

        }
    }

    @Override
    public int getItemCount() {
        return !BBUtils.isEmpty(mListOfListOfInstances) ? mListOfListOfInstances.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        switch (position){
            case 0:
                return 1;
            case 1:
                return 2;
            case 2:
                return 3;
            default:
                // From row 3 on, odd rows get type 4 and even rows type 5, e.g. rows 3, 4, 5, 6
                // give 4, 5, 4, 5.
                return position % 2 == 0 ? 5 : 4;
        }
    }

    private static final class ShopMasonryCellViewHolder extends RecyclerView.ViewHolder {

        private ShopMasonryCellViewHolder(View view) {
            super(view);
        }
    }
}
