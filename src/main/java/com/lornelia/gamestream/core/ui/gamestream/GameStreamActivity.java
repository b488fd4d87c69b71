/*
 * Forwards every lifecycle step, activity result, key, motion and touch event to one
 * StreamSessionController, which decides what to handle and what to leave to the default handling.
 * In return the activity serves the controller as its GameStreamView, running view updates on the
 * UI thread. A local broadcast receiver lives from onCreate to onDestroy and maps session notices
 * to a notification message or to the controller's notifyMessage.
 */
package com.lornelia.gamestream.core.ui.gamestream;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.lornelia.base.activity.BaseActivity;
import com.lornelia.base.communication.nvstream.http.GStreamApp;
import com.lornelia.base.db.SPController;
import com.lornelia.gamestream.core.R;
import com.lornelia.gamestream.core.config.GSIntent;
import com.lornelia.gamestream.core.widget.CustomMarqueTextView;
import com.lornelia.gamestream.core.widget.LoadingView;
import com.lornelia.gamestream.core.widget.NetworkSpeedView;
import com.lornelia.gamestream.core.widget.NotificationMessageView;
import com.lornelia.gamestream.core.widget.StreamView;

/**
 * The stream screen: hosts one StreamSessionController, hands it the lifecycle and the input events, opens the
 * control panel from the floating network button and turns the SDK's session notices into the controller's
 * dialogs.
 */
public class GameStreamActivity extends BaseActivity implements GameStreamView {

    /**
     * Game (3D) mouse mode: relative mouse moves. One state under three names, set by SwitchMouseModeDialog;
     * the controller reads active, the control panel isMouse3dMode.
     */
    public static boolean active = false;
    /**
     * Like active, these are static: they hold for the whole process and are not reset when the
     * screen is created again.
     */
    public static boolean isMouse3dMode = false;
    public static boolean isGameMode = false;

    private StreamSessionController controller;
    private StreamView streamView;
    private NetworkSpeedView netSpeedView;
    private CustomMarqueTextView marqueeView;
    private NotificationMessageView notificationView;
    private LoadingView loadingView;
    private BroadcastReceiver sessionNoticeReceiver;

