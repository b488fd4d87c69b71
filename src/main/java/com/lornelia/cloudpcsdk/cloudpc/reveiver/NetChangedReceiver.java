/*
 * Process-wide receiver for connectivity broadcasts that asks TestNetManager to schedule a test
 * once a network is available. getInstance hands out one shared instance, and register and
 * unregister tie it to the application context remembered in registeredTo.
 */
package com.lornelia.cloudpcsdk.cloudpc.reveiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.lornelia.cloudpcsdk.cloudpc.utils.TestNetManager;
import com.lornelia.cloudpcsdk.sunmoonlib.util.NetworkUtil;

/**
 * 网络变化监听：网络连上后安排一次线路测速
 */
public class NetChangedReceiver extends BroadcastReceiver {
    private static NetChangedReceiver instance;
    private Context registeredTo;

    public static synchronized NetChangedReceiver getInstance() {
        if (instance == null) {
            instance = new NetChangedReceiver();
        }
        return instance;
    }

    public void register(Context context) {
        Context app = context.getApplicationContext();
        // Registering again with the same application context does nothing, so the receiver is not
        // registered twice there.
        if (registeredTo != app) {
            app.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            registeredTo = app;
        }
    }

    public void unregister(Context context) {
        // Only the context it was registered to can unregister it; other calls do nothing.
        if (registeredTo == context.getApplicationContext()) {
            registeredTo.unregisterReceiver(this);
            registeredTo = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()) && NetworkUtil.isNetworkAvailable(context)) {
            TestNetManager.getInstance().scheduleTest(context);
        }
    }
}
