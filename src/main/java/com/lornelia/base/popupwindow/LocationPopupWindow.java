package com.lornelia.base.popupwindow;

import android.content.Context;
import android.support.v4.widget.PopupWindowCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * An extension of {@link android.widget.PopupWindow} which provides APIs to do position.
 *
 */
public class LocationPopupWindow extends PopupWindow {

    /**
     * Default constructor.
     *
     */
    public LocationPopupWindow() {
        super();
    }

    /**
     * Constructor.
     */
    public LocationPopupWindow(int width, int height) {
        super(width, height);
    }

    /**
     * Constructor.
     *
     */
    public LocationPopupWindow(Context context) {
        super(context);
    }

    /**
     * Constructor.
     *
     */
    public LocationPopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Constructor.
     *
     */
    public LocationPopupWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Constructor.
     *
     */
    public LocationPopupWindow(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Constructor.
     *
     */
    public LocationPopupWindow(View contentView) {
        super(contentView);
    }

    /**
     * Constructor.
     *
     */
    public LocationPopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
    }

    /**
     * Constructor.
     *
     */
    public LocationPopupWindow(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
    }

    /**
     * Display the content view in a popup window anchored to the view
     * center_vertical.  It can be anchored to the view in a way of center_vertical, above, below as
     * well as aligning bottom, aligning top. This method uses the center of the
     * view the vertical position.
     */
    public void showOnAnchor(View anchor, @VerticalPosition int verticalPosition, @HorizontalPosition int horizontalPosition) {
        showOnAnchor(anchor, verticalPosition, horizontalPosition, 0, 0);
    }

    /**
     * Display the content view in a popup window anchored to the view
     * center_vertical.  It can be anchored to the view in a way of center_vertical, above, below as
     * well as aligning bottom, aligning top. This method uses the center of the
     * view the vertical position.
     *
     * @param anchor     the view which pop window will be anchored.
     * @param vPos       vertical displaying position.
     * @param hPos       horizontal displaying position.
     * @param xOff       the margin offset with center of the anchor along x-axis.
     * @param yOff       the margin offset with center of the anchor along y-axis.
     */
    public void showOnAnchor(View anchor, @VerticalPosition int vPos, @HorizontalPosition int hPos, int xOff, int yOff) {
        View contentView = getContentView();
        contentView.measure(0, 0);
        int measuredWidth = contentView.getMeasuredWidth();
        int measuredHeight = contentView.getMeasuredHeight();

        switch (vPos) {
            case VerticalPosition.CENTER:
                int verticalCenter = anchor.getHeight() / 2;
                yOff -= verticalCenter + measuredHeight / 2;
                break;

            case VerticalPosition.BELOW:
                // Nothing to be done
                break;

            case VerticalPosition.ABOVE:
                yOff -= anchor.getHeight() + measuredHeight;
                break;

            case VerticalPosition.ALIGN_TOP:
                yOff -= anchor.getHeight();
                break;

            case VerticalPosition.ALIGN_BOTTOM:
                yOff -= measuredHeight;
                break;
        }

        switch (hPos) {
            case HorizontalPosition.CENTER:
                xOff += anchor.getWidth() / 2 - measuredWidth / 2;
                break;
            case HorizontalPosition.LEFT:
                // To make the popup window show left of the anchor, the offset point should be
                // about the measured width of the popup window.
                xOff -= measuredWidth;
                break;
            case HorizontalPosition.RIGHT:
                // To make the popup window show right of the anchor, the offset point should be
                // about the lost part of the measured width of the popup window.
                xOff += -measuredWidth + anchor.getWidth();
                break;
            case HorizontalPosition.ALING_RIGHT:
                // To make the popup window align right of the anchor, the offset point should be
                // about the width of the anchor.
                xOff += anchor.getWidth();
                break;
        }

        PopupWindowCompat.showAsDropDown(this, anchor, xOff, yOff, Gravity.NO_GRAVITY);
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface VerticalPosition {
        int CENTER = 0;
        int ABOVE = 1;
        int BELOW = 2;
        int ALIGN_TOP = 3;
        int ALIGN_BOTTOM = 4;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface HorizontalPosition {
        int CENTER = 0;
        int LEFT = 1;
        int RIGHT = 2;
        int ALIGN_LEFT = 3;
        int ALING_RIGHT = 4;
    }

}
