/*
 * Places a LocationPopupWindow above and centred on an anchor of known size and checks the window
 * coordinates it gets. The anchor is a 200×100 view at margins 100 and 300 in a full-screen
 * FrameLayout, and the popup content always measures 80×40, so the expected position follows from
 * the anchor's location in the window alone.
 */
package com.lornelia.base.popupwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationPopupWindowTest {

    private static class SizedView extends View {
        SizedView(Activity activity) {
            super(activity);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Ignores the measure specs so the popup's size is fixed and the expected offsets can
            // be worked out.
            setMeasuredDimension(80, 40);
        }
    }

    @Test
    public void showOnAnchorPlacesPopupAboveAndCentred() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().visible().get();
        FrameLayout root = new FrameLayout(activity);
        View anchor = new View(activity);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(200, 100);
        lp.leftMargin = 100;
        lp.topMargin = 300;
        root.addView(anchor, lp);
        activity.setContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Idling runs layout, so getLocationInWindow below returns the anchor's laid-out position.
        shadowOf(Looper.getMainLooper()).idle();

        LocationPopupWindow popup = new LocationPopupWindow(new SizedView(activity),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.showOnAnchor(anchor, LocationPopupWindow.VerticalPosition.ABOVE,
                LocationPopupWindow.HorizontalPosition.CENTER);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(popup.isShowing());

        int[] anchorPos = new int[2];
        anchor.getLocationInWindow(anchorPos);
        // The content's root view is the popup's own window view, whose LayoutParams hold the x
        // and y handed to the window manager.
        WindowManager.LayoutParams params =
                (WindowManager.LayoutParams) popup.getContentView().getRootView().getLayoutParams();
        // centred: anchor x + (200 - 80) / 2; above: anchor bottom - (100 + 40)
        assertEquals(anchorPos[0] + 60, params.x);
        // With the anchor at y, the popup's top is y + 100 - 140 = y - 40, so its 40-pixel height
        // ends exactly at the anchor's top edge; likewise x is the anchor's x plus 60.
        assertEquals(anchorPos[1] + 100 - 140, params.y);
        // Dismissing removes the popup's window before the activity goes away.
        popup.dismiss();
    }
}
