/*
 * Network settings screen whose rows come from dl_testnetsetting_name. Row 0 toggles automatic
 * data-center selection through a confirmation dialog and a server call. Row 1 shows whether
 * automatic selection is on and opens the delay test only when it is off. Row 2 opens hang-up time
 * selection for the stored phone number. The inner adapter owns both dialogs; after a successful
 * server reply it stores the new mode in UserSettings and redraws the rows so rows 0 and 1 show
 * it.
 */
package com.lornelia.cloudpcsdk.cloudpc.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lornelia.cloudpcsdk.R;
import com.lornelia.cloudpcsdk.cloudpc.bean.SimpleResult;
import com.lornelia.cloudpcsdk.cloudpc.mode.RetrofitUtil;
import com.lornelia.cloudpcsdk.cloudpc.utils.SPUtils;
import com.lornelia.cloudpcsdk.cloudpc.utils.SignUtil;
import com.lornelia.cloudpcsdk.cloudpc.utils.StringCodec;
import com.lornelia.cloudpcsdk.cloudpc.utils.UserSettings;
import com.lornelia.cloudpcsdk.cloudpc.utils.sdkhelp.CloudpcSdkProvider;
import com.lornelia.cloudpcsdk.cloudpc.wiget.dialog.HintDialog;
import com.lornelia.cloudpcsdk.cloudpc.wiget.dialog.LoadingDialog;
import com.lornelia.cloudpcsdk.sunmoonlib.view.adapter.CommonAdapter;
import com.lornelia.gamestream.core.ui.selecthunguptime.SelectHungUpTimeActivity;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 网络设置
 */

