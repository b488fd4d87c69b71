/*
 * Shows a hint message with two buttons and an optional countdown on the right button that closes
 * the dialog when it runs out. Callers enable the countdown with setIsCountTime before show. show
 * records the right button's base text and starts a background thread; once a second it asks
 * LooperUtil to run the text update, and it calls timeoutUI after the count passes zero.
 * Dismissing, whether by a button or by timeout, stops the loop, resets the count and restores the
 * button text. Only then does the listener get TYPE_LEFTBTN, TYPE_RIGHTBTN or TYPE_TIMEOUT.
 */
package com.lornelia.cloudpcsdk.cloudpc.wiget.dialog;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lornelia.cloudpcsdk.R;
import com.lornelia.cloudpcsdk.sunmoonlib.util.LooperUtil;

/**
 * 提示对话框
 *
 */
public class HintDialog extends BaseDialog implements View.OnClickListener,Runnable{

	/** 左按钮点击 **/
	public static final int TYPE_LEFTBTN=1;
	/** 右按钮点击 **/
	public static final int TYPE_RIGHTBTN=2;
	/** 倒计时结束 **/
	public static final int TYPE_TIMEOUT=3;
	
	/** 倒计时的长度 **/
	public static final int TIMEOUT_LEN=60;
	
	
	/**
	 * Seconds left. Only the countdown thread decrements it, and every dismiss resets it to
	 * TIMEOUT_LEN, so a custom setCountTime value must be set again before each show.
	 */
	private int mTimeCount=TIMEOUT_LEN;
	
	/**
	 * Last value shown on the button; it survives dismiss resetting mTimeCount, so getOldCountTime
	 * reports where the countdown stopped.
	 */
	private int mOldTimeCount;
	
	private Object mTag;
	
	private boolean mIsCountTime;
	
	/** The countdown thread that may still count; any other thread running this loop stops. **/
	private volatile Thread mCountThread;
	
	private Button mLeftBtn;
	private Button mRightBtn;
	private TextView mContentView;
	

	/**
	 * Format for the countdown suffix, loaded on the first setIsCountTime call; counting can only
	 * start through that call, so it is set whenever the thread formats text.
	 */
	private String mTimeCountStr;
	private String mRightBtnStr;
	
	private OnHintBtnClickedListener mListener;
	
	public HintDialog(Context context) {
		super(context, R.layout.dl_dialog_hint);
		setTitle(getString(R.string.dl_hint));
		setCloseVisiable(false);
		setDialogSize(620, 400);
		mContentView=(TextView) findView(R.id.dialog_hint_content);
		mLeftBtn=(Button) findView(R.id.dialog_hint_leftBtn);
		mRightBtn=(Button) findView(R.id.dialog_hint_rightBtn);
		mLeftBtn.setOnClickListener(this);
		mRightBtn.setOnClickListener(this);
	}

	/**
	 * 倒计时倒计时用户界面更新
	 */
	protected void changeTimeCountTextUI() {
		mOldTimeCount=mTimeCount;
		String text=mRightBtnStr + String.format(mTimeCountStr, mTimeCount);
		mRightBtn.setText(text);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void dismiss() {
		// Clearing the flag ends the countdown loop at its next check.
		mIsCountTime=false;
		synchronized(this){
			mCountThread=null;
			mTimeCount=TIMEOUT_LEN;
		}
		mRightBtn.setText(mRightBtnStr);
		super.dismiss();
	}
	
	/**
	 * 获取提示内容
	 * @return
	 */
	public String getHint() {
		return mContentView.getText().toString();
	}
	
	/**
	 * 获得取消倒计时前的倒计时长
	 * @return
	 */
	public int getOldCountTime(){
		return mOldTimeCount;
	}
	
	/**
	 * 获取传递对象
	 */
	public Object getTag(){
		return mTag;
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.dialog_hint_leftBtn){
			dismiss();
			if(mListener != null){
				mListener.onHintBtnClicked(TYPE_LEFTBTN);
			}
		}else if(v.getId() == R.id.dialog_hint_rightBtn){
			dismiss();
			if(mListener != null){
				mListener.onHintBtnClicked(TYPE_RIGHTBTN);
			}
		}
	}

