/*
 * Shows a settings list whose rows come from the string array dl_setting_name, drawn by the inner
 * SettingAdapter, with each row's behaviour chosen purely by its position. Row 0 toggles automatic
 * server selection through a confirm dialog and a signed server call. Row 1 opens the server list
 * only while auto-select is off, and row 2 opens the hang-up time picker with the stored phone
 * number. Row 3 toggles a persisted root flag and reports each change. The click handler and the
 * adapter share state only through UserSettings and the preference stores, so rows pick up new
 * values when notifyDataSetChanged rebinds them.
 */
package com.lornelia.cloudpcsdk.cloudpc.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lornelia.base.db.SPController;
import com.lornelia.cloudpcsdk.R;
import com.lornelia.cloudpcsdk.cloudpc.bean.SimpleResult;
import com.lornelia.cloudpcsdk.cloudpc.mode.RetrofitUtil;
import com.lornelia.cloudpcsdk.cloudpc.utils.PackageUtil;
import com.lornelia.cloudpcsdk.cloudpc.utils.SPUtils;
import com.lornelia.cloudpcsdk.cloudpc.utils.SignUtil;
import com.lornelia.cloudpcsdk.cloudpc.utils.StringCodec;
import com.lornelia.cloudpcsdk.cloudpc.utils.UserSettings;
import com.lornelia.cloudpcsdk.cloudpc.wiget.dialog.HintDialog;
import com.lornelia.cloudpcsdk.cloudpc.wiget.dialog.LoadingDialog;
import com.lornelia.cloudpcsdk.sunmoonlib.view.adapter.CommonAdapter;
import com.lornelia.gamestream.core.ui.selecthunguptime.SelectHungUpTimeActivity;
import com.lornelia.gamestream.core.utils.OnNoDoubleClickListener;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Positions 0–3 here and in bindItem are tied to the order of entries in R.array.dl_setting_name;
 * reordering that array changes which row does what.
 */
