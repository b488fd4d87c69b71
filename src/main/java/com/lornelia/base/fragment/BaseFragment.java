/*
 * Implements every BaseView callback with an empty body. Subclasses of the lazy-load base
 * therefore get toast, error and loading calls that do nothing unless they override them.
 */
package com.lornelia.base.fragment;

import android.view.View;

import com.lornelia.base.BaseView;

public abstract class BaseFragment extends BaseLazyloadFragment implements BaseView {

	@Override
	public void showToast(String msg) {
		
	}

	@Override
	public void showNetError(String msg, View.OnClickListener onClickListener) {
		
	}

	@Override
	public void showError(String msg, View.OnClickListener onClickListener) {
		
	}

	@Override
	public void showloading(String msg) {
		
	}

	@Override
	public void hideloading() {
		
	}

	@Override
	public void showLoadingDialog(String msg) {
		
	}

	@Override
	public void hideLoadingDialog() {
		
	}
}
