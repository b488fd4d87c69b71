/*
 * Frames any content layout in a shared dialog shell with a title, a close control and a content
 * container, sized from dimension indices. The constructor inflates the shell, inserts the content
 * layout and wires close to dismiss, so findView works on the shell before the dialog is shown.
 * The size from setDialogSize is applied only inside show, which shows the window and then
 * replaces its content with the shell. Subclasses must therefore set the size before calling show.
 */
package com.lornelia.cloudpcsdk.cloudpc.wiget.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lornelia.cloudpcsdk.R;
import com.lornelia.cloudpcsdk.sunmoonlib.util.DimenTable;

public class BaseDialog extends AlertDialog {

	/**
	 * Default width and height are indices into DimenTable.pxDimenIds, not pixel values; px
	 * converts them at show time.
	 */
	protected final int DEFAULT_WIDTH=620;
	protected final int DEFAULT_HEIGHT=507;

	private int mWidth=DEFAULT_WIDTH;
	private int mHeight=DEFAULT_HEIGHT;

	private View mCloseView;
	private View mDialogView;
	private TextView mTitleView;

	public BaseDialog(Context context, int contentViewLayoutResID) {
		super(context, R.style.dl_loading_dialog);
		setCancelable(true);
		setCanceledOnTouchOutside(false);
		// The shell is inflated without a parent and becomes the window content only in
		// setDialogView.
		mDialogView=getLayoutInflater().inflate(R.layout.dl_dialog_baseview, null);
		View view=getLayoutInflater().inflate(contentViewLayoutResID, null);
		ViewGroup baseContentView=(ViewGroup) findView(R.id.dialog_baseView_contentView);
		baseContentView.addView(view);
		mTitleView = (TextView) findView(R.id.dialog_baseView_title);
		mCloseView = (View) findView(R.id.dialog_baseView_close);
		mCloseView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	private void setDialogView() {
		getWindow().setContentView(mDialogView);
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		attrs.width=px(mWidth);
		attrs.height=px(mHeight);
		Window window = getWindow();
		window.setGravity(Gravity.CENTER);// 这行代码来控制开启Dialog的显示位置
		window.setAttributes(attrs);
	}

	/**
	 * 查找指定布局id对应的控件
	 * @param ResId
	 * @return
	 */
	public View findView(int ResId){
		return mDialogView.findViewById(ResId);
	}

	/**
	 * 获得指定颜色资源id对应的颜色值
	 * @param ResId
	 * @return
	 */
	public int getColor(int ResId){
		return getContext().getResources().getColor(ResId);
	}

	/**
	 * 获得指定字符串资源id对应的String
	 * @param ResId
	 * @return
	 */
	public String getString(int ResId){
		return getContext().getResources().getString(ResId);
	}

	/**
	 * 获得dimens.xml中指定px像素id 对应的值
	 * @param pxId
	 * @return
	 */
	public int px(int pxId){
		// pxId selects an entry of DimenTable.pxDimenIds, e.g. px(620) returns the pixel size of
		// pxDimenIds[620]; an index outside the table throws.
		return getContext().getResources().getDimensionPixelSize(DimenTable.pxDimenIds[pxId]);
	}

	/**
	 * 设置关闭按钮是否显示
	 * @param isShow
	 */
	public void setCloseVisiable(boolean isShow){
		mCloseView.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	/**
	 * 设置Dialog的大小(请在调用show之前调用)
	 * @param width
	 * @param height
	 */
	public void setDialogSize(int width,int height){
		// A negative width or height leaves both values unchanged.
		if(width>=0 && height>=0){
			mWidth=width;
			mHeight=height;
		}
	}

	/**
	 * 设置对话框标题
	 * @param title
	 */
	public void setTitle(String title){
		if(title!=null){
			mTitleView.setText(title);
		}
	}

	/**
	 * 设置标题是否显示
	 * @param isShow
	 */
	public void setTitleVisiable(boolean isShow){
		mTitleView.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	@Override
	public void show() {
		try {
			// Shows only when the context is not an Activity or the Activity is not finishing; any
			// exception while showing is dropped, and the dialog stays hidden.
			if (!(getContext() instanceof Activity) || !((Activity) getContext()).isFinishing()) {
				super.show();
				setDialogView();
			}
		} catch (Exception e){}
	}
}
