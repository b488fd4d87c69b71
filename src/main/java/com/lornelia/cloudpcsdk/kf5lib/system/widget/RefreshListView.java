/*
 * The help desk's list: a ListView whose first row is its refresh header (so list positions start at 1 for
 * the adapter's first item).
 */
package com.lornelia.cloudpcsdk.kf5lib.system.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ListView;

import com.lornelia.cloudpcsdk.R;

public class RefreshListView extends ListView {

    public RefreshListView(Context context) {
        this(context, null);
    }

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addHeaderView(LayoutInflater.from(context).inflate(R.layout.kf5_refresh_header, this, false), null, false);
    }
}
