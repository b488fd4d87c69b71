/*
 * Custom View showing a vertical wheel of strings centred on mSelected, with mOffset holding the
 * part of a drag that has not yet stepped the selection. Touch moves feed scrollBy, which changes
 * mSelected whenever mOffset passes half an item height and calls selecting when the index
 * changes. Lifting the finger or a cancel clears mOffset, which puts the selected item back in the
 * centre, and calls endSelect. onDraw lays out the selected item and up to three neighbours each
 * way from these two values.
 */
package com.lornelia.base.widget.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of text items: the selected one sits in the middle between two lines, the neighbours
 * above and below fade out. Dragging scrolls the wheel, releasing snaps it to the nearest item.
 */
public class ScrollerNumberPicker extends View {

    private static final int VISIBLE_ITEMS = 5;
    private static final int COLOR_SELECTED = 0xFF333333;
    private static final int COLOR_NORMAL = 0xFF999999;
    private static final int COLOR_LINE = 0xFFE3E3E3;

    public interface OnSelectListener {
        /** called when the wheel settles on an item */
        void endSelect(int id, String text);

        /** called while the wheel passes an item */
        void selecting(int id, String text);
    }

    private final List<String> mData = new ArrayList<>();
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint();
    private final float mItemHeight;
    private final float mTextSize;
    private int mSelected;
    /** drag distance in pixels; positive when the content moved down */
    private float mOffset;
    private float mLastY;
    /**
     * Index last passed to selecting; it is reset to -1 on release, so the first move of the next
     * drag reports the current item.
     */
    private int mLastReported = -1;
    private OnSelectListener mListener;

    public ScrollerNumberPicker(Context context) {
        this(context, null);
    }

    public ScrollerNumberPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollerNumberPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        // Item height 40dp and text size 18dp, e.g. 80px and 36px at density 2; onMeasure then
        // asks for five item heights (400px) by two item heights wide.
        mItemHeight = 40 * density;
        mTextSize = 18 * density;
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mLinePaint.setColor(COLOR_LINE);
        mLinePaint.setStrokeWidth(density);
    }

    public void setData(List<String> data) {
        mData.clear();
        if (data != null) {
            mData.addAll(data);
        }
        mSelected = 0;
        mOffset = 0;
        invalidate();
    }

    /**
     * Selects the item at index without scrolling and reports it through endSelect.
     */
    public void setDefault(int index) {
        if (index < 0 || index >= mData.size()) {
            return;
        }
        mSelected = index;
        mOffset = 0;
        invalidate();
        if (mListener != null) {
            mListener.endSelect(mSelected, mData.get(mSelected));
        }
    }

    public int getSelected() {
        return mSelected;
    }

    public String getSelectedText() {
        // Returns null when there is no data; otherwise mSelected is a valid index, because
        // scrollBy keeps it in range and setDefault rejects bad values.
        return mData.isEmpty() ? null : mData.get(mSelected);
    }

    public void setOnSelectListener(OnSelectListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = resolveSize((int) (mItemHeight * 2), widthMeasureSpec);
        int h = resolveSize((int) (mItemHeight * VISIBLE_ITEMS), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no data the view ignores touches, so the release path can always read
        // mData.get(mSelected).
        if (mData.isEmpty()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                mLastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                scrollBy(event.getY() - mLastY);
                mLastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Release discards the leftover offset without animation, so the wheel jumps to
                // the centred selected item.
                mOffset = 0;
                invalidate();
                mLastReported = -1;
                if (mListener != null) {
                    mListener.endSelect(mSelected, mData.get(mSelected));
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    /** moves the wheel by dy pixels, stepping the selection each time an item height is passed */
    private void scrollBy(float dy) {
        mOffset += dy;
        // Example with item height 80: a drag offset of +130 steps up twice, 130 -> 50 -> -30,
        // ending within half an item of the centre; it stops early at the first item.
        while (mOffset >= mItemHeight / 2 && mSelected > 0) {
            mSelected--;
            mOffset -= mItemHeight;
        }
        while (mOffset <= -mItemHeight / 2 && mSelected < mData.size() - 1) {
            mSelected++;
            mOffset += mItemHeight;
        }
        // no scrolling past the first or last item
        if ((mSelected == 0 && mOffset > 0) || (mSelected == mData.size() - 1 && mOffset < 0)) {
            mOffset = 0;
        }
        if (mListener != null && mLastReported != mSelected) {
            mLastReported = mSelected;
            mListener.selecting(mSelected, mData.get(mSelected));
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        canvas.drawLine(0, centerY - mItemHeight / 2, getWidth(), centerY - mItemHeight / 2, mLinePaint);
        canvas.drawLine(0, centerY + mItemHeight / 2, getWidth(), centerY + mItemHeight / 2, mLinePaint);
        // half is 3, so up to seven items are laid out, one beyond each visible edge, so an item
        // scrolling in is already drawn.
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = mSelected - half; i <= mSelected + half; i++) {
            if (i < 0 || i >= mData.size()) {
                continue;
            }
            float y = centerY + (i - mSelected) * mItemHeight + mOffset;
            // distance is 0 at the centre and 1 three items away, so alpha falls from 255 to 76;
            // one item off (1/3) gives 255*(1-0.233)=195.
            float distance = Math.min(1f, Math.abs(y - centerY) / (mItemHeight * half));
            boolean selected = i == mSelected;
            mTextPaint.setColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
            mTextPaint.setTextSize(selected ? mTextSize : mTextSize * 0.85f);
            mTextPaint.setAlpha((int) (255 * (1f - distance * 0.7f)));
            Paint.FontMetrics fm = mTextPaint.getFontMetrics();
            // Subtracting half of ascent+descent from y puts the baseline where the glyphs centre
            // vertically on y.
            canvas.drawText(mData.get(i), centerX, y - (fm.ascent + fm.descent) / 2, mTextPaint);
        }
    }
}
