/*
 * A spinner dialog with an optional hint. show picks a small or larger size depending on whether a
 * hint is given, shows the window, sets the hint and starts the rotation animation; dismiss stops
 * the animation.
 */
package com.lornelia.cloudpcsdk.cloudpc.wiget.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.lornelia.cloudpcsdk.R;

/**
 * 等待框
 *
 */
public class LoadingDialog extends BaseDialog {

	private ImageView mImgView;
	private Animation mImgViewAnim;
	private TextView mHintView;
	
	public LoadingDialog(Context context) {
		super(context, R.layout.dl_dialog_loading);
		setTitleVisiable(false);
		setCloseVisiable(false);
		mImgView=(ImageView) findView(R.id.dialog_loading_img);
		mHintView=(TextView) findView(R.id.dialog_loading_hint);
		mImgViewAnim=AnimationUtils.loadAnimation(context, R.anim.dl_loading_animation);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void dismiss() {
		// Errors from dismissing or clearing the animation are ignored.
		try{
			super.dismiss();
			mImgView.clearAnimation();
		}catch(Exception e){
		}
	}
	
	/**
	 * 设置等待框提示
	 * @param hint
	 */
	public void setHint(String hint){
		if(TextUtils.isEmpty(hint)){
			mHintView.setVisibility(View.GONE);
		}else{
			mHintView.setVisibility(View.VISIBLE);
			mHintView.setText(hint);
		}
	}
	
	@Override
	public void show() {
		show(null);
	}
	
	/**
	 * 按提示文本调整大小后显示等待框
	 *
	 * @param hint
	 *
	 */
	public void show(String hint) {
		// Sizes are dimension-table indices and must be set before super.show, which applies them;
		// e.g. show(null) uses 250 by 160, and show with text uses 430 by 200.
		int width = 250;
		int height =160;
		if(hint != null && !"".equals(hint)){
			width=430;
			height=200;
		}
		setDialogSize(width, height);
		super.show();
		setHint(hint);
		mImgView.startAnimation(mImgViewAnim);
	}
}
