/*
 * Shows one shop item's instances in a three-column grid whose first cell fills the whole top row.
 * newInstance stores the item in the argument bundle, onCreate reads it into mShopItem, and
 * trackPageView and onCreateView both rely on it afterwards. onCreateView builds the RecyclerView,
 * adds the span lookup and spacing decoration, and attaches the adapter only when there are
 * instances.
 */
package com.galrorix.and.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.and.galrorix.R;
import com.galrorix.and.adapter.ShopGridCellAdapter;
import com.galrorix.and.analytics.base.BaseOmahaAnalytics;
import com.galrorix.and.model.cms.shop.MShopItem;

import utils.BBUtils;

public class ShopGridChildFragment extends ShopChildFragment {
    /**
     * Key under which newInstance stores the item and onCreate reads it back, so both must use
     * this same constant.
     */
    private static String ARG_SHOP_ITEM = "com.galrorix.and.fragment.ShopGridChildFragment.ARG_SHOP_ITEM";

    public static ShopGridChildFragment newInstance(MShopItem shopItem) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(ARG_SHOP_ITEM, shopItem);
        ShopGridChildFragment fragment = new ShopGridChildFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private MShopItem mShopItem;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShopItem = getArguments().getParcelable(ARG_SHOP_ITEM);
    }

    @Override
    protected void trackPageView() {
        // The page view is logged under "shop", with the item's title as the extra value.
        BaseOmahaAnalytics.getInstance().trackPageViewWithExtra(getActivity(), "shop", mShopItem.getTitle());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RecyclerView rv = (RecyclerView) inflater.inflate(R.layout.full_screen_recycler_view, container, false);

        // With three columns and position 0 taking three spans, position 0 fills row one,
        // positions 1 to 3 fill row two, and 4 to 6 fill row three.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The first cell spans the whole row.
                switch(position) {
                    case 0: return 3;

                    default: return 1;
                }
            }
        });
        rv.setLayoutManager(layoutManager);
        configureRecyclerViewForEvenGridSpacing(rv);

        // When the item or its instance list is empty, no adapter is set and the grid shows
        // nothing.
        if (!BBUtils.isEmpty(mShopItem) && !BBUtils.isEmpty(mShopItem.getShopInstances())) {
            rv.setAdapter(new ShopGridCellAdapter(mShopItem.getShopInstances()));
        }

        return rv;
    }

    private void configureRecyclerViewForEvenGridSpacing(RecyclerView rv) {
        // Turning off clipping lets the first cell draw into the right padding, where its negative
        // margin pushes it.
        rv.setClipChildren(false);
        rv.setClipToPadding(false);
        rv.setPadding(0, 0, getResources().getDimensionPixelSize(com.bb.toolbelt.R.dimen.spacing), 0);
        rv.addItemDecoration(new RecyclerView.ItemDecoration() {

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // A view with no adapter position (-1) matches neither branch and gets no offset.
                int position = parent.getChildAdapterPosition(view);
                if(position == 0){
                    GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) view.getLayoutParams();
                    // The negative right margin cancels the list's right padding so the header
                    // reaches full width, and the bottom margin separates it from the grid.
                    lp.setMargins(0, 0, getResources().getDimensionPixelSize(com.bb.toolbelt.R.dimen.spacing) * -1, getResources().getDimensionPixelSize(com.bb.toolbelt.R.dimen.spacing));
                } else if (position > 0) {
                    int spacing = getResources().getDimensionPixelSize(com.bb.toolbelt.R.dimen.spacing);
                    // Each grid cell gets one spacing unit on its left, and the list's right
                    // padding closes the row, so three cells sit between four equal gaps.
                    outRect.left = spacing;
                }
            }
        });
    }


}
