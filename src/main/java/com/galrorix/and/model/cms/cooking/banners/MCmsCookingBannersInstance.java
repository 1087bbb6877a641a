/*
 * Banner content instance for cooking pages, built in two passes. A Gson instance from GsonUtils
 * parses the shared CMS fields into an MCmsBaseInstance, and the copy constructor moves them over.
 * The Deserializer then reads the banner-specific keys by hand.
 */
package com.galrorix.and.model.cms.cooking.banners;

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

public class MCmsCookingBannersInstance extends MCmsBaseInstance {

  private String title;
  private String subtitle;
  private String link;
  private MImage image;

  public MCmsCookingBannersInstance() {
  }
  /**
   * Takes the base fields from an already parsed MCmsBaseInstance, leaving the banner fields null.
   */
  public MCmsCookingBannersInstance(MCmsBaseInstance o) {
    super(o);
  }

  public String getTitle() {
    return title;
  }

  public String getSubtitle() {
    return subtitle;
  }

  public String getLink() {
    return link;
  }

  public MImage getImage() {
    return image;
  }

  public static class Deserializer implements JsonDeserializer<MCmsCookingBannersInstance> {

    @Override
    public MCmsCookingBannersInstance deserialize(JsonElement json, Type type, JsonDeserializationContext
        context) throws JsonParseException {

      // Base fields such as start and end come from GsonUtils' Gson rather than from this context.
      MCmsCookingBannersInstance obj = new MCmsCookingBannersInstance(GsonUtils.getGson().fromJson(json,
          MCmsBaseInstance.class));

      if (json.isJsonObject()) {
        JsonObject jobject = json.getAsJsonObject();

        // Banner keys are capitalized, so a lowercase title key or a non-primitive value leaves
        // the field null.
        if (jobject.has("Title") && jobject.get("Title").isJsonPrimitive()) {
          obj.title = jobject.get("Title").getAsString();
        }

        if (jobject.has("Subtitle") && jobject.get("Subtitle").isJsonPrimitive()) {
          obj.subtitle = jobject.get("Subtitle").getAsString();
        }

        if (jobject.has("Link") && jobject.get("Link").isJsonPrimitive()) {
          obj.link = jobject.get("Link").getAsString();
        }

        // Image is parsed through the context only when it is a JSON object, so a plain string is
        // skipped.
        if (jobject.has("Image") && jobject.get("Image").isJsonObject()) {
          obj.image = context.deserialize(jobject.get("Image"), new TypeToken<MImage>() {
          }.getType());
        }
      }
      return obj;
    }
  }
}
