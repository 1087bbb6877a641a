/*
 * Supplies one fragment per shop item to a ViewPager, choosing the fragment class from the item's
 * page title. getItem asks getPageTitle for the title and creates a grid fragment when it equals
 * "category" ignoring case, and a masonry fragment otherwise.
 */
package com.galrorix.and.adapter;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.galrorix.and.fragment.ShopGridChildFragment;
import com.galrorix.and.fragment.ShopMasonryChildFragment;
import com.galrorix.and.model.cms.shop.MShopItem;

import java.util.List;

import utils.BBUtils;

public class ShopViewPagerFragmentAdapter extends FragmentStatePagerAdapter {

    private List<MShopItem> mShopItems;

    public ShopViewPagerFragmentAdapter(FragmentManager fm, List<MShopItem> shopItems) {
        super(fm);
        mShopItems = shopItems;
    }

    @Override
    public Fragment getItem(int position) {
        // getPageTitle returns an empty string when the item or its title is missing, so such
        // items always get the masonry fragment.
        return "category".equalsIgnoreCase(getPageTitle(position).toString()) ? ShopGridChildFragment.newInstance(mShopItems.get(position)) :
                ShopMasonryChildFragment.newInstance(mShopItems.get(position));
    }

    @Override
    public int getCount() {
        return !BBUtils.isEmpty(mShopItems) ? mShopItems.size() : 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Upper-casing the title does not change the case-insensitive comparison in getItem; e.g.
        // a title of "Category" shows as "CATEGORY" and still selects the grid fragment.
        return !BBUtils.isEmpty(mShopItems) && !BBUtils.isEmpty(mShopItems.get(position)) && !TextUtils.isEmpty(mShopItems.get(position).getTitle()) ?
                mShopItems.get(position).getTitle().toUpperCase() : "";
    }
}
