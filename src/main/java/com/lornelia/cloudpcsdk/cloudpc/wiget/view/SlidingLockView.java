/*
 * Draws a slide-to-unlock control: a grey rounded track with centered hint text and a lock bitmap
 * thumb that the user drags to the right. Attributes and both bitmaps are read in the constructor.
 * onMeasure rescales the bitmaps to the measured height and derives the corner radius. Touch
 * events move sliderX and call invalidate, and onDraw paints the track, the green progress bar,
 * the text and the thumb from that value. Reaching the end calls OpenLockListener, and releasing
 * short of the end animates the thumb back to 0.
 */
package com.lornelia.cloudpcsdk.cloudpc.wiget.view;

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

import com.lornelia.cloudpcsdk.R;

public class SlidingLockView extends View {
    private int unlockDrawableId;
    private int lockedDrawableId;
    /**
     * The default is 1 px. This value is subtracted from the touch x to get the thumb's left edge,
     * and twice its value is cut from the view width to get the usable track length.
     */
    private int thumbRadius; // 容错半径
    private String tipsText;
    private String successTipsText;
    private int tipsTextColor;// 提示文字颜色
    private int tipsTextSize; // 提示文字大小
    private Paint textPaint; // 文本画笔
    private Paint progressPaint; // 进度画笔
    private Paint backgroundPaint; // 背景画笔
    private Bitmap unlockedBitmap;
    private Bitmap lockBitmap;
    private Rect textBounds = new Rect();
    /**
     * These are set only in onMeasure, to the scaled thumb width divided by 19, and are used for
     * every rounded rectangle.
     */
    private int cornerX;
    private int cornerY;
    private RectF progressRect = new RectF();
    /**
     * The left x of the thumb in pixels. While dragging it is kept between 0 and the track length;
     * the reset animation can briefly start it below 0.
     */
    private float sliderX; // 底部需要移动的距离
    private Matrix matrix; // 滑动锁位图的矩阵
    private RectF backgroundRect = new RectF();
    private OpenLockListener openLockListener;
    /**
     * Set on ACTION_DOWN and cleared on release or when the end is reached; only while it is true
     * do MOVE and UP have any effect.
     */
    private boolean dragging = false; // 是否可拖动

    public SlidingLockView(Context context) {
        this(context, null);
    }

