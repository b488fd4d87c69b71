/*
 * Requests a verification code from the server, then shows a slide-to-unlock dialog. When the
 * slider is opened, the dialog closes after a short delay and hands the stored code to the
 * Callback. A failed slide reports false with a null code and keeps the dialog open. A reusable
 * loading dialog covers the request, and any outcome other than a successful body leaves this
 * dialog hidden and shows a toast instead.
 */
package com.lornelia.cloudpcsdk.cloudpc.wiget.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.lornelia.cloudpcsdk.R;
import com.lornelia.cloudpcsdk.cloudpc.bean.SimpleResult;
import com.lornelia.cloudpcsdk.cloudpc.mode.RetrofitUtil;
import com.lornelia.cloudpcsdk.cloudpc.wiget.view.SlidingLockView;
import com.lornelia.gamestream.core.computers.IdentityManager;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 滑动验证码dialog
 *
 */
public class VerificationDialog extends BaseDialog{

	private SlidingLockView mSlidingLockView;
	
	private String mVerifyCode;
	
	private int attemptCount = 0;
	private LoadingDialog mLoadingDlg;
	
	public VerificationDialog(Context context) {
		super(context, R.layout.dl_dialog_verification);
		
		setCloseVisiable(false);
		setTitleVisiable(false);
		
		setDialogSize(669, 363);
		
		mSlidingLockView = (SlidingLockView) findView(R.id.dialog_sliding_lock_view);
		mSlidingLockView.setOnOpenLockListener(new SlidingLockView.OpenLockListener() {
			@Override
			public void onLockOpened(boolean opened) {
				if (opened) {
					verifySuccess();
				} else {
					if (mCallback != null) {
						mCallback.onResult(false, null);
					}
				}
				
				
			}
		});
	}
	
	private void verifySuccess(){
		// The 500 ms delay is posted on the slider view, so dismissal and the callback run on the
		// UI thread after the unlocked state has been visible that long.
		mSlidingLockView.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				dismiss();
				if(mCallback != null){
					mCallback.onResult(true, mVerifyCode);
				}
				
			}
		}, 500);
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		// The slider is reset after dismissal so a later show does not start already unlocked.
		mSlidingLockView.reset();
	}
	
	public void getVerifyCodeAndShow(){
		// Created on first use and reused by every later call.
		if (mLoadingDlg == null) {
			mLoadingDlg = new LoadingDialog(getContext());
		}
		mLoadingDlg.show();
		// The request carries the fixed "reg" value, the current time in milliseconds as a string,
		// and the unique id from IdentityManager.
		Call<SimpleResult> call = RetrofitUtil.
				createYunApi().getImgCode("reg", System.currentTimeMillis()+"",IdentityManager.getUniqueId());
	    call.enqueue(new retrofit2.Callback<SimpleResult>() {
			@Override
			public void onResponse(Call<SimpleResult> call,
					Response<SimpleResult> response) {
				// If the loading dialog is no longer showing, the response is dropped and neither
				// this dialog nor a toast appears.
				if(mLoadingDlg.isShowing()){
					mLoadingDlg.dismiss();
					// The code is taken from the body's message only when the HTTP call succeeded,
					// a body exists and its isSuccess flag is true.
					if(response.isSuccessful() && response.body() != null && response.body().isSuccess()){
						mVerifyCode = response.body().getMsg();
						VerificationDialog.this.show();
					}else{
						showToast(getString(R.string.dl_server_err));
					}
				}				
			}
			@Override
			public void onFailure(Call<SimpleResult> call, Throwable t) {
				// On a network failure the loading dialog is dismissed whether or not it is still
				// showing.
				mLoadingDlg.dismiss();
				showToast(getString(R.string.dl_net_timeOut));
			}
		});
	}
	
	private Callback mCallback;
	
	public void setCallback(Callback callback) {
		mCallback = callback;
	}

	public interface Callback {
		public void onResult(boolean result, String code);
	}
	
	public void showToast(String msg) {
		// Null or empty messages are skipped.
		if (!TextUtils.isEmpty(msg)) {
			Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
		}
	}
}
