/*
 * The device's persistent unique id: made once from random bytes, kept in the app's preferences
 * and read back on every later init.
 */
package com.lornelia.gamestream.core.computers;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;

public class IdentityManager {
    private static final String PREFS = "gamestream_identity";
    private static final String KEY_UNIQUE_ID = "unique_id";

    private static String uniqueId;

    public static synchronized void init(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        uniqueId = prefs.getString(KEY_UNIQUE_ID, null);
        if (uniqueId == null) {
            byte[] random = new byte[8];
            new SecureRandom().nextBytes(random);
            StringBuilder id = new StringBuilder();
            for (byte b : random) {
                id.append(String.format("%02x", b & 0xff));
            }
            uniqueId = id.toString();
            prefs.edit().putString(KEY_UNIQUE_ID, uniqueId).apply();
        }
    }

    public static synchronized String getUniqueId() {
        return uniqueId;
    }
}
