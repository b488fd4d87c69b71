/*
 * JSON helpers for the help desk's answers: a missing or mistyped field gives null (or -1 for an int) instead of
 * an exception.
 */
package com.lornelia.cloudpcsdk.kf5lib.system.e;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelper {

    /** Parses an answer; text that is not a JSON object gives an empty object. */
    public static JSONObject parse(String json) {
        try {
            return new JSONObject(json);
        } catch (JSONException | NullPointerException e) {
            return new JSONObject();
        }
    }

    public static String getString(JSONObject json, String key) {
        return json == null || json.isNull(key) ? null : json.optString(key, null);
    }

    public static JSONObject getObject(JSONObject json, String key) {
        return json == null ? null : json.optJSONObject(key);
    }

    public static JSONArray getArray(JSONObject json, String key) {
        return json == null ? null : json.optJSONArray(key);
    }

    public static int getInt(JSONObject json, String key) {
        return json == null ? -1 : json.optInt(key, -1);
    }
}
