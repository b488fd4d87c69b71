/*
 * A slide-to-unlock control: a thumb bitmap is dragged left to right over a gray rounded track,
 * with a green fill behind it, and reaching the right end reports an unlock to the listener.
 * Construction reads the bitmaps, radius and tip texts from attributes, then builds the paints and
 * decodes the bitmaps. onMeasure scales both bitmaps to the view height. onTouchEvent updates
 * slidePosition and the dragging flag, and onDraw renders the track, tip text and thumb from them.
 * Releasing well short of the end animates the thumb back to the start.
 */
package com.lornelia.base.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lornelia.gamestream.core.R;

public class SlidingLockView extends View {

    /**
     * Reused by each onMeasure pass to scale both bitmaps to the measured height.
     */
    private Matrix scaleMatrix;
    //图片未解锁的时候
    private int unlockDrawableId;
    private int        lockedDrawableId;
    private OnOpenLockListener listener;
    /**
     * Replaced by scaled copies in onMeasure, so drawing always uses the measured size.
     */
    private Bitmap             unlockBitmap;
    private Bitmap       lockedBitmap;

    private Paint     textPaint;
    private Paint     greenPaint; //滑过的绿色背景
    private Paint     grayPaint; //灰色背景
    private Rect      bounds = new Rect();
    private RectF     greenRect = new RectF();
    private RectF     grayRect = new RectF();
    private int       tipsTextColor;
    private int       tipsTextSize; //提示的文字大小
    private String    tips; //未解锁的时候提示的文字
    private String    successTips; //解锁成功的时候提示的文字
    /**
     * 滑动的位置
     */
    private float     slidePosition;
    /**
     * Thumb radius in pixels; it sets the hit-test circle, the finger-to-thumb offset and the
     * right limit of width minus one diameter.
     */
    private int       radius;
    /**
     * Set on ACTION_DOWN by the isOutsideThumb test. Cleared when the end is reached or the finger
     * lifts. MOVE and UP act only while it is set.
     */
    private boolean   dragging = false;
    /**
     * Both corner radii stay zero until the first onMeasure computes them.
     */
    private int       cornerX; //圆角矩形x方向的圆角半径
    private int       cornerY; //圆角矩形y方向的圆角半径

    public SlidingLockView(Context context) {
        this(context, null);
    }

