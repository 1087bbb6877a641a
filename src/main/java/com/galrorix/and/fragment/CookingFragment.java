package com.galrorix.and.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.annotation.DimenRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.and.galrorix.R;
import com.galrorix.and.activity.CookTimersPopulatedActivity;
import com.galrorix.and.activity.CookTimersRunningActivity;
import com.galrorix.and.activity.CookingGuideLandingActivity;
import com.galrorix.and.activity.CreateTimerNoTimersLandingActivity;
import com.galrorix.and.activity.OmahaWebViewActivity;
import com.galrorix.and.analytics.base.BaseOmahaAnalytics;
import com.galrorix.and.config.WebViewActivityConfiguration;
import com.galrorix.and.model.cms.cooking.banners.MCmsCookingBannersInstance;
import com.galrorix.and.timer.Timer;
import com.galrorix.and.util.AppUtils;
import com.galrorix.and.util.CmsManager;
import com.galrorix.and.util.TypefaceUtils;
import com.galrorix.and.view.CookingCarousel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import utils.BBUtils;

/**
 * Builds the cooking screen: a carousel of CMS banners that open their links in a web view, and a
 * fixed three-row list routed by row position. The rows open the all-recipes page in a web view,
 * the cooking guide landing screen, or one of three timer screens chosen by what Timer has stored.
 * Two of these screens are started for a result, and onActivityResult sends either successful
 * return on to the populated timers screen. A page view is tracked on every start.
 */
public class CookingFragment extends Fragment
{
    /**
     * Request codes tell apart the two screens started for a result; the cooking guides row uses
     * REQUEST_CODE_TIMER_ADDED and the no-timers landing uses REQUEST_COOKING_GUIDE_LANDING.
     */
    private static final int REQUEST_COOKING_GUIDE_LANDING = 1;
    private static final int REQUEST_CODE_TIMER_ADDED = 2;

    /**
     * Row positions must match the order of the data.add calls in onCreateView, since onItemClick
     * dispatches on position alone.
     */
    private static final int ALL_RECIPES_POSITION = 0;
    private static final int COOKING_GUIDES_POSITION = 1;
    private static final int STEAK_TIMER_POSITION = 2;

    /**
     * Map keys for each row, also returned by toString of IconData and TextData so the view binder
     * can tell which value it is binding.
     */
    private static final String ICON_DATA = "ICON_DATA";
    private static final String TEXT_DATA = "TEXT_DATA";

    public static CookingFragment newInstance()
    {
        return new CookingFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.cooking_fragment, container, false);

        CookingCarousel carousel = (CookingCarousel)view.findViewById(R.id.carousel);
        // The banners are read once each time the view is created and handed to the carousel; a
        // tap reports the tapped banner back through the callback set below.
        carousel.bindData(CmsManager.getCookingBannersInstances(getActivity()));
        carousel.setCallback(new CookingCarousel.ICarouselItemClickListener()
        {
            @Override
            public void onCarouselItemClick(MCmsCookingBannersInstance bannersInstance)
            {
                // A banner that BBUtils.isEmpty reports as empty, or one without a link, is
                // ignored.
                if(BBUtils.isEmpty(bannersInstance) || TextUtils.isEmpty(bannersInstance.getLink())) {
                    return;
                }

                Intent intent = AppUtils.getIntentWebViewUrl(getActivity(), OmahaWebViewActivity.class, bannersInstance.getLink());
                // Carousel links and the all-recipes row open the same web view activity with the
                // same toolbar logo and menu.
                AppUtils.configureIntentForWebViewActivity(intent, new WebViewActivityConfiguration.Builder()
                        .setToolbarLogo(R.drawable.toolbar_logo)
                        .setMenuResource(R.menu.omaha_webview_activity_menu)
                        .build());
                startActivity(intent);
            }
        });

        // Three rows in fixed order; the index of each here is the position compared in
        // onItemClick.
        List<Map<String, Object>> data = new ArrayList<>(3);
        data.add(getListEntry(
                new IconData(R.drawable.all_recipes_icon, R.dimen.all_recipes_icon_width, R.dimen.all_recipes_icon_height),
                new TextData(R.string.all_recipes_text)));

