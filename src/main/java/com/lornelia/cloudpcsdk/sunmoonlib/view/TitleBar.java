/*
 * A title bar built from an inflated layout containing a back button, a title, and left and right
 * LinearLayout containers. The constructor reads styled attributes, applies them through the
 * public setters and, when fits is on, pads the top by the status-bar height. XML children receive
 * TitleBarLayoutParams, and on the first measure the floating ones are moved. The height is then
 * forced to 45dp unless it is given exactly, and the status-bar padding is added. By default,
 * tapping back finishes the hosting Activity.
 */
package com.lornelia.cloudpcsdk.sunmoonlib.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowInsets;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lornelia.cloudpcsdk.R;

/**
 * Universal Title Bar control
 *
 * <p>Children declaring <strong>layout_float</strong> are moved on first measure: 0 to the left container,
 * 1 to the right container, 2 to the center of the title area.</p>
 */
public class TitleBar extends RelativeLayout implements View.OnClickListener {

    private TextView backView;
    private TextView titleView;
    private LinearLayout rightContainer;
    private LinearLayout leftContainer;
    /**
     * Stays 0 unless attrs were given and fitsStatusBar is on; onMeasure adds it to the height.
     */
    private int statusBarHeight;
    /**
     * The last value passed to setBackgroundAlpha while a background existed, stored before
     * clamping; getBackgroundAlpha returns it.
     */
    float backgroundAlpha;
    boolean backVisible;
    /**
     * Read only when attrs are present; otherwise it stays false and no status-bar space is added.
     */
    private boolean fitsStatusBar;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        // The theme attribute DL_TitleBarStyle is the default style, so values set there apply
        // when the XML omits them.
        this(context, attrs, R.attr.DL_TitleBarStyle);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this as the root adds the layout's views as real children, so the
        // findViewById lookups below can find them. Those views get TitleBarLayoutParams with
        // layout_float unset, so onMeasure leaves them in place.
        inflate(context, R.layout.dl_sunmoonlib_widget_titlebar, this);

        backView = (TextView) findViewById(R.id.back);
        titleView = (TextView) findViewById(R.id.title);
        leftContainer = (LinearLayout) findViewById(R.id.title_left);
        rightContainer = (LinearLayout) findViewById(R.id.title_right);