    public SlidingLockView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingLockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // parseAttributes finishes by calling initDrawing, so the paints and bitmaps exist before
        // the first measure or draw, which both read them.
        parseAttributes(context, attrs, defStyleAttr);
    }

    private void initDrawing() {

        // textPaint also draws the thumb bitmaps in onDraw.
        scaleMatrix = new Matrix();
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(tipsTextSize);
        textPaint.setColor(tipsTextColor);

        greenPaint = new Paint();
        greenPaint.setColor(Color.parseColor("#41d85e"));
        greenPaint.setAntiAlias(true);

        grayPaint = new Paint();
        grayPaint.setColor(Color.parseColor("#d6d6d6"));
        grayPaint.setAntiAlias(true);


        // Decoded at resource size; onMeasure rescales them.
        unlockBitmap = BitmapFactory.decodeResource(this.getResources(), unlockDrawableId);
        lockedBitmap = BitmapFactory.decodeResource(this.getResources(), lockedDrawableId);

    }

    private void clampSlidePosition(float eventX, float rightLimit) {
        // Places the thumb's left edge one radius left of the finger, then clamps it to [0,
        // rightLimit]. With radius 40 and width 600, rightLimit is 520. A finger at 30 gives -10,
        // clamped to 0; a finger at 580 gives 540, clamped to 520.
        slidePosition = eventX - radius;
        if (slidePosition < 0) {
            slidePosition = 0;
        } else if (slidePosition > rightLimit) {
            slidePosition = rightLimit;
        }
    }

    private void parseAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DLSlidingView, defStyleAttr, 0);
        // -1 marks an unset drawable; the checks below then throw, so both drawables are required
        // attributes.
        unlockDrawableId = a.getResourceId(R.styleable.DLSlidingView_lock_unlock_drawable, -1); //未解锁图片
        lockedDrawableId = a.getResourceId(R.styleable.DLSlidingView_lock_locked_drawable, -1); //已经锁定的图片
        // Defaults when unset: radius 1 px, text size 12 px, opaque black text.
        radius = a.getDimensionPixelOffset(R.styleable.DLSlidingView_lock_radius, 1);
        // onDraw measures both strings, so both tip attributes need to be set.
        tips = a.getString(R.styleable.DLSlidingView_lock_tips_txt);
        successTips = a.getString(R.styleable.DLSlidingView_lock_tips_success_txt);
        tipsTextColor = a.getColor(R.styleable.DLSlidingView_lock_tips_txt_color, 0xFF000000);
        tipsTextSize = a.getDimensionPixelSize(R.styleable.DLSlidingView_lock_tips_txt_size, 12);


        if (unlockDrawableId == -1) {
            throw new IllegalArgumentException("Please set unLockDrawableId");
        } else if (lockedDrawableId == -1) {
            throw new IllegalArgumentException("Please set lockedDrawableId");
        }
        a.recycle();

        initDrawing();
    }


    private void startResetAnimation() {
        // Runs from half a thumb width left of the current position down to 0 over 400 ms, writing
        // slidePosition and redrawing each frame. Example: position 200 with an 80 px thumb starts
        // at 160. A start below zero makes onDraw pin the thumb at 0 for those frames.
        float start = slidePosition - lockedBitmap.getWidth() / 2;
        float end = 0;
        ValueAnimator resetAnimation = ValueAnimator.ofFloat(start, end);
        resetAnimation.setDuration(400);
        resetAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                slidePosition = (float) valueAnimator.getAnimatedValue();
                invalidate();
            }
        });
        resetAnimation.start();
    }

    private boolean isOutsideThumb(float x, float y) {
        // The circle is centred at (slidePosition - radius, radius). Comparing squared distances
        // avoids a square root. Example: radius 40, position 0, touch (10, 40) gives dx 50, and
        // 2500 > 1600, so the result is true.
        float dx = x - (this.slidePosition - radius);
        float dy = y - radius;
        float distance = dx * dx + dy * dy;
        return distance > radius * radius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The same Rect is reused for text bounds next, so the canvas width and height are read
        // from it first.
        canvas.getClipBounds(bounds);
        int height = bounds.height();
        int width = bounds.width();

        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.getTextBounds(tips, 0, tips.length(), bounds);

        // Centres the text: x subtracts bounds.left, and y moves the baseline by bounds.bottom.
        // Example: a 600x80 canvas with text width 200, left 2, height 30 and bottom 6 gives x =
        // 198 and y = 49.
        float x = width / 2.0f - bounds.width() / 2.0f - bounds.left;
        float y = height / 2.0f + bounds.height() / 2.0f - bounds.bottom;

        //开始绘制灰色背景
        int rightLimit = getWidth() - radius * 2;

        //开始绘制绿色背景
        greenRect.left = 10; // 其x坐标和y坐标分别为左上角
        // The green fill grows with the thumb, from x 10 to slidePosition + 20, as tall as the
        // scaled thumb.
        greenRect.right = (int) slidePosition + 20; // 其宽和高分别为右下角
        greenRect.top = 0;
        greenRect.bottom = lockedBitmap.getHeight();
        // Resets the colour, because the unlocked branch below switches it to white.
        textPaint.setColor(tipsTextColor);

        grayRect.left = 10;
        grayRect.right = rightLimit;
        grayRect.top = 0;
        grayRect.bottom = lockedBitmap.getHeight();
        // The track and tip text are drawn first, so the green fill and thumb cover them.
        canvas.drawRoundRect(grayRect, cornerX, cornerY, grayPaint);
        //将底部未解锁的提示文字绘制出来
        canvas.drawText(tips, x, y, textPaint);

        // A negative position, which happens during the reset animation, pins the thumb at 0. A
        // position within one thumb width of rightLimit draws the unlocked state. Anything else
        // draws the fill and thumb at the position.
        if (slidePosition < 0) {
            canvas.drawBitmap(lockedBitmap, 0, 0, textPaint);
        } else if (this.slidePosition >= rightLimit - lockedBitmap.getWidth()) {
            //绘制绿色矩形
            canvas.drawRoundRect(greenRect, cornerX, cornerY, greenPaint);

            //解锁成功的时候，绘制在绿色矩形贴右边
            canvas.drawBitmap(unlockBitmap, rightLimit - lockedBitmap.getWidth(), 0, textPaint);
            // Recentres for the success text, whose width may differ from the tip text.
            textPaint.getTextBounds(successTips, 0, successTips.length(), bounds);
            x = width / 2.0f - bounds.width() / 2.0f - bounds.left;
            y = height / 2.0f + bounds.height() / 2.0f - bounds.bottom;
            textPaint.setColor(0xFFFFFFFF);
            canvas.drawText(successTips, x, y, textPaint);
        } else {
            canvas.drawRoundRect(greenRect, cornerX, cornerY, greenPaint);
            if (dragging) {
                // While dragging, the thumb is drawn half its width left of the position once that
                // offset stays non-negative.
                if (slidePosition > lockedBitmap.getWidth() / 2) {
                    //拖动时，图片向左偏移自身宽度的一半绘制
                    canvas.drawBitmap(lockedBitmap, slidePosition - lockedBitmap.getWidth() / 2, 0, textPaint);
                } else {
                    canvas.drawBitmap(lockedBitmap, slidePosition, 0, textPaint);
                }
            } else {
                canvas.drawBitmap(lockedBitmap, slidePosition, 0, textPaint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The crop below takes a square, whose side is the unlocked bitmap's height, from both
        // bitmaps.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        //记录一下原始的宽高大小
        int originalWidth = unlockBitmap.getHeight();
        //按照比例缩放image
        float scaleRatio = (1.0f * getMeasuredHeight() / originalWidth);
        // Example: a 120 px bitmap in a 60 px tall view scales by 0.5, giving a 60x60 thumb. Later
        // passes scale the already scaled bitmaps, so an unchanged height gives a ratio of 1.
        scaleMatrix.setScale(scaleRatio, scaleRatio);
        unlockBitmap = Bitmap.createBitmap(unlockBitmap, 0, 0, originalWidth, originalWidth, scaleMatrix, true);
        lockedBitmap = Bitmap.createBitmap(lockedBitmap, 0, 0, originalWidth, originalWidth, scaleMatrix, true);
        //初始化圆角半径
        cornerX = lockedBitmap.getWidth() / 19;
        cornerY = cornerX;

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Starting at true means DOWN is always consumed, so this view keeps getting MOVE and UP
        // events.
        boolean isOnTouchEvent = true;

        //获取用户触摸的xy坐标
        float eventX = event.getX();

        float eventY = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isOutsideThumb(eventX, eventY)) {
                    // On DOWN the thumb jumps under the finger without clamping; MOVE clamps it
                    // afterwards.
                    this.slidePosition = eventX - radius;
                    this.dragging = true;
                    invalidate();
                } else {
                    this.dragging = false;
                }
                break;

            case MotionEvent.ACTION_MOVE:

                if (dragging) {
                    int rightLimit = getWidth() - radius * 2;
                    clampSlidePosition(eventX, rightLimit);
                    invalidate();

                    // Coming within one thumb width of rightLimit ends the drag and snaps to
                    // rightLimit. The listener is told once, and later MOVE events are skipped
                    // because dragging is now false.
                    if (slidePosition >= rightLimit - lockedBitmap.getWidth()) {
                        dragging = false;
                        slidePosition = rightLimit;
                        invalidate();
                        if (listener != null) {
                            listener.onOpenLocked(true);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:

                if (dragging) {
                    dragging = false;
                    int rightLimit = getWidth() - radius * 2;
                    // With rightLimit 520 and an 80 px thumb, the listener fires at 440 or more.
                    // The reset animation runs below 480. So a release at 470 does both.
                    if (this.slidePosition >= rightLimit - lockedBitmap.getWidth() && listener != null) {
                        listener.onOpenLocked(true);
                    }
                    if (this.slidePosition < rightLimit - lockedBitmap.getWidth() / 2) {
                        startResetAnimation();
                    }
                    // Only a drag that is still active defers the return value to View; otherwise
                    // UP returns true.
                    isOnTouchEvent = super.onTouchEvent(event);
                }

                break;
            default:
                // Other actions, such as cancel, use View's default handling.
                isOnTouchEvent = super.onTouchEvent(event);
                break;
        }

        return isOnTouchEvent;
    }

    /**
     * 复位
     */
    public void restLock() {
        // Jumps straight back to the start with no animation and leaves the dragging flag as it
        // is.
        this.slidePosition = 0;
        invalidate();
    }

    public void setOnOpenLockListener(OnOpenLockListener listener) {
        this.listener = listener;
    }

    public interface OnOpenLockListener {
        /**
         * Every call made by this class passes true.
         */
        void onOpenLocked(boolean open);
    }
}
