/*
 * Subclasses give the title count, a title view per index and one indicator; observers registered
 * here are told to refresh whenever notifyDataSetChanged runs.
 */
package com.lornelia.cloudpcsdk.tabindicatorlib.buildins.commonnavigator.base;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;

/**
 * 导航栏的数据: 标题个数, 每个标题的 View, 指示器
 */
public abstract class NavigatorAdapter {
    private final DataSetObservable observable = new DataSetObservable();

    public abstract int getCount();

    public abstract PagerTitleView getTitleView(Context context, int index);

    public abstract PagerIndicator getIndicator(Context context);

    public final void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    public final void notifyDataSetChanged() {
        // Calls onChanged on each registered observer, on the caller's thread.
        observable.notifyChanged();
    }
}
