package com.zalsaro.network;

import android.graphics.Color;
import android.text.Html;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps an org.json JSONObject. A null object behaves as an empty one. Nested objects and list
 * items wrap the same inner JSONObject, so put() on them changes this object too.
 */
public class JsonObject {

    /**
     * The key of the list that getList() reads.
     */
    private static final String KEY_LIST = "list";

    /**
     * Used by getColor when the value is no colour.
     */
    private static final int FALLBACK_COLOR = Color.BLACK;

    private JSONObject mJsonObject;

    public JsonObject() {
        this(null);
    }

    public JsonObject(JSONObject jsonObject) {
        mJsonObject = jsonObject != null ? jsonObject : new JSONObject();
    }

    /**
     * The value as text; "" for a missing key or JSON null.
     */
    public String get(String key) {
        Object value = mJsonObject.opt(key);
        if (value == null || value == JSONObject.NULL) {
            return "";
        }
        return value.toString();
    }

    /**
     * -1 for a missing key or a value that is no number.
     */
    public int getInt(String key) {
        return mJsonObject.optInt(key, -1);
    }

    public float getFloat(String key) {
        return (float) mJsonObject.optDouble(key, 0);
    }

    /**
     * true for true, 1, "1" and "true".
     */
    public boolean getBool(String key) {
        Object value = mJsonObject.opt(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() == 1;
        }
        if (value instanceof String) {
            return "1".equals(value) || "true".equalsIgnoreCase((String) value);
        }
        return false;
    }

    public boolean getBool(String key, boolean def) {
        if (!mJsonObject.has(key) || mJsonObject.isNull(key)) {
            return def;
        }
        return getBool(key);
    }

    /**
     * null when the key is missing or holds no object.
     */
    public JsonObject getJsonObject(String key) {
        JSONObject object = mJsonObject.optJSONObject(key);
        return object == null ? null : new JsonObject(object);
    }

    public List<JsonObject> getList() {
        return getList(KEY_LIST);
    }

    /**
     * The objects of the array under key; an empty list when there is none.
     */
    public List<JsonObject> getList(String key) {
        List<JsonObject> list = new ArrayList<>();
        JSONArray array = mJsonObject.optJSONArray(key);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                if (object != null) {
                    list.add(new JsonObject(object));
                }
            }
        }
        return list;
    }

    public List<String> getStringList(String key) {
        List<String> list = new ArrayList<>();
        JSONArray array = mJsonObject.optJSONArray(key);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                list.add(array.optString(i));
            }
        }
        return list;
    }

    public CharSequence getHtml(String key) {
        return Html.fromHtml(get(key));
    }

    public String getStrTwoKey(String outerKey, String innerKey) {
        JsonObject outer = getJsonObject(outerKey);
        return outer == null ? "" : outer.get(innerKey);
    }

    /**
     * A colour string such as "#ff6600"; FALLBACK_COLOR when it cannot be parsed.
     */
    public int getColor(String key) {
        try {
            return Color.parseColor(get(key));
        } catch (RuntimeException e) {
            return FALLBACK_COLOR;
        }
    }

    public void put(String key, String value) {
        try {
            mJsonObject.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void put(String key, boolean value) {
        try {
            mJsonObject.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public JSONObject getJSONObject() {
        return mJsonObject;
    }

    @Override
    public String toString() {
        return mJsonObject.toString();
    }
}
