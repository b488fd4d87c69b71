/*
 * Checks that obtainAppInfo keeps the given context and reads the version code, version name and
 * develop-mode flag of the Robolectric test application.
 */
package com.lornelia.base.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppInfoTest {

    @Test
    public void obtainAppInfoReadsVersionAndDevelopMode() {
        Context context = RuntimeEnvironment.getApplication();
        AppInfo.obtainAppInfo(context);
        assertSame(context, AppInfo.getContext());
        assertEquals(1, AppInfo.getVersionCode());
        assertEquals("1.0", AppInfo.getVersionName());
        // from the bool resource dl_isDevelopMode
        assertEquals(context.getResources().getBoolean(com.lornelia.gamestream.core.R.bool.dl_isDevelopMode),
                AppInfo.isDevelopMode());
        // Beyond matching the resource, this pins the resource's own value: develop mode is off in
        // the build under test.
        assertFalse(AppInfo.isDevelopMode());
    }
}
