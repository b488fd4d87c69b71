/*
 * The help desk's saved values (SharedPreferences "kf5_sdk" of the context given to HelpDeskInitializer.init).
 */
package com.lornelia.cloudpcsdk.kf5lib.system.e;

import android.content.Context;
import android.content.SharedPreferences;

import com.lornelia.cloudpcsdk.kf5lib.system.b.HelpDeskInitializer;

public class HelpDeskPreferences {

    private static SharedPreferences preferences() {
        return HelpDeskInitializer.getContext().getSharedPreferences("kf5_sdk", Context.MODE_PRIVATE);
    }

    /** The value saved under key, or "" when there is none. */
    public static String getString(String key) {
        return preferences().getString(key, "");
    }

    public static void putString(String key, String value) {
        preferences().edit().putString(key, value).apply();
    }
}
