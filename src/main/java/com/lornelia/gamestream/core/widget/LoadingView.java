/*
 * A RelativeLayout that inflates the loading layout into itself and lets callers replace its
 * message text.
 */
package com.lornelia.gamestream.core.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lornelia.gamestream.core.R;

public class LoadingView extends RelativeLayout {
    public LoadingView(Context context) {
        super(context);
        initView(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private View rootView;
    private TextView messageView;

    private void initView(Context context) {
        // With this view as the root, inflate attaches the layout and returns this view, so the
        // lookup searches the inflated children.
        rootView = LayoutInflater.from(context).inflate(R.layout.dl_loading_view, this);
        messageView = rootView.findViewById(R.id.tv_loading_message);
    }

    /**
     * A null or empty message is ignored, so the previous text stays.
     */
    public void setMessage(String message) {
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
        }
    }
}
