/*
 * Builds a cooking guide banner from CMS JSON in two passes. First the nested Deserializer parses
 * the shared base fields with the Gson from GsonUtils and hands the result to the superclass
 * constructor. Then it reads the banner's own keys by hand. A field whose key is absent, or holds
 * the wrong JSON kind, stays null, and getters expose the values.
 */
package com.galrorix.and.model.cms.cooking.guideBanner;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.galrorix.and.model.cms.base.MCmsBaseInstance;
import com.galrorix.and.model.cms.base.MImage;

import java.lang.reflect.Type;

import utils.GsonUtils;

public class MCmsCookingGuideBannerInstance extends MCmsBaseInstance
{
    private String title;
    private String subtitle;
    private String link;
    private MImage image;

    /**
     * Takes the base instance already parsed by the Deserializer below and passes it to the
     * superclass constructor.
     */
    public MCmsCookingGuideBannerInstance(MCmsBaseInstance mCmsBaseInstance)
    {
        super(mCmsBaseInstance);
    }

    public String getTitle()
    {
        return title;
    }

    public String getSubtitle()
    {
        return subtitle;
    }

    public String getLink()
    {
        return link;
    }

    public MImage getImage()
    {
        return image;
    }

    public static class Deserializer implements JsonDeserializer<MCmsCookingGuideBannerInstance>
    {
        @Override
        public MCmsCookingGuideBannerInstance deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
        {
            // The base parse runs before the object check, so even a non-object element goes
            // through GsonUtils' Gson first.
            MCmsCookingGuideBannerInstance mCmsCookingGuideBannerInstance = new MCmsCookingGuideBannerInstance(GsonUtils.getGson().fromJson(json, MCmsBaseInstance.class));

            if(json.isJsonObject())
            {
                JsonObject jsonObject = json.getAsJsonObject();

                // Each string field needs both the key and a primitive value, so a JSON null,
                // array or object is skipped. A number such as 5 is read as the string "5".
                if(jsonObject.has("Title") && jsonObject.get("Title").isJsonPrimitive())
                    mCmsCookingGuideBannerInstance.title = jsonObject.get("Title").getAsString();

                if(jsonObject.has("Subtitle") && jsonObject.get("Subtitle").isJsonPrimitive())
                    mCmsCookingGuideBannerInstance.subtitle = jsonObject.get("Subtitle").getAsString();

                if(jsonObject.has("Link") && jsonObject.get("Link").isJsonPrimitive())
                    mCmsCookingGuideBannerInstance.link = jsonObject.get("Link").getAsString();

                // The image is resolved through the calling context, so any adapter registered
                // there for MImage applies. A value that is not an object leaves image null.
                if (jsonObject.has("Image") && jsonObject.get("Image").isJsonObject())
                    mCmsCookingGuideBannerInstance.image = context.deserialize(jsonObject.get("Image"), new TypeToken<MImage>(){}.getType());
            }

            return mCmsCookingGuideBannerInstance;
        }
    }
}
