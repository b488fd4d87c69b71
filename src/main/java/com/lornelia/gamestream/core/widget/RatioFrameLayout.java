/*
 * A FrameLayout that can force its measured size to a width-to-height ratio. The ratio comes from
 * an optional "width:height" layout attribute or from setRatio. onMeasure first lets FrameLayout
 * measure normally, then derives one side from the other using the ratio. A ratio that is not
 * positive leaves normal FrameLayout sizing in place.
 */
package com.lornelia.gamestream.core.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.lornelia.gamestream.core.R;

public class RatioFrameLayout extends FrameLayout {

    public RatioFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RatioFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    public RatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public RatioFrameLayout(Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    private void init(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        // The TypedArray is recycled right after the string is read, because only that one
        // attribute is used.
        TypedArray typedArray =context.obtainStyledAttributes(attrs, R.styleable.DLRatioFrameLayout, defStyle, defStyleRes);
        String ratio = typedArray.getString(R.styleable.DLRatioFrameLayout_dl_ratio);
        typedArray.recycle();
        if (!TextUtils.isEmpty(ratio)) {
            String[] values = ratio.split(":");
            // isDigitsOnly rejects signs and decimal points, so only whole non-negative numbers
            // pass. A value such as "4:3:1" or "a:b" throws while the view is being built.
            if (values.length != 2 || !TextUtils.isDigitsOnly(values[0]) || !TextUtils.isDigitsOnly(values[1])) {
                throw new IllegalArgumentException("app:ratio should be a string in the format \"<width>:<height>\": " + ratio);
            }
            // Float division, for example "16:9" gives 1.777….
            mRatio = (float) Integer.parseInt(values[0]) / Integer.parseInt(values[1]);
        }
    }


    /**
     * @return The ratio of width to height;
     */
    public float getRatio() {
        return mRatio;
    }

    /**
     * @param ratio The desired ratio of width to height. If <= 0, then the ratio
     *              is ignored and the view behaves like a normal FrameLayout.
     */
    public void setRatio(float ratio) {
        // Layout is requested only when the value actually changes, so repeated calls with the
        // same ratio cost nothing.
        if (mRatio != ratio) {
            mRatio = ratio;
            requestLayout();
            invalidate();
        }
    }

    /**
     * @param width  The desired width.
     * @param height The desired height.
     */
    public void setRatio(float width, float height) {
        setRatio(width / height);
    }

    private float mRatio;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Written as a negated comparison so that NaN, as well as zero or a negative value, skips
        // the ratio.
        if (!(mRatio > 0)) {
            return;
        }
        int width, height;
        // An exact height drives the width: with height 900 and ratio 16/9 the width becomes 1600.
        // Otherwise the width drives the height: with width 1600 the height becomes 900.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = getMeasuredHeight();
            width = Math.round(height * mRatio);
            if (Build.VERSION.SDK_INT > 16) {
                width = Math.max(width, getMinimumWidth());
            }
        } else {
            width = getMeasuredWidth();
            height = Math.round((float) width / mRatio);
            if (Build.VERSION.SDK_INT > 16) {
                height = Math.max(height, getMinimumHeight());
            }
        }
        // Only this view's own size is replaced; the children keep the measurements that
        // super.onMeasure gave them.
        setMeasuredDimension(width, height);
    }
}
