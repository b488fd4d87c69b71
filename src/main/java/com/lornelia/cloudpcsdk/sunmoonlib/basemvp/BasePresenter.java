/*
 * Holds the attached view and reads colours, strings and dimensions through its Context.
 * attachView stores the view, then calls the overridable onCreate hook.
 */
package com.lornelia.cloudpcsdk.sunmoonlib.basemvp;

import com.lornelia.cloudpcsdk.sunmoonlib.util.DimenTable;

/**
 * 基础的Presenter
 */
public class BasePresenter<V extends IBaseView> implements IBasePresenter<V> {
    public V mView;

    @Override
    public void attachView(V view) {
        this.mView = view;
        this.onCreate();
    }

    public int getColor(int id) {
        return mView.getContext().getResources().getColor(id);
    }

    public String getString(int resId) {
        // Returns an empty string when no view or context is available. getColor and px need
        // attachView to have been called first.
        return mView != null && mView.getContext() != null ? mView.getContext().getResources().getString(resId) : "";
    }

    public void onCreate() {
    }

    public int px(int id) {
        int dimen = DimenTable.pxDimenIds[id];
        return mView.getContext().getResources().getDimensionPixelSize(dimen);
    }
}