    public SlidingLockView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingLockView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs, defStyle);
    }

    private void clampSlider(float movePos, float totalWidth) {
        // Example: with radius 20 and track 400, a touch at 15 gives -5, clamped to 0; a touch at
        // 500 gives 480, clamped to 400.
        sliderX = movePos - thumbRadius; // 由于图片移动是按照top和left坐标，需要减去半径
        if (sliderX < 0) { // 当进度小于0的时候，归零
            sliderX = 0;
        } else if (sliderX > totalWidth) { // 判断是否移动到合适的位置
            sliderX = totalWidth;
        }
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyle) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DLSlidingView, defStyle, 0);
        unlockDrawableId = typedArray.getResourceId(R.styleable.DLSlidingView_lock_unlock_drawable, -1);
        lockedDrawableId = typedArray.getResourceId(R.styleable.DLSlidingView_lock_locked_drawable, -1);
        // An attribute that is missing gives the defaults: radius 1, black text and 12 px size.
        // The two drawable ids have no usable default, so a missing one throws below.
        thumbRadius = typedArray.getDimensionPixelOffset(R.styleable.DLSlidingView_lock_radius, 1);
        tipsText = typedArray.getString(R.styleable.DLSlidingView_lock_tips_txt);
        successTipsText = typedArray.getString(R.styleable.DLSlidingView_lock_tips_success_txt);
        tipsTextColor = typedArray.getColor(R.styleable.DLSlidingView_lock_tips_txt_color, Color.BLACK);
        tipsTextSize = typedArray.getDimensionPixelSize(R.styleable.DLSlidingView_lock_tips_txt_size, 12);
        if (unlockDrawableId == -1) {
            throw new IllegalArgumentException("Please set unLockDrawableId");
        }
        if (lockedDrawableId == -1) {
            throw new IllegalArgumentException("Please set lockedDrawableId");
        }
        typedArray.recycle();
        initPaintsAndBitmaps();
    }

    private void initPaintsAndBitmaps() {
        matrix = new Matrix();
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(tipsTextSize);
        textPaint.setColor(tipsTextColor);
        progressPaint = new Paint();
        progressPaint.setColor(Color.parseColor("#41d85e")); //进度背景色
        progressPaint.setAntiAlias(true);
        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.parseColor("#d6d6d6")); //背景色
        backgroundPaint.setAntiAlias(true);
        // These decodes keep the original resource size; onMeasure replaces both bitmaps with
        // copies scaled to the view height.
        unlockedBitmap = BitmapFactory.decodeResource(getResources(), unlockDrawableId);
        lockBitmap = BitmapFactory.decodeResource(getResources(), lockedDrawableId);
    }

    private boolean isOutsideThumb(float x, float y) {
        // This returns true when the point is farther than thumbRadius from (sliderX - radius,
        // radius). Example: radius 20 and sliderX 0 put the centre at (-20, 20), so a touch at
        // (10, 20) lies 30 away and returns true.
        float dragX = x - (sliderX - thumbRadius);
        float dragY = y - thumbRadius;
        return dragX * dragX + dragY * dragY > thumbRadius * thumbRadius;
    }

    private void startResetAnimation() {
        // 开始复原动画
        ValueAnimator animator = ValueAnimator.ofFloat(sliderX - lockBitmap.getWidth() / 2, 0);
        animator.setDuration(400);
        animator.addUpdateListener(animation -> {
            sliderX = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public void reset() {
        // Unlike the release animation, this jumps straight to 0 with a single redraw.
        sliderX = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The clip size is read into textBounds and stored as width and height first, because
        // getTextBounds overwrites the same Rect on the next lines.
        canvas.getClipBounds(textBounds);
        // 获取自身矩阵的宽高
        int contentHeight = textBounds.height();
        int contentWidth = textBounds.width();

        // 设置提示文字的位置
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.getTextBounds(tipsText, 0, tipsText.length(), textBounds);
        // Subtracting the bounds' left and bottom offsets centers the glyphs themselves, not just
        // the text origin, within the clip area.
        float textStartX = contentWidth / 2f - textBounds.width() / 2f - textBounds.left; // 需要显示在中间
        float textStartY = contentHeight / 2f + textBounds.height() / 2f - textBounds.bottom; // 需要显示在中间

        // The track's right end lies 2 * thumbRadius short of the view width. Example: a 600 px
        // view with radius 20 gives 560.
        int tempWidth = getWidth() - thumbRadius * 2;

        // 设置绿色背景区间
        progressRect.left = 10f;
        // The green bar's right edge follows the thumb, 20 px past sliderX; its height, like the
        // track's, is the scaled bitmap height.
        progressRect.right = (int) sliderX + 20;
        progressRect.top = 0;
        progressRect.bottom = lockBitmap.getHeight();

        textPaint.setColor(tipsTextColor);
        // 设置灰色背景区间
        backgroundRect.left = 10f;
        backgroundRect.right = tempWidth;
        backgroundRect.top = 0;
        backgroundRect.bottom = lockBitmap.getHeight();

        // 绘制背景矩形圆角
        canvas.drawRoundRect(backgroundRect, cornerX, cornerY, backgroundPaint);

        // 绘制文本
        canvas.drawText(tipsText, textStartX, textStartY, textPaint);

        // There are three cases. Below 0 the lock sits at the origin; at or past trackEnd minus
        // the thumb width the bar, the unlocked bitmap and the white success text are drawn;
        // otherwise the bar and the lock are drawn at sliderX.
        if (sliderX < 0) {
            canvas.drawBitmap(lockBitmap, 0, 0, textPaint);
        } else if (sliderX >= tempWidth - lockBitmap.getWidth()) {
            // 绘制绿色背景区间
            canvas.drawRoundRect(progressRect, cornerX, cornerY, progressPaint); // 绘制背景色
            canvas.drawBitmap(unlockedBitmap, tempWidth - lockBitmap.getWidth(), 0, textPaint);

            textPaint.getTextBounds(successTipsText, 0, successTipsText.length(), textBounds);
            textStartX = contentWidth / 2f - textBounds.width() / 2f - textBounds.left; // 需要显示在中间
            textStartY = contentHeight / 2f + textBounds.height() / 2f - textBounds.bottom; // 需要显示在中间
            textPaint.setColor(Color.WHITE);
            canvas.drawText(successTipsText, textStartX, textStartY, textPaint);

        } else {
            // 绘制绿色背景区间
            canvas.drawRoundRect(progressRect, cornerX, cornerY, progressPaint); // 绘制背景色
            // 滑动时绘制
            if (dragging) {
                // While dragging, a thumb past half its width is drawn shifted left by that half,
                // which puts its centre under the finger.
                if (sliderX > lockBitmap.getWidth() / 2) {
                    canvas.drawBitmap(lockBitmap, sliderX - (lockBitmap.getWidth() / 2), 0, textPaint);
                } else {
                    canvas.drawBitmap(lockBitmap, sliderX, 0, textPaint);
                }
            } else {
                canvas.drawBitmap(lockBitmap, sliderX, 0, textPaint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Both bitmaps are cropped to a square with the side equal to the unlocked bitmap's
        // height, then scaled to the measured height. Example: a 60 px bitmap in a 120 px view
        // gives a scale of 2 and 120×120 copies. Bitmap.createBitmap throws if a bitmap is
        // narrower than that height.
        int measuredHeight = unlockedBitmap.getHeight();
        float scaleHeight = (getMeasuredHeight() * 1.0f) / measuredHeight;
        matrix.setScale(scaleHeight, scaleHeight);
        unlockedBitmap = Bitmap.createBitmap(unlockedBitmap, 0, 0, measuredHeight, measuredHeight, matrix, true);
        lockBitmap = Bitmap.createBitmap(lockBitmap, 0, 0, measuredHeight, measuredHeight, matrix, true);
        cornerX = lockBitmap.getWidth() / 19;
        cornerY = cornerX;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    // This is the same end point that onDraw uses: the view width minus twice the
                    // radius.
                    int totalMoveX = getWidth() - thumbRadius * 2;
                    // 当移动到终点，回调
                    if (sliderX >= totalMoveX - lockBitmap.getWidth()) {
                        if (openLockListener != null) {
                            openLockListener.onLockOpened(true);
                        }
                    }
                    // 移动不足目标，归位
                    if (sliderX < totalMoveX - lockBitmap.getWidth() / 2) {
                        startResetAnimation();
                    }
                    return super.onTouchEvent(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    float touchX = event.getX();
                    int totalMoveX = getWidth() - thumbRadius * 2;
                    clampSlider(touchX, totalMoveX);
                    invalidate();
                    // Reaching the end during a move ends the drag, pins sliderX to the track end
                    // and calls the listener at once, so the following UP does nothing.
                    if (sliderX >= totalMoveX - lockBitmap.getWidth()) {
                        dragging = false;
                        sliderX = totalMoveX;
                        invalidate();
                        if (openLockListener != null) {
                            openLockListener.onLockOpened(true);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_DOWN:
                // Pressing outside the circle moves the thumb under the finger and begins a drag.
                // Pressing inside it clears dragging, so the later moves are ignored.
                float x = event.getX();
                float y = event.getY();
                // 按下点在滑块圆圈外时开始拖动
                if (isOutsideThumb(x, y)) {
                    sliderX = x - thumbRadius;
                    dragging = true;
                    invalidate();
                } else {
                    dragging = false;
                }
                break;
            default:
                // Other actions go to View's default handling; the handled ones return true so the
                // rest of the gesture keeps arriving here.
                return super.onTouchEvent(event);
        }
        return true;
    }

    /**
     * 开锁成功的回调
     */
    public interface OpenLockListener {
        /**
         * The view only ever passes true, from both the MOVE and the UP end-of-track paths.
         */
        void onLockOpened(boolean opened);
    }

    public void setOnOpenLockListener(OpenLockListener openLockListener) {
        this.openLockListener = openLockListener;
    }
}