public class NewSettingActivity extends BActivity implements AdapterView.OnItemClickListener {
    private ListView settingListView;
    private TextView howToRootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dl_activity_new_setting);

        settingListView = (ListView) findViewById(R.id.settingAct_listView);
        howToRootView = (TextView) findViewById(R.id.settingAct_howToRoot);

        settingListView.setAdapter(new SettingAdapter(this));
        settingListView.setOnItemClickListener(this);
        // setFlags replaces every paint flag, including anti-aliasing, so anti-aliasing is
        // switched back on after the underline is set.
        howToRootView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        howToRootView.getPaint().setAntiAlias(true);
        howToRootView.setOnClickListener(new OnNoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                WebViewActivity.start(NewSettingActivity.this, null, "http://www.cloudforum.example/forum-115-1.html");
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows 0 and 3 are handled by their own checkbox listeners in the adapter, not here. Row 1
        // does nothing while auto-select is on, which matches bindItem hiding its arrow in that
        // state.
        if (position == 1) {
            if (!UserSettings.isAutoSelectIdc()) {
                startActivity(new Intent(getContext(), TestServerListActivity.class));
            }
        } else if (position == 2) {
            // Reads the stored phone under "UserPhoneNum", with "" when none is stored; the cast
            // assumes a String was saved under that key.
            String phone = (String) SPUtils.get(getContext(), "UserPhoneNum", "");
            SelectHungUpTimeActivity.launchForSelectHUTActvity((Activity) getContext(), phone);
        }
    }

    /**
     * Binds each setting name to one shared item layout, which shows either a checkbox with a
     * description, a right-hand status text or an open arrow. It also owns the loading dialog, a
     * cached root flag and the lazily built confirm dialog for row 0.
     */
    class SettingAdapter extends CommonAdapter {
        private LoadingDialog loadingDialog;
        private boolean rootEnabled;
        private HintDialog hintDialog;

        public SettingAdapter(Context context) {
            super(context, R.layout.dl_view_setting_item);
            loadingDialog = new LoadingDialog(context);
            // The root flag is read once here. After that, bindItem reads only the field, and
            // setRootEnabled keeps the field and the stored value in step.
            rootEnabled = isRootEnabled();
            setDatas(Arrays.asList(NewSettingActivity.this.getResources().getStringArray(R.array.dl_setting_name)));
        }

        /**
         * Updates the field and the persisted value together, so an adapter built later starts
         * from the same value.
         */
        private void setRootEnabled(boolean rootEnabled) {
            this.rootEnabled = rootEnabled;
            SPController.getInstance().setBooleanValue("key_whether_the_device_is_root",rootEnabled);
        }

        private boolean isRootEnabled() {
            return SPController.getInstance().getBooleanValue("key_whether_the_device_is_root", false);
        }

        /**
         * Sends a fire-and-forget report of the current root state. Both callbacks are empty, so
         * failures are ignored and the UI never waits. root_mode is "1" when enabled and "2"
         * otherwise. It must run after setRootEnabled so that the new value is the one sent.
         */
        private void reportRootSwitch() {
            Map<String, String> map = new HashMap<>(6);
            map.put("uname", (String) SPUtils.get(NewSettingActivity.this, "UserPhoneNum", ""));
            map.put("machine_model", Build.MODEL);
            map.put("android_version", Build.VERSION.RELEASE);
            map.put("client_version", PackageUtil.getVersionCode(NewSettingActivity.this, NewSettingActivity.this.getPackageName()) + "");
            map.put("root_mode", rootEnabled ? "1" : "2");
            // md5(sign(map)) is evaluated before auth is put, so the signature covers only the
            // five fields above.
            map.put("auth", StringCodec.md5(SignUtil.sign(map)));

            RetrofitUtil.createLogApi()
                    .rootSwitchsClicked(map).enqueue(new Callback<SimpleResult>() {
                @Override
                public void onResponse(Call<SimpleResult> call, Response<SimpleResult> response) {
                }

                @Override
                public void onFailure(Call<SimpleResult> call, Throwable t) {
                }
            });
        }

        /**
         * Asks the server to change the selection mode, and changes local UserSettings only when
         * the body reports success. isOpened true sends speed_mode "2" and false sends "1". The
         * loading dialog is dismissed on every callback path.
         */
        private void switchSpeedMode(final boolean isOpened) {
            loadingDialog.show();
            Map<String, String> map = new HashMap<>(3);
            map.put("uname", (String) SPUtils.get(getContext(), "UserPhoneNum", ""));
            map.put("speed_mode", isOpened ? "2" : "1");
            map.put("auth", StringCodec.md5(SignUtil.sign(map)));
            RetrofitUtil.createApi().setSelectIdcMode(map)
                    .enqueue(new Callback<SimpleResult>() {
                        @Override
                        public void onResponse(Call<SimpleResult> call, Response<SimpleResult> response) {
                            loadingDialog.dismiss();
                            if (response.isSuccessful() && response.body() != null) {
                                if (response.body().isSuccess()) {
                                    // Because the local flag changes only after the server
                                    // accepts, notifyDataSetChanged is what redraws row 0's
                                    // checkbox and row 1's status text with the new mode.
                                    UserSettings.setAutoSelectIdc(isOpened);
                                    notifyDataSetChanged();
                                    showToast(getString(R.string.dl_setting_succ));
                                } else {
                                    showToast(response.body().getMsg());
                                }
                            } else {
                                showToast(getString(R.string.dl_server_err));
                            }
                        }

                        @Override
                        public void onFailure(Call<SimpleResult> call, Throwable t) {
                            loadingDialog.dismiss();
                            showToast(getString(R.string.dl_net_timeOut));
                        }
                    });
        }

        /**
         * Rows are recycled, so every sub-view is first reset to the default (arrow shown, the
         * rest hidden) before the position branch. Without the reset, a row reused for position 2
         * could keep a checkbox from row 0 or 3.
         */
        public void bindItem(ViewHolder holder, String data, int position) {
            holder.getTextView(R.id.settingAct_item_name).setText(data);
            ImageView openImageView = holder.getImageView(R.id.settingAct_item_open);
            TextView descriptionView = holder.getTextView(R.id.settingAct_item_description);
            CheckBox selectIdcCheckBox = (CheckBox) holder.getCheckBox(R.id.settingAct_item_checkBox);
            TextView rightDesView = holder.getTextView(R.id.settingAct_item_rightDescription);
            selectIdcCheckBox.setVisibility(View.GONE);
            openImageView.setVisibility(View.VISIBLE);
            descriptionView.setVisibility(View.GONE);
            rightDesView.setVisibility(View.GONE);
            if (position == 0) {
                descriptionView.setVisibility(View.VISIBLE);
                descriptionView.setText(getString(R.string.dl_autoSelectIdc_des));
                openImageView.setVisibility(View.GONE);
                rightDesView.setVisibility(View.GONE);
                selectIdcCheckBox.setVisibility(View.VISIBLE);
                // The listener is reassigned on every bind, so a recycled checkbox never keeps
                // another row's handler.
                selectIdcCheckBox.setChecked(UserSettings.isAutoSelectIdc());
                selectIdcCheckBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((CheckBox) v).setChecked(UserSettings.isAutoSelectIdc());
                        // The tap has already flipped the box, so the stored value is restored
                        // first; the box then changes only after the server succeeds. The dialog
                        // is built once per adapter. Its listener reads UserSettings at click
                        // time, so it always requests the opposite of the mode stored at that
                        // moment.
                        if (hintDialog == null) {
                            hintDialog = new HintDialog(NewSettingActivity.this);
                            hintDialog.setOnHintBtnClickedListener(new HintDialog.OnHintBtnClickedListener() {
                                @Override
                                public void onHintBtnClicked(int id) {
                                    // Only button id 2 starts the switch; other ids do nothing in
                                    // this listener.
                                    if (id == 2) {
                                        switchSpeedMode(!UserSettings.isAutoSelectIdc());
                                    }
                                }
                            });
                        }
                        // The hint matches the direction of change: the unAutoSelect text while
                        // auto-select is on, the autoSelect text while it is off.
                        String hint = UserSettings.isAutoSelectIdc() ? getString(R.string.dl_set_unAutoSelectIdc) : getString(R.string.dl_set_autoSelectIdc);
                        hintDialog.setHint(hint);
                        hintDialog.show();
                    }
                });
            } else if (position == 1) {
                rightDesView.setVisibility(View.VISIBLE);
                // The arrow shows only in manual mode, matching onItemClick, which opens the
                // server list only then.
                if (UserSettings.isAutoSelectIdc()) {
                    rightDesView.setText(getString(R.string.dl_auto));
                    openImageView.setVisibility(View.GONE);
                } else {
                    rightDesView.setText(getString(R.string.dl_unAuto));
                    openImageView.setVisibility(View.VISIBLE);
                }
            } else if (position == 3) {
                descriptionView.setVisibility(View.VISIBLE);
                descriptionView.setText(getString(R.string.dl_hint_rootDescript));
                openImageView.setVisibility(View.GONE);
                rightDesView.setVisibility(View.GONE);
                selectIdcCheckBox.setVisibility(View.VISIBLE);
                selectIdcCheckBox.setChecked(rootEnabled);
                selectIdcCheckBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        // Enabling root needs confirmation, but disabling takes effect at once.
                        // When off, the tap's toggle is undone and a warning dialog is shown; the
                        // box is checked and the flag is saved only on button id 2. When on, the
                        // tap's uncheck stands and the flag is cleared and reported right away.
                        if (!rootEnabled) {
                            ((CheckBox) view).setChecked(rootEnabled);
                            // Unlike row 0, a fresh dialog is built on every tap that enables
                            // root.
                            HintDialog hintDialog = new HintDialog(NewSettingActivity.this);
                            hintDialog.setOnHintBtnClickedListener(new HintDialog.OnHintBtnClickedListener() {
                                @Override
                                public void onHintBtnClicked(int id) {
                                    if (id == 2) {
                                        ((CheckBox) view).setChecked(!rootEnabled);
                                        // The ternary just negates the flag. For example, false
                                        // becomes true and is persisted, and reportRootSwitch then
                                        // sends root_mode "1".
                                        setRootEnabled(rootEnabled ? false : true);
                                        reportRootSwitch();
                                    }
                                }
                            });
                            hintDialog.setHint(getString(R.string.dl_hint_root_danger));
                            hintDialog.show();
                        } else {
                            setRootEnabled(rootEnabled ? false : true);
                            reportRootSwitch();
                        }
                    }
                });
            }
        }

        /**
         * The items are the strings from the setting-name array, so the cast holds for every row.
         */
        @Override
        public void convert(ViewHolder holder, Object data, int position) {
            bindItem(holder, (String) data, position);
        }
    }

}
