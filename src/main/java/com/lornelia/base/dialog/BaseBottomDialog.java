/*
 * Shows an inflated layout as a full-width dialog anchored to the bottom, with a transparent
 * window background. The content slides up when it is created and slides down before the dialog
 * closes. newInstance puts the layout id into the fragment arguments, and onCreateView reads it
 * back through readArguments before inflating. The back key, a touch on the window and direct
 * calls all go through the overridden dismiss, which animates first and only then closes the
 * dialog.
 */
package com.lornelia.base.dialog;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.lornelia.base.util.AnimationUtil;

/**
 * 简单的底部弹出的DialogFragment，内容位于底部，带有进入和退出动画，动画为{@link AnimationUtil} #slideToUp
 * #slideToDown
 *
 */
public class BaseBottomDialog extends DialogFragment implements DialogInterface.OnKeyListener {

	private int layoutId;
	/**
	 * Stays true from the start of the slide-down until its finish callback, so dismiss calls made
	 * in between are ignored and super.dismiss runs once.
	 */
	private boolean dismissing;
	private View contentView;
	/**
	 * 通过该监听器来对内容的View注入数据
	 */
	private InitViewListener initViewListener;

	/**
	 * Host callbacks: doInitView gets the inflated view from onViewCreated, and onDismiss runs
	 * after the real dismissal. The listener must be set before the view is created, or doInitView
	 * never fires.
	 */
	public interface InitViewListener {
		public void onDismiss();

		public void doInitView(View v);
	}

	/**
	 * 创建一个实例
	 * 
	 * @param layoutId
	 *            内容的布局
	 */
	public static BaseBottomDialog newInstance(int layoutId) {
		Bundle args = new Bundle();
		args.putInt("", layoutId);
		BaseBottomDialog fragment = new BaseBottomDialog();
		fragment.setArguments(args);
		return fragment;
	}

	protected void readArguments() {
		layoutId = getArguments().getInt("");
	}

	@Override
	public void dismiss() {
		if (!dismissing) {
			dismissing = true;
			AnimationUtil.slideToDown(contentView, new AnimationUtil.AnimationListener() {

				@Override
				public void onFinish() {
					dismissing = false;
					BaseBottomDialog.super.dismiss();
					if (initViewListener != null)
						initViewListener.onDismiss();
				}
			});
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().setOnKeyListener(this);
		readArguments();
		contentView = inflater.inflate(layoutId, container, false);
		AnimationUtil.slideToUp(contentView);
		return contentView;
	}

	@Override
	public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
		// Back reaches this method as both key down and key up, so dismiss runs twice and the
		// dismissing flag makes the second call do nothing. Returning true stops the dialog's own
		// cancel, which would close it without the animation.
		boolean consume = keyCode == KeyEvent.KEYCODE_BACK;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dismiss();
		}
		return consume;
	}

	@Override
	public void onStart() {
		super.onStart();
		Window window = getDialog().getWindow();
		if (window != null) {

			WindowManager.LayoutParams lp = window.getAttributes();
			lp.gravity = Gravity.BOTTOM;
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			window.setAttributes(lp);
			window.setBackgroundDrawable(new ColorDrawable(0x00000000));

			// Runs for touches that no child view handles, such as taps beside the content.
			// ACTION_DOWN starts dismiss, and every event is consumed.
			window.getDecorView().setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						dismiss();
						break;
					}
					return true;
				}
			});
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (initViewListener != null)
			initViewListener.doInitView(view);
	}

	public void setInitViewListener(InitViewListener initViewListener) {
		this.initViewListener = initViewListener;
	}

}
