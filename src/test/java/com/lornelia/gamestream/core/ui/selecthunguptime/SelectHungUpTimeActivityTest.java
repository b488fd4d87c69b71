/*
 * Robolectric tests of SelectHungUpTimeActivity against the session service. The screen loads a
 * five-row list of hang-up times for a user. A row click or the custom-time picker stores an
 * off_type and off_value pair for that user. A refused load shows an error overlay with a retry
 * button. launch starts the screen through its own launcher from a plain caller activity.
 * waitUntil runs the main looper every 20 ms for up to ten seconds, because the service answers
 * asynchronously.
 */
package com.lornelia.gamestream.core.ui.selecthunguptime;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lornelia.gamestream.core.R;
import com.lornelia.gamestream.core.init.GameStreamInit;
import com.lornelia.gamestream.core.widget.NumberScrollPickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import stubserver.SessionService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SelectHungUpTimeActivityTest {
    /**
     * Started again in each setUp. Tests change its answer delay and read its recorded calls and
     * user state.
     */
    private SessionService service;
    private SelectHungUpTimeActivity activity;

    @Before
    public void setUp() throws Exception {
        GameStreamInit.init(RuntimeEnvironment.getApplication());
        service = SessionService.start();
    }

    private void launch(String userName) {
        // A plain activity acts as the caller, so the launcher's intent can be read from that
        // activity's shadow.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        SelectHungUpTimeActivity.launchForSelectHUTActvity(caller, userName);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        ActivityController<SelectHungUpTimeActivity> controller = Robolectric.buildActivity(SelectHungUpTimeActivity.class, intent).setup();
        activity = controller.get();
    }

    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            Thread.sleep(20);
        }
    }

    private RecyclerView list() {
        return (RecyclerView) activity.findViewById(R.id.rv_select_hung_up_time);
    }

    private View row(int position) {
        RecyclerView rv = list();
        // Measures and lays out the list at 720x1280 before each lookup.
        // findViewHolderForAdapterPosition only returns holders that have been laid out, so this
        // also picks up rows that changed since the last layout.
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 720, 1280);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private String tip(int position) {
        return ((TextView) row(position).findViewById(R.id.tv_select_tip)).getText().toString();
    }

    private void waitForUser(final int type, final int value) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Both values must match at the same time. A user record with only the type
                // changed does not count.
                return service.user("player1").get("off_type").getAsInt() == type
                        && service.user("player1").get("off_value").getAsInt() == value;
            }
        });
    }

    /** Waits until the custom-time picker dialog is shown with its view, and returns it. */
    private DialogFragment customTimePicker() throws Exception {
        final DialogFragment[] found = new DialogFragment[1];
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                    // Returns the last DialogFragment in the list whose view already exists, so
                    // its wheels and finish button can be looked up.
                    if (f instanceof DialogFragment && f.getView() != null) found[0] = (DialogFragment) f;
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    @Test
    public void listComesFromTheServerThenAPresetAndACustomTimeAreSet() throws Exception {
        // The one-second delay keeps the loading state visible long enough to assert on it right
        // after launch.
        service.setAnswerDelay(1000);
        launch("player1");
        // the screen's layout is up, its list covered by the loading overlay until the answer arrives
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dl_vary_progress).getVisibility());
        // While loading, the list view is not yet in the hierarchy at all, not just hidden.
        assertNull(activity.findViewById(R.id.rv_select_hung_up_time));
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return activity.findViewById(R.id.rv_select_hung_up_time) != null && list().getAdapter().getItemCount() == 5;
            }
        });
        // Later saves answer without delay.
        service.setAnswerDelay(0);
        // Row 0 starts out selected and shows the default tip.
        assertTrue(row(0).findViewById(R.id.iv_select).isSelected());
        assertEquals(activity.getString(R.string.dl_tip_default), tip(0));

        // Tapping row 2 stores type 2 with 45, and then the loading dialog switches to prompt type
        // 2.
        row(2).performClick();
        waitForUser(2, 45);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return activity.getLoadingDialog() != null && activity.getLoadingDialog().getPromptType() == 2;
            }
        });
        assertTrue(row(2).findViewById(R.id.iv_select).isSelected());

        row(4).performClick();
        final DialogFragment picker = customTimePicker();
        ((NumberScrollPickerView) picker.getView().findViewById(R.id.nspv_select_hung_up_time_dialog)).startNumberScorllPickerView(1, 30);
        picker.getView().findViewById(R.id.tv_select_hung_up_time_finish).performClick();
        waitForUser(4, 150);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Row 4's tip shows the chosen custom time, checked here by its hour "2" and
                // minutes "30".
                return tip(4).contains("2") && tip(4).contains("30");
            }
        });
    }

    @Test
    public void aCustomTimeWheelTurnedBackToTheFirstHourCountsFromThatHour() throws Exception {
        launch("player1");
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return activity.findViewById(R.id.rv_select_hung_up_time) != null && list().getAdapter().getItemCount() == 5;
            }
        });
        row(4).performClick();
        final DialogFragment picker = customTimePicker();
        NumberScrollPickerView wheels = (NumberScrollPickerView) picker.getView().findViewById(R.id.nspv_select_hung_up_time_dialog);
        // 4 h first, then back to the first hour (01) and 10 minutes: 1 h 10 min
        wheels.startNumberScorllPickerView(3, 0);
        wheels.startNumberScorllPickerView(0, 10);
        // 1 h * 60 + 10 min = 70 minutes. Turning the hour wheel back from index 3 must not keep
        // the earlier 4 h.
        assertEquals(70, wheels.getMinute());
        picker.getView().findViewById(R.id.tv_select_hung_up_time_finish).performClick();
        waitForUser(4, 70);
    }

    @Test
    public void aRefusedLoadShowsTheErrorOverlayWhoseRetryLoadsAgain() throws Exception {
        // The service refuses the user "nobody", so the error overlay with its retry button
        // appears and the progress view hides.
        launch("nobody");
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                View retry = activity.findViewById(R.id.dl_vary_retry);
                return retry != null && retry.getVisibility() == View.VISIBLE
                        && activity.findViewById(R.id.dl_vary_progress).getVisibility() == View.GONE;
            }
        });
        // The call count before retry, so the check below can require exactly one new load.
        final int calls = service.calls().size();
        service.setAnswerDelay(1000);
        activity.findViewById(R.id.dl_vary_retry).performClick();
        // The progress view must show as soon as retry is clicked, while the delayed answer is
        // still pending.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dl_vary_progress).getVisibility());
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The reload is refused again, so the retry overlay comes back after exactly one
                // more service call.
                return service.calls().size() == calls + 1 && activity.findViewById(R.id.dl_vary_retry).getVisibility() == View.VISIBLE;
            }
        });
    }

    @Test
    public void aMissingUserNameOpensNothing() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // With an empty user name the launcher starts no activity at all.
        SelectHungUpTimeActivity.launchForSelectHUTActvity(caller, "");
        assertNull(shadowOf(caller).getNextStartedActivity());
    }
}
