/*
 * Builds a rewards promo from CMS JSON. The nested Deserializer first parses the shared base
 * fields with the Gson from GsonUtils and passes them to the superclass constructor. It then fills
 * the promo's text, link and two image fields from capitalised and hyphenated keys. A key that is
 * absent, or holds the wrong JSON kind, leaves its field null, and all values are read through
 * getters.
 */
package com.galrorix.and.model.cms.rewards;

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

public class MCmsRewardsPromoInstance extends MCmsBaseInstance
{
    private String buttonText;
    private String title;
    private String bodyText;
    private String expiration;
    private String description;
    private String link;
    private MImage image;
    private MImage image2;

    /**
     * Leaves every promo field null; the Deserializer uses the constructor below instead.
     */
    public MCmsRewardsPromoInstance()
    {

    }

    public MCmsRewardsPromoInstance(MCmsBaseInstance mCmsBaseInstance)
    {
        super(mCmsBaseInstance);
    }

    public String getButtonText()
    {
        return buttonText;
    }

    public String getTitle()
    {
        return title;
    }

    public String getBodyText()
    {
        return bodyText;
    }

    public String getExpiration()
    {
        return expiration;
    }

    public String getDescription()
    {
        return description;
    }

    public String getLink()
    {
        return link;
    }

    public MImage getImage()
    {
        return image;
    }

    public MImage getImage2()
    {
        return image2;
    }

    public static class Deserializer implements JsonDeserializer<MCmsRewardsPromoInstance>
    {
        @Override
        public MCmsRewardsPromoInstance deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
        {
            // Base fields come from a separate parse of the same element, so base keys and promo
            // keys are read independently from one object.
            MCmsRewardsPromoInstance mCmsRewardsPromoInstance = new MCmsRewardsPromoInstance(GsonUtils.getGson().fromJson(json, MCmsBaseInstance.class));

            if(json.isJsonObject())
            {
                JsonObject jsonObject = json.getAsJsonObject();

                // JSON keys differ from field names here: Button-Text-1 fills buttonText and
                // Body-Text-1 fills bodyText. Renaming a CMS key therefore means changing this
                // string, not the field.
                if(jsonObject.has("Button-Text-1") && jsonObject.get("Button-Text-1").isJsonPrimitive())
                    mCmsRewardsPromoInstance.buttonText = jsonObject.get("Button-Text-1").getAsString();

                if(jsonObject.has("Title") && jsonObject.get("Title").isJsonPrimitive())
                    mCmsRewardsPromoInstance.title = jsonObject.get("Title").getAsString();

                if(jsonObject.has("Body-Text-1") && jsonObject.get("Body-Text-1").isJsonPrimitive())
                    mCmsRewardsPromoInstance.bodyText = jsonObject.get("Body-Text-1").getAsString();

                // Expiration is kept as the raw string; a numeric value such as 30 becomes "30",
                // and no date parsing happens here.
                if(jsonObject.has("Expiration") && jsonObject.get("Expiration").isJsonPrimitive())
                    mCmsRewardsPromoInstance.expiration = jsonObject.get("Expiration").getAsString();

                if(jsonObject.has("Description") && jsonObject.get("Description").isJsonPrimitive())
                    mCmsRewardsPromoInstance.description = jsonObject.get("Description").getAsString();

                if(jsonObject.has("Link") && jsonObject.get("Link").isJsonPrimitive())
                    mCmsRewardsPromoInstance.link = jsonObject.get("Link").getAsString();

                // Image and Image-2 are each resolved through the calling context and must be JSON
                // objects. For example, an Image-2 given as a plain string is ignored and image2
                // stays null.
                if (jsonObject.has("Image") && jsonObject.get("Image").isJsonObject())
                    mCmsRewardsPromoInstance.image = context.deserialize(jsonObject.get("Image"), new TypeToken<MImage>(){}.getType());

                if (jsonObject.has("Image-2") && jsonObject.get("Image-2").isJsonObject())
                    mCmsRewardsPromoInstance.image2 = context.deserialize(jsonObject.get("Image-2"), new TypeToken<MImage>(){}.getType());
            }

            return mCmsRewardsPromoInstance;
        }
    }
}
