/*
 * Draws a speedometer-style gauge: a background circle, an arc-shaped track with a progress arc,
 * tick marks with optional labels, a hub, a two-tone needle and centered value texts. The
 * constructor reads XML attributes through MeterViewAttr and builds every Paint once.
 * onSizeChanged records the view size and builds the arc rectangle and gradient. setPercent
 * animates from the last target to the new one, and each animation frame stores currentPercent and
 * invalidates. onDraw moves the origin to the view center and draws the layers in order; drawHub
 * must run before drawTexts because it sets textRadius, which the text baselines depend on.
 */
package com.lornelia.gamestream.core.widget.meterview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.lornelia.gamestream.core.R;
import com.lornelia.gamestream.core.utils.CommonUtils;
import com.lornelia.gamestream.core.widget.interpolator.MeterInterpolator;

/**
 * speed record
 */
public class MeterView extends View {

    /**
     * Set only in onSizeChanged, so both stay 0 until the first layout; every drawing coordinate
     * below is measured from the center after onDraw translates by half of each.
     */
    private int width, height;
    private String speed;
    private String aveSpeed;
    private String text;
    private String aveText;
    /**
     * Holds the animated value in 0–100 units; onDraw divides a copy of it by 100 and hands the
     * resulting fraction to the arc, needle and text drawing.
     */
    private float currentPercent;
    private int textSize;
    private int textColor;
    private int progressStrokeWidth;
    /**
     * 20 ms per whole percentage point of change, computed in setAnimator.
     */
    private long animDuration;
    private TimeInterpolator interpolator = new MeterInterpolator();
    /**
     * circle color
     */
    private int backgroundColor = 0;
    /**
     * Tick label
     */
    private CharSequence[] tickLabels = null;
    /**
     * Edge margin
     */
    private int padding = 30;
    /**
     * Start angle and sweep angle of the progress arc, in degrees
     */
    private int startAngle = 150;
    /**
     * Android angles run clockwise from 3 o'clock, so the arc goes from 150° through the top to
     * 390° (30°), leaving a 120° gap centered at the bottom.
     */
    private int sweepAngle = 240;
    /**
     * Target of the most recently ended animation; the next animation starts from it, and
     * onVisibilityChanged restores currentPercent to it.
     */
    private float lastPercent = 0;
    /**
     * Progress Start Color
     */
    private int startColor;
    /**
     * Progress end color
     */
    private int endColor;
    /**
     * progress bar color
     */
    private int progressColor;
    /**
     * circle color
     */
    private int circleColor;
    /**
     * Kept for the dp-to-pixel conversions in measureSize and setProgressStroke.
     */
    private Context context;
    /**
     * rectangle
     */
    private RectF arcRect, needleRect;
    /**
     * 画笔
     */
    private Paint shadowPaint, backgroundPaint, trackPaint, progressPaint, hubPaint, hubRingPaint,
            rightNeedlePaint, leftNeedlePaint, innerCirclePaint, textPaint, scalePaint, tickTextPaint, unitTextPaint;
    /**
     * Theap
     */
    private int hubRadius;
    /**
     * Set in drawHub as 2 × hubRadius + hubRadius / 20; for a 300 px wide view that is 40 + 1 =
     * 41.
     */
    private int textRadius;
    /**
     * value animator
     */
    private ValueAnimator animator;
    /**
     * num of scale
     */
    private int tickCount;
    /**
     * Scale Value Interval
     */
    private int tickInterval = 3;
    /**
     * Created in the constructor before init, because loadAttributes and initPaints both read from
     * it.
     */
    private MeterViewAttr attr;

    public MeterView(Context context) {
        this(context, null);
    }

