/*
 * Builds the shop screen as a ViewPager of CMS shop items with a TabLayout tied to it. After setup
 * it finds each tab's text view to add a shadow and to bold the selected tab's font, then widens
 * the tab margins after layout so the tabs spread across the screen. On each page change it
 * restyles the tabs and tells every page fragment whether it is the visible one, which drives
 * page-view tracking in the pages. Up to four tab labels are kept; any tab after the fourth gets
 * the shadow but no font changes.
 */
package com.galrorix.and.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.and.galrorix.R;
import com.google.android.material.tabs.TabLayout;
import com.galrorix.and.adapter.ShopViewPagerFragmentAdapter;
import com.galrorix.and.util.CmsManager;
import com.galrorix.and.util.TypefaceUtils;

import utils.BBUtils;

public class ShopFragment extends Fragment {

    /**
     * Tab indexes equal ViewPager page positions, so the same constants serve for tab labels and
     * pages.
     */
    private static final int FIRST_TAB = 0;
    private static final int SECOND_TAB = 1;
    private static final int THIRD_TAB = 2;
    private static final int FOURTH_TAB = 3;

    private ViewPager vViewPager;
    private TabLayout vTabLayout;
    private TextView vFirstTabText;
    private TextView vSecondTabText;
    private TextView vThirdTabText;
    private TextView vFourthTabText;

    public ShopFragment() {

    }

    public static ShopFragment newInstance() {
        return new ShopFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.shop_fragment_layout, container, false);
        vViewPager = view.findViewById(R.id.view_pager);
        vTabLayout = view.findViewById(R.id.tabs);
        // The child fragment manager makes the pages owned by this fragment rather than by the
        // activity.
        vViewPager.setAdapter(new ShopViewPagerFragmentAdapter(getChildFragmentManager(), CmsManager.getShopItems(getContext())));
        vTabLayout.setupWithViewPager(vViewPager);
        // The label lookup must run before styling, because styleTabLayoutTextViews reads the
        // stored text views.
        initTabLayoutTextViews();
        styleTabLayoutTextViews();
        // onPageSelected does not fire for the initial page, so the first page is marked visible
        // here by hand.
        setFragmentVisibleHint(FIRST_TAB);

        vViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                styleTabLayoutTextViews();
                setFragmentVisibleHint(position);
            }
        });
        return view;
    }

    private void setFragmentVisibleHint(int position) {
        // marks only the page at the given position as visible, so its page view gets tracked
        for (int i = 0; i < vViewPager.getAdapter().getCount(); i++) {
            // The cast requires the pager's adapter to be a FragmentStatePagerAdapter.
            Fragment fragment = ((FragmentStatePagerAdapter) vViewPager.getAdapter()).getItem(i);
            // Entries the utility treats as empty are skipped and get no visibility hint.
            if (!BBUtils.isEmpty(fragment)){
                if (position == i) {
                    fragment.setUserVisibleHint(true);
                } else {
                    fragment.setUserVisibleHint(false);
                }
            }
        }
    }

    private void initTabLayoutTextViews() {
        // The tab strip is the TabLayout's first child; each tab view's own children are scanned
        // for its TextView.
        ViewGroup vTabStrip = (ViewGroup) vTabLayout.getChildAt(0);
        int tabsCount = vTabStrip.getChildCount();
        for (int i = 0; i < tabsCount; i++) {
            ViewGroup tabViewGroupChild = (ViewGroup) vTabStrip.getChildAt(i);
            int tabChildCount = tabViewGroupChild.getChildCount();
            for (int j = 0; j < tabChildCount; j++) {
                View tabViewChild = tabViewGroupChild.getChildAt(j);
                if (tabViewChild instanceof TextView) {
                    TextView headerText = (TextView) tabViewChild;
                    // Shadow with blur radius 8 and offset 3 px right and 3 px down.
                    headerText.setShadowLayer(8, 3, 3, Color.parseColor("#b4000000"));
                    switch (i) {
                        case FIRST_TAB:
                            vFirstTabText = headerText;
                            break;
                        case SECOND_TAB:
                            vSecondTabText = headerText;
                            break;
                        case THIRD_TAB:
                            vThirdTabText = headerText;
                            break;
                        case FOURTH_TAB:
                            vFourthTabText = headerText;
                            break;
                    }
                }
            }
        }
        handleAdjustMargins(vTabStrip, tabsCount);
    }

    private void handleAdjustMargins(ViewGroup vTabStrip, int tabsCount) {
        // once laid out, spread the tabs over the screen width by widening their side margins
        final int actualScreenWidth = BBUtils.getActualScreenSize(getActivity()).x;
        vTabStrip.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // Removed first so the margins are set only once, since changing the layout params
                // triggers another layout pass.
                vTabStrip.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // The layout can finish after the fragment is detached, when getResources would
                // throw.
                if (!isAdded()) {
                    return;
                }

                if (tabsCount > 0) {
                    int defaultTabMargin = getResources().getDimensionPixelOffset(R.dimen.tabs_default_margin);
                    // Splits the free width into one share per tab side, e.g. screen 1080, strip
                    // 680 and 4 tabs gives 400 / 8 = 50 px per side.
                    int dynamicTabMargin = (actualScreenWidth - vTabStrip.getWidth()) / (tabsCount * 2);
                    // The default margin is the floor, which also covers a strip wider than the
                    // screen, where the computed share is negative.
                    int desiredTabMargin = Math.max(defaultTabMargin, dynamicTabMargin);
                    for (int i = 0; i < tabsCount; i++) {
                        View tabView = vTabStrip.getChildAt(i);
                        // Assumes each tab sits in the strip as a LinearLayout child.
                        LinearLayout.LayoutParams tabLayoutParams = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                        tabLayoutParams.rightMargin = desiredTabMargin;
                        tabLayoutParams.leftMargin = desiredTabMargin;
                        tabView.setLayoutParams(tabLayoutParams);
                    }
                }
            }
        });
    }

    private void styleTabLayoutTextViews() {
        // Bolds the current page's label and sets the other three to regular; a current index past
        // the fourth tab matches no case and leaves every label as it was.
        switch (vViewPager.getCurrentItem()) {
            case FIRST_TAB:
                TypefaceUtils.applyTypeface("fonts/ProximaNova-Sbold.otf", vFirstTabText);
                TypefaceUtils.applyTypeface("fonts/ProximaNova-Reg-webfont.ttf", vSecondTabText, vThirdTabText, vFourthTabText);
                break;
            case SECOND_TAB:
                TypefaceUtils.applyTypeface("fonts/ProximaNova-Sbold.otf", vSecondTabText);
                TypefaceUtils.applyTypeface("fonts/ProximaNova-Reg-webfont.ttf", vFirstTabText, vThirdTabText, vFourthTabText);
                break;
            case THIRD_TAB:
                TypefaceUtils.applyTypeface("fonts/ProximaNova-Sbold.otf", vThirdTabText);
                TypefaceUtils.applyTypeface("fonts/ProximaNova-Reg-webfont.ttf", vFirstTabText, vSecondTabText, vFourthTabText);
                break;
            case FOURTH_TAB:
                TypefaceUtils.applyTypeface("fonts/ProximaNova-Sbold.otf", vFourthTabText);
                TypefaceUtils.applyTypeface("fonts/ProximaNova-Reg-webfont.ttf", vFirstTabText, vSecondTabText, vThirdTabText);
                break;
        }
    }

    public int getSelectedTabIndex() {
        // Reads the TabLayout's selection, which setupWithViewPager keeps in step with the pager.
        return vTabLayout.getSelectedTabPosition();
    }

    public void clickTab(int position) {
        ViewGroup vTabStrip = (ViewGroup) vTabLayout.getChildAt(0);
        // Clicking the tab view selects it the way a user tap would, which also moves the pager;
        // the position must be an existing tab index, since getChildAt returns null otherwise.
        vTabStrip.getChildAt(position).performClick();
    }
}
