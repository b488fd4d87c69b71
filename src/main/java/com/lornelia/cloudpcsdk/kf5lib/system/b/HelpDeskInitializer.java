/*
 * Help-desk initialisation: keeps the application context and reads the platform host from the setting
 * kf5_platform_url.
 */
package com.lornelia.cloudpcsdk.kf5lib.system.b;

import android.content.Context;

import com.lornelia.cloudpcsdk.R;
import com.lornelia.cloudpcsdk.kf5lib.system.e.HelpDeskUser;

public class HelpDeskInitializer {

    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
        HelpDeskUser.setPlatformUrl(context.getString(R.string.kf5_platform_url));
    }

    public static Context getContext() {
        return context;
    }
}
