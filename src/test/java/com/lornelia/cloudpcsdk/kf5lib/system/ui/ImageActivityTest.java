/*
 * Opens the image viewer on the second of three addresses and checks the pager and its position
 * text, both at the start and after a page change.
 */
package com.lornelia.cloudpcsdk.kf5lib.system.ui;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.lornelia.cloudpcsdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ImageActivityTest {

    @Test
    public void showsTheChosenPictureOfTheList() {
        // image_urls gives the pages, and image_index gives the zero-based page to open on.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageActivity.class)
                .putStringArrayListExtra("image_urls", new ArrayList<>(Arrays.asList(
                        "https://support.example/a.png", "https://support.example/b.png", "https://support.example/c.png")))
                .putExtra("image_index", 1);
        ImageActivity activity = Robolectric.buildActivity(ImageActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.kf5_pager);
        TextView indicator = (TextView) activity.findViewById(R.id.kf5_indicator);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // The indicator counts from one, so index 1 of 3 shows "2 / 3".
        assertEquals("2 / 3", indicator.getText().toString());

        // Moving the pager updates the indicator without any other call.
        pager.setCurrentItem(2);
        assertEquals("3 / 3", indicator.getText().toString());
    }
}
