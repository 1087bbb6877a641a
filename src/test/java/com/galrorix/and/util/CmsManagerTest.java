package com.galrorix.and.util;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.galrorix.and.AppTestSupport;
import com.galrorix.and.ContentTestSupport;
import com.galrorix.and.model.cms.cooking.banners.MCmsCookingBannersInstance;
import com.galrorix.and.model.cms.cooking.info.MCmsCookingInfoInstance;
import com.galrorix.and.model.cms.menu.MCmsMenuInstance;
import com.galrorix.and.model.cms.menu.MMenuItem;
import com.galrorix.and.model.cms.rewards.MCmsRewardsPromoInstance;
import com.galrorix.and.model.cms.shop.MCmsShopInstance;
import com.galrorix.and.model.cms.shop.MShopItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CmsManagerTest {

    @Rule
    public ExternalResource server = AppTestSupport.localServer();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void theFetchStoresTheSectionsAndTheGettersGiveTheCurrentInstances() {
        ContentTestSupport.loadCms(context);
        assertTrue(context.getSharedPreferences("com.galrorix.and.APP_PREFS", Context.MODE_PRIVATE)
                .contains("com.galrorix.and.PREF_GIFTING_ITEM_JSON"));

        // the ended "Holiday Steak Sale" and the coming "Summer Gift Boxes" are left out
        List<MShopItem> shop = CmsManager.getShopItems(context);
        assertEquals(Arrays.asList("Steaks", "Category", "Gifts"), shopTitles(shop));
        assertEquals(7, shop.get(0).getShopInstances().size());
        assertEquals(4, shop.get(2).getShopInstances().size());
        MCmsShopInstance ribeye = shop.get(0).getShopInstances().get(0);
        assertEquals("Ribeye Steak", ribeye.getTitle());
        assertEquals("Rich marbling, bold flavor", ribeye.getSubtitle());
        assertEquals("http://localhost/pages/search?q=Ribeye+Steak", ribeye.getLink());
        assertEquals("http://localhost/images/ribeye.png", ribeye.getImage().getPath());
        assertEquals(720, ribeye.getImage().getWidth());
        assertEquals(480, ribeye.getImage().getHeight());

        List<MCmsCookingBannersInstance> banners = CmsManager.getCookingBannersInstances(context);
        assertEquals(2, banners.size());
        assertEquals("Grill Like a Pro", banners.get(0).getTitle());
        assertEquals("Recipes for the grill", banners.get(0).getSubtitle());
        assertEquals("http://localhost/pages/recipes/search?q=grill", banners.get(0).getLink());
        assertEquals("http://localhost/images/banner-grilling.png", banners.get(0).getImage().getPath());
        assertEquals(1080, banners.get(0).getImage().getWidth());

        List<MCmsCookingInfoInstance> info = CmsManager.getCookingInfoInstances(context);
        assertEquals(3, info.size());
        assertEquals("Thawing Tips", info.get(1).getTitle());
        assertEquals("http://localhost/pages/recipes/search?q=thawing", info.get(1).getLink());

        assertEquals("Cooking Guides", CmsManager.getCookingGuideBannerInstances(context).get(0).getTitle());

        List<MCmsRewardsPromoInstance> promos = CmsManager.getRewardsPromoInstances(context);
        assertEquals(2, promos.size());
        assertEquals("Double Points", promos.get(0).getTitle());

        List<MMenuItem> menus = CmsManager.getMenuItems(context);
        assertEquals(2, menus.size());
        assertEquals("GiftingMenu", menus.get(1).getTitle());
        List<MCmsMenuInstance> shopMenu = AppUtils.getMenuInstances(context, AppUtils.CMS_MENU_ITEM_SHOP_TITLE);
        assertEquals(3, shopMenu.size());
        assertEquals("My Account", shopMenu.get(2).getTitle());
        assertEquals("http://localhost/pages/account", shopMenu.get(2).getLink());
        assertEquals(1, shopMenu.get(2).getHideSearchBar());
        assertEquals(1, shopMenu.get(2).getIsRequireLogin());
    }

    @Test
    public void groupsAreOrderedByTheirKeysWhichLoseOnlyTheirLeadingDigits() {
        String now = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).format(new Date(System.currentTimeMillis() - 60000));
        String later = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).format(new Date(System.currentTimeMillis() + 86400000));
        String instance = "[{\"start\":\"" + now + "\",\"end\":\"" + later + "\",\"Title\":\"T\",\"Link\":\"http://localhost/\"}]";
        context.getSharedPreferences("com.galrorix.and.APP_PREFS", Context.MODE_PRIVATE).edit()
                .putString("com.galrorix.and.PREF_SHOP_ITEM_JSON", "{\"instances\":{\"2024\":" + instance
                        + ",\"02Category\":" + instance + ",\"01Steaks\":" + instance + "}}")
                .commit();

        assertEquals(Arrays.asList("Steaks", "Category", "2024"), shopTitles(CmsManager.getShopItems(context)));
    }

    private static List<String> shopTitles(List<MShopItem> items) {
        List<String> titles = new ArrayList<>();
        for (MShopItem item : items) {
            titles.add(item.getTitle());
        }
        return titles;
    }
}
