/*
 * Adds KitKat immersive flags on top of the JellyBean hide set, for mode 3 only.
 */
package com.lornelia.base.immersive;

import android.annotation.TargetApi;
import android.app.Activity;
import android.view.View;

/**
 * Immersive mode for API 19 and above.
 */
@TargetApi(19)
class KitKatImpl extends JellyBeanImpl {

    KitKatImpl(Activity activity, int mode, int flags, ImmersiveMode.VisibilityListener listener) {
        super(activity, mode, flags, listener);
    }

    @Override
    protected int getHideFlags() {
        int flags = super.getHideFlags();
        // Mode 3 adds sticky immersive when bit 2 of the constructor flags is set, and plain
        // immersive otherwise. this.flags is that field, not the local flag set being built.
        if (mode == 3) {
            flags |= (this.flags & 2) != 0
                    ? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    : View.SYSTEM_UI_FLAG_IMMERSIVE;
        }
        return flags;
    }

}
