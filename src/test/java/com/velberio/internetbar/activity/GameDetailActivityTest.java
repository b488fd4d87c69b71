package com.velberio.internetbar.activity;

import static com.velberio.internetbar.AppTestSupport.await;
import static com.velberio.internetbar.AppTestSupport.awaitLicenceRefusal;
import static com.velberio.internetbar.AppTestSupport.click;
import static com.velberio.internetbar.AppTestSupport.nextStarted;
import static com.velberio.internetbar.AppTestSupport.saveUser;
import static com.velberio.internetbar.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lornelia.cloudpcsdk.cloudpc.wiget.dialog.HintDialog;
import com.velberio.internetbar.AppTestSupport;
import com.velberio.internetbar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job 7: the game detail page's prices by product code and grade, and where start / charge lead. */
@RunWith(RobolectricTestRunner.class)
public class GameDetailActivityTest {
    static GameDetailActivity open(String id) throws Exception {
        AppTestSupport.server();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameDetailActivity.class)
                .putExtra("id", id).putExtra("name", "Game-" + id);
        GameDetailActivity activity = Robolectric.buildActivity(GameDetailActivity.class, intent).setup().get();
        await(() -> !text(activity, R.id.name).isEmpty());
        return activity;
    }

    @Test
    public void guestSeesNormalAndVipPricesAndIsSentToLogin() throws Exception {
        GameDetailActivity activity = open("g2");
        assertEquals("Game-g2", text(activity, R.id.nav_title));
        // the back button's placeholder shape carries its word
        assertEquals("Back", ((TextView) ((ViewGroup) activity.findViewById(R.id.back).getParent()).getChildAt(1)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.normal_layout).getVisibility());
        assertEquals("Price: 6 per hour", text(activity, R.id.normal_price));
        assertEquals("VIP price: 4 per hour", text(activity, R.id.vip_price));
        click(activity.findViewById(R.id.start_game));
        assertEquals(LoginActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        click(activity.findViewById(R.id.charge));
        assertEquals(LoginActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void vipUserSeesOwnPriceAndWithoutPhoneIsSentToBindIt() throws Exception {
        saveUser("{\"passport\":\"p1\",\"userGrade\":\"VIP2\"}");
        GameDetailActivity activity = open("g1");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.vip_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.normal_layout).getVisibility());
        assertEquals("Your grade: VIP2", text(activity, R.id.user_gradle));
        assertEquals("Your price: 3 per hour", text(activity, R.id.price));
        click(activity.findViewById(R.id.start_game));
        assertEquals(BindPhoneActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void vip0IsPricedAsGuestStartGoesThroughTheSdkAndTrialHasNoPrice() throws Exception {
        saveUser("{\"passport\":\"p1\",\"userGrade\":\"VIP0\",\"phone\":\"13800000009\"}");
        GameDetailActivity game = open("g5");
        assertEquals(View.VISIBLE, game.findViewById(R.id.normal_layout).getVisibility());
        // start connects through the SDK; with no SDK member logged in it asks to log in, which the app's
        // Application answers by opening LoginActivity
        click(game.findViewById(R.id.start_game));
        await(() -> ShadowDialog.getLatestDialog() instanceof HintDialog);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_hint_rightBtn));
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        click(game.findViewById(R.id.charge));
        awaitLicenceRefusal();
        GameDetailActivity trial = open("g3");
        assertEquals(View.VISIBLE, trial.findViewById(R.id.experience).getVisibility());
        assertEquals(View.GONE, trial.findViewById(R.id.normal_layout).getVisibility());
        assertEquals(View.GONE, trial.findViewById(R.id.vip_layout).getVisibility());
    }
}
