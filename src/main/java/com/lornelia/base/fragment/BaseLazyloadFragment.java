/*
 * Base fragment that inflates the layout returned by getContentView, then calls findViews and
 * initViews on the new view, in that order. checkException turns a network or parsing Throwable
 * into a localized toast. setUserVisibleHint calls that arrive before the activity exists are
 * stored, and onActivityCreated replays the last one through setUserVisibleCompat.
 */
package com.lornelia.base.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lornelia.base.components.AppInfo;
import com.lornelia.gamestream.core.R;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public abstract class BaseLazyloadFragment extends Fragment {

	// 在onActivityCreated方法中是否需要补发挂起的可见性
	private boolean mNeedPendingUserVisibleHint;
	/**
	 * Holds the most recent hint received while getActivity() was null. Each early call overwrites
	 * it, so only the last value is replayed.
	 */
	private boolean mLastUserVisibleHint;

	/**
	 * 根据异常类型获取对应的提示信息
	 */
	public void checkException(Throwable ex) {
		String msg;
		if (ex instanceof UnknownHostException) {
			msg = getString(R.string.dl_exception_msg_net_error);
		} else if (ex instanceof JsonSyntaxException || ex instanceof JsonParseException) {
			// 解析异常
			msg = getString(R.string.dl_exception_msg_data_parsing_error);
		} else if (ex instanceof SocketTimeoutException) {
			// 连接超时
			msg = getString(R.string.dl_exception_msg_time_out);
		} else if (ex instanceof ConnectException) {
			msg = getString(R.string.dl_exception_msg_net_error);
		} else {
			msg = getString(R.string.dl_exception_msg_unknow_error);
			// Only this fallback branch appends ex.getMessage(), and only in develop mode. A null
			// ex also ends up here, and the ex != null check leaves it with the generic text.
			if (AppInfo.isDevelopMode()) {
				if (ex != null && ex.getMessage() != null) {
					msg = msg + ex.getMessage();
				}
			}
		}
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}

	protected abstract int getContentView();

	protected abstract void findViews(View contentView);

	protected abstract void initViews(View contentView);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(getContentView(), container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// findViews runs first, so initViews can use the views it has looked up.
		findViews(view);
		initViews(view);
	}

	/**
	 * Package-private and empty here, so only a subclass in this package can override it. It
	 * receives both direct hints and the replayed hint.
	 */
	void setUserVisibleCompat(boolean isVisibleToUser) {
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (getActivity() == null) {
			// 还未执行onActivityCreated方法
			mNeedPendingUserVisibleHint = true;
			mLastUserVisibleHint = isVisibleToUser;
		} else {
			setUserVisibleCompat(isVisibleToUser);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 补发在Activity创建前收到的可见性
		if (mNeedPendingUserVisibleHint) {
			setUserVisibleCompat(mLastUserVisibleHint);
		}
	}
}
