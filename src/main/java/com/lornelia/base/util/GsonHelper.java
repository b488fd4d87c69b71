package com.lornelia.base.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * One shared Gson for the app.
 */
public class GsonHelper {

    private static final Gson GSON = new GsonBuilder().create();

    public static Gson getGson() {
        return GSON;
    }
}
