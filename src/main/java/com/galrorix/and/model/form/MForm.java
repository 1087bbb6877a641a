/*
 * Holds a form's action and method strings plus two string maps of field values, and a Gson
 * deserializer that fills them from JSON. The deserializer copies action and method only when they
 * are primitives. It turns the nested inputs and prompt trees into flat maps whose keys use
 * bracket notation, so each leaf value becomes one key-value pair.
 */
package com.galrorix.and.model.form;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;
import com.galrorix.and.model.base.MBase;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class MForm extends MBase {

    @SerializedName("action")
    protected String mAction;
    @SerializedName("method")
    protected String mMethod;

    @SerializedName("inputs")
    protected Map<String, String> mInputs = new HashMap<>();
    @SerializedName("prompt")
    protected Map<String, String> mPrompt = new HashMap<>();

    public String getAction() {
        return mAction;
    }

    public String getMethod() {
        return mMethod;
    }

    public void setAction(String action) {
        mAction = action;
    }

    public void setMethod(String method) {
        mMethod = method;
    }

    /**
     * Returns the live map rather than a copy, so a caller that changes it changes this form.
     */
    public Map<String, String> getInputs() {
        return mInputs;
    }

    public Map<String, String> getPrompts() {
        return mPrompt;
    }

    public void addInput(String key, String value) {
        mInputs.put(key, value);
    }

    public void addPrompt(String key, String value) {
        mPrompt.put(key, value);
    }

    /**
     * Prompt entries are copied after inputs, so on a duplicate key the prompt value wins; the
     * result is a new map, and changing it leaves the form untouched.
     */
    public Map<String, String> getAllValues() {
        Map<String, String> allValues = new HashMap<>();
        allValues.putAll(mInputs);
        allValues.putAll(mPrompt);
        return allValues;
    }

    public static class Deserializer implements JsonDeserializer<MForm> {

        @Override
        public MForm deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            MForm form = new MForm();

            if (json.isJsonObject()) {
                JsonObject jsonObject = json.getAsJsonObject();

                // A JsonNull, object or array under action is skipped and the field stays null;
                // the same holds for method below.
                if (jsonObject.has("action") && jsonObject.get("action").isJsonPrimitive()) {
                    form.mAction = jsonObject.get("action").getAsString();
                }

                if (jsonObject.has("method") && jsonObject.get("method").isJsonPrimitive()) {
                    form.mMethod = jsonObject.get("method").getAsString();
                }

                if (jsonObject.has("inputs")) {
                    // Each flatten starts from an empty prefix and a fresh map, and the returned
                    // map replaces the default one.
                    form.mInputs = flattenJsonElement("", new HashMap<>(), jsonObject.get("inputs"));
                }

                if (jsonObject.has("prompt")) {
                    form.mPrompt = flattenJsonElement("", new HashMap<>(), jsonObject.get("prompt"));
                }
            }

            return form;
        }

        // Flattens nested objects and arrays into form-style keys such as "a[b][0]"
        private Map<String, String> flattenJsonElement(String collapsedKeyPrefix, Map<String, String> map, JsonElement jsonElement) {
            // A primitive is stored under the key built so far, which at the top level is the
            // empty string; JSON null matches none of the three branches and adds no entry.
            if (jsonElement.isJsonPrimitive()) {
                map.put(collapsedKeyPrefix, jsonElement.getAsJsonPrimitive().getAsString());
            } else if (jsonElement.isJsonObject()) {
                for (Map.Entry<String, JsonElement> entry : jsonElement.getAsJsonObject().entrySet()) {
                    // Top-level object keys are used bare so the first segment has no brackets,
                    // e.g. {"a":{"b":[1,2]}} gives a[b][0]=1 and a[b][1]=2.
                    if (TextUtils.isEmpty(collapsedKeyPrefix)) {
                        flattenJsonElement(entry.getKey(), map, entry.getValue());
                    } else {
                        flattenJsonElement(collapsedKeyPrefix + "[" + entry.getKey() + "]", map, entry.getValue());
                    }
                }
            } else if (jsonElement.isJsonArray()) {
                JsonArray array = jsonElement.getAsJsonArray();
                // Indexes are appended even when the prefix is empty, so a top-level array yields
                // keys like [0].
                for (int i = 0; i < array.size(); i++) {
                    flattenJsonElement(collapsedKeyPrefix + "[" + i + "]", map, array.get(i));
                }
            }

            return map;
        }

    }

}
