/*
 * Stores and reads single values in the private preferences file cloudpc_sdk_data. The file is
 * opened from the application context, so any Context reaches the same file. put chooses the typed
 * setter from the runtime class of the value, and get chooses the typed getter from the class of
 * the default, so a key has to be read with a default of the type it was written with.
 */
package com.lornelia.cloudpcsdk.cloudpc.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences工具类：值的类型由传入的值或默认值决定
 */
public class SPUtils {
    private static final String FILE_NAME = "cloudpc_sdk_data";

    private static SharedPreferences sp(Context context) {
        return context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = sp(context).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Any other type, e.g. a Double, is stored as its toString text; a null value is
            // passed on as a null string.
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply() returns before the change is written to disk.
        editor.apply();
    }

    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences sp = sp(context);
        if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        }
        // A String or null default reads the key as a string.
        return sp.getString(key, (String) defaultValue);
    }

    public static void remove(Context context, String key) {
        sp(context).edit().remove(key).apply();
    }
}
