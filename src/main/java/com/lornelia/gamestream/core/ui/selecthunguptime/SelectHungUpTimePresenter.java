/*
 * Loads the user's current hang-up setting, shows it as a list with one item selected, and sends a
 * new setting when the user picks an item. onCreate wires the adapter, reads the user name from
 * the intent, builds the get and set listeners, and calls loadTimeOff. The get listener rebuilds
 * the list or shows a retry screen. A click goes through onValueChosen to setTimeOff2, and the set
 * listener updates the loading dialog and the selection marks. Item positions double as setting
 * types, and the last item means a custom number of minutes kept in customTime.
 */
package com.lornelia.gamestream.core.ui.selecthunguptime;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.lornelia.base.IActivityPresenter;
import com.lornelia.base.io.DLFailLog;
import com.lornelia.base.io.exception.DLException;
import com.lornelia.gamestream.core.R;
import com.lornelia.gamestream.core.adapter.SelectHungUpTimeAdapter;
import com.lornelia.gamestream.core.api.SiteApi;
import com.lornelia.gamestream.core.api.listener.OnGetTimeOffListener;
import com.lornelia.gamestream.core.api.listener.OnSetTimeOffListener;
import com.lornelia.gamestream.core.io.selecthunguptime.SelectHungUpTimeBean;
import com.lornelia.gamestream.core.io.sessionapp.GetTimeOffRes;
import com.lornelia.gamestream.core.io.sessionapp.SetTimeOffRes;
import com.lornelia.gamestream.core.ui.dialog.HungUpTimeDialog2;
import com.lornelia.gamestream.core.utils.CommonUtils;
import com.lornelia.gamestream.core.widget.CustomRecyclerViewDivider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SelectHungUpTimePresenter implements IActivityPresenter{

	private final SelectHungUpTimeView view;
	private final SelectHungUpTimeActivity activity;
	private SelectHungUpTimeAdapter adapter;
	/**
	 * A single list object that buildItems clears, refills and hands to the adapter, so the click
	 * handler's size checks always see the current item count.
	 */
	private List<SelectHungUpTimeBean> timeItems;
	private String userName;
	private OnGetTimeOffListener getTimeOffListener;
	private OnSetTimeOffListener setTimeOffListener;
	/**最新的选中项的下标*/
	private int selectedIndex = 0;
	private HungUpTimeDialog2 timeDialog;
	/**自定义的挂起时间*/
	private int customTime = 0;
	/**即将设置的挂起时间*/
	private int pendingValue;

	/**
	 * No views are touched here; all wiring waits for onCreate.
	 */
	SelectHungUpTimePresenter(SelectHungUpTimeActivity activity,SelectHungUpTimeView view){
		this.activity = activity;
		this.view = view;
		timeItems = new ArrayList<>();
	}
	
	@Override
	public void onStart() {

	}

	@Override
	public void onStop() {

	}

	@Override
	public void onCreate(Bundle state) {
		view.initToobar();
		adapter = new SelectHungUpTimeAdapter(activity, view.getRV(),new SelectHungUpTimeAdapter.OnItemClickListener() {
			
			@Override
			public void onItemClick(int position) {
				// The last position opens the custom-time dialog. The dialog is created on first
				// use and reused afterwards.
				if (position == timeItems.size()-1){//最后一个表示自定义
					if (timeDialog == null){
						timeDialog = new HungUpTimeDialog2();
					}
					timeDialog.showSelectCHUTDialog(activity.getSupportFragmentManager(), customTime, new HungUpTimeDialog2.OnHungUpTimeSelectListener() {
						
						@Override
						public void onValue(boolean isCache, int value) {
							onValueChosen(isCache, value);
							customTime = value;
						}
					});
				}else if (position < timeItems.size() - 1){
					customTime = 0;
					selectedIndex = position;
					onValueChosen(false, 0);
				}
			}
		});
		view.getRV().addItemDecoration(new CustomRecyclerViewDivider(activity, LinearLayoutManager.VERTICAL, R.drawable.dl_shape_select_hung_up_divider));
		view.getRV().setLayoutManager(new LinearLayoutManager(activity));
		view.getRV().setAdapter(adapter);
		this.userName = activity.getIntent().getStringExtra("com.lornelia.gamestream.core.ui.selecthunguptim.KEY_USER_NAME");
		getTimeOffListener = new OnGetTimeOffListener() {
			@Override
			public void onGetTimeOffFailed(DLFailLog failLog) {
                DLException e = DLException.getException(activity, failLog.getThrowable());
				// Exception types 1 and 2 show the network-error screen, and types 3 and 4 show
				// the generic error screen. Both retry through loadTimeOff; any other type shows
				// neither.
				if (e.getExceptionType() == 1 || e.getExceptionType() == 2){
					activity.showNetError("",new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							loadTimeOff();
						}
					});
				}else if (e.getExceptionType() == 3 || e.getExceptionType() == 4){
					activity.showError("",new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							loadTimeOff();
						}
					});
				}
			}
			
			@Override
			public void onGetTimeOffSuccess(GetTimeOffRes res) {
				// A null or unsuccessful response is handled like an error, with a retry.
				if (res == null || !res.isSuccess()){
					activity.showError("",new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							loadTimeOff();
						}
					});
					return;
				}
				// The server type picks the selected item by index. Type 4 also stores the value
				// as customTime so the dialog opens with it.
				refreshItems(res.getType(), res.getValue());
				if (res.getType() == 4){
					customTime = res.getValue();
				}
				view.hideloading();
			}
		};
		setTimeOffListener = new OnSetTimeOffListener() {
			@Override
			public void onSetTimeOffSuccess(SetTimeOffRes res) {
				// On failure the loading dialog switches to its failed prompt and the list is left
				// as it was.
				if (res == null || !res.isSuccess()){
					if (activity.getLoadingDialog() != null){
						activity.getLoadingDialog().setContentText(activity.getString(R.string.dl_setup_failed));
						activity.getLoadingDialog().changePromptType(1);
					}
					return;
				}
				if (activity.getLoadingDialog() != null){
					activity.getLoadingDialog().setContentText(activity.getString(R.string.dl_set_up_successfully));
					activity.getLoadingDialog().changePromptType(2);
                    // The list only reflects pendingValue after the server reports success.
                    updateSelectedTip(pendingValue);
				}
			}
			
			@Override
			public void onSetTimeOffFaild(DLFailLog failLog) {
				if (activity.getLoadingDialog() != null){
					activity.getLoadingDialog().setContentText(activity.getString(R.string.dl_setup_failed));
					activity.getLoadingDialog().changePromptType(1);
				}
			}
		};
		loadTimeOff();
	}

    /**
     * The result arrives in getTimeOffListener, which either hides the loading view or replaces it
     * with an error screen.
     */
    private void loadTimeOff() {
        view.showloading(null);
		SiteApi.getInstance().getTimeOff(userName, getTimeOffListener);
	}

    /**
     * When the value is 0, the whole list is rebuilt with selectedIndex marked. Otherwise only the
     * last item is changed: it is marked selected and gets the formatted tip, and the other items
     * keep their flags.
     */
    private void updateSelectedTip(int customTimeValue) {
        if (customTimeValue == 0) {
            //重新设置原来的选中项
            adapter.setData(buildItems(selectedIndex, 0));
        } else {
            //刷新最后一个自定义
            int lastIndex = timeItems.size() - 1;
            SelectHungUpTimeBean lastBean = timeItems.get(lastIndex);
            lastBean.setSelected(true);
            String customTime = CommonUtils.getCustomTime(activity, customTimeValue);
            lastBean.setTip(customTime);
            adapter.notifyItem(timeItems.size() - 1, lastBean);
        }
    }

	private void refreshItems(int type,int value){
		adapter.setData(buildItems(type, value));
	}
	
	/**
	 * Shows a loading dialog whose prompt the set listener later changes to success or failure.
	 * Type and value are sent as strings.
	 */
	private void setTimeOff2(String type,String value){
		view.showLoadingDialog(activity.getResources().getString(R.string.dl_loading));
		SiteApi.getInstance().setTimeOff(userName, type, value, setTimeOffListener);
	}
	
	
	/**值已经选择或修改;
	 * value为自定义时间，点击列表中的默认项时为0
	 * */
	private void onValueChosen(boolean isCache,int value){
        // For example, a click on preset position 2 sends type 2 with value 0, while 90 custom
        // minutes in a six-item list send type 5 with value 90.
        int type;
        if (value == 0) {
            type = selectedIndex;
        } else {
            type = timeItems.size() - 1;
        }
        pendingValue = value;
		// When the dialog reports isCache, nothing is sent; only the marks are updated locally.
		if (!isCache) {//显示dialog提示
		    setTimeOff2(String.valueOf(type), String.valueOf(value));
		}else{
		    updateSelectedTip(value);
        }

	}
	
	/**构建数据*/
	private List<SelectHungUpTimeBean> buildItems(int type,int value){
		// Clearing instead of allocating keeps timeItems and the adapter's list as the same
		// object.
		timeItems.clear();//清除旧的数据
		List<String> res = Arrays.asList(activity.getResources().getStringArray(R.array.dl_hung_up_time));
		int resSize = res.size();
		for (int i = 0; i < resSize; i++){
			SelectHungUpTimeBean item = new SelectHungUpTimeBean();
			item.setContent(res.get(i));
			// The first entry always carries the default tip, and the others start blank.
			if (i == 0) {//默认选中时间
				item.setTip(activity.getResources().getString(R.string.dl_tip_default));
			}else{
				item.setTip("");
			}
			// A type outside the item range leaves every item unselected.
			if (i == type){
				item.setSelected(true);
			}else{
				item.setSelected(false);
			}
			if (i == resSize - 1){//最后一个表示自定义
				// The custom tip comes from getCustomTime, which gives "" for a value of 0 or
				// less.
				if (i == type){//表示选中自定义项，需要设置解析后的时间
                    item.setTip(CommonUtils.getCustomTime(activity, value));
				}
			}
			timeItems .add(item);
		}
		return timeItems;
	}
	
	@Override
	public void onPause() {

	}

	@Override
	public void onDestory() {
		// Each request is cancelled using its listener's toString() as the tag, and the listener
		// reference is then dropped.
		if (getTimeOffListener != null) {
			SiteApi.getInstance().cancelRequestByTag(getTimeOffListener.toString());
			getTimeOffListener = null;
		}
		 if (setTimeOffListener != null) {
				SiteApi.getInstance().cancelRequestByTag(setTimeOffListener.toString());
				setTimeOffListener = null;
		 }
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {

	}

}
