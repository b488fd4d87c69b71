/*
 * About the app: its version, and a button that asks QQ to open the app's user group.
 */
package com.velberio.internetbar.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.velberio.internetbar.R;
import com.velberio.internetbar.activity.base.BaseActivity;
import com.velberio.internetbar.util.AppInfo2;

public class AboutActivity extends BaseActivity {

    /**
     * The intent has no flags or extras; the screen needs nothing passed in.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, AboutActivity.class));
    }

    @Override
    protected int getLayoutId() {
        // This layout must contain the nav_title, back, version and join_qq_group views that
        // initViews looks up; a missing one fails at findViewById.
        return R.layout.activity_about;
    }

    @Override
    protected void initViews() {
        ((TextView) findViewById(R.id.nav_title)).setText(getResources().getString(R.string.app_about_us));
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.version)).setText(String.format(getResources().getString(R.string.app_version),
                AppInfo2.getVersionName(this)));
        // The group key comes from a string resource and is handed to AppInfo2.joinQqGroup as is.
        findViewById(R.id.join_qq_group).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppInfo2.joinQqGroup(AboutActivity.this, getResources().getString(R.string.app_qq_group_key));
            }
        });
    }
}
