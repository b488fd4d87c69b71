/*
 * Binds a list to rows inflated from one layout. getView reuses the ViewHolder stored in a
 * recycled row's tag, or inflates a new row and attaches a holder, then passes holder, item and
 * position to the subclass's convert. ViewHolder caches findViewById results per id and records
 * the row's current position, which click callbacks set through it read at click time. setDatas
 * swaps the list, with null becoming empty, and refreshes the view.
 */
package com.lornelia.cloudpcsdk.sunmoonlib.view.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView/GridView通用适配器：每项由布局layoutId生成，子类在convert中绑定数据
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
    private final Context mContext;
    private final int mLayoutId;
    /**
     * Never null: it starts empty and setDatas turns null into an empty list, so getCount needs no
     * check.
     */
    private List<T> mDatas = new ArrayList<T>();

    public CommonAdapter(Context context, int layoutId) {
        mContext = context;
        mLayoutId = layoutId;
    }

    public abstract void convert(ViewHolder holder, T data, int position);

    public Context getContext() {
        return mContext;
    }

    /**
     * Returns the live list; edits to it show only after notifyDataSetChanged.
     */
    public List<T> getDatas() {
        return mDatas;
    }

    public void setDatas(List<T> datas) {
        mDatas = datas == null ? new ArrayList<T>() : datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(mLayoutId, parent, false);
            holder = new ViewHolder(convertView);
            // The holder rides on the row view, so a recycled row skips both inflation and the
            // findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Updated on every bind because a recycled row may now show a different item.
        holder.position = position;
        convert(holder, getItem(position), position);
        return convertView;
    }

    public interface OnClickListener {
        void onClick(View v, int position);
    }

    public static class ViewHolder {
        /**
         * Keyed by view id; an id missing from the layout caches null and is looked up again on
         * each call.
         */
        private final SparseArray<View> views = new SparseArray<View>();
        private final View convertView;
        private int position;

        ViewHolder(View convertView) {
            this.convertView = convertView;
        }

        public View getConvertView() {
            return convertView;
        }

        @SuppressWarnings("unchecked")
        public <V extends View> V getView(int viewId) {
            View view = views.get(viewId);
            if (view == null) {
                view = convertView.findViewById(viewId);
                views.put(viewId, view);
            }
            return (V) view;
        }

        public TextView getTextView(int viewId) {
            return getView(viewId);
        }

        public ImageView getImageView(int viewId) {
            return getView(viewId);
        }

        public Button getButton(int viewId) {
            return getView(viewId);
        }

        public CheckBox getCheckBox(int viewId) {
            return getView(viewId);
        }

        /** 点击viewId时回调listener，并带上该项当前的位置 */
        public void setOnClickListener(int viewId, final OnClickListener listener) {
            // A null listener clears the click handler; position is read from the holder inside
            // onClick, not captured here.
            getView(viewId).setOnClickListener(listener == null ? null : new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(v, position);
                }
            });
        }
    }
}
