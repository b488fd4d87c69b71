/*
 * Shows a BaseBottomDialog built from a layout resource in a real FragmentActivity and follows it
 * from showing to dismissal. doInitView receives the inflated view, and the window is placed at
 * the bottom at full width. The back key is consumed while other keys are not. After the main
 * looper runs for a second, the dialog is gone and onDismiss has fired exactly once.
 */
package com.lornelia.base.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.lornelia.gamestream.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class BaseBottomDialogTest {

    @Test
    public void showsLayoutAtBottomAndBackKeyDismissesAfterSlide() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final AtomicReference<View> inited = new AtomicReference<>();
        final AtomicInteger dismissed = new AtomicInteger();
        BaseBottomDialog dialog = BaseBottomDialog.newInstance(R.layout.dl_layout_toast_view);
        dialog.setInitViewListener(new BaseBottomDialog.InitViewListener() {
            @Override
            public void onDismiss() {
                dismissed.incrementAndGet();
            }

            @Override
            public void doInitView(View v) {
                inited.set(v);
            }
        });
        dialog.show(activity.getSupportFragmentManager(), "bottom");
        // show commits a fragment transaction that runs on the main looper; until it is idled,
        // getDialog is not yet showing.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(dialog.getDialog().isShowing());
        assertNotNull(inited.get());
        assertNotNull(inited.get().findViewById(R.id.tv_toast_msg));
        WindowManager.LayoutParams lp = dialog.getDialog().getWindow().getAttributes();
        assertEquals(Gravity.BOTTOM, lp.gravity);
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, lp.width);

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        // Back returns true and starts the dismissal; volume up returns false, and the count of 1
        // below shows it didn't start a second one.
        assertTrue(dialog.onKey(dialog.getDialog(), KeyEvent.KEYCODE_BACK, back));
        assertFalse(dialog.onKey(dialog.getDialog(), KeyEvent.KEYCODE_VOLUME_UP, back));
        // Dismissal doesn't finish at once, so the clock is advanced a full second to let delayed
        // work on the looper run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(1, dismissed.get());
        // After dismissal getDialog may be null or a hidden dialog; either passes.
        assertTrue(dialog.getDialog() == null || !dialog.getDialog().isShowing());
    }
}
