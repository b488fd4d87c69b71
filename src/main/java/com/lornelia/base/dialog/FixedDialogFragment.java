/*
 * Sends every dismiss through dismissAllowingStateLoss, so closing after the host has saved its
 * state does not throw.
 */
package com.lornelia.base.dialog;

import android.app.DialogFragment;

public class FixedDialogFragment extends DialogFragment {

	@Override
	public void dismiss() {
		super.dismissAllowingStateLoss();
	}

}
