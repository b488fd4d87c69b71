/*
 * Keeps one instance bound to the application context and stores the user as Gson JSON under one
 * preferences key. Nothing is cached in memory, so each getUser parses the stored text anew and
 * sees the latest saveUser.
 */
package com.velberio.internetbar.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.velberio.internetbar.bean.User;

/**
 * Keeps the logged-in User in the app's preferences; getUser is null when logged out, and
 * saveUser(null) logs out.
 */
public class LoginManager {
    private static LoginManager instance;
    private final SharedPreferences preferences;
    private final Context context;

    private LoginManager(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("login", Context.MODE_PRIVATE);
    }

    public static synchronized LoginManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        // A new instance is built if the application context changed, so reads never go through a
        // stale context.
        if (instance == null || instance.context != app) {
            instance = new LoginManager(app);
        }
        return instance;
    }

    public User getUser() {
        String json = preferences.getString("user", null);
        return json == null ? null : new Gson().fromJson(json, User.class);
    }

    public void saveUser(User user) {
        if (user == null) {
            preferences.edit().remove("user").apply();
        } else {
            preferences.edit().putString("user", new Gson().toJson(user)).apply();
        }
    }
}
