/*
 * Builds TitleBar.FitsRoot from an attribute set with fitsSystemWindows turned on and checks the
 * padding it takes from a given set of insets.
 */
package com.lornelia.cloudpcsdk.sunmoonlib.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.WindowInsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The title bar's root that leaves the status bar's inset to the bar. */
@RunWith(RobolectricTestRunner.class)
public class TitleBarTest {

    @Test
    public void fitsRootIsBuiltFromItsAttributesAndDropsOnlyTheTopInset() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The only attribute given is fitsSystemWindows, so any inset padding seen below comes
        // from the constructor reading it.
        TitleBar.FitsRoot root = new TitleBar.FitsRoot(activity,
                Robolectric.buildAttributeSet().addAttribute(android.R.attr.fitsSystemWindows, "true").build());
        // Insets of 10, 50, 20 and 30 become left, right and bottom padding of 10, 20 and 30,
        // while the top 50 becomes 0.
        root.dispatchApplyWindowInsets(new WindowInsets.Builder()
                .setSystemWindowInsets(android.graphics.Insets.of(10, 50, 20, 30)).build());
        assertEquals(10, root.getPaddingLeft());
        assertEquals(0, root.getPaddingTop());
        assertEquals(20, root.getPaddingRight());
        assertEquals(30, root.getPaddingBottom());
    }
}
