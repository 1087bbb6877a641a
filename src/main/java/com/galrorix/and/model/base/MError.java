/*
 * Error model with a type string and a list of values. Its Gson deserializer accepts value as
 * either a JSON array or a single primitive.
 */
package com.galrorix.and.model.base;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MError extends MBase {
  String type;
  List<String> value;

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public List<String> getValue() {
    return value;
  }

  public void setValue(List<String> value) {
    this.value = value;
  }

  public MError() {
  }
  /**
   * Copies the type and reuses the same value list reference, so changes to that list show in both
   * objects.
   */
  public MError(MError o) {
    type = o.type;
    value = o.value;
  }

  public static class Deserializer implements JsonDeserializer<MError> {

    @Override
    public MError deserialize(JsonElement json, Type type, JsonDeserializationContext context)
        throws JsonParseException {

      MError obj = new MError();

      // Anything other than a JSON object yields an MError with null type and null value.
      if (json.isJsonObject()) {
        JsonObject jobject = json.getAsJsonObject();

        if (jobject.has("type") && jobject.get("type").isJsonPrimitive()) {
          obj.type = jobject.get("type").getAsString();
        }

        if (jobject.has("value")) {
          // An array is read as a list of strings, and a single primitive such as "x" becomes the
          // one-element list ["x"]. An object or null leaves value null.
          if (jobject.get("value").isJsonArray()) {
            obj.value = context.deserialize(
                jobject.get("value"),
                new TypeToken<List<String>>() {
                }.getType());
          } else if (jobject.get("value").isJsonPrimitive()) {
            obj.value = new ArrayList<>(1);
            obj.value.add(jobject.get("value").getAsString());
          }
        }
      }
      return obj;
    }
  }
}
