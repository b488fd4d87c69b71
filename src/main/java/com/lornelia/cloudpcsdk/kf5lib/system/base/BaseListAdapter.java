/*
 * A list adapter over a List<T> (a null list shows nothing); subclasses make the rows.
 */
package com.lornelia.cloudpcsdk.kf5lib.system.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected Context mContext;
    /**
     * The list is kept by reference, not copied, so changes made to it by the caller show once
     * notifyDataSetChanged is called.
     */
    protected List<T> data;

    public BaseListAdapter(Context mContext, List<T> data) {
        this.mContext = mContext;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the row id, so an id follows its slot rather than its item
        // when the list changes.
        return position;
    }

    /**
     * Inflating with attachToRoot false applies the parent's layout params while returning the row
     * unattached for the adapter view to add.
     */
    protected View inflateView(int layout, ViewGroup parent) {
        return LayoutInflater.from(mContext).inflate(layout, parent, false);
    }
}
