/*
 * Feeds push messages straight into the queue screen's handlePushData and checks how the screen
 * reacts, with no socket involved. setUp stores a product name and a service code under preference
 * keys, since the intent here carries only the queue position. A position push rewrites the
 * people-ahead text. A turn push ends in the timed-out hint, and confirming that hint reopens the
 * product's detail screen.
 */
package com.lornelia.cloudpcsdk.cloudpc.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.lornelia.cloudpcsdk.R;
import com.lornelia.cloudpcsdk.cloudpc.SdkTestEnv;
import com.lornelia.cloudpcsdk.cloudpc.utils.SPUtils;
import com.lornelia.cloudpcsdk.cloudpc.utils.UserSettings;
import com.lornelia.cloudpcsdk.cloudpc.websocket.DataBean;
import com.lornelia.cloudpcsdk.cloudpc.wiget.dialog.HintDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

import stubserver.CloudStore;

/** The queue screen under the push messages: position updates and "your turn". */
@RunWith(RobolectricTestRunner.class)
public class WaitActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = SdkTestEnv.setUp();
        CloudStore.start();
        UserSettings.setUserType("member");
        SPUtils.put(app, "UserPhoneNum", "tester");
        // Presets values under these keys, which the intent built in the test does not carry.
        SPUtils.put(app, "Wait_ProductName", "Cloud PC Busy");
        SPUtils.put(app, "Wait_ServiceCode", "SHOPSERVICE1");
    }

    /**
     * Wraps the data in a DataBean of the given type, inside a map keyed by the same type string,
     * which is the form handlePushData takes.
     */
    private static HashMap<String, Object> push(String type, DataBean.BaseBean data) {
        DataBean<DataBean.BaseBean> bean = new DataBean<>();
        bean.setType(type);
        bean.setData(data);
        HashMap<String, Object> map = new HashMap<>();
        map.put(type, bean);
        return map;
    }

    @Test
    public void pushedPositionUpdatesTheScreenAndAnUnansweredTurnLeadsBackToTheService() throws Exception {
        Intent intent = new Intent(app, WaitActivity.class).putExtra("UserNum", "4");
        WaitActivity a = Robolectric.buildActivity(WaitActivity.class, intent).setup().get();
        TextView position = a.findViewById(R.id.gameWaitAct_waitHint_userNum);
        // The "UserNum" extra of "4" becomes "4 people ahead of you".
        assertEquals("4 people ahead of you", position.getText().toString());

        DataBean.UserNum order = new DataBean.UserNum();
        order.setOrder("2");
        // A queueing push with order "2" rewrites the same text to "2 people ahead of you".
        a.handlePushData(push(DataBean.Type_Queueing, order));
        assertEquals("2 people ahead of you", position.getText().toString());

        DataBean.WaitSucc turn = new DataBean.WaitSucc();
        // The product code in the turn push is carried through to the detail screen opened after
        // the timeout.
        turn.setProductcode("P102");
        turn.setTxt("Your machine is ready");
        a.handlePushData(push(DataBean.Type_WaitSuc, turn));
        // the minute to answer passes at once under Robolectric: the timed-out hint offers the service again
        SdkTestEnv.await("timeout hint", () -> ShadowDialog.getLatestDialog() instanceof HintDialog
                && app.getString(R.string.dl_wait_user_notClick_timeout).equals(((HintDialog) ShadowDialog.getLatestDialog()).getHint()));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_hint_rightBtn).performClick();
        // Confirming the timeout hint starts ServiceInfoActivity with P102 under
        // "ProductCode_Key".
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ServiceInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("P102", next.getStringExtra("ProductCode_Key"));
    }
}
