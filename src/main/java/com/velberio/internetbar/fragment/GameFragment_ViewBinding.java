/*
 * Binds GameFragment's list and refresh layout from the inflated view, and clears both again on
 * unbind.
 */
package com.velberio.internetbar.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velberio.internetbar.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class GameFragment_ViewBinding implements Unbinder {
    private GameFragment target;

    public GameFragment_ViewBinding(GameFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType fails at bind time if the id is absent or the view has another
        // type, so the layout must contain both ids.
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.game_rv, "field 'mRecyclerView'", RecyclerView.class);
        target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'mRefreshLayout'", SmartRefreshLayout.class);
    }

    @Override
    public void unbind() {
        GameFragment target = this.target;
        // Clearing target first means a second unbind throws instead of passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;
        target.mRefreshLayout = null;
    }
}
