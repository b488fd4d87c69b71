/*
 * Contract for presenters: attachView hands over the view they drive.
 */
package com.lornelia.cloudpcsdk.sunmoonlib.basemvp;

/**
 * Presenter的接口
 */
public interface IBasePresenter<V extends IBaseView> {
    void attachView(V view);
}
