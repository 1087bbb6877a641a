/*
 * Shows one shop item's instances as a vertical list. newInstance stores the item in the argument
 * bundle and onCreate reads it into mShopItem. trackPageView and onCreateView then use it to log
 * the page and fill the list.
 */
package com.galrorix.and.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.and.galrorix.R;
import com.galrorix.and.adapter.ShopMasonryCellAdapter;
import com.galrorix.and.analytics.base.BaseOmahaAnalytics;
import com.galrorix.and.model.cms.shop.MShopItem;

import utils.BBUtils;

public class ShopMasonryChildFragment extends ShopChildFragment {
    /**
     * Key shared by newInstance and onCreate, so the item written to the bundle is the one read
     * back.
     */
    private static String ARG_SHOP_ITEM = "com.galrorix.and.fragment.ShopMasonryChildFragment.ARG_SHOP_ITEM";

    public static ShopMasonryChildFragment newInstance(MShopItem shopItem) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(ARG_SHOP_ITEM, shopItem);
        ShopMasonryChildFragment fragment = new ShopMasonryChildFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private MShopItem mShopItem;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView and trackPageView, which both read mShopItem.
        mShopItem = getArguments().getParcelable(ARG_SHOP_ITEM);
    }

    @Override
    protected void trackPageView() {
        BaseOmahaAnalytics.getInstance().trackPageViewWithExtra(getActivity(), "shop", mShopItem.getTitle());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RecyclerView rv = (RecyclerView) inflater.inflate(R.layout.full_screen_recycler_view, container, false);

        // LinearLayoutManager lays items out vertically by default.
        rv.setLayoutManager(new LinearLayoutManager(getContext()));

        // When the item or its instance list is empty, no adapter is set and the list stays blank.
        if (!BBUtils.isEmpty(mShopItem) && !BBUtils.isEmpty(mShopItem.getShopInstances())) {
            rv.setAdapter(new ShopMasonryCellAdapter(mShopItem.getShopInstances()));
        }

        return rv;
    }
}