        // Without attrs (the one-argument constructor), no styling or status-bar padding is
        // applied; only the back click handler is set.
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TitleBar, defStyleAttr, 0);

            //   Back
            backVisible = typedArray.getBoolean(R.styleable.TitleBar_back, false);
            Drawable backIcon = typedArray.getDrawable(R.styleable.TitleBar_backIcon);
            Drawable backBackground = typedArray.getDrawable(R.styleable.TitleBar_backBackground);
            // Back padding defaults to the px20 dimension on each side; titleSize defaults to px36
            // and titleColor to opaque white.
            int paddingLeft = typedArray.getDimensionPixelSize(R.styleable.TitleBar_backPaddingLeft, context.getResources().getDimensionPixelSize(R.dimen.px20));
            int paddingRight = typedArray.getDimensionPixelSize(R.styleable.TitleBar_backPaddingRight, context.getResources().getDimensionPixelSize(R.dimen.px20));
            backgroundAlpha = typedArray.getFloat(R.styleable.TitleBar_backgroundAlpha, 1.0f);

            //   Title
            String title = typedArray.getString(R.styleable.TitleBar_title);
            Drawable titleIcon = typedArray.getDrawable(R.styleable.TitleBar_titleIcon);
            // getDimensionPixelOffset truncates to whole pixels, and the value is applied with
            // COMPLEX_UNIT_PX, so it is not scaled again.
            float titleSize = typedArray.getDimensionPixelOffset(R.styleable.TitleBar_titleSize, context.getResources().getDimensionPixelSize(R.dimen.px36));
            int titleColor = typedArray.getColor(R.styleable.TitleBar_titleColor, 0xFFFFFFFF);
            //   Bar
            fitsStatusBar = typedArray.getBoolean(R.styleable.TitleBar_fits, true);

            typedArray.recycle();

            setBackVisible(backVisible);
            setBackIcon(backIcon);
            setBackBackground(backBackground);
            setBackPadding(paddingLeft, paddingRight);
            // setTitle(String) runs before setTitle(Drawable), so when both are given the icon
            // wins, because the Drawable setter clears the text.
            setTitle(title);
            setTitle(titleIcon);
            setTitleTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
            setTitleColor(titleColor);
            // The background from XML is already set by the super constructor, so the alpha
            // applies to it; with no background, nothing is stored.
            setBackgroundAlpha(backgroundAlpha);

            if (fitsStatusBar) {
                statusBarHeight = getStatusBarHeight(context);
                // The status-bar height replaces any XML top padding, and onMeasure adds the same
                // amount to the height, so the content area keeps its size.
                setPadding(getPaddingLeft(), statusBarHeight, getPaddingRight(), getPaddingBottom());
            }
        }

        // The bar is the default back listener, so back finishes the Activity unless
        // setOnBackClickListener replaces it.
        setOnBackClickListener(this);
    }

    /**
     * Looks up the platform dimen status_bar_height by name and returns 0 below API 19 or when the
     * resource is not found.
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        if (Build.VERSION.SDK_INT >= 19) {
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = context.getResources().getDimensionPixelSize(resourceId);
            }
        }
        return result;
    }

    public int dpToPx(int dp) {
        float density = getContext().getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 45 dp at density 2.75 gives 123.75 + 0.5, truncated to 124
        // px.
        return (int) ((float) dp * density + 0.5f);
    }

    // ---------------------------------------------------------------------------------------------

    public class TitleBarLayoutParams extends RelativeLayout.LayoutParams {

        /**
         * -1 when layout_float is absent; onMeasure moves only the children with 0, 1 or 2.
         */
        int layoutFloat;
        /**
         * Built from the same attrs only for floating children, so XML size, margins and weight
         * carry over when the child moves into a LinearLayout container.
         */
        LinearLayout.LayoutParams linearParams;

        public TitleBarLayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);

            TypedArray typeArr = TitleBar.this.getContext().obtainStyledAttributes(attrs, R.styleable.TitleBar_Layout);
            layoutFloat = typeArr.getInt(R.styleable.TitleBar_Layout_layout_float, -1);

            typeArr.recycle();

            if (layoutFloat != -1) {
                linearParams = new LinearLayout.LayoutParams(c, attrs);
            }
        }
    }

    @Override
    public TitleBarLayoutParams generateLayoutParams(AttributeSet attrs) {
        // Every child inflated into this bar gets these params; onMeasure relies on that when it
        // casts each child's params.
        return new TitleBarLayoutParams(getContext(), attrs);
    }

    /** ignores the top system window inset */
    public static class FitsRoot extends FrameLayout {
        @Override
        protected boolean fitSystemWindows(Rect insets) {
            // The top inset is cleared before the default fitting, so this root is never padded
            // for the status bar.
            insets.top = 0;
            return super.fitSystemWindows(insets);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
        public WindowInsets onApplyWindowInsets(WindowInsets insets) {
            // On the WindowInsets path, the top inset is replaced with 0 and the other three sides
            // pass through unchanged.
            return super.onApplyWindowInsets(insets.replaceSystemWindowInsets(insets.getSystemWindowInsetLeft(),
                    0, insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom()));
        }

        public FitsRoot(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
    }

    /**
     * Starts true so the layout_float moves run once, on the first measure, after the XML children
     * have been added.
     */
    private boolean needsRelayout = true;

    // ---------------------------------------------------------------------------------------------

    public void setTitleTextSize(int unit, float size) {
        titleView.setTextSize(unit, size);
    }

    public void setBackPadding(int left, int right) {
        backView.setPadding(left, 0, right, 0);
    }

    public void setBackVisible(boolean visibility) {
        backView.setVisibility(visibility ? VISIBLE : GONE);
    }
    
    /**
     * A direct child of the bar only has layoutFloat set to 1 (and LinearLayout params if it has
     * none), which moves it right only if the
     * first-measure pass has not run yet. Any other match is taken out of leftContainer and
     * inserted into rightContainer at index, where -1 appends it.
     */
    public void moveToContainer(int resId, int index) {

        View child = findViewById(resId);

        if (child != null) {

            if (child.getParent() == this) {
                TitleBarLayoutParams tparams = (TitleBarLayoutParams) child.getLayoutParams();
                tparams.layoutFloat = 1;
                if (tparams.linearParams == null) {
                    tparams.linearParams = new LinearLayout.LayoutParams(tparams);
                }
            } else {
                // The child's existing LinearLayout params are reused, so its size and weight stay
                // the same after the move.
                LinearLayout.LayoutParams lparams = (LinearLayout.LayoutParams) child.getLayoutParams();
                leftContainer.removeView(child);
                rightContainer.addView(child, index, lparams);
            }
        }
    }

    public float getBackgroundAlpha () {
        return backgroundAlpha;
    }

    public String getTitle () {
        return titleView.getText().toString();
    }

    @Override
    public void onClick(View v) {
        try {
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).finish();
            }
        } catch (Exception e) { }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // adjust
        if (needsRelayout) {

            needsRelayout = false;

            // Removing a child shifts later ones down, so i is stepped back to revisit the same
            // index. With children [a(float 0), b(-1)], a is removed at i=0, i returns to 0, and b
            // is checked next.
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (!(child.getLayoutParams() instanceof TitleBarLayoutParams)) {
                    continue;
                }
                TitleBarLayoutParams lparams = (TitleBarLayoutParams) child.getLayoutParams();
                if (lparams.layoutFloat == 0) {
                    removeView(child);
                    i -= 1;
                    // Uses the LinearLayout params built from the child's own XML attributes.
                    leftContainer.addView(child, lparams.linearParams);
                } else if (lparams.layoutFloat == 1) {
                    removeView(child);
                    i -= 1;
                    rightContainer.addView(child, lparams.linearParams);
                } else if (lparams.layoutFloat == 2) {
                    removeView(child);
                    // The child keeps its RelativeLayout params with CENTER_IN_PARENT added and
                    // goes into the title view's parent, which is a RelativeLayout, so it centers
                    // over the title.
                    lparams.addRule(CENTER_IN_PARENT);
                    ((RelativeLayout)titleView.getParent()).addView(child, lparams);
                    i -= 1;
                }
            }
        }

        int measureHeight = heightMeasureSpec;
        int measureMode = MeasureSpec.getMode(heightMeasureSpec);
        int mesaureSize = MeasureSpec.getSize(heightMeasureSpec);

        // wrap height
        if (MeasureSpec.EXACTLY != measureMode) {
            measureHeight = dpToPx(45);
        } else {
            measureHeight = mesaureSize;
        }

        // Matches the top padding set in the constructor. For example, 124 px content plus a 66 px
        // status bar gives 190 px.
        measureHeight += fitsStatusBar ? statusBarHeight : 0;

        // The original mode is kept, so an AT_MOST spec now carries the computed height as its
        // limit.
        measureHeight = MeasureSpec.makeMeasureSpec(measureHeight, measureMode);

        super.onMeasure(widthMeasureSpec, measureHeight);
    }

    public void setBackBackground(Drawable drawable) {
        if (drawable != null) {
            // Null keeps the current background.
            backView.setBackgroundDrawable(drawable);
        }
    }

    public void setBackIcon(Drawable drawable) {
        if (drawable != null) {
            // Puts the icon to the left of the back text at its intrinsic size; null keeps the
            // current icon.
            backView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }
    }

    /**
     * Clamps to 0..1 and scales to 0..255 with rounding: 0.5 gives 127.5 + 0.5, which becomes 128.
     * The stored value is the unclamped input, and nothing happens when the bar has no background.
     */
    public void setBackgroundAlpha(float alpha) {
        Drawable drawable = getBackground();
        if (drawable != null) {
            this.backgroundAlpha = alpha;
            if (alpha > 1.0f) {
                alpha = 1.0f;
            } else if (alpha < 0.0f) {
                alpha = 0.0f;
            }
            drawable.mutate().setAlpha((int) (255 * alpha + 0.5));
        }
    }

    public void setLeftMoveToRight(int resId) {
        // Index -1 appends the view at the end of the right container.
        moveToContainer(resId, -1);
    }

    public void setOnBackClickListener(OnClickListener listener) {
        backView.setOnClickListener(listener);
    }

    public void setTitle(Drawable drawable) {
        if (drawable != null) {
            // A non-null icon replaces the title text and is drawn to the left of the now-empty
            // text.
            titleView.setText(null);
            titleView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }
    }

    public void setTitle(String title) {
        if (title != null) {
            // A non-null title removes any title icon; null changes nothing.
            titleView.setText(title);
            titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    public void setTitleSize(float sizeSp) {
        // Unlike setTitleTextSize, this takes sp through TextView.setTextSize(float).
        titleView.setTextSize(sizeSp);
    }
}
