package com.velberio.internetbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lornelia.cloudpcsdk.cloudpc.SdkTestEnv;
import com.lornelia.cloudpcsdk.cloudpc.bean.PartnerData;
import com.lornelia.cloudpcsdk.cloudpc.utils.sdkhelp.SdkPartnerStore;
import com.lornelia.cloudpcsdk.cloudpc.wiget.dialog.OneBtnDialog;
import com.velberio.internetbar.activity.MainActivity;
import com.velberio.internetbar.bean.User;
import com.velberio.internetbar.manager.LoginManager;
import com.velberio.internetbar.util.ApkChannel;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.concurrent.Callable;

import stubserver.ContentServer;

/** Shared helpers of the app's tests: the stand-ins, waiting for answers, a saved user. */
public final class AppTestSupport {
    private static ContentServer server;

    private AppTestSupport() {
    }

    public static synchronized ContentServer server() throws IOException {
        try {
            // the SDK as on Android (its answers on the main thread, its stand-ins, logged out), for this
            // app: a partner with its own account system, as the Application initialises it
            Application app = SdkTestEnv.setUp();
            SdkPartnerStore.savePartnerData(app, new PartnerData(app.getString(R.string.app_cloudpc_app_key),
                    app.getString(R.string.app_cloudpc_partner_id), ApkChannel.getChannel(app), true));
        } catch (IOException | RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        if (server == null) {
            server = ContentServer.start();
        }
        return server;
    }

    /**
     * Starts the stand-ins and the launcher activity, and waits for the update offer its start brings
     * (the content server offers a newer version), which it closes.
     */
    public static MainActivity startMain() throws IOException {
        server();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.update_title) != null);
        ShadowDialog.getLatestDialog().dismiss();
        return activity;
    }

    /** Runs the main looper until the condition holds (requests answer on OkHttp threads first). */
    public static void await(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting");
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Taps a view; ButterKnife's click debouncing is released by running the main looper first. */
    public static void click(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the SDK's licence refusal (its licence server always refuses) and closes it. */
    public static void awaitLicenceRefusal() {
        await(() -> ShadowDialog.getLatestDialog() instanceof OneBtnDialog && ShadowDialog.getLatestDialog().isShowing());
        TextView hint = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_onebtn_content);
        assertEquals("This application is not licensed", hint.getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
    }

    public static User saveUser(String json) {
        User user = new Gson().fromJson(json, User.class);
        LoginManager.getInstance(RuntimeEnvironment.getApplication()).saveUser(user);
        return user;
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static int rows(View recyclerView) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) recyclerView).getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    public static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Lays out the RecyclerView's rows so they can be tapped. */
    public static View row(View recyclerView, int position) {
        RecyclerView list = (RecyclerView) recyclerView;
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