	@Override
	public void run() {
		// With the default 60, the button shows 60 down to 0 once a second; when the count reaches
		// -1, timeoutUI runs, about 61 seconds after show.
		while(mIsCountTime && mCountThread == Thread.currentThread()){
			if(mTimeCount < 0){
				// The UI methods are named here as strings, so these strings must match the method
				// names.
				LooperUtil.call(this, "timeoutUI");
				break;
			}else{
				LooperUtil.call(this, "changeTimeCountTextUI");
				SystemClock.sleep(1000);
				synchronized(this){
					if(mCountThread != Thread.currentThread()){
						break;
					}
					mTimeCount--;
				}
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
	 * 设置倒计时秒数
	 * @param count
	 */
	public void setCountTime(int count){
		mTimeCount=count;
	}
	
	/**
	 * 设置提示文本
	 * @param strHint
	 */
	public void setHint(String strHint) {
		if(strHint!=null){
			mContentView.setText(strHint);
		}
	}

	/**
	 * 更改提示文本并重新设置对齐方式
	 * @param strHint
	 * @param gravity
	 */
	public void setHint(String strHint,int gravity){
		if(strHint!=null){
			mContentView.setText(strHint);
			mContentView.setGravity(gravity);
		}
	}

	/**
	 * 设置是否启动按钮倒计时
	 * @param isCountTime:true表示启动
	 */
	public void setIsCountTime(boolean isCountTime){
		mIsCountTime=isCountTime;
		if(mTimeCountStr == null){
			mTimeCountStr=getString(R.string.dl_timeCountText);
		}
	}

	/**
	 * 设置左边按钮是否可点击
	 * @param isEnable:true 表示可点击
	 */
	public void setLeftBtnEnable(boolean isEnable) {
		mLeftBtn.setEnabled(isEnable);
		mLeftBtn.setClickable(isEnable);
		if(isEnable){
			mLeftBtn.setTextColor(getColor(R.color.black));
		}else{
			mLeftBtn.setTextColor(getColor(R.color.dl_gray_text));
		}
	}
	
	public void setOnHintBtnClickedListener(OnHintBtnClickedListener listener) {
		mListener = listener;
	}

	/**
	 * 设置右边按钮是否可点击
	 * @param isEnable:true 表示可点击
	 */
	public void setRightBtnEnable(boolean isEnable) {
		mRightBtn.setEnabled(isEnable);
		mRightBtn.setClickable(isEnable);
		if(isEnable){
			mRightBtn.setTextColor(getColor(R.color.black));
		}else{
			mRightBtn.setTextColor(getColor(R.color.dl_gray_text));
		}
	}
	
	/**
	 * 设置需传递的对象
	 * @param object
	 */
	public void setTag(Object object){
		mTag=object;
	}
	
	/**
	 * 显示超时提示
	 */
	protected void timeoutUI() {
		dismiss();
		if(mListener != null){
			mListener.onHintBtnClicked(TYPE_TIMEOUT);
		}
	}
	
	@Override
	public void show() {
		super.show();
		String btnText=mRightBtn.getText().toString();
		if(btnText.contains("(")){
			// Keeps only the text before the first '(' as the base label, e.g. OK(12) gives OK.
			mRightBtnStr=btnText.substring(0, btnText.indexOf("("));
		}else{
			mRightBtnStr=btnText;
		}
		if(mIsCountTime){
			mCountThread=new Thread(this);
			mCountThread.start();
		}
	}

	public interface OnHintBtnClickedListener {
		
		/**
		 * 提示框按钮点击回调
		 * @param type:返回值所对应的按钮回调类型，结果为  TYPE_LEFTBTN 或  TYPE_RIGHTBTN 或TYPE_TIMEOUT
		 */
		public void onHintBtnClicked(int type);
	}
	
}
