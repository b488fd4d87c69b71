/*
 * Checks that a GStreamApp built with every builder field set comes back from writeToParcel and
 * CREATOR unchanged, judged by equal toString output.
 */
package com.lornelia.base.communication.nvstream.http;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class GStreamAppTest {

    @Test
    public void sessionSurvivesTheParcelToTheStreamScreen() {
        GStreamApp app = new GStreamApp.Builder().setHost("stream.example").setControlPort(47999).setSessionKey("k")
                .setTestDelayPort(48010).setUserType(1000).setUseTip("30 min").setUserName("u").setAppId(7).build();
        Parcel parcel = Parcel.obtain();
        app.writeToParcel(parcel, 0);
        // Rewinds the parcel so CREATOR reads from the first byte writeToParcel wrote; without it
        // the read would start past the end of the data.
        parcel.setDataPosition(0);
        GStreamApp copy = GStreamApp.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(app.toString(), copy.toString());
    }
}
