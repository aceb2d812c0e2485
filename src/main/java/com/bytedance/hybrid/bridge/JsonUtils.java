/*
 * Builds one shared Gson instance lazily under a class lock and exposes thin toJson, fromJson and
 * toJsonTree wrappers over it. The instance also handles org.json JSONObject and JSONArray, and
 * decodes Map<String, Object> into plain Java values. The org.json adapters convert by going
 * through JSON text in both directions. MapDeserializer walks a Gson tree recursively, turning
 * arrays into lists, objects into ordered maps and primitives into Boolean, String, Long or
 * Double.
 */
package com.bytedance.hybrid.bridge;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    /**
     * Built on the first call to getGson and then reused for every conversion.
     */
    private static Gson gson = null;

    public static Gson getGson() {
        if (gson == null) {
            synchronized (JsonUtils.class) {
                if (gson == null) {
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    // Registered for the exact type Map<String, Object>, so only requests for this
                    // type token go through MapDeserializer.
                    gsonBuilder.registerTypeAdapter(new TypeToken<Map<String, Object>>() {
                    }.getType(), new MapDeserializer());
                    gsonBuilder.registerTypeAdapter(JSONObject.class, new JSONObjectAdapter());
                    gsonBuilder.registerTypeAdapter(JSONArray.class, new JSONArrayAdapter());
                    gson = gsonBuilder.create();
                }
            }
        }
        return gson;
    }

    public static String toJson(Object obj) {
        return getGson().toJson(obj);
    }

    public static <T> T fromJson(String json, Type type) {
        return getGson().fromJson(json, type);
    }

    public static JsonElement toJsonTree(Object obj) {
        return getGson().toJsonTree(obj);
    }

    public static class JSONObjectAdapter implements JsonSerializer<JSONObject>, JsonDeserializer {

        @Override
        public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return toJSONObject(json, typeOfT, context);
        }

        @Override
        public JsonElement serialize(JSONObject src, Type typeOfSrc, JsonSerializationContext context) {
            if (src != null) {
                // Serializes by printing the JSONObject to text and parsing that text back into a
                // Gson tree.
                return new JsonParser().parse(src.toString());
            } else {
                return null;
            }
        }

        /**
         * The reverse direction: org.json parses the Gson element's text, and malformed input
         * prints a stack trace and yields null instead of throwing.
         */
        public JSONObject toJSONObject(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
            if (json != null) {
                try {
                    return new JSONObject(json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    }

    public static class JSONArrayAdapter implements JsonSerializer<JSONArray>, JsonDeserializer {

        @Override
        public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return toJSONArray(json, typeOfT, context);
        }

        @Override
        public JsonElement serialize(JSONArray src, Type typeOfSrc, JsonSerializationContext context) {
            if (src != null) {
                return new JsonParser().parse(src.toString());
            } else {
                return null;
            }
        }

        /**
         * Like toJSONObject, a JSONException is printed and null is returned, so callers must
         * expect a null array.
         */
        public JSONArray toJSONArray(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
            if (json != null) {
                try {
                    return new JSONArray(json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    }

    /**
     * True both for a missing element and for an explicit JSON null.
     */
    public static boolean isJsonNull(JsonElement element){
        return element == null || element.isJsonNull();
    }

    /**
     * 支持直接转换成Map
     */
    public static class MapDeserializer implements JsonDeserializer<Object> {

        @Override
        public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            return toMap(json, typeOfT, context);
        }

        public Map<String, Object> toMap(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            // The cast expects a JSON object at the root: toJavaObject yields a List for an array
            // and null for a JSON null.
            return (Map<String, Object>) toJavaObject(json);
        }

        /**
         * Recurses depth-first; for example {"a":[1,"x"],"b":{"c":true}} becomes a map with a =
         * [1L, "x"] and b = {c=true}.
         */
        public Object toJavaObject(JsonElement json) {
            if (json.isJsonArray()) {
                List list = new ArrayList();
                Iterator<JsonElement> iterator = json.getAsJsonArray().iterator();
                while (iterator.hasNext()) {
                    list.add(toJavaObject(iterator.next()));
                }
                return list;
            } else if (json.isJsonObject()) {
                // LinkedTreeMap keeps entries in insertion order, so keys come out in the order
                // they appear in the document.
                Map map = new LinkedTreeMap();
                Iterator<Map.Entry<String, JsonElement>> iterator = json.getAsJsonObject().entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, JsonElement> next = iterator.next();
                    map.put(next.getKey(), toJavaObject(next.getValue()));
                }
                return map;
            } else if (json.isJsonPrimitive()) {
                JsonPrimitive primitive = json.getAsJsonPrimitive();
                if (primitive.isBoolean()) {
                    return primitive.getAsBoolean();
                } else if (primitive.isString()) {
                    return primitive.getAsString();
                } else if (primitive.isNumber()) {
                    Number number = primitive.getAsNumber();
                    // Whole numbers come back as Long, so 3.0 gives 3L. Fractions stay Double, so
                    // 2.5 gives 2.5 because it differs from the long value 2.
                    if (number.doubleValue() == number.longValue()) {
                        return number.longValue();
                    } else {
                        return number.doubleValue();
                    }
                }
            }
            // Reached for JSON null, so null members become null values in the map or list rather
            // than being dropped.
            return null;
        }
    }

}