        data.add(getListEntry(
                new IconData(R.drawable.cooking_guides_icon, R.dimen.cooking_guides_icon_width, R.dimen.cooking_guides_icon_height),
                new TextData(R.string.cooking_guides_text)));

        data.add(getListEntry(
                new IconData(R.drawable.steak_timer_icon, R.dimen.steak_timer_icon_width, R.dimen.steak_timer_icon_height),
                new TextData(R.string.steak_timer_text)));

        // Each row's ICON_DATA value is bound to R.id.icon and its TEXT_DATA value to R.id.text in
        // list_item_cooking.
        SimpleAdapter adapter = new SimpleAdapter(
                getContext(),
                data,
                R.layout.list_item_cooking,
                new String[] {ICON_DATA, TEXT_DATA},
                new int[] {R.id.icon, R.id.text});
        adapter.setViewBinder(new SimpleAdapter.ViewBinder()
        {
            @Override
            public boolean setViewValue(View view, Object data, String textRepresentation)
            {
                // SimpleAdapter passes the value's toString as textRepresentation, so an IconData
                // arrives as "ICON_DATA" and a TextData as "TEXT_DATA"; the switch thus picks the
                // binding by the value's class.
                switch (textRepresentation)
                {
                    case ICON_DATA:
                        ImageView iconView = (ImageView)view;
                        IconData iconData = (IconData)data;
                        // The icon drawable is loaded through the view's own context.
                        iconView.setImageDrawable(ActivityCompat.getDrawable(view.getContext(), iconData.getIconSrcRes()));
                        // Width and height come from dimension resources in pixels and are written
                        // into the existing layout params, so the requestLayout below is needed to
                        // apply them.
                        iconView.getLayoutParams().width = view.getResources().getDimensionPixelOffset(iconData.getIconWidthRes());
                        iconView.getLayoutParams().height = view.getResources().getDimensionPixelOffset(iconData.getIconHeightRes());
                        BBUtils.tintDrawable(getActivity(), iconView.getDrawable(), R.color.cooking_list_icon);
                        iconView.requestLayout();
                        return true;
                    case TEXT_DATA:
                        TextView textView = (TextView)view;
                        TextData textData = (TextData)data;
                        textView.setText(textData.getTextRes());
                        TypefaceUtils.applyTypeface("fonts/ProximaNova-Thin-webfont.ttf", textView);
                        return true;
                }

                // Returning true for any other key tells SimpleAdapter the view is handled, so it
                // applies no default binding.
                return true;
            }
        });

