/*
 * Shows a progress dialog while network delay is measured, with one cancel button that the caller
 * can disable and grey out. Dismissing, by the button or by code, resets the progress to 0 and
 * re-enables the button, so the same instance can be shown again in a fresh state.
 */
package com.lornelia.cloudpcsdk.cloudpc.wiget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.lornelia.cloudpcsdk.R;

/**
 * 测试网络延时dialog
 *
 */
public class TestNetDelayDialog extends BaseDialog implements View.OnClickListener {

	private Button mCancelBtn;
	private ProgressBar mProgressBar;
	
	public TestNetDelayDialog(Context context) {
		super(context, R.layout.dl_dialog_test_netdelay);
		
		setTitle(getString(R.string.dl_testNetDelay));
		setCancelable(false);
		setCloseVisiable(false);
		setDialogSize(620, 400);
		
		mCancelBtn = (Button) findView(R.id.dialog_testNetDelay_cancel);
		mProgressBar = (ProgressBar) findView(R.id.dialog_testNetDelay_progressBar);
		findView(R.id.dialog_testNetDelay_cancel).setOnClickListener(this);
	}
	
	@Override
	public void dismiss() {
		// The reset runs after super.dismiss, so it also happens when code dismisses the dialog
		// while the cancel button is disabled.
		super.dismiss();
		setProgress(0);
		setCancelBtnEnable(true);
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.dialog_testNetDelay_cancel) {// 取消
			dismiss();
		}
	}
	
	/**
	 * 设置取消按钮是否可点击
	 * @param enabled
	 */
	public void setCancelBtnEnable(boolean enabled){
		// Both enabled and clickable are switched so the button ignores taps when off, and the
		// text turns black when on and grey when off.
		mCancelBtn.setEnabled(enabled);
		mCancelBtn.setClickable(enabled);
		if(enabled){
			mCancelBtn.setTextColor(getColor(R.color.black));
		}else{
			mCancelBtn.setTextColor(getColor(R.color.dl_gray_text));
		}
		
	}
	/**
	 * 设置进度
	 * @param progress
	 */
	public void setProgress(int progress){
		// Passed straight to the ProgressBar, which clamps values below 0 or above its max.
		mProgressBar.setProgress(progress);
	}
}
