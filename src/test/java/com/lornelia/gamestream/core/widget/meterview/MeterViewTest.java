/*
 * Checks that MeterView's needle angle follows a percent inside its scale and stays where it was
 * for 150 and -20. The view gets a fixed 300x300 layout inside a Robolectric activity. After every
 * setPercent the main looper is advanced five simulated seconds, so any delayed drawing work has
 * run before the angle is read.
 */
package com.lornelia.gamestream.core.widget.meterview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The gauge's needle follows values on its scale and ignores values off it. */
@RunWith(RobolectricTestRunner.class)
public class MeterViewTest {

    @Test
    public void aValueOffTheScaleLeavesTheNeedleWhereItWas() {
        MeterView meter = new MeterView(Robolectric.buildActivity(Activity.class).setup().get());
        meter.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        meter.layout(0, 0, 300, 300);

        meter.setPercent(50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // 50 percent reads as -180 degrees, and this is the baseline that both off-scale values
        // must leave unchanged.
        assertEquals(-180f, needleTurn(meter), 0.01f); // straight up

        for (float offScale : new float[]{150, -20}) {
            meter.setPercent(offScale);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertEquals(-180f, needleTurn(meter), 0.01f);
        }
    }

    /** The last turn that a redraw makes, which is the needle's. */
    private static float needleTurn(View meter) {
        float[] last = new float[1];
        // A Canvas with no bitmap whose rotate override keeps only the latest angle, overwriting
        // any earlier turn in the same draw.
        meter.draw(new Canvas() {
            @Override
            public void rotate(float degrees) {
                last[0] = degrees;
                super.rotate(degrees);
            }
        });
        // Stays 0 if the draw never rotated.
        return last[0];
    }
}
