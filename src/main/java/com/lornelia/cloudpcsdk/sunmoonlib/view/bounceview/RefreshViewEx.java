/*
 * A RefreshView that shows an arrow image with text. The arrow flips up when the pull reaches full
 * progress and back down below it, a loading image spins while refreshing, and a success or
 * failure icon appears at the end. Views, animations and paint are read from fields that must be
 * set before these callbacks run. onDraw can add a divider one pixel high along the top edge.
 */
package com.lornelia.cloudpcsdk.sunmoonlib.view.bounceview;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.lornelia.cloudpcsdk.R;

/**
 * 带图标与文字的RefreshView实现
 */
public class RefreshViewEx extends RefreshView {

    ImageView arrowView;
    TextView textView;
    int dividerColor;
    Paint dividerPaint;
    Animation flipUpAnimation;
    Animation flipDownAnimation;
    Animation loadingAnimation;
    /**
     * Whether the arrow is turned up. It makes each flip run only once per crossing.
     */
    boolean flipped;
    /**
     * Set by onRefreshing and cleared at full progress. While set, dropping below full progress
     * skips the flip-down.
     */
    boolean loading;

    @Override
    protected void onPullProgress(int offset, float percent) {
        if (percent == 1.0f) {
            loading = false;
        }
        // The arrow image is restored on every step because onRefreshing and onLoadResult replace
        // it.
        arrowView.setImageResource(R.mipmap.dl_sunmoonlib_load_arrow);
        textView.setText(percent == 1.0f ? "释放立即刷新" : "下拉刷新");
        if (!flipped) {
            if (percent == 1.0f) {
                arrowView.startAnimation(flipUpAnimation);
                flipped = true;
            }
        } else {
            if (percent != 1.0f) {
                if (!loading) {
                    arrowView.startAnimation(flipDownAnimation);
                }
                flipped = false;
            }
        }
    }

    @Override
    protected void onLoadResult(boolean success) {
        arrowView.setImageResource(success ? R.mipmap.dl_sunmoonlib_load_success : R.mipmap.dl_sunmoonlib_load_failed);
        textView.setText(success ? "加载成功" : "加载失败");
        // Stops the spinning started in onRefreshing.
        arrowView.clearAnimation();
    }

    @Override
    protected void onRefreshing() {
        arrowView.setImageResource(R.mipmap.dl_sunmoonlib_loading);
        textView.setText("正在刷新...");
        arrowView.startAnimation(loadingAnimation);
        loading = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // -1 表示不绘制顶部分割线
        if (dividerColor != -1) {
            dividerPaint.setColor(dividerColor);
            // Spans the canvas width, one pixel tall.
            canvas.drawRect(0, 0, canvas.getWidth(), 1, dividerPaint);
        }
    }

}