public class TestNetSettingActivity extends BActivity implements AdapterView.OnItemClickListener{
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dl_activity_testnetsetting);
        listView = (ListView) findViewById(R.id.settingAct_listView);
        listView.setAdapter(new TestNetSettingAdapter(this));
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position == 1){
            // Row 1 is inert while automatic selection is on, which matches its hidden arrow in
            // bindItem.
            if (!UserSettings.isAutoSelectIdc()){
                CloudpcSdkProvider.toTestNetDelayPage(getContext());
            }
        }else if (position == 2){
            // The user name is the stored phone number, or "" if none has been saved.
            String uname = (String) SPUtils.get(getContext(), "UserPhoneNum", "");
            SelectHungUpTimeActivity.launchForSelectHUTActvity((Activity) getContext(), uname);
        }
    }

    /**
     * Builds the rows and runs the toggle flow for automatic selection. It uses the outer
     * activity's resources and strings.
     */
    class TestNetSettingAdapter extends CommonAdapter {

        /**
         * Created on the first checkbox tap and then reused, so its listener is registered only
         * once.
         */
        private HintDialog hintDialog;

        private LoadingDialog loadingDialog;

        public TestNetSettingAdapter(Context context){
            super(context, R.layout.dl_view_testnetsetting_item);

            loadingDialog = new LoadingDialog(context);

            String[] menuItems = TestNetSettingActivity.this.getResources().getStringArray(R.array.dl_testnetsetting_name);
            // Arrays.asList gives a fixed-size list backed by the array.
            List<String> menuList = Arrays.asList(menuItems);
            setDatas(menuList);
        }

        @Override
        public void convert(CommonAdapter.ViewHolder holder, Object item, int position){
            bindItem(holder, (String) item, position);
        }

        public void bindItem(CommonAdapter.ViewHolder holder, String item, final int position){
            holder.getTextView(R.id.settingAct_item_name).setText(item);
            ImageView openImg=holder.getImageView(R.id.settingAct_item_open);
            TextView descriptionText=holder.getTextView(R.id.settingAct_item_description);
            final CheckBox checkBox = (CheckBox) holder.getCheckBox(R.id.settingAct_item_checkBox);
            TextView rightDescription = holder.getTextView(R.id.settingAct_item_rightDescription);

            // Every bind resets all four views, because row views may be reused and would
            // otherwise keep row 0's checkbox or row 1's text.
            checkBox.setVisibility(View.GONE);
            openImg.setVisibility(View.VISIBLE);
            descriptionText.setVisibility(View.GONE);
            rightDescription.setVisibility(View.GONE);

            if (position == 0){
                descriptionText.setVisibility(View.VISIBLE);
                descriptionText.setText(getString(R.string.dl_autoSelectIdc_des));
                openImg.setVisibility(View.GONE);
                rightDescription.setVisibility(View.GONE);

                checkBox.setVisibility(View.VISIBLE);
                checkBox.setChecked(UserSettings.isAutoSelectIdc());
                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((CheckBox) v).setChecked(UserSettings.isAutoSelectIdc());

                        if (hintDialog == null){
                            hintDialog = new HintDialog(TestNetSettingActivity.this);

                            hintDialog.setOnHintBtnClickedListener(new HintDialog.OnHintBtnClickedListener() {
                                @Override
                                public void onHintBtnClicked(int type) {
                                    // Only button type 2 starts the switch; any other type leaves
                                    // the mode as it is.
                                    if (type == 2){
                                        // The stored mode is read when the button is clicked, so
                                        // the request always asks for the opposite of the current
                                        // setting.
                                        switchSpeedMode(!UserSettings.isAutoSelectIdc());
                                    }
                                }
                            });
                        }

                        // The hint describes the change about to be made: turning auto off if it
                        // is on, or on if it is off.
                        String text = UserSettings.isAutoSelectIdc()?getString(R.string.dl_set_unAutoSelectIdc):getString(R.string.dl_set_autoSelectIdc);
                        hintDialog.setHint(text);
                        hintDialog.show();
                    }
                });

            }else if (position == 1){
                rightDescription.setVisibility(View.VISIBLE);
                // With auto on, the row shows the auto text and hides the arrow; with auto off, it
                // shows the manual text and the arrow.
                if (UserSettings.isAutoSelectIdc()){
                    rightDescription.setText(getString(R.string.dl_auto));
                    openImg.setVisibility(View.GONE);
                }else {
                    rightDescription.setText(getString(R.string.dl_unAuto));
                    openImg.setVisibility(View.VISIBLE);
                }
            }
        }

        private void showMessage(String msg){
            // Null or empty messages are skipped, so a failed reply without msg shows no toast.
            if (!TextUtils.isEmpty(msg)){
                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        }

        // 切换快选模式
        private void switchSpeedMode(final boolean auto){
            // The loading dialog stays up until one of the callbacks dismisses it.
            loadingDialog.show();
            Map<String, String> map = new HashMap<>(3);
            map.put("uname", (String) SPUtils.get(getContext(), "UserPhoneNum", ""));
            // speed_mode is "2" for automatic and "1" for manual; auto true sends "2".
            map.put("speed_mode", auto?"2":"1");
            // The signature covers only uname and speed_mode, because auth is added afterwards.
            // auth is then the MD5 of that signature.
            String auth = SignUtil.sign(map);
            map.put("auth", StringCodec.md5(auth));

            RetrofitUtil.createApi().setSelectIdcMode(map).enqueue(new Callback<SimpleResult>() {
                @Override
                public void onFailure(Call<SimpleResult> call, Throwable t) {
                    loadingDialog.dismiss();
                    showMessage(getString(R.string.dl_net_timeOut));
                }

                @Override
                public void onResponse(Call<SimpleResult> call, Response<SimpleResult> response) {
                    loadingDialog.dismiss();

                    // An HTTP error or an empty body shows the server-error message and leaves the
                    // stored mode unchanged.
                    if (!response.isSuccessful() || response.body() == null) {
                        showMessage(getString(R.string.dl_server_err));
                        return;
                    }
                    if (response.body().isSuccess()) {
                        // The new mode is saved before the redraw, so the rebound rows read the
                        // updated value.
                        UserSettings.setAutoSelectIdc(auto);
                        notifyDataSetChanged();
                        showMessage(getString(R.string.dl_setting_succ));

                    } else {
                        showMessage(response.body().getMsg());
                    }
                }
            });

        }
    }
}