        final ListView cookingListView = (ListView)view.findViewById(R.id.cooking_list);
        cookingListView.setAdapter(adapter);
        cookingListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                switch (position)
                {
                    case ALL_RECIPES_POSITION:
                        // Each row tap is tracked as a Cooking, Clicked action labelled with the
                        // row name before navigating.
                        BaseOmahaAnalytics.getInstance().trackAction(getActivity(), "Cooking",
                                "Clicked", "All Recipes");

                        Intent recipesIntent = AppUtils.getIntentWebViewUrl(getActivity(),
                                OmahaWebViewActivity.class,
                                getString(R.string.all_recipes_url));
                        AppUtils.configureIntentForWebViewActivity(recipesIntent, new WebViewActivityConfiguration.Builder()
                                .setToolbarLogo(R.drawable.toolbar_logo)
                                .setMenuResource(R.menu.omaha_webview_activity_menu)
                                .build());
                        startActivity(recipesIntent);
                        break;
                    case COOKING_GUIDES_POSITION:
                        BaseOmahaAnalytics.getInstance().trackAction(getActivity(), "Cooking",
                                "Clicked", "Cooking Guides");

                        Intent cookingGuidesIntent = new Intent(getActivity(), CookingGuideLandingActivity.class);
                        // Started for a result; a RESULT_OK return opens the populated timers
                        // screen in onActivityResult.
                        startActivityForResult(cookingGuidesIntent, REQUEST_CODE_TIMER_ADDED);
                        break;
                    case STEAK_TIMER_POSITION:
                        BaseOmahaAnalytics.getInstance().trackAction(getActivity(), "Cooking",
                                "Clicked", "Steak Timer");

                        // Timer screen choice: no stored timers opens the create-timer landing for
                        // a result, stored timers with none active open the populated list, and
                        // any active timer opens the running screen.
                        if(BBUtils.isEmpty(Timer.getAll(getContext()))) {
                            Intent landing = new Intent(getActivity(), CreateTimerNoTimersLandingActivity.class);
                            startActivityForResult(landing, REQUEST_COOKING_GUIDE_LANDING);
                        } else if(BBUtils.isEmpty(Timer.getListOfActiveTimerUniqueIds(getContext()))) {
                            Intent populated = new Intent(getActivity(), CookTimersPopulatedActivity.class);
                            startActivity(populated);
                        } else {
                            Intent running = new Intent(getActivity(), CookTimersRunningActivity.class);
                            startActivity(running);
                        }
                        break;
                }
            }
        });

        // Caret and click effects, once the list has laid out its rows (it has none yet here)
        cookingListView.post(new Runnable()
        {
            @Override
            public void run()
            {
                // getChildCount counts only the row views the list holds when this runs, so the
                // styling covers the rows laid out by then.
                for(int x = 0; x < cookingListView.getChildCount(); x++) {

                    View listItem = cookingListView.getChildAt(x);
                    // Relies on list_item_cooking containing a view with the id caret.
                    ImageView caret = (ImageView)listItem.findViewById(R.id.caret);

                    BBUtils.tintDrawable(cookingListView.getContext(), caret.getDrawable(), R.color.right_caret);

                    AppUtils.addStateListPressedSelector(
                            cookingListView.getContext(), listItem, R.color.view_pressed, com.bb.toolbelt.R.color.white);
                }
            }
        });

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Both codes lead to the same populated timers screen, and only on RESULT_OK; a cancelled
        // return stays on this fragment.
        if(requestCode == REQUEST_COOKING_GUIDE_LANDING && resultCode == Activity.RESULT_OK) {
            Intent intent = new Intent(getActivity(), CookTimersPopulatedActivity.class);
            startActivity(intent);

        } else if(requestCode == REQUEST_CODE_TIMER_ADDED && resultCode == Activity.RESULT_OK) {
            Intent intent = new Intent(getActivity(), CookTimersPopulatedActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Runs on every start, so returning from any launched screen counts as another cooking
        // page view.
        BaseOmahaAnalytics.getInstance().trackPageView(getActivity(), "cooking");
    }

    /**
     * Builds one adapter row keyed by ICON_DATA and TEXT_DATA, the keys the adapter's from array
     * reads.
     */
    private Map<String, Object> getListEntry(IconData iconData, TextData textData)
    {
        Map<String, Object> entry = new HashMap<>(2);
        entry.put(ICON_DATA, iconData);
        entry.put(TEXT_DATA, textData);
        return entry;
    }

    /**
     * Resource ids for a row icon and its size; toString returns ICON_DATA so the view binder
     * recognizes it.
     */
    private class IconData
    {
        @DrawableRes
        private int mIconSrcRes;

        @DimenRes
        private int mIconWidthRes;

        @DimenRes
        private int mIconHeightRes;

        IconData(@DrawableRes int iconSrcRes, @DimenRes int iconWidthRes, @DimenRes int iconHeightRes)
        {
            mIconSrcRes = iconSrcRes;
            mIconWidthRes = iconWidthRes;
            mIconHeightRes = iconHeightRes;
        }

        @DrawableRes
        int getIconSrcRes()
        {
            return mIconSrcRes;
        }

        @DimenRes
        int getIconWidthRes()
        {
            return mIconWidthRes;
        }

        @DimenRes
        int getIconHeightRes()
        {
            return mIconHeightRes;
        }

        @Override
        public String toString()
        {
            return ICON_DATA;
        }
    }

    /**
     * String resource for a row label; toString returns TEXT_DATA for the same dispatch in the
     * view binder.
     */
    private class TextData
    {
        @StringRes
        private int mTextRes;

        TextData(@StringRes int textRes)
        {
            mTextRes = textRes;
        }

        @StringRes
        int getTextRes()
        {
            return mTextRes;
        }

        @Override
        public String toString()
        {
            return TEXT_DATA;
        }
    }
}
