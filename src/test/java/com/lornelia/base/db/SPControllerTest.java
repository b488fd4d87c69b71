/*
 * Exercises the SPController singleton on the Robolectric application context, re-initialised
 * before each test: the default game config, a quality change that survives a reload, typed get,
 * set and remove with empty or null keys refused, and the 4K resolution setting.
 */
package com.lornelia.base.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SPControllerTest {

    /**
     * getInstance returns one shared object, so setUp re-runs init on it before every test.
     */
    private final SPController sp = SPController.getInstance();

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        sp.init(context);
    }

    @Test
    public void loadGameConfigGivesDefaultsThenSetQualityChangesBitrate() {
        sp.loadGameConfig();
        assertEquals(1280, sp.config.width);
        assertEquals(720, sp.config.height);
        assertEquals(60, sp.config.fps);
        assertEquals(SPController.QUALITY_NORMAL_BITRATE, sp.config.bitrate);
        assertEquals(SPController.AUTOSELCET_H265, sp.config.videoFormat);
        assertTrue(sp.config.enableSops);

        // QUALITY_FLAG_HIGH switches the bitrate to QUALITY_HIGHT_BITRATE, which is bitrate grade
        // 2.
        sp.setQuality(SPController.QUALITY_FLAG_HIGH);
        assertEquals(SPController.QUALITY_HIGHT_BITRATE, sp.config.bitrate);
        assertEquals(2, sp.getBitrateGrade());
        // stored, so a fresh load reads it back
        sp.loadGameConfig();
        assertEquals(SPController.QUALITY_HIGHT_BITRATE, sp.config.bitrate);
    }

    @Test
    public void genericValuesRoundTripAndEmptyKeysAreRefused() {
        assertTrue(sp.setStringValue("k_str", "v"));
        assertTrue(sp.setIntValue("k_int", 7));
        assertTrue(sp.setBooleanValue("k_bool", true));
        assertEquals("v", sp.getString("k_str", ""));
        assertEquals(7, sp.getIntValue("k_int", 0));
        assertTrue(sp.getBooleanValue("k_bool", false));
        assertTrue(sp.removeValue("k_int"));
        // After removal the caller's default comes back, here -1.
        assertEquals(-1, sp.getIntValue("k_int", -1));
        // An empty key is refused with false on set, and a null key with false on remove.
        assertFalse(sp.setStringValue("", "x"));
        assertFalse(sp.removeValue(null));
    }

    @Test
    public void fourKModeGetsItsSizeAndDefaultBitrate() {
        // Storing "4K60" under KEY_RES_FPS makes the next load give 3840×2160 at 60 fps, with the
        // 4K default bitrate of 80000 as the config bitrate.
        sp.setStringValue(SPController.id.KEY_RES_FPS, "4K60");
        sp.loadGameConfig();
        assertEquals(3840, sp.config.width);
        assertEquals(2160, sp.config.height);
        assertEquals(60, sp.config.fps);
        assertEquals(80000, sp.getDefaultBitrate());
        assertEquals(80000, sp.config.bitrate);
    }
}
