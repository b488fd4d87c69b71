/*
 * A GridView that measures to the full height of all its rows and reports finger releases over
 * empty space, between or past items, to an optional listener.
 */
package com.lornelia.cloudpcsdk.sunmoonlib.view;

import android.view.MotionEvent;
import android.widget.GridView;

public class NoScrollGridView extends GridView {

    OnTouchInvalidPositionListener listener;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with the largest size a MeasureSpec can hold lets the grid take the height of
        // every row instead of being held to the parent's limit.
        int expandSpec = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    public boolean onTouchEvent(MotionEvent event) {
        // With no listener set, every event gets the default GridView handling.
        if (listener != null) {
            if (!isEnabled()) {
                // A disabled view that is clickable still consumes the touch
                // events, it just doesn't respond to them.
                return isClickable() || isLongClickable();
            }

            final int motionPosition = pointToPosition((int) event.getX(), (int) event.getY());

            // An UP with no item under it still gets default handling first. The listener's return
            // value then decides whether the event counts as consumed.
            if(event.getAction() == MotionEvent.ACTION_UP && motionPosition == INVALID_POSITION) {
                super.onTouchEvent(event);
                return listener.onTouchInvalidPosition(motionPosition);
            }
        }

        return super.onTouchEvent(event);
    }

    public interface OnTouchInvalidPositionListener{
        public boolean onTouchInvalidPosition(int position);
    }


    public void setOnTouchInvalidPositionListener(OnTouchInvalidPositionListener listener) {
        this.listener = listener;
    }

    protected NoScrollGridView() {
        super(null);
    }
}
