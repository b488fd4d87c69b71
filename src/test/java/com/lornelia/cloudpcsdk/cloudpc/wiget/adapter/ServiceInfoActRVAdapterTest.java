/*
 * Checks that ServiceInfoActRVAdapter, given two picture URLs, opens the image viewer at the
 * tapped position. The test binds the second item by hand, clicks its picture, and reads the
 * intent Robolectric recorded on the activity. The viewer must receive index 1 and the full URL
 * list in order.
 */
package com.lornelia.cloudpcsdk.cloudpc.wiget.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.lornelia.cloudpcsdk.R;
import com.lornelia.cloudpcsdk.kf5lib.system.ui.ImageActivity;
import com.lornelia.cloudpcsdk.sunmoonlib.view.adapter.RecyclerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The service detail's picture strip opens the tapped picture in the image viewer. */
@RunWith(RobolectricTestRunner.class)
public class ServiceInfoActRVAdapterTest {

    @Test
    public void tappedPictureOpensInTheImageViewer() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The list is never laid out or attached to a window; holders are made and bound by direct
        // calls instead.
        RecyclerView strip = new RecyclerView(activity);
        strip.setLayoutManager(new LinearLayoutManager(activity));
        ServiceInfoActRVAdapter adapter = new ServiceInfoActRVAdapter(activity, strip);
        adapter.addDatas(Arrays.asList("https://support.example/1.png", "https://support.example/2.png"));

        // The view type is asked of the adapter for position 1, so the holder matches the item
        // bound next.
        RecyclerAdapter.ViewHolder holder = adapter.onCreateViewHolder(strip, adapter.getItemViewType(1));
        adapter.onBindViewHolder(holder, 1);
        holder.itemView.findViewById(R.id.gameInfoAct_item_img).performClick();

        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), viewer.getComponent().getClassName());
        // The default of -1 makes a missing index extra fail the assertion instead of reading as
        // 0.
        assertEquals(1, viewer.getIntExtra("image_index", -1));
        assertEquals(Arrays.asList("https://support.example/1.png", "https://support.example/2.png"),
                viewer.getStringArrayListExtra("image_urls"));
    }
}
