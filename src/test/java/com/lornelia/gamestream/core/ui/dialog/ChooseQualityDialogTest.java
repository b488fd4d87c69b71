package com.lornelia.gamestream.core.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.RadioButton;

import com.lornelia.base.db.SPController;
import com.lornelia.gamestream.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The quality chooser opens without changing the stored quality and keeps the one that the user taps. */
@RunWith(RobolectricTestRunner.class)
public class ChooseQualityDialogTest {

    @Test
    public void openingKeepsTheStoredBitrateAndATapStoresAnotherQuality() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SPController sp = SPController.getInstance();
        sp.init(activity);
        // a bitrate that is none of the four grades, which the chooser shows as the normal one
        sp.setIntValue(SPController.id.KEY_RES_BITRATE_SEEKBAR, 10000);

        ChooseQualityDialog dialog = new ChooseQualityDialog(activity);
        dialog.showDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((RadioButton) dialog.findViewById(R.id.rbtn_normal_quality)).isChecked());
        assertEquals(10000, sp.getBitrate());

        dialog.findViewById(R.id.rbtn_low_quality).performClick();
        assertEquals(0, sp.getBitrateGrade());
        assertFalse(dialog.isShowing());
    }
}
