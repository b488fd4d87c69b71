/*
 * Runs one remote streaming session for its activity. onCreate sets up the window, a Wi-Fi lock,
 * the video decoder and the InputChannel. surfaceCreated then starts the connection, and the
 * NvConnectionListener callbacks report stages, success and termination. Local key, mouse and
 * touch events come in through the handle methods and captured input through the
 * RemoteInputListener callbacks; both are translated and sent over the same InputChannel. The
 * flags streamStarting, streamConnected, reconnecting and errorReported are shared between those
 * callbacks and handleConnectionRetry, which stops the stream and restarts it at most twice.
 * Server notices, the control panel and a screen-mirroring screenshot path open lazily built
 * dialogs that dismissAllDialogs tears down. onCreate must run before any other entry point,
 * because nearly every method uses fields it sets.
 */
package com.lornelia.gamestream.core.ui.gamestream;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.hardware.input.InputManager;
import android.media.AudioManager;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.lornelia.base.IActivityPresenter;
import com.lornelia.base.communication.nvstream.InputChannel;
import com.lornelia.base.communication.nvstream.NvConnectionListener;
import com.lornelia.base.communication.nvstream.StreamConfig;
import com.lornelia.base.communication.nvstream.av.video.VideoDecoderRenderer;
import com.lornelia.base.communication.nvstream.exception.NvConnException;
import com.lornelia.base.communication.nvstream.exception.NvInterruptedException;
import com.lornelia.base.communication.nvstream.http.GStreamApp;
import com.lornelia.base.communication.nvstream.http.NvApp;
import com.lornelia.base.components.AppInfo;
import com.lornelia.base.db.SPController;
import com.lornelia.base.util.GsonHelper;
import com.lornelia.gamestream.core.R;
import com.lornelia.gamestream.core.binding.AudioRendererProvider;
import com.lornelia.gamestream.core.binding.input.TouchPointerHandler;
import com.lornelia.gamestream.core.binding.input.InputDeviceMonitor;
import com.lornelia.gamestream.core.binding.input.KeyboardTranslator;
import com.lornelia.gamestream.core.binding.input.listener.RemoteInputListener;
import com.lornelia.gamestream.core.binding.input.capture.InputCapture;
import com.lornelia.gamestream.core.binding.input.capture.InputCaptureFactory;
import com.lornelia.gamestream.core.binding.input.virtual_controller.VirtualController;
import com.lornelia.gamestream.core.binding.video.DecoderInitializer;
import com.lornelia.gamestream.core.binding.video.MediaCodecDecoderRenderer;
import com.lornelia.gamestream.core.binding.video.VideoDecoder;
import com.lornelia.gamestream.core.computers.IdentityManager;
import com.lornelia.gamestream.core.io.im.BaseIMRes;
import com.lornelia.gamestream.core.io.sessionapp.GetMerryGoRoundRes;
import com.lornelia.gamestream.core.picture.SaveScreenCutTask;
import com.lornelia.gamestream.core.tools.ImageUtils;
import com.lornelia.gamestream.core.ui.dialog.ConsumptionReminderDialog;
import com.lornelia.gamestream.core.ui.dialog.ControlPanelDialog;
import com.lornelia.gamestream.core.ui.dialog.DiscountPeriodDialog;
import com.lornelia.gamestream.core.ui.dialog.GameStreamGuideDialog;
import com.lornelia.gamestream.core.ui.dialog.HungUpTimeDialog;
import com.lornelia.gamestream.core.ui.dialog.QuitSessionDialog;
import com.lornelia.gamestream.core.ui.dialog.RechargeDialog;
import com.lornelia.gamestream.core.ui.dialog.RestartSessionDialog;
import com.lornelia.gamestream.core.ui.dialog.ShareImageDialog;
import com.lornelia.gamestream.core.ui.dialog.StopUsingDialog;
import com.lornelia.gamestream.core.ui.dialog.SystemResetDialog;
import com.lornelia.gamestream.core.ui.dialog.prompt.PromptDialog;
import com.lornelia.gamestream.core.ui.quality.QualityPopupWindow;
import com.lornelia.gamestream.core.utils.GSDialog;
import com.lornelia.gamestream.core.utils.GSLog;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Drives a game stream session: connection, input forwarding, session dialogs and screenshots.
 */
