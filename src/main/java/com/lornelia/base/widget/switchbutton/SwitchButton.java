/*
 * Custom View that draws a rounded track and a round thumb whose position follows mProgress, a
 * float from 0 to 1 kept apart from the checked flag mChecked. A tap, toggle() and setChecked all
 * end in toggle(animate, notify). That method flips mChecked at once and then either runs a
 * ValueAnimator that moves mProgress and redraws, or jumps mProgress to its end. The listener is
 * called synchronously from toggle, before any animation finishes.
 */
package com.lornelia.base.widget.switchbutton;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch drawn as a rounded track with a round thumb; a tap toggles it.
 */
public class SwitchButton extends View {

    private static final int COLOR_ON = 0xFF2E7D32;
    private static final int COLOR_OFF = 0xFFBDBDBD;
    private static final int COLOR_THUMB = 0xFFFFFFFF;
    private static final long ANIM_MILLIS = 200;

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton buttonView, boolean isChecked);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private boolean mChecked;
    /** thumb position, 0 = off (left) to 1 = on (right) */
    private float mProgress;
    private ValueAnimator mAnimator;
    private OnCheckedChangeListener mListener;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
        // The internal click handler makes each tap animate the thumb and notify the listener.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle(true, true);
            }
        });
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean checked) {
        // Setting the current state does nothing; a real change jumps without animation but still
        // notifies the listener.
        if (checked != mChecked) {
            toggle(false, true);
        }
    }

    public void toggle() {
        toggle(true, true);
    }

    /**
     * @param animate whether the thumb slides to its new place
     * @param notify  whether the listener hears of the change
     */
    public void toggle(boolean animate, boolean notify) {
        mChecked = !mChecked;
        float target = mChecked ? 1f : 0f;
        if (mAnimator != null) {
            // Cancelling stops an older animation from overwriting mProgress; the new one starts
            // from wherever the thumb is, so a quick double tap reverses mid-way.
            mAnimator.cancel();
        }
        if (animate) {
            mAnimator = ValueAnimator.ofFloat(mProgress, target);
            mAnimator.setDuration(ANIM_MILLIS);
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mProgress = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            mAnimator.start();
        } else {
            mProgress = target;
            invalidate();
        }
        if (notify && mListener != null) {
            mListener.onCheckedChanged(this, mChecked);
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // The default size is 48x28 dp, e.g. 96x56 px at density 2, adjusted to the parent's
        // measure spec by resolveSize.
        int w = resolveSize((int) (48 * density), widthMeasureSpec);
        int h = resolveSize((int) (28 * density), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (w <= 0 || h <= 0) {
            return;
        }
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float radius = h / 2f;
        mRect.set(left, top, left + w, top + h);
        // The track colour flips at the halfway point of the thumb's travel instead of blending.
        mPaint.setColor(mProgress >= 0.5f ? COLOR_ON : COLOR_OFF);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        float inset = h * 0.1f;
        // The thumb centre travels from left+radius to left+w-radius; e.g. w=96, h=56 and progress
        // 0.5 give cx = left + 28 + 40*0.5 = left + 48.
        float cx = left + radius + (w - 2 * radius) * mProgress;
        mPaint.setColor(COLOR_THUMB);
        canvas.drawCircle(cx, top + radius, radius - inset, mPaint);
    }
}
