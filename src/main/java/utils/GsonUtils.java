package utils;

import com.galrorix.and.model.cms.cooking.banners.MCmsCookingBannersInstance;
import com.galrorix.and.model.cms.cooking.guideBanner.MCmsCookingGuideBannerInstance;
import com.galrorix.and.model.cms.rewards.MCmsRewardsPromoInstance;
import com.galrorix.and.model.cms.shop.MCmsShopInstance;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * The one Gson of the app, with the models' own deserializers registered for their exact types.
 * None is registered for MCmsBaseInstance: the instance deserializers parse their base fields as
 * that type through this same Gson.
 */
public final class GsonUtils {

    private static Gson sGson;

    private GsonUtils() {}

    public static synchronized Gson getGson() {
        if (sGson == null) {
            sGson = new GsonBuilder()
                    .registerTypeAdapter(MCmsShopInstance.class, new MCmsShopInstance.Deserializer())
                    .registerTypeAdapter(MCmsCookingBannersInstance.class, new MCmsCookingBannersInstance.Deserializer())
                    .registerTypeAdapter(MCmsCookingGuideBannerInstance.class, new MCmsCookingGuideBannerInstance.Deserializer())
                    .registerTypeAdapter(MCmsRewardsPromoInstance.class, new MCmsRewardsPromoInstance.Deserializer())
                    .create();
        }
        return sGson;
    }
}
