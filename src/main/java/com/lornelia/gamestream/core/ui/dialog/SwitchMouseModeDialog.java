/*
 * Asks whether to switch mouse mode. On confirm it flips GameStreamActivity's static game-mode
 * flag, copies the new value into isMouse3dMode and active, and shows a toast with the new state.
 * The prompt text is picked from the flag's current value when the dialog is built, so it
 * describes the switch that confirm will make.
 */
package com.lornelia.gamestream.core.ui.dialog;

import android.content.Context;

import com.lornelia.gamestream.core.R;
import com.lornelia.gamestream.core.ui.dialog.prompt.PromptDialog;
import com.lornelia.gamestream.core.ui.gamestream.GameStreamActivity;
import com.lornelia.gamestream.core.utils.ToastUtil;

public class SwitchMouseModeDialog extends PromptDialog {

    public SwitchMouseModeDialog(Context context) {
        super(context);
    }

    public void showSwitchMouseModeDialog() {
        setTitleText(getContext().getResources().getString(R.string.dl_tip));
        setContentText(GameStreamActivity.isGameMode ?
                getContext().getResources().getString(R.string.dl_switch_to_2d_mouse_mode)
                :
                getContext().getResources().getString(R.string.dl_switch_to_3d_mouse_mode));
        setConfirmListener(new OnPromptClickListener() {
            @Override
            public void onClick(PromptDialog dialog) {
                // The chained assignment runs right to left: isGameMode is negated first and the
                // result is copied into the other two fields. For example, false becomes true for
                // all three, and the toast says game mode was entered.
                GameStreamActivity.active = GameStreamActivity.isMouse3dMode = GameStreamActivity.isGameMode = !GameStreamActivity.isGameMode;
                String st = GameStreamActivity.isGameMode ? getContext().getResources().getString(R.string.dl_enter_game_mode) : getContext().getResources().getString(R.string.dl_exit_game_mode);
                ToastUtil.getInstance().show(st);
                dismissWithAnimation();
            }
        });
        setCancelClickListener(new OnPromptClickListener() {
            @Override
            public void onClick(PromptDialog dialog) {
                dismissWithAnimation();
            }
        });
        // Shown only after both listeners are bound; the cancel button is turned on after show().
        show();
        showCancelButton(true);
    }
}