    public MeterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MeterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        attr = new MeterViewAttr(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Returns 0 for null or empty text, so an empty unit string takes no width and gets no offset.
     */
    private float textWidth(Paint paint, String content) {
        if (TextUtils.isEmpty(content)) {
            return 0f;
        }
        return paint.measureText(content);
    }

    /**
     * EXACTLY returns the spec size; any other mode, AT_MOST included, yields 200 dp converted to
     * pixels.
     */
    private int measureSize(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        if (mode == MeasureSpec.EXACTLY) {
            return size;
        }
        return CommonUtils.dp2px(context, 200);
    }

    private void loadAttributes() {
        // The radius of Theap
        hubRadius = width / 15;
        // A label of scale
        tickLabels = attr.getTikeStrArray();
        // Number of interval lines
        tickInterval = 5;
        // With no labels the gauge gets 36 plain ticks; 35 gaps divide evenly by 5, so ticks 0, 5,
        // … 35 are the long ones.
        if (tickLabels == null || tickLabels.length == 0) {
            tickLabels = new String[]{};
            tickCount = 36;
        } else {
            // One long tick per label with four short ticks between neighbours, e.g. 7 labels give
            // (7 − 1) × 5 + 1 = 31 ticks, and label k sits on tick 5k.
            tickCount = (tickLabels.length-1)*tickInterval+1;
        }
        // Font size
        textSize = attr.getTextSize();
        // Font color
        textColor = attr.getTextColor();
        // Text
        text = attr.getText();
        // width of progress
        progressStrokeWidth = attr.getProgressStrokeWidth();
        // Background color of circle
        backgroundColor = attr.getBackgroundColor();
        // Starting color of progress
        startColor = attr.getStartColor();
        // End color of progress
        endColor = attr.getEndColor();
        // color of Progress
        progressColor = attr.getProgressColor();
        // color of Theap
        circleColor = attr.getCircleColor();
        // padding
        if(attr.getPadding()==0)
            padding = progressStrokeWidth+10;
        else
            padding = attr.getPadding();
        // hardware acceleration
        if (Build.VERSION.SDK_INT >= 14) {
            // Renders this view through a hardware layer on API 14 and later.
            setLayerType(LAYER_TYPE_HARDWARE, null);
        }
    }

    private void init(Context context) {
        this.context = context;
        // load properties
        loadAttributes();
        // initial pensl
        initPaints();
    }

    /**
     * The outer ring has radius width/2 − 2 and a 2 px stroke, so it reaches the view edge; a
     * background color of 0 (fully transparent) means no inner fill is drawn.
     */
    private void drawBackground(Canvas canvas) {
        // Outer circle
        canvas.drawCircle(0, 0, width / 2 - 2, shadowPaint);
        canvas.save();
        // Inner circle (color)
        if (backgroundColor != 0) {
            backgroundPaint.setColor(backgroundColor);
            canvas.drawCircle(0, 0, width / 2 - 4, backgroundPaint);
        }
    }

    /**
     * Arcs come first so the needle is painted over the progress.
     */
    private void drawGauge(Canvas canvas, float percent) {
        // draw arcs
        drawArcs(canvas, percent);
        // Draw Pointer
        drawNeedle(canvas, percent);
    }

    /**
     * Runs once from the constructor; hubRingPaint gets a stroke width of hubRadius here, which is
     * still 0 at that point, and drawHub resets it each frame.
     */
    private void initPaints() {
        /** shadow of long circle */
        shadowPaint = new Paint();
        shadowPaint.setAntiAlias(true);
        shadowPaint.setStyle(Paint.Style.STROKE);
        shadowPaint.setStrokeWidth(2);
        shadowPaint.setColor(getResources().getColor(R.color.dl_shadow));
        shadowPaint.setDither(true);
        /** The background color of the inner circle */
        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setStrokeWidth(2);
        backgroundPaint.setDither(true);
        /** Shadow of progress bar */
        trackPaint = new Paint();
        trackPaint.setAntiAlias(true);
        trackPaint.setStrokeWidth(progressStrokeWidth);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setColor(getResources().getColor(R.color.dl_shadow));
        trackPaint.setDither(true);
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStrokeWidth(progressStrokeWidth);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(progressColor);
        progressPaint.setDither(true);
        /** Theap, drawing circle (filling color) */
        hubPaint = new Paint();
        hubPaint.setAntiAlias(true);
        hubPaint.setStyle(Paint.Style.FILL);
        hubPaint.setDither(true);
        /** Theap, draw circle (ring) */
        hubRingPaint = new Paint();
        hubRingPaint.setAntiAlias(true);
        hubRingPaint.setColor(circleColor);
        hubRingPaint.setStrokeWidth(hubRadius);
        hubRingPaint.setStyle(Paint.Style.STROKE);
        hubRingPaint.setDither(true);
        /** text, draw text */
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(textColor);
        textPaint.setStrokeWidth(1);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setDither(true);
        /** scales */
        scalePaint = new Paint();
        scalePaint.setColor(getResources().getColor(R.color.dl_scale));
        scalePaint.setStrokeWidth(2);
        scalePaint.setStyle(Paint.Style.FILL);
        scalePaint.setDither(true);
        /** Right needle of Round Scale */
        rightNeedlePaint = new Paint();
        rightNeedlePaint.setAntiAlias(true);
        rightNeedlePaint.setColor(getResources().getColor(R.color.dl_rightRight));
        rightNeedlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        rightNeedlePaint.setDither(true);
        /** Left needle of Round Scale */
        leftNeedlePaint = new Paint();
        leftNeedlePaint.setAntiAlias(true);
        leftNeedlePaint.setColor(getResources().getColor(R.color.dl_leftRight));
        leftNeedlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        leftNeedlePaint.setDither(true);
        /** The center of the scale */
        innerCirclePaint = new Paint();
        innerCirclePaint.setAntiAlias(true);
        innerCirclePaint.setColor(getResources().getColor(R.color.dl_insideCircle));
        innerCirclePaint.setStyle(Paint.Style.FILL);
        innerCirclePaint.setDither(true);
        /**Text with value*/
        tickTextPaint = new Paint();
        tickTextPaint.setAntiAlias(true);
        tickTextPaint.setStyle(Paint.Style.FILL);
        tickTextPaint.setTextAlign(Paint.Align.LEFT);
        tickTextPaint.setColor(attr.getTikeColor());
        tickTextPaint.setTextSize(attr.getTikeStrSize());
        /**Text with value*/
        unitTextPaint = new Paint();
        unitTextPaint.setAntiAlias(true);
        unitTextPaint.setStyle(Paint.Style.FILL);
        unitTextPaint.setTextAlign(Paint.Align.LEFT);
        unitTextPaint.setColor(attr.getTikeColor());
        // Unit suffixes on tick labels are drawn at 70% of the label size.
        unitTextPaint.setTextSize(attr.getTikeStrSize() * 0.7f);
    }

    private void drawScaleAndHub(Canvas canvas) {
        drawScale(canvas);
        drawHub(canvas);
    }

    /**
     * Baselines are multiples of textRadius below the center (positive y points down): title at
     * 2×, speed at 2.5×, average title at 3×, average value at 3.5×. For a 300 px width these are
     * 82, 102.5, 123 and 143.5 px; titles use textSize and values 1.2 × textSize.
     */
    private void drawTexts(Canvas canvas, float percent) {
        textPaint.setTextSize(textSize);
        // The local width shadows the field; drawing each string at −width/2 centers it
        // horizontally on the origin.
        float width = textPaint.measureText(text);
        canvas.drawText(text, -width / 2, textRadius*2, textPaint);

        textPaint.setTextSize(textSize * 1.2F);
        if (!TextUtils.isEmpty(speed)) {
            width = textPaint.measureText(speed);
            canvas.drawText(speed, -width / 2, textRadius*2.5F , textPaint);
            // The average pair appears only when speed is non-empty and both aveSpeed and aveText
            // are non-empty.
            if (!TextUtils.isEmpty(aveSpeed) && !TextUtils.isEmpty(aveText)) {
                textPaint.setTextSize(textSize);
                width = textPaint.measureText(aveText);
                canvas.drawText(aveText, -width / 2, textRadius*3F, textPaint);
                textPaint.setTextSize(textSize * 1.2F);
                width = textPaint.measureText(aveSpeed);
                canvas.drawText(aveSpeed, -width / 2, textRadius*3.5F, textPaint);
            }
        }

    }

    /**
     * The rectangle is in center-origin coordinates, inset by padding plus the view's own padding;
     * at 300×300 with padding 22 and no view padding it spans −128 to 128 on both axes.
     */
    private void initArcRect() {
        arcRect = new RectF(-width / 2 + padding + getPaddingLeft(), getPaddingTop() - height / 2 + padding,
                width / 2 - getPaddingRight() - padding, height / 2 - getPaddingBottom() - padding);

    }

    /**
     * Ticks are drawn as vertical lines pointing up (270°) in a rotated frame; rotating by −(180 −
     * 150 + 90) = −120° puts tick 0 at 150°, the arc start, and each later tick turns eachAngle
     * further clockwise, so the last lands at 30°.
     */
    private void drawScale(Canvas canvas) {
        canvas.save();
        final int degree = 180 - startAngle + 90;
        canvas.rotate(-degree, 0, 0);
        // The tick outer end sits one stroke width inside the arc rectangle's top; lines start 5
        // px further in.
        int top = -height / 2 + padding + progressStrokeWidth;
        int length, unitLength = 20;
        // Float division spreads the ticks evenly across the sweep, e.g. 31 ticks give 240 / 30 =
        // 8° apart.
        float eachAngle = sweepAngle / ((tickCount - 1) * 1.0f);
        for (int i = 0; i < tickCount; i++) {
            canvas.save();
            canvas.rotate(eachAngle * i, 0, 0);
            if (i == 0 || i % tickInterval == 0) {
                // Long ticks run 20 px; short ticks in the else branch run 10 px (top + 5 to top +
                // 15).
                length = top + 5 + unitLength;
                canvas.drawLine(0, top + 5, 0, length, scalePaint);
                if (tickLabels.length > i % tickInterval) {
                    // Long tick i carries label i / 5, the same index counted in loadAttributes.
                    CharSequence textArray = tickLabels[i / tickInterval];
                    String textValue, textUnit;
                    String text = textArray.toString();
                    // the last two characters are drawn as the unit
                    if (text.length() > 2) {
                        // A label such as "120Mb" splits into value "120" and unit "Mb"; a label
                        // of two characters or fewer is drawn whole with an empty unit.
                        textUnit = text.substring(text.length() - 2, text.length());
                        textValue = text.substring(0, text.length() - 2).trim();
                    } else {
                        textUnit = "";
                        textValue = text;
                    }
                    Paint.FontMetricsInt fontMetrics = tickTextPaint.getFontMetricsInt();
                    // The value baseline is 15 px past the tick end plus half the label font
                    // height; the unit's baseline uses its own smaller metrics and sits 5 px
                    // lower.
                    int baseline2 =length + 15 + (fontMetrics.bottom - fontMetrics.top)/2;
                    // The value is shifted left by the full label width (unit included) divided by
                    // 2.5, and the unit starts right of the tick axis at a third of its own width;
                    // both rotate with the tick.
                    canvas.drawText(textValue, -textWidth(tickTextPaint, text) / 2.5f, baseline2, tickTextPaint);
                    fontMetrics = unitTextPaint.getFontMetricsInt();
                    baseline2 =length + 20+ (fontMetrics.bottom - fontMetrics.top)/2;
                    canvas.drawText(textUnit, textWidth(unitTextPaint, textUnit) / 3f, baseline2, unitTextPaint);
                }
            } else {
                length = top + 15;
                canvas.drawLine(0, top + 5, 0, length, scalePaint);
            }
            canvas.restore();
        }
        canvas.restore();
    }

    /**
     * Draws the full track, then the progress portion; the fraction is capped at 1 and nothing is
     * drawn at 0 or below, e.g. 0.5 sweeps 120° from 150° to 270°, the top of the gauge.
     */
    private void drawArcs(Canvas canvas, float percent) {
        canvas.drawArc(arcRect, startAngle, sweepAngle, false, trackPaint);
        if (percent > 1.0F) {
            percent = 1.0F;
        }
        if (!(percent <= 0.0F)) {
            canvas.drawArc(arcRect, startAngle, percent * sweepAngle, false, progressPaint);
        }
    }

    /**
     * Rebuilds arcRect from the current size; the gradient is applied only when both colors are
     * non-zero, otherwise progressPaint keeps its solid progressColor.
     */
    private void updateGradient() {
        initArcRect();
        if (startColor != 0 && endColor != 0) {
            SweepGradient shader = new SweepGradient(0, 0, new int[]{startColor, endColor}, (float[]) null);
            Matrix matrix = new Matrix();
            // SweepGradient starts at 3 o'clock; rotating by 90° moves the seam to 6 o'clock,
            // inside the gap, so the arc runs from about 60/360 ≈ 0.17 of the blend at 150° to
            // 300/360 ≈ 0.83 at 30°.
            matrix.preRotate(90.0F, 0, 0);
            shader.setLocalMatrix(matrix);
            progressPaint.setShader(shader);
        }
    }

    /**
     * For width 300: hubRadius 20 and textRadius 41, so the ring with stroke width 20 covers radii
     * 31 to 51 around the filled hub.
     */
    private void drawHub(Canvas canvas) {
        hubRadius = width / 15;
        textRadius = hubRadius *2 + hubRadius/20;
        hubRingPaint.setStrokeWidth(hubRadius);
        hubPaint.setColor(circleColor);
        canvas.drawCircle(0, 0, hubRadius, hubPaint);
        hubPaint.setColor(getResources().getColor(R.color.dl_scale));
        canvas.drawCircle(0, 0, hubRadius, hubPaint);
        canvas.drawCircle(0,0,textRadius, hubRingPaint);
    }

    /**
     * Drawing Pointer
     *
     * @param canvas
     * @param percent
     */
    private void drawNeedle(Canvas canvas, float percent) {
        // The needle points down (90°) before rotation; the rotation is 240 × (p − 0.5) − 180, so
        // p = 0 gives −300° and points at 150°, p = 0.5 points straight up, and p = 1 gives −60°
        // and points at 30°.
        hubRadius = width / 15;
        needleRect = new RectF(-hubRadius / 2, -hubRadius / 2, hubRadius / 2, hubRadius / 2);
        canvas.save();
        final float degree = sweepAngle * (percent - 0.5F);
        canvas.rotate(degree - 180.0F, 0, 0);
        Path rightNeedle = new Path();
        rightNeedle.moveTo(0, hubRadius / 2);
        rightNeedle.arcTo(needleRect, 270, -90);
        // The tip reaches the same radius as the tick outer ends, stopping just inside the
        // progress arc.
        rightNeedle.lineTo(0, height / 2 - padding - progressStrokeWidth);
        rightNeedle.lineTo(0, hubRadius / 2);
        rightNeedle.close();
        Path leftNeedle = new Path();
        leftNeedle.moveTo(0, hubRadius / 2);
        leftNeedle.arcTo(needleRect, 270, 90.0f);
        leftNeedle.lineTo(0, height / 2 - padding - progressStrokeWidth);
        leftNeedle.lineTo(0, hubRadius / 2);
        leftNeedle.close();
        // Each half is bounded by a quarter of the hub-sized circle and the line to the tip; the
        // halves use different paints for a two-tone needle, and the small center disc of radius
        // hubRadius/4 is drawn last.
        Path innerCircle = new Path();
        innerCircle.addCircle(0, 0, hubRadius / 4, Path.Direction.CW);
        canvas.drawPath(leftNeedle, leftNeedlePaint);
        canvas.drawPath(rightNeedle, rightNeedlePaint);
        canvas.drawPath(innerCircle, innerCirclePaint);
        canvas.restore();
    }

    /**
     * Takes a value in 0–100 units and animates from lastPercent to it.
     */
    private void setAnimator(final float percent) {
        if (percent < 0.0F || percent > 100.0F) {
            return;
        }

        if (animator != null && animator.isRunning()) {
            // Cancelling also runs the old animator's end listener, which sets lastPercent to that
            // animator's target, so the new animation starts from that target rather than from the
            // value on screen.
            animator.cancel();
        }
        // The cast truncates before the multiply: a change from 0 to 75 gives 1500 ms, 30.7
        // becomes 30 and gives 600 ms, and an unchanged value gives 0 ms.
        animDuration = (long) Math.abs(percent - lastPercent) * 20;
        animator = ValueAnimator.ofFloat(lastPercent, percent).setDuration(animDuration);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                // Each frame stores the value in percent units and requests a redraw.
                currentPercent = (Float) animator.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Recording the target here makes it the start point of the next setPercent call.
                lastPercent = percent;
                if (currentPercent < 0.0) {
                    currentPercent = 0;
                    invalidate();
                }

                if (currentPercent > 100) {
                    currentPercent = 100;
                    invalidate();
                }
            }
        });
        animator.start();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Converts the field's value to a 0–1 fraction before any drawing uses it.
        float percent = currentPercent / 100;
        // Moves the origin to the view center, which all later drawing assumes.
        canvas.translate(width / 2, height / 2);
        // Draw Background
        drawBackground(canvas);
        // draw scale
        drawScaleAndHub(canvas);
        // draw pointer
        drawGauge(canvas, percent);
        // draw text
        drawTexts(canvas, percent);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth = measureSize(widthMeasureSpec);
        int measuredHeight = measureSize(heightMeasureSpec);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Reads the laid-out size and rebuilds arcRect and the gradient, so the arc has a
        // rectangle before the first onDraw.
        this.width = getWidth();
        this.height = getHeight();
        updateGradient();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // After a visibility change the gauge shows the last finished target instead of a value
        // left mid-animation.
        currentPercent = lastPercent;
    }

    /**
     * Only stores the value; it appears on the next redraw, e.g. one triggered by setPercent's
     * animation.
     */
    public void setAveSpeed(String aveSpeed) {
        this.aveSpeed = aveSpeed;
    }

    /**
     * Only stores the label; it appears on the next redraw, and only when speed and aveSpeed are
     * also set.
     */
    public void setAveText(String aveText) {
        this.aveText = aveText;
    }

    /**
     * Set the end color of progress
     *
     * @param color
     */
    public void setEndColor(int color) {
        // The new gradient is built only if the start color is also non-zero, and it shows on the
        // next redraw.
        this.endColor = color;
        updateGradient();
    }

    /**
     * setInterpolator
     *
     * @param interpolator
     */
    public void setInterpolator(TimeInterpolator interpolator) {
        // Animators read this field when created, so it applies to the next setPercent call.
        this.interpolator = interpolator;
    }

    /**
     * Set the value of progress
     *
     * @param percent
     */
    public void setPercent(float percent) {
        // The value is in 0–100 units, not a 0–1 fraction.
        setAnimator(percent);
    }

    /**
     * Set the width of progress
     *
     * @param stroke
     */
    public void setProgressStroke(int stroke) {
        // The stroke is given in dp; padding and arcRect keep the values computed for the old
        // stroke.
        progressStrokeWidth = CommonUtils.dp2px(context, stroke);
        progressPaint.setStrokeWidth(progressStrokeWidth);
        trackPaint.setStrokeWidth(progressStrokeWidth);
        invalidate();
    }

    /**
     * Only stores the value; it appears on the next redraw, and the average texts also depend on
     * it being non-empty.
     */
    public void setSpeed(String speed) {
        this.speed = speed;
    }

    /**
     * Set the beginning color of progress
     *
     * @param color
     */
    public void setStartColor(int color) {
        // Like setEndColor, this takes effect only when both colors are non-zero.
        this.startColor = color;
        updateGradient();
    }

    /**
     * Setting values
     *
     * @param text
     */
    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    /**
     * Setting color
     *
     * @param color
     */
    public void setTextColor(int color) {
        // Stores the value and applies it to textPaint for the next redraw.
        this.textColor = color;
        textPaint.setColor(color);
        invalidate();
    }

    /**
     * Setting text size
     *
     * @param textSize
     */
    public void setTextSize(int textSize) {
        // drawTexts applies textSize to textPaint on every frame, so the redraw picks it up.
        this.textSize = textSize;
        invalidate();
    }

}
