/*
 * A CompoundButton used as one checkable tab inside TabBar.
 */
package com.lornelia.cloudpcsdk.sunmoonlib.view;

import android.widget.CompoundButton;

/** 下栏切换按钮控件 **/
public class TabBarItem extends CompoundButton {

    protected TabBarItem() {
        super(null);
    }
}
