/*
 * An ImageView whose measured height is always its width divided by 1.426, whatever the image or
 * height spec.
 */
package com.lornelia.cloudpcsdk.cloudpc.wiget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * 宽高比固定（1.426）的ImageView
 *
 */
public class CloudImageView extends ImageView {
    public CloudImageView(Context context) {
        super(context);
    }

    public CloudImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CloudImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure runs first and its result is then replaced; only the width spec's size
        // is used, and its mode is ignored. For a width of 713 px the height is 713 / 1.426 = 500
        // px, with any fraction dropped by the int cast.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            //根据宽高比设置imageView宽高
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int mHeight = (int)(widthSize/1.426f);
        setMeasuredDimension(widthSize,mHeight);
    }


}
