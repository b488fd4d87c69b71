/*
 * The app's start: initialises the cloud-PC SDK with the partner settings (the app has its own
 * account system, so the SDK asks it to log in through Action_Login, which opens LoginActivity),
 * configures the update check that MainActivity and MeFragment run, and lets the SDK resume.
 */
package com.velberio.internetbar.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lornelia.base.app.BaseApplication;
import com.lornelia.cloudpcsdk.cloudpc.utils.sdkhelp.CloudpcSdkProvider;
import com.velberio.internetbar.R;
import com.velberio.internetbar.activity.LoginActivity;
import com.velberio.internetbar.upgrade.UpgradeChecker;
import com.velberio.internetbar.util.ApkChannel;

public class InternetBarApplication extends BaseApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        ApkInstaller.init(this);
        CloudpcSdkProvider.init(this, getString(R.string.app_cloudpc_app_key), getString(R.string.app_cloudpc_partner_id),
                ApkChannel.getChannel(this), true);
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LoginActivity.startWithFlags(context, Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }, new IntentFilter(CloudpcSdkProvider.Action_Login));
        UpgradeChecker.checkUpdate(this);
        CloudpcSdkProvider.onCreate(this);
    }
}