    public static void launchForGameStreamActivity(Context context, GStreamApp app) {
        Intent intent = new Intent(context, GameStreamActivity.class);
        intent.putExtra(GSIntent.KEY_GSTREAM_KEY, app);
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The controller is built before super.onCreate, so the field is set while the base class
        // does its setup. Its own onCreate runs only after super.onCreate has returned.
        controller = new StreamSessionController(this, this);
        super.onCreate(savedInstanceState);
        controller.onCreate(savedInstanceState);
        sessionNoticeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onSessionNotice(intent.getStringExtra(GSIntent.KEY_GAMESTREAM_MSG_TYPE),
                        intent.getStringExtra(GSIntent.KEY_GAMESTREAM_ACT_MSG));
            }
        };
        // Registered with LocalBroadcastManager, so it only hears broadcasts sent inside this app
        // process.
        LocalBroadcastManager.getInstance(this).registerReceiver(sessionNoticeReceiver,
                new IntentFilter(GSIntent.KEY_GAMESTREAM_BROADCAST_ACTION));
    }

    /** The SDK's push notices: trial time running out, consumption reminder, recharge reminder. */
    private void onSessionNotice(String type, String msg) {
        // Comparing from the constants means a null or unknown type matches no branch and is
        // ignored.
        if (GSIntent.KEY_GAMESTREAM_MSG_TYPE_EXPERIENCE.equals(type)) {
            showNotifyMsg(msg);
        } else if (GSIntent.KEY_GAMESTREAM_MSG_TYPE_TO_REMIND_CONSUMPTION.equals(type)) {
            // The consumption reminder maps to notifyMessage(3, 0) and the recharge reminder to
            // (2, 0).
            controller.notifyMessage(3, 0);
        } else if (GSIntent.KEY_GAMESTREAM_MSG_TYPE_RECHAREGE.equals(type)) {
            controller.notifyMessage(2, 0);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dl_activity_game_stream;
    }

    @Override
    protected void findViews() {
        streamView = (StreamView) findViewById(R.id.sv_game_stream);
        netSpeedView = (NetworkSpeedView) findViewById(R.id.nsv_game_stream);
        marqueeView = (CustomMarqueTextView) findViewById(R.id.cmtv_game_stream);
        notificationView = (NotificationMessageView) findViewById(R.id.nmv_game_stream);
        loadingView = (LoadingView) findViewById(R.id.lv_game_stream);
    }

    @Override
    protected void initViews() {
        String x = SPController.getInstance().getString("key_network_speedview_position_x", "");
        String y = SPController.getInstance().getString("key_network_speedview_position_y", "");
        // The saved position is used only when both coordinates were stored; otherwise the view
        // keeps its layout position.
        if (!TextUtils.isEmpty(x) && !TextUtils.isEmpty(y)) {
            netSpeedView.setX(Float.parseFloat(x));
            netSpeedView.setY(Float.parseFloat(y));
        }
        netSpeedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is drawn as pressed before the control panel opens.
                netSpeedView.setPressedBg();
                controller.showControlPanel();
            }
        });
    }

    @Override
    protected boolean toggleOverridePendingTransition() {
        return false;
    }

    @Override
    protected View getLoadingTargetView() {
        return loadingView;
    }

    @Override
    protected void onStart() {
        super.onStart();
        controller.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The capture timer is started again on every resume, not only on the first.
        controller.startCaptureTimer();
    }

    @Override
    protected void onPause() {
        // The controller pauses before the base class does.
        controller.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        controller.onStop();
    }

    @Override
    protected void onDestroy() {
        // The receiver is removed before the controller is torn down, so no notice can reach a
        // destroyed controller.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(sessionNoticeReceiver);
        controller.onDestory();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        controller.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        controller.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is handed to onProjectionResult, whatever its request code.
        controller.onProjectionResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The controller sees the key first; only when it declines does the default handling, such
        // as the back key, run.
        return controller.handleKeyDown(event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return controller.handleKeyUp(event) || super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        // A KEYCODE_UNKNOWN multiple event with characters carries a whole string of text, which
        // goes to the controller as unicode. Any other multiple event gets the default handling.
        if (keyCode == KeyEvent.KEYCODE_UNKNOWN && event.getCharacters() != null) {
            return controller.sendUnicodeText(event.getDeviceId(), repeatCount, event);
        }
        return super.onKeyMultiple(keyCode, repeatCount, event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        // Pointer and wheel events fall through to the default handling only when the controller
        // leaves them.
        return controller.handleMouseEvent(event) || super.onGenericMotionEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return controller.handleTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    public StreamView getStreamView() {
        return streamView;
    }

    @Override
    public NetworkSpeedView getNetSpeedView() {
        return netSpeedView;
    }

    @Override
    public CustomMarqueTextView getCMTView() {
        return marqueeView;
    }

    @Override
    public void showLoadingView() {
        // Wrapped in runOnUiThread so the controller may call from any thread. If the caller is
        // already on the UI thread, the runnable runs at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void hideLoadingView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void setStartConnectedInfo(final String info) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingView.setMessage(info);
            }
        });
    }

    @Override
    public void setNetDelay(int delay) {
        // Unlike its neighbours this touches the view directly, so it has to be called on the main
        // thread.
        netSpeedView.setNetworkDealy(delay);
    }

    @Override
    public void showNotifyMsg(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notificationView.show(msg);
            }
        });
    }

    @Override
    public void showToast(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Qualified with GameStreamActivity.super so the base class's toast runs, instead
                // of recursing into this override.
                GameStreamActivity.super.showToast(msg);
            }
        });
    }

    @Override
    public void showLoadingDialog(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameStreamActivity.super.showLoadingDialog(msg);
            }
        });
    }

    @Override
    public void hideLoadingDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameStreamActivity.super.hideLoadingDialog();
            }
        });
    }
}
