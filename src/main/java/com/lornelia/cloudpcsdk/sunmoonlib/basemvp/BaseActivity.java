/*
 * MVP base activity. onCreate registers it in ActivityStack, builds the presenter named by the
 * second type argument through reflection, and attaches this activity as that presenter's view;
 * onDestroy unregisters it. Layouts set through setContentView are wrapped in FitStatusBarLayout
 * with a transparent status bar unless the fit flag is off. stopLoadMore and stopRefresh settle
 * refreshView and loadMoreView on the UI thread.
 */
package com.lornelia.cloudpcsdk.sunmoonlib.basemvp;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.lornelia.cloudpcsdk.sunmoonlib.util.ActivityStack;
import com.lornelia.cloudpcsdk.sunmoonlib.util.DimenTable;
import com.lornelia.cloudpcsdk.sunmoonlib.util.StatusBarUtil;
import com.lornelia.cloudpcsdk.sunmoonlib.view.FitStatusBarLayout;
import com.lornelia.cloudpcsdk.sunmoonlib.view.bounceview.LoadMoreView;
import com.lornelia.cloudpcsdk.sunmoonlib.view.bounceview.RefreshView;

/**
 * Activity基类，负责创建presenter、管理Activity栈并适配状态栏
 */
public abstract class BaseActivity<V extends IBaseView, P extends BasePresenter<V>> extends FragmentActivity implements
        IBaseView {
    /**
     * Simple class name taken in the constructor. ActivityStack.finishActivity matches on it, so
     * every open instance of one class shares the same name.
     */
    public final String ActName;
    public P mPresenter;
    protected RefreshView refreshView;
    protected LoadMoreView loadMoreView;
    // 是否自动适配状态栏前景部分的显示，例如颜色等，这是默认开启的
    private boolean mFitStatusBarFlag = true;

    public BaseActivity() {
        super();
        ActName = this.getClass().getSimpleName();
    }

    // 获取创建的presenter的实例
    private P getPresenter() {
        // Works only when this class extends BaseActivity directly with concrete type arguments
        // and the presenter class has an accessible no-argument constructor. Otherwise the error
        // is logged and null is returned.
        P p = null;
        try {
            // 获取到了类本身的信息(this),(getGenericSuperclass()方法返回表示基类(直接继承的父类)
            // 带有泛型(尖括号)的Type)
            java.lang.reflect.ParameterizedType pt = (java.lang.reflect.ParameterizedType) this.getClass()
                    .getGenericSuperclass();
            // getActualTypeArguments获取父类中泛型类型的数组。
            // 如说MyActivity extends BaseActivity<A,B>{}
            // 所以pt.getActualTypeArguments()[0]的结果就是"A"类的Type，pt.getActualTypeArguments()[1]就是"B"
            Class cla = (Class) pt.getActualTypeArguments()[1];
            // 获取创建的实例
            p = (P) cla.newInstance();
        } catch (Exception e) {
            Log.e("ming", "BaseActivity获取presenter的实例失败！！！");
        }
        return p;
    }

    public int dimen(int id) {
        return this.getResources().getDimensionPixelSize(id);
    }

    public int dp(int id) {
        // id is an index into DimenTable.pxDimenIds, not a resource id. The entry found there is
        // the dimension resource read, and an index outside the table throws.
        int dimen = DimenTable.pxDimenIds[id];
        return this.getResources().getDimensionPixelSize(dimen);

    }

    @Override
    public Context getContext() {
        return this;
    }

    public int getcolor(int id) {
        return this.getResources().getColor(id);
    }

    public String getstring(int id) {
        return this.getResources().getString(id);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 将当前Activity加入栈中
        ActivityStack.getInstance().addActivity(this);
        // 创建presenter实例
        mPresenter = getPresenter();
        // attachView runs the presenter's onCreate hook inside super.onCreate, before the
        // subclass's own onCreate code such as setContentView.
        if (mPresenter != null) {
            mPresenter.attachView((V) this);
        }

    }

    @Override
    protected void onDestroy() {
        // 将当前Activity从栈中移除
        ActivityStack.getInstance().removeActivity(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void setContentView(int id) {
        // Inflated without a parent and passed to the View overload, so layout ids get the same
        // status bar handling.
        View v = getLayoutInflater().inflate(id, null);
        setContentView(v);
    }

    @Override
    public void setContentView(View view) {
        // The flag is read at this moment, so setFitStatusBarFlag must be called before
        // setContentView to take effect.
        if (mFitStatusBarFlag) {
            super.setContentView(new FitStatusBarLayout(this, view));
            // 设置状态栏为透明色
            StatusBarUtil.setStatusBarColor(this, Color.TRANSPARENT);
        } else {
            super.setContentView(view);
        }
    }

    // 设置是否需要自动适配状态栏前景层的显示
    public void setFitStatusBarFlag(boolean flag) {
        mFitStatusBarFlag = flag;
    }

    @Override
    public void showToast(String str) {
        // Null and empty messages show nothing.
        if (!TextUtils.isEmpty(str)) {
            Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
        }
    }

    public void stopLoadMore(final Boolean hasMore) {

        // Posted to the UI thread so loaders can call this from background threads. A view that
        // was never assigned is skipped.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (loadMoreView != null) {
                    loadMoreView.stopLoadMore(hasMore);
                }
            }
        });
    }

    public void stopRefresh(final boolean hasMore) {

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Ends any pending load-more with true before settling the refresh with the
                // caller's hasMore.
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
