/*
 * Fragment counterpart of BaseActivity. It keeps the Context passed to onAttach for its resource
 * helpers, and in onCreate it creates the presenter from its second type argument by reflection
 * and attaches itself as the view. It does not touch ActivityStack or the status bar. stopLoadMore
 * and stopRefresh post to the host activity's UI thread and do nothing while the fragment has no
 * activity.
 */
package com.lornelia.cloudpcsdk.sunmoonlib.basemvp;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.Toast;

import com.lornelia.cloudpcsdk.sunmoonlib.util.DimenTable;
import com.lornelia.cloudpcsdk.sunmoonlib.view.bounceview.LoadMoreView;
import com.lornelia.cloudpcsdk.sunmoonlib.view.bounceview.RefreshView;

/**
 * 表示通用的Fragment的基类，定义了部分默认操作等
 */
public abstract class BaseFragment<V extends IBaseView, P extends BasePresenter<V>> extends Fragment implements IBaseView {
    public P mPresenter;
    protected RefreshView refreshView;
    protected LoadMoreView loadMoreView;
    private Context mContext;

    /**
     * Same reflection rule as BaseActivity: only a direct subclass with concrete type arguments
     * gets a presenter. Any failure is logged and yields null.
     */
    private P getPresenter() {
        P p = null;
        try {
            // 获取到了类本身的信息(this),(getGenericSuperclass()方法返回表示基类(直接继承的父类)
            // 带有泛型(尖括号)的Type)
            java.lang.reflect.ParameterizedType pt = (java.lang.reflect.ParameterizedType) this.getClass()
                    .getGenericSuperclass();
            // getActualTypeArguments获取父类中泛型类型的数组。
            // 如说MyFragment extends BaseFragment<A,B>{}
            // 所以pt.getActualTypeArguments()[0]的结果就是"A"类的Type，pt.getActualTypeArguments()[1]就是"B"
            Class cla = (Class) pt.getActualTypeArguments()[1];
            // 获取创建的实例
            p = (P) cla.newInstance();
        } catch (Exception e) {
            Log.e("ming", "BaseFragment获取presenter的实例失败！！！");
        }
        return p;
    }

    public int getColor(int id) {
        return getContext().getResources().getColor(id);
    }

    @Override
    public Context getContext() {
        // Null until onAttach runs, and not cleared afterwards. getColor, px and showToast
        // therefore depend on the fragment having been attached.
        return mContext;
    }

    @Override
    public void onAttach(Context c) {
        super.onAttach(c);
        mContext = c;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 创建presenter实例
        mPresenter = getPresenter();
        if (mPresenter != null) {
            mPresenter.attachView((V) this);
        }
    }

    public int px(int id) {
        // id indexes DimenTable.pxDimenIds, and the stored entry is the dimension resource read.
        int dimen = DimenTable.pxDimenIds[id];
        return getContext().getResources().getDimensionPixelSize(dimen);

    }

    @Override
    public void showToast(String tag) {
        Toast.makeText(getContext(), tag, Toast.LENGTH_SHORT).show();
    }

    public void stopLoadMore(final Boolean hasMore) {
        Activity activity = getActivity();
        // getActivity is null before attach and after detach, so the request is dropped at those
        // times.
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (loadMoreView != null) {
                    loadMoreView.stopLoadMore(hasMore);
                }
            }
        });
    }

    public void stopRefresh(final boolean hasMore) {

        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // A refresh also closes load-more with true, then passes hasMore to the refresh
                // view.
                if (loadMoreView != null) {
                    loadMoreView.stopLoadMore(true);
                }
                if (refreshView != null) {
                    refreshView.stopRefresh(hasMore);
                }
            }
        });
    }
}
