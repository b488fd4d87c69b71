/*
 * Cycles through a list of notice texts, one TextView per notice, switching on a fixed interval.
 * Styling is read once from XML attributes in init and applied to every TextView that refreshViews
 * builds. setNotices only stores the list, so refreshViews (or setNoticesAndStart) must run before
 * new notices appear. Each TextView is tagged with its index, which getPosition reads back and the
 * click listener reports.
 */
package com.lornelia.cloudpcsdk.sunmoonlib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lornelia.cloudpcsdk.R;
import com.lornelia.cloudpcsdk.sunmoonlib.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class MarqueeView extends ViewFlipper {

    // 布局、设置信息 相关参数
    private Context context;
    /**
     * Starts as an empty list in init. setNotices may replace it with null, which refreshViews
     * treats like an empty list.
     */
    private List<? extends CharSequence> notices;
    /**
     * True only when XML sets mvAnimDuration; otherwise the durations from the animation resources
     * are kept.
     */
    private boolean hasAnimDuration = false;
    private int interval = 2000;
    private int animDuration = 500;
    /**
     * Held in sp because TextView.setTextSize(float) interprets its argument as sp.
     */
    private int textSize = 14; // 单位sp
    private int textColor = 0xffffffff;
    private boolean singleLine = false; // 是否单行
    private int gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
    private OnItemClickListener onItemClickListener;

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        this.context = context;

        // The field has no initializer and init runs from the constructor, so this always creates
        // the empty list.
        if (notices == null) {
            notices = new ArrayList<>();
        }

        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.DL_MarqueeViewStyle, defStyleAttr, 0);
        interval = typedArray.getInteger(R.styleable.DL_MarqueeViewStyle_mvInterval, interval);
        hasAnimDuration = typedArray.hasValue(R.styleable.DL_MarqueeViewStyle_mvAnimDuration);
        singleLine = typedArray.getBoolean(R.styleable.DL_MarqueeViewStyle_mvSingleLine, false);
        animDuration = typedArray.getInteger(R.styleable.DL_MarqueeViewStyle_mvAnimDuration, animDuration);
        if (typedArray.hasValue(R.styleable.DL_MarqueeViewStyle_mvTextSize)) {
            // getDimension returns pixels, so the value is converted back to sp with
            // DisplayUtil.px2sp before it is stored.
            textSize = (int) typedArray.getDimension(R.styleable.DL_MarqueeViewStyle_mvTextSize, textSize);
            textSize = DisplayUtil.px2sp(context, textSize);
        }
        textColor = typedArray.getColor(R.styleable.DL_MarqueeViewStyle_mvTextColor, textColor);
        // mvGravity 0 gives left, 1 gives centered and 2 gives right, each vertically centered;
        // any other value keeps the default left gravity.
        int gravityType = typedArray.getInt(R.styleable.DL_MarqueeViewStyle_mvGravity, 0);
        switch(gravityType) {
            case 0: gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;break;
            case 1: gravity = Gravity.CENTER;break;
            case 2: gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;break;
        }

        typedArray.recycle();
        // The interval is applied only here, once, at construction.
        setFlipInterval(interval);
    }

    /**
     * 创建 View
     */
    private TextView createTextView(CharSequence text, int position) {
        TextView tv = new TextView(context);
        tv.setGravity(gravity);
        tv.setText(text);
        tv.setTextColor(textColor);
        tv.setTextSize(textSize);
        tv.setSingleLine(singleLine);
        // getPosition reads this index tag to report which notice is showing.
        tv.setTag(Integer.valueOf(position));
        return tv;
    }

    /**
     * 设置动画
     */
    private void setupAnimations() {
        // 清除动画
        clearAnimation();

        // 进入动画
        Animation in = AnimationUtils.loadAnimation(context, R.anim.dl_sunmoonlib_anim_marquee_in);
        // Without an XML duration, each animation keeps the duration from its resource.
        if (hasAnimDuration) {
            in.setDuration(animDuration);
        }
        setInAnimation(in);

        // 退出动画
        Animation out = AnimationUtils.loadAnimation(context, R.anim.dl_sunmoonlib_anim_marquee_out);
        if (hasAnimDuration) {
            out.setDuration(animDuration);
        }
        setOutAnimation(out);
    }

    /**
     * 设置新的公告，并开始滚动
     */
    public void setNoticesAndStart(List<? extends CharSequence> notices) {
        setNotices(notices);
        refreshViews();
    }

    /**
     * 刷新控件内的View和动画
     *
     * @return 有公告时为 true
     */
    public boolean refreshViews() {
        // 1.数据验证
        if (notices == null || notices.size() == 0) {
            stopFlipping();
            removeAllViews();
            return false;
        }

        // 2.清空原 Views
        removeAllViews();

        // 3.设置 View 的进入退出添加方式
        setupAnimations();

        // 4.设置 View
        for (int i = 0; i < notices.size(); i++) {
            TextView tv = createTextView(notices.get(i), i);
            // Each listener captures its own index and TextView, so a click reports the notice
            // that was tapped.
            final int position = i;
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(position, tv);
                    }
                }
            });
            addView(tv);
        }

        // 5.判断是否开启自动轮播
        if (notices.size() > 1) {
            startFlipping();
        } else {
            stopFlipping();
        }
        return true;
    }

    // ------------------------------------------------------------------------------



    /**
     * 公告点击监听
     */
    public interface OnItemClickListener {
        void onItemClick(int position, TextView textView);
    }

    // getter setter

    public List<? extends CharSequence> getNotices() {
        return notices;
    }

    public int getPosition() {
        // Valid only after refreshViews has added views, because the cast reads the Integer tag
        // set in createTextView.
        return (int) getCurrentView().getTag();
    }

    public void setNotices(List<? extends CharSequence> notices) {
        // Only stores the reference; call refreshViews to rebuild the views.
        this.notices = notices;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
