/*
 * Builds a non-cancelable hint dialog with one text area and one OK button. Each static show
 * overload constructs a fresh instance, fills the text, optionally sets a callback or button
 * label, and displays it. Pressing OK dismisses the dialog first and only then calls oneBtnClicked
 * on the callback, if one was set.
 */
package com.lornelia.cloudpcsdk.cloudpc.wiget.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lornelia.cloudpcsdk.R;

/**
 * 只有一个确定按钮 
 *
 */
public class OneBtnDialog extends BaseDialog{

	private TextView mContentView;
	private Button mOkBtn;
	
	public OneBtnDialog(Context context) {
		super(context, R.layout.dl_dialog_onebtn);
		
		setTitle(getString(R.string.dl_hint));
		setCloseVisiable(false);
		setCancelable(false);
		
		setDialogSize(620, 400);

		// The content and button views are looked up once here, and setHint, getHint and
		// setOkBtnName rely on them being non-null.
		mContentView = (TextView)findView(R.id.dialog_onebtn_content);
		mOkBtn = (Button)findView(R.id.dialog_onebtn_ok);
		mOkBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				if (mCallback != null) {
					mCallback.oneBtnClicked();
				}
			}
		});
	}
	
	public static void show(Context context, String hint) {
		OneBtnDialog dlg = new OneBtnDialog(context);
		dlg.setHint(hint);
		dlg.show();
	}
	
	public static void show(Context context, String hint, OCallBack callback) {
		OneBtnDialog dlg = new OneBtnDialog(context);
		dlg.setHint(hint);
		dlg.setCallback(callback);
		dlg.show();
	}
	/**
	 * 显示底部按钮为okBtnName的弹窗
	 * @param context 上下文
	 * @param hint 显示的文字
	 * @param okBtnName 底部按钮文字
	 */
	public static void show(Context context, String hint, String okBtnName) {
		OneBtnDialog dlg = new OneBtnDialog(context);
		dlg.setHint(hint);
		dlg.setOkBtnName(okBtnName);
		dlg.show();
	}
	
	public String getHint() {
		return mContentView.getText().toString();
	}
	
	public void setCallback(OCallBack callback) {
		mCallback = callback;
	}
	
	/**
	 * A null hint is ignored, leaving the text already in the content view.
	 */
	public void setHint(String hint) {
		if (hint != null) {
			mContentView.setText(hint);
		}
	}
	
	/**
	 * With a null hint neither the text nor the gravity changes.
	 */
	public void setHint(String hint, int gravity) {
		if (hint != null) {
			mContentView.setText(hint);
			mContentView.setGravity(gravity);
		}
	}
	
	/**
	 * 设置底部按钮文字
	 * @param okBtnName
	 */
	public void setOkBtnName(String okBtnName){
		// A null or empty name keeps the button's current label.
		if(!TextUtils.isEmpty(okBtnName)){
			mOkBtn.setText(okBtnName);
		}
	}
	
	/**
	 * Stays null until setCallback or the three-argument show with a callback supplies one; OK
	 * still dismisses without it.
	 */
	private OCallBack mCallback;
	
	public interface OCallBack {
		public void oneBtnClicked();
	}
}
