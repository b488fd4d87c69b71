/*
 * An image view that can hold a width-to-height ratio, given as a "w:h" string attribute or set in
 * code. After the normal measure pass, a positive ratio replaces one measured side. With an exact
 * height the width is derived from it; otherwise the width is kept and the height derived. A ratio
 * of zero, the default when no attribute is set, leaves the normal measurement untouched.
 */
package com.lornelia.base.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.lornelia.gamestream.core.R;

public class RatioImageView extends AppCompatImageView {


    /**
     * Width divided by height; a value of zero or less turns ratio sizing off.
     */
    private float ratio;

    public RatioImageView(Context context) {
        super(context);
        parseAttributes(context, null, 0);
    }

    public RatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseAttributes(context, attrs, 0);
    }

    public RatioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        parseAttributes(context, attrs, defStyle);
    }

    private void parseAttributes(Context context, AttributeSet attrs, int defStyle) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DLRatioImageView, defStyle, 0);
        String ratioStr = a.getString(R.styleable.DLRatioImageView_dl_img_ratio);
        a.recycle();
        // An absent or empty attribute keeps the ratio at zero; any other text must be two
        // digit-only parts joined by one colon, or construction throws.
        if (!TextUtils.isEmpty(ratioStr)) {
            String[] split = ratioStr.split(":");
            if (split.length == 2 && TextUtils.isDigitsOnly(split[0]) && TextUtils.isDigitsOnly(split[1])) {
                // The float cast avoids integer division: "16:9" gives 16 / 9f, about 1.778,
                // instead of 1.
                this.ratio = Integer.parseInt(split[0]) / (float) Integer.parseInt(split[1]);
            } else {
                throw new IllegalArgumentException("app:ratio should be a string in the format \"<width>:<height>\": " + ratioStr);
            }
        }
    }

    public float getRatio() {
        return ratio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (ratio > 0) {
            int viewWidth, viewHeight;

            // Example with ratio 2: an exact height of 100 gives width 200; otherwise a width of
            // 300 gives height round(300 / 2) = 150. The minimum-size floor is applied only on API
            // levels above Jelly Bean.
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
                viewHeight = getMeasuredHeight();
                viewWidth  = Math.round(ratio * viewHeight);

                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                    viewWidth = Math.max(viewWidth, getMinimumWidth());
                }
            } else {
                viewWidth   = getMeasuredWidth();
                viewHeight  = Math.round(viewWidth / ratio);

                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                    viewHeight = Math.max(viewHeight, getMinimumHeight());
                }
            }

            setMeasuredDimension(viewWidth, viewHeight);
        }
    }

    public void setRatio(float ratio) {
        // Only a changed value triggers a new layout and redraw.
        if (this.ratio != ratio) {
            this.ratio = ratio;
            requestLayout();
            invalidate();
        }
    }

    public void setRatio(float width, float height) {
        // For example, setRatio(4, 3) stores about 1.333.
        setRatio(width / height);
    }
}
