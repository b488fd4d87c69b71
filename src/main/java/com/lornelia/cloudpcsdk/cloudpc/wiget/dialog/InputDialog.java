/*
 * Asks for a line of text with two buttons and reports which button was pressed, along with the
 * current input, to the OnInputBtnClickedListener. The buttons do not dismiss the dialog, so the
 * listener decides when to close it. dismiss clears the input, so the next show starts empty. show
 * lets the window take keyboard focus after BaseDialog has shown it and set its content.
 */
package com.lornelia.cloudpcsdk.cloudpc.wiget.dialog;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.lornelia.cloudpcsdk.R;

/**
 * 输入框对话框
 *
 */
public class InputDialog extends BaseDialog implements View.OnClickListener {

	/** 左按钮点击 **/
	public static final int TYPE_LEFTBTN=1;
	/** 右按钮点击 **/
	public static final int TYPE_RIGHTBTN=2;

	private EditText mInputEt;
	private Button mLeftBtn;
	private Button mRightBtn;
	
	private OnInputBtnClickedListener mListener;
	
	public InputDialog(Context context) {
		super(context, R.layout.dl_dialog_input);
		setTitle(getString(R.string.dl_hint));
		setCloseVisiable(false);
		// Size values are dimension-table indices, as in BaseDialog.
		setDialogSize(620, 400);
		mInputEt=(EditText) findView(R.id.dialog_input_edit);
		mLeftBtn=(Button) findView(R.id.dialog_input_leftBtn);
		mRightBtn=(Button) findView(R.id.dialog_input_rightBtn);
		mLeftBtn.setOnClickListener(this);
		mRightBtn.setOnClickListener(this);
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		mInputEt.setText("");
	}

	@Override
	public void onClick(View v) {
		// Neither branch dismisses; the listener gets the text as typed, possibly empty.
		if(v.getId() == R.id.dialog_input_leftBtn){
			if(mListener != null){
				mListener.onInputBtnClicked(TYPE_LEFTBTN,mInputEt.getText().toString());
			}
		}else if(v.getId() == R.id.dialog_input_rightBtn){
			if(mListener != null){
				mListener.onInputBtnClicked(TYPE_RIGHTBTN,mInputEt.getText().toString());
			}
		}
	}

	/**
	 * 设置按钮名称改变（为null则不改变）
	 * @param leftName
	 * @param rightName
	 */
	public void setBtnName(String leftName, String rightName) {
		
		if(leftName != null){
			mLeftBtn.setText(leftName);
		}
		if(rightName != null){
			mRightBtn.setText(rightName);
		}
	}

	/**
	 * 设置左边按钮是否可点击
	 * @param isEnable:true 表示可点击
	 */
	public void setLeftBtnEnable(boolean isEnable) {
		mLeftBtn.setEnabled(isEnable);
		mLeftBtn.setClickable(isEnable);
	}
	
	public void setOnInputBtnClickedListener(OnInputBtnClickedListener listener) {
		mListener = listener;
	}
	
	
	/**
	 * 设置右边按钮是否可点击
	 * @param isEnable:true 表示可点击
	 */
	public void setRightBtnEnable(boolean isEnable) {
		mRightBtn.setEnabled(isEnable);
		mRightBtn.setClickable(isEnable);
	}
	
	@Override
	public void show() {
		super.show();
		// These flags would keep the EditText from getting focus and the soft keyboard, so they
		// are cleared after super.show, once the window content is in place.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	public interface OnInputBtnClickedListener {
		
		/**
		 * 输入框按钮点击回调
		 * @param type:返回值所对应的按钮回调类型，结果为  TYPE_LEFTBTN 或  TYPE_RIGHTBTN
		 * @param value:返回编辑框的值
		 */
		public void onInputBtnClicked(int type, String value);
	}
	
}
