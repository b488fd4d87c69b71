/*
 * Shows the outcome of a network delay test. On success it shows an image, the server name and a
 * formatted delay line; on failure it shows a failure image and hint text with the server block
 * hidden. Callers fill in setData, then call show(type); pressing OK dismisses and reports that
 * same type to the DCallBack.
 */
package com.lornelia.cloudpcsdk.cloudpc.wiget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lornelia.cloudpcsdk.R;

/**
 * 测试网络延时结果dialog
 */
public class TestNetResultDialog extends BaseDialog implements
		View.OnClickListener {
	/**
	 * show(int) treats any value other than Type_Success as failure.
	 */
	public static final int Type_Success = 1;
	public static final int Type_Failed = 2;

	/**
	 * Stays Type_Success until show(int) records a type, and this value is what onOkClicked
	 * receives.
	 */
	private int mResultType = Type_Success;

	private TextView mDelayTv, mServerNameTv;
	private ImageView mResultImg;
	private View mServerInfoLayout;
	private DCallBack mCallback;

	public TestNetResultDialog(Context context) {
		super(context, R.layout.dl_dialog_testnetresult);

		setTitle(getString(R.string.dl_testNetDelay));
		setDialogSize(620, 650);
		initView();
	}

	public TestNetResultDialog(Context context, DCallBack callBack) {
		// Chains to the one-argument constructor so the views exist before the callback is stored.
		this(context);
		mCallback = callBack;
	}

	private void initView() {
		mDelayTv = (TextView) findView(R.id.dialog_testNetResult_delay);
		mResultImg = (ImageView) findView(R.id.dialog_testNetResult_img);
		mServerInfoLayout = findView(R.id.dialog_testNetResult_serverInfo);
		mServerNameTv = (TextView) findView(R.id.dialog_testNetResult_serverName);

		findView(R.id.dialog_testNetResult_ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.dialog_testNetResult_ok) {
			dismiss();
			if (mCallback != null) {
				// The type reported is the one from the last show(int) call, or Type_Success if
				// only the plain show was used.
				mCallback.onOkClicked(mResultType);
			}
		}
	}

	public void setCallBack(DCallBack callBack) {
		mCallback = callBack;
	}

	public void setData(String serverName, String delay) {
		mServerNameTv.setText(serverName);
		// The delay string fills the dl_testNet_complet_delay format resource via String.format; a
		// later show(Type_Failed) overwrites this text, so setData must run again before showing
		// success afterwards.
		mDelayTv.setText(String.format(
				getString(R.string.dl_testNet_complet_delay), delay));
	}

	/**
	 * 
	 * @param type
	 *            显示类型 成功或失败
	 */
	public void show(int type) {
		mResultType = type;
		if (mResultType == Type_Success) {
			mResultImg.setImageResource(R.mipmap.dl_testnet_success);
			mServerInfoLayout.setVisibility(View.VISIBLE);
		} else {
			mResultImg.setImageResource(R.mipmap.dl_testnet_failed);
			// The failure view hides the server block and replaces the delay text, so nothing from
			// setData remains visible.
			mServerInfoLayout.setVisibility(View.GONE);
			mDelayTv.setText(getString(R.string.dl_testNet_failed_hint));
		}
		// The image and visibility are set before showing, so the dialog never appears with the
		// previous type's state.
		show();
	}

	public interface DCallBack {
		public void onOkClicked(int type);
	}
}
