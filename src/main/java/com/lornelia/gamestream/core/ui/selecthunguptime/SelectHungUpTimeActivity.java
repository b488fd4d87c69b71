/*
 * Hosts the screen where the user picks a hang-up time. The static launcher checks the user name
 * and starts the activity with that name and a transition mode as extras. onCreate creates the
 * presenter p before super.onCreate and calls p.onCreate after it, then tints the status bar.
 * After that, p drives the screen through the SelectHungUpTimeView methods (toolbar setup, list
 * access, loading states), and onDestroy lets p cancel its requests first.
 */
package com.lornelia.gamestream.core.ui.selecthunguptime;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import com.lornelia.base.activity.BaseActivity;
import com.lornelia.gamestream.core.R;
import com.lornelia.gamestream.core.tools.OSTools;
import com.lornelia.gamestream.core.utils.SystemBarHelper;
import com.lornelia.gamestream.core.utils.ToastUtil;

/**
 * 挂起游戏界面
 */
public class SelectHungUpTimeActivity extends BaseActivity implements SelectHungUpTimeView {

	private Toolbar  toolbar;
	private RecyclerView rv;
	private View ll_loading_target;
	
	SelectHungUpTimePresenter p;
	
	/**
	 * When userName is null or empty, a toast is shown and nothing is started. The presenter reads
	 * the name back under the same KEY_USER_NAME extra key, so the two key strings must stay
	 * identical.
	 */
	public static void launchForSelectHUTActvity(Activity context,String userName){
		if (TextUtils.isEmpty(userName)){
			ToastUtil.getInstance().show(context.getResources().getString(R.string.dl_exception_missing_parameters));
			return;
		}
		Intent intent = new Intent(context, SelectHungUpTimeActivity.class);
		intent.putExtra("com.lornelia.base.activity.KEY_TRANSITION_MODE", 10);
		intent.putExtra("com.lornelia.gamestream.core.ui.selecthunguptim.KEY_USER_NAME", userName);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// p.onCreate at the next step calls initToobar and getRV, which use toolbar and rv. Those
		// fields are only assigned in findViews, so findViews must have run before that call.
		p = new SelectHungUpTimePresenter(this,this);
		super.onCreate(savedInstanceState);
		p.onCreate(savedInstanceState);
		//为状态栏着色
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	            // Dark status-bar text on a white tint is used only where the OSTools checks pass
	            // or on API 23+. Other KitKat-and-later devices get a grey tint and keep the
	            // default text colour.
	            if(OSTools.isMIUI6Later() || OSTools.isFlymeOS4Later() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
	                //修改状态栏字体颜色为深色系（黑色）
	            	SystemBarHelper.setStatusBarDarkMode(this);
	                SystemBarHelper.tintStatusBar(SelectHungUpTimeActivity.this, Color.parseColor("#FFFFFFFF"), 0.0f);
	            }else{
	                SystemBarHelper.tintStatusBar(SelectHungUpTimeActivity.this, Color.parseColor("#bbbbbb"), 0.0f);
	            }
		}
	}
	

	@Override
	protected void onDestroy() {
		// p cancels its get and set requests before the base class tears down, so their listeners
		// are dropped while the activity still exists.
		p.onDestory();
		super.onDestroy();
	}

	@Override
	protected boolean toggleOverridePendingTransition() {
		return true;
	}

	@Override
	protected void findViews() {
		ll_loading_target = findViewById(R.id.ll_loading_target);
		toolbar = (Toolbar) findViewById(R.id.toobar_hung_up_time);
		rv = (RecyclerView) findViewById(R.id.rv_select_hung_up_time);
	}

	@Override
	protected void initViews() {

	}

	@Override
	protected int getLayoutId() {
		return R.layout.dl_activity_select_hung_up_time;
	}

	@Override
	public void initToobar() {
		// An empty title hides the default label. The up arrow enabled below is handled in
		// onOptionsItemSelected.
		toolbar.setTitle("");
		this.setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
	}


	@Override
	protected View getLoadingTargetView() {
		return ll_loading_target;
	}

	@Override
	public RecyclerView getRV() {
		return rv;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The toolbar up arrow arrives as android.R.id.home and behaves like the back button.
		if (id== android.R.id.home){
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
