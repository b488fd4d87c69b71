/*
 * Contract the presenter uses to set up the toolbar and reach the list.
 */
package com.lornelia.gamestream.core.ui.selecthunguptime;

import android.support.v7.widget.RecyclerView;

import com.lornelia.base.BaseView;

public interface SelectHungUpTimeView extends BaseView{
	void initToobar();
	RecyclerView getRV();
}