public class StreamSessionController implements SurfaceHolder.Callback, View.OnSystemUiVisibilityChangeListener, IActivityPresenter,
        NvConnectionListener, RemoteInputListener {
    /**
     * Supplies resources, the window, system services and runOnUiThread, which callbacks that
     * touch views use to post their work.
     */
    private final GameStreamActivity activity;
    /**
     * Receives every toast, loading view, notice and network indicator update, and owns the stream
     * SurfaceView whose holder starts the connection.
     */
    private final GameStreamView presenter;

    /**
     * Read from the launching intent in createNvConnection, and the activity finishes when it is
     * absent; every dialog helper reads its cid and cType, so they assume it was present.
     */
    private GStreamApp streamApp;
    /**
     * Created once in createNvConnection and reused across reconnects; every input path, and the
     * stop and restart in handleConnectionRetry, go through it.
     */
    private InputChannel nvConnection;

    /**
     * Filled by setupWindow, with the real display size above Jelly Bean. createNvConnection
     * passes it as the device resolution and to the touch handlers, and handleMouseEvent uses its
     * width and height to detect the right and bottom edges.
     */
    private DisplayMetrics displayMetrics = new DisplayMetrics();

    /**
     * Built in initVideoDecoder before createNvConnection, which reads its capability bits and
     * HEVC support into the stream config; the same instance is passed to every start and restart.
     */
    private VideoDecoder videoDecoder;
    /**
     * Provided by InputCaptureFactory in setupWindow. It is enabled once the stream connects,
     * toggled by the capture combo, and destroyed by handleConnectionRetry when no retry follows.
     */
    private InputCapture inputCapture;
    /**
     * Registered with the InputManager in createNvConnection and unregistered in finishStream.
     */
    private InputDeviceMonitor inputDeviceListener;

    /**
     * surfaceCreated sets streamStarting and connectionStarted sets streamConnected;
     * handleConnectionRetry clears both. While either is set, a new surface does not start a
     * second connection.
     */
    private boolean streamStarting = false, streamConnected = false;


    private WifiManager.WifiLock wifiLock;

    /**
     * Uptime of the last absolute mouse move; the gap to the next move sets the edge-scroll speed.
     */
    private long lastMouseEventTime;
    /**
     * Collects one line per connection stage for the loading view, and is emptied before a retry
     * so the log starts over.
     */
    private StringBuilder connectionLog = new StringBuilder();
    /**
     * Previous absolute pointer position, used to turn absolute events into deltas while
     * GameStreamActivity.active is set.
     */
    private float lastRawX = 0.0f, lastRawY = 0.0f;
    /**
     * Button bitmask of the previous mouse event; an XOR with the current mask gives exactly the
     * buttons that changed.
     */
    private int lastButtonState = 0;

    private RestartSessionDialog restartDialog;

    private StopUsingDialog stopUsingDialog;
    private ConsumptionReminderDialog consumptionDialog;
    /**
     * Gates both enableCapture and the capture switch-on in connectionStarted.
     */
    private boolean captureAllowed = true;
    /**
     * Counts restarts begun by handleConnectionRetry. It is not reset when a connection succeeds,
     * so the limit of two restarts covers the controller's whole life.
     */
    private int reconnectAttempts = 0;
    /**
     * True from a retry's restart until connectionStarted or a teardown without retry. While it is
     * true, another retry request only stops the connection; it neither counts nor restarts.
     */
    private boolean reconnecting = false;
    /**
     * Once set, by error code 201 or by a stop notice in notifyMessage, connectionTerminated
     * ignores every later termination.
     */
    private boolean stopScheduled = false;
    /**
     * Set by finishStream so that discount notices arriving later no longer open dialogs.
     */
    private boolean finishing = false;
    private BroadcastReceiver imBroadcastReceiver;
    private QuitSessionDialog quitSessionDialog;
    /**
     * Marks that a failure has been reported with a dialog. Until connectionStarted clears it,
     * further terminations take the shorter path in connectionTerminated and stageFailed stays
     * silent.
     */
    private boolean errorReported = false;
    /**
     * Limits the use tip to one display, even when the stream reconnects.
     */
    private boolean useTipShown = false;
    private RechargeDialog rechargeDialog;
    /**
     * Toggled by toggleCaptureTask. While it is false, translated local key events are not
     * forwarded, but the capture combo itself keeps working.
     */
    private boolean captureEnabled = true;
    /**
     * Set when Z goes down while Ctrl and Shift are held; the next key event after that posts the
     * capture toggle.
     */
    private boolean comboPending = false;
    /**
     * Bitmask of held modifiers, in the layout getModifierFlags uses: 1 for Shift, 2 for Ctrl, 4
     * for Alt. It is updated from translated key codes and sent with remote keyboard input.
     */
    private int modifierState = 0;

    private SystemResetDialog systemResetDialog;
    private DiscountPeriodDialog discountPeriodDialog;
    private ShareImageDialog shareImageDialog;

    private ControlPanelDialog controlPanelDialog;

    private QualityPopupWindow qualityPopup;
    private PromptDialog promptDialog;

    /**
     * Synthetic movement used while the mouse rests on a screen edge and reports no further
     * motion; it is zero when the pointer is away from the edges.
     */
    private float edgeScrollX = 0.f;
    private float edgeScrollY = 0.f;
    /**
     * Uptime of the last three-finger tap; a single-finger lift within 300 ms of it toggles the
     * soft keyboard.
     */
    private long lastTouchGestureTime;
    private int displayFlags = 0;
    private VirtualController virtualController;


    /**
     * One handler per finger count: slot 0 serves one-finger gestures and slot 1 two-finger
     * gestures. getTouchHandler returns null beyond that.
     */
    private final TouchPointerHandler[] touchHandlers = new TouchPointerHandler[2];
    private KeyboardTranslator keyboardTranslator;
    /**
     * Read once at construction and used as the density of the mirroring virtual display.
     */
    private int densityDpi;
    /**
     * Set only on Lollipop and newer. The screenshot path can only be reached there, because
     * onClickedScreenCut checks the same version.
     */
    private MediaProjectionManager projectionManager;

    private MediaProjection mediaProjection;
    /**
     * resultCode and resultData hold the granted screen-capture permission, so a later screenshot
     * can rebuild the projection without asking again.
     */
    private int resultCode;
    private Intent resultData;
    /**
     * The reader and virtual display are created on the first screenshot and reused; onDestory
     * releases the display.
     */
    private ImageReader imageReader;
    private VirtualDisplay virtualDisplay;
    /**
     * Repeating timer started by startCaptureTimer; onPause cancels and clears it.
     */
    private Timer captureTimer;
    /**
     * Saved by surfaceCreated so handleConnectionRetry can restart the stream on the same surface.
     */
    private SurfaceHolder surfaceHolder;


    /**
     * densityDpi comes from a separate metrics read, because displayMetrics is only filled later
     * in setupWindow. The projection service lookup is the only version-guarded step.
     */
    StreamSessionController(GameStreamActivity activity, GameStreamView presenter) {
        this.activity = activity;
        this.presenter = presenter;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            projectionManager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        }
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        densityDpi = dm.densityDpi;
    }

    /**
     * Takes a zero-based index, not a count. handleTouchEvent passes pointerCount - 1, so one
     * finger selects slot 0, two select slot 1, and three return null.
     */
    private TouchPointerHandler getTouchHandler(int pointerCount) {
        return pointerCount < touchHandlers.length ? touchHandlers[pointerCount] : null;
    }

    /**
     * The dialog is built once and reused; any exception while showing it is logged and does not
     * propagate into the control-panel callback.
     */
    private void showSystemResetDialog(String cid) {

        if (systemResetDialog == null) {
            systemResetDialog = new SystemResetDialog(activity);
        }
        try{
            systemResetDialog.showSystemReset(streamApp.getCid(), streamApp.getcType(), cid);
        }catch (Exception e){
            GSLog.warning("systemReset show e: "+e.getMessage());
        }

    }

    /**
     * The dismiss listener clears the field, so each later call builds a fresh dialog with a fresh
     * listener; tips from the dialog go to the notify area.
     */
    private void showDiscountPeriodDialog(String content, int bSpecialOpt) {
        if (discountPeriodDialog == null) {
            discountPeriodDialog = new DiscountPeriodDialog(activity);
            discountPeriodDialog.setOnOperateListener(new DiscountPeriodDialog.OperateListener() {
                @Override
                public void onDismiss() {
                    discountPeriodDialog = null;
                }

                @Override
                public void onTip(String message) {
                    presenter.showNotifyMsg(message);
                }
            });
            GSLog.info("-showDiscountPeriod-SPECIAL_OPERATE_IM_PACKAET_STRING->1");
        }
        // Showing is skipped while the activity finishes, but the dialog object is still kept.
        if (!activity.isFinishing()) {
            discountPeriodDialog.showDiscountPeriodTipDialog(content, streamApp.getCid(), bSpecialOpt);
            GSLog.info("-showDiscountPeriod-SPECIAL_OPERATE_IM_PACKAET_STRING->2");
        }
        GSLog.info("-showDiscountPeriod-SPECIAL_OPERATE_IM_PACKAET_STRING->3");
    }

    /**
     * Reuses one dialog; unlike the other helpers it does not check isFinishing before showing.
     */
    private void showRestartDialog(String msg, boolean useOuterTip) {
        if (restartDialog == null) {
            restartDialog = new RestartSessionDialog(activity);
        }
        restartDialog.showRestartDialog(streamApp.getCid(),streamApp.getcType(), msg, useOuterTip);
    }

    /**
     * Synchronized because both connection callbacks and UI paths call it. It first stops any
     * starting or live connection. With beginRetry false it then removes input capture; with true
     * it restarts on the saved surface. Example: three counted recoverable failures give attempts
     * 1 and 2, each of which restarts. Attempt 3 exceeds 2, so it shows the out-of-service dialog
     * and tears capture down.
     */
    private synchronized void handleConnectionRetry(boolean beginRetry) {
        if (streamStarting || streamConnected) {
            streamConnected = false;
            streamStarting = false;
            nvConnection.stop();
        }
        if (!beginRetry) {
            inputCapture.disableCapture();
            inputCapture.destory();
            reconnecting = false;
        } else {
            // A retry already in flight is not counted again, although the connection was still
            // stopped above. A caller that wants a new attempt first clears reconnecting with a
            // false call, as connectionTerminated does.
            if (!reconnecting) {
                this.reconnectAttempts++;

                if (reconnectAttempts > 2) {
                    GSDialog.displayDialog(activity, activity.getResources().getString(R.string.dl_conn_terminated_title),
                            activity.getResources().getString(R.string.dl_tip_poor_network_out_of_service), 1, true);
                    inputCapture.disableCapture();
                    inputCapture.destory();
                } else {
                    // Emptying the log before restarting keeps the loading view from showing the
                    // previous attempt's stages.
                    connectionLog = connectionLog.delete(0, connectionLog.length());
                    nvConnection.getConnContext().stopped = false;
                    // Restarts the same InputChannel with the surface saved in surfaceCreated and
                    // the same decoder, so surfaceCreated must have run first.
                    nvConnection.start(surfaceHolder, 0, AudioRendererProvider.getAudioRenderer(), videoDecoder);
                    presenter.showToast(activity.getString(R.string.dl_tip_poor_network_to_reconnected));
                    reconnecting = true;
                }
            }
        }
    }

    /**
     * Returns true only when the event belongs to the capture-toggle combo and must not be
     * forwarded. Ordinary modifier presses update modifierState, still return false, and are sent.
     * Example: Ctrl down sets bit 2 and Shift down sets bit 1, giving 3. Z down then sets
     * comboPending and is swallowed, and Z up posts the toggle.
     */
    private boolean handleModifierKey(short keys, boolean keyDown) {
        boolean isModifierKey = true;
        // Only the low byte of the translated code is compared, so the switch and the Z check
        // ignore any high bits.
        short key = (short) (keys & 0xff);

        int modifier;

        // Translated key codes of the left/right Ctrl, Shift and Alt keys
        switch (key) {
            case 162:
                modifier = 2;
                break;
            case 163:
                modifier = 2;
                break;
            case 160:
                modifier = 1;
                break;
            case 161:
                modifier = 1;
                break;
            case 164:
                modifier = 4;
                break;
            case 165:
                modifier = 4;
                break;
            default:
                modifier = 0;
        }

        // Non-modifier keys map to 0, so these updates leave the state unchanged for them.
        if (keyDown) {
            modifierState = modifierState | modifier;
        } else {
            modifierState = modifierState & (~modifier);
        }

        // Ctrl+Shift+Z toggles input capture
        if (key == 90 && (modifierState & 3) == 3) {
            // The press only arms the combo. The toggle is posted on release, 250 ms later, and is
            // dropped when the decor view has no handler.
            if (keyDown) {
                comboPending = true;
            } else {
                Handler handler = activity.getWindow().getDecorView().getHandler();
                if (handler != null) {
                    handler.postDelayed(toggleCaptureTask, 250L);
                }
                comboPending = false;
            }
        } else if (comboPending) {
            // If another key event arrives while the combo is armed, for example Ctrl or Shift
            // released before Z, that event fires the toggle and is itself swallowed.
            Handler handler = activity.getWindow().getDecorView().getHandler();
            if (handler != null) {
                handler.postDelayed(toggleCaptureTask, 250L);
            }
            comboPending = false;
        } else {
            isModifierKey = false;
        }

        return isModifierKey;
    }


    boolean altPressed = false, ctrlPressed = false;

    /**
     * Runs on the decor view handler and flips both the capture provider and captureEnabled, so
     * local key forwarding follows the same state.
     */
    private final Runnable toggleCaptureTask = new Runnable() {
        @Override
        public void run() {
            if (captureEnabled) {
                inputCapture.disableCapture();
            } else {
                inputCapture.enableCapture();
            }
            captureEnabled = !captureEnabled;
        }
    };

    /**
     * KitKat and newer get sticky immersive mode, which hides both the status and navigation bars;
     * older versions can only dim the bars and go fullscreen.
     */
    private final Runnable hideSystemUiTask = new Runnable() {
        @Override
        public void run() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            } else {
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
        }
    };

    /**
     * Removing the pending task first means repeated calls keep only the most recent delay. Before
     * the decor view is attached the handler is null and nothing is scheduled.
     */
    private void scheduleSystemUiHide(int delay) {
        Handler handler = activity.getWindow().getDecorView().getHandler();
        if (handler != null) {
            handler.removeCallbacks(hideSystemUiTask);
            handler.postDelayed(hideSystemUiTask, delay);
        }
    }


    private void showConsumptionDialog(String cid) {
        if (consumptionDialog == null) {
            consumptionDialog = new ConsumptionReminderDialog(activity);
        }
        // As with the other reminders, the dialog object is created even while the activity is
        // finishing, but it is shown only otherwise.
        if (!activity.isFinishing()) consumptionDialog.showToMindConsumptionDialog(streamApp.getCid(),streamApp.getcType(), cid);
    }

    /**
     * Built from the Android event's meta state, not from modifierState. Example: Ctrl and Shift
     * held give 1 | 2 = 3, and adding Alt gives 7.
     */
    private static byte getModifierFlags(KeyEvent event) {
        byte modifier = 0;

        if (event.isShiftPressed()) {
            modifier = 1;
        }

        if (event.isCtrlPressed()) {
            modifier |= 2;
        }

        if (event.isAltPressed()) {
            modifier |= 4;
        }

        return modifier;
    }

    private void showRechargeDialog(String balance) {
        if (rechargeDialog == null) {
            rechargeDialog = new RechargeDialog(activity);
        }
        if (!activity.isFinishing()) rechargeDialog.showRemindTheRechargeDialog(balance);
    }

    /**
     * Closes whatever is showing and then drops every reference, so a dialog bound to this
     * activity is never reused. The control panel is a fragment and is dismissed only while it is
     * added.
     */
    private void dismissAllDialogs() {
        presenter.hideLoadingDialog();
        GSDialog.closeDialogs();
        if (quitSessionDialog != null && quitSessionDialog.isShowing()) {
            quitSessionDialog.dismiss();
        }
        if (consumptionDialog != null && consumptionDialog.isShowing()) {
            consumptionDialog.dismiss();
        }
        if (rechargeDialog != null && rechargeDialog.isShowing()) {
            rechargeDialog.dismiss();
        }
        if (stopUsingDialog != null && stopUsingDialog.isShowing()) {
            stopUsingDialog.dismiss();
        }
        if (systemResetDialog != null && systemResetDialog.isShowing()) {
            systemResetDialog.dismiss();
        }
        if (restartDialog != null && restartDialog.isShowing()) {
            restartDialog.dismiss();
        }
        if (discountPeriodDialog != null && discountPeriodDialog.isShowing()) {
            discountPeriodDialog.dismiss();
        }
        if (controlPanelDialog != null && controlPanelDialog.isAdded() && controlPanelDialog.isShowing()) {
            controlPanelDialog.dismiss();
        }

        // Nulling the references after the dismiss loop also makes showControlPanel build a new
        // panel on its next call.
        quitSessionDialog = null;
        consumptionDialog = null;
        rechargeDialog = null;
        systemResetDialog = null;
        stopUsingDialog = null;
        restartDialog = null;
        discountPeriodDialog = null;
        controlPanelDialog = null;

    }

    private void showStopUsingDialog(String endTime) {
        if (stopUsingDialog == null) {
            stopUsingDialog = new StopUsingDialog(activity);
        }
        if(!activity.isFinishing()) stopUsingDialog.showStopUsingDialog(activity, endTime);
    }

    /**
     * Needs nvConnection, so it runs after createNvConnection. The stream view's parent is cast to
     * FrameLayout and hosts the on-screen controls.
     */
    private void initVirtualController() {
        if (SPController.getInstance().config.onscreenController) {
            virtualController = new VirtualController(nvConnection, (FrameLayout) presenter.getStreamView().getParent(), activity);
            virtualController.refreshLayout();
        }
    }
    /**
     * The config is assembled before streamApp is checked. Bitrate is the stored value times 1000,
     * so 20 becomes 20000. Adaptive resolution follows bit 1 of the decoder's capabilities. The
     * packet size is 1040 for video format -1 and 1308 otherwise, and the audio configuration is 2
     * with 5.1 surround and 1 without.
     */
    private void createNvConnection() {
        streamApp = activity.getIntent().getParcelableExtra("com.lornelia.gamestream.KEY_GSTREAM_KEY");

        StreamConfig streamConfig = new StreamConfig.StreamConfigBuilder()
                .setResolution(SPController.getInstance().config.width, SPController.getInstance().config.height)
                .setDeviceResolution(displayMetrics.widthPixels, displayMetrics.heightPixels)
                .setRefreshRate(60)
                .setApp(new NvApp(activity.getResources().getString(R.string.dl_app_name), 123465))
                .setBitrate(SPController.getInstance().getBitrate() * 1000)
                .setEnableSops(true)
                .enableAdaptiveResolution((videoDecoder.getCapabilities() & 1) != 0)
                .enableLocalAudioPlayback(true)
                .setMaxPacketSize(SPController.getInstance().config.videoFormat == -1 ? 1040 : 1308)
                .setRemote(true)
                .setHevcSupported(videoDecoder.isHevcSupported())
                .setAudioConfiguration(SPController.getInstance().config.enable51Surround ? 2 : 1)
                .build();

        // Without the parcelable the activity finishes, and nvConnection, the translator and the
        // touch handlers stay unset.
        if (streamApp == null) {
            presenter.showToast(activity.getString(R.string.dl_exception_missing_parameters));
            activity.finish();
        } else {
            nvConnection = new InputChannel(activity, streamApp
                    , IdentityManager.getUniqueId(), this, streamConfig);
            keyboardTranslator = new KeyboardTranslator(nvConnection);

            // Each handler gets its slot index, the display size from displayMetrics, and the
            // stream view.
            for (int i = 0; i < touchHandlers.length; i++) {
                touchHandlers[i] = new TouchPointerHandler(nvConnection, i, displayMetrics.widthPixels, displayMetrics.heightPixels, activity.getStreamView());
            }

            // A null handler makes the InputManager deliver device callbacks on the calling
            // thread's looper; finishStream unregisters the listener.
            inputDeviceListener = new InputDeviceMonitor(nvConnection,false);
            // The HEVC indicator is set here from the format known before connecting, and
            // connectionStarted refreshes it.
            presenter.getNetSpeedView().setSupportHevc(nvConnection.getActiveVideoFormat() == VideoDecoderRenderer.VideoFormat.H265);

            InputManager inputManager = (InputManager) activity.getSystemService(Context.INPUT_SERVICE);
            inputManager.registerInputDeviceListener(inputDeviceListener, null);
        }

    }

    /**
     * Must run before createNvConnection, which reads the decoder. The surface callback is
     * registered last; surface callbacks come later on the main thread, after onCreate has also
     * created the connection.
     */
    private void initVideoDecoder() {
        if (SPController.getInstance().config.stretchVideo) {
            displayFlags |= 8;
        }

        // The initializer receives the context before the renderer is built with the configured
        // format and battery-saver flag.
        DecoderInitializer.initializeWithContext(activity);
        videoDecoder = new MediaCodecDecoderRenderer(activity
                , SPController.getInstance().config.videoFormat
                , SPController.getInstance().config.enableBatterySaverMode);

        // Video format -1 without an HEVC decoder only produces a warning toast; setup continues.
        if (SPController.getInstance().config.videoFormat == -1 && !videoDecoder.isHevcSupported()) {
            presenter.showToast(activity.getString(R.string.dl_force_use_h265_error));
        }

        if (!videoDecoder.isAvcSupported()) {

        }

        configureDisplayMode();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            activity.getWindow().setSustainedPerformanceMode(true);
        }

        presenter.getStreamView().getHolder().addCallback(this);
    }

    /**
     * Picks a display mode or refresh rate, then decides whether the surface is fixed to the
     * stream size or kept at the stream's aspect ratio.
     */
    private void configureDisplayMode() {
        Display display = activity.getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams windowLayoutParams = activity.getWindow().getAttributes();

        boolean aspectRatioMatch = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From Marshmallow on, the search starts at the current mode. Unless the stream width
            // is at least 3840, only modes of the current physical size count. A candidate wins if
            // its refresh rate is not lower and under 63, and its size is not smaller and under
            // 4096 wide. Example: at 2340x1080@60 with 60 and 90 Hz modes, 90 fails the under-63
            // test and 60 stays.
            Display.Mode bestMode = display.getMode();
            for (Display.Mode candidate : display.getSupportedModes()) {
                boolean refreshRateIsBetter = (candidate.getRefreshRate() >= bestMode.getRefreshRate()) && (candidate.getRefreshRate() < 63);
                boolean resolutionIsBetter = (candidate.getPhysicalWidth() >= bestMode.getPhysicalWidth() && candidate.getPhysicalHeight() >= bestMode.getPhysicalHeight()) && (candidate.getPhysicalWidth() < 4096);

                GSLog.info("Examining display mode: " + candidate.getPhysicalWidth() + "x" + candidate.getPhysicalHeight() + "x" + candidate.getRefreshRate());

                if (SPController.getInstance().config.width < 3840 && (display.getMode().getPhysicalWidth() != candidate.getPhysicalWidth() || display.getMode().getPhysicalHeight() != candidate.getPhysicalHeight())) {
                    continue;
                }
                if (refreshRateIsBetter) {
                    if (resolutionIsBetter) {
                        bestMode = candidate;
                    }
                }
            }
            GSLog.info("Selected display mode: " + bestMode.getPhysicalWidth() + "x" + bestMode.getPhysicalHeight() + "x" + bestMode.getRefreshRate());
            windowLayoutParams.preferredDisplayModeId = bestMode.getModeId();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Before Marshmallow the cap is reversed: only rates above 63 and above the current
            // one are taken. Example: current 60 with 60, 90 and 120 supported ends at 120.
            float bestRefreshRate = display.getRefreshRate();
            for (float candidate : display.getSupportedRefreshRates()) {
                if (candidate > bestRefreshRate && candidate > 63) {
                    GSLog.info("Examining refresh rate: " + candidate);
                    bestRefreshRate = candidate;
                }
            }
            GSLog.info("Selected refresh rate: " + bestRefreshRate);
            windowLayoutParams.preferredRefreshRate = bestRefreshRate;
        }

        activity.getWindow().setAttributes(windowLayoutParams);

        // The aspect ratio is compared only on KitKat through Lollipop MR1. Example: a 1920x1080
        // screen gives 0.5625 and a 1280x720 stream gives 0.5625; the difference is under 0.001,
        // so they match.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            Point screenSize = new Point(0, 0);
            display.getSize(screenSize);

            if (Math.abs(((double) screenSize.y / screenSize.x) - ((double) SPController.getInstance().config.height / SPController.getInstance().config.width)) < 0.001) {
                GSLog.info("Stream has compatible aspect ratio with output display");
                aspectRatioMatch = true;
            }
        }

        // Stretching or a matching ratio fixes the buffer at the stream resolution. Otherwise the
        // view keeps the stream's ratio, for example 1280/720, about 1.78.
        if (SPController.getInstance().config.stretchVideo || aspectRatioMatch) {
            presenter.getStreamView().getHolder().setFixedSize(SPController.getInstance().config.width, SPController.getInstance().config.height);
        } else {
            double aspectRatio = (double) SPController.getInstance().config.width / (double) SPController.getInstance().config.height;
            presenter.getStreamView().setDesiredAspectRatio(aspectRatio);
        }
    }

    /**
     * The lock is not reference-counted, so the single release in finishStream frees it however
     * often it was acquired. The metered-network toast is shown first.
     */
    private void acquireWifiLock() {
        checkMeteredNetwork();
        WifiManager wifiMgr = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiLock = wifiMgr.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "GameStream");
        wifiLock.setReferenceCounted(false);
        wifiLock.acquire();
    }

    private void checkMeteredNetwork() {
        ConnectivityManager connMgr = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr.isActiveNetworkMetered()) {
            displayTransientMessage(activity.getString(R.string.dl_conn_metered));
        }
    }

    /**
     * Must run first in onCreate: it fills displayMetrics and creates inputCapture, which later
     * setup steps and every input handler use.
     */
    private void setupWindow() {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }

        // Registering as the visibility listener lets onSystemUiVisibilityChange hide the bars
        // again when they reappear.
        activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(this);
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            activity.getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
        } else {
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        }

        inputCapture = InputCaptureFactory.getInputCaptureProvider(activity, this);
    }

    /**
     * Reached from onStop and from the leave-desktop confirmation. It releases the Wi-Fi lock and
     * device listener and stops the connection without retry. In develop mode it then toasts a
     * latency summary, and finally finishes the activity.
     */
    private void finishStream() {
        finishing = true;
        wifiLock.release();

        if (inputDeviceListener != null) {
            InputManager inputManager = (InputManager) activity.getSystemService(Context.INPUT_SERVICE);
            inputManager.unregisterInputDeviceListener(inputDeviceListener);
        }

        int averageEndToEndLat, averageDecoderLat;
        if (nvConnection != null) {
            // The format is read before handleConnectionRetry stops the connection, and is used
            // afterwards for the codec tag.
            VideoDecoderRenderer.VideoFormat activeVideoFormat = nvConnection.getActiveVideoFormat();
            handleConnectionRetry(false);
            averageEndToEndLat = videoDecoder.getAverageEndToEndLatency();
            averageDecoderLat = videoDecoder.getAverageDecoderLatency();
            StringBuilder message = new StringBuilder();

            // Example: end-to-end 35 ms, decoder 8 ms and network 20 ms give three lines. With an
            // end-to-end value of 0, the decoder figure is labelled as hardware latency instead.
            if (averageEndToEndLat > 0) {
                message.append(activity.getString(R.string.dl_conn_client_latency)).append(" ").append(averageEndToEndLat).append(" ms");
                message.append("\n");
                if (averageDecoderLat > 0) {
                    message.append(activity.getString(R.string.dl_conn_client_latency_hw)).append(" ").append(averageDecoderLat).append(" ms");
                    message.append("\n");
                }
            } else if (averageDecoderLat > 0) {
                message.append(activity.getString(R.string.dl_conn_hardware_latency)).append(" ").append(averageDecoderLat).append(" ms");
                message.append("\n");
            }

            if (nvConnection.getAverageNetworkLatency() != 0) {
                message.append(activity.getString(R.string.dl_conn_network_latency)).append(" ").append(nvConnection.getAverageNetworkLatency()).append(" ms");
                message.append("\n");
            }

            // Any known format other than H.264 is tagged as H.265.
            if (activeVideoFormat != VideoDecoderRenderer.VideoFormat.Unknown) {
                if (activeVideoFormat == VideoDecoderRenderer.VideoFormat.H264) {
                    message.append(" [H.264]");
                } else {
                    message.append(" [H.265]");
                }
            }

            if (!TextUtils.isEmpty(message.toString()) && AppInfo.isDevelopMode()) {
                activity.showToast(message.toString());
            }
        }

        // A second call, such as onStop after the leave-desktop confirmation, skips finish()
        // because the activity is already finishing.
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * Toggles the input method with SHOW_FORCED, so the same call both opens and closes the
     * keyboard.
     */
    private void toggleSoftKeyboard() {
        InputMethodManager mgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    private void hideKeyboard() {
    }

    /**
     * Narrowed to a byte; only the three low bits can be set.
     */
    private byte getModifierState() {
        return (byte) modifierState;
    }

    /**
     * Passes the session app and the current average network latency; a second tap while the
     * dialog is open does nothing.
     */
    private void showQuitDialog() {
        if (quitSessionDialog == null) {
            quitSessionDialog = new QuitSessionDialog(activity);
        }
        if (!quitSessionDialog.isShowing()) quitSessionDialog.showQuitSessionDialog(streamApp, nvConnection.getAverageNetworkLatency());
    }

    /**
     * The preference is cleared before the dialog is posted, so a show skipped because the
     * activity is finishing still counts as shown. It can be reached from connectionStarted, so
     * the show is posted to the UI thread.
     */
    private void showGuideDialogOnce() {
        boolean firstShow = SPController.getInstance().getBooleanValue("key_first_show_gamestream_guide_dialog", true);
        if(firstShow) {
            SPController.getInstance().setBooleanValue("key_first_show_gamestream_guide_dialog", false);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(!activity.isFinishing()) {
                        new GameStreamGuideDialog(activity).show();
                    }
                }
            });
        }
    }

    private void afterKeyEvent() {

    }

    /**
     * Rebuilds the projection from the cached permission result.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void createMediaProjection() {
        mediaProjection = projectionManager.getMediaProjection(resultCode, resultData);
    }

    /**
     * Mirrors the screen into a one-image RGBA reader sized to the stream view's measured size at
     * the first call; later calls reuse the reader and display at that size.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void captureScreenshot() {
        if (imageReader == null) {
            imageReader = ImageReader.newInstance(presenter.getStreamView().getMeasuredWidth()
                    , presenter.getStreamView().getMeasuredHeight(), PixelFormat.RGBA_8888, 1);
        }

        if (virtualDisplay == null) {
            virtualDisplay = mediaProjection.createVirtualDisplay(activity.getString(R.string.dl_app_name)
                    , presenter.getStreamView().getMeasuredWidth()
                    , presenter.getStreamView().getMeasuredHeight()
                    , densityDpi
                    , DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR
                    , imageReader.getSurface(), null, null);
        }

        // The half-second wait gives mirrored frames time to reach the reader before
        // acquireLatestImage; a null image ends the attempt without any message.
        presenter.getStreamView().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Image image = imageReader.acquireLatestImage();
                if (image != null) {
                    // onStartSave shows a loading dialog that cannot be cancelled. onSavePic moves
                    // to the UI thread, makes the dialog cancelable again and hides it. It opens
                    // the share dialog only with success, path, uri and bitmap all present, and
                    // otherwise toasts failure.
                    ImageUtils.saveScreenCut(activity, image, new SaveScreenCutTask.SaveCallback() {
                        @Override
                        public void onSavePic(final boolean isSucc, final String path, final Uri insertUri, final Bitmap bitmap) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if(activity.getLoadingDialog() != null)activity.getLoadingDialog().setCancelable(true);
                                    presenter.hideLoadingDialog();
                                    if (isSucc && !TextUtils.isEmpty(path) && insertUri != null && bitmap != null) {
                                        if (shareImageDialog == null) {
                                            shareImageDialog = new ShareImageDialog();
                                        }
                                        shareImageDialog.setScreenShutsBimmap(bitmap);
                                        shareImageDialog.showShareImageDialog(activity,insertUri);
                                    } else {
                                        presenter.showToast(activity.getString(R.string.dl_screenshuts_failed));
                                    }
                                }
                            });

                        }

                        @Override
                        public void onStartSave() {
                            presenter.showLoadingDialog(activity.getResources().getString(R.string.dl_conn_please_wait));
                            activity.getLoadingDialog().setCancelable(false);
                        }
                    });
                }
            }
        }, 500);
    }

    /**
     * Starts the capture 500 ms after onClickedScreenCut dismisses the panel, showing a wait toast
     * meanwhile.
     */
    private void scheduleScreenshot() {
        presenter.showToast(activity.getString(R.string.dl_conn_please_wait));
        presenter.getStreamView().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startScreenshotFlow();
            }
        }, 500);
    }

    /**
     * There are three ways in. A live projection is reused, or one is rebuilt from a cached
     * permission result. Otherwise permission is requested with request code 1, and the answer
     * returns through onProjectionResult. If no activity handles the request or the launch fails,
     * a failure toast is shown.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void startScreenshotFlow() {


            if (mediaProjection != null) {
                captureScreenshot();
            } else {
                if (resultCode != 0 && resultData != null) {
                    createMediaProjection();
                    captureScreenshot();
                } else {
                    if (projectionManager.createScreenCaptureIntent().resolveActivity(activity.getPackageManager()) != null) {
                        try {

                            activity.startActivityForResult(projectionManager.createScreenCaptureIntent(), 1);
                        } catch (Exception e) {
                            presenter.showToast(activity.getString(R.string.dl_screenshuts_failed));
                        }
                    } else {
                        presenter.showToast(activity.getString(R.string.dl_screenshuts_failed));
                    }
                }
            }

    }

    /**
     * Calls enableCapture every 1.5 s, starting at once; the timer thread relies on enableCapture
     * posting to the UI thread. onPause cancels the timer.
     */
    void startCaptureTimer() {
        captureTimer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                enableCapture();
            }
        };
        captureTimer.schedule(timerTask, 0, 1500L);
    }

    /**
     * Request code 1 matches startScreenshotFlow. A granted result is cached before use so later
     * screenshots skip the prompt; creation or capture failures end in a toast.
     */
    void onProjectionResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (resultCode != Activity.RESULT_OK) {
                presenter.showToast(activity.getString(R.string.dl_request_canceled_capture));
            } else {
                this.resultCode = resultCode;
                this.resultData = data;
                try {
                    createMediaProjection();
                    captureScreenshot();
                } catch (Exception e) {
                    presenter.showToast(activity.getString(R.string.dl_screenshuts_failed));
                }
            }
        }


    }

    /**
     * Sends each character of the event's character string as unicode keyboard input. Returns true
     * even when there is no connection to send to.
     */
    boolean sendUnicodeText(int inputDeviceId, int repeatCount, KeyEvent event) {
        String characters = event.getCharacters();
        int length = characters.length();
        int i = 0;
        while (true) {
            if (i >= length) {
                return true;
            }
            char c = characters.charAt(i);
            if (this.nvConnection != null) {
                this.nvConnection.sendUnicodeKeyboardInput(0, c);
            }
            i++;
        }
    }

    /**
     * Keys flagged as virtual hard keys are left unhandled. An untranslated key is sent as its
     * unicode character if it has one, but the method still returns false. A translated key first
     * passes the capture-combo check and is then forwarded only while captureEnabled, with
     * modifiers from the event.
     */
    boolean handleKeyDown(KeyEvent event) {
        boolean isHandled = false;

        if ((event.getFlags() & KeyEvent.FLAG_VIRTUAL_HARD_KEY) == 0) {


            if (event.getKeyCode() == KeyEvent.KEYCODE_ALT_LEFT
                    || event.getKeyCode() == KeyEvent.KEYCODE_ALT_RIGHT) {
                altPressed = true;
            }

            if (event.getKeyCode() == KeyEvent.KEYCODE_Q) {
                ctrlPressed = true;
            }

            afterKeyEvent();

            short translatedKey = keyboardTranslator.translate(event.getKeyCode());
            if (translatedKey == 0) {
                if (event.getUnicodeChar() != 0) {
                    nvConnection.sendUnicodeKeyboardInput(0, event.getUnicodeChar());
                }
            } else {
                if (handleModifierKey(translatedKey, true)) {
                    isHandled = true;
                } else if (captureEnabled) {
                    keyboardTranslator.sendKeyDown(translatedKey, getModifierFlags(event));
                    isHandled = true;
                }
            }
        }

        return isHandled;
    }

    /**
     * Handles only mouse pointer events that are not joystick-class. Buttons are compared against
     * the previous mask. Example: a previous mask of 0 and a current BUTTON_PRIMARY give a changed
     * primary bit, so button 1 goes down at the event position.
     */
    boolean handleMouseEvent(MotionEvent event) {
        boolean isHandled = false;
        if ((event.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) == 0) {

            if ((event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0) {
                if (event.getSource() == InputDevice.SOURCE_MOUSE || (event.getPointerCount() >= 1 && event.getToolType(0) == MotionEvent.TOOL_TYPE_MOUSE)) {

                    int changedButtons = event.getButtonState() ^ lastButtonState;

                    // The vertical scroll axis is truncated to a byte, so amounts between -1 and 1
                    // send 0.
                    if (event.getActionMasked() == MotionEvent.ACTION_SCROLL) {
                        byte vScroll = (byte) event.getAxisValue(MotionEvent.AXIS_VSCROLL);
                        nvConnection.sendMouseScroll(vScroll);
                    }

                    if ((changedButtons & MotionEvent.BUTTON_PRIMARY) != 0) {
                        if ((event.getButtonState() & MotionEvent.BUTTON_PRIMARY) != 0) {
                            nvConnection.sendMouseButtonDown((byte) 1, event.getX(), event.getY());
                        } else {
                            nvConnection.sendMouseButtonUp((byte) 1, event.getX(), event.getY());
                        }
                    }

                    // Secondary and Back both map to button 3; tertiary maps to button 2.
                    if ((changedButtons & MotionEvent.BUTTON_SECONDARY) != 0 || (changedButtons & MotionEvent.BUTTON_BACK) != 0) {
                        if ((event.getButtonState() & MotionEvent.BUTTON_SECONDARY) != 0 || (event.getButtonState() & MotionEvent.BUTTON_BACK) != 0) {
                            nvConnection.sendMouseButtonDown((byte) 3, event.getX(), event.getY());
                        } else {
                            nvConnection.sendMouseButtonUp((byte) 3, event.getX(), event.getY());
                        }
                    }

                    if ((changedButtons & MotionEvent.BUTTON_TERTIARY) != 0) {
                        if ((event.getButtonState() & MotionEvent.BUTTON_TERTIARY) != 0) {
                            nvConnection.sendMouseButtonDown((byte) 2, event.getX(), event.getY());
                        } else {
                            nvConnection.sendMouseButtonUp((byte) 2, event.getX(), event.getY());
                        }
                    } else if (inputCapture.eventHasRelativeMouseAxes(event)) {
                        // Reached only when the tertiary button did not change and the capture
                        // provider reports relative axes. Active mode sends those as rooted
                        // deltas; otherwise they go as a repair move with the absolute position.
                        if (GameStreamActivity.active) {
                            nvConnection.sendRootedMouseMove(inputCapture.getRelativeAxisX(event), inputCapture.getRelativeAxisY(event));
                        } else {
                            nvConnection.sendRepairMouseMove(event.getX(), event.getY(),
                                    8,
                                    false, inputCapture.getRelativeAxisX(event), inputCapture.getRelativeAxisY(event
                            ));
                        }
                    } else {

                        // Gap since the previous absolute move. The edge speeds below change only
                        // for gaps of 1 to 49 ms or exactly 0.
                        long timeDifference = SystemClock.uptimeMillis() - lastMouseEventTime;

                        // Keep moving while the pointer rests on a screen edge
                        if (event.getX() == 0) {
                            // At the left edge, a 10 ms gap gives -(650/10) = -65 and 13 ms gives
                            // -50 by integer division. A gap of 0 gives -20, and 50 ms or more
                            // keeps the previous value.
                            if (timeDifference < 50 && timeDifference > 0) {
                                edgeScrollX = -(650L / timeDifference);
                            } else if (timeDifference == 0) {
                                edgeScrollX = -20;
                            }
                        } else if (event.getX() >= displayMetrics.widthPixels - 2) {
                            if (timeDifference < 50 && timeDifference > 0) {
                                edgeScrollX = 650L / timeDifference;
                            }
                            else if (timeDifference == 0) {
                                edgeScrollX = 20;
                            }
                        }
                        else {
                            edgeScrollX = 0;
                        }

                        // The vertical edges use 360 instead of 650, so a 10 ms gap at the top
                        // gives -36.
                        if (event.getY() == 0) {
                            if (timeDifference < 50 && timeDifference > 0) {
                                edgeScrollY = -(360L / timeDifference);
                            } else if (timeDifference == 0) {
                                edgeScrollY = -20;
                            }
                        } else {
                            if (event.getY() >= displayMetrics.heightPixels - 2) {
                                if (timeDifference < 50 && timeDifference > 0) {
                                    edgeScrollY = 360L / timeDifference;
                                } else if ((SystemClock.uptimeMillis() - lastMouseEventTime) == 0) {
                                    edgeScrollY = 20;
                                }
                            }
                            else {
                                edgeScrollY = 0;
                            }
                        }

                        // In active mode, a zero delta falls back to the edge speed, so a pointer
                        // pinned at the left edge still sends -65 per event. The raw position is
                        // then stored for the next delta.
                        if (GameStreamActivity.active) {
                            float deltaX = event.getX() - lastRawX;
                            float deltaY = event.getY() - lastRawY;

                            deltaX = (deltaX != 0) ? deltaX : edgeScrollX;
                            deltaY = (deltaY != 0) ? deltaY : edgeScrollY;

                            nvConnection.sendRootedMouseMove(deltaX,deltaY);

                            lastRawX = event.getX();
                            lastRawY = event.getY();
                        } else {
                            // Otherwise the absolute position is sent together with both edge
                            // speeds.
                            nvConnection.sendRepairMouseMove(event.getX(), event.getY(),
                                    8,
                                    false, edgeScrollX, edgeScrollY);
                        }
                        // Updated only on the absolute path, so relative events do not disturb the
                        // edge timing.
                        lastMouseEventTime = SystemClock.uptimeMillis();
                    }

                    // Stored for every mouse event so the next XOR reports only new changes.
                    lastButtonState = event.getButtonState();
                    isHandled = true;
                }
            }
        }
        return isHandled;
    }

    InputChannel getConnection() {
        return nvConnection;
    }

    /**
     * Mirrors handleKeyDown, but a key without a translation sends nothing on release.
     */
    boolean handleKeyUp(KeyEvent event) {
        boolean isHandled = false;

        if ((event.getFlags() & KeyEvent.FLAG_VIRTUAL_HARD_KEY) == 0) {


            if (event.getKeyCode() == KeyEvent.KEYCODE_ALT_LEFT
                    || event.getKeyCode() == KeyEvent.KEYCODE_ALT_RIGHT) {
                altPressed = false;
            }

            if (event.getKeyCode() == KeyEvent.KEYCODE_Q) {
                ctrlPressed = false;
            }

            short translatedKey = keyboardTranslator.translate(event.getKeyCode());
            if (translatedKey != 0) {
                if (handleModifierKey(translatedKey, false)) {
                    isHandled = true;
                } else if (captureEnabled) {
                    keyboardTranslator.sendKeyUp(translatedKey, getModifierFlags(event));
                    isHandled = true;
                }
            }
        }
        return isHandled;
    }

    /**
     * Returns true for consumed joystick and mouse events and for the three-finger tap; ordinary
     * touch gestures go to the handlers and still return false.
     */
    boolean handleTouchEvent(MotionEvent touchEvent) {
        if ((touchEvent.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0) return true;

        if ((touchEvent.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0) {
            // Mouse-tool events forward only moves, as absolute positions, and are consumed.
            if (touchEvent.getSource() == InputDevice.SOURCE_MOUSE || (touchEvent.getPointerCount() >= 1 && touchEvent.getToolType(0) == MotionEvent.TOOL_TYPE_MOUSE)) {
                if (touchEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    nvConnection.sendMouseMove(touchEvent.getX(), touchEvent.getY(), 7, false);
                }
                return true;
            }
        }

        int eventIndex = touchEvent.getActionIndex();
        int xLocFixed = (int) touchEvent.getX(eventIndex);
        int yLocFixed = (int) touchEvent.getY(eventIndex);

        // A three-finger tap cancels touches; a quick release afterwards toggles the soft keyboard
        if (touchEvent.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN && touchEvent.getPointerCount() == 3) {
            // Every handler's touch is cancelled so the tap itself leaves nothing pressed.
            lastTouchGestureTime = SystemClock.uptimeMillis();

            for (TouchPointerHandler aTouchHandler : touchHandlers) {
                aTouchHandler.cancelTouch();
            }
            return true;
        }

        // Three or more fingers, outside that tap, find no handler and return false.
        TouchPointerHandler touchHandler = getTouchHandler(touchEvent.getPointerCount() - 1);
        if (touchHandler == null) {
            return false;
        }
        switch (touchEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                touchHandler.touchDownEvent(xLocFixed, yLocFixed);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                if (touchEvent.getPointerCount() == 1) {
                    // Example: a three-finger tap at time T, then the last finger lifting at
                    // T+200, toggles the keyboard and skips touchUpEvent; a lift at T+400 goes to
                    // the handler.
                    if ((SystemClock.uptimeMillis() - lastTouchGestureTime) < 300) {
                        toggleSoftKeyboard();
                        return true;
                    }
                }
                touchHandler.touchUpEvent(xLocFixed, yLocFixed);
                // When the first of several fingers lifts and the gesture was not cancelled, the
                // handler is pressed again at pointer 1's position so the remaining finger carries
                // the gesture on.
                if (eventIndex == 0 && touchEvent.getPointerCount() > 1 && !touchHandler.isCancelled()) {
                    touchHandler.touchDownEvent((int) touchEvent.getX(1), (int) touchEvent.getY(1));
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Each handler whose action index is a valid pointer index follows that pointer's
                // position.
                for (TouchPointerHandler aTouchHandler : touchHandlers) {
                    if (aTouchHandler.getActionIndex() < touchEvent.getPointerCount()) {
                        aTouchHandler.touchMoveEvent((int) touchEvent.getX(aTouchHandler.getActionIndex()), (int) touchEvent.getY(aTouchHandler.getActionIndex()));
                    }
                }

                break;
            default:
                return false;
        }

        return false;
    }

    /**
     * The panel is built once per dismissAllDialogs cycle with the session cid and cType; most
     * listener callbacks close it after acting.
     */
    void showControlPanel() {
        if (controlPanelDialog == null) {
            Bundle arguments = new Bundle();

            arguments.putString("com.lornelia.gamestream.KEY_SESSION_CID", streamApp.getCid());
            arguments.putString("com.lornelia.gamestream.KEY_SESSION_CTYPE", streamApp.getcType());

            controlPanelDialog = ControlPanelDialog.newInstance(arguments);
            controlPanelDialog.setOnControlPanelOperateListener(new ControlPanelDialog.ControlPanelOperateListener() {

                @Override
                public void onCLickedExitUse() {
                    showQuitDialog();
                    controlPanelDialog.dismiss();
                }

                @Override
                public void onCLickedSystemReset() {
                    showSystemResetDialog("");
                    controlPanelDialog.dismiss();
                }

                @Override
                public void onClickdDiscountPeriodTip(String discountTime) {

                    showDiscountPeriodDialog(discountTime, 1);
                    controlPanelDialog.dismiss();
                }

                @Override
                public void onClickedAtCombinationKey() {
                    nvConnection.sendSpecialOperate((short) 1, 0, 0, 0, 0);
                    controlPanelDialog.dismiss();
                }

                @Override
                public void onClickedCseCombinationKey() {
                    nvConnection.sendSpecialOperate((short) 2, 0, 0, 0, 0);
                    controlPanelDialog.dismiss();
                }

                @Override
                public void onClickedHungUp() {
                    controlPanelDialog.dismiss();
                    new HungUpTimeDialog().showHungUpTimeDialog(activity, streamApp.getCid(), streamApp.getcType());
                }

                @Override
                public void onClickedIsMouseMode() {
                    presenter.showToast(activity.getString(R.string.dl_tip_developing));
                    controlPanelDialog.dismiss();
                }

                // The prompt is reused; confirming ends the session through finishStream before
                // the prompt animates away.
                @Override
                public void onClickedLeaveDesktop() {
                    if(promptDialog == null) promptDialog = new PromptDialog(activity);
                    promptDialog.setContentText(activity.getResources().getString(R.string.dl_leave_desktop_tip));
                    promptDialog.show();
                    promptDialog.showCancelButton(true);
                    promptDialog.setCancelClickListener(new PromptDialog.OnPromptClickListener() {
                        @Override
                        public void onClick(PromptDialog dialog) {
                            promptDialog.dismissWithAnimation();
                        }
                    });
                    promptDialog.setConfirmListener(new PromptDialog.OnPromptClickListener() {
                        @Override
                        public void onClick(PromptDialog dialog) {
                            finishStream();
                            promptDialog.dismissWithAnimation();
                        }
                    });
                    controlPanelDialog.dismiss();
                }

                @Override
                public void onClickedQuality() {
                    if (qualityPopup == null) {
                        qualityPopup = new QualityPopupWindow(activity);
                        qualityPopup.setOnSelQualityBitrateListener(new QualityPopupWindow.QualitySelectListener() {
                            @Override
                            public void selQualityBitrateValue(int value) {
                                // The chosen value is scaled by 1000, like the stored bitrate in
                                // createNvConnection, so 8 becomes 8000.
                                nvConnection.sendSpecialOperate((short) 3, value * 1000, 0, 0, 0);
                                nvConnection.sendSpecialOperate((short) 3, value * 1000, 0, 0, 0);
                            }
                        });
                    }
                    // The panel stays open here, and the popup anchors to the panel's quality
                    // view.
                    qualityPopup.showPopup(controlPanelDialog.getQualityView());
                }

                @Override
                public void onClickedReCharge() {
                    // Uses a global broadcast, unlike the local broadcast the IM receiver listens
                    // on.
                    Intent intent = new Intent("AppReceiver_Action_ReCharge");
                    activity.sendBroadcast(intent);
                    controlPanelDialog.dismiss();
                }

                @Override
                public void onClickedRestart() {
                    showRestartDialog(null, false);
                    controlPanelDialog.dismiss();

                }

                @Override
                public void onClickedScreenCut() {
                    controlPanelDialog.dismiss();
                    // Screenshots need MediaProjection, so versions before Lollipop get a
                    // not-supported toast.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        presenter.showToast(activity.getString(R.string.dl_device_not_support_the_feature));
                    } else {
                        scheduleScreenshot();
                    }
                }

                @Override
                public void onClickedShowKeyboard(final boolean isShow) {
                    controlPanelDialog.dismiss();
                    // The keyboard action waits 300 ms after the panel is dismissed.
                    activity.getWindow().getDecorView().getHandler().postDelayed(new Runnable(){
                        @Override
                        public void run() {
                            if(isShow){
                                toggleSoftKeyboard();
                            }else{
                                hideKeyboard();
                            }
                        }
                    },300);

                }
            });
        }
        // Any exception while showing is logged, and the panel simply does not appear.
        try{
            controlPanelDialog.show(activity);
        }catch (Exception e){
            GSLog.warning("ControlPanelDialog show e: "+e.getMessage());
        }

    }

    /**
     * Clears the start, retry and error flags so a later failure is reported afresh. Enabling
     * capture and the one-time use tip are posted to the UI thread; the system bars are then
     * hidden after one second, and the guide may show once.
     */
    @Override
    public void connectionStarted() {
        presenter.hideLoadingView();

        streamStarting = false;
        streamConnected = true;
        reconnecting = false;
        errorReported = false;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (captureAllowed) {
                    inputCapture.enableCapture();
                }
                if (!useTipShown){
                    presenter.getNetSpeedView().setSupportHevc(nvConnection.getActiveVideoFormat() == VideoDecoderRenderer.VideoFormat.H265);
                    presenter.showNotifyMsg(streamApp.getUseTip());
                    useTipShown = true;
                }
            }
        });

        scheduleSystemUiHide(1000);
        showGuideDialogOnce();
    }

    /**
     * Ignored once a stop is scheduled. The first failure is sorted one second later on the UI
     * thread: the listed codes retry, while other NvConnException codes and other exceptions stop
     * with a dialog. Later failures, before connectionStarted clears errorReported, restart only
     * on 105 or 501 during a retry, or show a dialog for 103 and 102.
     */
    @Override
    public void connectionTerminated(final Exception e) {
        if (!stopScheduled) {
            if (!errorReported) {
                errorReported = true;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Stays -1 for exceptions that are neither NvConnException nor
                                // NvInterruptedException.
                                int errorCode = -1;
                                if (e instanceof NvConnException) {
                                    errorCode = ((NvConnException) e).getErrorCode();
                                } else if (e instanceof NvInterruptedException) {
                                    errorCode = ((NvInterruptedException) e).getErrorCode();
                                }
                                if (e instanceof NvConnException) {
                                    NvConnException exception = (NvConnException) e;
                                    int error = exception.getErrorCode();
                                    // These error codes are treated as recoverable: try to reconnect
                                    if (error == 106 || error == 105 || error == 501 || error == 502
                                            || error == 503 || error == 601) {
                                        // Each retry counts toward reconnectAttempts, so the third
                                        // counted one ends in the out-of-service dialog instead of
                                        // a restart.
                                        handleConnectionRetry(true);
                                    } else {
                                        handleConnectionRetry(false);

                                        if (exception.getErrorCode() == 201) {
                                            // Code 201 turns every later termination callback into
                                            // a no-op.
                                            stopScheduled = true;
                                        }
                                        String exceptionMsg = e.getMessage();
                                        // Messages containing ENETUNREACH or Network are replaced
                                        // by the localized network error text before the code is
                                        // appended.
                                        if (exceptionMsg.contains("ENETUNREACH") || exceptionMsg.contains("Network")) {
                                            exceptionMsg = activity.getResources().getString(R.string.dl_exception_msg_net_error);
                                        }
                                        exceptionMsg = TextUtils.isEmpty(exceptionMsg) ? "" : exceptionMsg;
                                        GSDialog.displayDialog(activity, activity.getResources().getString(R.string.dl_conn_terminated_title),
                                                activity.getResources().getString(R.string.dl_conn_terminated_msg) + " : " + exceptionMsg + " " + errorCode, 1, true);
                                    }
                                } else {
                                    handleConnectionRetry(false);
                                    String message = e.getMessage();
                                    message = TextUtils.isEmpty(message) ? "" : message;
                                    GSDialog.displayDialog(activity, activity.getResources().getString(R.string.dl_conn_terminated_title),
                                            activity.getResources().getString(R.string.dl_conn_terminated_msg) + " : " + message + " " + errorCode, 1, true);
                                }
                            }
                        }, 1000);
                    }
                });
            } else {
                if (e instanceof NvConnException) {
                    NvConnException exception = (NvConnException) e;
                    if (exception.getErrorCode() == 105
                            || exception.getErrorCode() == 501) {
                        // A retry is already running. The false call clears reconnecting, so the
                        // following true call counts a new attempt and restarts.
                        if (reconnecting) {
                            handleConnectionRetry(false);
                            handleConnectionRetry(true);
                        }
                    } else if (exception.getErrorCode() == 103
                            || exception.getErrorCode() == 102) {
                        GSDialog.displayDialog(activity, activity.getResources().getString(R.string.dl_conn_terminated_title),
                                exception.getMessage() + " : " + exception.getErrorCode(), 1, true);
                    }
                }

            }
        }
    }

    /**
     * Shown only in develop mode, on the UI thread.
     */
    @Override
    public void displayMessage(final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (AppInfo.isDevelopMode()) presenter.showToast("" + message);
            }
        });
    }

    /**
     * Always shown, posted to the UI thread; checkMeteredNetwork reports through it.
     */
    @Override
    public void displayTransientMessage(final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                presenter.showToast(message);
            }
        });
    }

    /**
     * Can be called from the capture timer's thread, because the enable call itself is posted to
     * the UI thread.
     */
    public void enableCapture() {
        if (captureAllowed) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    inputCapture.enableCapture();
                }
            });
        }
    }

    /**
     * Remote keys are sent with action values 3 and 4 for press and release and with the tracked
     * modifierState. Unlike handleKeyDown, they are not gated by captureEnabled. Keys without a
     * translation, or consumed by the capture combo, are dropped.
     */
    @Override
    public void keyboardEvent(boolean buttonDown, short keyCode) {
        short translatedKey = keyboardTranslator.translate(keyCode);
        if (translatedKey == 0) {
            return;
        }
        if (handleModifierKey(translatedKey, buttonDown)) {
            return;
        }
        if (buttonDown) {
            if (keyCode == KeyEvent.KEYCODE_ALT_LEFT
                    || keyCode == KeyEvent.KEYCODE_ALT_RIGHT) {
                altPressed = true;
            }

            if (keyCode == KeyEvent.KEYCODE_Q) {
                ctrlPressed = true;
            }
            this.nvConnection.sendKeyboardInput(translatedKey, (byte) 3, getModifierState());
        } else {
            if (keyCode == KeyEvent.KEYCODE_ALT_LEFT
                    || keyCode == KeyEvent.KEYCODE_ALT_RIGHT) {
                altPressed = false;
            }

            if (keyCode == KeyEvent.KEYCODE_Q) {
                ctrlPressed = false;
            }
            this.nvConnection.sendKeyboardInput(translatedKey, (byte) 4, getModifierState());
        }
        afterKeyEvent();

    }

    /**
     * Button indices 1 to 3 pass through unchanged, with -1, -1 as the position; any other index
     * is logged and dropped.
     */
    @Override
    public void mouseButtonEvent(int buttonIndex, boolean buttonDown) {
        byte nvButtonType = 0;

        switch (buttonIndex) {
            case 1:
                nvButtonType = 1;
                break;

            case 2:
                nvButtonType = 2;
                break;

            case 3:
                nvButtonType = 3;
                break;

            default:
                GSLog.warning("Unhandled button: " + buttonIndex);
                return;
        }

        if (buttonDown) {
            this.nvConnection.sendMouseButtonDown(nvButtonType, -1, -1);
        } else {
            this.nvConnection.sendMouseButtonUp(nvButtonType, -1, -1);
        }
    }

    @Override
    public void mouseMove(int deltaX, int deltaY) {
        // Relative deltas are sent directly, with no edge-scroll handling.
        nvConnection.sendRootedMouseMove(deltaX,deltaY);
    }

    @Override
    public void mouseScroll(byte amount) {
        nvConnection.sendMouseScroll(amount);
    }

    /**
     * Posted to the stream view so the dialog is built on the UI thread; after finishStream the
     * notice is only logged. isDiscount becomes 1 or 0.
     */
    @Override
    public void notifyDiscountPeriod(final String discountTime, final boolean isDiscount) {
        GSLog.info("--SPECIAL_OPERATE_IM_PACKAET_STRING-->notifyDiscountPeriod");
        if(finishing){
            GSLog.info("--SPECIAL_OPERATE_IM_PACKAET_STRING-->notifyDiscountPeriod000");
        }else{
            presenter.getStreamView().post(new Runnable(){

                @Override
                public void run() {
                    GSLog.info("--SPECIAL_OPERATE_IM_PACKAET_STRING-->notifyDiscountPeriod111");
                    showDiscountPeriodDialog(discountTime, isDiscount ? 1: 0);
                }

            });
        }
    }

    /**
     * Type 1 is a stop warning. Values 31 to 60 schedule a stop at once and show the stop dialog
     * value-30 seconds later, so 45 gives 15 s. Values above 60 show the remaining minutes by
     * integer division, so 150 gives 2, and 30 or less does nothing. Types 3, 2 and 4 open the
     * consumption dialog, the recharge dialog and the balance notice.
     */
    @Override
    public synchronized void notifyMessage(final int msgType, final int msgValue) {
        if (msgType != 0)
            displayMessage("notifyMessage: type: " + msgType + " ,value" + msgValue);
        if (msgType == 1) {
            if (msgValue > 30 && msgValue <= 60) {
                // Setting stopScheduled immediately makes connectionTerminated ignore any
                // termination from now on.
                stopScheduled = true;
                if (presenter.getStreamView() != null && presenter.getStreamView().getHandler() != null) {
                    presenter.getStreamView().getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showStopUsingDialog("");

                        }
                    }, (msgValue - 30) * 1000);
                }
            } else if (msgValue > 60) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        presenter.showNotifyMsg(String.format(activity.getString(R.string.dl_tip_time_expires_to_stop_using),""+msgValue / 60));
                    }
                });

            }
        } else if (msgType == 3) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showConsumptionDialog(null);
                }
            });

        } else if (msgType == 2) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showRechargeDialog("");
                }
            });

        } else if (msgType == 4) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    presenter.showNotifyMsg(activity.getResources().getString(R.string.dl_tip_remind_the_balance));
                }
            });
        }
    }

    @Override
    public void notifyMouseMode(boolean relative) {

    }

    @Override
    public void notifyNetworkDelay(int delay) {
        presenter.setNetDelay(delay);
    }

    @Override
    public void notifyPoorNetworkConnection() {
        presenter.getNetSpeedView().setPoorNetworkConnect();
    }

    /**
     * Order matters: setupWindow fills displayMetrics and inputCapture, the decoder must exist
     * before createNvConnection reads it, and the virtual controller needs the connection.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setupWindow();
        acquireWifiLock();
        initVideoDecoder();
        createNvConnection();
        initVirtualController();
        imBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The extra is parsed with Gson into marquee data; missing data, an empty list or
                // a parse failure leaves the current marquee unchanged.
                if (intent.getAction().equals("com.lornelia.gamestream.KEY_GAMESTREAM_IM_BROADCAST_ACTION")) {
                    String msg = intent.getStringExtra("com.lornelia.gamestream.KEY_GAMESTREAM_IM_BROADCAST_VALUE");
                    try {
                        Type type = new TypeToken<BaseIMRes<GetMerryGoRoundRes.GetMerryGoRoundResponse>>() {
                        }.getType();
                        BaseIMRes<GetMerryGoRoundRes.GetMerryGoRoundResponse> baseIMRes = GsonHelper.getGson().fromJson(msg, type);
                        if (baseIMRes.getData() == null || baseIMRes.getData().getMarquee_info() == null || baseIMRes.getData().getMarquee_info().isEmpty()) {
                            return;
                        }
                        presenter.getCMTView().setNewMarqueeData(baseIMRes.getData().getMarquee_info());
                    } catch (Exception e) {

                    }

                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lornelia.gamestream.KEY_GAMESTREAM_IM_BROADCAST_ACTION");
        LocalBroadcastManager.getInstance(activity).registerReceiver(imBroadcastReceiver, filter);
        // Button 1 of any GSDialog, including the termination dialogs, opens the restart dialog
        // with the outer-tip flag.
        GSDialog.setOnDialogClickListener(new GSDialog.OnDialogClickListener() {
            @Override
            public void onClicked(int button) {
                if (button == 1) {
                    showRestartDialog("", true);
                }
            }
        });

        // Reset the restart counter once an hour has passed since the last restart
        String lastTime = SPController.getInstance().getString("key_last_restart_time", "");
        if (!TextUtils.isEmpty(lastTime)) {
            long last = Long.parseLong(lastTime);
            long now = System.currentTimeMillis();
            // The stored value is a millisecond timestamp. More than 3,600,000 ms since then, for
            // example a restart 90 minutes ago, resets the counter to 0.
            if (now - last > 60 * 60 * 1000) {
                SPController.getInstance().setIntValue("key_restart_count", 0);
            }
        }
    }

    @Override
    public void onDestory() {
        // Detaching the listener first keeps connection callbacks from reaching this controller
        // while it tears down.
        if (nvConnection != null && nvConnection.getConnContext() != null) {
            nvConnection.getConnContext().connListener = null;
        }
        dismissAllDialogs();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The virtual display exists only on Lollipop and newer, so only there is it released.
            if (virtualDisplay != null) virtualDisplay.release();
            if (mediaProjection != null) mediaProjection.stop();
            if (imageReader != null) imageReader.close();
        }
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(imBroadcastReceiver);
    }

    @Override
    public void onPause() {
        // Stops the periodic capture re-enable while the activity is paused.
        if (captureTimer != null) {
            captureTimer.cancel();
            captureTimer = null;
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {
        // Leaving the foreground ends the session and finishes the activity.
        finishStream();
    }

    /**
     * Only while connected: if the status bar reappears, or the navigation bar (KitKat and newer)
     * or low-profile mode (older) is lost, the hide task is rescheduled for two seconds later.
     */
    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        if (streamConnected) {

            if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                scheduleSystemUiHide(2000);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                    scheduleSystemUiHide(2000);
                }
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                if ((visibility & View.SYSTEM_UI_FLAG_LOW_PROFILE) == 0) {
                    scheduleSystemUiHide(2000);
                }
            }
        }
    }

    /**
     * Each finished stage adds a line, and after INPUT_START a wait note is added; the whole log
     * is then pushed to the loading view.
     */
    @Override
    public void stageComplete(Stage stage) {
        connectionLog.append(activity.getString(R.string.dl_conn_starting)).append(" [").append(stage.getName()).append("] ").append(activity.getString(R.string.dl_conn_complete)).append("\n");
        if (stage == Stage.INPUT_START) {
            connectionLog.append(activity.getString(R.string.dl_conn_please_wait));
        }
        presenter.setStartConnectedInfo(connectionLog.toString());
    }

    /**
     * Only the first failure before a successful start is reported. Connection and capture are
     * torn down without retry, and the dialog shows stage details only in develop mode.
     */
    @Override
    public void stageFailed(Stage stage, String message) {
        presenter.hideLoadingView();
        if (!errorReported) {
            errorReported = true;
            handleConnectionRetry(false);
            StringBuilder messageBuilder = new StringBuilder();
            messageBuilder.append(activity.getResources().getString(R.string.dl_conn_error_msg)).append(" ").append(stage.getName()).append(" ").append(message);

            if (AppInfo.isDevelopMode()) {
                GSDialog.displayDialog(activity, activity.getResources().getString(R.string.dl_conn_error_title)
                        , messageBuilder.toString(), 1, true);
            } else {
                GSDialog.displayDialog(activity, activity.getResources().getString(R.string.dl_conn_error_title)
                        , activity.getResources().getString(R.string.dl_conn_cannot_connect_to_server), 1, true);
            }
        }
    }

    @Override
    public void stageStarting(Stage stage) {
        // Every stage start reopens the loading view and adds a line to the log.
        presenter.showLoadingView();
        connectionLog.append(activity.getString(R.string.dl_conn_starting)).append(" [").append(stage.getName()).append("] ").append("...");

        connectionLog.append("\n");
        presenter.setStartConnectedInfo(connectionLog.toString());
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Only an idle controller starts a connection, so a surface recreated during a live stream
        // does not start a second one; the holder is kept for retries.
        if (!streamConnected && !streamStarting) {
            streamStarting = true;
            nvConnection.start(holder, 0, AudioRendererProvider.getAudioRenderer(), videoDecoder);
            this.surfaceHolder = holder;
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // A lost surface during a live stream stops the decoder and ends the session without
        // retry; a start still in progress is left alone.
        if (streamConnected) {
            videoDecoder.stop();
            handleConnectionRetry(false);
        }
    }
}
